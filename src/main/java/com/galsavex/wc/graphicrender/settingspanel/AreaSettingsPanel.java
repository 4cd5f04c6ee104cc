/*
 * Sets up the settings panel for filled objects, where the user picks a fill type and colours.
 * initData fills a combo box with twelve fill-type containers and gives it a 16x16 cell renderer.
 * setSettings first passes the settings to the parent, then reads localSettings to select the
 * current fill type and puts cell editors on column 1 of settingsTable. The same combo box is used
 * by both the table's cell renderer and its fill-type editor, so a cell shows the same list
 * whether it is being viewed or edited.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.report.panel.FillComboBoxRenderer;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.FillTypeContainer;
import com.galsavex.wc.swing.component.ValueComboBox;
import com.galsavex.wc.swing.component.table.renderer.ComboBoxCellRenderer;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;

/**
 * Компонента редактирования свойств для заполненных объектов, определяющая цвет и стиль заполнения.
 */
public class AreaSettingsPanel extends PaintSettingsPanel {
	public static final String className = "AreaSettingsPanel";
	// Список всех возможных типов заполнения
	private ValueComboBox fillTypeBox = new ValueComboBox();
	// Рисователь ячейки типа заполнения
	private FillComboBoxRenderer fillRenderer = new FillComboBoxRenderer();
	// Контейнер для списка типов заполнения
	private FillTypeContainer ptc = new FillTypeContainer(1);
	// Редактор ячейки
	private DefaultCellEditor fillTypeEditor;
	
	/**
	 * Конструктор
	 * @param owner Родительский диалог
	 */
	public AreaSettingsPanel(JDialog owner) {
		super(owner);
		setSettingsType(3);
		title  = LocaleResources.getString("report.fill");
	}
	
	/**
	 * Заполнение списка типов заполнения
	 */
	protected void initData() {
		// The box is cleared first, so calling initData again rebuilds the list and does not
		// append a second copy of the twelve entries.
		fillTypeBox.removeAllItems();
		fillTypeBox.addItem(new FillTypeContainer(1));
		fillTypeBox.addItem(new FillTypeContainer(0));
		fillTypeBox.addItem(new FillTypeContainer(10));
		fillTypeBox.addItem(new FillTypeContainer(11));
		fillTypeBox.addItem(new FillTypeContainer(12));
		fillTypeBox.addItem(new FillTypeContainer(13));
		fillTypeBox.addItem(new FillTypeContainer(14));
		fillTypeBox.addItem(new FillTypeContainer(15));
		fillTypeBox.addItem(new FillTypeContainer(16));
		fillTypeBox.addItem(new FillTypeContainer(17));
		fillTypeBox.addItem(new FillTypeContainer(18));
		fillTypeBox.addItem(new FillTypeContainer(19));
		
		
		// The 16x16 preferred size gives every entry of the fill-type list the same small cell.
		fillRenderer.setPreferredSize(new Dimension(16,16));
		fillTypeBox.setRenderer(fillRenderer);
		
	}
	
	/**
	 * @see com.galsavex.wc.graphicrender.settingspanel.PaintSettingsPanel#setSettings(com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings, boolean)
	 */
	public void setSettings(PaintSettings config, boolean all) {
		super.setSettings(config, all);
		// The selection is made with a newly built container holding the stored fill type, not
		// with an entry taken from the list.
		fillTypeBox.setSelectedItem(new FillTypeContainer(((AreaSettings)localSettings).getFillType(true)));
		// ptc is used only for its class: every cell whose value is a FillTypeContainer is drawn
		// through the fill-type combo box.
		settingsTable.setSpecRenderer(ptc.getClass(), new ComboBoxCellRenderer(fillTypeBox));
		fillTypeEditor = new DefaultCellEditor(fillTypeBox);
		// Each call builds a new editor around the same combo box. Rows 0 to 4 of column 1 get, in
		// order, the fill-type editor, two colour editors, a double editor and a boolean editor,
		// so this order must match the row order of the table.
		settingsTable.setCellEditor(0, 1, fillTypeEditor);
	    settingsTable.setCellEditor(1, 1, colorEditor);
	    settingsTable.setCellEditor(2, 1, colorEditor);
	    settingsTable.setCellEditor(3, 1, doubleEditor);
	    settingsTable.setCellEditor(4, 1, booleanEditor);	
	}


	/**
	 * 
	 * @see com.galsavex.wc.graphicrender.settingspanel.PaintSettingsPanel#getPanelHeight()
	 */
	protected int getPanelHeight() {
		// Height of 60 used by the parent panel for this settings type.
		return 60;
	}


	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicrender.settingspanel.PaintSettingsPanel#setNames()
	 */
	protected void setNames() {
		super.setNames();
		title  = LocaleResources.getString("report.fill");
	}
}
