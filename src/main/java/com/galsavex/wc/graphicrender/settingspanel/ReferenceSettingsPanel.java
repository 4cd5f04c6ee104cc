/*
 * Builds the settings page for references. initData fills three combo boxes with localized labels
 * and line samples: orientation, style and line type. setSettings loads a ReferenceSettings into
 * those boxes and wires them into settingsTable as renderers and as editors for rows 0 to 4 of
 * column 1. Each box serves as both the renderer and the editor of its row, so what the table
 * draws and what the user picks share one selection. setNames reloads the title and the label
 * arrays when the locale changes.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.report.panel.LineComboBoxRenderer;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.LineTypeContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.RefOrientationContainer;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.RefStyleContainer;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.swing.component.ValueComboBox;
import com.galsavex.wc.swing.component.table.editor.RefOrientationCellEditor;
import com.galsavex.wc.swing.component.table.editor.RefStyleCellEditor;
import com.galsavex.wc.swing.component.table.renderer.ComboBoxCellRenderer;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;

public class ReferenceSettingsPanel extends PaintSettingsPanel {

	public static final String	className = "ReferenceSettingsPanel";
	
	/**
	 * Label arrays sized to match the loops in initData; a label's index is the value read from
	 * getRefOrientation or getRefStyle in setSettings.
	 */
	private String refOrientation[] = new String[5];
	private String refStyle[] = new String[4];
	private ValueComboBox refOrientationBox = new ValueComboBox();
	private ValueComboBox refStyleBox = new ValueComboBox();
	protected ValueComboBox lineTypes = new ValueComboBox(); 
	/**
	 * Used only for its class, which keys the renderer that draws line-type cells with the
	 * lineTypes box.
	 */
	private LineTypeContainer ltc = new LineTypeContainer(1);
	
	public ReferenceSettingsPanel(JDialog dlg) {
		super(dlg);
		setSettingsType(10);
		title = LocaleResources.getString("report.reference");
	}
	
	@Override
	protected void initData() {
		
		refOrientation[0] = LocaleResources.getString("report.position.right_up");
		refOrientation[1] = LocaleResources.getString("report.position.left_up");
		refOrientation[2] = LocaleResources.getString("report.position.right_down");
		refOrientation[3] = LocaleResources.getString("report.position.left_down");
		refOrientation[4] = LocaleResources.getString("report.position.auto");
		// Clearing first keeps repeated initData calls from stacking duplicate entries; the same
		// holds for the other two boxes.
		refOrientationBox.removeAllItems();
		for (int i=0; i<5; i++)
			refOrientationBox.addItem(refOrientation[i]);
				
		refStyle[0] = LocaleResources.getString("report.style.border_underline");
		refStyle[1] = LocaleResources.getString("report.style.border");
		refStyle[2] = LocaleResources.getString("report.style.underline");
		refStyle[3] = LocaleResources.getString("report.style.none");
		refStyleBox.removeAllItems();
		for (int i=0; i<4; i++)
			refStyleBox.addItem(refStyle[i]);
		
		lineTypes.removeAllItems();
		// The order matters because setSettings selects the line entry by position through
		// LineFillManager.fromLineToStandardOrder, so this list and that mapping have to stay
		// aligned.
		lineTypes.addItem(new LineTypeContainer(0));
		lineTypes.addItem(new LineTypeContainer(1));
		lineTypes.addItem(new LineTypeContainer(11));
		lineTypes.addItem(new LineTypeContainer(12));
		lineTypes.addItem(new LineTypeContainer(13));
		lineTypes.addItem(new LineTypeContainer(14));
		lineTypes.addItem(new LineTypeContainer(15));
		lineTypes.addItem(new LineTypeContainer(16));
		
		LineComboBoxRenderer lineRenderer = new LineComboBoxRenderer();
		lineRenderer.setPreferredSize(new Dimension(16, 16));
		lineTypes.setRenderer(lineRenderer);	
		lineTypes.setSelectedIndex(0);
	}
	
	@Override
	public void setSettings(PaintSettings settings, boolean setUnion) {
		
		// The superclass call comes first because the lines below read localSettings and cast it
		// to ReferenceSettings; any other settings type throws ClassCastException.
		super.setSettings(settings, setUnion);
		
		lineTypes.setSelectedIndex(LineFillManager.fromLineToStandardOrder(((ReferenceSettings)localSettings).getRefLineType(true)));
		
		// These samples exist only to supply their classes as renderer keys for the table.
		RefOrientationContainer refOrientationSample = new RefOrientationContainer(1);
		RefStyleContainer refStyleSample = new RefStyleContainer(1);
		settingsTable.setSpecRenderer(refOrientationSample.getClass(), new ComboBoxCellRenderer(refOrientationBox));
		settingsTable.setSpecRenderer(refStyleSample.getClass(), new ComboBoxCellRenderer(refStyleBox));
		settingsTable.setSpecRenderer(ltc.getClass(), new ComboBoxCellRenderer(lineTypes));
		
		DefaultCellEditor lineEditor = new DefaultCellEditor(lineTypes);

		// Editors are bound by row in column 1: orientation, style, line type, then the inherited
		// float and colour editors, so the table's row order has to match this sequence.
		settingsTable.setCellEditor(0, 1, new RefOrientationCellEditor(refOrientationBox));
		settingsTable.setCellEditor(1, 1, new RefStyleCellEditor(refStyleBox));
		settingsTable.setCellEditor(2, 1, lineEditor);
		settingsTable.setCellEditor(3, 1, floatEditor);
		settingsTable.setCellEditor(4, 1, colorEditor);
		
		// The stored values are used directly as box indexes, e.g. an orientation of 4 selects the
		// auto entry added last in initData.
		refOrientationBox.setSelectedIndex(((ReferenceSettings)localSettings).getRefOrientation(true));
		refStyleBox.setSelectedIndex(((ReferenceSettings)localSettings).getRefStyle(true));
	}

	@Override
	protected int getPanelHeight() {
		// Fixed height reported to the superclass.
		return 60;
	}
	@Override
	protected void setNames() {
		// Only the title and the arrays change here; items already in the combo boxes stay as
		// initData added them.
		super.setNames();
		title = LocaleResources.getString("report.reference");
		refOrientation[0] = LocaleResources.getString("report.position.right_up");
		refOrientation[1] = LocaleResources.getString("report.position.left_up");
		refOrientation[2] = LocaleResources.getString("report.position.right_down");
		refOrientation[3] = LocaleResources.getString("report.position.left_down");
		refOrientation[4] = LocaleResources.getString("report.position.auto");
		refStyle[0] = LocaleResources.getString("report.style.border_underline");
		refStyle[1] = LocaleResources.getString("report.style.border");
		refStyle[2] = LocaleResources.getString("report.style.underline");
		refStyle[3] = LocaleResources.getString("report.style.none");
	}
	
	
}
