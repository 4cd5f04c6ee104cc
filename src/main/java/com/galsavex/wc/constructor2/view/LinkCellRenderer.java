/*
 * Draws a table cell holding a LinkContainer as a text field that shows the link name. Selection,
 * the link's own colour and focus decide the colours and border, and every value must be a
 * non-null LinkContainer.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.swing.component.table.container.LinkContainer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/********
 * Отрисовка ячейки со ссылкой
 */
public class LinkCellRenderer extends JTextField implements TableCellRenderer {
    private static final Color selectionColor = new Color (154, 189, 230);
    private static final Color focusColor = new Color(39,67,131);
    private LineBorder focusBorder = new LineBorder(Color.yellow);
    private LineBorder unfocusBorder = new LineBorder(Color.white);

    public LinkCellRenderer () {
        super();
        setBorder(unfocusBorder);
        setBackground(Color.white);
    }

    public Component getTableCellRendererComponent (JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int column) {
        // One component draws every cell, so the border and colours are reset on each call.
        setBorder(unfocusBorder);
        if (isSelected) {
            setBackground(selectionColor);
            setForeground(Color.red);
        } else {
            setBackground(Color.white);
            setForeground(((LinkContainer)value).getLinkColor());
        }
        // Focus overrides the selection background and adds the yellow border; the foreground
        // stays as set above.
        if (hasFocus){
            setBackground(focusColor);
            setBorder(focusBorder);
        }
        // String concatenation turns a null name into the text "null".
        setText(""+((LinkContainer)value).getLinkName());
        return this;
    }

}
