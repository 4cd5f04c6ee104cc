/*
 * A modal dialog where the user edits one search condition on a metamodel type and then searches
 * the current internal frame's tree for a matching node. Call initializeFind before the dialog is
 * used: it sets initSuccess, and until then updateFindData ignores events from the type combo and
 * checkbox. initializeFind either reloads the filter stored in Kernel or starts a new one, and
 * updateFindData rebuilds the field chooser and filter when the type or the "all types" choice
 * changes. updateFindTable shows condition 0 and sets editors that suit its field type.
 * executeFind stores the filter in Kernel, where the static executeFind reuses it to search
 * forward or back.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.table.FilterTableModel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeModel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.manager.MetaObjectCreator;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.sqleditor.filter.Condition;
import com.galsavex.wc.sqleditor.filter.SqlFilter;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.renderer.BooleanCellRenderer;
import com.galsavex.wc.util.FieldTypes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Окно фильтрации данных.
 *
 */
public class FindDialog extends EscapeDialogExt {
    private JComboBox objectTypeBox;
    private JCheckBox allTypesBox;
    private CustomCellTable findTable;
    private FilterTableModel findTableModel;
    /**
     * Stays false until the first initializeFind finishes, so combo and checkbox events fired
     * while the dialog is built or filled do nothing.
     */
    private boolean initSuccess = false;
    private MetaObject metaObject;
    /**
     * Editor component for column 0; updateFindTable compares it by identity with the installed
     * editor to detect a rebuilt chooser.
     */
    private JComboBox fieldTypesBox;
    /**
     * Filter being edited; only its condition 0 is shown in the table.
     */
    private SqlFilter innerFilter = null;

  public FindDialog(Frame frame) {
    super(frame,true,1);
    setTitle(LocaleResources.getString("dialog.filter.title"));
    createGui();
  }

  /**
   * Hides the dialog even when nothing was found, after executeFind has shown its message.
   */
  protected void okAction(ActionEvent e) {
    this.executeFind();
    this.setVisible(false);
  }

  /*
   * создаем GUI и заполняем таблицу условия поиска
   */
  private void createGui() {
    // Combo labels follow the order of MetaTreeObject.getTypes(), so updateFindData can map the
    // selected index back into that array; each type integer minus 64 gives the key suffix, e.g.
    // 70 gives "metamodel.6".
    Object[] types = MetaTreeObject.getTypes();
    String[] st = new String[types.length];
    for (int i = 0; i < types.length; i++)
      st[i] = (LocaleResources.getString("metamodel."+((((Integer)types[i]).intValue()- 63 - 1))));
    objectTypeBox = new JComboBox(st);
    allTypesBox = new JCheckBox(LocaleResources.getString("dialog.find.all_types"));

    objectTypeBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFindData();
      }
    });

    allTypesBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFindData();
      }
    });

    JPanel selectPanel = new JPanel(new BorderLayout());
    selectPanel.setBorder(new TitledBorder(LocaleResources.getString("dialog.find.select_types")));
    selectPanel.add(objectTypeBox,BorderLayout.WEST);
    selectPanel.add(allTypesBox,BorderLayout.EAST);

    Vector vector = new Vector(3);
    vector.add(LocaleResources.getString("dialog.filter.label.field"));
    vector.add(LocaleResources.getString("dialog.filter.label.compareType"));
    vector.add(LocaleResources.getString("dialog.filter.label.value"));
    findTable = new CustomCellTable();
    findTable.useSpecRenderers(true);
    // Three columns, for field, compare type and value; the model also receives this dialog.
    findTableModel = new FilterTableModel(this,vector);
    findTable.setModel(findTableModel);
    JScrollPane scroll = new JScrollPane(findTable);
    this.add(selectPanel,BorderLayout.NORTH);
    this.add(scroll,BorderLayout.CENTER);
    this.pack();
    // pack sets the width from the content, then the height is fixed at 300.
    setSize(getWidth(), 300);
  }

  /*
   * Обновляет таблицу, содержащую имена полей фильтруемого типа
   */
  private void updateFindData() {
      if(!initSuccess) // если нет данных, то фильтровать нельзя
        return;
      // When all types are searched, the chooser offers only the name label and the condition uses
      // the field literally named "NAME"; if no field has that name, nameFieldNum stays -1 and is
      // passed on as it is.
      if(allTypesBox.isSelected()){
        metaObject = MetaObjectCreator.getMetaObjectByType(((Integer)MetaTreeObject.getTypes()[objectTypeBox.getSelectedIndex()]).intValue() - 63 - 1);

        // при поиске по всем типам доступно только поле имени
        Vector dataVect = new Vector(1);
        dataVect.add(LocaleResources.getString("tablehead.name"));
        String[] tmpfieldNames = metaObject.getMetaObjectFieldNames();
        int nameFieldNum = -1;
        for (int i =0; i < tmpfieldNames.length; i++) {
            if (tmpfieldNames[i].equals("NAME")) {
                nameFieldNum = i;
                break;
            }
        }

        fieldTypesBox= new JComboBox(dataVect);
        // A new filter replaces the old one and drops its conditions, so the condition added next
        // is condition 0.
        innerFilter = new SqlFilter(new DefaultMutableTreeNode(), LocaleResources.getLocale());

      // set one empty condition in condition filter
      addCondition(metaObject, nameFieldNum);
      updateFindTable(innerFilter.getCondition(0));
      findTable.updateUI();
      return;
    }
     // For a single type, every field is offered under "tablehead." plus its lower-cased name, and
     // the condition starts on field 0.
     metaObject = MetaObjectCreator.getMetaObjectByType(((Integer)MetaTreeObject.getTypes()[objectTypeBox.getSelectedIndex()]).intValue() - 63 - 1);

      String[] fieldNames = metaObject.getMetaObjectFieldNames();
      Vector vector = new Vector(fieldNames.length);
      for (int i =0; i < fieldNames.length; i++)
          vector.add(LocaleResources.getString("tablehead." + fieldNames[i].toLowerCase()));

      fieldTypesBox = new JComboBox(vector);
      innerFilter = new SqlFilter(new DefaultMutableTreeNode(), LocaleResources.getLocale());

    // set one empty condition in condition filter
    addCondition(metaObject, 0);
    updateFindTable(innerFilter.getCondition(0));
  }

  /**
   * A stored filter with at least one condition wins: its condition 0 object replaces the
   * metaObject argument, objFieldNum is ignored, and a new filter is built on the same root node
   * with the stored field name. Otherwise a new filter gets one condition on objFieldNum.
   */
  public void initializeFind(MetaObject metaObject, int objFieldNum) {
    // try to get old filter from Kernel.getInstance().getFilter()
    SqlFilter sqlf = Kernel.getInstance().getFilter();
    if(sqlf != null && sqlf.getConditions().size()!=0)
      metaObject = sqlf.getCondition(0).getMetaObject();
    this.metaObject = metaObject;
    // fill the field chooser with field names
    String[] fieldNames = metaObject.getMetaObjectFieldNames();
    Vector vector = new Vector(fieldNames.length);
    for (int i =0; i < fieldNames.length; i++)
        vector.add(LocaleResources.getString("tablehead." + fieldNames[i].toLowerCase()));

    fieldTypesBox = new JComboBox(vector);

    if(sqlf != null && sqlf.getConditions().size()!=0) {

      // Selecting an item fires the type combo's listener; on the first call initSuccess is still
      // false, so updateFindData does not replace the chooser or the filter built here.
      this.objectTypeBox.setSelectedItem(LocaleResources.getString("metamodel."+sqlf.getCondition(0).getMetaObject().getMetaObjectType()));            
      innerFilter = new SqlFilter((DefaultMutableTreeNode)sqlf.getRoot(),LocaleResources.getLocale());
      innerFilter.setFieldName(sqlf.getFieldName());
    }else {
      // set one empty condition in condition filter
      innerFilter = new SqlFilter(new DefaultMutableTreeNode(), LocaleResources.getLocale());
      addCondition(metaObject, objFieldNum);
      this.objectTypeBox.setSelectedItem(LocaleResources.getString("metamodel."+metaObject.getMetaObjectType()));
    }

      // setSelected fires no ActionEvent, so the checkbox listener does not run here.
      this.allTypesBox.setSelected(innerFilter.isFindAll());

      updateFindTable(innerFilter.getCondition(0));
      initSuccess = true;
  }
/*****
 * Добавляем новое условие поиска
 */
  private void addCondition(MetaObject newMetaObject, int selectedFieldNum) {
    // The object's current value of the chosen field becomes the condition's starting value.
    Object value = newMetaObject.getMetaObjectFieldValue(selectedFieldNum);

    // A null value always gets compare code EQUALITY, whatever the field type. Non-null values of
    // field types STRING and CLOB, the types that get string compares in updateFindTable, get code
    // COMPLETSTRING instead.
    if (value == null) {
      innerFilter.addCondition(new Condition(newMetaObject, Condition.EQUALITY, value, selectedFieldNum,LocaleResources.getLocale()));
    } else {
      // строковые поля ищутся по шаблону
      if (newMetaObject.getMetaObjectFieldTypes()[selectedFieldNum] == FieldTypes.STRING ||
          newMetaObject.getMetaObjectFieldTypes()[selectedFieldNum] == FieldTypes.CLOB) {
        innerFilter.addCondition(new Condition(newMetaObject, Condition.COMPLETSTRING, value, selectedFieldNum,LocaleResources.getLocale()));
      } else
        innerFilter.addCondition(new Condition(newMetaObject, Condition.EQUALITY, value, selectedFieldNum,LocaleResources.getLocale()));
    }

    // Shows condition 0 rather than the condition just added; both callers use a new filter, so
    // the two are the same.
    updateFindTable(innerFilter.getCondition(0));
  }
/*******
 * Выполняет поиск в дереве текущего окна
 */
  public void executeFind() {
    // The checkbox state and the label in row 0, column 0 are copied into the filter before it
    // goes to Kernel, so the static executeFind reuses them for later searches.
    innerFilter.setFindAll(allTypesBox.isSelected());
    // set field name from the table
    innerFilter.setFieldName((String) this.findTableModel.getValueAt(0,0));
    Kernel.getInstance().setFilter(innerFilter);


    // Searches from the root of the current frame's tree with the direction flag false.
    TreePath find = MetaTreeModel.findInTree((DefaultMutableTreeNode)Kernel.getInstance().getCurrentFrame().getTree().getModel().getRoot(),
            innerFilter, false, innerFilter.isFindAll());
    if (find == null) {
      JOptionPane.showMessageDialog(this, LocaleResources.getString("message.not_found"), LocaleResources.getString("button.find"), JOptionPane.ERROR_MESSAGE);
      MetaTreeModel.finds.clear();
    } else {
      // открываем дерево (показываем узел)
    Kernel.getInstance().getCurrentFrame().getTree().setSelectionPath(find);
      Kernel.getInstance().getCurrentFrame().getTree().scrollPathToVisible(find);
    Kernel.getInstance().getCurrentFrame().getTree().updateUI();
      // Hidden only when a match is found, so after a miss the dialog stays open for okAction or
      // the user.
      this.setVisible(false);
    }
  }
  /**
   * Repeats the last search with the filter Kernel holds, in the isForward direction, without
   * using a dialog; isFindAll is called on that filter directly, so a filter must have been stored
   * first.
   */
  public static void executeFind(Frame parent, boolean isForward) {
    TreePath find = MetaTreeModel.findInTree((DefaultMutableTreeNode)Kernel.getInstance().getCurrentFrame().getTree().getModel().getRoot(),
                                             Kernel.getInstance().getFilter(),
                                             isForward,
                                             Kernel.getInstance().getFilter().isFindAll());
    if (find == null) {
      JOptionPane.showMessageDialog(parent, LocaleResources.getString("message.not_found"), LocaleResources.getString("button.find"), JOptionPane.ERROR_MESSAGE);
      MetaTreeModel.finds.clear();
    } else {
      // открываем дерево (показываем узел)
    Kernel.getInstance().getCurrentFrame().getTree().setSelectionPath(find);
      Kernel.getInstance().getCurrentFrame().getTree().scrollPathToVisible(find);
    Kernel.getInstance().getCurrentFrame().getTree().updateUI();
  }
  }
/**
 * Обновляет таблицу - данными фильтра
 */
  public void updateFindTable(Condition condition) {
    // Does nothing when the filter has no conditions.
    if (innerFilter.getConditions().size() > 0) {
      this.findTableModel.setCondition(condition);
      // A structure change can rebuild the table's columns, so the widths are set again at the end
      // of every call.
      findTableModel.fireTableStructureChanged();
        findTable.setModel(findTableModel);

      // Editors for columns 0 and 1 are installed when the field chooser has been rebuilt or the
      // current one is not a combo. The cast requires DefaultCellEditor in both cells.
      boolean newFields = ((DefaultCellEditor) findTable.getCellEditor(0, 0)).getComponent() != fieldTypesBox;
      if (newFields) {
        findTable.setCellEditor(0, 0, new DefaultCellEditor(fieldTypesBox));
      }
      // Column 1 is rebuilt with the field chooser, or while it has no combo editor. Its choices
      // follow the field type of condition 0: INTEGER and DOUBLE share number compares, STRING and
      // CLOB share string compares, and any other type keeps its current editor.
      if (newFields || !(((DefaultCellEditor) findTable.getCellEditor(0, 1)).getComponent() instanceof JComboBox)) {
        // набор операций сравнения зависит от типа поля
        switch (metaObject.getMetaObjectFieldTypes()[innerFilter.getCondition(0).getFieldNum()]) {
          case FieldTypes.UNDEFINED:
            findTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition.getComparesForNull())));
            break;
          case FieldTypes.INTEGER:
            findTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition.getCompares())));
            break;
          case FieldTypes.STRING:
            findTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition.getCompareStrings())));
            break;
          case FieldTypes.BOOLEAN:
            findTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition.getCompareBooleans())));
            break;
          case FieldTypes.DOUBLE:
            findTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition.getCompares())));
            break;
          case FieldTypes.CLOB:
            findTable.setCellEditor(0, 1, new DefaultCellEditor(new JComboBox(condition.getCompareStrings())));
            break;
          default:
            break;  //ничего не делать
        }
    }
    // Checked on every call because column 2 follows the shown condition; only Boolean values get
    // the boolean editor.
    if(findTable.getValueAt(0,2) instanceof Boolean)
                    findTable.setCellEditor(0,2,new DefaultCellEditor(new BooleanCellRenderer()));

      // Widths of 150, 100 and 150 pixels for the field, compare and value columns.
      findTable.getColumnModel().getColumn(0).setPreferredWidth(150);
      findTable.getColumnModel().getColumn(1).setPreferredWidth(100);
      findTable.getColumnModel().getColumn(2).setPreferredWidth(150);
    }
  }
}
