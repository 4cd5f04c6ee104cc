/*
 * Edits a layer's label script. setSettings clones the layer's ScriptObject and lists its facts
 * with their attributes. The user inserts bracketed attribute placeholders into the template text
 * with the button or a double click, and addAttr records a ScriptElement for each one. submit
 * drops elements whose placeholder is gone, writes the clone back to the layer and clears its
 * script cache. submit depends on setSettings having set scriptObject first.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.script.ScriptElement;
import com.galsavex.wc.graphicmodel.script.ScriptObject;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class ScriptSettingsPanel extends PaintSettingsPanel {

	public static final String	className = "ScriptSettingsPanel";
	
	private JSplitPane jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private JScrollPane jScrollPane1 = new JScrollPane();
	private JScrollPane jScrollPane2 = new JScrollPane();
	private JTextArea templateArea = new JTextArea();
	private JButton addButton = new JButton();
	private JList attrsList = new JList();
	/**
	 * Working copy edited by addAttr and submit; it stays null until setSettings succeeds.
	 */
	private ScriptObject scriptObject;
	
	public ScriptSettingsPanel(JDialog dlg) {
		super(dlg);
		setSettingsType(8);
		title = LocaleResources.getString("lnavigator.script");
	}
	
	@SuppressWarnings("unchecked")
	private void addAttr() {
		int pos;
		
		Object obj = attrsList.getSelectedValue();
		// Only attribute entries can be inserted; a click on any other entry does nothing.
		if (obj != null && obj instanceof FactDscrAttrValue) {
			FactDscrAttrValue value = (FactDscrAttrValue)obj;
			ScriptElement element = new ScriptElement();
			element.setFactDescrId(value.getFactDscrId());
			element.setFactDescrAttrId(value.getId());
			
			// Placeholder text, e.g. an attribute named Name gives "[Name]"; submit later searches
			// for this exact string to decide whether the element is still used.
			String replaceStr = "[" + value.getName() + "]";
			element.setReplaceString(replaceStr);
			
			pos = templateArea.getCaretPosition();
			String templ = templateArea.getText();
			String begStr, endStr;
			// Splits the text at the caret and rejoins it with the placeholder between: text "ab"
			// with the caret at 1 and attribute X becomes "a[X]b".
			begStr = templ.substring(0, pos);
			endStr = templ.substring(pos);
			templateArea.setText(begStr + replaceStr + endStr);
			
			// Inserting the same attribute twice adds the text twice but keeps one element
			// whenever ScriptElement equality treats the two as equal.
			if (!scriptObject.scriptElements.contains(element))
				scriptObject.scriptElements.add(element);
		}
	}
	
	@Override
	protected void initData() {
				
	}

	/**
     *  Component initialization.
     */
    @SuppressWarnings("unchecked")
	@Override
	protected void createGUI()  
    {
        this.setLayout (new BorderLayout ());
        this.add(jSplitPane1, BorderLayout.CENTER);
        
        jScrollPane1.getViewport().add(attrsList, null);
        jScrollPane2.getViewport().add(templateArea, null);
        
        JPanel attrsPanel = new JPanel(new BorderLayout());
        attrsPanel.add(jScrollPane1, BorderLayout.CENTER);
        attrsPanel.setBorder(BorderFactory.createTitledBorder("Семантические поля для подписи"));
        
        JPanel addPanel = new JPanel();
        addPanel.add(addButton);
        // Adding addPanel to templPanel below takes it out of this panel again, since a Swing
        // component has a single parent, so the button ends up east of the template.
        this.add(addPanel, BorderLayout.SOUTH);
        
        JPanel templPanel = new JPanel(new BorderLayout());
        templPanel.add(jScrollPane2, BorderLayout.CENTER);
        templPanel.add(addPanel, BorderLayout.EAST);
        templPanel.setBorder(BorderFactory.createTitledBorder("Строка подписи"));
        
        // Without constraints, the first component added goes to the top of the vertical split and
        // the second to the bottom.
        jSplitPane1.add(attrsPanel);
        jSplitPane1.add(templPanel);
        jSplitPane1.setDividerSize(5);
        
        addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addAttr();
			}
        });
        
        attrsList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click inserts the selected attribute just as the button does.
				if (e.getClickCount() == 2)
					addAttr();
			}
        });
        
        attrsList.setCellRenderer(new ScriptListCellRenderer());
       
        setNames();
    }
	
	@SuppressWarnings("unchecked")
	public void setSettings(PaintSettings externSettings, boolean setUnion)
	{
		this.externSettings = externSettings;
		
		try {
			// Cloning keeps edits off the layer until submit; a CloneNotSupportedException is only
			// printed, and scriptObject keeps its previous value.
			scriptObject = (ScriptObject)((LayerSettings)externSettings).getScriptSettings(true).scriptValue.getScriptObject().clone();
		}
		catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		
		// List order is each external fact's name followed by its attributes, then the main fact's
		// name and attributes; ScriptListCellRenderer draws attribute values plain and everything
		// else bold.
		Vector attrsData = new Vector();
		if (scriptObject.getExtFacts() != null)
			for (int i=0; i<scriptObject.getExtFacts().size(); i++) {
				FactDscrValue fdv = scriptObject.getExtFacts().get(i);
				attrsData.add(fdv.getName());
				attrsData.addAll(scriptObject.getExtFactAttrs(fdv, false));
			}
		
		attrsData.add(scriptObject.getFact().getName());
		attrsData.addAll(scriptObject.getFactAttrs());
		attrsList.setListData(attrsData);
		
		templateArea.setText(scriptObject.template);
	}
	
	public boolean submit()
	{	
		// Removes elements whose placeholder no longer occurs in the text; the i-- after a removal
		// re-checks the index that now holds the next element. E.g. elements [A] and [B] with text
		// "[B]": [A] is removed, and [B], now at index 0, is checked and kept.
		for (int i=0; i<scriptObject.scriptElements.size(); i++) {
			ScriptElement element = scriptObject.scriptElements.get(i);
			if (templateArea.getText().indexOf(element.getReplaceString()) == -1) {
				scriptObject.scriptElements.remove(element);
				i--;
			}
		}
		
		scriptObject.template = templateArea.getText();
		
		// This comparison has to run before setScriptObject below, while the layer still holds its
		// old object; only a change to the template text counts as changed.
		boolean changed = !((LayerSettings)externSettings).getScriptSettings(true).scriptValue.getScriptObject().template.equals(
				templateArea.getText());
		
		((LayerSettings)externSettings).getScriptSettings(true).scriptValue.setScriptObject(scriptObject);
		((LayerSettings)externSettings).getScriptSettings(true).scriptValue.clearScriptCache(null);
		
		return changed;
	}

	@Override
	protected int getPanelHeight() {
		// Fixed height reported to the superclass.
		return 100;
	}

	@Override
	public void setNames() {
		addButton.setText("Добавить");
		title = LocaleResources.getString("lnavigator.script");
	}
	
	
}
