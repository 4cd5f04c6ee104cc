/*
 * Modal dialog for picking the MetaObject a query starts from. Under the Fact strategy it shows
 * three chained lists: picking a model fills the aspects, and picking an aspect fills the facts.
 * Under any other strategy it shows a single list of tables. workDialog lays out the right panels,
 * fills the lists on first use and blocks while the dialog is shown. It then returns whatever mo
 * holds. A double click or OK sets mo, and Escape clears it.
 */
package com.galsavex.wc.sqleditor;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.AspectValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.sqleditor.sqle.SQLEFactory;
import com.galsavex.wc.sqleditor.sqle.SQLEStrategyClient;
import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class InitObjectDialog extends EscapeDialogExt
{
	private MetaModelManager mmm;
	/**
	 * Result of the dialog. It is reset each time a list is initialised and set by the pick
	 * actions.
	 */
	private MetaObject mo;
	private SQLEFactory factory;
	/**
	 * currentList is the list the OK action reads from. It is switched to tables or facts by the
	 * init methods.
	 */
	private JList tablesList, modelsList, aspectsList, factsList, currentList;
	private JPanel tablesPanel, modelsPanel, aspectsPanel, factsPanel, centerPanel;
	private JLabel descrLabel;
	private String factDescr, tableDescr;
	/**
	 * These flags ensure each list is loaded from the metamodel only once per dialog instance.
	 * Later shows keep the earlier data and selection.
	 */
	private boolean isFactInit = false, isTableInit = false;
	
	public InitObjectDialog(Frame parent, MetaModelManager mmm, SQLEFactory factory){
		super(parent);
		factDescr = "<html>Выбирете Факт на основе которого будет построен запрос.<br> "+
				"Для этого последовательно укажите модель, аспект, и факт.</html>";
		tableDescr = "<html>Выбирете Таблицу на основе которой будет построен запрос.</html>";
		this.mmm = mmm;
		this.factory = factory;
		createGui();
	}
	
	private void createGui(){
		setSize(640, 480);
		setLocationRelativeTo(getParent());
		setTitle("Выбор начального объекта");
		// Because the dialog is modal, setVisible(true) in workDialog does not return until the
		// dialog is hidden. That is why workDialog can read mo right after showing it.
		setModal(true);
		
		tablesList = new JList();
		// A double click takes the selected table as the result and hides the dialog, which
		// releases workDialog.
		tablesList.addMouseListener(new MouseAdapter() {
		      public void mouseClicked(MouseEvent event) {
		          if (event.getClickCount() == 2) {
		        	  mo = (MetaObject) tablesList.getSelectedValue();
		        	  setVisible(false);
		          }
		      }
		    });
		tablesPanel = new JPanel(new BorderLayout());
		tablesPanel.setBorder(BorderFactory.createTitledBorder("Таблицы"));
		tablesPanel.add(new JScrollPane(tablesList), BorderLayout.CENTER);
		
		modelsList = new JList();
		modelsList.addListSelectionListener(new ListSelectionListener() {			
			public void valueChanged(ListSelectionEvent arg0) {
				// выделение снимается при смене данных списка
				if (modelsList.getSelectedValue() == null) return;
				// Selecting the first aspect fires the aspects listener, so one model pick
				// cascades down to fill the facts list as well.
				aspectsList.setListData(((ModelValue)(modelsList.getSelectedValue())).getAspects().toArray());
				if(aspectsList.getModel().getSize()>0)aspectsList.setSelectedIndex(0);
			}
		});
		modelsPanel = new JPanel(new BorderLayout());
		modelsPanel.setBorder(BorderFactory.createTitledBorder("Модели"));
		modelsPanel.add(new JScrollPane(modelsList), BorderLayout.CENTER);
		aspectsList = new JList();
		aspectsList.addListSelectionListener(new ListSelectionListener() {			
			public void valueChanged(ListSelectionEvent arg0) {
				// выделение снимается при смене данных списка
				if (aspectsList.getSelectedValue() == null) return;
				factsList.setListData(((AspectValue)(aspectsList.getSelectedValue())).getFactDscrs().toArray());
				if(factsList.getModel().getSize()>0)factsList.setSelectedIndex(0);
			}
		});
		aspectsPanel = new JPanel(new BorderLayout());
		aspectsPanel.setBorder(BorderFactory.createTitledBorder("Аспекты"));
		aspectsPanel.add(new JScrollPane(aspectsList), BorderLayout.CENTER);
		factsList = new JList();
		factsList.addMouseListener(new MouseAdapter() {
		      public void mouseClicked(MouseEvent event) {
		          if (event.getClickCount() == 2) {
		        	  mo = (MetaObject) factsList.getSelectedValue();
		        	  setVisible(false);
		          }
		      }
		    });
		factsPanel = new JPanel(new BorderLayout());
		factsPanel.setBorder(BorderFactory.createTitledBorder("Факты"));
		factsPanel.add(new JScrollPane(factsList), BorderLayout.CENTER);	
		
		// Left empty here; workDialog sets its layout and content each time it runs.
		centerPanel = new JPanel();
		
		descrLabel = new JLabel();
		descrLabel.setHorizontalAlignment(JLabel.CENTER);
		
		add(descrLabel,BorderLayout.NORTH);
		add(centerPanel,BorderLayout.CENTER);
		
	}
	
	public MetaObject workDialog(){
		// Clearing the panel first stops panels from piling up when the dialog is reused, possibly
		// under a different strategy.
		centerPanel.removeAll();
		if (factory.getStrategyClient().getStrategyType()==SQLEStrategyClient.Strategy.Fact){
			centerPanel.setLayout(new GridLayout(1,3));
			centerPanel.add(modelsPanel);
			centerPanel.add(aspectsPanel);
			centerPanel.add(factsPanel);
			initFacts();
		}	
		else{
			centerPanel.setLayout(new GridLayout(1,1));
			centerPanel.add(tablesPanel);
			initTables();
		}
		setVisible(true);
		// The value is null after Escape, or when OK was pressed with nothing selected.
		return mo;
	}
	
	private void initTables(){
		// Resetting the result keeps a pick from an earlier show from being returned again.
		mo = null;
		descrLabel.setText(tableDescr);
		if (!isTableInit){
			tablesList.setListData(MetaObject.getAllObjects(MetaObjectTypes.TABLE,mmm).toArray());
			if(tablesList.getModel().getSize()>0)tablesList.setSelectedIndex(0);
			isTableInit = true;
		}
		currentList = tablesList;
	}
	
	private void initFacts(){
		mo = null;
		descrLabel.setText(factDescr);
		if (!isFactInit){
			modelsList.setListData(ModelValue.getAllModels(mmm).toArray());
			// Selecting the first model triggers the model, aspect and fact cascade, so all three
			// lists open with data.
			if(modelsList.getModel().getSize()>0)modelsList.setSelectedIndex(0);
			isFactInit = true;
		}
		// OK takes the selected fact, never the model or the aspect.
		currentList = factsList;
	}
	
	protected void okAction(ActionEvent evt){
		// Casts the current list's selection, which becomes null when nothing is selected.
		mo = (MetaObject) currentList.getSelectedValue();
		setVisible(false);
	}

	protected void escapeAction(){
		// Clearing mo makes workDialog return null when the dialog is cancelled.
		mo = null;
		setVisible(false);
	}

}
