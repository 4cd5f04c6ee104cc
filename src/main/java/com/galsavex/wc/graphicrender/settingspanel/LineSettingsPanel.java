/*
 * Builds the line page of a paint-settings dialog. It covers the line style, how the line is
 * drawn, and a special symbol with its type, orientation and placement. initData fills combo boxes
 * with line-type and symbol-type containers (each shown through a 16x16 graphic renderer) and with
 * localized labels. setSettings calls the superclass, reads the current values from localSettings
 * as a LineSettings, turns each value into a list position, and binds renderers and editors to
 * table rows 0 to 13.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.report.panel.LineComboBoxRenderer;
import com.galsavex.wc.graphic2.report.panel.PointsComboBoxRenderer;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.LineDrawTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.LineTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SpecOrientContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SpecPlaceContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SpecTypeContainer;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.graphicrender.objectrenderer.SpecSymbolRenderer;
import com.galsavex.wc.swing.component.ValueComboBox;
import com.galsavex.wc.swing.component.table.editor.LineDrawTypeCellEditor;
import com.galsavex.wc.swing.component.table.editor.SpecOrientCellEditor;
import com.galsavex.wc.swing.component.table.editor.SpecPlaceCellEditor;
import com.galsavex.wc.swing.component.table.renderer.ComboBoxCellRenderer;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;

public class LineSettingsPanel extends PaintSettingsPanel {

    public static final String className = "LineSettingsPanel";
    //components:
    protected ValueComboBox lineTypes = new ValueComboBox();
    protected ValueComboBox lineDrawTypes = new ValueComboBox();
    private ValueComboBox accuracyBox = new ValueComboBox();
    private ValueComboBox specTypeBox = new ValueComboBox();
    private ValueComboBox specOrientBox = new ValueComboBox();
    private ValueComboBox specPlaceBox = new ValueComboBox();
    
    /**
     * The five container fields are never shown; only their classes are used, as keys mapping each
     * value type to the combo box that renders it.
     */
    private LineTypeContainer ltc = new LineTypeContainer(1);
    private LineDrawTypeContainer ldtc = new LineDrawTypeContainer(0);
    private SpecTypeContainer stc = new SpecTypeContainer(1);
    private SpecOrientContainer soc = new SpecOrientContainer(1);
    private SpecPlaceContainer spc = new SpecPlaceContainer(1);
    
    //public constructor:
    public LineSettingsPanel(JDialog dialog) {
	super(dialog);
	setSettingsType(2);
	this.title = LocaleResources.getString("report.border.line");
    }
    
    protected void initData() {
	lineTypes.removeAllItems();
	// Eight line-type codes: 0, 1 and 11 to 16. setSettings does not use a code as the index; it
	// converts the code through LineFillManager.fromLineToStandardOrder, which must return a
	// position in this list.
	LineTypeContainer l1 = new LineTypeContainer(0);
	LineTypeContainer l2 = new LineTypeContainer(1);
	LineTypeContainer l3 = new LineTypeContainer(11);
	LineTypeContainer l4 = new LineTypeContainer(12);
	LineTypeContainer l5 = new LineTypeContainer(13);
	LineTypeContainer l6 = new LineTypeContainer(14);
	LineTypeContainer l7 = new LineTypeContainer(15);
	LineTypeContainer l8 = new LineTypeContainer(16);
	lineTypes.addItem(l1);
	lineTypes.addItem(l2);
	lineTypes.addItem(l3);
	lineTypes.addItem(l4);
	lineTypes.addItem(l5);
	lineTypes.addItem(l6);
	lineTypes.addItem(l7);
	lineTypes.addItem(l8);
	// List positions 0, 1 and 2 (line, in, out) match the values from getLineDrawType(true), which
	// setSettings uses directly as the index.
	lineDrawTypes.addItem(LocaleResources.
	getString("settings.line.draw_type.line"));
	lineDrawTypes.addItem(LocaleResources.
	getString("settings.line.draw_type.in"));
	lineDrawTypes.addItem(LocaleResources.
	getString("settings.line.draw_type.out"));
	
	LineComboBoxRenderer lineBoxRenderer = new LineComboBoxRenderer();
	lineBoxRenderer.setPreferredSize(new Dimension(16, 16));
	lineTypes.setRenderer(lineBoxRenderer);
	lineTypes.setSelectedIndex(0);
	
	specTypeBox.removeAllItems();
	// Fifteen symbol codes. Codes 0 to 12 sit at matching positions 0 to 12, so setSettings can
	// select them by value. Codes 21 and 24 take positions 13 and 14, which is why setSettings
	// remaps two symbol constants onto those indexes.
	SpecTypeContainer b1 = new SpecTypeContainer(0);
	SpecTypeContainer b2 = new SpecTypeContainer(1);
	SpecTypeContainer b3 = new SpecTypeContainer(2);
	SpecTypeContainer b4 = new SpecTypeContainer(3);
	SpecTypeContainer b5 = new SpecTypeContainer(4);
	SpecTypeContainer b6 = new SpecTypeContainer(5);
	SpecTypeContainer b7 = new SpecTypeContainer(6);
	SpecTypeContainer b8 = new SpecTypeContainer(7);
	SpecTypeContainer b9 = new SpecTypeContainer(8);
	SpecTypeContainer b10 = new SpecTypeContainer(9);
	SpecTypeContainer b11 = new SpecTypeContainer(10);
	SpecTypeContainer b12 = new SpecTypeContainer(11);
	SpecTypeContainer b13 = new SpecTypeContainer(12);
	SpecTypeContainer b14 = new SpecTypeContainer(21);
	SpecTypeContainer b15 = new SpecTypeContainer(24);
	specTypeBox.addItem(b1);
	specTypeBox.addItem(b2);
	specTypeBox.addItem(b3);
	specTypeBox.addItem(b4);
	specTypeBox.addItem(b5);
	specTypeBox.addItem(b6);
	specTypeBox.addItem(b7);
	specTypeBox.addItem(b8);
	specTypeBox.addItem(b9);
	specTypeBox.addItem(b10);
	specTypeBox.addItem(b11);
	specTypeBox.addItem(b12);
	specTypeBox.addItem(b13);
	specTypeBox.addItem(b14);
	specTypeBox.addItem(b15);
	
	// Orientation and placement labels are indexed by getSpecSymbolOrient and getSpecSymbolPlace:
	// none, start, end, both map to positions 0 to 3.
	specOrientBox.addItem(LocaleResources.getString("settings.line.spec_orient.lorient"));
	specOrientBox.addItem(LocaleResources.getString("settings.line.spec_orient.horient"));
	
	specPlaceBox.addItem(LocaleResources.getString("settings.line.spec_place.none_place"));
	specPlaceBox.addItem(LocaleResources.getString("settings.line.spec_place.start_place"));
	specPlaceBox.addItem(LocaleResources.getString("settings.line.spec_place.end_place"));
	specPlaceBox.addItem(LocaleResources.getString("settings.line.spec_place.both_place"));
	PointsComboBoxRenderer pointsBoxRenderer = new PointsComboBoxRenderer();
	pointsBoxRenderer.setPreferredSize(new Dimension(16, 16));
	specTypeBox.setRenderer(pointsBoxRenderer);
	
	// Six padded labels for the values 0 to 5, for example "    3    " at index 3.
	for(int i=0; i<6; i++) {
	    accuracyBox.addItem("    "+i+"    ");
	}
    }
    
    public void setSettings(PaintSettings lineSettings, boolean showAllSettings) {
	super.setSettings(lineSettings, showAllSettings);
	lineTypes.setSelectedIndex(LineFillManager.
	fromLineToStandardOrder(((LineSettings)localSettings).getLineType(true)));
	
	// symbol types TO_START_ARROW and MULTI_SLASH sit at list positions 13 and 14
	int specType = ((LineSettings)localSettings).getSpecSymbolType(true);
	if(specType == SpecSymbolRenderer.TO_START_ARROW) {
	    specType = 13;
	} else if(specType == SpecSymbolRenderer.MULTI_SLASH){
	    specType = 14;
	}
	
	lineDrawTypes.setSelectedIndex(((LineSettings)localSettings).
	getLineDrawType(true));
	// Any symbol value other than the two remapped constants is used directly as the index, so
	// value 5 selects the sixth entry, code 5.
	specTypeBox.setSelectedIndex(specType);
	specOrientBox.setSelectedIndex(((LineSettings)localSettings).
	getSpecSymbolOrient(true));
	specPlaceBox.setSelectedIndex(((LineSettings)localSettings).
	getSpecSymbolPlace(true));
	
	// Each container class gets a renderer that paints a cell with the matching combo box's
	// current look.
	settingsTable.setSpecRenderer(ltc.getClass(), new ComboBoxCellRenderer(lineTypes));
	settingsTable.setSpecRenderer(ldtc.getClass(), new ComboBoxCellRenderer(lineDrawTypes));
	settingsTable.setSpecRenderer(stc.getClass(), new ComboBoxCellRenderer(specTypeBox));
	settingsTable.setSpecRenderer(soc.getClass(), new ComboBoxCellRenderer(specOrientBox));
	settingsTable.setSpecRenderer(spc.getClass(), new ComboBoxCellRenderer(specPlaceBox));

	// The line-type and symbol-type boxes use the plain Swing editor, while draw type, orientation
	// and placement have their own editor classes.
	DefaultCellEditor lineEditor = new DefaultCellEditor(lineTypes);
	LineDrawTypeCellEditor ltEditor = new LineDrawTypeCellEditor(lineDrawTypes);
	DefaultCellEditor spEditor = new DefaultCellEditor(specTypeBox);
	SpecOrientCellEditor specOriEditor = new SpecOrientCellEditor(specOrientBox);
	SpecPlaceCellEditor specPlaceEditor = new SpecPlaceCellEditor(specPlaceBox);
	
	// Row layout in column 1: 0 line type, 1 draw type, 2 to 4 floats, 5 color, 6 boolean, 7
	// integer, 8 symbol type, 9 and 10 doubles, 11 orientation, 12 placement, 13 double.
	settingsTable.setCellEditor(0, 1, lineEditor);
	settingsTable.setCellEditor(1, 1, ltEditor);
	settingsTable.setCellEditor(2, 1, floatEditor);
	settingsTable.setCellEditor(3, 1, floatEditor);
	settingsTable.setCellEditor(4, 1, floatEditor);
	settingsTable.setCellEditor(5, 1, colorEditor);
	settingsTable.setCellEditor(6, 1, booleanEditor);
	settingsTable.setCellEditor(7, 1, intEditor);
	settingsTable.setCellEditor(8, 1, spEditor);
	settingsTable.setCellEditor(9, 1, doubleEditor);
	settingsTable.setCellEditor(10, 1, doubleEditor);
	settingsTable.setCellEditor(11, 1, specOriEditor);
	settingsTable.setCellEditor(12, 1, specPlaceEditor);
	settingsTable.setCellEditor(13, 1, doubleEditor);
    }
    
    protected int getPanelHeight() {
	// Fixed height of this page, sized for the longest of the three tables.
	return 168;
    }
    
    protected void setNames() {
	super.setNames();
	// Reloaded after the base names so a locale change updates the title.
	title = LocaleResources.getString("report.border.line");
    }
}
