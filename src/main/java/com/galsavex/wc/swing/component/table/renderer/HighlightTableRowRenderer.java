/*
 * Wraps another TableCellRenderer so that a subclass sees every cell before it is drawn.
 * getTableCellRendererComponent first passes the cell's arguments to init, then delegates to the
 * wrapped renderer and returns that renderer's component unchanged. The wrapped renderer is a
 * DefaultTableCellRenderer until the setter replaces it.
 */
package com.galsavex.wc.swing.component.table.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Paints a row over the renderer the table would use for the cell (set before each use with
 * setTableCellRenderer): init prepares the row, subclasses recolour the component returned.
 */
public abstract class HighlightTableRowRenderer implements TableCellRenderer {

    /**
     * Default delegate, used until setTableCellRenderer replaces it; setting null here makes the
     * next render call throw a NullPointerException.
     */
    private TableCellRenderer tableCellRenderer = new DefaultTableCellRenderer();

    public void setTableCellRenderer(TableCellRenderer tableCellRenderer) {
        this.tableCellRenderer = tableCellRenderer;
    }

    public TableCellRenderer getTableCellRenderer() {
        return tableCellRenderer;
    }

    /**
     * Called for every cell before it is rendered.
     */
    protected abstract void init(Object value, boolean isSelected, boolean hasFocus, int row, int column);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // init runs before delegation, so any state it sets is already in place when the delegate
        // builds the component.
        init(value, isSelected, hasFocus, row, column);
        return tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
