package com.galsavex.wc.swing.component.table.container;

/**
 * A table cell text with its own foreground and background colours; it is the paint settings'
 * StringContainer, so the tables draw it with the same StringCellRenderer.
 */
public class StringContainer extends com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer {

    public StringContainer(String value) {
        super(value);
    }
}
