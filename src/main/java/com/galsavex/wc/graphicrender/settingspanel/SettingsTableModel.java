/*
 * A DefaultTableModel that adds no behaviour: each constructor passes its arguments straight to
 * the matching DefaultTableModel constructor, so rows, columns and cell editing follow the
 * standard Swing defaults.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class SettingsTableModel extends DefaultTableModel {
  public SettingsTableModel() {
    super();
  }

  public SettingsTableModel(int rowCount, int columnCount) {
    super(rowCount, columnCount);
  }

  public SettingsTableModel(Vector columnNames, int rowCount) {
    super(columnNames, rowCount);
  }

  public SettingsTableModel(Object[] columnNames, int rowCount) {
    super(columnNames, rowCount);
  }

  public SettingsTableModel(Vector data, Vector columnNames) {
    super(data, columnNames);
  }

  public SettingsTableModel(Object[][] data, Object[] columnNames) {
    super(data, columnNames);
  }
}
