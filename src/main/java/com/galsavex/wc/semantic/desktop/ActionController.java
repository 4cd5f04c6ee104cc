/*
 * Each action is either an anonymous AbstractAction or PressedAction whose handler calls the
 * Kernel, or an instance of a dedicated action class. Every one then passes through setupAction,
 * which reads its label, tooltip and mnemonic from LocaleResource and sets its icon, shortcut and
 * starting enabled flag. setupAction is called only from initialize(), and nothing else here calls
 * setEnabled, so this class decides only the initial enabled state. The two procedure lists are
 * the only state that changes after construction: callers append to them and read them back as
 * live lists.
 */
package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.interaction.InteractionException;
import com.galsavex.wc.semantic.actions.AboutAction;
import com.galsavex.wc.semantic.actions.AbrisAction;
import com.galsavex.wc.semantic.actions.AbrisArchiveAction;
import com.galsavex.wc.semantic.actions.AnnulAction;
import com.galsavex.wc.semantic.actions.ArchiveAction;
import com.galsavex.wc.semantic.actions.ForAllAction;
import com.galsavex.wc.semantic.actions.ProcedureAction;
import com.galsavex.wc.semantic.actions.ReconnectAction;
import com.galsavex.wc.semantic.actions.RelationDownAction;
import com.galsavex.wc.semantic.actions.RelationUpAction;
import com.galsavex.wc.semantic.actions.ReportAction;
import com.galsavex.wc.semantic.actions.ResetMMCachesAction;
import com.galsavex.wc.semantic.actions.SQLEditorAction;
import com.galsavex.wc.semantic.actions.SaveKeyAction;
import com.galsavex.wc.semantic.actions.ServerManagerAction;
import com.galsavex.wc.semantic.actions.SortAction;
import com.galsavex.wc.semantic.actions.XFilesAddAction;
import com.galsavex.wc.semantic.actions.XFilesDialogAction;
import com.galsavex.wc.semantic.actions.XFilesOpenAction;
import com.galsavex.wc.semantic.internal.CurrentFactViewer;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FactInternalForm;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.ExitAction;
import com.galsavex.wc.swing.action.ComponentAction;
import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.dialog.ChangePasswordDialog;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Builds every Swing action once, in the constructor, and hands out the same instances through
 * getters. Handlers that work on a document call Kernel.getInstance().getCurrentInternalFacade()
 * when they fire, so they act on whichever facade is current at click time, not at build time.
 */
public class ActionController {
	
	/**
	 * Fallback icon for actions given no picture, so every action carries a SMALL_ICON. The image
	 * must be on the classpath, because new ImageIcon(URL) fails on the null that getResource
	 * returns for a missing file.
	 */
	private ImageIcon emptyIcon = new ImageIcon(getClass().getResource("/pictures/empty.gif"));

	/**
	 * Creation, saving and editing of facts: createFact (Ctrl+N) and createCopyFact call the
	 * current facade, save goes through its saveAction(false), and edit flips the facade's edit
	 * mode.
	 */
	private AbstractAction createFactAction = null;
	private AbstractAction createCopyFactAction = null;
	private AbstractAction saveAction = null;
	/**
	 * Typed as PressedAction, not AbstractAction, so getEditAction can hand that type to callers,
	 * like the six table-layout actions below.
	 */
	private PressedAction editAction = null;
	/**
	 * The three clipboard actions are ComponentAction objects named "copy", "cut" and "paste",
	 * with no shortcut. They start enabled.
	 */
	private AbstractAction copyAction;
	private AbstractAction cutAction;
	private AbstractAction pasteAction;
	
	/**
	 * deleteAction removes the facade's selected facts on Ctrl+Delete. annulAction is an
	 * AnnulAction with no shortcut.
	 */
	private AbstractAction deleteAction = null;
	private AbstractAction annulAction = null;
	
	/**
	 * Graphic actions: each plain and "New" pair runs the same call, with false for the plain
	 * entry and true for the "New" entry.
	 */
	private AbstractAction showGraphicObjectAction = null;
	private AbstractAction showGraphicObjectsAction = null;
	private AbstractAction showGraphicObjectsNewAction = null;
	private AbstractAction abrisAction = null;
	private AbstractAction deleteGraphicAction = null;
	private AbstractAction startGraphicAction = null;
	private AbstractAction startGraphicNewAction = null;
	
	
	/**
	 * Both search actions delegate to the Kernel itself rather than to the current facade.
	 */
	private AbstractAction findAction = null;
	private AbstractAction findNextAction = null;
	
	/**
	 * Both sort actions are SortAction instances that differ only in the boolean passed to the
	 * constructor: true for ascending, false for descending.
	 */
	private AbstractAction ascSortAction = null;
	private AbstractAction descSortAction = null;
	
	/**
	 * filterAction opens the filter form on Ctrl+W. filterRemoveAction clears every condition and
	 * re-reads the data on Ctrl+Shift+W.
	 */
	private AbstractAction filterAction = null;
	private AbstractAction filterRemoveAction = null;
	
	/**
	 * relationUpAction and relationUpAllAction are both RelationUpAction, built with false and
	 * true respectively.
	 */
	private AbstractAction relationDownAction = null;
	private AbstractAction relationUpAction = null;
	private AbstractAction relationUpAllAction = null;
	private AbstractAction saveKeyValueAction = null;
	
	/**
	 * Archive actions are dedicated classes with no shortcut. Both start disabled.
	 */
	private AbstractAction archiveAction = null;
	private AbstractAction abrisArchiveAction = null;

        /**
         * Only xfilesAddAction receives a constructor argument, the main form.
         */
        private AbstractAction xfilesDialogAction;
        private AbstractAction xfilesAddAction;
        private AbstractAction xfilesOpenAction;
	
	/**
	 * Report and service actions: report is Ctrl+P, report-from-file is Ctrl+Shift+P and the SQL
	 * editor is Ctrl+Q, and only the report action starts disabled.
	 */
	private AbstractAction reportAction = null;
	private AbstractAction reportFromFileAction = null;
	private AbstractAction sqlEditorAction = null;
	private AbstractAction reloadAction = null;
	private AbstractAction reloadClssAction = null;
	/**
	 * setPasswordAction is the one action whose starting enabled flag comes from a runtime rights
	 * check rather than a literal.
	 */
	private AbstractAction userParametersAction = null;
        private AbstractAction setPasswordAction;
        private AbstractAction serverManagerAction;
        private AbstractAction resetMetaModelCacheAction;
	
	/**
	 * Exit and reconnect are built from shared action classes and start enabled.
	 */
	private AbstractAction exitAction = null;
	private AbstractAction reConnectionAction = null;
	
	/**
	 * The three close actions differ in scope: the current facade, all facades, or all but the
	 * current one.
	 */
	private AbstractAction closeAction = null;
	private AbstractAction closeAllAction = null;
	private AbstractAction closeAllActionExceptCurrent = null;
	
	/**
	 * The four side positions and the two "only" layouts all call setTablePosition with a
	 * FactInternalForm constant. None has a shortcut.
	 */
	private PressedAction northTableAction = null;
	private PressedAction southTableAction = null;
	private PressedAction westTableAction = null;
	private PressedAction eastTableAction = null;
        
        private PressedAction onlyFormAction = null;
        private PressedAction onlyTableAction = null;
        
        private AbstractAction aboutAction = null;
        
        private AbstractAction navigateMMDialogAction = null;
        
        /**
         * proceduresAction opens on Ctrl+R. forAllAction has no shortcut and starts disabled.
         */
        private AbstractAction proceduresAction = null;
        private AbstractAction forAllAction = null;
        
        /**
         * Procedure actions registered from outside through addMetricProc and addNonMetricProc.
         * Both lists start empty at the end of initialize().
         */
        private List<AbstractAction> metricProcs;
        private List<AbstractAction> nonMetricProcs;
	
	/**
	 * Construction runs all of initialize() at once. Kernel, its main form, its session and
	 * LocaleResource must therefore already be usable when this controller is created.
	 */
	public ActionController() {
		initialize();
	}
	
	/**
	 * Applies label, tooltip, mnemonic, icon, accelerator and initial enabled state from the
	 * locale bundle under titleKey. Only the tooltip and mnemonic keys are optional. A missing
	 * titleKey throws MissingResourceException out of the constructor. A null pictureURL means the
	 * shared empty icon is used. An acceleratorKey of 0 or less means no shortcut, and keyMask is
	 * then ignored.
	 */
	private void setupAction(Action action, String titleKey, boolean withDots, String pictureURL,
			                 int acceleratorKey, int keyMask, boolean enabled) {
		
		// withDots appends " ..." to the label, so "Find" becomes "Find ...".
		action.putValue(Action.NAME, LocaleResource.getString(titleKey) + (withDots ? " ..." : ""));
		
		// The bundle lookup for the name, just above, sits outside any try, so a missing titleKey
		// fails before tooltip, mnemonic, icon or accelerator are set.
		try {
			// A missing ".tooltip" entry is only printed, so the action simply has no tooltip.
			action.putValue(Action.SHORT_DESCRIPTION, LocaleResource.getString(titleKey + ".tooltip"));
		}
		catch (MissingResourceException e) {
			e.printStackTrace(); 
		}
		
		try {
			// Read with getObject, not getString, because Swing buttons cast MNEMONIC_KEY to an
			// Integer key code. A missing ".mnemonic" entry is only printed.
			action.putValue(Action.MNEMONIC_KEY, LocaleResource.getObject(titleKey + ".mnemonic"));
		}
		catch (MissingResourceException e) {
			e.printStackTrace(); 
		}
		
		// Each non-null path, including the two sort icon paths read from the bundle, is resolved
		// against the classpath while the controller is built. A wrong path therefore stops
		// construction, because ImageIcon(URL) rejects the null that getResource returns.
		if (pictureURL != null) {
			action.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource(pictureURL)));
		}
		else {
			// One shared ImageIcon instance serves every action that has no picture of its own.
			action.putValue(Action.SMALL_ICON, emptyIcon);
		}
			
		// Zero is the "no accelerator" marker used throughout initialize().
		if (acceleratorKey > 0) {
			// keyMask may be 0, which gives a bare key such as F3 for find-next or F5 for reload.
			action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(acceleratorKey, keyMask));
		}
		
		// The enabled flag is applied last, after every property has been stored on the action.
		action.setEnabled(enabled);
	}
	
	/**
	 * Actions that need an open document start disabled. Ones that don't (copy/cut/paste, report
	 * from file, SQL editor, class reload, parameters, server manager, cache reset, exit,
	 * reconnect, about, open) start enabled. Two actions may share a key as long as their modifier
	 * masks differ, as with Ctrl+W / Ctrl+Shift+W and Ctrl+P / Ctrl+Shift+P.
	 */
	private void initialize() {
		
		// Only FactException is caught. Any other exception thrown by saveAction leaves
		// actionPerformed uncaught.
		saveAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A FactException from saving is shown to the user, and the action stays
					// usable.
					Kernel.getInstance().getCurrentInternalFacade().saveAction(false);
				}
				catch (FactException ex) {
					Kernel.getInstance().showError(ex);
				}
			}
		};

		// Ctrl+S. Saving starts disabled, like every action that calls getCurrentInternalFacade.
		setupAction(saveAction, "menu.edit.save", false,
				"/pictures/save1.gif", KeyEvent.VK_S, InputEvent.CTRL_MASK, false);
		
		copyAction = new ComponentAction("copy");
		setupAction(copyAction, "menu.edit.copy", false,
				"/pictures/copy_1.gif", 0, 0, true);
		cutAction = new ComponentAction("cut");
		setupAction(cutAction, "menu.edit.cut", false,
				"/pictures/cut_1.gif", 0, 0, true);

		pasteAction = new ComponentAction("paste");
		setupAction(pasteAction, "menu.edit.paste", false,
				"/pictures/paste_1.gif", 0, 0, true);
		
		
		// Shows only the current graphic object, whereas the two actions below call
		// showGraphicObjects, with false or true.
		showGraphicObjectAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().showCurrentGraphicObject(false);
			}
		};
		// Ctrl+G opens the view of the current graphic object.
		setupAction(showGraphicObjectAction, "menu.graphic.graphicView", false,
				"/pictures/graphic_view_1.gif", KeyEvent.VK_G, InputEvent.CTRL_MASK, false);
		
		showGraphicObjectsAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().showGraphicObjects(false);
			}
		};
		setupAction(showGraphicObjectsAction, "menu.graphic.graphicsView", false,
				null, 0, 0, false);
		
		showGraphicObjectsNewAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().showGraphicObjects(true);
			}
		};
		setupAction(showGraphicObjectsNewAction, "menu.graphic.graphicsNewView", false,
				null, 0, 0, false);
		
		// Both editor actions go through showGraph, which catches InteractionException itself, so
		// neither handler throws it.
		startGraphicAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				showGraph(false);
			}
		};
		setupAction(startGraphicAction, "menu.graphic.editor", false,
				"/pictures/graphic_go_1.gif", 0, 0, false);
		
		startGraphicNewAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				showGraph(true);
			}
		};
		setupAction(startGraphicNewAction, "menu.graphic.editorNew", false, 
				null, 0, 0, false);

		
		// withDots is true, so the menu label gets " ..." appended.
		abrisAction = new AbrisAction();
		setupAction(abrisAction, "menu.graphic.coordCatalog", true, "/pictures/coord_cat1.gif", 0, 0, false);

		
		deleteGraphicAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().deleteSelectedGraphic();
			}
		};
		setupAction(deleteGraphicAction, "menu.graphic.remove", false, null, 0, 0, false);
		
		// Removes the facts selected in the current facade. It is bound to Ctrl+Delete, so a bare
		// Delete key does not trigger it.
		deleteAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().deleteSelectedFacts();
			}
		};
		setupAction(deleteAction, "menu.edit.remove", false, 
				"/pictures/delete_1.gif", KeyEvent.VK_DELETE, InputEvent.CTRL_MASK, false);
		
		annulAction = new AnnulAction();
		setupAction(annulAction, "menu.edit.annul", false, null, 0, 0, false);
		
		// Calls Kernel.findAction rather than a facade method. The action still starts disabled
		// and opens on Ctrl+F.
		findAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().findAction();
			}
		};
		setupAction(findAction, "menu.data.find", true, "/pictures/find1.gif", KeyEvent.VK_F, InputEvent.CTRL_MASK, false);
		
		findNextAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().findNextAction();
			}
		};
		// F3 with mask 0, so the key alone repeats the search.
		setupAction(findNextAction, "menu.data.findnext", false, null, KeyEvent.VK_F3, 0, false);
		
		ascSortAction = new SortAction(true);
		// The icon path itself comes from the locale bundle, so it can differ per locale. A
		// missing ".picUrl" key throws here, unlike a missing tooltip.
		setupAction(ascSortAction, "menu.data.ascSort", false, LocaleResource.getString("menu.data.ascSort.picUrl"), 0, 0, false);
		
		descSortAction = new SortAction(false);
		setupAction(descSortAction, "menu.data.descSort", false, LocaleResource.getString("menu.data.descSort.picUrl"), 0, 0, false);
		
		filterAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				
				// Opens the filter form preset with the current column's descriptor attribute and
				// the value of the current cell.
				FilterTableForm f = Kernel.getInstance().getFilterForm();
				// The viewer is read at click time, so the preset column and value come from
				// whichever facade is current then.
				CurrentFactViewer currentFactViewer =
					Kernel.getInstance().getCurrentInternalFacade().getFactMediator().getCurrentFactViewer();
				
				f.work(currentFactViewer.getCurrentFactDscrAttr(), null, 
					currentFactViewer.getValueAtCurrentRowAndColumn(), false);
				
				// The form is shown only after work() has preset it with the attribute and value.
				f.setVisible(true);
			}
		};
		setupAction(filterAction, "menu.data.filter", true, "/pictures/filter1.gif", KeyEvent.VK_W, InputEvent.CTRL_MASK, false);
		
		filterRemoveAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				
				FactInternalFacade facade = Kernel.getInstance().getCurrentInternalFacade();
				// Conditions are cleared before re-reading. If initReading fails, the error is
				// shown and no rows are read, but the conditions stay removed.
				facade.getFilter().removeAllConditions();
			
				try {
					// initReading must succeed before readFirstFacts runs. The return in the catch
					// block keeps readFirstFacts from running on a failed read.
					facade.getBuildModel().initReading();
				}
				catch (Exception ex) {
					Kernel.getInstance().showError(ex);
					return;
				}
				// Reached only after initReading succeeded.
				facade.getBuildModel().readFirstFacts();
			}
		};
		setupAction(filterRemoveAction, "menu.data.filterRemove", false, 
				"/pictures/filter_remove1.gif", KeyEvent.VK_W, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, false);
		
		// Relation actions act on related data from the current record. Only the downward one gets
		// " ..." on its label.
		relationDownAction = new RelationDownAction();
		setupAction(relationDownAction, "menu.data.relationDown", true, "/pictures/relation_down_1.gif", 0, 0, false);
		
		relationUpAction = new RelationUpAction(false);
		setupAction(relationUpAction, "menu.data.relationUp", false, "/pictures/relation_up1.gif", 0, 0, false);
		
		// Same class as relationUpAction, built with true instead of false, and shown under its
		// own menu key without an icon.
		relationUpAllAction = new RelationUpAction(true);
		setupAction(relationUpAllAction, "menu.data.relationUpAll", false, null, 0, 0, false);
		
		saveKeyValueAction = new SaveKeyAction();
		setupAction(saveKeyValueAction, "menu.data.saveKey", false, "/pictures/save_key1.gif", 0, 0, false);
		
		// Creates a new object in the current facade on Ctrl+N. createCopyFact below calls
		// createNewObjectCopy and has no shortcut.
		createFactAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().createNewObject();
			}
		};
		setupAction(createFactAction, "menu.edit.create", false, "/pictures/new_record_1.gif", KeyEvent.VK_N, InputEvent.CTRL_MASK, false);
		
		createCopyFactAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().createNewObjectCopy();
			}
		};
		setupAction(createCopyFactAction, "menu.edit.createCopy", false, "/pictures/copy_record.gif", 0, 0, false);
		
		
		archiveAction = new ArchiveAction();
		setupAction(archiveAction, "menu.data.archive", false, "/pictures/zip.gif", 0, 0, false);
		
		abrisArchiveAction = new AbrisArchiveAction();
		setupAction(abrisArchiveAction, "menu.data.archivegraph", false, null, 0, 0, false);
		
                xfilesDialogAction = new XFilesDialogAction();
                setupAction(xfilesDialogAction, "menu.data.xfilesDialog", false, null, 0, 0, false);
                
                // The main form is passed in when this controller is built, so it must already
                // exist by then.
                xfilesAddAction = new XFilesAddAction(Kernel.getInstance().getMainForm());
                setupAction(xfilesAddAction, "menu.data.xfilesAdd", false, null, 0, 0, false);
                
                xfilesOpenAction = new XFilesOpenAction();
                setupAction(xfilesOpenAction, "menu.data.xfilesOpen", false, null, 0, 0, false);

                // Runs procedures on Ctrl+R. It starts disabled until a document is open.
                proceduresAction = new ProcedureAction();
                setupAction(proceduresAction, "menu.proc.exec", true, "/pictures/procedures_1.gif", KeyEvent.VK_R, InputEvent.CTRL_MASK, false);
                
		// Ctrl+P, with " ..." on the label. The report-from-file action below shares the P key but
		// adds Shift.
		reportAction = new ReportAction();
		setupAction(reportAction, "menu.service.report", true, "/pictures/print_preview_1.gif", KeyEvent.VK_P, InputEvent.CTRL_MASK, false);
		
		// Any exception from openReportFromFile goes to Kernel.showError, so a failed open only
		// produces an error dialog.
		reportFromFileAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				try {
					Kernel.getInstance().getReportInterface().openReportFromFile();
				}
				catch (Exception ex) {
					Kernel.getInstance().showError(ex);
				}
			}
		};
		setupAction(reportFromFileAction, "menu.service.reportFromFile", true, null, KeyEvent.VK_P, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, true);
		
		sqlEditorAction = new SQLEditorAction();
		setupAction(sqlEditorAction, "menu.service.sql", true, null, KeyEvent.VK_Q, InputEvent.CTRL_MASK, true);

		// F5 with no modifier re-reads the current facade through its reload method.
		reloadAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().reload();
			}
		};
		setupAction(reloadAction, "menu.data.reloadAction", false, "/pictures/refresh1.gif", KeyEvent.VK_F5, 0, false);
		
		// Resets the Kernel's clss cache rather than any facade state, which is why it can start
		// enabled.
		reloadClssAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getClssCache().reset();
			}
		};
		setupAction(reloadClssAction, "menu.service.reloadClss", false, null, 0, 0, true);
		
		userParametersAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().showUserParametersDialog();
			}
		};
		setupAction(userParametersAction, "menu.service.usersParameters", true, "/pictures/preferences_1.gif", 0, 0, true);
		
                // A new ChangePasswordDialog is built on every click, with the main form, the
                // session and the current locale.
                setPasswordAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                            (new ChangePasswordDialog(Kernel.getInstance().getMainForm(), 
                                    Kernel.getInstance().getSessionInstance(), LocaleResource.getLocale())).work();
			}
		};
                // The action stays disabled unless the session grants "RIGHT_CHNG_PSW". Any error
                // from the rights check is shown, and the action is left disabled. The check runs
                // once, here.
                boolean canChangePassword = false;
                try {
                    canChangePassword = Kernel.getInstance().getSessionInstance().hasAccessOnRoleRight("RIGHT_CHNG_PSW");
                }
                catch (Exception err) {
                    Kernel.getInstance().showError(err);
                }
		setupAction(setPasswordAction, "menu.service.setPassword", true, null, 0, 0, canChangePassword);
                
		// Server manager and cache reset need no open document, so both start enabled.
		serverManagerAction = new ServerManagerAction();
		setupAction(serverManagerAction, "menu.service.serverManager", true, null, 0, 0, true);
                
		resetMetaModelCacheAction = new ResetMMCachesAction();
		setupAction(resetMetaModelCacheAction, "menu.service.resetMetaModelCaches", false, null, 0, 0, true);

		exitAction = new ExitAction();
		setupAction(exitAction, "menu.file.exit", false, "/pictures/exit.gif", 0, 0, true);
		
		reConnectionAction = new ReconnectAction();
		setupAction(reConnectionAction, "menu.file.newRemoteConnection", true, null, 0, 0, true);
		
		// getCurrentInternalFacade is called twice, once for the save check and once for closing,
		// and each call looks up the current facade again.
		closeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The facade is closed only when saveBeforeCloseAndCanClose() returns true.
				// Otherwise it stays open unchanged.
				if (Kernel.getInstance().getCurrentInternalFacade().saveBeforeCloseAndCanClose()) {
					Kernel.getInstance().getCurrentInternalFacade().closeFacade();
				}
			}
		};
		setupAction(closeAction, "menu.file.close", false, null, 0, 0, false);
		
		// Passes false to closeAllInternalFacades. The closing itself, including any save prompts,
		// happens in the Kernel.
		closeAllAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().closeAllInternalFacades(false);
			}
		};
		setupAction(closeAllAction, "menu.file.closeAll", false, null, 0, 0, false);
		
		// Delegates entirely to the Kernel, which chooses the facade to keep.
		closeAllActionExceptCurrent = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().closeAllInternalFacadesExceptCurrent();
			}
		};
		setupAction(closeAllActionExceptCurrent, "menu.file.closeAllExceptCurrent", false, null, 0, 0, false);
		
		// Ctrl+E. The handler reads isEditMode and sets its negation, so two clicks return the
		// facade to its original mode.
		editAction = new PressedAction() {
			public void actionPerformed(ActionEvent e) {
				// Flips the current facade's edit mode, so the same action both enters and leaves
				// editing.
				Kernel.getInstance().getCurrentInternalFacade().setEditMode(
						!Kernel.getInstance().getCurrentInternalFacade().isEditMode());
			}
		};
		setupAction(editAction, "menu.edit.edit", false, "/pictures/edit_data1.gif", KeyEvent.VK_E, InputEvent.CTRL_MASK, false);
		
		// Side layouts: each handler passes one FactInternalForm constant, so the current facade
		// places its table north, south, west or east.
		northTableAction = new PressedAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().setTablePosition(FactInternalForm.NORTHTABLE);
			}
		};
		setupAction(northTableAction, "menu.view.tableTop", false, null, 0, 0, false);
		
		southTableAction = new PressedAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().setTablePosition(FactInternalForm.SOUTHTABLE);
			}
		};
		setupAction(southTableAction, "menu.view.tableBottom", false, null, 0, 0, false);
		
		westTableAction = new PressedAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().setTablePosition(FactInternalForm.WESTTABLE);
			}
		};
		setupAction(westTableAction, "menu.view.tableLeft", false, null, 0, 0, false);
		
		eastTableAction = new PressedAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().setTablePosition(FactInternalForm.EASTTABLE);
			}
		};
		setupAction(eastTableAction, "menu.view.tableRight", false, null, 0, 0, false);
                
		// onlyForm and onlyTable use the same setTablePosition call as the side layouts, with the
		// ONLYFORM and ONLYTABLE constants.
		onlyFormAction = new PressedAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().setTablePosition(FactInternalForm.ONLYFORM);
			}
		};
		setupAction(onlyFormAction, "menu.view.onlyForm", false, null, 0, 0, false);
		
		onlyTableAction = new PressedAction() {
			public void actionPerformed(ActionEvent e) {
				Kernel.getInstance().getCurrentInternalFacade().setTablePosition(FactInternalForm.ONLYTABLE);
			}
		};
		setupAction(onlyTableAction, "menu.view.onlyTable", false, null, 0, 0, false);
		
		// About and Open need no current document, so both start enabled. Open binds Ctrl+O and
		// shows the Kernel's metamodel navigation dialog.
		aboutAction = new AboutAction();
		setupAction(aboutAction, "menu.help.about", true, null, 0, 0, true);
		
		navigateMMDialogAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                            Kernel.getInstance().getNavigateMetaModelDialog().setVisible(true);
			}
		};
		setupAction(navigateMMDialogAction, "menu.file.open", true, "/pictures/open_1.gif", KeyEvent.VK_O, InputEvent.CTRL_MASK, true);
                
                // ForAllAction starts disabled with no shortcut or icon, like the other document
                // actions.
                forAllAction = new ForAllAction();
                setupAction(forAllAction, "menu.proc.forall", false, null, 0, 0, false);
                
                // Created last. addMetricProc and addNonMetricProc rely on these lists existing,
                // which the constructor guarantees.
                metricProcs = new ArrayList<AbstractAction>();
                nonMetricProcs = new ArrayList<AbstractAction>();
	}
	
	/**
	 * Opens the graphic view for the current facade's model, bank and layer ids. newWindow picks
	 * between the plain and "New" menu variants.
	 */
	private void showGraph(boolean newWindow) {
            // The facade is fetched outside the try, so only InteractionException from view() is
            // caught here.
            FactInternalFacade facade = Kernel.getInstance().getCurrentInternalFacade();

            try {
                // The model, bank and layer ids all come from the facade current at click time,
                // and newWindow is passed through unchanged.
                Kernel.getInstance().getGraphicInterface().view(facade.getModelId(), facade.getBankId(), facade.getLayerId(), newWindow);
            }
            catch (InteractionException e) {
                // An InteractionException is only printed to the error stream, not passed to
                // Kernel.showError like the other handlers' errors.
                e.printStackTrace();
            }
	}
	
    /**
     * Each getter returns the field that initialize() assigned, so every call yields the same,
     * non-null instance built in the constructor.
     */
    public AbstractAction getSaveAction() {
        return saveAction;
    }

    public AbstractAction getCopyAction() {
        return copyAction;
    }

    public AbstractAction getPasteAction() {
        return pasteAction;
    }

    public AbstractAction getCutAction() {
        return cutAction;
    }

    public AbstractAction getShowGraphicObjectAction() {
        return showGraphicObjectAction;
    }

    public AbstractAction getShowGraphicObjectsAction() {
        return showGraphicObjectsAction;
    }

    public AbstractAction getShowGraphicObjectsNewAction() {
        return showGraphicObjectsNewAction;
    }
    
    public AbstractAction getAbrisAction() {
        return abrisAction;
    }

    public AbstractAction getDeleteGraphicAction() {
        return deleteGraphicAction;
    }

    public AbstractAction getStartGraphicAction() {
        return startGraphicAction;
    }

    public AbstractAction getStartGraphicNewAction() {
        return startGraphicNewAction;
    }

    public AbstractAction getDeleteAction() {
        return deleteAction;
    }

    public AbstractAction getAnnulAction() {
        return annulAction;
    }
    
    public AbstractAction getFindAction() {
        return findAction;
    }
    
    public AbstractAction getFindNextAction() {
        return findNextAction;
    }
    
    public AbstractAction getAscSortAction() {
        return ascSortAction;
    }
    
    public AbstractAction getDescSortAction() {
        return descSortAction;
    }
    
    public AbstractAction getFilterAction() {
        return filterAction;
    }
    
    public AbstractAction getFilterRemoveAction() {
        return filterRemoveAction;
    }
    
    public AbstractAction getRelationDownAction() {
        return relationDownAction;
    }
    
    public AbstractAction getRelationUpAction() {
        return relationUpAction;
    }
    
    public AbstractAction getRelationUpAllAction() {
        return relationUpAllAction;
    }
    
    public AbstractAction getSaveKeyValueAction() {
        return saveKeyValueAction;
    }
    
    public AbstractAction getCreateFactAction() {
        return createFactAction;
    }
    
    public AbstractAction getCreateCopyFactAction() {
        return createCopyFactAction;
    }
    
    public AbstractAction getArchiveAction() {
        return archiveAction;
    }
    
    public AbstractAction getAbrisArchiveAction() {
        return abrisArchiveAction;
    }
    
    /**
     * The three XFiles getters are declared to return Action rather than AbstractAction, although
     * their fields are AbstractAction.
     */
    public Action getXFilesDialogAction() {
        return xfilesDialogAction;
    }

    public Action getXFilesAddAction() {
        return xfilesAddAction;
    }

    public Action getXFilesOpenAction() {
        return xfilesOpenAction;
    }
    
    public AbstractAction getProceduresAction() {
        return proceduresAction;
    }
    
    public AbstractAction getReportAction() {
        return reportAction;
    }
    
    public AbstractAction getReportFromFileAction() {
        return reportFromFileAction;
    }
    
    public AbstractAction getSqlEditorAction() {
        return sqlEditorAction;
    }
    
    public AbstractAction getReloadAction() {
        return reloadAction;
    }
    
    public AbstractAction getReloadClssAction() {
        return reloadClssAction;
    }
    
    public AbstractAction getUserParametersAction() {
        return userParametersAction;
    }
    
    /**
     * The returned action keeps the enabled flag decided by the single RIGHT_CHNG_PSW check made
     * during construction.
     */
    public AbstractAction getPasswordAction() {
        return setPasswordAction;
    }
    
    public AbstractAction getServerManagerAction() {
        return serverManagerAction;
    }
    
    /**
     * Returns the ResetMMCachesAction stored in resetMetaModelCacheAction.
     */
    public AbstractAction getResetMMAction() {
        return resetMetaModelCacheAction;
    }
    
    public AbstractAction getExitAction() {
        return exitAction;
    }
    
    public AbstractAction getReConnectionAction() {
        return reConnectionAction;
    }
    
    public AbstractAction getCloseAction() {
        return closeAction;
    }
    
    public AbstractAction getCloseAllAction() {
        return closeAllAction;
    }
    
    public AbstractAction getCloseAllActionExceptCurrent() {
        return closeAllActionExceptCurrent;
    }
    
    /**
     * The seven PressedAction getters return edit and the six table-layout actions under that
     * type.
     */
    public PressedAction getEditAction() {
        return editAction;
    }
    
    public PressedAction getNorthTableAction() {
        return northTableAction;
    }
    
    public PressedAction getSouthTableAction() {
        return southTableAction;
    }
    
    public PressedAction getWestTableAction() {
        return westTableAction;
    }
    
    public PressedAction getEastTableAction() {
        return eastTableAction;
    }
    
    public PressedAction getOnlyFormAction() {
        return onlyFormAction;
    }
    
    public PressedAction getOnlyTableAction() {
        return onlyTableAction;
    }
    
    public AbstractAction getAboutAction() {
        return aboutAction;
    }
    
    public AbstractAction getNavigateMMDialogAction() {
        return navigateMMDialogAction;
    }
    
    public AbstractAction getForAllAction() {
        return forAllAction;
    }
    
    /**
     * Appends without checks, so null and duplicates are kept and order of registration is
     * preserved.
     */
    public void addMetricProc(AbstractAction action) {
        // The list exists from the end of the constructor, so this can be called at any time after
        // construction.
        metricProcs.add(action);
    }
    
    /**
     * Same unchecked append as addMetricProc, into the non-metric list.
     */
    public void addNonMetricProc(AbstractAction action) {
        nonMetricProcs.add(action);
    }

    /**
     * Returns the controller's own list, not a copy, so callers that modify it change what this
     * controller holds.
     */
    public List<AbstractAction> getMetricProcs() {
        return metricProcs;
    }

    /**
     * Same live list as the one addNonMetricProc fills.
     */
    public List<AbstractAction> getNonMetricProcs() {
        return nonMetricProcs;
    }

}
