/*
 * Draws a DecryptionContainer cell by reusing this one text field for every cell, so border,
 * colours and text are reset on each call. A selected cell gets a light blue background with red
 * text. An unselected cell gets the container's own colour on white, or black for null. Focus then
 * overrides the background and the border.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.swing.component.table.container.DecryptionContainer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/********
 * Отрисовка ячейки с расшифровкой кода (тип поля, логический тип, тип SQL)
 */
public class DecryptionCellRenderer extends JTextField implements TableCellRenderer {
    private static final Color selectionColor = new Color (154, 189, 230);
    private static final Color focusColor = new Color(39,67,131);
    private LineBorder focusBorder = new LineBorder(Color.yellow);
    private LineBorder unfocusBorder = new LineBorder(Color.white);

    public DecryptionCellRenderer () {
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
        DecryptionContainer dc = (DecryptionContainer)value;
        // The border is reset first because the component is reused; a focused cell's yellow
        // border would otherwise stay on the next cell drawn.
        setBorder(unfocusBorder);
        if (isSelected) {
            setBackground(selectionColor);
            setForeground(Color.red);
        } else {
            setBackground(Color.white);
            setForeground(dc == null ? Color.black : dc.getDecryptionColor());
        }
        if (hasFocus){
            setBackground(focusColor);
            setBorder(focusBorder);
        }
        // A null container, or one whose decryption text is null, draws an empty cell.
        setText(dc == null || dc.getDecryption() == null ? "" : dc.getDecryption());
        return this;
    }

}
