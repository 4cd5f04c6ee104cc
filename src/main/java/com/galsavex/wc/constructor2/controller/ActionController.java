/*
 * Builds and caches the Swing actions behind the constructor's menus and toolbar. Each getter
 * creates its action on the first call and returns that same instance on later calls. Most getters
 * also set the action's name, hint, tooltip, icon and accelerator through setupAction. When fired,
 * the actions read the current internal frame, tree and tables from the Kernel singleton. Two
 * PropertyAction listeners, built by init with the kernel's change center, keep the tree, meta
 * table, form table and status bar in step on "select" and "editMetaField" events. Several actions
 * fire "editMetaField" events that come back through that listener, and the hide action recomputes
 * the enabled state of most actions from the current frame, selection and session rights.
 */
package com.galsavex.wc.constructor2.controller;

import com.galsavex.wc.constructor2.converter.ConvertMetaDataMasterDialog;
import com.galsavex.wc.constructor2.converter.ConvertModelStep;
import com.galsavex.wc.constructor2.converter.CorrectReportXML;
import com.galsavex.wc.constructor2.converter.FinishStep;
import com.galsavex.wc.constructor2.converter.SelectCartridgesStep;
import com.galsavex.wc.constructor2.converter.SelectSourceStep;
import com.galsavex.wc.constructor2.converter.SelectSpecDataStep;
import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.constructor2.implexpmm.DefaultXMLParserListener;
import com.galsavex.wc.graphic2.model.change.PropertyAction;
import com.galsavex.wc.constructor2.model.MetaTableSelection;
import com.galsavex.wc.constructor2.model.tree.MetaTreeModel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.constructor2.verifier.CSVerifierDialog;
import com.galsavex.wc.constructor2.verifier.TableVerifierDialog;
import com.galsavex.wc.constructor2.view.AttachDialog;
import com.galsavex.wc.constructor2.view.BankParamDialog;
import com.galsavex.wc.constructor2.view.CSDialog;
import com.galsavex.wc.constructor2.view.FilterDialog;
import com.galsavex.wc.constructor2.view.FindDialog;
import com.galsavex.wc.constructor2.view.FormTable;
import com.galsavex.wc.constructor2.view.InternalFrame;
import com.galsavex.wc.constructor2.view.MetaObjectTable;
import com.galsavex.wc.constructor2.view.MetaTree;
import com.galsavex.wc.constructor2.view.StructureDBProcedureListener;
import com.galsavex.wc.constructor2.view.security.SecurityAdminDialog;
import com.galsavex.wc.interaction.InteractionException;
import com.galsavex.wc.jms.ClientMessageListener;
import com.galsavex.wc.jms.ClientWindowContextListener;
import com.galsavex.wc.jms.Dispatcher;
import com.galsavex.wc.jms.ProcedureCloseConnection;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.impexpmm.XMLParser;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.UserClobValue;
import com.galsavex.wc.metamodel.valueobject.UserSqlValue;
import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqleditor.SqlEditorListener;
import com.galsavex.wc.sqleditor.filter.SqlFilter;
import com.galsavex.wc.sqleditor.view.SqlResultDialog;
import com.galsavex.wc.swing.WindowPositionSaver;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.container.CLOBContainer;
import com.galsavex.wc.swing.component.table.container.DecryptionContainer;
import com.galsavex.wc.swing.component.table.container.IdContainer;
import com.galsavex.wc.swing.component.table.container.LinkContainer;
import com.galsavex.wc.swing.dialog.ChangePasswordDialog;
import com.galsavex.wc.swing.dialog.ProgressDialog;
import com.galsavex.wc.swing.procedure.ParametersListener;
import com.galsavex.wc.wcexception.WCException;
import com.galsavex.wc.weblite.WLConfigurator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.ejb.CreateException;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Every action field below starts null and is filled by its getter on first use. Repeated calls
 * therefore share one action, and any dialog or helper an anonymous action keeps in its own field
 * survives between runs.
 */
public class ActionController {

  /**
   * One cached action per menu or toolbar command. The getters never replace a field once it is
   * set, so enabled flags set by the hide action stick to the same object that menus and buttons
   * hold.
   */
  private AbstractAction setFilterAction;
  private AbstractAction exitAction;
  private AbstractAction undoAction;
  private AbstractAction redoAction;
  private AbstractAction createMetaObjectAction;
  private AbstractAction deleteMetaObjectAction;
  private AbstractAction attachObjectsAction;
  private AbstractAction reportEditorAction;
  private AbstractAction findAction;
  private AbstractAction findNextAction;
  private AbstractAction refreshAction;
  private AbstractAction aboutAction;
  private AbstractAction reConnectAction;
  private AbstractAction cutAction;
  private AbstractAction copyAction;
  private AbstractAction pasteAction;
  private AbstractAction deleteAction;


  private AbstractAction convertMetaDataAction;
  private AbstractAction bankParamAction;
  private AbstractAction securityAdminAction;
  private AbstractAction editSqlAction;
  private AbstractAction hideAction;

  private AbstractAction saveAllMMAction;
  private AbstractAction saveDataMMAction;
  private AbstractAction saveRightsMMAction;
  private AbstractAction saveUsersAction;
  private AbstractAction saveRightsDataMMAction;
  private AbstractAction loadAllMMAction;
  private AbstractAction loadRightsDataMMAction;
  private AbstractAction loadRightsMMAction;
  private AbstractAction changePasswordAction;

  private AbstractAction formEditorAction;
  private AbstractAction csAction;

  private AbstractAction createBankStructureAction;
  private AbstractAction checkBankStructureAction;
  private AbstractAction correctBankStructureAction;
  private AbstractAction checkCorrectBankStructureAction;
  private AbstractAction serverManagerAction;
  private AbstractAction wlConfAction;

  private AbstractAction correctReportsAction;
  private AbstractAction csVerifyAction;
  private AbstractAction createWebLightFormsAction;
  private AbstractAction tableVerifyAction;

  private AbstractAction correctBankStructurePrivilegesAction;

  /**
   * Index 0 opens the whole-metamodel frame. Index i, from 1 up, opens a frame for entry i-1 of
   * MetaTreeObject.getTypes(), so the array is always one longer than that list.
   */
  private AbstractAction[] viewAllObjectsAction;

  /**
   * These two are listeners rather than commands: their actionPerformed bodies are empty, and all
   * their work happens in propertyChange for the named property.
   */
  private PropertyAction selectionAction;
  private PropertyAction editMetaFieldAction;
  // The attach dialog, made on its action's first use; its spec table sends "spectable" edits.
  private AttachDialog aDialog;

  /**
   * Shared helper for the create, delete and delete-cell actions. It is held by this controller,
   * so every action built here uses the same instance.
   */
  private MetaMethods metaMethods = new MetaMethods();

  /**
   * Calls init, which creates both change-center listeners right away. Kernel.getInstance() must
   * therefore already return a kernel with a usable change center when this controller is
   * constructed.
   */
  public ActionController() {
    init();
  }

  /**
   * Only the "select" and "editMetaField" listeners are built eagerly. Every menu action waits
   * until its getter is first called.
   */
  public void init() {
    getSelectionAction();
    getEditMetaFieldAction();
  }

  /**
   * The old value of a "select" event names the place the selection came from, and the new value
   * carries the payload. "tree_group" sends a MetaObject array, "tree_object" sends an ArrayList
   * of row index, form, tree node and flag, and "table" sends a single form.
   */
  public AbstractAction getSelectionAction() {
    if(selectionAction==null) {
      selectionAction = new PropertyAction(new String[]{"select"}, Kernel.getInstance().getChangeCenter()) {
        public void actionPerformed(ActionEvent event) {
        }
        public void propertyChange(PropertyChangeEvent event) {
          // The three origin branches are separate ifs. An event whose origin matches none of them
          // still reaches the toolbar and status-bar update at the end.
          if (event.getPropertyName() == "select") {
            Kernel kernel = Kernel.getInstance();
            // A group node was chosen. The first object becomes current, filter conditions are
            // dropped, the meta table shows the whole array and the form table is cleared. A null
            // or empty array clears the current object and both tables instead.
            if (event.getOldValue().equals("tree_group")) {
              MetaObject[] mo = (MetaObject[])event.getNewValue();
              if(mo!=null && mo.length>0) {
                kernel.getCurrentObject().setObject(mo[0]);
                kernel.getCurrentFrame().getMetaTable().getFilter().removeAllConditions();
                kernel.getCurrentFrame().getMetaTable().setTableObject(mo);
                kernel.getCurrentFrame().getFormTable().setTableObject(null);
              }
              else {
                kernel.getCurrentObject().setObject(null);
                kernel.getCurrentFrame().getMetaTable().getFilter().removeAllConditions();
                kernel.getCurrentFrame().getMetaTable().setTableObject(null);
                kernel.getCurrentFrame().getFormTable().setTableObject(null);
              }
            }
            if (event.getOldValue().equals("tree_object")) {
              // The list layout is fixed. Index 0 is the row in model order, 1 is the form to
              // show, 2 is the tree node and 3 is a Boolean. Because index 3 is negated, false
              // marks an object node whose children are loaded into the meta table.
              ArrayList selection = (ArrayList)event.getNewValue();
              int rowIndex = ((Integer)selection.get(0)).intValue();
              MetaObject form = (MetaObject)selection.get(1);

              boolean isObjectNode = !((Boolean)selection.get(3)).booleanValue();
              if(isObjectNode) {
                // Each child's user object must be a MetaTreeObject wrapping a MetaObject, or the
                // cast fails. For a node with three children, mo gets three entries and the first
                // one becomes the current object.
                DefaultMutableTreeNode objectNode = (DefaultMutableTreeNode)selection.get(2);
                MetaObject[] mo = new MetaObject[objectNode.getChildCount()];
                for(int i=0; i<objectNode.getChildCount(); i++) {
                  mo[i] = (MetaObject)
                      ((MetaTreeObject)((DefaultMutableTreeNode)objectNode.getChildAt(i)).getUserObject()).getObject();
                }

                // mo was just allocated, so it is never null here. Only a node with zero children
                // takes the else branch, which clears everything.
                if(mo!=null && mo.length>0) {
                  kernel.getCurrentObject().setObject(mo[0]);
                  kernel.getCurrentFrame().getMetaTable().getFilter().removeAllConditions();
                  kernel.getCurrentFrame().getMetaTable().setTableObject(mo);
                  kernel.getCurrentFrame().getFormTable().setTableObject(null);
                }
                else {
                  kernel.getCurrentObject().setObject(null);
                  kernel.getCurrentFrame().getMetaTable().getFilter().removeAllConditions();
                  kernel.getCurrentFrame().getMetaTable().setTableObject(null);
                  kernel.getCurrentFrame().getFormTable().setTableObject(null);
                }
              }

              // The incoming row is in model order, and the sorter maps it to the view row before
              // scrolling. The form is set last because the object-node branch above clears the
              // form table; swapping the order would leave it empty.
              rowIndex = kernel.getCurrentFrame().getMetaTable().getSorter().viewIndex(rowIndex);
              kernel.getCurrentFrame().getMetaTable().scrollToSelected(rowIndex);
              kernel.getCurrentFrame().getFormTable().setTableObject(form);
            }
            // A row was picked in the meta table. Its form is shown, then the matching child under
            // the selected tree group is selected and scrolled into view, so the tree follows the
            // table.
            if (event.getOldValue().equals("table")) {
              MetaObject form = (MetaObject)event.getNewValue();
              kernel.getCurrentFrame().getFormTable().setTableObject(form);

              DefaultMutableTreeNode objectNode = (DefaultMutableTreeNode)
                            kernel.getCurrentFrame().getTree().getSelectionPath().getLastPathComponent();
              // If the tree selection is already an object, the search moves up to its parent so
              // that the object's siblings are the candidates.
              if (((MetaTreeObject)objectNode.getUserObject()).getObject() instanceof MetaObject)
               objectNode = (DefaultMutableTreeNode)(objectNode.getParent());


              if (objectNode!=null) {
              // Children are matched by equals on the wrapped object. If several match, each match
              // is selected in turn and the last one stays selected.
              for(int i=0; i<objectNode.getChildCount(); i++) {
                if(form.equals(((MetaTreeObject)((DefaultMutableTreeNode)objectNode.getChildAt(i)).getUserObject()).getObject())) {
                    TreePath path = new TreePath(
                        ((DefaultMutableTreeNode)objectNode.getChildAt(i)).getPath());
                    kernel.getCurrentFrame().getTree().setSelectionPath(path);
                    kernel.getCurrentFrame().getTree().scrollPathToVisible(path);
                }
              }
            }
            }
            // Runs for every "select" event, whatever its origin, after the tables have changed.
            kernel.updateToolbar();

            /////Вывод количества строк в статус бар
            int maxRows = kernel.getCurrentFrame().getMetaTable().getRowCount();
            // getSelectedRow gives -1 when nothing is selected, so the label starts at 0. With 12
            // rows and the fourth selected, it reads 4:12. The leading "" makes the char ':' join
            // as text rather than add as a number.
            int selectedRow = kernel.getCurrentFrame().getMetaTable().getSelectedRow() + 1;
            kernel.getStatus().setNumRecordLabelText("" + selectedRow + ':' + maxRows);
            kernel.getCurrentFrame().validate();
          }
        }
      };
    }

    return selectionAction;
  }

  /**
   * Handles "editMetaField" events. The new value is a three-item list of edited object, column
   * index and new value. The old value names the component that made the edit, and the change is
   * mirrored into the other view.
   */
  public AbstractAction getEditMetaFieldAction() {
    if (editMetaFieldAction == null) {
      editMetaFieldAction = new PropertyAction(new String[]{"editMetaField"}, Kernel.getInstance().getChangeCenter()) {
        public void actionPerformed(ActionEvent e) {
        }
        public void propertyChange(PropertyChangeEvent event) {
          if (event.getPropertyName() == "editMetaField"){
            InternalFrame frame = Kernel.getInstance().getCurrentFrame();

            ArrayList data = (ArrayList) event.getNewValue();

            MetaObject form = (MetaObject)data.get(0);
            int column = ((Integer)data.get(1)).intValue();
            Object value = data.get(2);

            // The refresh action is invoked with a null event, which takes its light path: only
            // the selected tree node is reloaded, not the whole tree and caches.
            getRefreshAction().actionPerformed(null);

            Object source = event.getOldValue();
            // A "spectable" edit needs aDialog, which exists only after the attach action has run
            // once. This if stands apart from the chain below, so a "spectable" event also passes
            // through that chain and matches none of its branches.
            if (source.equals("spectable"))
              aDialog.getMetaObjectTable().updateObject(form, column, value);
            // For an edit made in a table, the other table is updated only when the source table
            // reports that it took the change. Edits coming from a table model, or from undo and
            // redo, go straight to the other view; undo and redo always target the meta table.
            if (source.equals("metatable")) {
              if(frame.getMetaTable().updateObject(form, column, value))
                frame.getFormTable().updateObject(form, column, value);
            }
            else if (source.equals("metatablemodel"))
              frame.getFormTable().updateObject(form, column, value);
            else if (source.equals("formtable")) {
              if(frame.getFormTable().updateObject(form, column, value))
                frame.getMetaTable().updateObject(form, column, value);
            }
            else if (source.equals("formtablemodel"))
              frame.getMetaTable().updateObject(form, column, value);
            else if (source.equals("undoredo"))
              frame.getMetaTable().updateObject(form, column, value);
          }
        }
      };
    }
    return editMetaFieldAction;
  }

  /**
   * Delegates shutdown to the kernel. Only a name, hint, icon and tooltip are set; there is no
   * accelerator.
   */
  public AbstractAction getExitActon() {
    if(exitAction==null) {
      exitAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          Kernel.getInstance().exit();
        }
      };
      setupAction(exitAction, null, null, "/pictures/exit.gif", "menu.file.exit", "menu.file.exit", false);
    }

    return exitAction;
  }

  /**
   * The CorrectReportXML helper is created on the first run and kept in the action, so later runs
   * reuse it. An IOException from correct is shown to the user instead of being thrown out of the
   * event handler.
   */
  public AbstractAction getCorrectReportsActon() {
    if(correctReportsAction==null) {
      correctReportsAction = new AbstractAction() {
        private CorrectReportXML  correctReport;

        public void actionPerformed(ActionEvent e) {
          if(correctReport==null)
            correctReport = new CorrectReportXML();

          try {
            correctReport.correct();
          } catch (IOException ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(correctReportsAction, null, null, null, "menu.operation.correct_reports",
          "menu.operation.correct_reports", false);
    }

    return correctReportsAction;
  }

  /**
   * The verifier dialog is built once, owned by the main frame, and work is called on each
   * trigger. The hide action enables this only when the bank-structure right is present.
   */
  public AbstractAction getCSVerifyActon() {
    if(csVerifyAction==null) {
      csVerifyAction = new AbstractAction() {
        private CSVerifierDialog verifierDialog;

        public void actionPerformed(ActionEvent e) {
          if(verifierDialog==null)
            verifierDialog = new CSVerifierDialog(Kernel.getInstance().getMainFrame());

          verifierDialog.work();
        }
      };

      setupAction(csVerifyAction, null, null, null, "menu.tools.csVerify", "menu.tools.csVerify", false);
    }

    return csVerifyAction;
  }

  /**
   * Same pattern as the CS verifier: one dialog owned by the main frame, reused across runs, and
   * enabled only with the bank-structure right.
   */
  public AbstractAction getTableVerifyActon() {
    if(tableVerifyAction==null) {
      tableVerifyAction = new AbstractAction() {
        private TableVerifierDialog verifierDialog;

        public void actionPerformed(ActionEvent e) {
          if(verifierDialog==null)
            verifierDialog = new TableVerifierDialog(Kernel.getInstance().getMainFrame());

          verifierDialog.work();
        }
      };

      setupAction(tableVerifyAction, null, null, null, "menu.tools.tableVerify", "menu.tools.tableVerify", false);
    }

    return tableVerifyAction;
  }

  /**
   * The dialog captures the main frame, session instance and locale that exist at its first use,
   * and later runs reuse it with those same values.
   */
  public AbstractAction getChangePasswordAction() {
    if (changePasswordAction == null) {
      changePasswordAction = new AbstractAction() {
        ChangePasswordDialog dialog;

        public void actionPerformed(ActionEvent e) {
          if (dialog == null)
            dialog = new ChangePasswordDialog(Kernel.getInstance().getMainFrame(), Kernel.getInstance().getSessionInstance(), LocaleResources.getLocale());
          dialog.work();
        }
      };

      setupAction(changePasswordAction, null, null, null, "menu.file.change_pass", "menu.file.change_pass", false);
    }

    return changePasswordAction;
  }

  /**
   * The kernel supplies the server manager dialog. A CreateException raised while getting it is
   * reported instead of thrown.
   */
  public AbstractAction getServerManagerAction() {
    if (serverManagerAction == null) {
      serverManagerAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          try {
            Kernel.getInstance().getServerManagerDialog().work();
          } catch (CreateException ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(serverManagerAction, null, null, null, "menu.tools.server_manager", "menu.tools.server_manager", false);
    }

    return serverManagerAction;
  }

  /**
   * The configurator is created once and given the selected tree object's id as an int. The hide
   * action enables this only for a model node inside the metamodel frame, which guarantees a
   * MetaObject selection.
   */
  public AbstractAction getWlConfAction() {
    if (wlConfAction == null) {
      wlConfAction = new AbstractAction() {
        private WLConfigurator wlc;

        public void actionPerformed(ActionEvent e) {
          if (wlc == null) {
            wlc = new WLConfigurator(Kernel.getInstance().getMainFrame());
          }
          MetaTreeObject node = Kernel.getInstance().getCurrentFrame().getTree().getSelectedObject();

          wlc.work(((MetaObject) (node.getObject())).getObjectId().intValue());
        }
      };

      setupAction(wlConfAction, null, null, null, "menu.tools.wl_conf", "menu.tools.wl_conf", false);
    }

    return wlConfAction;
  }

  /**
   * Hands control to the form editor's own singleton. Nothing from the current selection is passed
   * to it.
   */
  public AbstractAction getFormEditorAction() {
    if (formEditorAction == null) {
      formEditorAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          FEKernel.getInstance().work();
        }
      };
      setupAction(formEditorAction, null, null, null, "menu.tools.form_editor", "menu.tools.form_editor", false);
    }
    return formEditorAction;
  }

  /**
   * Passes the selected bank's id, boxed, together with the tree's selected model id. The hide
   * action enables this only for a bank node with a positive id in the metamodel frame.
   */
  public AbstractAction getCSAction() {
    if (csAction == null) {
      csAction = new AbstractAction() {
        CSDialog csDialog;

        public void actionPerformed(ActionEvent e) {
          if (csDialog == null) {
            csDialog = new CSDialog(Kernel.getInstance().getMainFrame());
          }

          MetaObject mo_bank = (MetaObject) (Kernel.getInstance().getCurrentFrame().getTree().getSelectedObject().getObject());

          Integer bankId = Integer.valueOf(mo_bank.getId());

          int modelId = Kernel.getInstance().getCurrentFrame().getTree().getSelectedModelId();

          csDialog.work(bankId, modelId);
        }
      };

      setupAction(csAction, null, null, null, "menu.tools.cs_editor", "menu.tools.cs_editor", false);
    }
    return csAction;
  }

  /**
   * Decides what the filter dialog opens on. If the selected group already has a filter, its first
   * condition is used; otherwise the selected meta table cell is used, falling back to row 0 and
   * column 0.
   */
  public AbstractAction getSetFilterAction() {
    if (setFilterAction==null) {
      setFilterAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          //Установка фильтра
          MetaObjectTable metaTable = Kernel.getInstance().getCurrentFrame().getMetaTable();
          SqlFilter filter = null;

          // When an object rather than a group is selected, the filter is read from the parent
          // group node, because that is where getFilter is asked.
          DefaultMutableTreeNode objectNode = (DefaultMutableTreeNode)Kernel.getInstance().getCurrentFrame().getTree().getSelectionPath().getLastPathComponent();
          if ( ( (MetaTreeObject) objectNode.getUserObject()).getObject() instanceof MetaObject) {
            objectNode = (DefaultMutableTreeNode)objectNode.getParent();
          }
          if (objectNode != null) {
            filter = ( (MetaTreeObject) objectNode.getUserObject()).getFilter();
          }

          MetaObject mo = null;
          int attrNum = 0;
          // Example: an existing filter whose first condition names field 3 opens the dialog on
          // that condition's object at field 3. With no filter and no selection in a filled table,
          // it opens on the object in view row 0, mapped to the model, at field 0.
          if(filter!=null && filter.getConditions().size()>0) {
            mo = filter.getCondition(0).getMetaObject();
            attrNum = filter.getCondition(0).getFieldNum();
          }
          else {
            if(metaTable.getTableObject()!=null && metaTable.getTableObject().length>0 && metaTable.getTableObject()[0]!=null) {
              int row = metaTable.getSelectedRow();
              if(row<0)
                row = 0;
              // getSelectedRow is in view order, and modelIndex maps it back before indexing the
              // table's object array. Skipping this would pick the wrong object once the table is
              // sorted.
              row = metaTable.getSorter().modelIndex(row);
              mo = metaTable.getTableObject()[row];
              int column = metaTable.getSelectedColumn();
              if(column<0)
                column = 0;
              // The selected view column is used directly as the attribute number, with no model
              // conversion.
              attrNum = column;
            }
          }

          // If neither the filter nor the table yields an object, no dialog is shown.
          if (mo!=null) {
            FilterDialog fd = Kernel.getInstance().getFilterDialog();
            fd.initializeFilter(filter,mo,attrNum);
            fd.setVisible(true);
          }
        }
      };
      setupAction(setFilterAction, null, KeyStroke.getKeyStroke(87,Event.CTRL_MASK), "/pictures/filter1.gif", "menu.filter","menu.filter",false);
    }
    return setFilterAction;
  }

  /**
   * Acts on the kernel's undo manager. The hide action enables it only while hasUndo reports
   * something to undo.
   */
  public AbstractAction getUndoAction() {
    if (undoAction==null) {
      undoAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          Kernel.getInstance().getUndoManager().undo();
        }
      };
      setupAction(undoAction, null, KeyStroke.getKeyStroke(90,Event.CTRL_MASK),"/pictures/undo_1.gif","menu.edit.undo","menu.edit.undo",false);
    }
    return undoAction;
  }

  /**
   * Mirrors undo, and is enabled by the hide action only while hasRedo is true.
   */
  public AbstractAction getRedoAction() {
    if (redoAction==null) {
      redoAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          Kernel.getInstance().getUndoManager().redo();
        }
      };
      setupAction(redoAction, null, KeyStroke.getKeyStroke(89,Event.CTRL_MASK),"/pictures/redo_1.gif","menu.edit.redo","menu.edit.redo",false);
    }
    return redoAction;
  }

  /**
   * Delegates creation to the shared MetaMethods with the current frame's tree and meta table. The
   * hide action decides beforehand whether the selection allows creation.
   */
  public AbstractAction getCreateMetaObjectAction() {
    if (createMetaObjectAction==null) {
      createMetaObjectAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          MetaTree tree = Kernel.getInstance().getCurrentFrame().getTree();
          MetaObjectTable metaTable = Kernel.getInstance().getCurrentFrame().getMetaTable();
          metaMethods.createMetaObject(tree,metaTable);
        }
      };
      setupAction(createMetaObjectAction, null, KeyStroke.getKeyStroke(78,Event.CTRL_MASK),"/pictures/new_record_1.gif","menu.edit.create","menu.edit.create",false);
    }
    return createMetaObjectAction;
  }

  public AbstractAction getDeleteMetaObjectAction() {
    if (deleteMetaObjectAction==null) {
      deleteMetaObjectAction = new AbstractAction(){
        // In a YES_NO dialog, showConfirmDialog returns 0 for yes. Any other answer, including
        // closing the dialog (-1), deletes nothing.
        public void actionPerformed(ActionEvent e) {
          //Удаление
          if(JOptionPane.showConfirmDialog(
              Kernel.getInstance().getMainFrame(),
              LocaleResources.getString("dialog.confirm.del"),
              LocaleResources.getString("message.caution"),
              JOptionPane.YES_NO_OPTION
              )==0) {

              // Each selected tree object is passed in turn to deleteMetaObject with the flag
              // true. The tree is fetched from the kernel again on every pass.
              ArrayList objects = Kernel.getInstance().getCurrentFrame().getTree().getSelectedMetaTreeObjects();
              for(int i=0; i<objects.size(); i++)
                metaMethods.deleteMetaObject(Kernel.getInstance().getCurrentFrame().getTree(),
                                           (MetaObject)objects.get(i), true);
          }
        }
      };
      setupAction(deleteMetaObjectAction, null, KeyStroke.getKeyStroke(68,Event.CTRL_MASK),"/pictures/delete_1.gif","menu.edit.delete","menu.edit.delete",false);
    }
    return deleteMetaObjectAction;
  }

  public AbstractAction getAttachObjectsAction() {
    if (attachObjectsAction==null) {
      attachObjectsAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          // The dialog is built, packed and centred on the main frame only once. Keeping it in the
          // shared field is also what lets the "editMetaField" listener reach its spec table.
          if (aDialog == null) {
            aDialog = new AttachDialog(JOptionPane.getFrameForComponent(Kernel.getInstance().getMainFrame()));
            aDialog.pack();
            aDialog.setLocationRelativeTo(Kernel.getInstance().getMainFrame());
          }

          // Only a selection that wraps a MetaObject is opened. Group nodes make the action do
          // nothing beyond creating the dialog.
          Object object = Kernel.getInstance().getCurrentFrame().getTree().getSelectedObject().getObject();
          if(object instanceof MetaObject)
            aDialog.work((MetaObject)object);
        }
      };

      setupAction(attachObjectsAction, null, KeyStroke.getKeyStroke(76,Event.CTRL_MASK), "/pictures/attach.gif", "menu.edit.attach", "menu.edit.attach", false);
    }
    return attachObjectsAction;
  }

  /**
   * The selected tree object is cast to ReportValue, and the hide action enables this only when
   * the node type is VALUE_REPORT. An InteractionException while opening the template is shown to
   * the user.
   */
  public AbstractAction getReportEditorAction() {
    if (reportEditorAction==null) {
      reportEditorAction = new AbstractAction(){
        public void actionPerformed(ActionEvent event) {
          MetaTree tree = Kernel.getInstance().getCurrentFrame().getTree();

          Kernel kernel = Kernel.getInstance();
          try {
            kernel.getReportInterface().openTemplate
                (((ReportValue) (tree.getSelectedObject().getObject())).
                 getObjectId());
          } catch (InteractionException ex) {
              kernel.showError(ex);
          }

        }
      };
      setupAction(reportEditorAction, null, KeyStroke.getKeyStroke(82,Event.CTRL_MASK), "/pictures/print_preview_1.gif", "menu.edit.edit_report", "menu.edit.edit_report", false);
    }
    return reportEditorAction;
  }

  /**
   * The array and all its actions are built once, from the type list present at that first call.
   */
  public AbstractAction[] getViewAllObjectsActions() {
    if (viewAllObjectsAction==null) {
      Object[] types = MetaTreeObject.getTypes();

      // With 4 types the array has 5 entries: index 0 for the whole metamodel, and 1 to 4 for the
      // types in getTypes order.
      viewAllObjectsAction = new AbstractAction[types.length+1];

      viewAllObjectsAction[0] = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          if(Kernel.getInstance().getCurrentFrame()!=null)
            Kernel.getInstance().getCurrentFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

          // The frame is looked up again after creation, so the default cursor is set on whichever
          // frame is current at that point.
          Kernel.getInstance().createInternalFrame(LocaleResources.getString("metamodel"));

          if(Kernel.getInstance().getCurrentFrame()!=null)
            Kernel.getInstance().getCurrentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
      };
      setupAction(viewAllObjectsAction[0], null, null, null, "metamodel", "metamodel", false);

      for(int i=1; i<types.length+1; i++) {
        // Every type action shares this body. It finds its type by matching the event's action
        // command against the localized names of all types, which relies on the command being the
        // label setupAction gave it. If two types share a localized name, indexOf picks the first
        // one.
        viewAllObjectsAction[i] = new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
            Object[] types = MetaTreeObject.getTypes();
            ArrayList typeNames = new ArrayList(types.length);

            for(int i=0; i<types.length; i++)
              typeNames.add(LocaleResources.getString("metamodel."+(((Integer)types[i]).intValue()-63-1)));

            Object selectedType = null;
            if(typeNames.contains(e.getActionCommand())) {
              selectedType = types[typeNames.indexOf(e.getActionCommand())];
            }

            if(Kernel.getInstance().getCurrentFrame()!=null)
              Kernel.getInstance().getCurrentFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // An unmatched command leaves selectedType null, so no frame is opened, although the
            // wait cursor is still set and reset.
            if(selectedType!=null)
              Kernel.getInstance().createInternalFrame(selectedType);

            if(Kernel.getInstance().getCurrentFrame()!=null)
              Kernel.getInstance().getCurrentFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          }
        };
        // Name and tooltip come from the same resource key built from the type's integer value,
        // the key that actionPerformed above rebuilds in order to match the command.
        setupAction(viewAllObjectsAction[i], null, null, null, "metamodel."+(((Integer)types[i-1]).intValue()
                    -63-1), "metamodel."+(((Integer)types[i-1]).intValue()
                    -63-1), false);
      }
    }
    return viewAllObjectsAction;
  }

  /**
   * The find dialog is created once, centred on the main frame, and reused on later runs.
   */
  public AbstractAction getFindAction() {
    if (findAction==null) {
      findAction = new AbstractAction(){
        FindDialog findDialog;
        public void actionPerformed(ActionEvent e) {
          //Установка поиска
          if (findDialog==null) {
            findDialog = new FindDialog(Kernel.getInstance().getMainFrame());
            findDialog.setLocationRelativeTo(Kernel.getInstance().getMainFrame());
          }

          DefaultMutableTreeNode objectNode = (DefaultMutableTreeNode)Kernel.getInstance().getCurrentFrame().getTree().getSelectionPath().getLastPathComponent();
          // Walks down first children from the selection until a node wraps a MetaObject. A group
          // selection therefore searches starting from its first object, and the search always
          // starts at field 0.
          while (!(( (MetaTreeObject)objectNode.getUserObject()).getObject() instanceof MetaObject)) {
            objectNode = (DefaultMutableTreeNode)objectNode.getChildAt(0);
          }

          MetaObject mo = (MetaObject)((MetaTreeObject)objectNode.getUserObject()).getObject();

          findDialog.initializeFind(mo, 0);
          findDialog.setVisible(true);
        }
      };
      setupAction(findAction, null, KeyStroke.getKeyStroke(70,Event.CTRL_MASK), "/pictures/find1.gif", "menu.view.find", "menu.view.find", false);
    }
    return findAction;
  }

  /**
   * Repeats the last search when the kernel holds a filter. Otherwise it falls back to opening the
   * find dialog, passing the same event along.
   */
  public AbstractAction getFindNextAction() {
    if (findNextAction==null) {
      findNextAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          //Установка поиска
          if(Kernel.getInstance().getFilter()!=null) {
            FindDialog.executeFind(Kernel.getInstance().getMainFrame(),true);
          }
          else getFindAction().actionPerformed(e);
        }
      };
      setupAction(findNextAction, null, KeyStroke.getKeyStroke(114,0), null,"menu.view.find_next","menu.view.find_next",false);
    }
    return findNextAction;
  }

  /**
   * The event chooses between two modes. A real event, from a menu, button or key, resets caches
   * and rebuilds the whole tree. A null event, as sent by the "editMetaField" listener, reloads
   * only the selected node.
   */
  public AbstractAction getRefreshAction() {
    if (refreshAction==null) {
      refreshAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          if(e != null) {
              MetaTree tree = Kernel.getInstance().getCurrentFrame().getTree();

              // The session's metamodel cache and the client manager factory are both reset before
              // resetTree runs.
              Kernel.getInstance().getSessionInstance().resetMetaModelCache();

              Kernel.getInstance().getClientManagerFactory().reset();
              tree.resetTree();
            
            // The selection rows and each row's expanded state are captured before any node is
            // reloaded, because expanding nodes further down shifts the row numbers.
            int[] expandedRow = tree.getSelectionRows();
            TreePath[] paths = tree.getPathBetweenRows(0,tree.getRowCount());

            boolean puti[] = new boolean[paths.length];

            for(int i=0; i<paths.length; i++)
              puti[i] = tree.isExpanded(paths[i]);

            // Only rows that were expanded and whose node is not marked full are loaded and
            // expanded again. The path is looked up fresh by row index after updateUI, not taken
            // from paths[i].
            for(int i=0; i<paths.length; i++) {
              if(paths[i]!=null &&
                  !((MetaTreeObject)((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject()).isFull()
                  && puti[i]) {
                tree.updateUI();
                MetaTreeModel.expandTreeNode((DefaultMutableTreeNode)tree.getPathForRow(i).getLastPathComponent());
                tree.expandPath(tree.getPathForRow(i));
              }
            }
            tree.updateUI();
            // Restores the first previously selected row. Its parent is selected first and then
            // the row itself, so the final selection is the row.
            if (expandedRow!=null && expandedRow.length>0) {
              TreePath treePath = tree.getPathForRow(expandedRow[0]);
              TreePath treePath2 = treePath.getParentPath();
              if (treePath2!=null)
              tree.setSelectionPath(treePath2);
              tree.setSelectionPath(treePath);
            }
            tree.updateUI();
            tree.revalidate();
            tree.repaint();
            }
            else {
              MetaTree tree = Kernel.getInstance().getCurrentFrame().getTree();

              // Without a selection nothing happens. A node of type -1 is swapped for its first
              // child, then that node is marked not full and expanded again.
              if(tree.getSelectionPath()!=null) {
                DefaultMutableTreeNode objectNode = (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();

                MetaTreeObject mtObject = (MetaTreeObject)objectNode.getUserObject();
                if(mtObject.getObjectType()== -1) {
                  objectNode = (DefaultMutableTreeNode)objectNode.getChildAt(0);
                  mtObject = (MetaTreeObject)objectNode.getUserObject();
                }

                mtObject.setFull(false);
                MetaTreeModel.expandTreeNode(objectNode);

                tree.updateUI();
                tree.revalidate();
                tree.repaint();
              }
            }
        }
      };
      setupAction(refreshAction, null, KeyStroke.getKeyStroke(116,Event.CTRL_MASK), "/pictures/refresh.gif", "menu.view.refresh", "menu.view.refresh", false);
    }
    return refreshAction;
  }

  public AbstractAction getAboutAction() {
    if(aboutAction==null) {
      aboutAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          Kernel.getInstance().getAboutDialog().setVisible(true);
        }
      };
      setupAction(aboutAction, null, null, null, "menu.help.about", "menu.help.about", false);
    }
    return aboutAction;
  }


  /**
   * Shows a two-button dialog. The first button, new connection, returns 0, which equals
   * YES_OPTION; cancel or closing the dialog keeps the current session.
   */
  public AbstractAction getReConnectAction() {
    if (reConnectAction==null) {
      reConnectAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          Object[] options = {LocaleResources.getString("button.newConnection"),
                              LocaleResources.getString("button.cancel")};
          int n = JOptionPane.showOptionDialog(Kernel.getInstance().getMainFrame(),
            LocaleResources.getString("message.wantNewConnection"),
            LocaleResources.getString("message.warning"),
            JOptionPane.DEFAULT_OPTION,
            JOptionPane.WARNING_MESSAGE,
            null,
            options,
            options[0]);
          if(n ==JOptionPane.YES_OPTION) {
            // Teardown runs in a fixed order: the main frame is disposed, the kernel cleans up,
            // the singleton is dropped, and getInstance then builds a new kernel.
            Kernel.getInstance().getMainFrame().dispose();
            Kernel.getInstance().closeBeforeReconnect();
            Kernel.removeInstance();
            Kernel.getInstance();
          }
        }
      };
      setupAction(reConnectAction, null, KeyStroke.getKeyStroke(84,Event.CTRL_MASK),
                  null, "menu.file.reconnect", "menu.file.reconnect", false);
    }
    return reConnectAction;
  }

  /**
   * Clears the selected cell of the meta or form table to a default value. It does so by firing an
   * "editMetaField" event, so the change takes the same path as a typed edit.
   */
  public AbstractAction getDeleteAction(){
        if (deleteAction==null){
            deleteAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    Object ob = e.getSource();
                    // From a button or menu item the source is not a table, so the focused table
                    // is used, with the meta table as default. The outer if has no braces, so the
                    // nested if-else chain is its whole body.
                    if (ob instanceof JButton || ob instanceof JMenuItem)
                        if (Kernel.getInstance().getCurrentFrame().getMetaTable().hasFocus())
                            ob=Kernel.getInstance().getCurrentFrame().getMetaTable();
                        else if (Kernel.getInstance().getCurrentFrame().getFormTable().hasFocus())
                            ob=Kernel.getInstance().getCurrentFrame().getFormTable();
                        else ob=Kernel.getInstance().getCurrentFrame().getMetaTable();
                    if (ob instanceof MetaObjectTable ||ob instanceof FormTable){
                        CustomCellTable cellTable=(CustomCellTable) ob;
                        int row=cellTable.getSelectedRow();
                        int column=cellTable.getSelectedColumn();
                        if (row>-1 && column>-1){
                            Object object=cellTable.getValueAt(row,column);
                            // Cells holding DecryptionContainer or IdContainer are left unchanged.
                            // The test compares exact classes, so subclasses of either are not
                            // excluded.
                            if (object.getClass() != DecryptionContainer.class) {
                              if (object.getClass() != IdContainer.class){
                                ArrayList l = new ArrayList(3);
                                // The edited object is always the form table's current object. The
                                // field index is the column for the meta table and the row for the
                                // form table. The event is tagged "metatable" whichever table was
                                // used.
                                l.add(Kernel.getInstance().getCurrentFrame().getFormTable().getTableObject());
                                l.add(new Integer(cellTable instanceof MetaObjectTable ?column:row));
                                l.add(metaMethods.getDefaultValue(object));
                                Kernel.getInstance().getChangeCenter().firePropertyChange("editMetaField", "metatable", l);
                          }
                          }
                        }
                    }
                }
            };
            setupAction(deleteAction, null, KeyStroke.getKeyStroke(127,0), null, null, null, false);
            // "nik" is an extra key stored next to the standard Swing keys. The cut, copy and
            // paste actions store the strings used as Swing's DefaultEditorKit action names.
            deleteAction.putValue("nik","delete");
        }
        return deleteAction;
    }

  /**
   * Copies the selected cell's toString text to the system clipboard, then empties the cell.
   */
  public AbstractAction getCutAction(){
        if (cutAction==null){
            cutAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    Object ob = e.getSource();
                    if (ob instanceof JButton || ob instanceof JMenuItem)
                        if (Kernel.getInstance().getCurrentFrame().getMetaTable().hasFocus())
                            ob=Kernel.getInstance().getCurrentFrame().getMetaTable();
                        else if (Kernel.getInstance().getCurrentFrame().getFormTable().hasFocus())
                            ob=Kernel.getInstance().getCurrentFrame().getFormTable();
                        else ob=Kernel.getInstance().getCurrentFrame().getMetaTable();
                    if (ob instanceof MetaObjectTable ||ob instanceof FormTable){
                        CustomCellTable cellTable=(CustomCellTable) ob;
                        int row=cellTable.getSelectedRow();
                        int column=cellTable.getSelectedColumn();
                        if (row>-1 && column>-1){
                            MetaTableSelection metaTableSelection =
                                    new MetaTableSelection();
                            metaTableSelection.addData(DataFlavor.stringFlavor,
                                    cellTable.getValueAt(row, column).
                                    toString());
                            Toolkit.getDefaultToolkit().getSystemClipboard().
                                    setContents(metaTableSelection, null);
                            // The cell is cleared with an empty String whatever its value type,
                            // and setValueAt is left to handle that type.
                            cellTable.setValueAt("", row, column);
                        }

                    }
                }
            };
            setupAction(cutAction, null, KeyStroke.getKeyStroke(88, Event.CTRL_MASK), "/pictures/cut_1.gif", "menu.edit.cut",
                        "menu.edit.cut", false);
            cutAction.putValue("nik","cut-to-clipboard");
        }
        return cutAction;
    }


  /**
   * Picks the target table the same way as cut, puts the cell's toString text on the system
   * clipboard and leaves the cell unchanged.
   */
  public AbstractAction getCopyAction(){
        if (copyAction==null){
            copyAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    Object ob = e.getSource();
                    if (ob instanceof JButton || ob instanceof JMenuItem)
                        if (Kernel.getInstance().getCurrentFrame().getMetaTable().hasFocus())
                            ob=Kernel.getInstance().getCurrentFrame().getMetaTable();
                        else if (Kernel.getInstance().getCurrentFrame().getFormTable().hasFocus())
                            ob=Kernel.getInstance().getCurrentFrame().getFormTable();
                        else ob=Kernel.getInstance().getCurrentFrame().getMetaTable();
                    if (ob instanceof MetaObjectTable ||ob instanceof FormTable){
                        CustomCellTable cellTable=(CustomCellTable) ob;
                        int row=cellTable.getSelectedRow();
                        int column=cellTable.getSelectedColumn();
                        if (row>-1 && column>-1){
                            MetaTableSelection metaTableSelection =
                                    new MetaTableSelection();
                            metaTableSelection.addData(DataFlavor.stringFlavor,
                                    cellTable.getValueAt(row, column).
                                    toString());
                            Toolkit.getDefaultToolkit().getSystemClipboard().
                                    setContents(metaTableSelection, null);
                        }

                    }
                }
            };
            setupAction(copyAction, null, KeyStroke.getKeyStroke(67, Event.CTRL_MASK), "/pictures/copy_1.gif", "menu.edit.copy",
                        "menu.edit.copy", false);
            copyAction.putValue("nik","copy-to-clipboard");
        }
        return copyAction;
    }

  /**
   * Reads text from the system clipboard and converts it to the type of the value already in the
   * cell before writing it back.
   */
  public AbstractAction getPasteAction(){
        if (pasteAction==null){
            pasteAction = new AbstractAction(){
                public void actionPerformed(ActionEvent e){
                    Object ob = e.getSource();
                    if (ob instanceof JButton || ob instanceof JMenuItem)
                        if (Kernel.getInstance().getCurrentFrame().getMetaTable().hasFocus())
                            ob=Kernel.getInstance().getCurrentFrame().getMetaTable();
                        else if (Kernel.getInstance().getCurrentFrame().getFormTable().hasFocus())
                            ob=Kernel.getInstance().getCurrentFrame().getFormTable();
                        else ob=Kernel.getInstance().getCurrentFrame().getMetaTable();
                    if (ob instanceof MetaObjectTable ||ob instanceof FormTable){
                        CustomCellTable cellTable=(CustomCellTable) ob;
                        int row=cellTable.getSelectedRow();
                        int column=cellTable.getSelectedColumn();
                        //Если ячейка не выбрана или ячейка не редактируема тогда выходим из метода
                        if (row<=-1 || column<=-1 || !cellTable.isCellEditable(row, column)){
                          return;
                        }
                        String str="";
                        try{
                            // On a clipboard failure the error is shown but str stays empty, so a
                            // String cell is still overwritten with an empty string.
                            str=(String)Toolkit.getDefaultToolkit().getSystemClipboard().getContents(cellTable).getTransferData(DataFlavor.stringFlavor);
                        }catch(Exception ex){
                            Kernel.getInstance().showError(ex);
                        }
                        Object obj=cellTable.getValueAt(row,column);
                        if (obj instanceof String){
                            cellTable.setValueAt(str,row,column);
                        }
                        // Numeric parse failures are swallowed and leave the cell unchanged. For
                        // example, "12" pasted into an Integer cell stores 12, while "abc" stores
                        // nothing.
                        try{
                        if (obj instanceof Integer){
                             cellTable.setValueAt(Integer.valueOf(str),row,column);
                        }
                        if (obj instanceof Double){
                            cellTable.setValueAt(Double.valueOf(str),row,column);
                        }
                        if (obj instanceof Float){
                            cellTable.setValueAt(Float.valueOf(str),row,column);
                        }
                        }catch(NumberFormatException nfe){

                        }
                        // Booleans accept only the exact strings true and false, so "TRUE" is
                        // ignored.
                        if (obj instanceof Boolean){
                            if (str.equals("true") || str.equals("false"))
                                cellTable.setValueAt(Boolean.valueOf(str),row,column);
                        }
                        // A CLOB cell receives a new container wrapping the pasted text.
                        if (obj instanceof CLOBContainer){
                            cellTable.setValueAt(new CLOBContainer(str),row,column);
                        }


                    }
                }
            };
            setupAction(pasteAction, null, KeyStroke.getKeyStroke(86, Event.CTRL_MASK), "/pictures/paste_1.gif", "menu.edit.paste",
                        "menu.edit.paste", false);
            pasteAction.putValue("nik","paste-from-clipboard");
        }
        return pasteAction;
    }

  /**
   * A new wizard dialog is built on every run. Its five steps are added in a fixed order (source,
   * spec data, cartridges, conversion, finish) before work starts it.
   */
  public AbstractAction getConvertMetaDataAction() {
    if (convertMetaDataAction==null) {
      convertMetaDataAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          ConvertMetaDataMasterDialog dialog = new ConvertMetaDataMasterDialog(Kernel.getInstance().getMainFrame());
          dialog.setTitle(LocaleResources.getString("converter"));

          ArrayList steps = new ArrayList();
          steps.add(new SelectSourceStep(dialog));
          steps.add(new SelectSpecDataStep(dialog));
          steps.add(new SelectCartridgesStep(dialog));
          steps.add(new ConvertModelStep(dialog));
          steps.add(new FinishStep(dialog));
          dialog.setStepList(steps);
          dialog.work();
        }
      };

      setupAction(convertMetaDataAction, null, KeyStroke.getKeyStroke(77,Event.CTRL_MASK), "/pictures/graphic_property.gif", "menu.operation.convertMD", "menu.operation.convertMD", false);
    }
    return convertMetaDataAction;
  }

  /**
   * The dialog is reused, but its title is rebuilt from the bank's name on each run. The bank's
   * parameters are fetched remotely by its id, and any exception is shown to the user.
   */
  public AbstractAction getBankParamAction() {
    if (bankParamAction==null) {
      bankParamAction = new AbstractAction(){
        BankParamDialog bpd;

        public void actionPerformed(ActionEvent e) {
          if (bpd==null) {
            bpd = new BankParamDialog(Kernel.getInstance().getMainFrame());
          }
          MetaObject mo_bank = (MetaObject)(Kernel.getInstance().getCurrentFrame().getTree().getSelectedObject().getObject());

          bpd.setTitle("Параметры банка данных '"+mo_bank.getName()+"'");

          try {
            bpd.work(Kernel.getInstance().getSessionInstance().getBankParamsRemote(Integer.valueOf(mo_bank.getId())));
          } catch (Exception ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(bankParamAction, null, KeyStroke.getKeyStroke(66,Event.CTRL_MASK), "/pictures/create_bank.gif", "menu.operation.bankParam", "menu.operation.bankParam", false);
    }
    return bankParamAction;
  }

  /**
   * A wait cursor is shown on the current frame around opening the dialog. The dialog is created
   * once, with a position saver that has an 800x600 default size.
   */
  public AbstractAction getSecurityAdminAction() {
    if (securityAdminAction==null) {
      securityAdminAction = new AbstractAction(){
        SecurityAdminDialog sad;

        public void actionPerformed(ActionEvent e) {
          if(Kernel.getInstance().getCurrentFrame()!=null)
            Kernel.getInstance().getCurrentFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

          if (sad==null) {
            sad = new SecurityAdminDialog(Kernel.getInstance().getMainFrame());
            sad.addWindowListener(new WindowPositionSaver("constructor", "securityAdminDialog", new Dimension(800, 600)));
          }

          // A hidden dialog gets work called on it; one that is already showing only has
          // setVisible(true) called again.
          if (!sad.isVisible())
            sad.work();
          else
            sad.setVisible(true);

          if(Kernel.getInstance().getCurrentFrame()!=null)
            Kernel.getInstance().getCurrentFrame().setCursor(Cursor.getDefaultCursor());
        }
      };

      setupAction(securityAdminAction, null, null, "/pictures/admin.gif", "menu.tools.securityAdmin", "menu.tools.securityAdmin", false);
    }
    return securityAdminAction;
  }

  /**
   * Opens the SQL editor for the selected object. It first looks for an existing query: the
   * SQLValue linked from a fact description or report, a temporary SQLValue built from a user
   * SQL's clob text, or the object itself. Found queries are edited in place; otherwise a new
   * query is started. Saving writes back through "editMetaField" events or direct metamodel
   * updates, depending on the object's kind.
   */
  public AbstractAction getEditSQLAction() {
    if (editSqlAction==null) {
      editSqlAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          final MetaObject mo = (MetaObject)(Kernel.getInstance().getCurrentFrame().getTree().getSelectedObject().getObject());

          int modelId = Kernel.getInstance().getCurrentFrame().getTree().getSelectedModelId();

          //Вычисление и определение запроса
          SQLValue sql_mo = null;
          if (mo instanceof FactDscrValue) {
            // In getLinkedById, the first argument is the same type later used in LinkContainer,
            // and the second is the field index the save listener writes the link back to.
            sql_mo = (SQLValue) (mo.getLinkedById(MetaObjectTypes.SQL, FactDscrValue.SQLID));
          }
          else {
            if (mo instanceof ReportValue) {
              sql_mo = (SQLValue) (mo.getLinkedById(MetaObjectTypes.SQL, ReportValue.SQLID));
            }
            else {
              if(mo instanceof UserSqlValue) {
                  // A user SQL keeps its text in a linked clob. When that clob or its text is null, sql_mo stays null and the
                  // new-query branch below is taken.
                  UserClobValue clobTemp = (UserClobValue) (mo.getLinkedById(MetaObjectTypes.USERCLOB, UserSqlValue.CLOBID));
                  if(clobTemp!=null) {
                    String sql = clobTemp.getClobData();
                    if(sql!=null)
                      sql_mo = new SQLValue(mo.getName(), "", sql, Integer.valueOf(0));
                  }
              }
              else {
                // Any other selection is cast straight to SQLValue. The hide action enables this
                // action only for fact description, report, SQL and user SQL nodes.
                sql_mo = (SQLValue)mo;
              }
            }
          }

          SqlEditor sqlEditor = null;

          if (sql_mo != null) {
            // A model id of -1 is replaced with 0 before the editor is built.
            if (modelId == -1)
              modelId = 0;

            //Вызов редактора запроса
            sqlEditor = Kernel.getInstance().getSQLEditor(sql_mo);
            if (sqlEditor != null) {
              sqlEditor.setVisible(true);
              sqlEditor.moveToFront();
              try {
                sqlEditor.setSelected(true);
              }
              catch (PropertyVetoException ex1) {
                ex1.printStackTrace();
              }
            }
            else {
              try {
                sqlEditor = new SqlEditor(Kernel.getInstance().getSessionInstance(), Kernel.getInstance().getSuperMetaModelManager(), sql_mo, modelId);
              }
              catch (WCException wcex) {
                Kernel.getInstance().showError(wcex);
                return;
              }

              // Copied into a final local so that the anonymous listener can refer to it.
              final SQLValue sqlMetaObject = sql_mo;
              sqlEditor.setListener(
                  new SqlEditorListener() {
                    // Handles three cases. An SQLValue selection gets three events for field
                    // indices 4, 1 and 3, carrying the query in a CLOB container, the name and the
                    // description. A user SQL has its linked clob updated directly. A fact
                    // description or report has its linked SQLValue updated, then its link field
                    // rewritten through an event.
                    public void saveSql(SQLValue sql) {
                      if (sql != null) {
                        if (mo instanceof SQLValue) {
                          ArrayList list = new ArrayList(3);

                          list.add(mo);
                          list.add(Integer.valueOf(4));
                          list.add(new CLOBContainer(sql.getQuery()));
                          Kernel.getInstance().getChangeCenter().
                              firePropertyChange("editMetaField",
                              "metatable", list);

                          // One list is reused: it is cleared and refilled between the three
                          // events.
                          list.clear();
                          list.add(mo);
                          list.add(Integer.valueOf(1));
                          list.add(sql.getName());
                          Kernel.getInstance().getChangeCenter().
                              firePropertyChange("editMetaField",
                              "metatable", list);

                          list.clear();
                          list.add(mo);
                          list.add(Integer.valueOf(3));
                          list.add(sql.getDescription());
                          Kernel.getInstance().getChangeCenter().
                              firePropertyChange("editMetaField",
                              "metatable", list);
                        }
                        else if (mo instanceof UserSqlValue) {
                            // The clob is looked up again from the object here, not taken from the
                            // lookup done before the editor opened.
                            UserClobValue clob = (UserClobValue)(mo.getLinkedById(MetaObjectTypes.USERCLOB, UserSqlValue.CLOBID));
                            clob.setClobData(sql.getQuery());

                            try {
                              Kernel.getInstance().getSuperMetaModelManager().update(clob);
                            } catch (MetaException ex) {
                              Kernel.getInstance().showError(ex);
                              return;
                            }
                        }
                        else {
                          sqlMetaObject.setName(sql.getName());
                          sqlMetaObject.setDescription(sql.getDescription());
                          sqlMetaObject.setQuery(sql.getQuery());

                          try {
                            Kernel.getInstance().getSuperMetaModelManager().
                                update(sqlMetaObject);
                          }
                          catch (MetaException ex1) {
                            Kernel.getInstance().showError(ex1);
                            return;
                          }

                          ArrayList list = new ArrayList(3);

                          list.add(mo);
                          // The field index is FactDscrValue.SQLID for fact descriptions and
                          // ReportValue.SQLID otherwise, the same fields used to find the query.
                          list.add(Integer.valueOf( (mo instanceof FactDscrValue)
                                                   ? FactDscrValue.SQLID : ReportValue.SQLID));
                          list.add(new LinkContainer(sqlMetaObject,
                              MetaObjectTypes.SQL));
                          Kernel.getInstance().getChangeCenter().
                              firePropertyChange("editMetaField",
                              "metatable", list);
                        }
                      }
                    }

                    // Result dialogs are shown, added to the kernel's desktop pane and selected. A
                    // failed selection is ignored.
                    public void showResultTable(SqlResultDialog resultDialog) {
                      resultDialog.setVisible(true);

                      JDesktopPane desktop = Kernel.getInstance().
                          getDesktopPane();
                      desktop.add(resultDialog);
                      try {
                        resultDialog.setSelected(true);
                      }
                      catch (Exception ex) {
                      }
                    }

                  });
              // A new editor gets the kernel's internal-frame listener, then is shown, added to
              // the desktop and selected.
              sqlEditor.addInternalFrameListener(Kernel.
                                                 getInstance().getWMB());
              sqlEditor.setVisible(true);

              JDesktopPane desktop = Kernel.getInstance().getDesktopPane();
              desktop.add(sqlEditor);
              try {
                sqlEditor.setSelected(true);
              }
              catch (Exception ex) {
              }
            }
          }
          else {
            // No query exists yet. For reports and fact descriptions the new name is the object's
            // name plus RPT or FDS and its id; for example, report "Sales" with id 17 gives "Sales
            // RPT17". A user SQL keeps just its name. The last constructor argument is 1 for a
            // fact description and 2 otherwise.
            String name = "";
            if (mo instanceof ReportValue) {
              name = mo.getName() + " RPT" + mo.getId();
            }
            else if (mo instanceof FactDscrValue) {
              name = mo.getName() + " FDS" + mo.getId();
            }
            else if (mo instanceof UserSqlValue) {
              name = mo.getName();
            }

            if (modelId == -1)
              modelId = 0;

            sql_mo = new SQLValue(name, mo.getName(), "",
                                  new Integer( (mo instanceof FactDscrValue) ? 1 :
                                              2));

            sqlEditor = Kernel.getInstance().getSQLEditor(sql_mo);
            if (sqlEditor != null) {
              sqlEditor.setVisible(true);
              sqlEditor.moveToFront();
              try {
                sqlEditor.setSelected(true);
              }
              catch (PropertyVetoException ex1) {
                ex1.printStackTrace();
              }
            }
            else {
              try {
                sqlEditor = new SqlEditor(Kernel.getInstance().getSessionInstance(), Kernel.getInstance().getSuperMetaModelManager(), sql_mo, modelId);
              }
              catch (WCException wcex) {
                Kernel.getInstance().showError(wcex);
                return;
              }
              sqlEditor.setListener(
                  new SqlEditorListener() {
                    public void saveSql(SQLValue sql) {
                      if (sql != null) {
                        // For a user SQL, a new clob holding the query is created and then read
                        // back by its id. It is linked into field 2 of the object, and field 1 is
                        // set to the query's name.
                        if (mo instanceof UserSqlValue) {
                          // создание нового элемента
                          UserClobValue usq_ms = new UserClobValue(sql.
                              getName(), ClobType.Sql, sql.getQuery());

                          Object idMetaObject;
                          try {
                            idMetaObject = Kernel.getInstance().
                                            getSuperMetaModelManager().create(usq_ms);
                          }
                          catch (MetaException ex) {
                            Kernel.getInstance().showError(ex);
                            return;
                          }

                          UserClobValue usCLOBS = UserClobValue.
                              getUserClob(idMetaObject,
                                          Kernel.getInstance().
                                          getSuperMetaModelManager());

                          ArrayList list = new ArrayList(3);
                          list.add(mo);
                          list.add(Integer.valueOf(2));
                          list.add(new LinkContainer(usCLOBS, MetaObjectTypes.USERCLOB));
                          Kernel.getInstance().getChangeCenter().
                              firePropertyChange("editMetaField",
                              "metatable", list);

                          list.clear();

                          list.add(mo);
                          list.add(Integer.valueOf(1));
                          list.add(sql.getName());
                          Kernel.getInstance().getChangeCenter().
                              firePropertyChange("editMetaField",
                              "metatable", list);
                        }
                        else {
                          // In every other case the SQLValue itself is created in the metamodel
                          // and reread by its new id before any event refers to it.
                          SQLValue sqlMetaObject;
                          try {
                            sqlMetaObject = SQLValue.getSql(Kernel.
                                getInstance().getSuperMetaModelManager().create(sql),
                                Kernel.getInstance().getSuperMetaModelManager());
                          }
                          catch (MetaException ex) {
                            Kernel.getInstance().showError(ex);
                            return;
                          }

                          if (mo instanceof SQLValue) {
                            ArrayList list = new ArrayList(3);

                            list.add(mo);
                            list.add(Integer.valueOf(4));
                            list.add(new CLOBContainer(sql.getQuery()));
                            Kernel.getInstance().getChangeCenter().
                                firePropertyChange("editMetaField",
                                "metatable", list);

                            list.clear();
                            list.add(mo);
                            list.add(Integer.valueOf(1));
                            list.add(sql.getName());
                            Kernel.getInstance().getChangeCenter().
                                firePropertyChange("editMetaField",
                                "metatable", list);

                            list.clear();
                            list.add(mo);
                            list.add(Integer.valueOf(3));
                            list.add(sql.getDescription());
                            Kernel.getInstance().getChangeCenter().
                                firePropertyChange("editMetaField",
                                "metatable", list);
                          }
                          else {
                            // The new SQLValue is linked into the query field of the fact
                            // description or report.
                            ArrayList list = new ArrayList(3);

                            list.add(mo);
                            list.add(Integer.valueOf( (mo instanceof
                                FactDscrValue)
                                ? FactDscrValue.SQLID : ReportValue.SQLID));
                            list.add(new LinkContainer(sqlMetaObject,
                                MetaObjectTypes.SQL));
                            Kernel.getInstance().getChangeCenter().
                                firePropertyChange("editMetaField",
                                "metatable", list);
                          }
                        }
                      }
                    }

                    public void showResultTable(SqlResultDialog resultDialog) {
                      resultDialog.setVisible(true);

                      JDesktopPane desktop = Kernel.getInstance().
                          getDesktopPane();
                      desktop.add(resultDialog);
                      try {
                        resultDialog.setSelected(true);
                      }
                      catch (Exception ex) {
                      }
                    }

                  });
              sqlEditor.addInternalFrameListener(Kernel.getInstance().getWMB());
              sqlEditor.setVisible(true);

              JDesktopPane desktop = Kernel.getInstance().getDesktopPane();
              desktop.add(sqlEditor);
              try {
                sqlEditor.setSelected(true);
              }
              catch (Exception ex) {
              }
            }
          }

        }
      };

      setupAction(editSqlAction, null, KeyStroke.getKeyStroke(81,Event.CTRL_MASK), "/pictures/edit_sql.gif", "menu.edit.edit_sql", "menu.edit.edit_sql", false);
    }
    return editSqlAction;
  }

  /**
   * Recomputes the enabled state of most other actions from the kernel's init flag, the current
   * frame, the tree selection and the session's rights. Every setEnabled below includes inited.
   * This action is given no name or icon here.
   */
  public AbstractAction getHideAction() {
    if (hideAction==null) {
      hideAction = new AbstractAction(){
        public void actionPerformed(ActionEvent e) {
          boolean inited = Kernel.getInstance().isInited();
          InternalFrame frame = Kernel.getInstance().getCurrentFrame();

          boolean hasFrame = (frame!=null) ? true : false;
          boolean isChangeMM = Kernel.getInstance().isCanChangeMM();
          boolean isRunAdmin = Kernel.getInstance().isCanRunAdmin();
          boolean isChangePass = Kernel.getInstance().isCanChangePass();

          MetaTreeObject objectNode = null;

          // The find and change-password actions are enabled first, before the selection is
          // inspected.
          getFindAction().setEnabled(hasFrame && isChangeMM && inited);
          getChangePasswordAction().setEnabled(isChangePass && inited);

          //Установка возможности перехода из фильтра
          boolean existFilter = false;
          // Filtering is possible when the selected group has a filter, or when the meta table
          // shows at least one object with a non-null first entry.
          if(hasFrame) {
            MetaObjectTable metaTable = Kernel.getInstance().getCurrentFrame().getMetaTable();
            if(Kernel.getInstance().getCurrentFrame().getTree() != null)
              objectNode = Kernel.getInstance().getCurrentFrame().getTree().getSelectedGroupObject();
            if((objectNode!=null && objectNode.getFilter()!=null) ||
               (metaTable.getTableObject()!=null && metaTable.getTableObject().length>0 && metaTable.getTableObject()[0]!=null))
              existFilter = true;
          }
          getSetFilterAction().setEnabled(hasFrame && isChangeMM && existFilter && inited);

          getConvertMetaDataAction().setEnabled(hasFrame && isChangeMM && inited);

          //Установка возможности для поиска вперед
          getFindNextAction().setEnabled(hasFrame && isChangeMM && inited);

          //Установка возможности для обновления
          getRefreshAction().setEnabled(hasFrame && isChangeMM && inited);

          //Установка возможности Подгрузки объектов
          getAttachObjectsAction().setEnabled(hasFrame && isChangeMM && inited);

          //Установка возможности для копирования(вырезки), вставки
          boolean canEdit = false;
          // Cut, copy and paste need keyboard focus in the meta or form table at the moment this
          // runs.
          if (hasFrame)
            canEdit = ((Kernel.getInstance().getCurrentFrame().getMetaTable().hasFocus())
                || (Kernel.getInstance().getCurrentFrame().getFormTable().hasFocus()));
          getCutAction().setEnabled(canEdit && hasFrame && isChangeMM && inited);
          getCopyAction().setEnabled(canEdit && hasFrame && isChangeMM && inited);
          getPasteAction().setEnabled(canEdit && hasFrame && isChangeMM && inited);

          //Установка возможности для вывода на Undo, Redo
          boolean canRedo = Kernel.getInstance().getUndoManager().hasRedo();
          boolean canUndo = Kernel.getInstance().getUndoManager().hasUndo();
          getUndoAction().setEnabled(hasFrame && isChangeMM && canUndo && inited);
          getRedoAction().setEnabled(hasFrame && isChangeMM && canRedo && inited);

          //Установка возможности для создания мета объекта
          boolean canCreateMO = false;
          // objectNode is replaced here by the selected object, and every check below uses this
          // new value. Creation is allowed on a node whose type is not -1. With no selected
          // object, it is allowed when the parent of the selection path has a type other than -1.
          if(hasFrame) {
            MetaTree tree = Kernel.getInstance().getCurrentFrame().getTree();
            if(tree!=null) {
              objectNode = tree.getSelectedObject();
              if(objectNode!=null && objectNode.getObjectType()!= -1)
                canCreateMO = true;
              else
              if(objectNode==null && tree.getSelectionPath()!= null &&
                 (tree.getSelectionPath().getParentPath()!=null) &&
                 ((MetaTreeObject)((DefaultMutableTreeNode)tree.getSelectionPath().getParentPath().getLastPathComponent()).getUserObject()).getObjectType()!= -1)
                canCreateMO = true;
            }
          }
          getCreateMetaObjectAction().setEnabled(canCreateMO && hasFrame && isChangeMM && inited);

          //Установка возможности для удаления мета объекта
          boolean canDeleteMO = false;
          // Deletion needs the selected node to wrap a MetaObject.
          if(hasFrame) {
            if(objectNode!=null && (objectNode.getObject() instanceof MetaObject))
              canDeleteMO = true;
          }
          getDeleteMetaObjectAction().setEnabled(canDeleteMO && hasFrame && isChangeMM && inited);

          //Установка возможности для редактирования отчета
          boolean canEditReport = false;
          boolean canEditBank = false;
          boolean canEditForm = false;
          boolean canEditConnector = false;

          if(objectNode!=null) {
            if(objectNode.getObjectType() == MetaTreeObject.VALUE_REPORT) {
              canEditReport = true;
            }
          }

          // The metamodel frame is recognised by a title equal to the localized "metamodel"
          // string, the title used when index 0 of getViewAllObjectsActions creates it.
          boolean isMetaModel = false;
          if(hasFrame) {
            isMetaModel = (frame.getTitle().equals(LocaleResources.getString("metamodel")))
                ? true : false;
          }

          if(objectNode!=null && isMetaModel) {
            if(objectNode.getObjectType() != -1
               && objectNode.getObjectType() != MetaTreeObject.GROUP_MODEL)
              canEditForm = true;
          }

          if(objectNode!=null && isMetaModel) {
            if(objectNode.getObjectType() == MetaTreeObject.VALUE_BANK)
              canEditBank = true;
          }

          // The SQL editor is enabled for the same four node kinds that getEditSQLAction resolves:
          // fact description, report, SQL and user SQL.
          if(objectNode!=null && (objectNode.getObjectType() == MetaTreeObject.VALUE_FACTDSCR
                                  || objectNode.getObjectType() == MetaTreeObject.VALUE_REPORT
                                  || objectNode.getObjectType() == MetaTreeObject.VALUE_SQL
                                  || objectNode.getObjectType() == MetaTreeObject.VALUE_USERSQL)) {
            canEditConnector = true;
          }

          getReportEditorAction().setEnabled(canEditReport && hasFrame && isChangeMM && inited);
          getBankParamAction().setEnabled(canEditBank && hasFrame && isChangeMM && inited);
          getEditSQLAction().setEnabled(canEditConnector && hasFrame && isChangeMM && inited);
          getCorrectReportsActon().setEnabled(isChangeMM && inited);

          getSaveAllMMAction().setEnabled(isChangeMM && inited);
          getSaveDataMMAction().setEnabled(isChangeMM && inited);
          getSaveRightsDataMMAction().setEnabled(isChangeMM && inited);
          getSaveUsersAction().setEnabled(isChangeMM && inited);
          getLoadAllMMAction().setEnabled(isChangeMM && inited);
          getLoadRightsDataMMAction().setEnabled(isChangeMM && inited);
          // Saving or loading one bank's rights needs a bank node in the metamodel frame, since
          // both actions read the selected object as the bank.
          getSaveRightsMMAction().setEnabled(canEditBank && hasFrame && isChangeMM && inited);
          getLoadRightsMMAction().setEnabled(canEditBank && hasFrame && isChangeMM && inited);

          boolean canCrtStructure = false;
          boolean canServerManageRight = false;
          // Structure actions need a bank node and the RIGHT_BANK_STRUCT role right on that bank's
          // metamodel manager. The && on canEditBank skips the manager lookup when no bank is
          // selected. After a MetaException, any flag not yet computed stays false, and the error
          // is printed and shown.
          try {
            canCrtStructure = (canEditBank) && (Kernel.getInstance().getMetaModelManager(((MetaObject)(objectNode.getObject())).getObjectId()).hasAccessOnRoleRight("RIGHT_BANK_STRUCT"));
            canServerManageRight = Kernel.getInstance().getSessionInstance().hasAccessOnRoleRight("RIGHT_SERVER_MANAGER_READ");
          } catch (MetaException ex1) {
            System.out.println("Ошибка при определении доступности кнопок меню:");
            Kernel.getInstance().showError(ex1);
          }

          getCreateBankStructureActon().setEnabled(hasFrame && inited && (canCrtStructure));
          getCheckBankStructureActon().setEnabled(hasFrame && inited && (canCrtStructure));
          getCorrectBankStructureActon().setEnabled(hasFrame && inited && (canCrtStructure));
          getCheckCorrectBankStructureActon().setEnabled(hasFrame && inited && (canCrtStructure));
          getCorrectBankStructurePrivilegesAction().setEnabled(hasFrame && inited && (canCrtStructure));
          getSecurityAdminAction().setEnabled(isRunAdmin && inited);

          // canEditBank is tested first, so the bank's id is read only when a bank node is
          // selected.
          getCSAction().setEnabled(canEditBank && ((MetaObject)(objectNode.getObject())).getId()>0
                                   && hasFrame && inited);
          getCSVerifyActon().setEnabled(inited && canCrtStructure);
          getTableVerifyActon().setEnabled(inited && canCrtStructure);

          boolean canEditWLConf = false;
          // The web-light configurator needs a model node inside the metamodel frame.
          if (objectNode!=null && isMetaModel && objectNode.getObjectType() == MetaTreeObject.VALUE_MODEL) {
            canEditWLConf = true;
          }
          getWlConfAction().setEnabled(canEditWLConf && hasFrame && inited);

          getServerManagerAction().setEnabled(canServerManageRight && inited);

          // getViewAllObjectsActions is called on every pass, but it builds the array only once.
          for(int i=0; i<getViewAllObjectsActions().length; i++) {
            getViewAllObjectsActions()[i].setEnabled(isChangeMM && inited);
          }

        }
      };
    }
    return hideAction;
  }

  /**
   * Every save and load action follows the same pattern: choose a file, show the progress dialog,
   * open a stream, give it to an XMLParser with an operation code, and start. The codes used here
   * are SAVE_ALL, SAVE_MAIN (save data), SAVE_ALL_BANKS_AND_RIGHTS, SAVE_RIGHTS (one bank's
   * rights), LOAD_ALL, LOAD_ALL_BANKS_AND_RIGHTS, LOAD_RIGHTS (one bank's rights) and SAVE_USERS.
   */
  public AbstractAction getSaveAllMMAction(){
    // progressDialog and fos are fields of this anonymous action, so each run overwrites them. The
    // raw file stream goes to DefaultXMLParserListener along with the dialog, while the parser
    // writes through the DataOutputStream that wraps it. Cancelling the chooser does nothing.
    if (saveAllMMAction==null){
      saveAllMMAction = new AbstractAction() {
        ProgressDialog progressDialog;
        FileOutputStream fos = null;

        public void actionPerformed(ActionEvent e) {
          try {
            if (Kernel.getInstance().getFileChooser().showSaveDialog(Kernel.
                getInstance().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
              progressDialog = Kernel.getInstance().getProgressDialog();
              progressDialog.setTitle("Сохранение метамодели c банками");
              progressDialog.setVisible(true);

              fos = new FileOutputStream(Kernel.getInstance().getFileChooser().getSelectedFile());
              DataOutputStream dos = new DataOutputStream(fos);
              XMLParser parser = new XMLParser(Kernel.getInstance().
                  getSuperMetaModelManager(), Kernel.getInstance());
              parser.setOutputStream(dos);
              parser.setOperation(XMLParser.SAVE_ALL);
              parser.setParserListener(new DefaultXMLParserListener(
                  progressDialog, fos, "Сохранение "));
              // Any exception from opening the file through to start is caught below and shown to
              // the user.
              parser.start();
            }
          }
          catch (Exception ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(saveAllMMAction, null, null, null, "menu.file.saveAllMMAction", "menu.file.saveAllMMAction", false);
    }
    return saveAllMMAction;
  }

  public AbstractAction getSaveDataMMAction(){
    if (saveDataMMAction==null){
      saveDataMMAction = new AbstractAction() {
        ProgressDialog progressDialog;
        FileOutputStream fos = null;

        public void actionPerformed(ActionEvent e) {
          try {
            if (Kernel.getInstance().getFileChooser().showSaveDialog(Kernel.
                getInstance().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
              progressDialog = Kernel.getInstance().getProgressDialog();
              progressDialog.setTitle("Сохранение метамодели без банков");
              progressDialog.setVisible(true);

              fos = new FileOutputStream(Kernel.getInstance().getFileChooser().getSelectedFile());
              DataOutputStream dos = new DataOutputStream(fos);
              XMLParser parser = new XMLParser(Kernel.getInstance().
                  getSuperMetaModelManager(), Kernel.getInstance());
              parser.setOutputStream(dos);
              parser.setOperation(XMLParser.SAVE_MAIN);
              parser.setParserListener(new DefaultXMLParserListener(
                  progressDialog, fos, "Сохранение "));
              parser.start();
            }
          }
          catch (Exception ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(saveDataMMAction, null, null, null, "menu.file.saveDataMMAction", "menu.file.saveDataMMAction", false);
    }
    return saveDataMMAction;
  }

  public AbstractAction getSaveRightsMMAction(){
    if (saveRightsMMAction==null){
      saveRightsMMAction = new AbstractAction() {
        ProgressDialog progressDialog;
        FileOutputStream fos = null;

        public void actionPerformed(ActionEvent e) {
          try {
            if (Kernel.getInstance().getFileChooser().showSaveDialog(Kernel.
                getInstance().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
              progressDialog = Kernel.getInstance().getProgressDialog();
              progressDialog.setTitle("Сохранение прав на банк");
              progressDialog.setVisible(true);

              fos = new FileOutputStream(Kernel.getInstance().getFileChooser().getSelectedFile());
              DataOutputStream dos = new DataOutputStream(fos);
              XMLParser parser = new XMLParser(Kernel.getInstance().
                  getSuperMetaModelManager(), Kernel.getInstance());
              parser.setOutputStream(dos);
              parser.setOperation(XMLParser.SAVE_RIGHTS);
              // The selected tree object is taken to be the bank, and its id tells the parser
              // which bank's rights to write.
              parser.setBankId(((MetaObject)(Kernel.getInstance().getCurrentFrame().getTree().
                  getSelectedObject().getObject())).getId());
              parser.setParserListener(new DefaultXMLParserListener(
                  progressDialog, fos, "Сохранение "));
              parser.start();
            }
          }
          catch (Exception ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(saveRightsMMAction, null, null, null, "menu.file.saveRightsMMAction", "menu.file.saveRightsMMAction", false);
    }
    return saveRightsMMAction;
  }


  public AbstractAction getSaveUsersAction(){
    if (saveUsersAction==null){
      saveUsersAction = new AbstractAction() {
        ProgressDialog progressDialog;
        FileOutputStream fos = null;

        public void actionPerformed(ActionEvent e) {
          try {
            if (Kernel.getInstance().getFileChooser().showSaveDialog(Kernel.
                getInstance().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
              progressDialog = Kernel.getInstance().getProgressDialog();
              progressDialog.setTitle("Сохранение пользователей");
              progressDialog.setVisible(true);

              fos = new FileOutputStream(Kernel.getInstance().getFileChooser().getSelectedFile());
              DataOutputStream dos = new DataOutputStream(fos);
              XMLParser parser = new XMLParser(Kernel.getInstance().
                  getSuperMetaModelManager(), Kernel.getInstance());
              parser.setOutputStream(dos);
              parser.setOperation(XMLParser.SAVE_USERS);
              parser.setParserListener(new DefaultXMLParserListener(
                  progressDialog, fos, "Сохранение "));
              parser.start();
            }
          }
          catch (Exception ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(saveUsersAction, null, null, null, "menu.file.saveUsersAction", "menu.file.saveUsersAction", false);
    }
    return saveUsersAction;
  }

  public AbstractAction getSaveRightsDataMMAction(){
    if (saveRightsDataMMAction==null){
      saveRightsDataMMAction = new AbstractAction() {
        ProgressDialog progressDialog;
        FileOutputStream fos = null;

        public void actionPerformed(ActionEvent e) {
          try {
            if (Kernel.getInstance().getFileChooser().showSaveDialog(Kernel.
                getInstance().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
              // This action opens the stream and configures the parser before it shows the
              // progress dialog, while the other save actions show the dialog first.
              fos = new FileOutputStream(Kernel.getInstance().getFileChooser().getSelectedFile());
              DataOutputStream dos = new DataOutputStream(fos);
              XMLParser parser = new XMLParser(Kernel.getInstance().
                  getSuperMetaModelManager(), Kernel.getInstance());
              parser.setOutputStream(dos);
              parser.setOperation(XMLParser.SAVE_ALL_BANKS_AND_RIGHTS);
              progressDialog = Kernel.getInstance().getProgressDialog();
              progressDialog.setTitle("Сохранение банков и прав");
              progressDialog.setVisible(true);
              parser.setParserListener(new DefaultXMLParserListener(
                  progressDialog, fos, "Сохранение "));
              parser.start();
            }
          }
          catch (Exception ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(saveRightsDataMMAction, null, null, null, "menu.file.saveRightsDataMMAction", "menu.file.saveRightsDataMMAction", false);
    }
    return saveRightsDataMMAction;
  }

  public AbstractAction getLoadAllMMAction(){
    if (loadAllMMAction==null){
      loadAllMMAction = new AbstractAction() {
        ProgressDialog progressDialog;
        FileInputStream fis = null;

        public void actionPerformed(ActionEvent e) {
          try {
            if (Kernel.getInstance().getFileChooser().showOpenDialog(Kernel.
                getInstance().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
              progressDialog = Kernel.getInstance().getProgressDialog();
              progressDialog.setTitle("Загрузка метамодели");
              progressDialog.setVisible(true);

              // A file that cannot be opened throws here, after the progress dialog is already
              // visible, and is shown by the catch below.
              fis = new FileInputStream(Kernel.getInstance().getFileChooser().getSelectedFile());
              DataInputStream dis = new DataInputStream(fis);
              XMLParser parser = new XMLParser(Kernel.getInstance().
                  getSuperMetaModelManager(), Kernel.getInstance());
              parser.setInputStream(dis);
              parser.setOperation(XMLParser.LOAD_ALL);
              parser.setParserListener(new DefaultXMLParserListener(
                  progressDialog, fis, "Загрузка "));
              parser.start();
            }
          }
          catch (Exception ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(loadAllMMAction, null, null, null, "menu.file.loadAllMMAction", "menu.file.loadAllMMAction", false);
    }
    return loadAllMMAction;
  }

  public AbstractAction getLoadRightsDataMMAction(){
    if (loadRightsDataMMAction==null){
      loadRightsDataMMAction = new AbstractAction() {
        ProgressDialog progressDialog;
        FileInputStream fis = null;

        public void actionPerformed(ActionEvent e) {
          try {
            if (Kernel.getInstance().getFileChooser().showOpenDialog(Kernel.
                getInstance().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
              progressDialog = Kernel.getInstance().getProgressDialog();
              progressDialog.setTitle("Загрузка банков и прав");
              progressDialog.setVisible(true);

              fis = new FileInputStream(Kernel.getInstance().getFileChooser().getSelectedFile());
              DataInputStream dis = new DataInputStream(fis);
              XMLParser parser = new XMLParser(Kernel.getInstance().
                  getSuperMetaModelManager(), Kernel.getInstance());
              parser.setInputStream(dis);
              parser.setOperation(XMLParser.LOAD_ALL_BANKS_AND_RIGHTS);

              parser.setParserListener(new DefaultXMLParserListener(
                  progressDialog, fis, "Загрузка "));
              parser.start();
            }
          }
          catch (Exception ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(loadRightsDataMMAction, null, null, null, "menu.file.loadRightsDataMMAction", "menu.file.loadRightsDataMMAction", false);
    }
    return loadRightsDataMMAction;
  }

  public AbstractAction getLoadRightsMMAction(){
    if (loadRightsMMAction==null){
      loadRightsMMAction = new AbstractAction() {
        ProgressDialog progressDialog;
        FileInputStream fis = null;

        public void actionPerformed(ActionEvent e) {
          try {
            if (Kernel.getInstance().getFileChooser().showOpenDialog(Kernel.
                getInstance().getMainFrame()) == JFileChooser.APPROVE_OPTION) {
              progressDialog = Kernel.getInstance().getProgressDialog();
              progressDialog.setTitle("Загрузка прав на банк");
              progressDialog.setVisible(true);

              fis = new FileInputStream(Kernel.getInstance().getFileChooser().getSelectedFile());
              DataInputStream dis = new DataInputStream(fis);
              XMLParser parser = new XMLParser(Kernel.getInstance().
                  getSuperMetaModelManager(), Kernel.getInstance());
              parser.setInputStream(dis);
              // The rights are loaded for the bank currently selected in the tree, so the
              // selection must be that bank.
              parser.setBankId(((MetaObject)(Kernel.getInstance().getCurrentFrame().getTree().
                  getSelectedObject().getObject())).getId());
              parser.setOperation(XMLParser.LOAD_RIGHTS);
              parser.setParserListener(new DefaultXMLParserListener(
                  progressDialog, fis, "Загрузка "));
              parser.start();
            }
          }
          catch (Exception ex) {
            Kernel.getInstance().showError(ex);
          }
        }
      };

      setupAction(loadRightsMMAction, null, null, null, "menu.file.loadRightsMMAction", "menu.file.loadRightsMMAction", false);
    }
    return loadRightsMMAction;
  }

  /**
   * Runs a named server procedure for the selected bank and model. initializeProcedure returns a
   * tag, and a chain of listeners (parameters, structure procedure, window context) is registered
   * under that tag. The messager is attached, and only then is execute called, so the listener is
   * in place before the procedure starts. Any failure is shown to the user.
   */
  private void executeProcedure(String procName) {
    Kernel kernel = Kernel.getInstance();
    try {
      SessionInstanceInterface session = kernel.getSessionInstance();
      ProcedureSourceInterface procedureSource = session.
          getProcedureSourceRemote();
      int modelId = Kernel.getInstance().getCurrentFrame().getTree().
          getSelectedModelId();
      // The bank id is read from the selected tree object, so a bank must be selected when this
      // runs.
      int bankId = ( (MetaObject) (Kernel.getInstance().getCurrentFrame().getTree().
                                   getSelectedObject().getObject())).getId();

      String executeProcTag = procedureSource.initializeProcedure(
          procName,
          new Object[] {},
          modelId,
          bankId);

      Dispatcher dispatcher = kernel.getDispatcher();
      ProcedureCloseConnection procedureParameters = new  ProcedureCloseConnection(dispatcher,
          executeProcTag, procedureSource, session);
      // One clone of the kernel's window context is given to both the parameters listener and the
      // window-context listener.
      WindowContext windowContext = kernel.getWindowContext().clone();
      ClientMessageListener defaultListener = dispatcher.getDefaultListener();
      ParametersListener parametrsListener = new ParametersListener(kernel.getSessionInstance(),
          procedureParameters, defaultListener, windowContext);
      StructureDBProcedureListener procedureListener = new StructureDBProcedureListener(
          parametrsListener);
      ClientWindowContextListener clientWindowContextListener = new
          ClientWindowContextListener(procedureListener, windowContext);
      dispatcher.addListener(executeProcTag, clientWindowContextListener);
      // The messager for the tag is fetched after the listener is registered under that tag.
      parametrsListener.setMessager(dispatcher.getMessager(executeProcTag));
      procedureSource.execute();
    }
    catch (Exception ex) {
      kernel.showError(ex);
    }
  }

  /**
   * Runs BankStructCreate through executeProcedure. The check, correct, check-correct and
   * privilege actions below differ only in the procedure name and the menu key.
   */
  public AbstractAction getCreateBankStructureActon() {
    if(createBankStructureAction==null) {
      createBankStructureAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          executeProcedure("BankStructCreate");
        }
      };

      setupAction(createBankStructureAction, null, null, null, "menu.bank.createStructures", "menu.bank.createStructures", false);
    }

    return createBankStructureAction;
  }

  public AbstractAction getCheckBankStructureActon() {
    if(checkBankStructureAction==null) {
      checkBankStructureAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          executeProcedure("BankStructCheck");
        }
      };

      setupAction(checkBankStructureAction, null, null, null, "menu.bank.checkStructures", "menu.bank.checkStructures", false);
    }

    return checkBankStructureAction;
  }

  public AbstractAction getCorrectBankStructurePrivilegesAction() {
    if(correctBankStructurePrivilegesAction==null) {
      correctBankStructurePrivilegesAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          executeProcedure("BankStructCorrectPrivileges");
        }
      };

      setupAction(correctBankStructurePrivilegesAction, null, null, null, "menu.bank.checkCorrectPrivileges", "menu.bank.checkCorrectPrivileges", false);
    }

    return correctBankStructurePrivilegesAction;
  }

  public AbstractAction getCorrectBankStructureActon() {
    if(correctBankStructureAction==null) {
      correctBankStructureAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          executeProcedure("BankStructCorrect");
        }
      };

      setupAction(correctBankStructureAction, null, null, null, "menu.bank.correctStructures", "menu.bank.correctStructures", false);
    }

    return correctBankStructureAction;
  }

  public AbstractAction getCheckCorrectBankStructureActon() {
    if(checkCorrectBankStructureAction==null) {
      checkCorrectBankStructureAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          executeProcedure("BankStructCheckCorrect");
        }
      };

      setupAction(checkCorrectBankStructureAction, null, null, null, "menu.bank.checkCorrectStructures", "menu.bank.checkCorrectStructures", false);
    }

    return checkCorrectBankStructureAction;
  }

  /**
   * Goes through the same executeProcedure path with CreateWebLight. The hide action does not
   * touch this action's enabled state.
   */
  public AbstractAction getCreateWebLightFormsActon() {
    if(createWebLightFormsAction==null) {
      createWebLightFormsAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          executeProcedure("CreateWebLight");
        }
      };

      setupAction(createWebLightFormsAction, null, null, null, "menu.bank.createWebLightFormsAction", "menu.bank.createWebLightFormsAction", false);
    }

    return createWebLightFormsAction;
  }

//присвоение параметров действиям----------------------------
  public void setupAction(Action action, JComponent comp, KeyStroke acceleratorKey, String imageFilename, String resourcesName, String resourcesDescription, boolean isLocal){
    // Applies only the settings that are non-null. The name key sets NAME and "hint", the
    // accelerator is stored, an icon is loaded from the classpath, and the description key sets
    // the tooltip. With isLocal true the accelerator is also bound in comp's
    // WHEN_IN_FOCUSED_WINDOW map under the action's name, so comp must then be non-null; every
    // call in this class passes false.
    try{
      if (resourcesName!=null){
        action.putValue(Action.NAME, LocaleResources.getString(resourcesName));
        action.putValue("hint", LocaleResources.getString(resourcesName));
      }
      if (acceleratorKey!=null){
        action.putValue(Action.ACCELERATOR_KEY, acceleratorKey);
        if (isLocal){
          comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(acceleratorKey,action.getValue(Action.NAME));
          comp.getActionMap().put(action.getValue(Action.NAME), action);
        }
      }
      if (imageFilename!=null){
        // A missing image resource leaves the action without an icon and raises no error.
        URL imageURL = getClass().getResource(imageFilename);
        if (imageURL!=null){
          action.putValue(Action.SMALL_ICON, new ImageIcon(imageURL));
        }
      }
      if (resourcesDescription!=null){
        action.putValue(Action.SHORT_DESCRIPTION, LocaleResources.getString(resourcesDescription));
      }
    }catch(Exception ex){
      Kernel.getInstance().showError(ex);
    }
  }

}
