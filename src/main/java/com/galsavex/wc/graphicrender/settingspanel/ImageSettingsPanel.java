/*
 * Sets up the settings panel for images. initData loads three localized generation-type labels and
 * gives the transparency box a 16x16 colour renderer. setSettings calls the parent, then uses
 * localSettings to refill the transparency box with the image's two colours and select one of
 * them, select the generation type by index, attach combo-box renderers to those cells and put
 * editors on column 1. setNames reloads the generation labels from the locale resources.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.report.panel.ColorComboBoxRenderer;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.AlphaColorContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.GenTypeContainer;
import com.galsavex.wc.swing.component.ValueComboBox;
import com.galsavex.wc.swing.component.table.editor.GenTypeCellEditor;
import com.galsavex.wc.swing.component.table.renderer.ComboBoxCellRenderer;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;

/**
 * Компонента редактирования свойств для изображений.
 */
public class ImageSettingsPanel extends PaintSettingsPanel {
	public static final String className = "ImageSettingsPanel";
	// Список доступный значений прозрачности
	protected ValueComboBox alphaColors = new ValueComboBox();
	// Список возможных типов генерации
	private ValueComboBox genTypes = new ValueComboBox();
	/**
	 * Holds the three generation-type labels; a label's index is the value that setSettings later
	 * selects.
	 */
	private String[] gt = new String[3];
	// Контейнер значений типов генерации
	private GenTypeContainer gtc = new GenTypeContainer(1);
	// Контейнер значений прозрачности
	private AlphaColorContainer acc = new AlphaColorContainer(1);

	/**
	 * Конструктор
	 * @param owner Родительская компонента
	 */
	public ImageSettingsPanel(JDialog owner) {
		super(owner);
		setSettingsType(11);
		title  = LocaleResources.getString("settings.image");
	}
	
	/**
	 * Инициализация списка типов генерации и рисователя значений прозрачности
	 */
	protected void initData() {
		gt[0]  = LocaleResources.getString("settings.image.auto_gen");
		gt[1]  = LocaleResources.getString("settings.image.all_gen");
		gt[2]  = LocaleResources.getString("settings.image.manual_gen");
		
		ColorComboBoxRenderer compBoxRend = new ColorComboBoxRenderer();
		compBoxRend.setPreferredSize(new Dimension(16,16));		
		alphaColors.setRenderer(compBoxRend);
		// Only genTypes is filled here, because the transparency choices depend on the colours of
		// the settings being edited.
		genTypes.removeAllItems();
		for (int i = 0; i < 3; i++) {
			genTypes.addItem(gt[i]);
		}
	}
	
	/**
	 * Установка настроек изображения и редакторов ячеек таблицы
	 * @param config Настройки отрисовки
	 * @param all Передаётся в родительский метод
	 */
	public void setSettings(PaintSettings config, boolean all) {
		super.setSettings(config, all);
		
		// Rebuilt on each call, so index 0 is always the first colour and index 1 the second
		// colour of the current settings.
		alphaColors.removeAllItems();
		alphaColors.addItem(new AlphaColorContainer(((ImageSettings)localSettings).getColor1(true)));
		alphaColors.addItem(new AlphaColorContainer(((ImageSettings)localSettings).getColor2(true)));
		
		// Only an exact match with the first colour selects index 0; any other alpha colour
		// selects index 1, even one equal to neither colour.
		if (((ImageSettings)localSettings).getAlphaColor(true).intValue() == ((ImageSettings)localSettings).getColor1(true).intValue())
			alphaColors.setSelectedIndex(0);
		else
			alphaColors.setSelectedIndex(1);
		// The stored view scale type is used directly as an index into the three labels added in
		// initData.
		genTypes.setSelectedIndex(((ImageSettings)localSettings).getViewScaleType(true));
		settingsTable.setSpecRenderer(gtc.getClass(), new ComboBoxCellRenderer(genTypes));
		settingsTable.setSpecRenderer(acc.getClass(), new ComboBoxCellRenderer(alphaColors));
		
		// The generation editor and the transparency editor wrap the same boxes as the renderers
		// above, so a cell shows the same choices whether drawn or edited.
		GenTypeCellEditor gtce = new GenTypeCellEditor(genTypes);
		DefaultCellEditor acce = new DefaultCellEditor(alphaColors);
		
		// Column 1 editors are set per row; rows 5 and 6 take doubles and row 8 an integer, and
		// the order must match the table's row order.
		settingsTable.setCellEditor(0, 1, booleanEditor);
		settingsTable.setCellEditor(1, 1, acce);
		settingsTable.setCellEditor(2, 1, colorEditor);
		settingsTable.setCellEditor(3, 1, colorEditor);
		settingsTable.setCellEditor(4, 1, gtce);
		settingsTable.setCellEditor(5, 1, doubleEditor);
		settingsTable.setCellEditor(6, 1, doubleEditor);
		settingsTable.setCellEditor(8, 1, intEditor);
		settingsTable.setCellEditor(9, 1, booleanEditor);
	}
	
	/**
	 * 
	 * @see com.galsavex.wc.graphicrender.settingspanel.PaintSettingsPanel#getPanelHeight()
	 */
	protected int getPanelHeight() {
		// Height of 216 used by the parent panel for this settings type.
		return 216;
	}

	/**
	 * 
	 * @see com.galsavex.wc.graphicrender.settingspanel.PaintSettingsPanel#setNames()
	 */
	protected void setNames() {
		super.setNames();
		// The labels are read again so that they follow the current locale.
		gt[0]  = LocaleResources.getString("settings.image.auto_gen");
		gt[1]  = LocaleResources.getString("settings.image.all_gen");
		gt[2]  = LocaleResources.getString("settings.image.manual_gen");
	}
}
