/*
 * Renders a table cell as a multi-line text area holding a TextAreaContainer's text, and restyles
 * the shared component for selection and focus on each call. The colours are fixed, except for a
 * value that is not selected and is also a StringContainer, which then supplies its own colours.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;
import com.galsavex.wc.swing.component.table.container.TextAreaContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class TextAreaCellRenderer extends JTextArea implements TableCellRenderer {

    private static final Color selectionColor = new Color(0x9abde6);
    private static final Color focusColor = new Color(0x274383);

    private LineBorder focusBorder = new LineBorder(Color.yellow);
    private LineBorder unfocusBorder
            = new LineBorder(Color.WHITE);

    public TextAreaCellRenderer() {
        super();
        this.setBorder(unfocusBorder);
        this.setBackground(Color.white);
        // The font is set once here, so unlike the string renderer this one does not follow the
        // table font.
        this.setFont(new Font("Tahoma", Font.PLAIN, 11));
    }

    public Component getTableCellRendererComponent(JTable tab,
            Object value,
            boolean selected,
            boolean focused,
            int row,
            int column) {
        // The value is cast to TextAreaContainer without a check, so any other type throws
        // ClassCastException before any styling is applied.
        this.setText(((TextAreaContainer)value).getValue());
        this.setBorder(unfocusBorder);
        if (selected) {
            this.setBackground(selectionColor);
            this.setForeground(Color.yellow);
        }
        else {
            // This branch applies only to a value that is both a TextAreaContainer and a
            // paint-settings StringContainer; its colours are packed RGB ints.
            if(value instanceof StringContainer){
                this.setBackground(new Color(((StringContainer) value).getBColor()));
                this.setForeground(new Color(((StringContainer) value).getFColor()));
            }else{
            this.setBackground(Color.white);
            this.setForeground(Color.black);
            }
        }

        if (focused) {
            this.setBackground(focusColor);
            this.setBorder(focusBorder);
        }
        return this;
    }

}
