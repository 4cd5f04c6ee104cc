/*
 * Shows an array of metamodel objects as a sortable Swing table and turns user edits into
 * "editMetaField" change events for the rest of the program. setTableObject stores the array, and
 * initTable builds one row for each object that passes the SqlFilter. Each row holds plain values
 * and container cells for links, ids, CLOB text and coded numbers, and the model is wrapped in a
 * TableSorter. Filtered-out objects leave no row, so getMetaObject recounts passing objects to map
 * a model row back to its object. Typed keys on container cells open dialogs through linkEdit,
 * clobEdit and decryptionEdit, which publish the chosen value through the kernel's change center.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.ActionController;
import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.controller.listeners.MetaObjectTableMouseListener;
import com.galsavex.wc.constructor2.controller.listeners.MetaObjectTableSelectionListener;
import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.constructor2.formeditor.FEListener;
import com.galsavex.wc.constructor2.model.ServiceBankValue;
import com.galsavex.wc.constructor2.model.table.MetaObjectTableModel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.SettingsXmlRW;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.metamodel.manager.MetaObjectCreator;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FactFormValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserClobValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.report.element.parser.RGPWriter;
import com.galsavex.wc.sqleditor.SqlEditor;
import com.galsavex.wc.sqleditor.SqlEditorListener;
import com.galsavex.wc.sqleditor.filter.SqlFilter;
import com.galsavex.wc.sqleditor.view.SqlResultDialog;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.TableSorter;
import com.galsavex.wc.swing.component.table.container.CLOBContainer;
import com.galsavex.wc.swing.component.table.container.DecryptionContainer;
import com.galsavex.wc.swing.component.table.container.IdContainer;
import com.galsavex.wc.swing.component.table.container.LinkContainer;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.wcexception.WCException;

import java.awt.Event;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ActionMap;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Cells are either raw field values or container objects. The constructor registers a renderer and
 * an editor for each container class, and the sorter gets comparators so those cells can be sorted
 * too.
 */
public class MetaObjectTable extends CustomCellTable {

  /**
   * Keyed by the Integer meta-object type of the first shown object; each value is an ArrayList of
   * Integer column widths in column order, so switching between lists of different object types
   * restores each type's own layout.
   */
  private HashMap columnWidthsMap = new HashMap();
  /**
   * The full, unfiltered array being shown. A null array, an empty array or a null first element
   * gives an empty table. Array indexes match model rows only when the filter drops no earlier
   * object.
   */
  private MetaObject[] tableObject;
  private MetaObjectTableModel model;
  private TableSorter sorter;
  private MetaObjectTableSelectionListener selectionListener;
  private MetaObjectTableMouseListener mouseListener;
  /**
   * Self reference for the anonymous key listener, where this would mean the adapter.
   */
  private MetaObjectTable it;
  /**
   * Created on the first plain CLOB edit and reused afterwards.
   */
  private EditCLOBDialog editCLOBDialog;
  /**
   * Created on first use by getFEListener and reused for every form-editor session.
   */
  private FEListener feListener;
  /**
   * Decides which objects become rows. initTable and getMetaObject both run it, and the
   * row-to-object mapping holds only while both see the same filter.
   */
  private SqlFilter filter;

  /**
   * Sent as the second argument of every "editMetaField" event fired from this table; defaults to
   * "metatable".
   */
  private String tableEventingString = "metatable";

  public MetaObjectTable() {
    super();

    it = this;
    filter = new SqlFilter(new DefaultMutableTreeNode(), LocaleResources.getLocale());
    model = new MetaObjectTableModel(this);
    // The sorter wraps the model from the start, but initTable installs it as the table's model
    // only when there are objects to show.
    sorter = new TableSorter(model);
    // Keeps the same object selected across a re-sort: presort records the model index of the
    // selected view row, and postsort maps it back to its new view row.
    sorter.addSorterListener(new TableSorter.SorterListener() {

      // Model index captured before sorting, or -1 when nothing was selected.
      private int row;

      public void presort() {
        if (getSelectedRow() > -1)
          row = sorter.modelIndex(getSelectedRow());
        else
          row = -1;
      }

      public void postsort() {
        if (row > -1) {
          // Fires a "select" change with the object at the recorded model index, so listeners hear
          // about the selection after the rows move.
          Kernel.getInstance().getChangeCenter().firePropertyChange("select", "table", tableObject[row]);
          // viewIndex converts the model index to the row's place after sorting. For example,
          // model row 4 that sorts to the top becomes view row 0, which scrollToSelected selects
          // and brings into view.
          scrollToSelected(sorter.viewIndex(row));
        }
      }
    });

    // The default comparators go in first, then each container class gets its own. The container
    // instances here act only as comparators, so their contents are null or -1.
    sorter.initDefaultComparators();
    sorter.setColumnComparator(LinkContainer.class, new LinkContainer(null, -1));
    sorter.setColumnComparator(IdContainer.class, new IdContainer(null));
    sorter.setColumnComparator(DecryptionContainer.class, new DecryptionContainer(-1, null));

    // Single selection matters because every editing method works from getSelectedRow alone.
    selectionListener = new MetaObjectTableSelectionListener();
    getSelectionModel().addListSelectionListener(selectionListener);
    setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

    mouseListener = new MetaObjectTableMouseListener();
    addFocusListener(Kernel.getInstance().getFocusListener());
    addMouseListener(mouseListener);
    // Typing into a container cell opens that cell's dialog instead of editing text in place.
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        int selectedColumn = it.getSelectedColumn();
        int selectedRow = it.getSelectedRow();

        // The range '0'..'z' covers digits, Latin letters and the symbols between them, and
        // 'А'..'я' covers the basic Cyrillic alphabet. F2 opens the dialog without adding a
        // character.
        if (selectedRow > -1 && selectedColumn > -1
          && ((e.getKeyChar() >= '0' && e.getKeyChar() <= 'z')
          || (e.getKeyChar() >= 'А' && e.getKeyChar() <= 'я')
          || e.getKeyCode() == KeyEvent.VK_F2)) {
          if (it.getValueAt(selectedRow, selectedColumn) instanceof LinkContainer) {
            // The typed character is passed on so the dialog starts with the current link name
            // plus that character; for F2 an empty string is passed. For example, pressing 'b' on
            // a link named "Roads" starts the dialog with "Roadsb".
            linkEdit("" + (e.getKeyCode() == KeyEvent.VK_F2 ? "" : e.getKeyChar()));
          } else if (it.getValueAt(selectedRow, selectedColumn) instanceof CLOBContainer) {
            // CLOB cells ignore the typed character and open the whole text in the matching
            // editor.
            clobEdit();
          } else if (it.getValueAt(selectedRow, selectedColumn) instanceof DecryptionContainer) {
            // As with links, the typed character is appended to the cell's current text in the
            // dialog.
            decryptionEdit("" + (e.getKeyCode() == KeyEvent.VK_F2 ? "" : e.getKeyChar()));
          }
        }
      }
    });

    // Each container class gets a renderer and an editor built on a text field, and the two
    // useSpec calls turn this per-class lookup on.
    setSpecRenderer(LinkContainer.class, new LinkCellRenderer());
    setSpecEditor(LinkContainer.class, new LinkCellEditor(new JTextField()));
    setSpecRenderer(CLOBContainer.class, new CLOBCellRenderer());
    setSpecEditor(CLOBContainer.class, new CLOBCellEditor(new JTextField()));
    setSpecRenderer(DecryptionContainer.class, new DecryptionCellRenderer());
    setSpecEditor(DecryptionContainer.class, new DecryptionCellEditor(new JTextField()));
    useSpecRenderers(true);
    useSpecEditors(true);
    // With auto-resize off, widths come from saveColumnWidths, loadColumnWidths or setColumnsWidth
    // instead of being stretched to the viewport.
    setAutoResizeMode(AUTO_RESIZE_OFF);

    // Bindings go into the parent of the ancestor input map, so they act as fallbacks for anything
    // bound in the table's own map. Both the Insert/Delete keys and Ctrl+C/X/V are mapped.
    InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).getParent();
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, Event.CTRL_MASK), "copy-to-clipboard");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK), "copy-to-clipboard");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, Event.SHIFT_MASK), "cut-to-clipboard");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK), "cut-to-clipboard");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, Event.SHIFT_MASK), "paste-from-clipboard");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK), "paste-from-clipboard");
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
    // Each action is registered under its own "nik" value. That value must equal the names bound
    // above, such as "copy-to-clipboard", for the keys to reach the kernel's shared actions.
    ActionMap actionMap = getActionMap().getParent();
    ActionController actionController = Kernel.getInstance().getActionController();
    actionMap.put(actionController.getCutAction().getValue("nik"), actionController.getCutAction());
    actionMap.put(actionController.getCopyAction().getValue("nik"), actionController.getCopyAction());
    actionMap.put(actionController.getPasteAction().getValue("nik"), actionController.getPasteAction());
    actionMap.put(actionController.getDeleteAction().getValue("nik"), actionController.getDeleteAction());
  }

  /**
   * Replaces the shown objects but keeps column widths. Widths are saved under the old first
   * object's type, the rows are rebuilt, and widths stored for the new type are applied again.
   */
  public void setTableObject(MetaObject[] tableObject) {
    if (isEditing()) {
      // An open cell editor is stopped first, so its pending value is committed against the old
      // rows before the model is replaced.
      getCellEditor().stopCellEditing();
      System.out.println();
    }
    // temporarily saving column widths
    saveColumnWidths();

    this.tableObject = tableObject;
    initTable();

    // retrieving column widths
    loadColumnWidths();
  }

  /**
   * Selects the given view row and scrolls only as far as needed. All rows are taken to share
   * getRowHeight, so row r spans y = r*h to (r+1)*h. For example, with h = 16 and row 9,
   * selectionYpos is 160 and the row's top is 144.
   */
  public void scrollToSelected(int row) {
    getSelectionModel().setSelectionInterval(row, row);

    int selectionYpos = getRowHeight() * (row + 1);
    Rectangle visibleRect = getVisibleRect();

    // Row above the visible area: move the view so the row's top is at the top of the viewport.
    if (selectionYpos - getRowHeight() < visibleRect.y) {
      visibleRect.setLocation(visibleRect.x, selectionYpos - getRowHeight());
      scrollRectToVisible(visibleRect);
    } else if (selectionYpos > visibleRect.y + visibleRect.height) {
      visibleRect.setLocation(visibleRect.x, selectionYpos - visibleRect.height);
      scrollRectToVisible(visibleRect);
    }
  }

  /**
   * Nothing is stored for a null or empty list, because the map key comes from the first object's
   * type.
   */
  private void saveColumnWidths() {
    if (tableObject == null || tableObject.length <= 0 || tableObject[0] == null) {
      return;
    }
    ArrayList columnsWidth = new ArrayList(getColumnCount());
    for (int i = 0; i < getColumnCount(); i++) {
      int columnWidth = getColumnModel().getColumn(i).getWidth();
      columnsWidth.add(new Integer(columnWidth));
    }
    // Replaces any earlier width list stored for the same type.
    columnWidthsMap.put(new Integer(tableObject[0].getMetaObjectType()), columnsWidth);
  }

  /**
   * Applies stored widths as preferred widths; with auto-resize off, these become the shown
   * widths.
   */
  private void loadColumnWidths() {
    if (tableObject == null || tableObject.length <= 0 || tableObject[0] == null) {
      return;
    }
    Object columnsWidth = columnWidthsMap.get(new Integer(tableObject[0].getMetaObjectType()));
    if (columnsWidth != null) {
      // The stored list is read by the current column count, so a type's field count must not
      // change between saving and loading.
      for (int i = 0; i < getColumnCount(); i++) {
        int columnWidth = ((Integer) ((ArrayList) columnsWidth).get(i)).intValue();
        getColumnModel().getColumn(i).setPreferredWidth(columnWidth);
      }
    } else
      setColumnsWidth((Graphics2D) Kernel.getInstance().getMainFrame().getGraphics());
  }

  /**
   * Rebuilds the model from tableObject. Headers come from the first object's field names, looked
   * up as "tablehead." plus the lower-cased name, so every object is expected to share that field
   * layout. With nothing to show, an empty model is installed directly, without the sorter.
   */
  public void initTable() {

    // Формирование метаданных
    if (tableObject != null && tableObject.length > 0 && tableObject[0] != null) {
      String[] metaObjectFieldNames = tableObject[0].getMetaObjectFieldNames();
      Vector columns = new Vector(metaObjectFieldNames.length);
      for (int i = 0; i < metaObjectFieldNames.length; i++) {
        columns.add(LocaleResources.getString("tablehead." + metaObjectFieldNames[i].toLowerCase()));
      }

      // Заполнение данными
      Vector data = new Vector(tableObject.length);
      DbmsClientInterface dbmsClient = Kernel.getInstance().getDbmsClient();
      // The try wraps one object per loop pass. A WCException from the filter or from resolving a
      // link shows an error and skips only that object's row; the other rows are still built.
      for (int i = 0; i < tableObject.length; i++) try {
        // Если записи удовлетворяют фильтру
        if (filter.filter(tableObject[i], dbmsClient)) {
          // Each entry holds a linked object type at [0] and the index of the field holding the
          // link id at [1].
          int[][] linkedObjectTypes = tableObject[i].getLinkedObjectTypes();
          Object[] metaObjectFieldValues = tableObject[i].getMetaObjectFieldValues();
          Vector row = new Vector(metaObjectFieldValues.length);
          for (int j = 0; j < metaObjectFieldValues.length; j++) {
            // Проверяем, нужно ли выставить LinkContainer
            int linkField = isLinkedField(linkedObjectTypes, j);
            // The cell kind is checked in a fixed order: link field first, then field 0 as the id,
            // then CLOB fields, then the coded fields of particular value classes, and otherwise
            // the raw value. A link field at index 0 therefore shows as a link, not an id.
            if (linkField > -1) {
              Object linkedById;
              // Link fields hold Integer ids. An id of 0 shows as an empty link name without any
              // lookup.
              if (((Integer) metaObjectFieldValues[j]).intValue() == 0) {
                linkedById = "";
              } else {

                linkedById = tableObject[i].getLinkedById(linkedObjectTypes[linkField][0],
                        linkedObjectTypes[linkField][1]);
                // An id that resolves to no object also shows as an empty name.
                if (linkedById == null)
                  linkedById = "";
              }
              row.add(new LinkContainer(linkedById, linkedObjectTypes[linkField][0]));
            } else if (j == 0) {
              row.add(new IdContainer(metaObjectFieldValues[j]));
            } else if (tableObject[i].getMetaObjectFieldTypes()[j] == FieldTypes.CLOB) {
              row.add(new CLOBContainer((String) metaObjectFieldValues[j]));
            } else if (tableObject[i] instanceof TableFieldValue && j == TableFieldValue.LOGICALTYPE) {
              // Coded integer fields keep their number for sorting and editing. They show text
              // from a resource key made of a prefix and the number; for example, value 3 looks up
              // "logicalfieldtype_decryption.3".
              row.add(new DecryptionContainer(((Integer) metaObjectFieldValues[j]).intValue(), LocaleResources
                      .getString("logicalfieldtype_decryption." + ((Integer) metaObjectFieldValues[j]).intValue())));
            } else if (tableObject[i] instanceof TableFieldValue && j == TableFieldValue.TYPE) {
              row.add(new DecryptionContainer(((Integer) metaObjectFieldValues[j]).intValue(), LocaleResources
                      .getString("fieldtype_decryption." + ((Integer) metaObjectFieldValues[j]).intValue())));
            } else if (tableObject[i] instanceof SQLValue && j == SQLValue.TYPE) {
              row.add(new DecryptionContainer(((Integer) metaObjectFieldValues[j]).intValue(), LocaleResources
                      .getString("sqltype_decryption." + ((Integer) metaObjectFieldValues[j]).intValue())));
            } else if (tableObject[i] instanceof ReportValue && j == ReportValue.EXECTYPE) {
              row.add(new DecryptionContainer(((Integer) metaObjectFieldValues[j]).intValue(), LocaleResources
                      .getString("rep_exec_type_decryption." + ((Integer) metaObjectFieldValues[j]).intValue())));
            } else if (tableObject[i] instanceof ReportValue && j == ReportValue.LOGICALTYPE) {
              row.add(new DecryptionContainer(((Integer) metaObjectFieldValues[j]).intValue(), LocaleResources
                      .getString("rep_logic_type_decryption." + ((Integer) metaObjectFieldValues[j]).intValue())));
            } else if ((tableObject[i] instanceof XmlValue && j == XmlValue.TYPE)
                    || (tableObject[i] instanceof UserClobValue && j == UserClobValue.TYPE)) {
              row.add(new DecryptionContainer(((Integer) metaObjectFieldValues[j]).intValue(), LocaleResources
                      .getString("xml_type_decryption." + ((Integer) metaObjectFieldValues[j]).intValue())));
            } else if (tableObject[i] instanceof TableValue && j == TableValue.LOGICALTYPE) {
              row.add(new DecryptionContainer(((Integer) metaObjectFieldValues[j]).intValue(), LocaleResources
                      .getString("table_logic_type_decryption." + ((Integer) metaObjectFieldValues[j]).intValue())));
            } else if (tableObject[i] instanceof FactDscrValue && j == FactDscrValue.LOGICALTYPE) {
              row.add(new DecryptionContainer(((Integer) metaObjectFieldValues[j]).intValue(), LocaleResources
                      .getString("factdscr_logicalype_decryption." + ((Integer) metaObjectFieldValues[j]).intValue())));
            } else {
              row.add(metaObjectFieldValues[j]);
            }
          }
          // Model rows are appended in array order, skipping filtered objects; getMetaObject
          // depends on this order.
          data.add(row);
        }
      } catch (WCException e) {
        Kernel.getInstance().showError(e);
      }

      // The sorter is attached to the refilled model and to the header, so header clicks sort, and
      // then becomes the table's model. After this, the table shows sorter rows and
      // sorter.modelIndex maps them back to model rows.
      model.setDataVector(data, columns);
      sorter.setTableModel(model);
      sorter.setTableHeader(getTableHeader());
      setModel(sorter);
    } else {
      model.setDataVector(new Vector(), new Vector());
      setModel(model);
    }
  }

  /**
   * Returns the position in linkedObjectTypes of the first entry whose field index equals
   * fieldIndex, or -1 when none matches or the array is null. For example, {{5, 2}, {7, 4}} with
   * fieldIndex 4 gives 1.
   */
  private int isLinkedField(int[][] linkedObjectTypes, int fieldIndex) {
    if (linkedObjectTypes != null) {
      for (int i = 0; i < linkedObjectTypes.length; i++) {
        if (linkedObjectTypes[i][1] == fieldIndex) {
          return i;
        }
      }
      return -1;
    } else {
      return -1;
    }
  }

  public TableSorter getSorter() {
    return sorter;
  }

  public MetaObject[] getTableObject() {
    return tableObject;
  }

  /**
   * Linear search by equals over the whole array, including objects the filter hides; null slots
   * are skipped.
   */
  public boolean contains(MetaObject metaObject) {
    if (tableObject != null) {
      for (int i = 0; i < tableObject.length; i++)
        if (tableObject[i] != null && tableObject[i].equals(metaObject)) return true;
    }
    return false;
  }

  /**
   * Maps a model row back to its object by walking tableObject and counting only objects that pass
   * the filter, the same order initTable used to build rows. For example, if objects 0 and 2 pass
   * and 1 fails, model row 1 gives tableObject[2]. Returns null when the row is past the last
   * passing object. An object whose filter call throws is skipped here just as in initTable.
   */
  public MetaObject getMetaObject(int modelRow) {
    int visibleRow = 0;
    DbmsClientInterface dbmsClient = Kernel.getInstance().getDbmsClient();
    for (int i = 0; i < tableObject.length; i++) try {
      if (filter.filter(tableObject[i], dbmsClient)) {
        // The post-increment compares the count before this object, so the first passing object
        // matches row 0.
        if (visibleRow++ == modelRow) {
          return tableObject[i];
        }
      }
    } catch (WCException e) {
      Kernel.getInstance().showError(e);
    }
    return null;
  }

  public SqlFilter getFilter() {
    return filter;
  }

  /**
   * Only stores the filter; initTable must run again before the rows reflect it.
   */
  public void setFilter(SqlFilter filter) {
    this.filter = filter;
  }

  /**
   * Looks up the object by equals and writes value into model cell (row, c), where row is the
   * object's index in tableObject. Returns whether the model then reports a change. When the
   * object is not found, nothing is written and false is returned.
   */
  public boolean updateObject(MetaObject object, int c, Object value) {
    boolean changed = false;
    int row = 0;
    for (; row < tableObject.length; row++) {
      if (tableObject[row].equals(object)) {
        changed = true;
        break;
      }
    }

    if (changed) {
      // Marks the object as the kernel's edit object before the model write.
      Kernel.getInstance().setEditObject(object);
      model.setValueAt(value, row, c);
      changed = model.isChanged();
    }
    return changed;
  }

  public MouseListener getMouseListener() {
    return mouseListener;
  }

  /**
   * Opens the editor that fits the selected CLOB cell's object: the SQL editor for SQLValue, the
   * paint-settings viewer for layer-settings XmlValue, the form editor for FactFormValue, and a
   * plain text dialog otherwise. Results go through doChanges; the SQL editor reports later
   * through its listener instead.
   */
  public void clobEdit() {
    int selectedRow = getSelectedRow();
    if (selectedRow > -1) {
      TableSorter sorter = getSorter();
      // The model holds only the rows that pass the filter; row is the object's place in tableObject.
      int row = Arrays.asList(tableObject).indexOf(getMetaObject(sorter.modelIndex(selectedRow)));
      Object value = getValueAt(selectedRow, getSelectedColumn());
      if (value instanceof CLOBContainer) {
        String text = null;
        SQLValue sqlValue = null;
        if (tableObject[row] instanceof SQLValue) {
          // The SQL editor opens against the model selected in the tree, or 0 when the tree
          // reports -1.
          int treeSelectedModelId = Kernel.getInstance().getCurrentFrame().getTree().getSelectedModelId();
          if (treeSelectedModelId == -1) treeSelectedModelId = 0;

          SqlEditor sqlEditor;
          try {
            sqlEditor = new SqlEditor(Kernel.getInstance().getSessionInstance(), Kernel.getInstance()
                    .getSuperMetaModelManager(), (SQLValue) tableObject[row], treeSelectedModelId);
          } catch (WCException e) {
            Kernel.getInstance().showError(e);
            return;
          }
          // saveSql can run long after clobEdit has returned, so doChanges then uses whatever cell
          // is selected at that moment.
          sqlEditor.setListener(new SqlEditorListener() {
            public void saveSql(SQLValue sql) {
              if (sql != null) {
                doChanges(sql, sql.getQuery());
              }
            }

            // Result dialogs are added to the desktop pane; a failure to select them is ignored.
            public void showResultTable(SqlResultDialog dialog) {
              dialog.setVisible(true);
              Kernel.getInstance().getDesktopPane().add(dialog);
              try {
                dialog.setSelected(true);
              } catch (Exception e) {
              }
            }
          });
          // The editor is shown and clobEdit returns right away; any change arrives later through
          // saveSql.
          sqlEditor.setVisible(true);
          Kernel.getInstance().getDesktopPane().add(sqlEditor);
          try {
            sqlEditor.setSelected(true);
          } catch (Exception e) {
          }
          return;
        } else if (tableObject[row] instanceof XmlValue) {
          XmlValue xmlValue = (XmlValue) tableObject[row];
          // Only layer settings get the graphical editor. Any other XML type falls through to the
          // plain text dialog below.
          if (xmlValue.getType().equals(ClobType.LayerSettings)) {
            final LayerSettings settings = new LayerSettings();
            // заполняем данные
            String xmlData = xmlValue.getXmlData();
            // Stored XML is read with SAX into a fresh LayerSettings; only ATTRIBUTES elements, in
            // any letter case, are applied. An empty string keeps the defaults. A parse error is
            // shown, but the editor still opens with whatever was read before it.
            if (xmlData.length() > 0) {
              try {
                InputSource inputSource = new InputSource(new StringReader(xmlData));
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                // With this feature set, any document that contains a DOCTYPE declaration fails to
                // parse and ends up in the catch below.
                saxParserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                SAXParser saxParser = saxParserFactory.newSAXParser();
                saxParser.parse(inputSource, new DefaultHandler() {
                  public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if (qName.equalsIgnoreCase("ATTRIBUTES")) {
                      SettingsXmlRW.parseLayerAttributes(attributes, settings);
                    }
                  }
                });
              } catch (Exception e) {
                Kernel.getInstance().showError(e);
              }
            }

            // The viewer works on a GraphicObject, so one is built to carry the settings, with a
            // parent that holds new MapSettings.
            GraphicObject gm = new GraphicObject();
            GraphicObject parentGm = new GraphicObject();
            parentGm.setSettings(new MapSettings());
            gm.setParent(parentGm);
            gm.setSettings(settings);
            int result = Kernel.getInstance().getPaintSettingsViewer().work("Настройки слоя", gm);
            // A result of 0 leaves text null, and doChanges then fires nothing. Any other result
            // writes the edited settings back as XML with RGPWriter.
            if (result != 0) {
              StringWriter stringWriter = new StringWriter();
              SAXTransformerFactory factory = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
              try {
                TransformerHandler handler = factory.newTransformerHandler();
                // The encoding property only sets the XML declaration; output goes to a
                // StringWriter as characters.
                handler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-16");
                handler.setResult(new StreamResult(stringWriter));
                handler.startDocument();
                RGPWriter rgpWriter = new RGPWriter(null);
                rgpWriter.writeLayerAttributes(handler, gm.getSettings(false), null);
                handler.endDocument();
              } catch (Exception e) {
                Kernel.getInstance().showError(e);
              }
              String xml = stringWriter.toString();
              text = xml;
            }
            // sqlValue is null on this path; doChanges reads it only for SQLValue rows.
            doChanges(sqlValue, text);
            return;
          }
        } else if (tableObject[row] instanceof FactFormValue) {
          FactFormValue formValue = (FactFormValue) tableObject[row];
          // The form editor is given the fact description that the form's fact description id
          // points to.
          FactDscrValue factDscr = FactDscrValue.getFactDscr(formValue.getFactDscrId(), Kernel.getInstance()
                  .getSuperMetaModelManager());
          // The shared listener is installed before work runs. A non-null return value from work
          // is also fired through doChanges.
          FEKernel.getInstance().setFeListener(getFEListener());
          text = FEKernel.getInstance().work(factDscr, ((CLOBContainer) value).getData());
          doChanges(sqlValue, text);
          return;
        }
        // Plain text fallback, including XmlValue of other types. A null result fires nothing in
        // doChanges.
        if (editCLOBDialog == null) editCLOBDialog = new EditCLOBDialog(Kernel.getInstance().getMainFrame());
        text = editCLOBDialog.work(((CLOBContainer) value).getData());
        doChanges(sqlValue, text);
      }
    }
  }

  /**
   * Fires an "editMetaField" event holding [object, column, new CLOBContainer] for the cell
   * selected at call time; the row and column are not passed in. Null text counts as no change.
   */
  private void doChanges(SQLValue sqlValue, String text) {
    int selectedRow = getSelectedRow();
    if (selectedRow > -1) {
      TableSorter sorter = getSorter();
      int row = Arrays.asList(tableObject).indexOf(getMetaObject(sorter.modelIndex(selectedRow)));
      if (text != null) {
        // The same list is cleared and refilled for the extra SQL events, so listeners must read
        // it during the call and not keep it.
        ArrayList changeObj = new ArrayList(3);
        MetaObject object = tableObject[row];
        changeObj.add(object);
        changeObj.add(new Integer(getSelectedColumn()));
        changeObj.add(new CLOBContainer(text));
        Kernel.getInstance().getChangeCenter()
                .firePropertyChange("editMetaField", getTableEventingString(), changeObj);

        // SQL rows also fire events setting column 1 to sqlValue's name and column 3 to its
        // description. Only saveSql passes a non-null sqlValue to this method.
        if (tableObject[row] instanceof SQLValue) {
          // Добавим обязательное изменение имени sql
          changeObj.clear();
          changeObj.add(object);
          changeObj.add(new Integer(1));
          changeObj.add(sqlValue.getName());
          Kernel.getInstance().getChangeCenter()
                  .firePropertyChange("editMetaField", getTableEventingString(), changeObj);
          // И комментария
          changeObj.clear();
          changeObj.add(object);
          changeObj.add(new Integer(3));
          changeObj.add(sqlValue.getDescription());
          Kernel.getInstance().getChangeCenter()
                  .firePropertyChange("editMetaField", getTableEventingString(), changeObj);
        }
      }
    }
  }

  /**
   * Offers a fixed list of codes for the selected coded cell and fires the chosen
   * DecryptionContainer as an "editMetaField" event. The list depends on the object's class and
   * the selected column index; any other pair gives an empty list.
   */
  public void decryptionEdit(String c) {
    int selectedRow = getSelectedRow();
    if (selectedRow > -1) {
      TableSorter sorter = getSorter();
      int row = Arrays.asList(tableObject).indexOf(getMetaObject(sorter.modelIndex(selectedRow)));
      Object value = getValueAt(selectedRow, getSelectedColumn());
      if (value instanceof DecryptionContainer) {
        Vector decryptionObjects = new Vector();

        // The dialog returns a position in this list, not a code, so list order matters. This list
        // runs 0, then 2 through 20.
        if (tableObject[row] instanceof TableFieldValue && getSelectedColumn() == 8) {
          decryptionObjects.add(new DecryptionContainer(0, LocaleResources
                  .getString("logicalfieldtype_decryption." + String.valueOf(0))));
          decryptionObjects.add(new DecryptionContainer(2, LocaleResources
                  .getString("logicalfieldtype_decryption." + String.valueOf(2))));
          decryptionObjects.add(new DecryptionContainer(3, LocaleResources
                  .getString("logicalfieldtype_decryption." + String.valueOf(3))));
          decryptionObjects.add(new DecryptionContainer(4, LocaleResources
                  .getString("logicalfieldtype_decryption." + String.valueOf(4))));
          decryptionObjects.add(new DecryptionContainer(5, LocaleResources
                  .getString("logicalfieldtype_decryption." + String.valueOf(5))));
          decryptionObjects.add(new DecryptionContainer(6, LocaleResources
                  .getString("logicalfieldtype_decryption." + String.valueOf(6))));
          decryptionObjects.add(new DecryptionContainer(7, LocaleResources
                  .getString("logicalfieldtype_decryption." + String.valueOf(7))));
          decryptionObjects.add(new DecryptionContainer(8, LocaleResources
                  .getString("logicalfieldtype_decryption." + String.valueOf(8))));
          decryptionObjects.add(new DecryptionContainer(9, LocaleResources
                  .getString("logicalfieldtype_decryption." + String.valueOf(9))));
          decryptionObjects.add(new DecryptionContainer(10, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(10))));
          decryptionObjects.add(new DecryptionContainer(11, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(11))));
          decryptionObjects.add(new DecryptionContainer(12, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(12))));
          decryptionObjects.add(new DecryptionContainer(13, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(13))));
          decryptionObjects.add(new DecryptionContainer(14, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(14))));
          decryptionObjects.add(new DecryptionContainer(15, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(15))));
          decryptionObjects.add(new DecryptionContainer(16, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(16))));
          decryptionObjects.add(new DecryptionContainer(17, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(17))));
          decryptionObjects.add(new DecryptionContainer(18, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(18))));
          decryptionObjects.add(new DecryptionContainer(19, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(19))));
          decryptionObjects.add(new DecryptionContainer(20, LocaleResources.getString("logicalfieldtype_decryption."
                  + String.valueOf(20))));
        }
        // This list runs -1 through 8.
        if (tableObject[row] instanceof TableFieldValue && getSelectedColumn() == 6) {
          decryptionObjects.add(new DecryptionContainer(-1, LocaleResources
                  .getString("fieldtype_decryption." + String.valueOf(-1))));
          decryptionObjects.add(new DecryptionContainer(0, LocaleResources.getString("fieldtype_decryption."
                  + String.valueOf(0))));
          decryptionObjects.add(new DecryptionContainer(1, LocaleResources.getString("fieldtype_decryption."
                  + String.valueOf(1))));
          decryptionObjects.add(new DecryptionContainer(2, LocaleResources.getString("fieldtype_decryption."
                  + String.valueOf(2))));
          decryptionObjects.add(new DecryptionContainer(3, LocaleResources.getString("fieldtype_decryption."
                  + String.valueOf(3))));
          decryptionObjects.add(new DecryptionContainer(4, LocaleResources.getString("fieldtype_decryption."
                  + String.valueOf(4))));
          decryptionObjects.add(new DecryptionContainer(5, LocaleResources.getString("fieldtype_decryption."
                  + String.valueOf(5))));
          decryptionObjects.add(new DecryptionContainer(6, LocaleResources.getString("fieldtype_decryption."
                  + String.valueOf(6))));
          decryptionObjects.add(new DecryptionContainer(7, LocaleResources.getString("fieldtype_decryption."
                  + String.valueOf(7))));
          decryptionObjects.add(new DecryptionContainer(8, LocaleResources.getString("fieldtype_decryption."
                  + String.valueOf(8))));
        }
        if (tableObject[row] instanceof SQLValue && getSelectedColumn() == 2) {
          decryptionObjects.add(new DecryptionContainer(0,
                  LocaleResources.getString("sqltype_decryption." + String.valueOf(0))));
          decryptionObjects.add(new DecryptionContainer(1,
                  LocaleResources.getString("sqltype_decryption." + String.valueOf(1))));
          decryptionObjects.add(new DecryptionContainer(2,
                  LocaleResources.getString("sqltype_decryption." + String.valueOf(2))));
        }
        // Report codes are listed as 0, 3, 1, 2, so a dialog index of 1 selects code 3.
        if (tableObject[row] instanceof ReportValue && getSelectedColumn() == 2) {
          decryptionObjects.add(new DecryptionContainer(0, LocaleResources.getString("rep_exec_type_decryption."
                  + String.valueOf(0))));
          decryptionObjects.add(new DecryptionContainer(3, LocaleResources.getString("rep_exec_type_decryption."
                  + String.valueOf(3))));
          decryptionObjects.add(new DecryptionContainer(1, LocaleResources.getString("rep_exec_type_decryption."
                  + String.valueOf(1))));
          decryptionObjects.add(new DecryptionContainer(2, LocaleResources.getString("rep_exec_type_decryption."
                  + String.valueOf(2))));
        }
        if (tableObject[row] instanceof ReportValue && getSelectedColumn() == 3) {
          decryptionObjects.add(new DecryptionContainer(0, LocaleResources.getString("rep_logic_type_decryption."
                  + String.valueOf(0))));
          decryptionObjects.add(new DecryptionContainer(3, LocaleResources.getString("rep_logic_type_decryption."
                  + String.valueOf(3))));
          decryptionObjects.add(new DecryptionContainer(1, LocaleResources.getString("rep_logic_type_decryption."
                  + String.valueOf(1))));
          decryptionObjects.add(new DecryptionContainer(2, LocaleResources.getString("rep_logic_type_decryption."
                  + String.valueOf(2))));
        }
        // XmlValue and UserClobValue share the codes 1 through 6.
        if ((tableObject[row] instanceof XmlValue && getSelectedColumn() == 2)
                || (tableObject[row] instanceof UserClobValue && getSelectedColumn() == 2)) {
          decryptionObjects.add(new DecryptionContainer(1,
                  LocaleResources.getString("xml_type_decryption." + String.valueOf(1))));
          decryptionObjects.add(new DecryptionContainer(2,
                  LocaleResources.getString("xml_type_decryption." + String.valueOf(2))));
          decryptionObjects.add(new DecryptionContainer(3,
                  LocaleResources.getString("xml_type_decryption." + String.valueOf(3))));
          decryptionObjects.add(new DecryptionContainer(4,
                  LocaleResources.getString("xml_type_decryption." + String.valueOf(4))));
          decryptionObjects.add(new DecryptionContainer(5,
                  LocaleResources.getString("xml_type_decryption." + String.valueOf(5))));
          decryptionObjects.add(new DecryptionContainer(6,
                  LocaleResources.getString("xml_type_decryption." + String.valueOf(6))));
        }

        if (tableObject[row] instanceof TableValue && getSelectedColumn() == 5) {
          decryptionObjects.add(new DecryptionContainer(0, LocaleResources.getString("table_logic_type_decryption."
                  + String.valueOf(0))));
          decryptionObjects.add(new DecryptionContainer(1, LocaleResources.getString("table_logic_type_decryption."
                  + String.valueOf(1))));
          decryptionObjects.add(new DecryptionContainer(2, LocaleResources.getString("table_logic_type_decryption."
                  + String.valueOf(2))));
          decryptionObjects.add(new DecryptionContainer(3, LocaleResources.getString("table_logic_type_decryption."
                  + String.valueOf(3))));
          decryptionObjects.add(new DecryptionContainer(4, LocaleResources.getString("table_logic_type_decryption."
                  + String.valueOf(4))));
          decryptionObjects.add(new DecryptionContainer(5, LocaleResources.getString("table_logic_type_decryption."
                  + String.valueOf(5))));
          decryptionObjects.add(new DecryptionContainer(6, LocaleResources.getString("table_logic_type_decryption."
                  + String.valueOf(6))));
          decryptionObjects.add(new DecryptionContainer(7, LocaleResources.getString("table_logic_type_decryption."
                  + String.valueOf(7))));
        }

        if (tableObject[row] instanceof FactDscrValue && getSelectedColumn() == 4) {
          decryptionObjects.add(new DecryptionContainer(0, LocaleResources.getString("factdscr_logicalype_decryption."
                  + String.valueOf(0))));

          decryptionObjects.add(new DecryptionContainer(1, LocaleResources.getString("factdscr_logicalype_decryption."
                  + String.valueOf(1))));
        }

        // A new dialog is built on each call and starts with the cell value's string form plus the
        // typed character. Only a non-negative returned index fires an event.
        EditLinkDialog dialog = new EditLinkDialog(Kernel.getInstance().getMainFrame());
        dialog.setLocationRelativeTo(Kernel.getInstance().getMainFrame());
        dialog.setSize(200, dialog.getHeight());
        int index = dialog.work(value + c, decryptionObjects, LocaleResources.getString("label.new_value"));
        if (index > -1) {
          ArrayList changeObj = new ArrayList(3);
          MetaObject object = tableObject[row];
          changeObj.add(object);
          changeObj.add(new Integer(getSelectedColumn()));
          // The event carries the chosen container itself, holding both the code and its text.
          changeObj.add(decryptionObjects.get(index));
          Kernel.getInstance().getChangeCenter()
                  .firePropertyChange("editMetaField", getTableEventingString(), changeObj);
        }
      }
    }
  }

  /**
   * Lets the user pick a link target from all objects of the link's type, then fires the choice,
   * or a newly created object, as an "editMetaField" event. The object is found with getMetaObject
   * on the model row.
   */
  public void linkEdit(String c) {
    int selectedRow = getSelectedRow();
    if (selectedRow > -1) {
      TableSorter sorter = getSorter();
      int row = sorter.modelIndex(selectedRow);
      Object value = getValueAt(selectedRow, getSelectedColumn());
      if (value instanceof LinkContainer) {
        MetaObject metaObject = getMetaObject(row);
        int type = ((LinkContainer) value).getType();

        // Service bank rows, and fact descriptions with no GRAPHIC_ID attribute when the link type
        // is LAYER, are refused with a message before any list is built.
        if (metaObject instanceof ServiceBankValue) {
          JOptionPane
                  .showMessageDialog(Kernel.getInstance().getMainFrame(), "Служебный банк не может входить в какую либо"
                          + " группу.", "Редактирование аттрибутов банка", JOptionPane.INFORMATION_MESSAGE);
          return;
        }

        if (metaObject instanceof FactDscrValue && type == MetaObjectTypes.LAYER
                && ((FactDscrValue) metaObject).getFactDscrAttrIdByLogicalType(FieldLogicalType.GRAPHIC_ID) == null) {
          JOptionPane.showMessageDialog(Kernel.getInstance().getMainFrame(),
                  "Выбранный факт не может содержать графику.", "Редактирование аттрибутов факта",
                  JOptionPane.INFORMATION_MESSAGE);
          return;
        }

        Vector links = new Vector();
        List allTableObjects;
        // Table fields are listed as "table.field"; for example, field NAME of table ROADS shows
        // as "ROADS.NAME". Inside these loops the local it hides the field it.
        if (type == MetaObjectTypes.TABLEFIELD) {
          // поля таблиц показываются с префиксом имени таблицы
          List tables = MetaObject.getAllObjects(MetaObjectTypes.TABLE, metaObject.getMetaModelManager());
          Map tableIdMap = new HashMap(tables.size());
          for (Iterator it = tables.iterator(); it.hasNext();) {
            TableValue table = (TableValue) it.next();
            tableIdMap.put(table.getObjectId(), table.getName() + '.');
          }
          // Copied into a new ArrayList so that it.remove below changes only this list.
          allTableObjects = new ArrayList(MetaObject.getAllObjects(type, metaObject.getMetaModelManager()));
          for (Iterator it = allTableObjects.iterator(); it.hasNext();) {
            MetaObject field = (MetaObject) it.next();
            String fieldPrefix = (String) tableIdMap.get(field.getMetaObjectFieldValue(TableFieldValue.TABLEID));
            // Fields whose table id matches no table are removed from allTableObjects as well as
            // left out of links, so position i in both lists names the same object.
            if (fieldPrefix != null) links.add(fieldPrefix + field.getName());
            else it.remove();
          }
        } else {
          // Names are added in list order, so index i in links matches allTableObjects.get(i).
          allTableObjects = MetaObject.getAllObjects(type, metaObject.getMetaModelManager());
          for (Iterator it = allTableObjects.iterator(); it.hasNext(); ) {
            links.add(((MetaObject) it.next()).getName());
          }
        }

        EditLinkDialog dialog = new EditLinkDialog(Kernel.getInstance().getMainFrame());
        dialog.setLocationRelativeTo(Kernel.getInstance().getMainFrame());
        dialog.setSize(200, dialog.getHeight());
        int index = dialog.work(((LinkContainer) value).getLinkName() + c, links, LocaleResources
                .getString("label.new_value"));
        // A non-negative index picks an existing object, and -2 creates a new object of the link
        // type through MetaObjectCreator. Any other value does nothing.
        if (index > -1 || index == -2) {
          ArrayList changeObj = new ArrayList(3);
          MetaObject object = metaObject;
          changeObj.add(object);
          changeObj.add(new Integer(getSelectedColumn()));
          MetaObject newObject = null;
          if (index > -1) {
            newObject = (MetaObject) allTableObjects.get(index);
          } else {
            try {
              newObject = MetaObjectCreator.getMetaObjectByType(type);
            } catch (Exception ex) {
              Kernel.getInstance().showError(ex);
              return;
            }
          }
          // The new container takes its type from the chosen object instead of from the cell.
          changeObj.add(new LinkContainer(newObject, newObject.getMetaObjectType()));
          Kernel.getInstance().getChangeCenter()
                  .firePropertyChange("editMetaField", getTableEventingString(), changeObj);
        }
      }
    }
  }

  /**
   * Builds the form-editor save handler once. Its events name the object from the current frame's
   * form table, not this table's selection, together with this table's selected column.
   */
  private FEListener getFEListener() {
    if (feListener == null) {
      feListener = new FEListener() {
        public void save(String text) {
          if (text != null) {
            ArrayList changeObj = new ArrayList(3);
            changeObj.add(Kernel.getInstance().getCurrentFrame().getFormTable().getTableObject());
            changeObj.add(new Integer(getSelectedColumn()));
            changeObj.add(new CLOBContainer(text));
            Kernel.getInstance().getChangeCenter()
                    .firePropertyChange("editMetaField", getTableEventingString(), changeObj);
          }
        }
      };
    }

    return feListener;
  }

  public String getTableEventingString() {
    return tableEventingString;
  }

  /**
   * Changes the second argument of every later "editMetaField" event fired from this table.
   */
  public void setTableEventingString(String tableEventingString) {
    this.tableEventingString = tableEventingString;
  }
}
