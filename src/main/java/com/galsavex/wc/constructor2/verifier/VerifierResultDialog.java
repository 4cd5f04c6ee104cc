/*
 * Shows the differences found by a coordinate-system check as a tree grouped under bank nodes,
 * with a remaining count and a fix button for each change kind. work fills the tree and counters
 * from a map of banks to their differences, then shows the modal dialog. Selecting a difference of
 * change type 0 fills two side-by-side tables with its reference and current values. A fix button
 * calls change(int), which gathers the nodes on a background thread and passes each difference to
 * the abstract change(node, type, bankId, count). completeChangeStep removes a processed node and
 * updates counters and progress on the event thread, and completeChange refreshes labels and
 * buttons when a run ends.
 */
package com.galsavex.wc.constructor2.verifier;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.dialog.ProgressDialog;
import com.galsavex.wc.swing.dialog.ProgressListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The constructors build the GUI, so the abstract createSpecificGui runs during construction,
 * before any subclass field initializers have run.
 */
public abstract class VerifierResultDialog extends EscapeDialogExt {

    /**
     * Loaded from the classpath and shared by the three row fix buttons and the fix-all button.
     */
    private ImageIcon fixIcon = new ImageIcon(getClass().
                                              getResource("/pictures/fix.gif"));

    /**
     * Created on the first change(int) call and reused by later runs, so its cancel listener is
     * attached only once.
     */
    protected ProgressDialog progressDialog;

    /**
     * The root is hidden; its children are bank nodes, and their children are the individual
     * differences, kept in alphabetical order by addSorted.
     */
    protected JTree changesTree;

    private JLabel editLabel;
    private JLabel addLabel;
    private JLabel remLabel;

    /**
     * When selected, change(int) processes only the selected tree nodes; otherwise it processes
     * every bank node.
     */
    private JCheckBox forAll;
    /**
     * Created and selected by default here but not placed in any panel by this class;
     * createSpecificGui receives the grid panel instead.
     */
    protected JCheckBox calcBound;

    private JButton fixEditButton;
    private JButton fixAddButton;
    private JButton fixDelButton;

    private JButton changeAll;

    /**
     * Remaining differences per change kind: init sets them, completeChangeStep decrements them on
     * the event thread, and the labels and button states are refreshed from them.
     */
    protected int changed;
    protected int added;
    protected int removed;

    /**
     * Cleared at the start of each run and set to true when the progress dialog reports a cancel.
     */
    protected boolean stop;

    /**
     * Number of differences processed in the current run; the worker resets it to 0, and
     * completeChangeStep increments it to drive the progress bar.
     */
    protected int num;

    private CustomCellTableModel etalonTableModel = new CustomCellTableModel();
    private CustomCellTable etalonTable = new CustomCellTable(etalonTableModel);

    private CustomCellTableModel currentTableModel = new CustomCellTableModel();
    private CustomCellTable currentTable = new CustomCellTable(currentTableModel);

    /**
     * Shared header for both comparison tables, passed again each time their rows are replaced
     * through setDataVector.
     */
    private Vector<String> columnNames;

    public VerifierResultDialog(Frame owner) {
        super(owner);
        createGui();
    }

    public VerifierResultDialog(Dialog owner) {
        super(owner);
        createGui();
    }

    /**
     * Инициализируется необходимый набор кнопок
     * @return JComponent
     */
    protected JComponent initButtonsPanel() {
        // Passes three flags to the base dialog to pick its button set; createGui renames the OK
        // action of that set to the exit caption.
        return super.initButtonsPanel(true, false, true);
    }

    /**
     * Создание GUI-компонентов
     */
    private void createGui() {
        // Two columns, name and value, used by both tables.
        columnNames = new Vector<String>(2);
        columnNames.add("Наименование");
        columnNames.add("Значение");

        getOkAction().putValue(Action.NAME, "Выход");

        changesTree = new JTree(new DefaultMutableTreeNode());
        changesTree.setRootVisible(false);
        changesTree.setShowsRootHandles(true);
        changesTree.setCellRenderer(new VerifierTreeCellRenderer());
        changesTree.addTreeSelectionListener(new TreeSelectionListener() {
           @SuppressWarnings("unchecked")
           public void valueChanged(TreeSelectionEvent event) {
               // getSelectionPath returns the first selected path, or null once the selection is
               // cleared; in that case the tables keep their previous contents.
               TreePath tp = changesTree.getSelectionPath();
               if (tp != null) {
                   DefaultMutableTreeNode n = (DefaultMutableTreeNode) tp.getLastPathComponent();
                   if (n != null) {
                       VerifierTreeObject obj = (VerifierTreeObject) n.getUserObject();
                       // For change type 0, getChanges maps each property key to a list whose
                       // element 0 goes to the reference table and element 1 to the current table.
                       // A key k with [a, b] becomes row (k, a) on the left and (k, b) on the
                       // right.
                       if (obj.getChangeType() == 0) {
                           HashMap changes = obj.getChanges();
                           Object[] arr = changes.keySet().toArray();
                           Vector<Vector> eData = new Vector<Vector>(arr.length);
                           Vector<Vector> cData = new Vector<Vector>(arr.length);
                           for (Object o : arr) {
                               ArrayList<Object> l = (ArrayList<Object>) changes.get(o);

                               Vector<Object> r1 = new Vector<Object>(2);
                               r1.add(o);
                               r1.add(l.get(0));
                               eData.add(r1);

                               Vector<Object> r2 = new Vector<Object>(2);
                               r2.add(o);
                               r2.add(l.get(1));
                               cData.add(r2);
                           }
                           etalonTableModel.setDataVector(eData, columnNames);
                           currentTableModel.setDataVector(cData, columnNames);

                           // Both columns are marked read-only again after every fill, matching
                           // the setup in createGui.
                           etalonTableModel.setColumnEditable(0, false);
                           etalonTableModel.setColumnEditable(1, false);

                           currentTableModel.setColumnEditable(0, false);
                           currentTableModel.setColumnEditable(1, false);
                       } else {
                           // Bank nodes and differences of any other change type leave both tables
                           // empty.
                           etalonTableModel.setDataVector(new Vector(), columnNames);
                           currentTableModel.setDataVector(new Vector(), columnNames);
                       }
                   }
               }
           }
        });

        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.setBorder(BorderFactory.createTitledBorder("Найденные несоответствия"));
        JScrollPane sp1 = new JScrollPane(changesTree);
        treePanel.add(sp1);

        // Right half of the dialog: the upper cell holds the processing panel, the lower cell the
        // comparison tables.
        JPanel p_temp = new JPanel(new GridLayout(2, 1));

        JPanel p1 = new JPanel(new BorderLayout());
        p1.setBorder(BorderFactory.createTitledBorder("Обработка"));

        // Three-column grid with the kind caption, remaining count and fix button on each row. Row
        // 0 holds the headers, rows 1 to 3 the changed, new and surplus kinds, and row 4 the
        // selection checkbox in column 0.
        JPanel cmdPanel = new JPanel(new GridBagLayout());
        JLabel changeLabel = new JLabel("Отличия");
        changeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        changeLabel.setMinimumSize(new Dimension(80, 24));
        changeLabel.setMaximumSize(new Dimension(80, 24));
        changeLabel.setPreferredSize(new Dimension(80, 24));
        JLabel valueLabel = new JLabel("Количество");
        valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
        valueLabel.setMinimumSize(new Dimension(80, 24));
        valueLabel.setMaximumSize(new Dimension(80, 24));
        valueLabel.setPreferredSize(new Dimension(80, 24));

        // The kind captions are read-only, unfocusable text fields, each with its own colour.
        JTextField modText = new JTextField("Изменено");
        modText.setBackground(Color.white);
        modText.setForeground(Color.blue.darker());
        modText.setEditable(false);
        modText.setFocusable(false);
        modText.setHorizontalAlignment(SwingConstants.CENTER);
        modText.setBorder(BorderFactory.createLineBorder(Color.black));
        modText.setMinimumSize(new Dimension(80, 24));
        modText.setMaximumSize(new Dimension(80, 24));
        modText.setPreferredSize(new Dimension(80, 24));
        JTextField addText = new JTextField("Новых");
        addText.setBackground(Color.white);
        addText.setForeground(Color.green.darker().darker());
        addText.setEditable(false);
        addText.setFocusable(false);
        addText.setHorizontalAlignment(SwingConstants.CENTER);
        addText.setBorder(BorderFactory.createLineBorder(Color.black));
        addText.setMinimumSize(new Dimension(80, 24));
        addText.setMaximumSize(new Dimension(80, 24));
        addText.setPreferredSize(new Dimension(80, 24));
        JTextField remText = new JTextField("Лишних");
        remText.setBackground(Color.white);
        remText.setForeground(Color.red.darker());
        remText.setEditable(false);
        remText.setFocusable(false);
        remText.setHorizontalAlignment(SwingConstants.CENTER);
        remText.setBorder(BorderFactory.createLineBorder(Color.black));
        remText.setMinimumSize(new Dimension(80, 24));
        remText.setMaximumSize(new Dimension(80, 24));
        remText.setPreferredSize(new Dimension(80, 24));

        Font f = new Font("Tahoma", Font.BOLD, 10);
        // These initial counts are overwritten by init before work makes the dialog visible.
        editLabel = new JLabel("15");
        editLabel.setFont(f);
        editLabel.setHorizontalAlignment(SwingConstants.CENTER);
        editLabel.setMinimumSize(new Dimension(80, 24));
        editLabel.setMaximumSize(new Dimension(80, 24));
        editLabel.setPreferredSize(new Dimension(80, 24));
        addLabel = new JLabel("10");
        addLabel.setHorizontalAlignment(SwingConstants.CENTER);
        addLabel.setFont(f);
        addLabel.setMinimumSize(new Dimension(80, 24));
        addLabel.setMaximumSize(new Dimension(80, 24));
        addLabel.setPreferredSize(new Dimension(80, 24));
        remLabel = new JLabel("5");
        remLabel.setHorizontalAlignment(SwingConstants.CENTER);
        remLabel.setFont(f);
        remLabel.setMinimumSize(new Dimension(80, 24));
        remLabel.setMaximumSize(new Dimension(80, 24));
        remLabel.setPreferredSize(new Dimension(80, 24));

        forAll = new JCheckBox("для выбранных");
        forAll.setFocusPainted(false);
        calcBound = new JCheckBox("расчет охватов");
        calcBound.setFocusPainted(false);
        calcBound.setSelected(true);

        // Each row button starts change with its own code, 0, 1 or 2. The fix-all button passes
        // -1, which the worker treats as matching every change type.
        fixEditButton = new JButton(fixIcon);
        fixEditButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                change(0);
             }
        });
        fixEditButton.setMinimumSize(new Dimension(24, 24));
        fixEditButton.setMaximumSize(new Dimension(24, 24));
        fixEditButton.setPreferredSize(new Dimension(24, 24));
        fixEditButton.setToolTipText("Исправить");
        fixAddButton = new JButton(fixIcon);
        fixAddButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                change(1);
             }
        });
        fixAddButton.setMinimumSize(new Dimension(24, 24));
        fixAddButton.setMaximumSize(new Dimension(24, 24));
        fixAddButton.setPreferredSize(new Dimension(24, 24));
        fixAddButton.setToolTipText("Исправить");
        fixDelButton = new JButton(fixIcon);
        fixDelButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                change(2);
             }
        });
        fixDelButton.setMinimumSize(new Dimension(24, 24));
        fixDelButton.setMaximumSize(new Dimension(24, 24));
        fixDelButton.setPreferredSize(new Dimension(24, 24));
        fixDelButton.setToolTipText("Исправить");

        cmdPanel.add(changeLabel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(valueLabel,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(new JPanel(),
                new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(modText,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(editLabel,
                new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(fixEditButton,
                new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(addText,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(addLabel,
                new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(fixAddButton,
                new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(remText,
                new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(remLabel,
                new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(fixDelButton,
                new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(2, 5, 5, 5), 0, 0));
        cmdPanel.add(forAll,
                new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(2, 5, 5, 5), 0, 0));

        // Called after the grid is filled, so a subclass adding to the same GridBagLayout must use
        // cells that are still free.
        createSpecificGui(cmdPanel);

        p1.add(cmdPanel, BorderLayout.CENTER);

        changeAll = new JButton("Исправить все", fixIcon);
        changeAll.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               // -1 makes the worker count and hand over every difference, whatever its change
               // type.
               change(-1);
           }
        });
        JPanel p = new JPanel();
        p.add(changeAll);
        p1.add(p, BorderLayout.SOUTH);

        p_temp.add(p1);

        JPanel diffPanel = new JPanel(new BorderLayout());
        diffPanel.setBorder(BorderFactory.createTitledBorder("Сравнение"));

        // Captions above the tables, reference on the left and current on the right, in the same
        // order the selection listener fills them.
        JPanel columns = new JPanel(new GridLayout(1, 2));
        columns.add(new JLabel("Эталонное"));
        columns.add(new JLabel("Текущее"));
        diffPanel.add(columns, BorderLayout.NORTH);

        JPanel tablesPanel = new JPanel(new GridLayout(1, 2, 5, 2));
        etalonTable.useSpecRenderers(true);
        currentTable.useSpecRenderers(true);

        etalonTableModel.setColumnEditable(0, false);
        etalonTableModel.setColumnEditable(1, false);
        currentTableModel.setColumnEditable(0, false);
        currentTableModel.setColumnEditable(1, false);

        tablesPanel.add(new JScrollPane(etalonTable));
        tablesPanel.add(new JScrollPane(currentTable));
        diffPanel.add(tablesPanel);

        p_temp.add(diffPanel);

        JPanel center = new JPanel(new GridLayout(1, 2));
        center.add(treePanel);
        center.add(p_temp);

        add(center, BorderLayout.CENTER);

        setTitle("Результаты проверки систем координат");
        setModal(true);
        setSize(640, 480);
        setLocationRelativeTo(getParent());
    }

    /**
     * Создание дополнительных графических элементов
     */
    protected abstract void createSpecificGui(JPanel p);

    /**
     * Начало работы диалога
     */
    public void work(Map<Object, Map<Object, VerifierTreeObject>> bankOject) {
        // init must run before setVisible, because the modal dialog blocks this call until it
        // closes.
        init(bankOject);
        setVisible(true);
    }

    /**
     * Инициализация дерева и всех счетчиков клиентской части
     */
    private void init(Map<Object, Map<Object, VerifierTreeObject>> values) {
        // Counters and tables are reset so that a repeated work call reflects only the new data.
        changed = 0;
        added = 0;
        removed = 0;
        etalonTableModel.setDataVector(new Vector(), columnNames);
        currentTableModel.setDataVector(new Vector(), columnNames);

        // Used to turn each bank key into a BankValue for the bank node's user object.
        MetaModelClientManager metaModelManager =
                            Kernel.getInstance().getSuperMetaModelManager();

        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        // Banks appear in the map's iteration order, while the differences under each bank are
        // sorted by addSorted.
        Object[] banks = values.keySet().toArray();
        for (Object o : banks) {
            // The bank node holds the BankValue as its object; the worker later casts it back to
            // BankValue to get the bank id.
            DefaultMutableTreeNode node =
                    new DefaultMutableTreeNode(new VerifierTreeObject(
                    3, 1,
                    BankValue.getBank(o, metaModelManager)));
            root.add(node);

            Map<Object, VerifierTreeObject> objects = values.get(o);
            Object[] arr = objects.keySet().toArray();
            for (Object key : arr) {
                VerifierTreeObject cto =
                        objects.get(key);
                // Only the three listed change types are counted; a difference of any other type
                // is still added to the tree but to no counter. For example, one bank with two
                // changed entries and one new entry gives counts 2, 1 and 0, so the surplus fix
                // button stays disabled.
                switch (cto.getChangeType()) {
                    case VerifierTreeObject.CHANGE_TYPE_CHANGE:
                        changed++;
                        break;
                    case VerifierTreeObject.CHANGE_TYPE_ADD:
                       added++;
                        break;
                    case VerifierTreeObject.CHANGE_TYPE_REMOVE:
                        removed++;
                        break;
                }
                addSorted(node, new DefaultMutableTreeNode(cto));
            }
        }
        // A new model replaces the tree as a whole, which also drops any previous selection.
        changesTree.setModel(new DefaultTreeModel(root));

        remLabel.setText("" + removed);
        addLabel.setText("" + added);
        editLabel.setText("" + changed);

        // A row fix button is enabled only while its kind has remaining entries, and fix-all while
        // any entry remains.
        fixDelButton.setEnabled(removed != 0);
        fixAddButton.setEnabled(added != 0);
        fixEditButton.setEnabled(changed != 0);
        changeAll.setEnabled(removed != 0 || added != 0 || changed != 0);
    }


    /**
     * Начало процесса обработки найденных отличий
     */
    @SuppressWarnings("unchecked")
    private void change(final int type) {
        // All fix buttons stay disabled during a run, so a second run cannot start until
        // completeChange enables them again.
        fixDelButton.setEnabled(false);
        fixAddButton.setEnabled(false);
        fixEditButton.setEnabled(false);
        changeAll.setEnabled(false);

        stop = false;

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, 1);
            progressDialog.setTitle("Исправление отличий");
            ProgressListener pl = new ProgressListener() {
                public void progressCanceled() {
                    // Only sets the flag; the loop below ends early only when change(node, ...)
                    // returns -1.
                    stop = true;
                }
            };
            progressDialog.setProgressListener(pl);
        }
        progressDialog.setVisible(true);

        // The fixes run on a separate thread so the event thread stays free to paint the progress
        // dialog and apply the tree changes posted by completeChangeStep.
        new Thread () {

            List<DefaultMutableTreeNode> nl;

            @Override
            public void run() {
                nl = new ArrayList<DefaultMutableTreeNode>();
                // Both bank and difference nodes can be selected. With nothing selected, nl stays
                // empty and the run goes straight to completeChange.
                if (forAll.isSelected()) {
                    TreePath[] paths = changesTree.getSelectionPaths();
                    if (paths != null) {
                        for (TreePath p : paths) {
                            nl.add((DefaultMutableTreeNode) p.getLastPathComponent());
                        }
                        // A difference whose bank node is also selected is handled with that bank.
                        for (int i = nl.size() - 1; i >= 0; i--) {
                            // The loop walks backwards so that removals do not shift indices still
                            // to be checked. For example, the selection [bankA, diff1 of bankA,
                            // diff2 of bankB] leaves [bankA, diff2].
                            if (nl.contains(nl.get(i).getParent())) {
                                nl.remove(i);
                            }
                        }
                    }
                } else {
                    // Without the checkbox, every bank node is taken, which reaches every
                    // difference in the tree.
                    DefaultMutableTreeNode root = (DefaultMutableTreeNode)
                            changesTree.getModel().getRoot();
                    for (int i = 0; i < root.getChildCount(); i++) {
                        nl.add((DefaultMutableTreeNode) root.getChildAt(i));
                    }
                }
                // The first pass only counts the differences that match type, to size the progress
                // bar; -1 counts all of them. For example, a bank whose children have types 0, 1
                // and 1 gives a count of 2 for type 1.
                int count = 0;
                VerifierTreeObject cto;
                for (DefaultMutableTreeNode n : nl) {
                    cto = (VerifierTreeObject) n.getUserObject();
                    if (cto.getObjectType() == VerifierTreeObject.OBJECT_TYPE_BANK) {
                        for (int i = 0; i < n.getChildCount(); i++) {
                            DefaultMutableTreeNode cn =
                                    (DefaultMutableTreeNode) n.getChildAt(i);
                            VerifierTreeObject cto2 = (VerifierTreeObject) cn.getUserObject();
                            if (type == -1 || type == cto2.getChangeType()) {
                                count++;
                            }
                        }
                    } else {
                        if (type == -1 || type == cto.getChangeType()) {
                            count++;
                        }
                    }
                }

                final int max = count;
                // The maximum is set through invokeLater so the Swing component is changed on the
                // event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        progressDialog.getProgress(0).setMaximum(max);
                    }
                });
                // Reset before the fix loop; completeChangeStep increments it once per processed
                // difference.
                num = 0;

                for (DefaultMutableTreeNode n : nl) {
                    cto = (VerifierTreeObject) n.getUserObject();
                    Object bank;
                    if (cto.getObjectType() == VerifierTreeObject.OBJECT_TYPE_BANK) {
                        bank = cto.getObject();
                        for (int i = 0; i < n.getChildCount(); i++) {
                            DefaultMutableTreeNode cn =
                                    (DefaultMutableTreeNode) n.getChildAt(i);
                            // Every child is passed, whatever its change type, together with type
                            // and the filtered total from the first pass. A result of -1 ends the
                            // run, 1 steps the index back, and any other value moves on to the
                            // next child.
                            int t = change(cn, type, ((BankValue) bank).getId(), count);
                            if (t == -1) {
                                completeChange();
                                return;
                            } else if (t == 1) {
                                // the node was removed, the next one moved into its place
                                i--;
                            }
                        }
                    } else {
                        // A difference selected on its own takes its bank id from the BankValue of
                        // its parent bank node.
                        bank = ((VerifierTreeObject) ((DefaultMutableTreeNode)
                                n.getParent()).getUserObject()).getObject();
                        // A result of 1 needs no index adjustment here, because nl is a separate
                        // list and not the tree's child list.
                        if (change(n, type, ((BankValue) bank).getId(), count) == -1) {
                            completeChange();
                            return;
                        }
                    }
                }
                // Every exit of the worker, early or not, ends in completeChange, which hides the
                // progress dialog and re-enables the buttons from the current counters.
                completeChange();
            }
        }.start();
    }

    /**
     * Добавление нового узла в дерево в алфавитном порядке
     */
    private void addSorted(DefaultMutableTreeNode parent,
            DefaultMutableTreeNode node) {
        // Linear scan for the first child whose text sorts after or equal to the new node's text.
        // Because compareTo < 1 means <= 0, a node with an equal text goes before the existing
        // one. With children "A" and "C", inserting "B" gives index 1, while "D" matches nothing
        // and is appended.
        int index = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (node.getUserObject().toString().compareTo(
                    ((DefaultMutableTreeNode) parent.getChildAt(i)).getUserObject().
                    toString()) < 1) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            parent.add(node);
        } else {
            parent.insert(node, index);
        }
    }

    /**
     * Posted to the event thread because the worker calls it; repaint redraws the tree after its
     * nodes were removed.
     */
    private void completeChange() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                remLabel.setText("" + removed);
                addLabel.setText("" + added);
                editLabel.setText("" + changed);
                changesTree.repaint();

                fixDelButton.setEnabled(removed != 0);
                fixAddButton.setEnabled(added != 0);
                fixEditButton.setEnabled(changed != 0);
                changeAll.setEnabled(removed != 0 || added != 0 || changed != 0);

                progressDialog.setVisible(false);
            }
        });
    }

    /**
     * Процесс коррекции отличий
     */
    protected abstract int change(DefaultMutableTreeNode node, int type,
            int bankId, int count);

    /**
     * Выполняет переход к следующему отличию и коррекцию счетчиков
     * @return int
     */
    protected int completeChangeStep(final MutableTreeNode node, final int count, final int type) {
        // The tree and the progress are changed on the event thread; the run waits, as the loop
        // in change(int) reads the children that are left.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    (( DefaultTreeModel) changesTree.getModel()).removeNodeFromParent(node);
                    // The counter is chosen by the type argument, not by the node's own change
                    // type; a value that matches none of the three cases, such as -1, leaves every
                    // counter unchanged.
                    switch (type) {
                        case VerifierTreeObject.CHANGE_TYPE_CHANGE:
                            changed--;
                            break;
                        case VerifierTreeObject.CHANGE_TYPE_ADD:
                           added--;
                            break;
                        case VerifierTreeObject.CHANGE_TYPE_REMOVE:
                            removed--;
                            break;
                    }
                    // The progress uses num + 1 before num is incremented. For example, the first
                    // of four differences sets the value to 1 and the text to "Обработано 1 из 4".
                    progressDialog.getProgress(0).setValue(num + 1);
                    progressDialog.getLabel(0).setText("Обработано " + (num + 1) + " из " + count);
                    num++;
                }
            });
        } catch (Exception e) {
            // invokeAndWait can throw InterruptedException or InvocationTargetException; both are
            // wrapped, so the worker thread ends with an unchecked exception.
            throw new RuntimeException(e);
        }
        // Always 1, the value that makes the bank loop in change(int) step back one index after
        // the node is removed.
        return 1;
    }
}
