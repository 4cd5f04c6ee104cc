/*
 * Builds and caches the SQL editor's toolbar and menu actions, creating each one on first request
 * and reusing it afterwards. Every action is labelled from a locale-specific resource bundle and
 * an icon resource through setupAction. When fired, the actions work on the editor's master view
 * and model: they run the query, rename table aliases, delete FROM elements and joins, add or
 * remove UNION selects, and switch the table/fact strategy. The two strategy actions also update
 * the popup button held as the view of getStrategyAction, so that action's view must be set before
 * either strategy action fires.
 */
package com.galsavex.wc.sqleditor;

import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.sqleditor.model.SEModel;
import com.galsavex.wc.sqleditor.sqle.SQLEFromView;
import com.galsavex.wc.sqleditor.sqle.SQLEJoin;
import com.galsavex.wc.sqleditor.sqle.SQLEStrategyClient;
import com.galsavex.wc.sqleditor.view.SqlResultDialog;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.swing.action.PopupAction;
import com.galsavex.wc.swing.component.PopupButton;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Контроллер - фабрика
 */
public class SEActionController {
	private ResourceBundle resource;
	
	private AbstractAction simoAction;
	private AbstractAction delAction;
	private AbstractAction tableStrategyAction;
	private AbstractAction factStrategyAction;
	private AbstractAction propAction;
	private AbstractAction addUnionSelectAction;
	private AbstractAction delUnionSelectAction;
	private AbstractAction saveAction;
	private AbstractAction runAction;
	
	private PopupAction strategyAction;
	
	private SqlEditor editor;
	
	private SQLEFromPropertiesDialog dlg;
	
	public SEActionController(SqlEditor editor, Locale eLocale){
		this.editor = editor;
		// The bundle is loaded once per controller, so labels follow the locale passed in here and
		// not the default JVM locale.
		resource = ResourceBundle.getBundle("com.galsavex.wc.sqleditor.resources.Constants", eLocale);
	}

	public AbstractAction getSimoAction(){
		if(simoAction == null){
			simoAction = new AbstractAction(){
			    public void actionPerformed(ActionEvent e){
			    	editor.getMasterView().createSqlRoot();
			    }
			};
			// The same key is used for the name and the tooltip, so both show the same localized
			// text.
			setupAction(simoAction, null, null, "/pictures/init_object.gif", "menu.simo", "menu.simo", false);
		}
		return simoAction;
	}
	
	public AbstractAction getSaveAction(){
		if(saveAction == null){
			saveAction = new AbstractAction(){
				public void actionPerformed(ActionEvent e) {
				}
			};
			setupAction(saveAction, null, null, "/pictures/save1.gif", "button.save", "button.save", false);
		}
		return saveAction;
	}
	
	public AbstractAction getRunAction(){
		if(runAction == null){
			runAction = new AbstractAction(){
				// Counts runs of this one cached action, so successive result dialogs get the
				// numbers 1, 2, 3 and so on.
				private int cnt = 0;
				@SuppressWarnings("unchecked")
				public void actionPerformed(ActionEvent e) {
					SEModel model = editor.getModel();
					
					// Submits the current view first so the edits shown on screen reach the model
					// before the SQL root is read.
					model.getCurrentView().submit();
					
					BankValue target = model.getSqlSource().getBank();
					// The result dialog takes a list of banks; here it holds only the bank of the
					// current SQL source.
					List bankData = new ArrayList(1); bankData.add(target);
					SQLRoot sqlRoot = model.getSQLRoot();
					
					SqlResultDialog srd = new SqlResultDialog(editor.getFrame(), editor.getSessionInstance(), null,
							sqlRoot, bankData, editor.getSqlName(), ++cnt);
					editor.getListener().showResultTable(srd);
				}
			};
			setupAction(runAction, null, null, "/pictures/new_record_1.gif", "button.run", "button.run", false);
		}
		return runAction;
	}
	
	public AbstractAction getPropAction(){
		if(propAction == null){
			propAction = new AbstractAction(){
			    public void actionPerformed(ActionEvent e){
			    	// Only a selected FROM frame can be renamed; with nothing selected the action
			    	// does nothing.
			    	SQLEFromView fv = (SQLEFromView) editor.getMasterView().getSqlEFactory().getFromAndJoinView().getSelectedFrame();
			    	if(fv != null){
			    		// The dialog returns null when closed with Escape, and otherwise the alias
			    		// typed by the user.
			    		String name = getFromPropertiesDialog().work(fv.getModel().getTable(), fv.getModel().toString());
			    		if(name != null){
			    			// Nothing is rewritten when the user confirms the alias unchanged.
			    			if(!name.equals(fv.getModel().toString())){
			    				// Passes the old and the new alias so the factory can replace the
			    				// mapping for this FROM model.
			    				editor.getMasterView().getSqlEFactory().putToTableAlias(fv.getModel(), fv.getModel().toString(), name);
			    				fv.update(); 
			    				// The select list and WHERE views are repainted after the rename
			    				// because they also draw table references.
			    				editor.getMasterView().getSqlEFactory().getSelectListView().repaint();
			    				editor.getMasterView().getSqlEFactory().getSQLEWhereView().repaint();
			    			}
			    		}
			    	}
			    }
			};
			setupAction(propAction, null, null, "/pictures/property_1.gif", "menu.prop", "menu.prop", false);
		}
		return propAction;
	}

	public AbstractAction getAddUnionSelectAction(){
		if(addUnionSelectAction == null){
			addUnionSelectAction = new AbstractAction(){
			    public void actionPerformed(ActionEvent e){
			    	try{
			    		editor.getMasterView().getSqlEFactory().getSQLEUnionView().addSelect();
			    	}catch(Exception ex){
			    		// Failures while adding a UNION select are reported through the editor
			    		// instead of reaching the Swing event thread.
			    		editor.errorAny(ex);
			    	}
			    }
			};
			setupAction(addUnionSelectAction, null, null, "/pictures/add_tab.gif", "menu.addUnionSelect", "menu.addUnionSelect", false);
		}
		return addUnionSelectAction;
	}
	
	public AbstractAction getDelUnionSelectAction(){
		if(delUnionSelectAction == null){
			delUnionSelectAction = new AbstractAction(){
			    public void actionPerformed(ActionEvent e){
			    	editor.getMasterView().getSqlEFactory().getSQLEUnionView().delSelect();
			    }
			};
			setupAction(delUnionSelectAction, null, null, "/pictures/del_tab.gif", "menu.delUnionSelect", "menu.delUnionSelect", false);
		}
		return delUnionSelectAction;
	}
	
	public AbstractAction getDelAction(){
		if(delAction == null){
			delAction = new AbstractAction(){
			    public void actionPerformed(ActionEvent e){
			    	SQLEFromView fv = (SQLEFromView) editor.getMasterView().getSqlEFactory().getFromAndJoinView().getSelectedFrame();
			    	// With no FROM frame selected, the action deletes the selected join if there
			    	// is one.
			    	if(fv == null){
				    	SQLEJoin j = editor.getMasterView().getSqlEFactory().getFromAndJoinView().getSelectedJoin();
				    	if(j != null)editor.getMasterView().getSqlEFactory().getFromAndJoinView().getJoinList().removeJoinElement(j);
			    	}else{
			    		// Every join attached to the FROM element is removed before the element
			    		// itself, so no join is left pointing at a table that is gone.
			    		List joins = editor.getMasterView().getSqlEFactory().getFromAndJoinView().getJoinsByFrom(fv.getModel());
			    		for(int i=0; i< joins.size(); i++) editor.getMasterView().getSqlEFactory().getFromAndJoinView().getJoinList().removeJoinElement((SQLEJoin) joins.get(i));
			    		editor.getMasterView().getSqlEFactory().getFromAndJoinView().getFromList().removeFromElement(fv.getModel());			    		
			    	}
			    	// Repaints in both branches, including when nothing was selected.
			    	editor.getMasterView().getSqlEFactory().getFromAndJoinView().repaint();
			    }
			};
			setupAction(delAction, null, null, "/pictures/delete_1.gif", "menu.delete", "menu.delete", false);
		}
		return delAction;
	}

	public AbstractAction getFactStrategyAction(){
		if(factStrategyAction == null){
			factStrategyAction = new AbstractAction(){
			    public void actionPerformed(ActionEvent e){
			    	// Shows this action's icon on the strategy popup button and makes it the
			    	// button's default, so a plain click on the button repeats the last chosen
			    	// strategy.
			    	getStrategyAction().getView().setIcon((ImageIcon) getValue(Action.SMALL_ICON));
			    	((PopupButton) getStrategyAction().getView()).setDefaultAction(this);
			    	// The view is rebuilt and resubmitted only when setStrategyType returns true.
			    	if(editor.getMasterView().getSqlEFactory().getStrategyClient().setStrategyType(SQLEStrategyClient.Strategy.Fact)){
			    		editor.getMasterView().getSqlEFactory().update();
			    		editor.getModel().getCurrentView().submit();
			    	}
			    }
			};
			setupAction(factStrategyAction, null, null, "/pictures/metamodel/t_Fact.gif", "menu.fact_strategy", "menu.fact_strategy", false);
		}
		return factStrategyAction;
	}	
	
	public AbstractAction getTableStrategyAction(){
		if(tableStrategyAction == null){
			tableStrategyAction = new AbstractAction(){
			    public void actionPerformed(ActionEvent e){
			    	// Mirrors the fact strategy action: shows this icon on the popup button and
			    	// makes this action the button's default.
			    	getStrategyAction().getView().setIcon((ImageIcon) getValue(Action.SMALL_ICON));
			    	((PopupButton) getStrategyAction().getView()).setDefaultAction(this);
			    	if(editor.getMasterView().getSqlEFactory().getStrategyClient().setStrategyType(SQLEStrategyClient.Strategy.Table)){
			    		editor.getMasterView().getSqlEFactory().update();
			    		editor.getModel().getCurrentView().submit();
			    	}
			    }
			};			
			setupAction(tableStrategyAction, null, null, "/pictures/metamodel/t_Table.gif", "menu.table_strategy", "menu.table_strategy", false);
		}
		return tableStrategyAction;
	}	
	
	public PopupAction getStrategyAction(){
		if(strategyAction == null){
			strategyAction = new PopupAction(){
			    public void actionPerformed(ActionEvent e){
			    	System.out.println();
			    }
			};
			setupAction(strategyAction, null, null, "/pictures/metamodel/t_Table.gif", "menu.simo", "menu.simo", false);
		}
		return strategyAction;
	}

	
	/**
	 * A missing bundle key makes getString throw, and the catch then skips every later step, so
	 * the icon and tooltip stay unset as well. The "hint" value holds the same localized name. The
	 * key bindings are added only when an accelerator is given and registerToComponent is true.
	 */
	private void setupAction(Action action, JComponent component, KeyStroke accelerator,
			String resIcon, String resString, String resTTip, boolean registerToComponent)
	{
		try{
			if(resString != null){
				action.putValue(Action.NAME, resource.getString(resString));
				action.putValue("hint", resource.getString(resString));
			}
			if(accelerator != null){
			    action.putValue(Action.ACCELERATOR_KEY, accelerator);
		
				if(registerToComponent){
				    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator, action.getValue(Action.NAME));
				    component.getActionMap().put(action.getValue(Action.NAME), action);
				}
			}
			if(resIcon != null){
				URL absPath = getClass().getResource(resIcon);
				// A missing image resource leaves the action without an icon instead of failing.
				if(absPath != null){
					action.putValue(Action.SMALL_ICON, new ImageIcon(absPath));
				}
			}
			if(resTTip != null){
				action.putValue(Action.SHORT_DESCRIPTION, resource.getString(resTTip));
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * One modal dialog is created on first use and reused for every alias edit.
	 */
	private SQLEFromPropertiesDialog getFromPropertiesDialog() {
		if(dlg == null)dlg = new SQLEFromPropertiesDialog(editor.getFrame());
		return dlg;
	}
	
}
