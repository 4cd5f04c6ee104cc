package com.galsavex.wc.swing.component;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Pairs a table cell editor with a renderer. Either one is null until it is set.
 */
public class CellView {
  private TableCellEditor cellEditor;
  private TableCellRenderer cellRenderer;

  /**
   * @param cellEditor the cellEditor to set
   */
  public void setCellEditor(TableCellEditor cellEditor) {
    this.cellEditor = cellEditor;
  }

  /**
   * @return the cellEditor
   */
  public TableCellEditor getCellEditor() {
    return cellEditor;
  }

  /**
   * @param cellRenderer the cellRenderer to set
   */
  public void setCellRenderer(TableCellRenderer cellRenderer) {
    this.cellRenderer = cellRenderer;
  }

  /**
   * @return the cellRenderer
   */
  public TableCellRenderer getCellRenderer() {
    return cellRenderer;
  }
}
