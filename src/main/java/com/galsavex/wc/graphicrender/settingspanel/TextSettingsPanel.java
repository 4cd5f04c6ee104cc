/*
 * Configures the settings panel for text appearance, registering the text preview type and
 * supplying per-row cell editors for the settings table. Two combo boxes hold localized vertical
 * and horizontal alignment labels. setSettings selects the current alignment values in them, wraps
 * each box in a renderer keyed by an alignment container class and in a cell editor, and assigns
 * editors to column 1 of rows 0 to 14. initData and setNames load the labels from locale
 * resources.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.AligmentContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.HAligmentContainer;
import com.galsavex.wc.swing.component.ValueComboBox;
import com.galsavex.wc.swing.component.table.container.TextAreaContainer;
import com.galsavex.wc.swing.component.table.editor.AligmentCellEditor;
import com.galsavex.wc.swing.component.table.editor.HAligmentCellEditor;
import com.galsavex.wc.swing.component.table.renderer.ComboBoxCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.TextAreaCellRenderer;

import javax.swing.JDialog;

public class TextSettingsPanel extends PaintSettingsPanel {
  public static final String className = "TextSettingsPanel";

  private ValueComboBox aligmentBox = new ValueComboBox();
  /**
   * The combo index is used directly as the alignment value from getTextAligment, so the label
   * order up, centre, down must match the values those settings store; the same holds for left,
   * centre, right below.
   */
  private String[] aligment = new String[3];
  /**
   * Only the class of this object is used, as the key under which the alignment renderer is
   * registered.
   */
  private AligmentContainer ac = new AligmentContainer(1);
  private ValueComboBox haligmentBox = new ValueComboBox();
  private String[] haligment = new String[3];
  private HAligmentContainer hac = new HAligmentContainer(1);

  public TextSettingsPanel(JDialog parent) {
    super(parent);
    setSettingsType(SettingsExamplePanel.TEXT_SETTINGS);
    title = LocaleResources.getString("settings.text");
  }

  /**
   * removeAllItems runs before the labels are added, so repeated calls leave exactly three entries
   * per box.
   */
  protected void initData() {
    aligment[0] = LocaleResources.getString("settings.text.aligment.up");
    aligment[1] = LocaleResources.getString("settings.text.aligment.center");
    aligment[2] = LocaleResources.getString("settings.text.aligment.down");
    aligmentBox.removeAllItems();
    for (int i = 0; i < aligment.length; i++)
      aligmentBox.addItem(aligment[i]);
    haligment[0] = LocaleResources.getString("settings.text.haligment.left");
    haligment[1] = LocaleResources.getString("settings.text.haligment.center");
    haligment[2] = LocaleResources.getString("settings.text.haligment.right");
    haligmentBox.removeAllItems();
    for (int i = 0; i < haligment.length; i++)
      haligmentBox.addItem(haligment[i]);
  }

  /**
   * super.setSettings must run first so that localSettings holds the new settings before they are
   * cast to TextSettings; a non-text settings object makes the cast throw ClassCastException.
   */
  public void setSettings(PaintSettings ps, boolean copy) {
    super.setSettings(ps, copy);
    aligmentBox.setSelectedIndex(((TextSettings)localSettings).getTextAligment(true));
    settingsTable.setSpecRenderer(ac.getClass(), new ComboBoxCellRenderer(aligmentBox));
    AligmentCellEditor tc = new AligmentCellEditor(aligmentBox);
    haligmentBox.setSelectedIndex(((TextSettings)localSettings).getTextHAligment(true));
    settingsTable.setSpecRenderer(hac.getClass(), new ComboBoxCellRenderer(haligmentBox));
    HAligmentCellEditor tc2 = new HAligmentCellEditor(haligmentBox);

    settingsTable.setSpecRenderer(TextAreaContainer.class, new TextAreaCellRenderer());

    // The row indices 0 to 14 are fixed here, so they must stay in step with the order in which
    // the table lists the text settings.
    settingsTable.setCellEditor(0, 1, textAreaEditor);
    settingsTable.setCellEditor(1, 1, fontEditor);
    settingsTable.setCellEditor(2, 1, colorEditor);
    settingsTable.setCellEditor(3, 1, colorEditor);
    settingsTable.setCellEditor(4, 1, tc);
    settingsTable.setCellEditor(5, 1, tc2);
    settingsTable.setCellEditor(6, 1, booleanEditor);
    settingsTable.setCellEditor(7, 1, booleanEditor);
    settingsTable.setCellEditor(8, 1, booleanEditor);
    settingsTable.setCellEditor(9, 1, booleanEditor);
    settingsTable.setCellEditor(10, 1, doubleEditor);
    settingsTable.setCellEditor(11, 1, booleanEditor);
    settingsTable.setCellEditor(12, 1, doubleEditor);
    settingsTable.setCellEditor(13, 1, stringEditor);
    settingsTable.setCellEditor(14, 1, doubleEditor);
  }
  protected int getPanelHeight() {
    return 300;
  }

  /**
   * The label arrays get new strings here, but the combo boxes keep the items they were given, so
   * they show the new labels only after initData runs again.
   */
  protected void setNames() {
    super.setNames();
    title = LocaleResources.getString("settings.text");
    aligment[0] = LocaleResources.getString("settings.text.aligment.up");
    aligment[1] = LocaleResources.getString("settings.text.aligment.center");
    aligment[2] = LocaleResources.getString("settings.text.aligment.down");
    haligment[0] = LocaleResources.getString("settings.text.haligment.left");
    haligment[1] = LocaleResources.getString("settings.text.haligment.center");
    haligment[2] = LocaleResources.getString("settings.text.haligment.right");

  }
}
