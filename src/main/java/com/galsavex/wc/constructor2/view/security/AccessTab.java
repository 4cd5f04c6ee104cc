/*
 * Builds the access-rights tab of the security admin dialog: a name-sorted roles table and a
 * lazily expanded metamodel tree on the left, and on the right a rights table for the selected
 * role and tree node with two spatial restriction buttons. Selecting a role or a tree node makes
 * SecurityTableModel fetch rights from the security admin interface and snapshot them, so edits
 * can be detected and colored. SpatialRestrictionMetaComponent keeps per-row polygon restrictions,
 * which travel to and from the server as XML. apply, rollback, reload and isChanged fan out to
 * both helpers in order, and the parent's apply button follows isChanged. work() seeds the
 * selections and must run before the tab is used.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.constructor2.model.tree.SecurityTreeModel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.constructor2.view.MetaTreeCellRenderer;
import com.galsavex.wc.constructor2.view.PrintRightsDialog;
import com.galsavex.wc.constructor2.view.SelectForPrintDialog2;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicObjectHandler;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.NameComparator;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.swing.component.SorterComboBoxModel;
import com.galsavex.wc.swing.component.TristateCheckBox;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.TableSorter;
import com.galsavex.wc.swing.component.table.renderer.IconHeaderRenderer;
import com.galsavex.wc.swing.component.table.renderer.TooltipHeaderRenderer;
import com.galsavex.wc.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Tab panel plugged into SecurityAdminDialog; all state lives in the Swing components and in the
 * two AdvancedComponent helpers below.
 */
public class AccessTab extends JPanel implements TabbedPanel {
  /**
   * Классы объектов метамодлеи, для которых доступны пространственные ограничения.
   */
  private static final Set<Integer> spatialRestrictionMetaTreeObject;

  static {
    // Object type codes, as returned by MetaTreeObject.getObjectType(), for which the spatial
    // restriction buttons may be enabled; the set is wrapped read-only once the codes are added.
    Set<Integer> set = new HashSet<>();
    set.add(1);
    set.add(65);
    set.add(21);
    set.add(85);
    set.add(25);
    set.add(89);
    set.add(17);
    set.add(81);
    spatialRestrictionMetaTreeObject = Collections.unmodifiableSet(set);
  }

  /**
   * Owning dialog; it receives the apply, reload and print enabling calls and provides scrolling
   * and the print dialog.
   */
  private SecurityAdminDialog parent;
  private SecuryAdminInterface sai;
  /**
   * Role and user models shared with the dialog; print() passes their values to the print dialog.
   */
  private ServerModifiableComboBoxModel rolesModel;
  private ServerModifiableComboBoxModel usersModel;
  private List<AdvancedComponent> advancedComponents;
  private SelectForPrintDialog2 sfpDialog2;
  /**
   * Name-sorted view over rolesModel; rolesTable rows are drawn from it, so a selected rolesTable
   * row indexes it directly in getRole().
   */
  private MutableComboBoxModel autosortedRolesModel;

  private CustomCellTable rolesTable;
  private JTree tree;
  /**
   * Created lazily in getTreeModel(); the first call happens while the JTree is built in the
   * constructor.
   */
  private SecurityTreeModel treeModel = null;
  private CustomCellTable table;
  private SecurityTableModel tableModel;
  private TableSorter tableSorter;
  private JButton editRestrictionButton;
  private JButton clearRestrictionButton;
  private SpatialRestrictionMetaComponent spatialRestriction;

  private JSplitPane horizontalSplitPane;
  private JSplitPane verticalSplitPane;

  public AccessTab(SecurityAdminDialog parent, SecuryAdminInterface sai,
                   ServerModifiableComboBoxModel rolesModel, ServerModifiableComboBoxModel usersModel) {
    this.parent = parent;
    this.sai = sai;
    this.rolesModel = rolesModel;
    this.usersModel = usersModel;

    // Sorting by RoleValue name keeps the roles table in alphabetical order whatever order the
    // shared model holds.
    autosortedRolesModel = new SorterComboBoxModel(new NameComparator(RoleValue.class), this.rolesModel);

    // Two columns of each role value are shown, chosen by these indexes and headed by the
    // localized name and description titles.
    final Integer[] indexes = {1, 2};
    final String[] names = {LocaleResources.getString("tablehead.name"), LocaleResources.getString("tablehead.description")};

    // The tree must exist before SecurityTableModel is created below, because that constructor
    // registers a selection listener on it.
    tree = new JTree(getTreeModel());

    /*---ROLES TABLE---*/
    TableModelAdapter rolesTableModel = new TableModelAdapter(autosortedRolesModel, indexes, names);
    rolesTable = new CustomCellTable(rolesTableModel);
    rolesTable.setPreferredSize(null);    // Сбрасываем предпочтительный размер

    /*---SPATIAL RESTRICTION, SECURITY TABLE MODELS---*/
    spatialRestriction = new SpatialRestrictionMetaComponent();

    // The sorter wraps the rights model; the JTable talks to the sorter, so row indexes seen by
    // the table are view indexes and must go through modelIndex before reaching the model.
    tableModel = new SecurityTableModel(sai);
    tableSorter = new TableSorter(tableModel);
    tableSorter.initDefaultComparators();
    // Rights cells may hold either Boolean or TristateCheckBox.State (see getValueAt), so both
    // classes share one comparator that turns both into tristate states.
    TristateBooleanComparator comparator = new TristateBooleanComparator();
    tableSorter.setColumnComparator(Boolean.class, comparator);
    tableSorter.setColumnComparator(TristateCheckBox.State.class, comparator);

    /*--- MAIN RIGHTS TABLE --*/

    table = new CustomCellTable() {
      // One ChangedTableCellRenderer is created on first use and re-pointed at whatever renderer
      // the superclass picks for each cell, so modified rows get MODIFIED_COLOR on top of the
      // type-specific rendering.
      private ChangedTableCellRenderer ccr = null;

      public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer cellRenderer = super.getCellRenderer(row, column);
        if (ccr == null)
          ccr = new ChangedTableCellRenderer(tableModel, CheckedComponents.MODIFIED_COLOR);
        ccr.setTableCellRenderer(cellRenderer);
        return ccr;
      }
    };

    // Binds the sorter to the header so clicks on a column title sort by it.
    tableSorter.setTableHeader(table.getTableHeader());
    // The header renderer is a chain: the default renderer adds tooltips, then icons, then change
    // coloring; the header calls renderers with row -1, which ChangedTableCellRenderer skips.
    TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();
    // tooltip
    Map<Integer, String> tooltipHeader = new HashMap<>();
    tooltipHeader.put(SecurityTableModel.COLUMN_OBJECT_NAME, LocaleResources.getString("sadmin.object"));
    tooltipHeader.put(SecurityTableModel.COLUMN_READ, LocaleResources.getString("sadmin.read"));
    tooltipHeader.put(SecurityTableModel.COLUMN_CHANGE, LocaleResources.getString("sadmin.change"));
    tooltipHeader.put(SecurityTableModel.COLUMN_CREATE, LocaleResources.getString("sadmin.create"));
    tooltipHeader.put(SecurityTableModel.COLUMN_DELETE, LocaleResources.getString("sadmin.delete"));
    tooltipHeader.put(SecurityTableModel.COLUMN_ANNUL, LocaleResources.getString("sadmin.annul"));
    tooltipHeader.put(SecurityTableModel.COLUMN_REPAIR, LocaleResources.getString("sadmin.repair"));
    tooltipHeader.put(SecurityTableModel.COLUMN_ARCHIV, LocaleResources.getString("sadmin.archive"));
    tooltipHeader.put(SecurityTableModel.COLUMN_RESTRICTION, LocaleResources.getString("sadmin.spatial_restriction"));
    TooltipHeaderRenderer tooltipHeaderRenderer = new TooltipHeaderRenderer(defaultRenderer, tooltipHeader);
    // icons
    Map<Integer, ImageIcon> iconMap = new HashMap<>();
    iconMap.put(SecurityTableModel.COLUMN_READ, new ImageIcon(getClass().getResource("/pictures/table/view.png")));
    iconMap.put(SecurityTableModel.COLUMN_CHANGE, new ImageIcon(getClass().getResource("/pictures/table/edit.png")));
    iconMap.put(SecurityTableModel.COLUMN_CREATE, new ImageIcon(getClass().getResource("/pictures/table/insert.png")));
    iconMap.put(SecurityTableModel.COLUMN_DELETE, new ImageIcon(getClass().getResource("/pictures/table/delete.png")));
    iconMap.put(SecurityTableModel.COLUMN_ANNUL, new ImageIcon(getClass().getResource("/pictures/table/annul.png")));
    iconMap.put(SecurityTableModel.COLUMN_REPAIR, new ImageIcon(getClass().getResource("/pictures/table/annul_undo.png")));
    iconMap.put(SecurityTableModel.COLUMN_ARCHIV, new ImageIcon(getClass().getResource("/pictures/table/zip.png")));
    iconMap.put(SecurityTableModel.COLUMN_RESTRICTION, new ImageIcon(getClass().getResource("/pictures/table/spat.png")));
    IconHeaderRenderer iconHeaderRenderer = new IconHeaderRenderer(tooltipHeaderRenderer, iconMap);
    // changed rows
    ChangedTableCellRenderer ctcr = new ChangedTableCellRenderer(iconHeaderRenderer, tableModel, CheckedComponents.MODIFIED_COLOR);

    // Installs the outermost link of the renderer chain for every header column.
    table.getTableHeader().setDefaultRenderer(ctcr);

    // отключаем автосортировку
    tableSorter.setAutosort(false);
    // Registers a default sort directive on column 0, the object name column.
    tableSorter.addDefDirective(0, 1);

    table.setModel(tableSorter);
    TableColumnModel tcm = table.getColumnModel();
    // назначению ширины столбцам
    SwingUtil.setWidth(tcm.getColumn(0), 100, 150, null);
    for (int col = 1; col < tcm.getColumnCount(); col++)
      SwingUtil.setWidth(tcm.getColumn(col), 20, 20, 20);

    // Кнопку редактирования пространственного ограничения
    editRestrictionButton = new JButton(new EditSpatialRestrictionAction());
    // Both buttons start with whatever enabled state Swing gives a new button until
    // updateSpatialRestrictionButtonsEnabled runs.
    clearRestrictionButton = new JButton(new ClearSpatialRestrictionAction());

    // Reordering is disabled, so view column indexes stay equal to model indexes;
    // deleteSpatialRestriction relies on this when it passes COLUMN_RESTRICTION to
    // table.setValueAt.
    table.getTableHeader().setReorderingAllowed(false);
    table.useSpecRenderers(true);
    table.useSpecEditors(true);
    // The restriction buttons and getMetaObjectByType work on a single selected rights row.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Keeps the selection on the same object across a sort: presort records the model index of the
    // selected row (-1 if none), and postsort maps it back to its new view index, reselects it and
    // scrolls to it.
    tableSorter.addSorterListener(new TableSorter.SorterListener() {
      private int row;

      public void presort() {
        row = table.getSelectedRow() > -1 ? tableSorter.modelIndex(table.getSelectedRow()) : -1;
      }

      public void postsort() {
        if (row < 0) return;
        int viewRow = tableSorter.viewIndex(row);
        table.getSelectionModel().setSelectionInterval(viewRow, viewRow);
        parent.scrollToSelected(table, viewRow);
      }
    });

    // принудительно создаем узлы дерева при раскрытии
    tree.addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent event) {
        DefaultMutableTreeNode node =
            (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
        MetaTreeObject meta = (MetaTreeObject) node.getUserObject();
        // A node whose MetaTreeObject is not full has no child nodes built yet; they are created
        // here so the tree can show them.
        if (!meta.isFull())
          getTreeModel().expandTreeNode(node);
      }

      public void treeWillCollapse(TreeExpansionEvent event) {
      }
    });

    // On each tree selection the node is filled first, so the child count that tableModel.reload()
    // reads is complete; the null-path check covers events fired when the selection is cleared.
    tree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent event) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
        MetaTreeObject meta = (MetaTreeObject) node.getUserObject();
        if (!meta.isFull()) {
          getTreeModel().expandTreeNode(node);
        }
        if (tree.getSelectionPath() == null) return;
        tableModel.reload();
        // Selects the first rights row after a reload so the restriction buttons have a row to act
        // on.
        table.getSelectionModel().setSelectionInterval(0, 0);
        updateSpatialRestrictionButtonsEnabled();
      }
    });

    tree.setCellRenderer(new MetaTreeCellRenderer());

    // A different role means different rights for the same objects; reload also resets the spatial
    // restriction tracking through the model's reload.
    rolesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        tableModel.reload();
      }
    });
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateSpatialRestrictionButtonsEnabled();
      }
    });

    // table.getModel() is the sorter here, so this hears events forwarded from SecurityTableModel;
    // only UPDATE events, from cell edits or fireTableChangeContent, refresh the apply button.
    table.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        if (e.getType() == TableModelEvent.UPDATE) {
          updateApplyEnabled();
        }
      }
    });

    // Order matters: apply, rollback and reload visit the rights model before the restriction
    // tracker, and isChanged is true as soon as either reports a change.
    advancedComponents = Arrays.asList(tableModel, spatialRestriction);

    JPanel buttonsPanel = new JPanel();
    buttonsPanel.add(editRestrictionButton);
    buttonsPanel.add(clearRestrictionButton);

    JPanel rolePanel = new JPanel(new BorderLayout());
    rolePanel.setBorder(new TitledBorder(LocaleResources.getString("sadmin.main_rights")));
    JScrollPane tableScrollPane = new JScrollPane(table);
    rolePanel.add(tableScrollPane, BorderLayout.CENTER);
    rolePanel.add(buttonsPanel, BorderLayout.SOUTH);

    JPanel userPanel = new JPanel(new BorderLayout());
    userPanel.setBorder(new TitledBorder("Объект"));
    userPanel.add(new JScrollPane(tree), BorderLayout.CENTER);

    JPanel rolesPanel = new JPanel(new BorderLayout());
    rolesPanel.setBorder(new TitledBorder(LocaleResources.getString("sadmin.roles1")));
    rolesPanel.add(new JScrollPane(rolesTable), BorderLayout.CENTER);

    // Roles sit above the object tree on the left; the rights panel with its buttons fills the
    // right side.
    verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, rolesPanel, userPanel);
    verticalSplitPane.setOneTouchExpandable(true);

    horizontalSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, verticalSplitPane, rolePanel);
    horizontalSplitPane.setOneTouchExpandable(true);

    setLayout(new BorderLayout());
    add(horizontalSplitPane, BorderLayout.CENTER);
  }

  /**
   * Proportional divider positions only take effect once the split panes have a real size, so this
   * runs after the dialog is packed: 40% for the left side and 30% of its height for the roles
   * panel.
   */
  public void postpack() {
    horizontalSplitPane.setDividerLocation(0.4);
    verticalSplitPane.setDividerLocation(0.3);
  }

  /**
   * Seeds selections before loading: the first role row (getRole() reads the selected row), the
   * first rights row, and the tree root, whose selection fires the tree listeners that reload the
   * rights.
   */
  public void work() {
    if (rolesTable.getSelectedRow() < 0)
      rolesTable.getSelectionModel().setSelectionInterval(0, 0);

    if (table.getSelectedRow() < 0)
      table.getSelectionModel().setSelectionInterval(0, 0);

    if (tree.getSelectionPath() == null)
      tree.getSelectionModel().setSelectionPath(new TreePath(tree.getModel().getRoot()));

    parent.setReloadEnabled(true);
    parent.setPrintEnabled(true);

    // Reloads every helper and then refreshes the apply button.
    reload();

    this.setVisible(true);
  }

  /**
   * Nothing is sent when no helper reports a change; afterwards the apply button is refreshed from
   * the new baselines.
   */
  public void apply() {
    if (!isChanged()) return;
    for (AdvancedComponent ac : advancedComponents) {
      ac.apply();
    }
    updateApplyEnabled();
  }

  public void rollback() {
    for (AdvancedComponent ac : advancedComponents) {
      ac.rollback();
    }
    updateApplyEnabled();
  }

  public void reload() {
    for (AdvancedComponent ac : advancedComponents) {
      ac.reload();
    }
    updateApplyEnabled();
  }

  public boolean isChanged() {
    for (AdvancedComponent ac : advancedComponents) {
      if (ac.isChanged()) return true;
    }
    return false;
  }

  public boolean isChanged(int row) {

    throw new UnsupportedOperationException();
  }

  /**
   * Needs a selected tree node; the selection dialog is built once and reused, and its choice 0
   * prints users for the object while any other choice prints roles.
   */
  public void print() {
    if (tree.getSelectionPath() == null) return;
    DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
    MetaTreeObject meta = (MetaTreeObject) treenode.getUserObject();
    if (sfpDialog2 == null) {
      sfpDialog2 = new SelectForPrintDialog2(parent);
    }
    if (sfpDialog2.work()) {
      PrintRightsDialog dialog = parent.getPrintRightsDialog();
      if (sfpDialog2.getSelected() == 0)
        dialog.workUsersForObject(meta, usersModel.getValues(), treenode, sai);
      else
        dialog.workRolesForObject(meta, rolesModel.getValues(), treenode, sai);
    }
  }

  private void updateApplyEnabled() {
    boolean changed = isChanged();
    parent.setApplyEnabled(changed);
  }

  /**
   * Leaves both buttons as they are when no tree node is selected; otherwise they are enabled only
   * for object types in the spatial set and only while a rights row is selected.
   */
  private void updateSpatialRestrictionButtonsEnabled() {
    DefaultMutableTreeNode node = getCurrentTreeNode();
    if (node == null) return;
    MetaTreeObject meta = (MetaTreeObject) node.getUserObject();
    boolean valid = spatialRestrictionMetaTreeObject.contains(meta.getObjectType()) &&
        table.getSelectedRow() >= 0;
    editRestrictionButton.setEnabled(valid);
    clearRestrictionButton.setEnabled(valid);
  }

  //////////////////////////////////////////////////
  // VIEW-RELATED METHODS
  //////////////////////////////////////////////////

  @NotNull
  private RoleValue getRole() {
    // Uses the selected rolesTable row as an index into the sorted roles model; a role must be
    // selected (work() selects row 0).
    int row = rolesTable.getSelectedRow();
    return (RoleValue) autosortedRolesModel.getElementAt(row);
  }

  @Nullable
  private DefaultMutableTreeNode getCurrentTreeNode() {
    // Returns null when the tree has no selection; callers such as getRowCount() then treat the
    // table as empty.
    TreePath path = tree.getSelectionPath();
    if (path == null) return null;
    return (DefaultMutableTreeNode) path.getLastPathComponent();
  }

  /**
   * Поднимается до вверх по иерархии дерева ищет объект указанного типа.
   *
   * @param type Класс искомого объекта
   * @return Объект либо <code>null</code>, если его не было в иерархии
   */
  @Nullable
  private <T> T getMetaObjectByType(Class<? extends T> type) {
    // Возвращает объект, вокруг которого строится дерево.
    DefaultMutableTreeNode nd = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
    // Получаем выбранный объект,
    int row = table.getSelectedRow();
    // Requires a tree selection. If a rights row is selected and that index is within the node's
    // children, the search starts at that child node; it then walks up through the parents and
    // returns the first user object that is an instance of the type. Example: if the row's node
    // holds a table and an ancestor holds a BankValue, the bank is returned.
    if (row != -1 && row < nd.getChildCount()) {
      nd = (DefaultMutableTreeNode) nd.getChildAt(row);
    }

    while (nd != null) {
      Object object = ((MetaTreeObject) nd.getUserObject()).getObject();
      if (object != null && type.isAssignableFrom(object.getClass())) {
        return type.cast(object);
      }
      nd = (DefaultMutableTreeNode) nd.getParent();
    }
    return null;
  }

  //////////////////////////////////////////////////
  // MISC
  //////////////////////////////////////////////////

  public SecurityTreeModel getTreeModel() {
    // The tree model receives this tab; one instance is shared by the JTree and every
    // expandTreeNode call.
    if (treeModel == null) {
      treeModel = new SecurityTreeModel(this);
    }
    return treeModel;
  }

  //////////////////////////////////////////////////
  // MISC
  //////////////////////////////////////////////////

  private TristateCheckBox.State tableValueToTristate(Object value) {
    // Normalizes a cell value: Boolean true becomes SELECTED and false NOT_SELECTED; any other
    // value is cast to State, so a value of another type throws ClassCastException.
    TristateCheckBox.State s;
    if (value instanceof Boolean) {
      s = ((Boolean) value) ? TristateCheckBox.SELECTED : TristateCheckBox.NOT_SELECTED;
    } else {
      s = (TristateCheckBox.State) value;
    }
    return s;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // ---- ACTIONS
  ////////////////////////////////////////////////////////////////////////////////

  private class EditSpatialRestrictionAction extends AbstractAction {
    /**
     * Button action that opens the restriction editor for the selected rights row.
     */
    private EditSpatialRestrictionAction() {
      super(LocaleResources.getString("sadmin.edit_spatial_restriction"));
    }

    public void actionPerformed(ActionEvent e) {
      spatialRestriction.runSpatialRestrictionEditor();
    }
  }

  private class ClearSpatialRestrictionAction extends AbstractAction {
    /**
     * Button action that marks the selected row's restriction as cleared; the server changes only
     * on apply.
     */
    private ClearSpatialRestrictionAction() {
      super(LocaleResources.getString("sadmin.clear_spatial_restriction"));
    }

    public void actionPerformed(ActionEvent e) {
      spatialRestriction.deleteSpatialRestriction();
    }
  }

  // Модель таблицы прав выбранной роли на объекты дерева
  private class SecurityTableModel extends AbstractTableModel implements AdvancedComponent {
    /**
     * Column 0 is the object name, columns 1 to 7 are rights and column 8 the spatial restriction
     * flag; a rights value for column c lives at index c - 1 of the row's array. Each stored value
     * is 0 (not selected), 1 (don't care) or 2 (selected), as the conversion methods below map
     * them.
     */
    static final public int
        COLUMN_OBJECT_NAME = 0,
        COLUMN_READ = 1,
        COLUMN_CHANGE = 2,
        COLUMN_CREATE = 3,
        COLUMN_DELETE = 4,
        COLUMN_ANNUL = 5,
        COLUMN_REPAIR = 6,
        COLUMN_ARCHIV = 7,
        COLUMN_RESTRICTION = 8;

    private SecuryAdminInterface sai;

    /**
     * objectNames, ids, rights and archiv are parallel arrays indexed by model row; archiv is the
     * snapshot taken at load or apply, against which rights is compared.
     */
    private List<String> columnNames;
    private String[] objectNames;
    private Object[] ids;
    private int[][] rights;
    private int[][] archiv;

    private SecurityTableModel(SecuryAdminInterface sai) {
      this.sai = sai;

      columnNames = new ArrayList<>(9);
      columnNames.add(LocaleResources.getString("sadmin.object"));
      columnNames.add(LocaleResources.getString("sadmin.read"));
      columnNames.add(LocaleResources.getString("sadmin.change"));
      columnNames.add(LocaleResources.getString("sadmin.create"));
      columnNames.add(LocaleResources.getString("sadmin.delete"));
      columnNames.add(LocaleResources.getString("sadmin.annul"));
      columnNames.add(LocaleResources.getString("sadmin.repair"));
      columnNames.add(LocaleResources.getString("sadmin.archive"));
      columnNames.add(LocaleResources.getString("sadmin.spatial_restriction"));

      // Registered in addition to the tab's own tree listener, so this model also rebuilds its
      // rows whenever the tree selection changes.
      tree.addTreeSelectionListener(new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent event) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
          MetaTreeObject meta = (MetaTreeObject) node.getUserObject();
          if (!meta.isFull()) {
            getTreeModel().expandTreeNode(node);
          }

          if (tree.getSelectionPath() == null) return;
          reload();
        }
      });

    }

    // Доходим до оригинального состояния
    public void rollback() {
      // Restores the snapshot and then copies it again, so that later edits to rights do not write
      // into the new archiv arrays.
      rights = archiv;
      dumpArchiv();
      fireTableDataChanged();
    }

    // заполнение таблицы прав в соответсвии с объектом и ролью
    public void reload() {
      // Rows are built from the selected node: no node gives zero rows, a node whose object is a
      // MetaObject gives a single row for itself, and any other node gives one row per child,
      // sorted by name.
      DefaultMutableTreeNode node = getCurrentTreeNode();
      int rowCount = 0, rightSize = 0;
      Iterator<MetaTreeObject> iterator;
      if (node == null) {
        iterator = Collections.<MetaTreeObject>emptyList().iterator();
      } else {
        MetaTreeObject meta = (MetaTreeObject) node.getUserObject();
        if (meta.getObject() instanceof MetaObject) {
          rowCount = 1;
          iterator = Collections.singletonList(meta).iterator();
        } else {
          List<MetaTreeObject> coll = new ArrayList<>();
          rowCount = node.getChildCount();
          Enumeration en = node.children();
          while (en.hasMoreElements()) {
            MetaTreeObject c_meta = (MetaTreeObject) ((DefaultMutableTreeNode) en.nextElement()).getUserObject();
            coll.add(c_meta);
          }
          Collections.sort(coll, new NameComparator(MetaTreeObject.class));
          iterator = coll.iterator();
        }
      }

      // The old row count is kept so that a reload with the same number of rows can send a content
      // update rather than a full data-changed event.
      if (rights != null)
        rightSize = rights.length;

      objectNames = new String[rowCount];
      ids = new Object[rowCount];
      this.rights = new int[rowCount][];
      int rowNumber = 0;
      while (iterator.hasNext()) {
        MetaTreeObject child = iterator.next();
        Object obj = child.getObject();
        // Rights are fetched for the currently selected role, one server call per row; each row's
        // object is cast to MetaObject for its id.
        int[] r = getRights(child, getRole().getId());
        rights[rowNumber] = r;
        objectNames[rowNumber] = String.valueOf(obj);
        ids[rowNumber] = ((MetaObject) obj).getObjectId();
        rowNumber++;
      }
      // The snapshot is taken before the restriction tracker reloads, because that reload reads
      // column values whose form depends on archiv.
      dumpArchiv();
      spatialRestriction.reload();
      if (rightSize == rights.length)
        fireTableChangeContent();
      else
        fireTableDataChanged();

    }

    /**
     * True as soon as any row differs from its snapshot in any column.
     */
    public boolean isChanged() {
      for (int i = 0; i < this.rights.length; i++) {
        if (isChanged(i))
          return true;
      }
      return false;
    }

    /**
     * Negative rows, which the renderer may pass, are never changed; otherwise every stored value
     * of the row is compared with its snapshot.
     */
    public boolean isChanged(int row) {
      if (row < 0) return false;
      for (int col = 0; col < rights[row].length; col++)
        if (archiv[row][col] != rights[row][col])
          return true;
      return false;
    }

    // проверяет состояние, записывает, обнуляет изменённый
    public void apply() {
      // Each row becomes one pair of bit masks: a right contributes only when its state differs
      // from the snapshot and the new state is not DONT_CARE. SELECTED adds the right's bit to
      // setMask and NOT_SELECTED adds it to clearMask. Read is bit 1, change 2, create 4, delete
      // 8, archive 256, annul 4096 and repair 8192. Example: read going from 0 to 2 and delete
      // from 2 to 0 gives setMask 1 and clearMask 8.
      for (int row = 0; row < rights.length; row++) {
        int[] currentRights = rights[row];
        TristateCheckBox.State currentRead = access2tristate(currentRights[0]);
        TristateCheckBox.State currentChange = access2tristate(currentRights[1]);
        TristateCheckBox.State currentCreate = access2tristate(currentRights[2]);
        TristateCheckBox.State currentDelete = access2tristate(currentRights[3]);
        TristateCheckBox.State currentAnnul = access2tristate(currentRights[4]);
        TristateCheckBox.State currentRepair = access2tristate(currentRights[5]);
        TristateCheckBox.State currentArchiv = access2tristate(currentRights[6]);
        int setMask = 0, clearMask = 0;
        int[] orig = archiv[row];
        TristateCheckBox.State originalRead = access2tristate(orig[0]);
        TristateCheckBox.State originalChange = access2tristate(orig[1]);
        TristateCheckBox.State originalCreate = access2tristate(orig[2]);
        TristateCheckBox.State originalDelete = access2tristate(orig[3]);
        TristateCheckBox.State originalAnnul = access2tristate(orig[4]);
        TristateCheckBox.State originalRepair = access2tristate(orig[5]);
        TristateCheckBox.State originalArchiv = access2tristate(orig[6]);
        if (currentRead != originalRead && currentRead != TristateCheckBox.DONT_CARE) {
          boolean value = currentRead == TristateCheckBox.State.SELECTED;
          setMask |= (value) ? 1 : 0;
          clearMask |= (value) ? 0 : 1;
        }
        if (currentChange != originalChange && currentChange != TristateCheckBox.DONT_CARE) {
          boolean value = currentChange == TristateCheckBox.State.SELECTED;
          setMask |= (value) ? 2 : 0;
          clearMask |= (value) ? 0 : 2;
        }
        if (currentCreate != originalCreate && currentCreate != TristateCheckBox.DONT_CARE) {
          boolean value = currentCreate == TristateCheckBox.State.SELECTED;
          setMask |= (value) ? 4 : 0;
          clearMask |= (value) ? 0 : 4;
        }
        if (currentDelete != originalDelete && currentDelete != TristateCheckBox.DONT_CARE) {
          boolean value = currentDelete == TristateCheckBox.State.SELECTED;
          setMask |= (value) ? 8 : 0;
          clearMask |= (value) ? 0 : 8;
        }
        if (currentAnnul != originalAnnul && currentAnnul != TristateCheckBox.DONT_CARE) {
          boolean value = currentAnnul == TristateCheckBox.State.SELECTED;
          setMask |= (value) ? 4096 : 0;
          clearMask |= (value) ? 0 : 4096;
        }
        if (currentRepair != originalRepair && currentRepair != TristateCheckBox.DONT_CARE) {
          boolean value = currentRepair == TristateCheckBox.State.SELECTED;
          setMask |= (value) ? 8192 : 0;
          clearMask |= (value) ? 0 : 8192;
        }
        if (currentArchiv != originalArchiv && currentArchiv != TristateCheckBox.DONT_CARE) {
          boolean value = currentArchiv == TristateCheckBox.State.SELECTED;
          setMask |= (value) ? 256 : 0;
          clearMask |= (value) ? 0 : 256;
        }
        // Change database in AS..
        int currentRole = getRole().getId();

        // Rows whose masks stay zero, including rows whose only change is to DONT_CARE, cause no
        // server call.
        if (setMask != 0 || clearMask != 0) {
          modifyRightsForRoleid(currentRole, row, setMask, clearMask);
        }
      }
      // The current values become the new snapshot after the loop, whatever the server calls
      // returned.
      dumpArchiv();
      fireTableChangeContent();
    }

    /**
     * Signals an UPDATE over all rows and columns without a structure change, which the tab's
     * listener turns into an apply-button refresh.
     */
    private void fireTableChangeContent() {
      fireTableChanged(new TableModelEvent(this, 0, getRowCount(), TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
    }

    private void modifyRightsForRoleid(int currentRole, int row, int setMask, int clearMask) {
      // The server method is chosen from the selected tree node's type, not from the row's object;
      // group and value types of one kind share a method. Bank and model rights need only the id,
      // while the other kinds also need the id of the enclosing BankValue found by
      // getMetaObjectByType. Failures are shown to the user and the loop in apply goes on.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
      MetaTreeObject meta = (MetaTreeObject) node.getUserObject();
      try {
        // Select object associated with...
        Object id = ids[row];
        // .. by type
        switch (meta.getObjectType()) {
          case MetaTreeObject.GROUP_TABLE:
            BankValue bank = getMetaObjectByType(BankValue.class);
            sai.setTableRights(currentRole, id, bank.getId(), setMask, clearMask);
            break;
          case MetaTreeObject.GROUP_BANK:
            sai.setBankRights(currentRole, id, setMask, clearMask);
            break;
          case MetaTreeObject.GROUP_TABLEFIELD:
            bank = getMetaObjectByType(BankValue.class);
            sai.setTableFieldRights(currentRole, id, bank.getId(), setMask, clearMask);
            break;
          case MetaTreeObject.GROUP_FACTCARTRIDGE:
            bank = getMetaObjectByType(BankValue.class);
            sai.setFactCartridgeRights(currentRole, id, bank.getId(), setMask, clearMask);
            break;
          case MetaTreeObject.GROUP_MODEL:
            sai.setModelRights(currentRole, id, setMask, clearMask);
            break;
          case MetaTreeObject.GROUP_LAYER:
            bank = getMetaObjectByType(BankValue.class);
            sai.setLayerRights(currentRole, id, bank.getId(), setMask, clearMask);
            break;
          case MetaTreeObject.GROUP_GRAPHICCARTRIDGE:
            bank = getMetaObjectByType(BankValue.class);
            sai.setGraphicCartridgeRights(currentRole, id, bank.getId(), setMask, clearMask);
            break;
          case MetaTreeObject.VALUE_TABLE:
            bank = getMetaObjectByType(BankValue.class);
            sai.setTableRights(currentRole, id, bank.getId(), setMask, clearMask);
            break;
          case MetaTreeObject.VALUE_TABLEFIELD:
            bank = getMetaObjectByType(BankValue.class);
            sai.setTableFieldRights(currentRole, id, bank.getId(), setMask, clearMask);
            break;
          case MetaTreeObject.VALUE_FACTCARTRIDGE:
            bank = getMetaObjectByType(BankValue.class);
            sai.setFactCartridgeRights(currentRole, id, bank.getId(), setMask, clearMask);
            break;
          case MetaTreeObject.VALUE_BANK:
            sai.setBankRights(currentRole, id, setMask, clearMask);
            break;
          case MetaTreeObject.VALUE_LAYER:
            bank = getMetaObjectByType(BankValue.class);
            sai.setLayerRights(currentRole, id, bank.getId(), setMask, clearMask);
            break;
          case MetaTreeObject.VALUE_GRAPHICCARTRIDGE:
            bank = getMetaObjectByType(BankValue.class);
            sai.setGraphicCartridgeRights(currentRole, id, bank.getId(), setMask, clearMask);
            break;
          case MetaTreeObject.VALUE_MODEL:
            sai.setModelRights(currentRole, id, setMask, clearMask);
            break;
          default:
            break;
        }
      } catch (Exception e) {
        Kernel.getInstance().showError(e);
      }
    }

    // получает у мета-модельного админа права для объекта
    private int[] getRights(MetaTreeObject meta, int currentRole) {
      // The enclosing bank is looked up once before the switch; only VALUE_ types have a case
      // here, and any other type returns null. The asserts only act when assertions are enabled.
      MetaObject parentMeta = (MetaObject) meta.getObject();
      Integer id = parentMeta.getObjectId();
      int[] rights = null;
      try {
        BankValue bank = getMetaObjectByType(BankValue.class);
        switch (meta.getObjectType()) {
          case MetaTreeObject.VALUE_TABLE:
            assert bank != null;
            int bankId = bank.getId();
            rights = sai.getTableRights(currentRole, id, bankId);
            break;
          case MetaTreeObject.VALUE_BANK:
            rights = sai.getBankRights(currentRole, id);
            break;
          case MetaTreeObject.VALUE_TABLEFIELD:
            assert bank != null;
            bankId = bank.getId();
            rights = sai.getTableFieldRights(currentRole, id, bankId);
            break;
          case MetaTreeObject.VALUE_FACTCARTRIDGE:
            assert bank != null;
            bankId = bank.getId();
            rights = sai.getFactCartridgeRights(currentRole, id, bankId);
            break;
          case MetaTreeObject.VALUE_MODEL:
            rights = sai.getModelRights(currentRole, id);
            break;
          case MetaTreeObject.VALUE_LAYER:
            assert bank != null;
            bankId = bank.getId();
            rights = sai.getLayerRights(currentRole, id, bankId);
            break;
          case MetaTreeObject.VALUE_GRAPHICCARTRIDGE:
            assert bank != null;
            bankId = bank.getId();
            rights = sai.getGraphicCartridgeRights(currentRole, id, bankId);
            break;
        }
      } catch (Exception e) {
        Kernel.getInstance().showError(e);
        // On failure the row falls back to an all-zero array of the mask table's length, which
        // shows every right as not selected.
        rights = new int[Rights.MASK_TABLE.length];
      }
      return rights;
    }

    public Object getId(int row) {
      return ids[row];
    }

    // обновление состояния
    private void dumpArchiv() {
      // Copies the outer array and then each row array, so editing rights never changes archiv.
      archiv = rights.clone();
      for (int i = 0; i < rights.length; i++) {
        int[] cr = rights[i];
        archiv[i] = cr.clone();
      }
    }

    public String getColumnName(int col) {
      return columnNames.get(col);
    }

    public int findColumn(String name) {
      return columnNames.indexOf(name);
    }

    public int getColumnCount() {
      return columnNames.size();
    }

    /**
     * Recomputes the row count from the tree by the same rule as reload, so it matches the arrays
     * only while the selected node is the one last loaded.
     */
    public int getRowCount() {
      DefaultMutableTreeNode node = getCurrentTreeNode();
      if (node == null) return 0;
      MetaTreeObject meta = (MetaTreeObject) node.getUserObject();
      if (meta.getObject() instanceof MetaObject)
        return 1;
      return node.getChildCount();
    }

    public Object getValueAt(int rowIndex, int colIndex) {
      if (colIndex == COLUMN_OBJECT_NAME)
        return objectNames[rowIndex];
      // Shifts the column to the rights index. A cell whose snapshot is 1 is returned as a
      // tristate State; otherwise access2state yields Boolean for 0 and 2 and DONT_CARE for 1.
      // Example: a cell loaded as 2 and then set to 1 shows DONT_CARE.
      colIndex--;
      int right = rights[rowIndex][colIndex];
      if (archiv[rowIndex][colIndex] == 1) {
        return access2tristate(right);
      } else {
        return access2state(right);
      }
    }

    public void setValueAt(Object val, int row, int col) {
      if (col < 1)
        return;
      // The name column is ignored; Boolean or State input is stored as 0, 1 or 2 at index col -
      // 1, and the cell event fires, which reaches the apply-button listener through the sorter.
      rights[row][col - 1] = state2access(tableValueToTristate(val));
      fireTableCellUpdated(row, col);
    }

    public boolean isCellEditable(int row, int col) {
      if (col == 0) return false;  // object name
      // The restriction column is changed only by code paths such as the restriction controller
      // and deleteSpatialRestriction, which call setValueAt directly.
      if (col == COLUMN_RESTRICTION) { // restriction
        return false;
      }
      return true;  // rights
    }

    private Serializable access2state(int access) {
      // Any stored value other than 0, 1 or 2 reads as FALSE.
      switch (access) {
        case 0:
          return Boolean.FALSE;
        case 1:
          return TristateCheckBox.DONT_CARE;
        case 2:
          return Boolean.TRUE;
        default:
          return Boolean.FALSE;
      }
    }

    private TristateCheckBox.State access2tristate(int access) {
      // Same mapping as access2state but always returns a State; unknown values read as
      // NOT_SELECTED.
      switch (access) {
        case 0:
          return TristateCheckBox.State.NOT_SELECTED;
        case 1:
          return TristateCheckBox.DONT_CARE;
        case 2:
          return TristateCheckBox.State.SELECTED;
        default:
          return TristateCheckBox.State.NOT_SELECTED;
      }
    }

    private int state2access(TristateCheckBox.State state) {
      // Inverse of access2tristate; a null state throws a NullPointerException from the switch.
      switch (state) {
        case DONT_CARE:
          return 1;
        case NOT_SELECTED:
          return 0;
        case SELECTED:
          return 2;
      }
      throw new IllegalArgumentException("state = " + state);
    }


  }

  /**
   * Tracks spatial restrictions by model row: initSpatialRestrictions holds the last known server
   * value (null for none), and realSpatialRestrictions holds pending edits (null meaning cleared).
   * Both maps are emptied on reload.
   */
  private class SpatialRestrictionMetaComponent implements AdvancedComponent {
    private Map<Integer, GraphicObject> initSpatialRestrictions = new HashMap<>();
    private Map<Integer, GraphicObject> realSpatialRestrictions = new HashMap<>();

    public boolean isChanged() {
      // Only rows with a pending edit can count as changed.
      for (int row : realSpatialRestrictions.keySet()) {
        if (isChanged(row)) return true;
      }
      return false;
    }

    public boolean isChanged(int row) {
      if (realSpatialRestrictions.containsKey(row)) {
        GraphicObject initial = initSpatialRestrictions.get(row);
        GraphicObject real = realSpatialRestrictions.get(row);

        // A pending row with no known baseline counts as changed; an identical reference does not.
        // Equal shapes are further compared by timestamp, so an equal shape with a different
        // timestamp still counts as changed.
        if (!initSpatialRestrictions.containsKey(row)) return true;
        if (initial == real) return false;

        if (initial == null || real == null) return true;
        if (!initial.equals(real)) return true;

        Date t1 = initial.getTimeStamp();
        Date t2 = real.getTimeStamp();

        if (t1 == t2) return false;
        if (t1 == null || t2 == null) return true;
        if (!t1.equals(t2)) return true;
      }
      return false;
    }

    public void reload() {
      // Must run after the rights rows are rebuilt, since it reads the restriction column; rows
      // that read as false or NOT_SELECTED get a null baseline, as they are known to have no
      // restriction.
      initSpatialRestrictions.clear();
      realSpatialRestrictions.clear();
      for (int row = 0; row < tableModel.getRowCount(); row++) {
        Object value = tableModel.getValueAt(row, SecurityTableModel.COLUMN_RESTRICTION);
        if (Boolean.FALSE.equals(value) || TristateCheckBox.State.NOT_SELECTED.equals(value))
          initSpatialRestrictions.put(row, null);
      }
    }

    public void apply() {
      // setRestriction удаляет строку из realSpatialRestrictions, поэтому обходим копию ключей
      for (int row : new ArrayList<>(realSpatialRestrictions.keySet())) {
        if (isChanged(row)) {
          setRestriction(row, realSpatialRestrictions.get(row));
        }
      }
    }

    public void rollback() {
      throw new UnsupportedOperationException();
    }

    /**
     * The editor starts from the stored shape only when the restriction column reads SELECTED;
     * DONT_CARE and NOT_SELECTED start empty. The bank id passed on may be null when no bank lies
     * above the row.
     */
    private void runSpatialRestrictionEditor() {
      int row = tableSorter.modelIndex(table.getSelectedRow());
      Object value = tableModel.getValueAt(row, SecurityTableModel.COLUMN_RESTRICTION);

      TristateCheckBox.State state = tableValueToTristate(value);
      GraphicObject initial;
      if (state == TristateCheckBox.State.NOT_SELECTED)
        initial = null;
      else if (state == TristateCheckBox.State.SELECTED)
        initial = getRestrictionGo(row);
      else
        initial = null;

      // The coordinate systems are those of the bank of the row or above it.
      BankValue bank = getMetaObjectByType(BankValue.class);
      Kernel.getInstance().getRestrictionDialog().work(initial, bank == null ? null : Integer.valueOf(bank.getId()),
          new MyRestrictionController(row));
    }

    public void deleteSpatialRestriction() {
      // The current server restriction is fetched and cached as the baseline first; if the server
      // has none, the null baseline equals the null pending value, so clearing such a row is not
      // counted as a change.
      int viewRow = table.getSelectedRow();
      int row = tableSorter.modelIndex(viewRow);
      getRestrictionGo(row);
      realSpatialRestrictions.put(row, null);
      // Passes view row and view column; the column index is also the model column because header
      // reordering is disabled.
      table.setValueAt(false, viewRow, SecurityTableModel.COLUMN_RESTRICTION);
    }

    private void setRestriction(int row, @Nullable GraphicObject go) {
      // The row leaves the pending map and its shape becomes the new baseline before the server
      // call, so a failing call still clears the pending state. A null shape is sent as a null
      // string, which clears the restriction; other shapes are reduced to polygons and serialized.
      int roleId = getRole().getId();
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
      MetaTreeObject meta = (MetaTreeObject) node.getUserObject();
      try {
        realSpatialRestrictions.remove(row);
        initSpatialRestrictions.put(row, go);
        String restriction = null;
        if (go != null) {
          GraphicObject correct = correct(go);
          restriction = xmlStringFromGo(correct);
        }
        Object id = tableModel.getId(row);
        switch (meta.getObjectType()) {
          case MetaTreeObject.GROUP_MODEL:
          case MetaTreeObject.VALUE_MODEL:
            sai.setModelSpatialRestrictions(roleId, id, restriction);
            break;
          case MetaTreeObject.GROUP_BANK:
          case MetaTreeObject.VALUE_BANK:
            sai.setBankSpatialRestrictions(roleId, id, restriction);
            break;
          case MetaTreeObject.GROUP_LAYER:
          case MetaTreeObject.VALUE_LAYER:
            BankValue bank = getMetaObjectByType(BankValue.class);
            // Layer and graphic cartridge restrictions take the bank's object id, not the id that
            // the rights calls use.
            sai.setLayerSpatialRestrictions(roleId, id, bank.getObjectId(), restriction);
            break;
          case MetaTreeObject.GROUP_GRAPHICCARTRIDGE:
          case MetaTreeObject.VALUE_GRAPHICCARTRIDGE:
            bank = getMetaObjectByType(BankValue.class);
            sai.setGraphicCartridgeSpatialRestrictions(roleId, id, bank.getObjectId(), restriction);
            break;
          default:
            // Object types without restriction support end here; the exception is caught below and
            // shown like any server error.
            throw new IllegalStateException("not spatial restriction for object type " + meta.getObjectType()); //NON-NLS
        }
      } catch (Exception e) {
        Kernel.getInstance().showError(e);
      }
    }

    private GraphicObject getRestrictionGo(int row) {
      // A pending edit is returned first when the row is in both maps; otherwise the restriction
      // is fetched from the server, parsed, and cached as the row's baseline.
      if (initSpatialRestrictions.containsKey(row)) {
        if (realSpatialRestrictions.containsKey(row))
          return realSpatialRestrictions.get(row);
        initSpatialRestrictions.get(row);
      }

      int roleId = getRole().getId();
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
      MetaTreeObject meta = (MetaTreeObject) node.getUserObject();

      GraphicObject go = null;
      try {
        String restriction;
        Object id = tableModel.getId(row);
        switch (meta.getObjectType()) {
          case MetaTreeObject.GROUP_MODEL:
          case MetaTreeObject.VALUE_MODEL:
            restriction = sai.getModelSpatialRestrictions(roleId, id);
            break;
          case MetaTreeObject.GROUP_BANK:
          case MetaTreeObject.VALUE_BANK:
            restriction = sai.getBankSpatialRestrictions(roleId, id);
            break;
          case MetaTreeObject.GROUP_LAYER:
          case MetaTreeObject.VALUE_LAYER:
            BankValue bank = getMetaObjectByType(BankValue.class);
            restriction = sai.getLayerSpatialRestrictions(roleId, id, bank.getObjectId());
            break;
          case MetaTreeObject.GROUP_GRAPHICCARTRIDGE:
          case MetaTreeObject.VALUE_GRAPHICCARTRIDGE:
            bank = getMetaObjectByType(BankValue.class);
            restriction = sai.getGraphicCartridgeSpatialRestrictions(roleId, id, bank.getObjectId());
            break;
          default:
            throw new IllegalStateException("not spatial restriction for object type " + meta.getObjectType()); //NON-NLS
        }
        // A null restriction string yields a null shape, which is cached as "no restriction".
        go = goFromXmlString(restriction);
        initSpatialRestrictions.put(row, go);
      } catch (Exception e) {
        Kernel.getInstance().showError(e);
      }
      return go;
    }

    private String xmlStringFromGo(GraphicObject go)
        throws SAXException, TransformerConfigurationException {
      // Writes the shape inside a single OBJECTS root element; the encoding property only affects
      // the declaration, since the text goes into a Java String.
      StringWriter writer = new StringWriter();

      TransformerHandler th = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
      th.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-16");
      th.setResult(new StreamResult(writer));

      th.startDocument();
      th.startElement("", "", "OBJECTS", new AttributesImpl());
      go.toXML(th);
      th.endElement("", "", "OBJECTS");
      th.endDocument();

      return writer.getBuffer().toString();
    }

    @Nullable
    private GraphicObject goFromXmlString(String restriction)
        throws SAXException, TransformerConfigurationException, ParserConfigurationException,
        IOException {
      // No text means no restriction; otherwise only the first parsed graphic object is kept, or
      // null when the document holds none.
      if (restriction == null) return null;

      GraphicObjectHandler goHandler = new GraphicObjectHandler();
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // запрещаем DOCTYPE, чтобы исключить внешние сущности
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      SAXParser parser = factory.newSAXParser();
      parser.parse(new InputSource(new StringReader(restriction)), goHandler);

      List<GraphicObject> goList = goHandler.getGraphicObjects();
      GraphicObject go = null;
      if (!goList.isEmpty()) {
        go = goList.get(0);
      }
      return go;
    }

    private GraphicObject correct(GraphicObject go) {
      // Drops every contour that is not a GPPolygon, in place on the given object. Stepping i back
      // after a delete rechecks the index that the next contour shifted into. Example: for
      // [polygon, line, polygon], index 1 is deleted and the loop then checks the former third
      // contour at index 1.
      for (int i = 0; i < go.numContours(); i++) {
        if (!(go.getContour(i) instanceof GPPolygon)) {
          go.delContour(i--);
        }
      }
      return go;
    }

    private class MyRestrictionController implements AbrisRestrictionDialog.RestrictionController {
      /**
       * Model row the editor was opened for; it stays fixed even if the table is re-sorted while
       * the dialog is open.
       */
      private final int row;

      public MyRestrictionController(int row) {
        this.row = row;
      }

      /**
       * Stores the edited shape as pending, sets the restriction flag to whether a shape exists,
       * and refreshes the apply button.
       */
      public void setRestriction(GraphicObject go) {
        realSpatialRestrictions.put(row, go);
        tableModel.setValueAt(go != null, row, SecurityTableModel.COLUMN_RESTRICTION);
        updateApplyEnabled();
      }
    }

  }

  /**
   * Decorates another renderer: it renders through the delegate and, for body rows whose model row
   * the AdvancedComponent reports as changed, sets the foreground to the modified color.
   */
  public class ChangedTableCellRenderer extends JComponent implements TableCellRenderer {
    private TableCellRenderer tableCellRenderer;
    private AdvancedComponent ac;
    private Color modifedColor;

    public ChangedTableCellRenderer(TableCellRenderer tableCellRenderer, AdvancedComponent ac, Color modifiedColor) {
      this.tableCellRenderer = tableCellRenderer;
      this.ac = ac;
      this.modifedColor = modifiedColor;
    }

    /**
     * Leaves the delegate unset; setTableCellRenderer must be called before the first paint.
     */
    public ChangedTableCellRenderer(AdvancedComponent ac, Color modifiedColor) {
      this.ac = ac;
      this.modifedColor = modifiedColor;
    }

    public void setTableCellRenderer(TableCellRenderer tableCellRenderer) {
      this.tableCellRenderer = tableCellRenderer;
    }


    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      Component c = tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Header cells arrive with row -1 and are never colored; view rows go through the outer
      // tableSorter to reach the model row that isChanged expects.
      if (row >= 0) {
        int modelRow = tableSorter.modelIndex(row);
        if (ac.isChanged(modelRow)) {
          if (c instanceof JComponent)
            c.setForeground(modifedColor);
        }
      }
      return c;
    }

    public Border getBorder() {
      // Border, font and insets come from the delegate, which these casts require to be a
      // Component, and a JComponent for border and insets.
      return ((JComponent) tableCellRenderer).getBorder();
    }

    public Font getFont() {
      return ((Component) tableCellRenderer).getFont();
    }

    public Insets getInsets() {
      return ((JComponent) tableCellRenderer).getInsets();
    }
  }

  /**
   * Booleans are turned into states first, which gives the order NOT_SELECTED < DONT_CARE <
   * SELECTED. Example: DONT_CARE against SELECTED returns -1, and DONT_CARE against NOT_SELECTED
   * returns 1.
   */
  private class TristateBooleanComparator implements Comparator<Object> {
    public int compare(Object lhs, Object rhs) {
      TristateCheckBox.State lhsState = tableValueToTristate(lhs);
      TristateCheckBox.State rhsState = tableValueToTristate(rhs);
      if (lhsState == rhsState) return 0;
      if (lhsState == TristateCheckBox.State.SELECTED)
        return 1;
      if (rhsState == TristateCheckBox.State.NOT_SELECTED)
        return 1;
      return -1;
    }
  }

}
