/*
 * Renders a table cell as a text field showing the value's string form, with configurable
 * selection colours and an optional focus highlight. The setters change the colours and focus
 * behaviour that later calls to getTableCellRendererComponent use as they restyle the one shared
 * component for each cell. Cells that are not selected take their colours from a paint-settings
 * StringContainer value when one is given, and otherwise show black on white.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class StringCellRenderer extends JTextField implements TableCellRenderer {

    private static final Color selectionColor = new Color(0x9abde6);
    private static final Color focusColor = new Color(0x274383);

    private LineBorder focusBorder = new LineBorder(Color.yellow);
    private LineBorder unfocusBorder
            = new LineBorder(Color.WHITE);

    /**
     * Starts as the shared selection colour; setSelectionBackground and setSelectionForeground
     * change what later selected cells use.
     */
    private Color selectionBackground = selectionColor;
    private Color selectionForeground = Color.yellow;
    private boolean enableFocus = true;

    public StringCellRenderer() {
        super();
        this.setBorder(unfocusBorder);
        this.setBackground(Color.white);
       
    }

    /**
     * horizontalAlignment as for JTextField, e.g. SwingConstants.RIGHT.
     */
    public StringCellRenderer(int horizontalAlignment) {
        this();
        setHorizontalAlignment(horizontalAlignment);
    }

    public void setSelectionBackground(Color color) {
        selectionBackground = color;
    }

    public void setSelectionForeground(Color color) {
        selectionForeground = color;
    }

    /**
     * With false the focused cell is drawn as the others.
     */
    public void setEnableFocus(boolean enableFocus) {
        this.enableFocus = enableFocus;
    }

    public Component getTableCellRendererComponent(JTable tab,
            Object value,
            boolean selected,
            boolean focused,
            int row,
            int column) {
        // String concatenation turns a null value into the text "null" rather than throwing.
        this.setText("" + value);
        // The font style comes from the table-package StringContainer, while the colours below
        // come from the paint-settings StringContainer imported above; the size stays that of the
        // table font.
        this.setFont(tab.getFont().deriveFont(value instanceof com.galsavex.wc.swing.component.table.container.StringContainer
                ? ((com.galsavex.wc.swing.component.table.container.StringContainer) value).getFontStyle() : Font.PLAIN));
        this.setBorder(unfocusBorder);
        if (selected) {
            this.setBackground(selectionBackground);
            this.setForeground(selectionForeground);
        }
        else {
            // getBColor and getFColor go to the Color(int) constructor, so they are read as packed
            // RGB with any alpha bits ignored.
            if(value instanceof StringContainer){
                this.setBackground(new Color(((StringContainer) value).getBColor()));
                this.setForeground(new Color(((StringContainer) value).getFColor()));
            }else{
            this.setBackground(Color.white);
            this.setForeground(Color.black);
            }
        }

        // The flag is read on every call; when it is off, the focused cell keeps the colours
        // chosen above and the white border.
        if (focused && enableFocus) {
            this.setBackground(focusColor);
            this.setBorder(focusBorder);
        }
        return this;
    }

}
