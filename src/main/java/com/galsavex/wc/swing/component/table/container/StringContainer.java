/*
 * Extends the paint-settings string cell value with a font style; the text goes to the superclass
 * constructor, and the style is only read and written through its getter and setter.
 */
package com.galsavex.wc.swing.component.table.container;

import java.awt.Font;

/**
 * A table cell text with its own foreground and background colours; it is the paint settings'
 * StringContainer, so the tables draw it with the same StringCellRenderer.
 */
public class StringContainer extends com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer {

    /**
     * Starts as Font.PLAIN, so a container never given a style draws in regular weight.
     */
    private int fontStyle = Font.PLAIN;

    public StringContainer(String value) {
        super(value);
    }

    /**
     * Font.PLAIN, BOLD, ITALIC or BOLD | ITALIC.
     */
    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }
}
