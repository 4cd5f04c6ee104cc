/*
 * Cell renderer that draws every value as a centred "..." label, ignoring the value itself, with
 * an optional yellow line border on selected cells.
 */
package com.galsavex.wc.constructor2.converter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Рендерер для параметров графических картриджей
 */
public class GCParamsRenderer extends JLabel implements TableCellRenderer {

    /**
     * When false, the border is never set here and keeps whatever the label had.
     */
    private boolean isBordered = true;

    private LineBorder selectedBorder = new LineBorder(Color.yellow);

    private EmptyBorder unselectedBorder = new EmptyBorder(0, 0, 0, 0);

    /**
     * @param isBordered если true граница
     */
    public GCParamsRenderer(boolean isBordered) {
        super();
        this.isBordered = isBordered;
        setText("...");
        setHorizontalAlignment(SwingConstants.CENTER);
        // Opaque so the label paints its own background.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

        if (isBordered) {
            if (isSelected) {
                setBorder(selectedBorder);
            }
            else {
                setBorder(unselectedBorder);
            }
        }

        // One label instance is returned for all cells.
        return this;
    }

}
