/*
 * Sets up the settings panel for points. initData loads three combo boxes: point types with a
 * 16x16 renderer, five numeration modes and three numeration directions, all with localized
 * labels. setSettings calls the parent first, then reads localSettings to choose the selected
 * entries, gives combo-box renderers to the numeration and point-type cells and puts an editor on
 * each of rows 0 to 7 in column 1. The numeration boxes are matched to the stored values by list
 * position. The point-type box is matched by searching for the stored type value.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.report.panel.PointsComboBoxRenderer;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.NumerationContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.NumerationDirContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.PointTypeContainer;
import com.galsavex.wc.swing.component.ValueComboBox;
import com.galsavex.wc.swing.component.table.editor.NumerationCellEditor;
import com.galsavex.wc.swing.component.table.editor.NumerationDirCellEditor;
import com.galsavex.wc.swing.component.table.renderer.ComboBoxCellRenderer;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;
import javax.swing.border.EmptyBorder;

/**
 * Компонента редактирования свойств для точек.
 */
public class CoordinateSettingsPanel extends PaintSettingsPanel {
	public static final String className = "CoordinateSettingsPanel";
	// Список типов точек
	private ValueComboBox pointTypes = new ValueComboBox();
	// Контейнер для списка типов точек
	private PointTypeContainer ltc = new PointTypeContainer(1);
	// Редактор таблицы для типов точек
	private DefaultCellEditor pointTypesEditor;
	// Список типов нумераций точек
	private ValueComboBox numBox = new ValueComboBox();
	/**
	 * The five slots hold the numeration labels; a label's index here becomes its index in numBox,
	 * and setSettings uses that index as the stored numeration value.
	 */
	private String[] numeration = new String[5];
	// Список типов направлений нумераций точек
	private ValueComboBox numDirBox = new ValueComboBox();
	/**
	 * The three slots hold the direction labels, indexed the same way as the stored numeration
	 * direction.
	 */
	private String[] numerationDir = new String[3];
	
	
	/**
	 * Конструктор
	 * @param owner Родительская компонента
	 */
	public CoordinateSettingsPanel(JDialog owner) {
		super(owner);
		setSettingsType(1);
		title  = LocaleResources.getString("report.point");
	}
	
	
	/**
	 * Инициализация списка типов точек
	 */
	protected void initData() {
		// The list is not in numeric order, so an entry's position is not its type value;
		// setSettings therefore searches for the stored type instead of using it as an index.
		pointTypes.removeAllItems();
		pointTypes.addItem(new PointTypeContainer(0));
		pointTypes.addItem(new PointTypeContainer(1));
		pointTypes.addItem(new PointTypeContainer(25));
		pointTypes.addItem(new PointTypeContainer(2));
		pointTypes.addItem(new PointTypeContainer(3));
		pointTypes.addItem(new PointTypeContainer(26));
		pointTypes.addItem(new PointTypeContainer(4));
		pointTypes.addItem(new PointTypeContainer(13));
		pointTypes.addItem(new PointTypeContainer(14));
		pointTypes.addItem(new PointTypeContainer(15));
		pointTypes.addItem(new PointTypeContainer(16));
		pointTypes.addItem(new PointTypeContainer(17));
		pointTypes.addItem(new PointTypeContainer(18));
		pointTypes.addItem(new PointTypeContainer(19));
		pointTypes.addItem(new PointTypeContainer(20));
		pointTypes.addItem(new PointTypeContainer(22));
		pointTypes.addItem(new PointTypeContainer(27));
		pointTypes.addItem(new PointTypeContainer(23));
		pointTypes.addItem(new PointTypeContainer(28));
		pointTypes.addItem(new PointTypeContainer(29));		
		PointsComboBoxRenderer compBoxRend = new PointsComboBoxRenderer();
		compBoxRend.setPreferredSize(new Dimension(16,16));		
		pointTypes.setRenderer(compBoxRend);
		
		// The order of these assignments fixes which stored value each label stands for, because
		// setSettings selects by index; reordering them would show the wrong mode.
		numeration[0] = LocaleResources.getString("settings.point.numeration.custom");
		numeration[1] = LocaleResources.getString("settings.point.numeration.object");
		numeration[2] = LocaleResources.getString("settings.point.numeration.layer");
		numeration[3] = LocaleResources.getString("settings.point.numeration.map");		
		numeration[4] = LocaleResources.getString("settings.point.numeration.contour");
		// Cleared before refilling so that repeated initData calls do not duplicate entries; the
		// same is done for numDirBox below.
		numBox.removeAllItems();
		for (String string : numeration) {
			numBox.addItem(string);
		}
		numerationDir[0] = LocaleResources.getString("settings.point.numerationDir.default");
		numerationDir[1] = LocaleResources.getString("settings.point.numerationDir.cw");
		numerationDir[2] = LocaleResources.getString("settings.point.numerationDir.ccw");
		numDirBox.removeAllItems();
		for (String string : numerationDir) {
			numDirBox.addItem(string);
		}
	}
	
	/**
	 * @see com.galsavex.wc.graphicrender.settingspanel.PaintSettingsPanel#setSettings(com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings, boolean)
	 */
	public void setSettings(PaintSettings config, boolean all) {
		super.setSettings(config, all);
		
		// The stored numeration and direction are used directly as list indexes, matching the
		// order in which initData added the labels.
		numBox.setSelectedIndex(((CoordinateSettings)localSettings).getNumeration(true));
		numDirBox.setSelectedIndex(((CoordinateSettings)localSettings).getNumerationDir(true));
		
		// Cells are matched to renderers by the class of their value, so every NumerationContainer
		// cell is drawn with numBox and every NumerationDirContainer cell with numDirBox.
		settingsTable.setSpecRenderer(NumerationContainer.class, new ComboBoxCellRenderer(numBox));	
		settingsTable.setSpecRenderer(NumerationDirContainer.class, new ComboBoxCellRenderer(numDirBox));
		
		// These editors wrap the same boxes used by the renderers, so editing shows the list the
		// cell was drawn from.
		NumerationCellEditor nce = new NumerationCellEditor(numBox);	
		NumerationDirCellEditor nde = new NumerationDirCellEditor(numDirBox);
		
		// Задаем используемый редактор и рисователь для типов точек //
		settingsTable.setSpecRenderer(ltc.getClass(), new ComboBoxCellRenderer(pointTypes));
		dEditor.setBorder(new EmptyBorder(0,0,0,0));
	    pointTypesEditor = new DefaultCellEditor(pointTypes);
	    
	    // Rows 0 to 7 of column 1 get, in order, the point-type, double, boolean, string, colour,
	    // boolean, numeration and direction editors; this order must follow the row order of the
	    // table.
	    settingsTable.setCellEditor(0, 1, pointTypesEditor);		
		settingsTable.setCellEditor(1, 1, doubleEditor);
		settingsTable.setCellEditor(2, 1, booleanEditor);
		settingsTable.setCellEditor(3, 1, stringEditor);
		settingsTable.setCellEditor(4, 1, colorEditor);
		settingsTable.setCellEditor(5, 1, booleanEditor);		
		
		settingsTable.setCellEditor(6, 1, nce);	
		settingsTable.setCellEditor(7, 1, nde);

		
		// The search returns the first list position whose value equals the stored type. For
		// example, type 25 is the third entry, so itemNum becomes 2. A type not in the list leaves
		// itemNum at 0 and selects the first entry.
		int ptType = ((CoordinateSettings)localSettings).getCoordType(true);
		int itemNum = 0;
		for (int i = 0; i < pointTypes.getItemCount(); i++) {
			if (((PointTypeContainer)pointTypes.getItemAt(i)).getValue().intValue() == ptType) {
				itemNum = i;
				break;
			}
		}
		pointTypes.setSelectedIndex(itemNum);
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicrender.settingspanel.PaintSettingsPanel#getPanelHeight()
	 */
	protected int getPanelHeight() {
		// Height of 96 used by the parent panel for this settings type.
		return 96;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicrender.settingspanel.PaintSettingsPanel#setNames()
	 */
	protected void setNames() {
		super.setNames();
		title  = LocaleResources.getString("report.point");
	}
}
