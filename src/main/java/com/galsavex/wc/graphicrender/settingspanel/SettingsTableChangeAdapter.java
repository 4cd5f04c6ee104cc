/*
 * Passes each table model event unchanged to the PaintSettingsPanel given at construction, whose
 * tableChanged method handles the edit.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class SettingsTableChangeAdapter implements TableModelListener
{
  PaintSettingsPanel adaptee;
  SettingsTableChangeAdapter(PaintSettingsPanel adaptee) {
    this.adaptee = adaptee;
  }
  public void tableChanged(TableModelEvent e) {
    adaptee.tableChanged(e);
  }
}
