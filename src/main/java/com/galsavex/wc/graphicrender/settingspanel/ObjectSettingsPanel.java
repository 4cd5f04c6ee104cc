/*
 * Builds the object page of a paint-settings dialog. It offers combo boxes for symbol type, point
 * type and line type, plus a dedicated renderer for symbol cells. initData fills the three boxes
 * and sets their graphic renderers. setSettings calls the superclass, selects the current values
 * from localSettings and binds renderers and editors to table rows 0 to 11. setSettings
 * dereferences symbolTypes, which only initData creates, so initData has to run before
 * setSettings.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.report.panel.LineComboBoxRenderer;
import com.galsavex.wc.graphic2.report.panel.PointsComboBoxRenderer;
import com.galsavex.wc.graphic2.report.panel.SymbolComboBoxRenderer;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LineSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.LineTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.PointTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.SymbolTypeContainer;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.swing.component.ValueComboBox;
import com.galsavex.wc.swing.component.table.renderer.ComboBoxCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.SymbolCellRenderer;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;

public class ObjectSettingsPanel extends PaintSettingsPanel {

    public static final String className = "ObjectSettingsPanel";
    //components:
    private ValueComboBox symbolTypes = null;
    private SymbolTypeContainer stc = new SymbolTypeContainer
            (1);
    /**
     * This editor and pointTypesEditor are rebuilt on every setSettings call around the current
     * boxes.
     */
    private DefaultCellEditor symbolEditor;
    private ValueComboBox pointTypes = new ValueComboBox();
    private PointTypeContainer ptc = new PointTypeContainer
            (1);
    private DefaultCellEditor pointTypesEditor;
    
    protected ValueComboBox lineTypes = new ValueComboBox();
    private LineTypeContainer ltc = new LineTypeContainer
            (1);
    //public constructor:
    public ObjectSettingsPanel(JDialog dialog) {
        super(dialog);
        setSettingsType(5);
        this.title = LocaleResources.getString("settings.object");
    }
    
    protected void initData() {
        if(symbolTypes == null) {
            symbolTypes = new ValueComboBox();
        }
        symbolTypes.removeAllItems();
        // Six symbol codes, 0 to 5, each at the matching position, so getSymbolType(true) works
        // directly as the index.
        SymbolTypeContainer s1 = new SymbolTypeContainer(0);
        SymbolTypeContainer s2 = new SymbolTypeContainer(1);
        SymbolTypeContainer s3 = new SymbolTypeContainer(2);
        SymbolTypeContainer s4 = new SymbolTypeContainer(3);
        SymbolTypeContainer s5 = new SymbolTypeContainer(4);
        SymbolTypeContainer s6 = new SymbolTypeContainer(5);
        symbolTypes.addItem(s1);
        symbolTypes.addItem(s2);
        symbolTypes.addItem(s3);
        symbolTypes.addItem(s4);
        symbolTypes.addItem(s5);
        symbolTypes.addItem(s6);
        pointTypes.removeAllItems();
        // Fifteen point codes that are not contiguous: 0 to 4, 13 to 20, 22 and 23. Because
        // position and code differ past index 4, setSettings searches the list for the code. For
        // example, code 13 sits at index 5 and code 22 at index 13.
        PointTypeContainer p1 = new PointTypeContainer(0);
        PointTypeContainer p2 = new PointTypeContainer(1);
        PointTypeContainer p3 = new PointTypeContainer(2);
        PointTypeContainer p4 = new PointTypeContainer(3);
        PointTypeContainer p5 = new PointTypeContainer(4);
        PointTypeContainer p6 = new PointTypeContainer(13);
        PointTypeContainer p7 = new PointTypeContainer(14);
        PointTypeContainer p8 = new PointTypeContainer(15);
        PointTypeContainer p9 = new PointTypeContainer(16);
        PointTypeContainer p10 = new PointTypeContainer(17);
        PointTypeContainer p11 = new PointTypeContainer(18);
        PointTypeContainer p12 = new PointTypeContainer(19);
        PointTypeContainer p13 = new PointTypeContainer(20);
        PointTypeContainer p14 = new PointTypeContainer(22);
        PointTypeContainer p15 = new PointTypeContainer(23);
        pointTypes.addItem(p1);
        pointTypes.addItem(p2);
        pointTypes.addItem(p3);
        pointTypes.addItem(p4);
        pointTypes.addItem(p5);
        pointTypes.addItem(p6);
        pointTypes.addItem(p7);
        pointTypes.addItem(p8);
        pointTypes.addItem(p9);
        pointTypes.addItem(p10);
        pointTypes.addItem(p11);
        pointTypes.addItem(p12);
        pointTypes.addItem(p13);
        pointTypes.addItem(p14);
        pointTypes.addItem(p15);
        
        PointsComboBoxRenderer pointBoxRenderer = new PointsComboBoxRenderer();
        pointBoxRenderer.setPreferredSize(new Dimension(16, 16));
        pointTypes.setRenderer(pointBoxRenderer);
        
        SymbolComboBoxRenderer symbolBoxRenderer = new SymbolComboBoxRenderer();
         symbolBoxRenderer.setPreferredSize(new Dimension(16, 16));
        symbolTypes.setRenderer(symbolBoxRenderer);
         
        lineTypes.removeAllItems();
	// The same eight line-type codes as the line page, in the same order, so
	// fromLineToStandardOrder gives a valid position here too.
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
        
        LineComboBoxRenderer lineBoxRenderer = new LineComboBoxRenderer();
	lineBoxRenderer.setPreferredSize(new Dimension(16, 16));
	lineTypes.setRenderer(lineBoxRenderer);
	lineTypes.setSelectedIndex(0);
    }
    
    public void setSettings(PaintSettings objectSettings, boolean showAllSettings) {
        super.setSettings(objectSettings, showAllSettings);
        // localSettings is cast to LineSettings here and to ObjectSettings below, so it must
        // satisfy both casts or a ClassCastException follows.
        lineTypes.setSelectedIndex(LineFillManager.
                fromLineToStandardOrder(((LineSettings)localSettings).getLineType(true)));
        settingsTable.setSpecRenderer(ltc.getClass(), new ComboBoxCellRenderer(lineTypes));
	// Built now but installed on row 10 only at the end of the method.
	DefaultCellEditor lineEditor = new DefaultCellEditor(lineTypes);
        symbolTypes.setSelectedIndex(((ObjectSettings)localSettings).getSymbolType(true));
        settingsTable.setSpecRenderer(stc.getClass(), new ComboBoxCellRenderer(symbolTypes));
        symbolEditor = new DefaultCellEditor(symbolTypes);
        
        settingsTable.setSpecRenderer(ptc.getClass(), new ComboBoxCellRenderer(pointTypes));
        pointTypesEditor = new DefaultCellEditor(pointTypes);
        // select the list entry holding the current point type, first entry if none matches
        int currentPointType =((ObjectSettings)localSettings).getPointTypeInGPPoints(true);
        int pointType = 0;
        for(int i=0; i<pointTypes.getItemCount(); i++) {
            // Reads the code stored in each container. For current code 16 the match is p9 at
            // index 8; an absent code such as 21 leaves pointType at 0.
            int type = ((PointTypeContainer)pointTypes.getItemAt(i)).getValue().intValue();
            if(type == currentPointType) {
                pointType = i;
                break;
            }
        }
        pointTypes.setSelectedIndex(pointType);
        
        settingsTable.setSpecRenderer(SymbolContainer.class, new SymbolCellRenderer());
        // Row layout in column 1: 0 integer, 1 boolean, 2 symbol type, 3 double, 4 advanced
        // symbol, 5 to 7 booleans, 8 color, 9 point type, 10 line type, 11 integer.
        settingsTable.setCellEditor(0, 1, intEditor);
        settingsTable.setCellEditor(1, 1, booleanEditor);
        settingsTable.setCellEditor(2, 1, symbolEditor);
        settingsTable.setCellEditor(3, 1, doubleEditor);
        settingsTable.setCellEditor(4, 1, advSymbolEditor);
        settingsTable.setCellEditor(5, 1, booleanEditor);
        settingsTable.setCellEditor(6, 1, booleanEditor);
        settingsTable.setCellEditor(7, 1, booleanEditor);
        settingsTable.setCellEditor(8, 1, colorEditor);
        settingsTable.setCellEditor(9, 1, pointTypesEditor);
        
        settingsTable.setCellEditor(10, 1, lineEditor);
        settingsTable.setCellEditor(11, 1, intEditor);
    }
    
    protected int getPanelHeight() {
        // Fixed height of this page, between the layer page's 36 and the line page's 168.
        return 144;
    }
    
    protected void setNames() {
        super.setNames();
         // Reloaded after the base names so a locale change updates the title.
         title = LocaleResources.getString("settings.object");
    }
}
