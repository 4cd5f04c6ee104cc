/*
 * Builds the layer page of a paint-settings dialog by turning three settings into combo boxes
 * inside the inherited settings table. The three lists are the draw method, the generation type
 * and the layer's class list. initData fills the two fixed lists with localized labels.
 * setSettings first calls the superclass, then reads the current values from localSettings,
 * selects the matching entries and installs renderers and editors for rows 0 to 3. The class list
 * comes from the passed settings, so it is rebuilt on every setSettings call.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ClssSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.ClssContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.DrawMethodContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.GenTypeContainer;
import com.galsavex.wc.swing.component.ValueComboBox;
import com.galsavex.wc.swing.component.table.editor.ClssCellEditor;
import com.galsavex.wc.swing.component.table.editor.DrawMethodCellEditor;
import com.galsavex.wc.swing.component.table.editor.GenTypeCellEditor;
import com.galsavex.wc.swing.component.table.renderer.ComboBoxCellRenderer;

import javax.swing.JDialog;

public class LayerSettingsPanel extends PaintSettingsPanel {

    public static final String className = "LayerSettingsPanel";
    //components:
    private ValueComboBox drawMethodBox = new ValueComboBox();
    /**
     * Localized labels in the order fill, draw, full; getDrawMethod(true) is used directly as an
     * index into this order, so reordering changes which label a stored value shows.
     */
    private String[] drawMethod = new String[3];
    /**
     * Used only through getClass() as the key that routes draw-method cells to their combo-box
     * renderer; the constructor argument plays no part in that key.
     */
    private DrawMethodContainer dc = new DrawMethodContainer(2);
    
    private ValueComboBox clssBox = new ValueComboBox();
    /**
     * Same role as dc, keying class-list cells to the renderer built on clssBox.
     */
    private ClssContainer clssC = new ClssContainer(0);
    
    private ValueComboBox genTypes = new ValueComboBox();
    /**
     * Generation-type labels ordered auto, all, manual; getLayerViewScaleType(true) selects among
     * them by position.
     */
    private String gt[] = new String[3];
    private GenTypeContainer gtc = new GenTypeContainer(1);
	    
    //public constructor:
    public LayerSettingsPanel(JDialog dialog) {
	super(dialog);
	setSettingsType(6);
	this.title = LocaleResources.getString("settings.layer");
    }
    
    protected void initData() {
	drawMethod[0] = LocaleResources.getString("settings.layer.draw_method.fill");
	drawMethod[1] = LocaleResources.getString("settings.layer.draw_method.draw");
	drawMethod[2] = LocaleResources.getString("settings.layer.draw_method.full");
	// Clearing first keeps a repeated initData call from doubling the entries.
	drawMethodBox.removeAllItems();
	for(int i=0; i<3; i++) {
	    drawMethodBox.addItem(drawMethod[i]);	    
	}
		
	gt[0] = 
	    LocaleResources.getString("settings.image.auto_gen");
	
	gt[1] = 
	    LocaleResources.getString("settings.image.all_gen");
	
	gt[2] = 
	    LocaleResources.getString("settings.image.manual_gen");
	genTypes.removeAllItems();
	for(int i=0; i<3; i++) genTypes.addItem(gt[i]);
    }
    
    public void setSettings(PaintSettings layerSettings, boolean showAllSettings) {
	super.setSettings(layerSettings, showAllSettings);
	// The class box is emptied here rather than in initData because its contents depend on the
	// settings object passed in.
	clssBox.removeAllItems();
	ClssSettings cs = ((LayerSettings)layerSettings).getClssSettings();
	// The class settings are initialised before clssList and currentIndex are read, so both
	// reflect the same prepared state.
	cs.initData();
	
	for(int i=0; i<cs.clssList.size(); i++) {
	    clssBox.addItem(cs.clssList.get(i));
	}
	clssBox.setSelectedIndex(cs.currentIndex);
	settingsTable.setSpecRenderer(clssC.getClass(), new ComboBoxCellRenderer(clssBox));
	ClssCellEditor clssCellEditor = new ClssCellEditor(clssBox);
	// Row 3 edits the layer class; the draw method, generation type and an integer value take rows
	// 0, 1 and 2 below.
	settingsTable.setCellEditor(3, 1, clssCellEditor);
	
	drawMethodBox.setSelectedIndex(((LayerSettings)localSettings).
	getDrawMethod(true));
	settingsTable.setSpecRenderer(dc.getClass(), new ComboBoxCellRenderer(drawMethodBox));
	
	genTypes.setSelectedIndex(((LayerSettings)localSettings).
	getLayerViewScaleType(true));	
	settingsTable.setSpecRenderer(gtc.getClass(), new ComboBoxCellRenderer(genTypes));
	
	DrawMethodCellEditor drawMethodCellEditor = new DrawMethodCellEditor(drawMethodBox);
	settingsTable.setCellEditor(0, 1, drawMethodCellEditor);
	
	GenTypeCellEditor genTypeCellEditor = new GenTypeCellEditor(genTypes);
	settingsTable.setCellEditor(1, 1, genTypeCellEditor);
	settingsTable.setCellEditor(2, 1, intEditor);
    }
    
    /**
     * Fixed height of this page, far smaller than the line page's 168.
     */
    protected int getPanelHeight() {
	return 36;
    }
    
    protected void setNames() {
	super.setNames();
	// Reloaded after the base names are set so the title follows the current locale.
	title = LocaleResources.getString("settings.layer");
    }
}
