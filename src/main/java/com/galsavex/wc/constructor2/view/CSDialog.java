/*
 * Modal Swing editor for the coordinate reference systems of one bank, opened by work(bankId,
 * modelId), which loads the bank's CRS lists from a remote BankParamsInterface into a sortable
 * table. The table columns hold the id, the CRS object and the default, show and input flags. The
 * tabs on the right edit the CRS in the selected row: when the selection changes, commitCrsChanges
 * first writes the tabs back into lastCRS, then initPropPanel fills them from the new row, and
 * manualCrsTypeChange and EllipsoidPanel.manualChange keep listeners quiet while code sets the
 * fields. saveChanges compares the table with initCrsList, a set of clones taken at load or at the
 * last save, and sends deletes, updates and creates to the server before taking that snapshot
 * again. Further buttons copy, delete, export to XML, import through CSFileParser and compute
 * validity bounds for one system or for all systems.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.CSBoundCalculator;
import com.galsavex.wc.constructor2.controller.CSBoundCalculatorListener;
import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Ellipsoid;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_EngineeringDatum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_GeodeticDatum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_PrimeMeridian;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_SecondDefiningParameter;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_AxisDirection;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CartesianCS;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystemAxis;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_EllipsoidalCS;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_RangeMeaning;
import com.galsavex.wc.spatial_referencing.RS_ReferenceSystem.RS_Identifier;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsWriter;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_DerivedCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_EngineeringCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_TreeNodeCRS;
import com.galsavex.wc.spatial_referencing.units.UnitOfMeasure;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.swing.component.ValueTextField;
import com.galsavex.wc.swing.component.listener.ValueChangeListener;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.TableSorter;
import com.galsavex.wc.swing.component.table.renderer.NumberCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;
import com.galsavex.wc.swing.dialog.CalcCoeffsDialog;
import com.galsavex.wc.swing.dialog.ListSelectorDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Extends EscapeDialogExt: okAction and escapeAction are overridden below and the Save button is
 * placed with addButton, so OK saves and then closes, while Escape closes without saving.
 */
public class CSDialog extends EscapeDialogExt {
  
    /**
     * Modes for fileDialog. LOAD_MODE opens an Open dialog; any other value, SAVE_MODE included,
     * opens a Save dialog.
     */
    public static final int SAVE_MODE = 0;
    public static final int LOAD_MODE = 1;
  
    /**
     * Holds this dialog for the anonymous listeners and inner panels, where a bare this would name
     * the listener object. It is handed to CSFileParser.parse, to the CalcCoeffsDialog constructor
     * and to CSBoundCalculator.init.
     */
    private CSDialog it;
    
    /**
     * Remote bank-parameters service, fetched by initBPI on each work call. initData, the bound
     * button and saveChanges all go through it. If the fetch fails, the error is shown and the
     * field keeps its earlier value.
     */
    private BankParamsInterface bpi;
    /**
     * Server lists read by initData. allCrsList supplies the rows. inputCrsList, showCrsList and
     * defaultCrsId give each row its first flag values, and in saveChanges they are the old flag
     * values a row is compared with. After a successful save, both lists and defaultCrsId are
     * rebuilt from the table.
     */
    private List allCrsList;
    private List inputCrsList;
    private List showCrsList;
    private Object defaultCrsId;
    /**
     * Headers of the CRS table. Every row vector built in initData and addCRS follows this order,
     * and the rest of the class reads cells by these indexes: 0 id, 1 CRS object, 2 default, 3
     * show, 4 input.
     */
    private Vector columnNames;
    
    /**
     * The table shows the model through the sorter, so crsTable row indexes are view indexes. Code
     * that works on crsTableModel directly converts them with sorter.modelIndex, and rows from
     * model events are mapped back with sorter.viewIndex.
     */
    private CustomCellTable crsTable;
    private CustomCellTableModel crsTableModel;
    private TableSorter sorter;
    private JComboBox crsTypeBox;
    private ValueTextField crsNameField;
    private JTextField baseNameField;
    private JTextField crsAliasField;
    private JTextArea crsRemarkArea;
    private JTextField parentField;
    
    private JPanel csPanel;
    private JTextField csTypeField;
    private JTextField csNameField;
    private JTextArea csRemarkArea;
    private JTextField csAliasField;

    /**
     * These inner panels are built by field initialisers, which run before the constructor calls
     * createGui, so createGui can place them in the tabs at once.
     */
    private AxisPanel axisPanel = new AxisPanel();
    private AnchorPanel anchorPanel = new AnchorPanel();

    private JPanel datumPanel;
    private JTextField datumTypeField;
    private JTextField datumNameField;
    private JTextArea datumRemarkArea;
    private JTextField datumScopeField;
    private JTextField datumAliasField;
    /**
     * The four bounds fields hold the datum's domain of validity. MinX and MaxX are the range of
     * the first coordinate, MinY and MaxY the range of the second, and all four are formatted and
     * parsed with nf.
     */
    private JTextField datumMinXField;
    private JTextField datumMinYField;
    private JTextField datumMaxXField;
    private JTextField datumMaxYField;
    private JButton boundButton;
    private EllipsoidPanel ellipsoidPanel = new EllipsoidPanel();
    private MeridianPanel meridianPanel = new MeridianPanel();
    private ProcPanel procPanel = new ProcPanel();
    
    /**
     * CRS whose properties the tabs currently show. commitCrsChanges writes the fields into this
     * object, so it must still point at the previously shown CRS when the selection moves.
     * initPropPanel and the type box replace it, and work clears it so that a fresh load writes
     * into nothing.
     */
    private SC_CRS lastCRS;
    private JButton saveButton;
    private JButton delButton;
    private JButton copyButton;
    private JButton addButton;
    private JButton loadButton;
    private JButton submitButton;
    
    /**
     * Bank id passed to work. It must be an Integer; it is used for the access-right check and is
     * the single bank given to the bound calculator.
     */
    private Object bankId;
    private int modelId;
    
    /**
     * Created on first use by fileDialog and reused afterwards, so the chooser keeps its last
     * folder and filter between exports and imports.
     */
    private JFileChooser fc;
    private FileFilters.ExtensionFileFilter crsFF;
    
    /**
     * Clones of the table's CRS objects, taken by initData and again after each successful save.
     * saveChanges compares the table rows with these clones through fullEquals to find which
     * systems are unchanged, changed, new or removed.
     */
    private ArrayList initCrsList;
    /**
     * Filler for the datum tab. initPropPanel shows it, with vertical weight 500, when the
     * ellipsoid and meridian panels are hidden for a Cartesian datum, and hides it for a geodetic
     * one.
     */
    private JLabel emptyLabel = new JLabel("");
    
    /**
     * Set to false while initPropPanel or the type box fill widgets from code. This stops the
     * crsTypeBox and crsNameField listeners from treating those changes as user edits, which would
     * replace or rename the CRS.
     */
    private boolean manualCrsTypeChange = true;
    /**
     * View row last loaded into the tabs. The selection listener reloads only when the newly
     * selected row differs from it. Sorting, deleting and work set it to -1, so the next selection
     * event for any row reloads the tabs.
     */
    private int lastSelectedRow = -1;
    
    /**
     * The English locale makes '.' the decimal separator for both format and parse. Output has no
     * grouping and keeps every fraction digit: 6378137.456 shows as "6378137.456", and
     * commitCrsChanges parses that text back.
     */
    private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);

    /**
     * Builds the widgets only. No data is loaded and nothing is shown until work is called.
     */
    public CSDialog(Frame frame) {
        super(frame);
        it = this;
        createGui();
    }
    
    /**
     * Builds the CRS table with its listeners, the five table buttons, the four property tabs and
     * the Save button. The listeners are wired before any data exists; initData fills the table
     * for the first time.
     */
    private void createGui() {
        setSize(800, 600);
        setLocationRelativeTo(getParent());
        setTitle("Системы координат");
        setModal(true);
        
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(Integer.MAX_VALUE);
        
        // The sorter wraps the model, the table wraps the sorter, and the table header is handed
        // to the sorter.
        crsTableModel = new CustomCellTableModel();
        sorter = new TableSorter(crsTableModel);
        crsTable = new CustomCellTable(sorter);
        sorter.setTableHeader(crsTable.getTableHeader());
        
        // Sorting moves rows. presort therefore forgets the loaded view row, and postsort selects
        // the top row. With lastSelectedRow at -1, a selection event for that row reloads the tabs
        // even if its index was loaded before. commitCrsChanges writes into lastCRS, which is an
        // object reference, so it still reaches the right CRS after the rows move.
        sorter.addSorterListener(new TableSorter.SorterListener() {
            public void presort() {
                lastSelectedRow = -1;
            }
            public void postsort() {
                crsTable.setRowSelectionInterval(0, 0);
            }
        });
        
        // Adjusting events, sent while a mouse drag is still going on, are ignored. The order of
        // the two calls matters: commitCrsChanges(null) flushes the fields into lastCRS, the CRS
        // shown until now, before initPropPanel overwrites the fields and lastCRS with the new
        // row. Swapping them would write the old row's text into the new CRS.
        crsTable.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    int idx = crsTable.getSelectedRow();
                    if (idx > -1 && idx != lastSelectedRow) {
                        commitCrsChanges(null);
                        initPropPanel((SC_CRS)crsTable.getValueAt(idx, 1));
                        lastSelectedRow = idx;
                    }
                }
            }
        });
        
        // Keeps the flag columns consistent after a cell edit. The event's row is a model index,
        // so it is mapped to a view row before any read or write through crsTable. autoChange
        // stops the listener from reacting to its own setValueAt calls, each of which fires this
        // listener again. Events with column -1, as sent for whole-row changes, match neither
        // branch.
        crsTableModel.addTableModelListener(
        new TableModelListener() {
            private boolean autoChange = false;
            public void tableChanged(TableModelEvent e) {
                int row = e.getFirstRow();
                if (row > -1) {
                    int viewRow = sorter.viewIndex(row);
                    int col = e.getColumn();
                    // Show or input column: the edited value is copied to every selected row, so
                    // several rows can be changed with one click. Example: with rows 1, 3 and 4
                    // selected, unticking input in row 3 also unticks it in rows 1 and 4. The
                    // selection is then added back, together with the edited row.
                    if (!autoChange && col > 2) {
                        autoChange = true;
                        Object value = crsTable.getValueAt(viewRow, col);
                        int[] indexes = crsTable.getSelectedRows();
                        for (int i = 0; i < indexes.length; i++) {
                            crsTable.setValueAt(value, indexes[i], col);
                        }
                        for (int i = 0; i < indexes.length; i++) {
                            crsTable.addRowSelectionInterval(indexes[i], indexes[i]);
                        }
                        crsTable.addRowSelectionInterval(viewRow, viewRow);
                        autoChange = false;
                    }
                    // The default column acts like a radio button. Ticking a row clears the first
                    // other ticked row found and selects the ticked row; the loop stops at that
                    // row. Unticking is undone by setting the value back to true, so the default
                    // can move only by ticking another row.
                    if (!autoChange && col == 2) {
                        autoChange = true;
                        Boolean val = (Boolean)crsTable.getValueAt(viewRow,
                                col);
                        if (val.booleanValue()) {
                            for (int i = 0; i < crsTable.getRowCount(); i++) {
                                Boolean def = (Boolean)crsTable.getValueAt(i,
                                        col);
                                if (i != viewRow && def.booleanValue()) {
                                    crsTable.setValueAt(new Boolean(false), i,
                                            col);
                                    crsTable.setRowSelectionInterval(viewRow,
                                        viewRow);
                                    break;
                                }
                            }
                        } else {
                            crsTable.setValueAt(new Boolean(true), viewRow,
                                    col);
                            crsTable.setRowSelectionInterval(viewRow,
                                    viewRow);
                        }
                        autoChange = false;
                    }
                }
            }
        });

        // Column 1 holds CRS objects of the four classes the type box creates, and each class is
        // drawn by a StringCellRenderer. SC_CrsId ids reuse the table's Integer renderer, set to
        // format with nf.
        crsTable.useSpecRenderers(true);
        crsTable.useSpecEditors(true);
        crsTable.setSpecRenderer(SC_EngineeringCRS.class,
                new StringCellRenderer());
        crsTable.setSpecRenderer(SC_DerivedCRS.class,
                new StringCellRenderer());
        crsTable.setSpecRenderer(SC_GeographicCRS.class,
                new StringCellRenderer());
        crsTable.setSpecRenderer(SC_TreeNodeCRS.class,
                new StringCellRenderer());
        // The cast expects the renderer registered for Integer to be a NumberCellRenderer. After
        // this, Integer cells and SC_CrsId cells share the same renderer instance.
        NumberCellRenderer r = (NumberCellRenderer)crsTable.getSpecRenderer(
                Integer.class);
        r.setNumberFormat(nf);
        crsTable.setSpecRenderer(SC_CrsId.class, r);

        // Five columns for the five table buttons, added below in this order: add, delete, copy,
        // to file, from file.
        JPanel buttonPanel = new JPanel(new GridLayout(1, 5));
        addButton = new JButton("Добавить");
        addButton.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With a null CRS, addCRS builds a blank Cartesian system; the new row starts with
                // no flags set.
                addCRS(null, false, false);
            }
        });
        copyButton = new JButton("Копия");
        copyButton.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Copies the selected CRS through clone and appends the copy as a new row with
                // show and input off. Rows whose id reports isDefault() are not copied. Column 0
                // of the copy takes whatever id the clone carries, and saveChanges refuses to save
                // while two rows hold equal ids.
                int idx = crsTable.getSelectedRow();
                if (idx > -1) {
                    SC_CRS crs = (SC_CRS)crsTable.getValueAt(idx, 1);
                    if (!crs.getId().isDefault()) {
                        try {
                            addCRS((SC_CRS)crs.clone(), false, false);
                        } catch (CloneNotSupportedException ex) {
                            Kernel.getInstance().showError(ex);
                        }
                    }
                }
            }
        });
        delButton = new JButton("Удалить");
        delButton.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes the selected row unless its id reports isDefault(). The view row is
                // converted to a model row before removeRow, and initEditMatrix is called after
                // the row count changes. Example: deleting view row 4 when five rows exist leaves
                // four rows, so the index is clamped and row 3 is selected. lastSelectedRow is
                // reset, so a selection event for that index reloads the tabs. The server sees the
                // removal only at saveChanges, where the row's snapshot entry is left in toDelete.
                int idx = crsTable.getSelectedRow();
                if (idx > -1) {
                    SC_CRS crs = (SC_CRS)crsTable.getValueAt(idx, 1);
                    if (!crs.getId().isDefault()) {
                        int idx2 = sorter.modelIndex(idx);
                        crsTableModel.removeRow(idx2);
                        crsTableModel.initEditMatrix();
                        if (idx > crsTable.getRowCount() - 1) {
                            idx = crsTable.getRowCount() - 1;
                        }
                        lastSelectedRow = -1;
                        crsTable.setRowSelectionInterval(idx, idx);
                    }
                }
            }
        });
        saveButton = new JButton("В файл");
        saveButton.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Writes the selected rows, in view order, as one XML document. Nothing happens
                // when no row is selected or the chooser is cancelled. Rows whose id reports
                // isDefault() are skipped.
                int[] idx = crsTable.getSelectedRows();
                if (idx != null && idx.length > 0) {
                    File f = fileDialog(SAVE_MODE);
                    if (f != null) {
                        try {
                            // If the name does not end in .xml, compared without regard to case,
                            // the extension is added: "crs" becomes "crs.xml", while "crs.XML"
                            // stays as it is.
                            if (!f.getAbsolutePath().toLowerCase().endsWith(
                                    ".xml"))
                                f = new File(f.getAbsolutePath() + ".xml");
                            FileOutputStream stream = new FileOutputStream(f);
                            SAXTransformerFactory sf = (SAXTransformerFactory)
                                SAXTransformerFactory.newInstance();
                            // A SAX TransformerHandler serialises the events below as UTF-16 XML,
                            // indented by two spaces, under a COORDINATE_SYSTEMS root element.
                            TransformerHandler h = sf.newTransformerHandler();
                            Transformer t = h.getTransformer();
                            t.setOutputProperty(OutputKeys.INDENT, "yes");
                            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                            t.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
                            h.setResult(new StreamResult(stream));
                            h.startDocument();
                            h.startElement("", "",
                                    "COORDINATE_SYSTEMS",
                                    new AttributesImpl());
                            for (int i = 0; i < idx.length; i++) {
                                SC_CRS crs = (SC_CRS)crsTable.getValueAt(idx[i],
                                        1);
                                if (!crs.getId().isDefault()) {
                                    boolean def = ((Boolean)crsTable.getValueAt(
                                            idx[i], 2)).booleanValue();
                                    boolean s = ((Boolean)crsTable.getValueAt(
                                            idx[i], 3)).booleanValue();
                                    // writeCrs takes the input flag before the show flag, so in
                                    // this call column 4 comes before column 3, followed by the
                                    // default flag from column 2.
                                    SC_CrsWriter.writeCrs(h,
                                        crs, ((Boolean)crsTable.getValueAt(
                                            idx[i], 4)).booleanValue(),
                                            s, def);
                                }
                            }
                            h.endElement("", "",
                                    "COORDINATE_SYSTEMS");
                            h.endDocument();
                            stream.close();
                        } catch (Exception ex) {
                            Kernel.getInstance().showError(ex);
                        }
                    }
                }
            }
        });
        loadButton = new JButton("Из файла");
        loadButton.addActionListener(
        new ActionListener() {
            ListSelectorDialog dialog;
            public void actionPerformed(ActionEvent e) {
                // Appends every CRS from the chosen file through addCRS. The parser returns one
                // list per system holding the CRS, its show flag and its input flag. Imported rows
                // start as non-default, and they reach the server only on the next save, as
                // creates or updates depending on whether their id matches a snapshot entry.
                File f = fileDialog(LOAD_MODE);
                if (f != null) {
                    CSFileParser parser = new CSFileParser();
                    List r = parser.parse(it, f, true, true);
                    for (int i = 0; i < r.size(); i++) {
                        ArrayList crsLine = (ArrayList)r.get(i);
                        addCRS((SC_CRS)crsLine.get(0), ((Boolean)crsLine.get(
                                                              1)).booleanValue(),
                        ((Boolean)crsLine.get(2)).booleanValue());
                    }
                }
            }
        });
        boundButton = new JButton("Рассчитать");
        boundButton.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Asks the server for the validity bound of the selected CRS, only when it is an
                // SC_SingleCRS; a tree-node system or an empty selection does nothing. The result
                // map is keyed by CRS id. The bound is stored in the datum and shown in the four
                // fields, and it reaches the server only when the table is saved.
                int idx = crsTable.getSelectedRow();
                if (idx > -1 && crsTable.getValueAt(idx, 1) instanceof SC_SingleCRS) {
                    SC_SingleCRS crs = (SC_SingleCRS)crsTable.getValueAt(idx,
                            1);
                    List crsList = new ArrayList(1);
                    crsList.add(crs);
                    Map r = null;
                    try {
                        r = bpi.recalculateCrsBound(crsList, false);
                    } catch (Exception ex) {
                        Kernel.getInstance().showError(ex);
                        return;
                    }
                    BoundRect bound = (BoundRect)r.get(crs.getId());
                    crs.getDatum().setDomainOfValidity(bound);
                    // getMin()[0] and getMax()[0] belong to the first coordinate, shown on the
                    // first bounds row; index 1 is the second coordinate, shown on the second row.
                    datumMinXField.setText(nf.format(
                            crs.getDatum().getDomainOfValidity().getMin()[0]));
                    datumMinYField.setText(nf.format(
                            crs.getDatum().getDomainOfValidity().getMin()[1]));
                    datumMaxXField.setText(nf.format(
                            crs.getDatum().getDomainOfValidity().getMax()[0]));
                    datumMaxYField.setText(nf.format(
                            crs.getDatum().getDomainOfValidity().getMax()[1]));
                }
            }
        });
        
        addButton.setMargin(new Insets(1, 1, 1, 1));
        delButton.setMargin(new Insets(1, 1, 1, 1));
        saveButton.setMargin(new Insets(1, 1, 1, 1));
        loadButton.setMargin(new Insets(1, 1, 1, 1));

        buttonPanel.add(addButton);
        buttonPanel.add(delButton);
        buttonPanel.add(copyButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(loadButton);

        // General tab: a two-column grid where labels have weight 1 and fields weight 100, so the
        // fields take nearly all spare width.
        JPanel generalPanel = new JPanel(new GridBagLayout());
        JLabel crsTypeLbl = new JLabel("Тип:");
        JLabel crsNameLbl = new JLabel("Имя:");
        JLabel crsBaseNameLbl = new JLabel("Базовое имя:");
        JLabel crsAliasLbl = new JLabel("Псевдонимы:");
        JLabel crsParentLbl = new JLabel("Родительская СК:");
        crsTypeBox = new JComboBox();
        crsTypeBox.addItem("Декартова");
        crsTypeBox.addItem("Географическая");
        crsTypeBox.addItem("Производная");
        crsTypeBox.addItem("Фиктивная (узел дерева)");
        // Changing the type replaces the selected row's CRS with a new, empty object of the chosen
        // class that keeps only the id from column 0 and the name. Remarks, aliases, coordinate
        // system, axes, datum and bounds are not carried over, and neither are unsaved edits in
        // the tabs. The listener also fires for setSelectedIndex called from initPropPanel; the
        // manualCrsTypeChange check filters those calls out.
        crsTypeBox.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int idx = crsTable.getSelectedRow();
                if (manualCrsTypeChange && idx > -1) {
                    Object type = crsTypeBox.getSelectedItem();
                    if (type != null) {
                        // getCrsId accepts the id cell whether it holds a String or an SC_CrsId.
                        SC_CrsId id = getCrsId(crsTable.getValueAt(idx, 0));
                        String name = ((SC_CRS)crsTable.getValueAt(idx,
                                1)).getName();
                        SC_CRS nCrs = null;
                        if (type.equals("Декартова")) {
                            nCrs = new SC_EngineeringCRS(id, name,
                                    null, null, null, new CS_CartesianCS(null,
                                    null, null, null, null),
                                    new CD_EngineeringDatum(null, null, null,
                                    null, null, null, null, null), null, false,
                                    false);
                        } else if (type.equals("Географическая")) {
                            // A new geographic system starts with a semi-major axis of zero, a
                            // SemiMinorAxis second parameter of zero and a prime meridian at
                            // longitude 0.
                            nCrs = new SC_GeographicCRS(id, name,
                                    null, null, null, new CS_EllipsoidalCS(null,
                                    null, null, null, null),
                                    new CD_GeodeticDatum(null, null, null, null,
                                    null, null, null, null, new CD_Ellipsoid(null,
                                    null, null, null, 0.0, new CD_SecondDefiningParameter.SemiMinorAxis(0.0)),
                                    new CD_PrimeMeridian(null, null, null,
                                    null, 0.0)), null, false, false);
                        } else if (type.equals("Производная")) {
                            nCrs = new SC_DerivedCRS(id, name,
                                    null, null, null, new CS_CartesianCS(null,
                                    null, null, null, null),
                                    new CD_EngineeringDatum(null, null, null,
                                    null, null, null, null, null), null, null,
                                    false, false);
                        } else if (type.equals("Фиктивная (узел дерева)")) {
                            // A tree node has no coordinate system or datum. The tabs for those
                            // therefore keep showing earlier values, and commitCrsChanges writes
                            // only the general fields for this kind of CRS.
                            nCrs = new SC_TreeNodeCRS(id, name,
                                    null, null, null, null, false, false);
                        }
                        // The guard stays off while the new object goes into the table and into
                        // the tabs, so the setSelectedIndex inside initPropPanel does not re-enter
                        // this listener. lastCRS then points at the new object for the next
                        // commit.
                        manualCrsTypeChange = false;
                        crsTable.setValueAt(nCrs, idx, 1);
                        initPropPanel(nCrs);
                        lastCRS = nCrs;
                        manualCrsTypeChange = true;
                    }
                }
            }
        });
        crsNameField = new ValueTextField();
        // Renames the selected row's CRS as soon as the field reports a value change, and repaints
        // the table so column 1 shows the new name at once. For that reason commitCrsChanges does
        // not write the name. Changes made by initPropPanel are ignored through the guard.
        crsNameField.addValueChangeListener(
        new ValueChangeListener() {
            public void valueChanged(JComponent c) {
                if (manualCrsTypeChange) {
                    int idx = crsTable.getSelectedRow();
                    SC_CRS crs = (SC_CRS)crsTable.getValueAt(idx, 1);
                    crs.setName(crsNameField.getText());
                    crsTable.repaint();
                }
            }
        });
        // Aliases are typed as one string, split on ';' by stringToAliases. The parent field holds
        // a CRS id, and an empty field means no parent.
        baseNameField = new JTextField();
        crsAliasField = new JTextField();
        parentField = new JTextField();
        JLabel remarkLbl = new JLabel("Примечания:");
        crsRemarkArea = new JTextArea();

        // Coordinate-system tab: name, read-only type, aliases and remarks, then the axis and
        // anchor panels. Those two panels span both columns and have a large vertical weight, so
        // they take the spare height.
        csPanel = new JPanel(new GridBagLayout());
        JLabel csTypeLbl = new JLabel("Тип:");
        JLabel csNameLbl = new JLabel("Имя:");
        JLabel csRemarkLbl = new JLabel("Примечания:");
        JLabel csAliasLbl = new JLabel("Псевдонимы:");
        csTypeField = new JTextField();
        csTypeField.setEditable(false);
        csNameField = new JTextField();
        csRemarkArea = new JTextArea();
        csRemarkArea.setRows(5);
        csAliasField = new JTextField();
        
        csPanel.add(csNameLbl, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(1, 5, 1, 5), 0, 0));
        csPanel.add(csNameField, new GridBagConstraints(1, 0, 1, 1, 100, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(1, 5, 1, 5), 0, 0));
        csPanel.add(csTypeLbl, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(1, 5, 1, 5), 0, 0));
        csPanel.add(csTypeField, new GridBagConstraints(1, 1, 1, 1, 100, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(1, 5, 1, 5), 0, 0));
        csPanel.add(csAliasLbl, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(1, 5, 1, 5), 0, 0));
        csPanel.add(csAliasField, new GridBagConstraints(1, 2, 1, 1, 100, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(1, 5, 1, 5), 0, 0));
        csPanel.add(csRemarkLbl, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(1, 5, 1, 5), 0, 0));
        csPanel.add(new JScrollPane(csRemarkArea), new GridBagConstraints(1, 3, 1, 1, 100, 50, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH,
                    new Insets(1, 5, 1, 5), 0, 0));
        csPanel.add(axisPanel, new GridBagConstraints(0, 4, 2, 1, 1, 100,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(1, 5, 1, 5), 0, 0));
        csPanel.add(anchorPanel, new GridBagConstraints(0, 5, 2, 1, 1, 100,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(1, 5, 1, 5), 0, 0));

        // Datum tab. The type field is read-only; initPropPanel fills it according to the datum's
        // class.
        datumPanel = new JPanel(new GridBagLayout());
        JLabel datumTypeLbl = new JLabel("Тип:");
        JLabel datumNameLbl = new JLabel("Имя:");
        JLabel datumRemarkLbl = new JLabel("Примечания:");
        JLabel datumScopeLbl = new JLabel("Область:");
        JLabel datumAliasLbl = new JLabel("Псевдонимы:");
        datumTypeField = new JTextField();
        datumTypeField.setEditable(false);
        datumNameField = new JTextField();
        datumRemarkArea = new JTextArea();
        datumScopeField = new JTextField();
        datumAliasField = new JTextField();

        // Bounds grid: columns 1 and 2 hold the minimum and the maximum, row 0 the first
        // coordinate and row 1 the second, with the calculate button below.
        JPanel datumBoundPanel = new JPanel(new GridBagLayout());
        datumBoundPanel.setBorder(BorderFactory.createTitledBorder("Охват"));
        JLabel datumCoord1Lbl = new JLabel("Координата 1:");
        JLabel datumCoord2Lbl = new JLabel("Координата 2:");
        datumMinXField = new JTextField();
        datumMinYField = new JTextField();
        datumMaxXField = new JTextField();
        datumMaxYField = new JTextField();

        datumBoundPanel.add(datumCoord1Lbl,
                new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(1, 5, 1, 5), 0, 0));
        datumBoundPanel.add(datumMinXField,
                new GridBagConstraints(1, 0, 1, 1, 100, 1,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(1, 5, 1, 5), 0, 0));
        datumBoundPanel.add(datumMaxXField,
                new GridBagConstraints(2, 0, 1, 1, 100, 1,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(1, 5, 1, 5), 0, 0));
        datumBoundPanel.add(datumCoord2Lbl,
                new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(1, 5, 1, 5), 0, 0));
        datumBoundPanel.add(datumMinYField,
                new GridBagConstraints(1, 1, 1, 1, 100, 1,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(1, 5, 1, 5), 0, 0));
        datumBoundPanel.add(datumMaxYField,
                new GridBagConstraints(2, 1, 1, 1, 100, 1,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(1, 5, 1, 5), 0, 0));
        datumBoundPanel.add(boundButton,
                new GridBagConstraints(0, 2, 1, 1, 1, 1,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(1, 5, 1, 5), 0, 0));

        datumPanel.add(datumNameLbl,
                     new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(datumNameField,
                     new GridBagConstraints(1, 0, 1, 1, 100, 1,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 5, 1, 5), 0, 0));

        datumPanel.add(datumTypeLbl,
                     new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(datumTypeField,
                     new GridBagConstraints(1, 1, 1, 1, 100, 1,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(datumAliasLbl,
                     new GridBagConstraints(0, 2, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(datumAliasField,
                     new GridBagConstraints(1, 2, 1, 1, 100, 1,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(datumScopeLbl,
                    new GridBagConstraints(0, 3, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(datumScopeField,
                    new GridBagConstraints(1, 3, 1, 1, 100, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(datumRemarkLbl,
                    new GridBagConstraints(0, 4, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(new JScrollPane(datumRemarkArea),
                    new GridBagConstraints(1, 4, 1, 1, 100, 100,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(datumBoundPanel,
                    new GridBagConstraints(0, 5, 2, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
        // Vertical weights of 250, 250 and 500 share the spare height. Hidden components take no
        // room in GridBagLayout, so showing either the two panels or emptyLabel keeps the fields
        // above at the top.
        datumPanel.add(ellipsoidPanel,
                    new GridBagConstraints(0, 6, 2, 1, 1, 250,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(meridianPanel,
                    new GridBagConstraints(0, 7, 2, 1, 1, 250,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(1, 5, 1, 5), 0, 0));
        datumPanel.add(emptyLabel,
                    new GridBagConstraints(0, 8, 2, 1, 1, 500,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.BOTH,
                                           new Insets(1, 5, 1, 5), 0, 0));
        

        generalPanel.add(crsNameLbl,
                         new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(crsNameField,
                         new GridBagConstraints(1, 0, 1, 1, 100, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(crsTypeLbl,
                         new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(crsTypeBox,
                         new GridBagConstraints(1, 1, 1, 1, 100, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(crsBaseNameLbl,
                         new GridBagConstraints(0, 2, 1, 1, 1, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(baseNameField,
                         new GridBagConstraints(1, 2, 1, 1, 100, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(crsAliasLbl,
                         new GridBagConstraints(0, 3, 1, 1, 1, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(crsAliasField,
                         new GridBagConstraints(1, 3, 1, 1, 100, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(crsParentLbl,
                         new GridBagConstraints(0, 4, 1, 1, 1, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(parentField,
                         new GridBagConstraints(1, 4, 1, 1, 100, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(remarkLbl,
                         new GridBagConstraints(0, 5, 1, 1, 1, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        generalPanel.add(new JScrollPane(crsRemarkArea),
                         new GridBagConstraints(1, 5, 1, 1, 100, 1,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.HORIZONTAL,
                                                new Insets(1, 5, 1, 5), 0, 0));
        // An empty label with vertical weight 500 takes the spare height and keeps the general
        // fields at the top.
        generalPanel.add(new JLabel(""),
                new GridBagConstraints(0, 6, 2, 1, 1, 500,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(1, 5, 1, 5), 0, 0));
        // Sets the remarks area's preferred height to five rows; it sits in a scroll pane, so
        // longer text scrolls.
        crsRemarkArea.setRows(5);

        JTabbedPane tabPanel = new JTabbedPane();
        tabPanel.addTab("Общие", generalPanel);
        tabPanel.addTab("Система координат", csPanel);
        tabPanel.addTab("Датум", datumPanel);
        tabPanel.addTab("Процедуры", procPanel);
        
        JPanel mainTablePanel = new JPanel(new BorderLayout());
        mainTablePanel.add(new JScrollPane(crsTable), "Center");
        mainTablePanel.add(buttonPanel, "South");
        // Table and buttons on the left, tabs on the right, with the divider 330 pixels from the
        // left edge.
        JSplitPane mainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                mainTablePanel, tabPanel);
        mainPane.setDividerLocation(330);
        add(mainPane, "Center");
        
        columnNames = new Vector(5);
        columnNames.add("Ид.");
        columnNames.add("Наименование");
        columnNames.add("Умолч.");
        columnNames.add("Показ");
        columnNames.add("Ввод");
        
        submitButton = new JButton("Сохранить");
        // Saves without closing. The dialog stays open whether or not the save succeeds, and
        // saveChanges has already reported any failure.
        submitButton.addActionListener(
        new ActionListener() {
           public void actionPerformed(ActionEvent e) {
                saveChanges();
           }
        });
        addButton(submitButton, 0);
    }

    /**
     * Hides the dialog only after saveChanges returns true.
     */
    protected void okAction(ActionEvent e) {
       if (saveChanges())
          setVisible(false);
    }

    /**
     * Loads one bank's systems and shows the modal dialog. bankId must be an Integer, and a zero
     * or negative id does nothing. Because the dialog is modal, setVisible(true) blocks, so work
     * returns only once the dialog is hidden by OK or Escape.
     */
    public void work(Object bankId, int modelId) {
        this.bankId = bankId;
        this.modelId = modelId;
        int id_bank = ((Integer)bankId).intValue();

        // The order matters. initBPI provides the service that initData reads from.
        // lastSelectedRow and lastCRS are reset before row 0 is selected, so the selection
        // listener loads row 0 and commitCrsChanges has no CRS left from an earlier call to write
        // into.
        if (id_bank > 0) {
            initBPI(bankId);
            initData();
            lastSelectedRow = -1;
            lastCRS = null;
            crsTable.setRowSelectionInterval(0, 0);
            // Widens the name column to 320 pixels and keeps it read-only; names are edited in the
            // general tab instead.
            crsTable.getColumnModel().getColumn(1).setPreferredWidth(320);
            crsTable.getColumnModel().getColumn(1).setWidth(320);
            crsTableModel.setColumnEditable(1, false);
            // enabled() runs after the data is loaded, so it can lock every column of the freshly
            // filled table when the user lacks the right.
            enabled();
            setVisible(true);
        }
    }

    /**
     * Fetches the three lists and the default id from the server, then rebuilds the table rows and
     * the initCrsList snapshot. If a fetch fails, the error is shown and the method goes on with
     * whatever the fields then hold.
     */
    private void initData() {
        try {
            allCrsList = bpi.getCrsListAll();
            inputCrsList = bpi.getCrsListInput();
            showCrsList = bpi.getCrsListShow();
            defaultCrsId = bpi.getDefaultCrsId();
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
        // The snapshot list is cleared and refilled, not replaced.
        if (initCrsList == null) {
            initCrsList = new ArrayList();
        } else {
            initCrsList.clear();
        }

        // One row per system in allCrsList: the id, the CRS itself, default when its id equals
        // defaultCrsId, and show and input when the matching list contains it. The snapshot gets a
        // clone of each CRS. If cloning fails, the error is shown and that system is left out of
        // the snapshot, so saveChanges would later send it as a create.
        Vector v = new Vector(allCrsList.size());
        for (int i = 0; i < allCrsList.size(); i++) {
            Vector v2 = new Vector(5);
            Object crs = allCrsList.get(i);
            v2.add( ((SC_CRS)crs).getId() );
            v2.add(crs);
            v2.add( new Boolean( ((SC_CRS)crs).getId().equals(defaultCrsId) ) );
            v2.add(new Boolean(showCrsList.contains(crs)));
            v2.add(new Boolean(inputCrsList.contains(crs)));
            v.add(v2);
            try {
                initCrsList.add( ((SC_CRS)crs).clone() );
            } catch (CloneNotSupportedException e) {
                Kernel.getInstance().showError(e);
            }
        }

        crsTableModel.setDataVector(v, columnNames);
        crsTableModel.setColumnEditable(1, false);
    }
    
    /**
     * Applies the RIGHT_BANK_STRUCT role right to the whole dialog. If the user lacks the right,
     * or the check throws MetaException, every table column becomes read-only and the editors,
     * table buttons, OK action, Save button and bulk bound button are disabled. Only viewing and
     * Escape remain. With the right, these widgets are enabled.
     */
    private void enabled() {
        // если нет права, то запретить редактирование:
        boolean bool = false;
        try {
            bool = Kernel.getInstance().getMetaModelManager(bankId).
                    hasAccessOnRoleRight("RIGHT_BANK_STRUCT");
        } catch (MetaException e) {
            Kernel.getInstance().showError(e);
        }
        if (!bool)
            for (int i = 0; i < crsTable.getColumnCount(); i++)
                crsTableModel.setColumnEditable(i, false);

        crsNameField.setEnabled(bool);
        crsTypeBox.setEnabled(bool);
        baseNameField.setEnabled(bool);
        // The alias and parent fields are switched with setEditable rather than setEnabled, so
        // their text stays selectable while locked.
        crsAliasField.setEditable(bool);
        crsRemarkArea.setEnabled(bool);
        parentField.setEditable(bool);
        csNameField.setEnabled(bool);
        csTypeField.setEnabled(bool);
        csAliasField.setEnabled(bool);
        csRemarkArea.setEnabled(bool);
        
        axisPanel.axisTable.setEnabled(bool);
        anchorPanel.anchorTable.setEnabled(bool);
        anchorPanel.calcButton.setEnabled(bool);
        datumNameField.setEnabled(bool);
        datumTypeField.setEnabled(bool);
        datumAliasField.setEnabled(bool);
        datumScopeField.setEnabled(bool);
        datumRemarkArea.setEnabled(bool);
        datumMinXField.setEnabled(bool);
        datumMinYField.setEnabled(bool);
        datumMaxXField.setEnabled(bool);
        datumMaxYField.setEnabled(bool);
        boundButton.setEnabled(bool);
        ellipsoidPanel.elNameField.setEnabled(bool);
        ellipsoidPanel.elRemarkArea.setEnabled(bool);
        ellipsoidPanel.elMajorAxisField.setEnabled(bool);
        ellipsoidPanel.elMinorAxisTypeBox.setEnabled(bool);
        ellipsoidPanel.elMinorAxisField.setEnabled(bool);
        meridianPanel.mNameField.setEnabled(bool);
        meridianPanel.mRemarkArea.setEnabled(bool);
        meridianPanel.glField.setEnabled(bool);
        saveButton.setEnabled(bool);
        delButton.setEnabled(bool);
        copyButton.setEnabled(bool);
        addButton.setEnabled(bool);
        loadButton.setEnabled(bool);
        getOkAction().setEnabled(bool);
        submitButton.setEnabled(bool);
        procPanel.calcBoundButton.setEnabled(bool);
    }

    // add new crs
    private void addCRS(SC_CRS crs, boolean show, boolean input) {
        // Appends a row for crs and selects it. A null argument is replaced by a blank Cartesian
        // engineering CRS with id -1, an empty name and -1 identifiers on its coordinate system
        // and datum. A non-null CRS, as passed by copy or import, is added as it stands.
        if (crs == null) {
            crs = new SC_EngineeringCRS(new SC_CrsId(-1), "",
                    null, "", null, new CS_CartesianCS(
                    new RS_Identifier( -1), null, null, null, null),
                    new CD_EngineeringDatum(new RS_Identifier( -1),
                                               null, null, null, null, null,
                                               null, null), null, false, false);
        }

        // Row vector in the column order of columnNames. The default flag starts as false, which
        // keeps the single-default rule enforced by the table listener.
        Vector v1 = new Vector(5);
        v1.add( crs.getId() );
        v1.add(crs);
        v1.add(new Boolean(false));
        v1.add(new Boolean(show));
        v1.add(new Boolean(input));

        // reset sorting so the new row goes to the end
        sorter.clearSortingState();
        // initEditMatrix is called after the row count changes, and column 1 is set read-only
        // again after it. Selecting the new row fires the selection listener, which commits the
        // tabs into the previous CRS and then loads the new one.
        crsTableModel.addRow(v1);
        crsTableModel.initEditMatrix();
        crsTableModel.setColumnEditable(1, false);
        scrollToSelected(sorter.viewIndex(crsTable.getRowCount() -1));
    }
    
    // set position on selected row
    public void scrollToSelected(int r) {
        // Selects view row r and scrolls only as far as needed to show it, assuming all rows share
        // the table's row height. position is the bottom edge of the row. Example: with 16-pixel
        // rows, row 40 spans 640 to 656; with a 320-pixel viewport at y 0, 656 lies below 320, so
        // the viewport moves to y 336 and the row sits at its bottom. A row above the viewport is
        // brought to its top instead.
        crsTable.setRowSelectionInterval(r, r);
        int rowHeight = crsTable.getRowHeight();
        int position = rowHeight * (r + 1);
        Rectangle vp = crsTable.getVisibleRect();
        if (position - rowHeight < vp.y) {
            vp.setLocation(vp.x, position - rowHeight);
            crsTable.scrollRectToVisible(vp);
        } else if (position > vp.y + vp.height) {
            vp.setLocation(vp.x, position - vp.height);
            crsTable.scrollRectToVisible(vp);
        }
    }
    
    /**
     * Writes every tab field back into a CRS: the argument when it is non-null, otherwise lastCRS;
     * nothing happens when both are null. Empty text is stored as null throughout. The name is not
     * handled here, because the name field writes it at once. Coordinate-system, axis, anchor,
     * datum, ellipsoid, meridian and bounds fields are written only for an SC_SingleCRS.
     */
    private void commitCrsChanges(SC_CRS crs) {
        // A non-null argument also becomes lastCRS, so later commits go to that object.
        if (crs != null)
            lastCRS = crs;
        if (lastCRS == null)
            return;
        String cName = "";
        cName = crsRemarkArea.getText();
        lastCRS.setRemarks((cName == null || cName.length() == 0) ? null : cName);
        if (lastCRS instanceof SC_DerivedCRS) {
            cName = baseNameField.getText();
            ((SC_DerivedCRS)lastCRS).setBaseCrsName((cName == null || cName.length() == 0)
                                                   ? null
                                                   : cName);
        }
        lastCRS.setAliases(stringToAliases(crsAliasField.getText()));
        // The parent id is built from the field text with the String constructor of SC_CrsId; an
        // empty field clears the parent.
        lastCRS.setParentId(parentField.getText().equals("") ? null : new SC_CrsId(
                parentField.getText()));
        cName = csNameField.getText();
        String cRemark = csRemarkArea.getText();
        if (lastCRS instanceof SC_SingleCRS) {
            ((SC_SingleCRS)lastCRS).getCoordinateSystem().setName((cName == null || cName.length() == 0)
                    ? null
                    : cName);
            ((SC_SingleCRS)lastCRS).getCoordinateSystem().setRemarks( (cRemark == null || cRemark.length() == 0)
                    ? null
                    : cRemark);
            ((SC_SingleCRS)lastCRS).getCoordinateSystem().setAliases(
                    stringToAliases(csAliasField.getText()));

            // Axes are rebuilt from the table rows in order. Existing axis objects are reused by
            // position, extra rows get new objects, and axes beyond the last row are dropped.
            // Example: with three axes and two rows, axes 0 and 1 are updated and the third is
            // lost; with four rows, all three are updated and one is added. Each row holds name,
            // abbreviation, direction, unit, minimum, maximum, range meaning and remarks, in that
            // order. A null data vector leaves the axes untouched.
            Vector v = axisPanel.axisTableModel.getDataVector();
            if (v != null)
                if (v.size() == 0)
                    ((SC_SingleCRS)lastCRS).getCoordinateSystem().setAxises(
                            new CS_CoordinateSystemAxis[0]);
                else {
                    ArrayList a = new ArrayList();
                    CS_CoordinateSystemAxis[] axis = ((SC_SingleCRS)lastCRS).
                            getCoordinateSystem().getAxises();
                    for (int i = 0; i < v.size(); i++) {
                        CS_CoordinateSystemAxis ax;
                        Vector vv = (Vector)v.get(i);
                        if (i < axis.length)
                            ax = axis[i];
                        else
                            ax = new CS_CoordinateSystemAxis(null, null, null,
                                    null, null, null, null, 0.0, 0.0, null);
                        String aName = (String)vv.get(0);
                        ax.setName((aName == null || aName.length() == 0)
                                                                 ? null
                                                                 : aName);
                        String aAbbr = (String)vv.get(1);
                        ax.setAxisAbbrev((aAbbr == null || aAbbr.length() == 0)
                                       ? null
                                       : aAbbr);
                        ax.setAxisDirection((CS_AxisDirection)vv.get(2));
                        ax.setAxisUnit((UnitOfMeasure)vv.get(3));
                        // The minimum and maximum cells must hold Double objects, which every row
                        // starts with; the cast fails on any other type.
                        ax.setMinimumValue( ( (Double)vv.get(4)).doubleValue());
                        ax.setMaximumValue( ( (Double)vv.get(5)).doubleValue());
                        ax.setRangeMeaning((CS_RangeMeaning)vv.get(6));
                        String aRem = (String)vv.get(7);
                        ax.setRemarks((aRem == null || aRem.length() == 0)
                                                                   ? null
                                                                   : aRem);
                        a.add(ax);
                    }
                    CS_CoordinateSystemAxis[] axis2 = new
                            CS_CoordinateSystemAxis[a.size()];
                    System.arraycopy(a.toArray(), 0, axis2, 0, a.size());
                    ((SC_SingleCRS)lastCRS).getCoordinateSystem().setAxises(
                            axis2);
                }

            // The anchor table becomes a name-to-value map, filled in row order, so a repeated
            // name keeps the value from its last row. An empty table clears the anchor point.
            v = anchorPanel.anchorTableModel.getDataVector();
            if (v != null)
                if (v.size() == 0)
                    ((SC_SingleCRS)lastCRS).getDatum().setAnchorPoint(null);
                else {
                    Map m = new HashMap();
                    m.clear();
                    for (int i = 0; i < v.size(); i++) {
                        Vector vv = (Vector)v.get(i);
                        m.put(vv.get(0), vv.get(1));
                    }
                    ((SC_SingleCRS)lastCRS).getDatum().setAnchorPoint(m);
                }
            // Ellipsoid and prime-meridian fields apply only to a geodetic datum. Each number goes
            // through nf.parse, which reads the leading number and ignores the rest, so "6378137
            // m" gives 6378137. Text with no leading number, an empty field among them, raises
            // ParseException: the error is shown and the old value stays.
            if ( ( (SC_SingleCRS)lastCRS).getDatum() instanceof CD_GeodeticDatum) {
                CD_Ellipsoid e = ( (CD_GeodeticDatum)((SC_SingleCRS)lastCRS).
                                  getDatum()).getEllipsoid();
                cName = ellipsoidPanel.elNameField.getText();
                e.setName( (cName == null || cName.length() == 0) ? null : cName);
                cName = ellipsoidPanel.elRemarkArea.getText();
                e.setRemarks( (cName == null || cName.length() == 0) ? null : cName);
                try {
                    e.setSemiMajorAxis(nf.parse(ellipsoidPanel.elMajorAxisField.getText()).
                                       doubleValue());
                } catch (ParseException ex) {
                    Kernel.getInstance().showError(ex);
                }
                // The second defining parameter already matches the selected item, since
                // initPropPanel chose the item from it and the box listener replaces it on a user
                // change, so the casts line up. For a sphere, the field text is not read at all.
                String type = (String)ellipsoidPanel.elMinorAxisTypeBox.
                               getSelectedItem();
                if (type.equals("Малая полуось")) {
                    try {
                        ( (CD_SecondDefiningParameter.SemiMinorAxis)e.
                         getSecondDefiningParameter()).setSemiMinorAxis(nf.parse(ellipsoidPanel.
                                elMinorAxisField.getText()).doubleValue());
                    } catch (ParseException ex1) {
                        Kernel.getInstance().showError(ex1);
                    }
                } else if (type.equals("Обратное сжатие")) {
                    try {
                        ( (CD_SecondDefiningParameter.InverseFlattening)e.
                         getSecondDefiningParameter()).setInverseFlattening(nf.
                                parse(ellipsoidPanel.
                                      elMinorAxisField.getText()).doubleValue());
                    } catch (ParseException ex2) {
                        Kernel.getInstance().showError(ex2);
                    }
                }
                CD_PrimeMeridian m = ( (CD_GeodeticDatum)((SC_SingleCRS)
                        lastCRS).getDatum()).getPrimeMeridian();
                cName = meridianPanel.mNameField.getText();
                m.setName( (cName == null || cName.length() == 0) ? null : cName);
                cName = meridianPanel.mRemarkArea.getText();
                m.setRemarks( (cName == null || cName.length() == 0) ? null : cName);
                try {
                    m.setGreenwichLongitude(nf.parse(meridianPanel.
                            glField.getText()).doubleValue());
                } catch (ParseException ex3) {
                    Kernel.getInstance().showError(ex3);
                }
            }

            
            cName = datumNameField.getText();
            ((SC_SingleCRS)lastCRS).getDatum().setName((cName == null || cName.length() == 0)
                                               ? null
                                               : cName);
            cName = datumRemarkArea.getText();
            ((SC_SingleCRS)lastCRS).getDatum().setRemarks((cName == null || cName.length() == 0) ? null : cName);
            cName = datumScopeField.getText();
            ((SC_SingleCRS)lastCRS).getDatum().setScope((cName == null || cName.length() == 0)
                                                ? null
                                                : cName);
            ((SC_SingleCRS)lastCRS).getDatum().setAliases(stringToAliases(datumAliasField.getText()));
            // The four bounds are stored only when all of them parse. n is reset to null on the
            // first failure, so empty or partly filled fields leave the old bounds in place rather
            // than clearing them. BoundRect receives the values in the order minimum 1, minimum 2,
            // maximum 1, maximum 2.
            double x = -1, y = -1, x2 = -1, y2 = -1;
            Number n = null;
            try {
                x = (n = nf.parse(datumMinXField.getText())).doubleValue();
                y = (n = nf.parse(datumMinYField.getText())).doubleValue();
                x2 = (n = nf.parse(datumMaxXField.getText())).doubleValue();
                y2 = (n = nf.parse(datumMaxYField.getText())).doubleValue();
            } catch(ParseException ex) {
                n = null;
            }
            if (n != null)
                ( (SC_SingleCRS)lastCRS).getDatum().setDomainOfValidity(new BoundRect(x, y,x2, y2));
        }
    }
    
    // used on changing active crs in table
    private void initPropPanel(SC_CRS crs) {
        // Fills every tab from crs and makes it lastCRS. Both guard flags are off in the meantime,
        // so setting the type box, the minor-axis box and the name field triggers no replacement
        // or renaming. For a CRS that is not an SC_SingleCRS, only the general tab is refreshed,
        // and the other tabs keep the previous system's values.
        manualCrsTypeChange = false;
        ellipsoidPanel.manualChange = false;
        // A CRS of none of the four classes leaves the type box on its previous item.
        if (crs instanceof SC_EngineeringCRS)
            crsTypeBox.setSelectedIndex(0);
        else if (crs instanceof SC_GeographicCRS)
            crsTypeBox.setSelectedIndex(1);
        else if (crs instanceof SC_DerivedCRS)
            crsTypeBox.setSelectedIndex(2);
        else if (crs instanceof SC_TreeNodeCRS)
            crsTypeBox.setSelectedIndex(3);
        String cName = crs.getName();
        crsNameField.setText( (cName == null) ? "" : cName);
        cName = crs.getRemarks();
        crsRemarkArea.setText( (cName == null) ? "" : cName);
        baseNameField.setText( (crs instanceof SC_DerivedCRS)
                              ? ( (SC_DerivedCRS)crs).getBaseCrsName()
                              : "");
        crsAliasField.setText(aliasesToString(crs.getAliases()));
        // A missing parent shows as an empty field, which commitCrsChanges turns back into null.
        parentField.setText( (crs.getParentId() == null) ? "" : crs.getParentId().toString());
        if (crs instanceof SC_SingleCRS) {
            if ( ( (SC_SingleCRS)crs).getCoordinateSystem()
                        instanceof CS_CartesianCS)
                csTypeField.setText("Декартова");
            else if ( ( (SC_SingleCRS)crs).getCoordinateSystem()
                             instanceof CS_EllipsoidalCS)
                csTypeField.setText("Эллиптическая");
            if ( ( (SC_SingleCRS)crs).getCoordinateSystem().getName() != null)
                csNameField.setText( ( (SC_SingleCRS)crs).getCoordinateSystem().
                                     getName());
            else
                csNameField.setText("");
            if ( ( (SC_SingleCRS)crs).getCoordinateSystem().getRemarks() !=
                null)
                csRemarkArea.setText( ( (SC_SingleCRS)crs).getCoordinateSystem().
                              getRemarks());
            else
                csRemarkArea.setText("");
            csAliasField.setText(aliasesToString( ( (SC_SingleCRS)crs).
                    getCoordinateSystem().getAliases()));
            csRemarkArea.setRows(5);
            // Axis rows are built with eight cells in the order commitCrsChanges reads them. Null
            // names, abbreviations and remarks become empty strings, and the minimum and maximum
            // are boxed as Double.
            CS_CoordinateSystemAxis[] a = ( (SC_SingleCRS)crs).
                                          getCoordinateSystem().getAxises();
            Vector v;
            if (a != null) {
                v = new Vector(a.length);
                for (int i = 0; i < a.length; i++) {
                    Vector v2 = new Vector();
                    cName = a[i].getName();
                    v2.add( (cName == null) ? "" : cName);
                    cName = a[i].getAxisAbbrev();
                    v2.add( (cName == null) ? "" : cName);
                    v2.add(a[i].getAxisDirection());
                    v2.add(a[i].getAxisUnit());
                    v2.add(new Double(a[i].getMinimumValue()));
                    v2.add(new Double(a[i].getMaximumValue()));
                    v2.add(a[i].getRangeMeaning());
                    cName = a[i].getRemarks();
                    v2.add( (cName == null) ? "" : cName);
                    v.add(v2);
                }
            }  else
                v = new Vector(0);
            axisPanel.axisTableModel.setDataVector(v, axisPanel.columnNames);
            // The first axis row is selected only when one exists, because selecting row 0 of an
            // empty table would throw.
            if (v.size() > 0)
                axisPanel.axisTable.setRowSelectionInterval(0, 0);
            
            // Anchor entries are shown sorted by key, so the keys must be mutually comparable, as
            // Strings are; keys of mixed types would make Collections.sort throw
            // ClassCastException.
            Map m = ((SC_SingleCRS)crs).getDatum().getAnchorPoint();
            v = new Vector();
            if (m != null) {
                List ml = new ArrayList(m.keySet());
                Collections.sort(ml);
                for (int i = 0; i < ml.size(); i++) {
                    Vector v2 = new Vector(2);
                    v2.add(ml.get(i));
                    v2.add(m.get(ml.get(i)));
                    v.add(v2);
                }
            }
            anchorPanel.anchorTableModel.setDataVector(v, 
                    anchorPanel.columnNames);
            
            // A Cartesian datum hides the ellipsoid and meridian panels and shows the filler. A
            // geodetic datum fills those panels and shows them instead.
            if ( ( (SC_SingleCRS)crs).getDatum()
                        instanceof CD_EngineeringDatum) {
                datumTypeField.setText("Декартов");
                ellipsoidPanel.setVisible(false);
                meridianPanel.setVisible(false);
                emptyLabel.setVisible(true);
            } else if ( ( (SC_SingleCRS)crs).getDatum() instanceof
                        CD_GeodeticDatum) {
                datumTypeField.setText("Географический");
                CD_Ellipsoid e = ( (CD_GeodeticDatum)((SC_SingleCRS)crs).
                                  getDatum()).getEllipsoid();
                ellipsoidPanel.elNameField.setText(e.getName());
                ellipsoidPanel.elRemarkArea.setText(e.getRemarks());
                ellipsoidPanel.elMajorAxisField.setText(nf.format(e.getSemiMajorAxis()));
                // manualChange is off here, so selecting the matching minor-axis item only
                // displays the value and does not replace the parameter with a zero one. A sphere
                // has no number, so the field shows "true".
                if (e.getSecondDefiningParameter() instanceof
                    CD_SecondDefiningParameter.Sphere) {
                    ellipsoidPanel.elMinorAxisTypeBox.setSelectedItem(
                            "Сфера");
                    ellipsoidPanel.elMinorAxisField.setText("true");
                } else if (e.getSecondDefiningParameter() instanceof
                           CD_SecondDefiningParameter.SemiMinorAxis) {
                    ellipsoidPanel.elMinorAxisTypeBox.setSelectedItem(
                            "Малая полуось");
                    ellipsoidPanel.elMinorAxisField.setText(nf.format( ( (CD_SecondDefiningParameter.SemiMinorAxis)
                            e.getSecondDefiningParameter()).getSemiMinorAxis()));
                } else if (e.getSecondDefiningParameter() instanceof
                           CD_SecondDefiningParameter.InverseFlattening) {
                    ellipsoidPanel.elMinorAxisTypeBox.setSelectedItem(
                            "Обратное сжатие");
                    ellipsoidPanel.elMinorAxisField.setText(nf.format( ( (CD_SecondDefiningParameter.InverseFlattening)
                            e.getSecondDefiningParameter()).getInverseFlattening()));
                }
                CD_PrimeMeridian pm = ( (CD_GeodeticDatum)((SC_SingleCRS)crs).
                                     getDatum()).getPrimeMeridian();
                meridianPanel.mNameField.setText(pm.getName());
                meridianPanel.mRemarkArea.setText(pm.getRemarks());
                meridianPanel.glField.setText(nf.format(pm.getGreenwichLongitude()));
                ellipsoidPanel.setVisible(true);
                meridianPanel.setVisible(true);
                emptyLabel.setVisible(false);
            }
            if ( ( (SC_SingleCRS)crs).getDatum().getName() != null)
                datumNameField.setText( ( (SC_SingleCRS)crs).getDatum().getName());
            else
                datumNameField.setText("");
            if ( ( (SC_SingleCRS)crs).getDatum().getRemarks() != null)
                datumRemarkArea.setText( ( (SC_SingleCRS)crs).getDatum().
                                            getRemarks());
            else
                datumRemarkArea.setText("");
            if ( ( (SC_SingleCRS)crs).getDatum().getScope() != null)
                datumScopeField.setText( ( (SC_SingleCRS)crs).getDatum().getScope());
            else
                datumScopeField.setText("");
            // With no domain of validity, the four fields are shown empty. commitCrsChanges then
            // fails to parse them and leaves the bound absent.
            if ( ( (SC_SingleCRS)crs).getDatum().getDomainOfValidity() != null) {
                datumMinXField.setText(nf.format(((SC_SingleCRS)crs).getDatum().
                                                 getDomainOfValidity().getMin()[0]));
                datumMinYField.setText(nf.format(((SC_SingleCRS)crs).getDatum().
                                                 getDomainOfValidity().getMin()[1]));
                datumMaxXField.setText(nf.format(((SC_SingleCRS)crs).getDatum().
                                                 getDomainOfValidity().getMax()[0]));
                datumMaxYField.setText(nf.format(((SC_SingleCRS)crs).getDatum().
                                                 getDomainOfValidity().getMax()[1]));
            } else {
                datumMinXField.setText("");
                datumMinYField.setText("");
                datumMaxXField.setText("");
                datumMaxYField.setText("");
            }
            datumAliasField.setText(aliasesToString( ( (SC_SingleCRS)crs).
                    getDatum().getAliases()));
        }
        // The guards are restored and lastCRS is set last, after every field holds this CRS's
        // values.
        ellipsoidPanel.manualChange = true;
        manualCrsTypeChange = true;
        lastCRS = crs;
    }

    /**
     * Shows an Open dialog for LOAD_MODE and a Save dialog otherwise, with the XML filter added
     * once. It returns the chosen file only on approval and null otherwise, which both callers
     * treat as a cancel.
     */
    private File fileDialog(int mode) {
        if (fc == null) {
            fc = new JFileChooser();
            crsFF = new FileFilters.ExtensionFileFilter(
                            "Координатные системы в XML",
                            new String[] { "xml" });
            fc.addChoosableFileFilter(crsFF);
        }
        int result = -1;
        if (mode == LOAD_MODE)
            result = fc.showOpenDialog(this);
        else
            result = fc.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION)
            return fc.getSelectedFile();

        return null;
    }
    
    /**
     * Splits on ';' with StringTokenizer, which skips empty pieces and keeps spaces: "a;;b;" gives
     * ["a", "b"], and "a; b" gives ["a", " b"]. Null or empty text gives null, not an empty array.
     */
    private String[] stringToAliases(String s) {
        if (s != null && s.length() != 0) {
            ArrayList al = new ArrayList();
            StringTokenizer st = new StringTokenizer(s, ";");
            while (st.hasMoreTokens())
                al.add(st.nextToken());
            String[] aStr = new String[al.size()];
            System.arraycopy(al.toArray(), 0, aStr, 0, al.size());
            return aStr;
        } else
            return null;
    }

    /**
     * Joins with ';' and no spaces, which reverses stringToAliases for aliases that contain no ';'
     * and are not empty: ["a", "b"] gives "a;b". Null gives an empty string, which stringToAliases
     * turns back into null.
     */
    private String aliasesToString(String[] a) {
        if (a != null) {
            String result = "";
            for (int i = 0; i < a.length; i++) {
                result += a[i];
                if (i < a.length - 1)
                    result += ";";
            }
            return result;
        } else
            return "";
    }

    /**
     * Ellipsoid editor inside the datum tab, filled by initPropPanel and read by commitCrsChanges.
     * It is an inner class because its listener reads crsTable, and initPropPanel clears
     * manualChange while it loads values.
     */
    private class EllipsoidPanel extends JPanel {
        JLabel elNameLabel = new JLabel("Имя:");
        JLabel elRemarkLabel = new JLabel("Примечания:");
        JLabel elMajorAxisLabel = new JLabel("Большая полуось:");
        JLabel elMinorAxisTypeLabel = new JLabel("Тип малой полуоси:");
        JLabel elMinorAxisLabel = new JLabel("Малая полуось:");

        JTextField elNameField = new JTextField();
        JTextArea elRemarkArea = new JTextArea();
        JTextField elMajorAxisField = new JTextField();
        JComboBox elMinorAxisTypeBox = new JComboBox();
        JTextField elMinorAxisField = new JTextField();
        private boolean manualChange = true;

        public EllipsoidPanel() {
            super(new GridBagLayout());
            createGui();
        }

        private void createGui() {
            setBorder(BorderFactory.createTitledBorder("Эллипсоид"));
            elMinorAxisTypeBox.addItem("Сфера");
            elMinorAxisTypeBox.addItem("Малая полуось");
            elMinorAxisTypeBox.addItem("Обратное сжатие");
            // When the user changes the minor-axis type, the ellipsoid of the selected row's CRS
            // gets a new second defining parameter of that type: a sphere flag, or a zero value
            // for the other two types. The field is reset to match, and any number typed before is
            // discarded. The cast expects the selected row to be an SC_GeographicCRS.
            elMinorAxisTypeBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (manualChange) {
                        int idx = crsTable.getSelectedRow();
                        if (idx > -1) {
                            SC_GeographicCRS crs = (SC_GeographicCRS)crsTable.
                                    getValueAt(idx, 1);
                            if (elMinorAxisTypeBox.getSelectedItem().
                                equals("Сфера")) {
                                    crs.getGeodeticDatum().getEllipsoid().
                                        setSecondDefiningParameter(new CD_SecondDefiningParameter.Sphere(true));
                                elMinorAxisField.setText("true");
                            } else if (elMinorAxisTypeBox.getSelectedItem().
                                equals("Малая полуось")) {
                                crs.getGeodeticDatum().getEllipsoid().
                                        setSecondDefiningParameter(new CD_SecondDefiningParameter.SemiMinorAxis( (double)0));
                                elMinorAxisField.setText("0.0");
                            } else if (elMinorAxisTypeBox.getSelectedItem().
                                equals("Обратное сжатие")) {
                                crs.getGeodeticDatum().getEllipsoid().
                                        setSecondDefiningParameter(new CD_SecondDefiningParameter.InverseFlattening( (double)0));
                                elMinorAxisField.setText("0.0");
                            }
                        }
                    }
                }
            });
            add(elNameLabel,
                     new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            // The name, major-axis and remarks fields span three grid columns; the type box and
            // the minor-axis field span one.
            add(elNameField,
                     new GridBagConstraints(1, 0, 3, 1, 100, 1,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 5, 1, 5), 0, 0));
            add(elMajorAxisLabel,
                     new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            add(elMajorAxisField,
                    new GridBagConstraints(1, 1, 3, 1, 100, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            add(elMinorAxisTypeLabel,
                     new GridBagConstraints(0, 2, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            add(elMinorAxisTypeBox,
                    new GridBagConstraints(1, 2, 1, 1, 100, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            add(elMinorAxisLabel,
                     new GridBagConstraints(0, 3, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            add(elMinorAxisField,
                    new GridBagConstraints(1, 3, 1, 1, 100, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            add(elRemarkLabel,
                     new GridBagConstraints(0, 4, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            add(new JScrollPane(elRemarkArea),
                     new GridBagConstraints(1, 4, 3, 1, 100, 50,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(1, 5, 1, 5), 0, 0));
        }
    }

    /**
     * Prime-meridian editor. It is static because it needs nothing from the dialog; initPropPanel
     * and commitCrsChanges read and write its three fields, and the longitude field is formatted
     * and parsed with nf.
     */
    private static class MeridianPanel extends JPanel {
        JLabel mNameLabel = new JLabel("Имя:");
        JLabel mRemarkLabel = new JLabel("Примечания:");
        JLabel glLabel = new JLabel("Угол от Гринвича:");

        JTextField mNameField = new JTextField();
        JTextArea mRemarkArea = new JTextArea();
        JTextField glField = new JTextField();

        public MeridianPanel() {
            super(new GridBagLayout());
            createGui();
        }

        private void createGui() {
            setBorder(BorderFactory.createTitledBorder("Главный меридиан"));
            add(mNameLabel,
                     new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            add(mNameField,
                     new GridBagConstraints(1, 0, 1, 1, 100, 1,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 5, 1, 5), 0, 0));
            add(glLabel,
                     new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            add(glField,
                     new GridBagConstraints(1, 1, 1, 1, 100, 1,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(1, 5, 1, 5), 0, 0));
            add(mRemarkLabel,
                     new GridBagConstraints(0, 2, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(1, 5, 1, 5), 0, 0));
            add(new JScrollPane(mRemarkArea),
                     new GridBagConstraints(1, 2, 3, 1, 100, 50,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.BOTH,
                                            new Insets(1, 5, 1, 5), 0, 0));
        }
    }

    /**
     * Axis table with eight columns, edited in place, plus a right-click menu to add and remove
     * axes. commitCrsChanges reads its rows back by position, and initPropPanel refills it using
     * columnNames.
     */
    private class AxisPanel extends JPanel {
        private Vector columnNames = new Vector();
        private CustomCellTableModel axisTableModel = new
                CustomCellTableModel();
        private CustomCellTable axisTable = new CustomCellTable(
                    axisTableModel);
        private Vector axises;
        private Vector uoms;
        private Vector rm;
        private JPopupMenu menu;

        public AxisPanel() {
            super(new GridBagLayout());
            createGui();
        }

        private void createGui() {
            setBorder(BorderFactory.createTitledBorder("Оси координат"));
            columnNames.add("Имя");
            columnNames.add("Аббревиатура");
            columnNames.add("Направление");
            columnNames.add("Единица");
            columnNames.add("Минимум");
            columnNames.add("Максимум");
            columnNames.add("Диапазон");
            columnNames.add("Примечания");
            
            // The GridBagLayout passed to super is replaced by a BorderLayout, so the scroll pane
            // fills the panel.
            setLayout(new BorderLayout());
            
            axisTable.useSpecRenderers(true);
            axisTable.useSpecEditors(true);

            // Direction, unit and range cells hold objects, not text. They are drawn as strings
            // and edited with combo boxes whose lists come from the getters below, and
            // ListCellEditor stores the chosen object back into the cell.
            axisTable.setSpecRenderer(CS_AxisDirection.class, new StringCellRenderer());
            axisTable.setSpecRenderer(CS_RangeMeaning.class, new StringCellRenderer());
            axisTable.setSpecRenderer(UnitOfMeasure.class, new StringCellRenderer());
            
            JComboBox cb = new JComboBox(getAxisDirectionVector());
            ListCellEditor cbe = new ListCellEditor(cb);
            axisTable.setSpecEditor(CS_AxisDirection.class, cbe);
            cb = new JComboBox(getUnitOfMeasureVector());
            cbe = new ListCellEditor(cb);
            axisTable.setSpecEditor(UnitOfMeasure.class, cbe);
            cb = new JComboBox(getCS_RangeMeaningVector());
            cbe = new ListCellEditor(cb);
            axisTable.setSpecEditor(CS_RangeMeaning.class, cbe);
            
            // The menu opens only when the modifiers equal BUTTON3_MASK exactly, so a right click
            // with Shift or Ctrl held does nothing. It is built on the first right click and
            // shared by the table and its scroll pane, so it also opens in the empty area below
            // the last row.
            MouseAdapter ma = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                        if (menu == null) {
                            menu = new JPopupMenu();
                            JMenuItem mi = new JMenuItem("Добавить");
                            mi.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    // A new axis has an empty name and abbreviation, direction
                                    // north, metres for an engineering CRS and radians for a
                                    // geographic one, zero minimum and maximum, an exact range and
                                    // no remarks. Any other CRS class also gets metres. Nothing is
                                    // added when no CRS row is selected.
                                    int idx = crsTable.getSelectedRow();
                                    if (idx > -1) {
                                        Object crs = crsTable.getValueAt(idx, 1);
                                        int type = 0;
                                        if (crs instanceof SC_EngineeringCRS)
                                            type = 0;
                                        else if (crs instanceof SC_GeographicCRS)
                                            type = 1;
                                        Vector v = new Vector(8);
                                        v.add("");
                                        v.add("");
                                        v.add(CS_AxisDirection.north);
                                        v.add((type == 0) ?
                                              UnitOfMeasure.m : UnitOfMeasure.rad);
                                        v.add(new Double(0));
                                        v.add(new Double(0));
                                        v.add(CS_RangeMeaning.exact);
                                        v.add("");
                                        axisTableModel.addRow(v);
                                        axisTableModel.initEditMatrix();
                                    }
                                }
                            });
                            JMenuItem mi2 = new JMenuItem("Удалить");
                            mi2.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    // Removes the selected axis row. This table has no sorter, so
                                    // its view index is also the model index.
                                    int idx = axisTable.getSelectedRow();
                                    if (idx > -1) {
                                        axisTableModel.removeRow(idx);
                                        axisTableModel.initEditMatrix();
                                    }
                                }
                            });
                            menu.add(mi);
                            menu.add(mi2);
                        }
                        menu.show((Component)e.getSource(), e.getX(), e.getY());
                    }
                }
            };
            JScrollPane pane = new JScrollPane(axisTable);
            pane.addMouseListener(ma);
            add(pane);
            // Auto-resize is off, so the eight columns keep their widths and the pane scrolls
            // sideways.
            axisTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            axisTable.addMouseListener(ma);
        }

        /**
         * Each option list is built on its first call, and the same Vector is returned afterwards.
         */
        private Vector getCS_RangeMeaningVector() {
            if (rm == null) {
                rm = new Vector();
                rm.add(CS_RangeMeaning.exact);
                rm.add(CS_RangeMeaning.wraparound);
            }
            return rm;
        }

        private Vector getUnitOfMeasureVector() {
            if (uoms == null) {
                uoms = new Vector();
                uoms.add(UnitOfMeasure.m);
                uoms.add(UnitOfMeasure.dm);
                uoms.add(UnitOfMeasure.cm);
                uoms.add(UnitOfMeasure.mm);
                uoms.add(UnitOfMeasure.deg);
                uoms.add(UnitOfMeasure.rad);
            }
            return uoms;
        }

        /**
         * Thirty-one directions, in the order the drop-down lists them: sixteen compass points, up
         * and down, three geocentric axes, future and past, then the column, row and display
         * directions.
         */
        private Vector getAxisDirectionVector() {
            if (axises == null) {
                axises = new Vector();
                axises.add(CS_AxisDirection.north);
                axises.add(CS_AxisDirection.northNorthEast);
                axises.add(CS_AxisDirection.northEast);
                axises.add(CS_AxisDirection.eastNorthEast);
                axises.add(CS_AxisDirection.east);
                axises.add(CS_AxisDirection.eastSouthEast);
                axises.add(CS_AxisDirection.southEast);
                axises.add(CS_AxisDirection.southSouthEast);
                axises.add(CS_AxisDirection.south);
                axises.add(CS_AxisDirection.southSouthWest);
                axises.add(CS_AxisDirection.southWest);
                axises.add(CS_AxisDirection.westSouthWest);
                axises.add(CS_AxisDirection.west);
                axises.add(CS_AxisDirection.westNorthWest);
                axises.add(CS_AxisDirection.northWest);
                axises.add(CS_AxisDirection.northNorthWest);
                axises.add(CS_AxisDirection.up);
                axises.add(CS_AxisDirection.down);
                axises.add(CS_AxisDirection.geocentricX);
                axises.add(CS_AxisDirection.geocentricY);
                axises.add(CS_AxisDirection.geocentricZ);
                axises.add(CS_AxisDirection.future);
                axises.add(CS_AxisDirection.past);
                axises.add(CS_AxisDirection.columnPositive);
                axises.add(CS_AxisDirection.columnNegative);
                axises.add(CS_AxisDirection.rowPositive);
                axises.add(CS_AxisDirection.rowNegative);
                axises.add(CS_AxisDirection.displayRight);
                axises.add(CS_AxisDirection.displayLeft);
                axises.add(CS_AxisDirection.displayUp);
                axises.add(CS_AxisDirection.displayDown);
            }
            return axises;
        }
    }
    
    /**
     * Table of anchor parameters, one name and value per row, which commitCrsChanges turns into a
     * map. Rows are added through the right-click menu or come from the coordinate-based
     * calculation dialog.
     */
    private class AnchorPanel extends JPanel {
        private Vector columnNames = new Vector();
        private CustomCellTableModel anchorTableModel = new
                CustomCellTableModel();
        private CustomCellTable anchorTable = new CustomCellTable(
                    anchorTableModel);
        private JButton calcButton;
        private JPopupMenu menu;
        public AnchorPanel() {
            super(new GridBagLayout());
            createGui();
        }

        private void createGui() {
            setBorder(BorderFactory.createTitledBorder("Привязка к местности"));
            columnNames.add("Наименование параметра");
            columnNames.add("Значение параметра");
            
            setLayout(new BorderLayout());
            
            anchorTable.useSpecRenderers(true);
            anchorTable.useSpecEditors(true);

            MouseAdapter ma = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
                        if (menu == null) {
                        menu = new JPopupMenu();
                        JMenuItem mi = new JMenuItem("Добавить");
                        mi.addActionListener(new ActionListener() {
                            // Adds an empty row even when no CRS is selected; its empty name
                            // becomes a map key on the next commit.
                            public void actionPerformed(ActionEvent e) {
                                    Vector v = new Vector(2);
                                    v.add("");
                                    v.add("");
                                    anchorTableModel.addRow(v);
                                    anchorTableModel.initEditMatrix();
                            }
                        });
                        JMenuItem mi2 = new JMenuItem("Удалить");
                        mi2.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                int idx = anchorTable.getSelectedRow();
                                if (idx > -1) {
                                    anchorTableModel.removeRow(idx);
                                    anchorTableModel.initEditMatrix();
                                }
                            }
                        });
                            menu.add(mi);
                            menu.add(mi2);
                        }
                        menu.show((Component)e.getSource(), e.getX(), e.getY());
                    }
                }
            };
            JScrollPane pane = new JScrollPane(anchorTable);
            pane.addMouseListener(ma);
            add(pane, "Center");
            JPanel p = new JPanel();
            calcButton = new JButton("Расчет по координатам");
            // The calculation dialog is created once and then reused. A non-null result replaces
            // every anchor row, and its rows must hold the name in cell 0 and the value in cell 1,
            // as commitCrsChanges reads them. A null result leaves the table untouched.
            calcButton.addActionListener(new ActionListener() {
                private CalcCoeffsDialog calcCoeffsDialog;
                public void actionPerformed(ActionEvent e) {
                    if(calcCoeffsDialog == null){
                        calcCoeffsDialog = new CalcCoeffsDialog(it);
                    }
                    Vector v = calcCoeffsDialog.workDialog();
                    if(v != null){
                        anchorTableModel.setDataVector(v, columnNames);
                        anchorTableModel.initEditMatrix();
                    }
                }
            });
            p.add(calcButton);
            add(p, "South");
            anchorTable.addMouseListener(ma);
        }
    }

    /**
     * Procedures tab: one button that computes validity bounds for every system in the table, plus
     * a south strip with a message, a progress bar and a cancel button, which the calculator shows
     * while it works.
     */
    private class ProcPanel extends JPanel {
        private JPanel southPanel;
        private JLabel label;
        private JProgressBar progress;
        private JButton cancelButton;
        
        private CSBoundCalculator calc;
        private CSBoundCalculatorListener calcListener;
        private JButton calcBoundButton;

        public ProcPanel() {
            super(new GridBagLayout());
            createGui();
        }

        private void createGui() {
            setLayout(new BorderLayout());
            progress = new JProgressBar();
            progress.setStringPainted(true);
            calcBoundButton = new JButton("Рассчитать охваты для всех систем");
            calcBoundButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The calculator and its listener are created on the first click and reused.
                    // Progress, maximum and messages are shown only for process id 0.
                    if (calc == null) {
                        calc = new CSBoundCalculator();
                        calcListener = new CSBoundCalculatorListener() {
                            public void setProgressMaximum(int id, int n) {
                                if (id == 0)
                                    progress.setMaximum(n);
                            }
                            public void setCurrentProgress(int id, int n) {
                                if (id == 0)
                                    progress.setValue(n);
                            }
                            public void setMessage(int id, String s) {
                                if (id == 0)
                                    label.setText(s);
                            }
                            public void endProcess(int id) {
                                
                            }
                            // emptyBound treats id as a table row. Selecting only that row first
                            // stops the table listener from copying the flags to other selected
                            // rows. The row's show and input flags are then set to the opposite of
                            // b, so a system reported with an empty bound is unticked in both
                            // columns.
                            public void emptyBound(int id, boolean b) {
                                crsTable.setRowSelectionInterval(id, id);
                                crsTable.setValueAt(new Boolean(!b), id, 3);
                                crsTable.setValueAt(new Boolean(!b), id, 4);
                            }
                            // visibleProgress shows the progress strip and disables the start
                            // button for as long as a run is reported, so a second run cannot be
                            // started from here in the meantime.
                            public void visibleProgress(boolean b) {
                                southPanel.setVisible(b);
                                calcBoundButton.setEnabled(!b);
                            }
                        };
                    }
                    // The calculator receives this bank alone and the CRS objects of every row, in
                    // view order.
                    List banks = new ArrayList(1);
                    banks.add(bankId);
                    List crs = new ArrayList();
                    for (int x = 0; x < crsTable.getRowCount(); x++)
                        crs.add(crsTable.getValueAt(x, 1));
                    calc.init(it, banks, calcListener, crs);
                    calc.run();
                }
            });
            label = new JLabel();
            cancelButton = new JButton("Отмена");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel is visible only inside the progress strip, which appears after calc
                    // has been created, so calc is set whenever this runs.
                    calc.stop();
                }
            });
            JPanel centerPanel = new JPanel();
            centerPanel.add(calcBoundButton);
            southPanel = new JPanel(new BorderLayout());
            southPanel.add(label, "West");
            southPanel.add(progress, "Center");
            southPanel.add(cancelButton, "East");
            southPanel.setVisible(false);
            add(centerPanel, "Center");
            add(southPanel, "South");
        }
    }

    /**
     * Combo-box cell editor that returns the selected item itself, so cells keep the
     * CS_AxisDirection, UnitOfMeasure or CS_RangeMeaning object. The empty border lets the combo
     * box fit inside the cell.
     */
    private class ListCellEditor extends DefaultCellEditor {
        public ListCellEditor(JComboBox box) {
            super(box);
            box.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
        public Object getCellEditorValue() {
            if (editorComponent instanceof JComboBox)
                return ((JComboBox)editorComponent).getSelectedItem();
            return super.getCellEditorValue();
        }
    }
    
    /**
     * Accepts an id cell holding either a String, converted with the String constructor of
     * SC_CrsId, or an SC_CrsId; any other type fails the cast.
     */
    private SC_CrsId getCrsId(Object o) {
        if (o instanceof String)
            return new SC_CrsId( (String)o);
        else
            return (SC_CrsId)o;
    }
    
    /**
     * Fetches the bank-parameters service for bankId from the session. On failure it shows the
     * error and leaves bpi unchanged.
     */
    private void initBPI(Object bankId) {
        try {
            bpi = Kernel.getInstance().getSessionInstance().
                  getBankParamsRemote(bankId);
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
    }

    /**
     * Sends the table to the server as deletes, updates and creates against the initCrsList
     * snapshot. It returns false on a duplicate id or a delete, update or create failure, so OK keeps the
     * dialog open.
     */
    private boolean saveChanges() {
        // Duplicate ids are checked first, with equals on the converted id cells, before anything
        // is committed or sent. The first repeated id stops the save with a message naming it.
        List list = new ArrayList();
        for (int i = 0; i < crsTable.getRowCount(); i++) {
            SC_CrsId crsId = getCrsId(crsTable.getValueAt(i, 0));
            if (list.contains(crsId)) {
                JOptionPane.showMessageDialog(this,
                        "Идентификатор " + crsId + " задан для нескольких координатных систем.",
                        "Ошибка!", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            list.add(crsId);
        }            
        // The selected row's tab fields are written into its CRS before the comparison, so unsaved
        // edits in the tabs are part of the save.
        int selRow = crsTable.getSelectedRow();
        if (selRow > -1)
            commitCrsChanges((SC_CRS)crsTable.getValueAt(selRow, 1));
        List toDelete = new ArrayList();
        List toCreate = new ArrayList();
        List toUpdate = new ArrayList();
        // toDelete starts with every snapshot entry, and each row that matches one removes it, so
        // what remains are systems whose rows were deleted. Example: a snapshot of A (id 1) and B
        // (id 2), and a table with A unchanged, B renamed and a new C (id 5). A needs nothing, B
        // matches by id and is updated, C is created, and nothing is deleted.
        toDelete.addAll(initCrsList);
        for (int i = 0; i < crsTable.getRowCount(); i++) {
            SC_CRS crs = (SC_CRS)crsTable.getValueAt(i, 1);
            SC_CrsId crsId = getCrsId(crsTable.getValueAt(i, 0));
            boolean newShow = ((Boolean)crsTable.getValueAt(i, 3)).
                               booleanValue();
            boolean newInput = ((Boolean)crsTable.getValueAt(i, 4)).
                                booleanValue();
            boolean newDefault = ((Boolean)crsTable.getValueAt(i, 2)).
                                booleanValue();

            // Old show and input flags come from the server lists through fullEquals, and the old
            // default from defaultCrsId, for comparison with the current cells.
            boolean oldShow = containsInList(showCrsList, crs);
            boolean oldInput = containsInList(inputCrsList, crs);
            boolean oldDefault = defaultCrsId.equals(crs.getId());

            // A row with no exact match in the snapshot is looked up by the id now in column 0. If
            // the user changed both the contents and the id, the lookup misses, so the old system
            // is deleted and the row is created under the new id. Each entry holds the CRS, show,
            // input, default and the new id, in that order.
            if (!containsInList(initCrsList, crs)) {
                // new or changed crs
                ArrayList al = new ArrayList(5);
                al.add(crs);
                al.add(new Boolean(newShow));
                al.add(new Boolean(newInput));
                al.add(new Boolean(newDefault));
                al.add(crsId);
                boolean found = false;
                for (int j = 0; j < initCrsList.size(); j++) {
                    if ( ((SC_CRS)initCrsList.get(j)).getId().equals(crsId)) {
                        // id found == existing crs changed
                        toDelete.remove(initCrsList.get(j));
                        toUpdate.add(al);
                        found = true;
                        break;
                    }
                }
                if (!found) { // id not found == new crs
                    toCreate.add(al);
                }
            } else {
                // An unchanged CRS is sent as an update only when its id cell or one of its flags
                // changed.
                toDelete.remove(crs);
                if (!crsId.equals(crs.getId()) ||
                        newShow != oldShow ||
                        newInput != oldInput ||
                        newDefault != oldDefault) { // id or flags changed
                    ArrayList al = new ArrayList(5);
                    al.add(crs);
                    al.add(new Boolean(newShow));
                    al.add(new Boolean(newInput));
                    al.add(new Boolean(newDefault));
                    al.add(crsId);
                    toUpdate.add(al);
                }
            }
        }
        
        // Deletes run first, then updates, then creates. A failed delete, update or create shows
        // its error, skips the rest and returns false, with the snapshot left as it was.
        try {
            // delete
            for (int i = 0; i < toDelete.size(); i++) {
                bpi.deleteCrs( ((SC_CRS)toDelete.get(i)).getId());
            }
            // update
            for (int i = 0; i < toUpdate.size(); i++) {
                ArrayList al = (ArrayList)toUpdate.get(i);
                try {
                    ((SC_CRS)al.get(0)).setShow((Boolean)al.get(1));
                    ((SC_CRS)al.get(0)).setInput((Boolean)al.get(2));
                    // updateCrs gets the CRS, its current id as the old id, the id from column 0
                    // as the new id, the default flag and the remarks. The object takes the new id
                    // only after the call succeeds.
                    bpi.updateCrs( (SC_CRS)al.get(0), ( (SC_CRS)al.get(0)).
                                  getId(), (SC_CrsId)al.get(4), ( (Boolean)al.get(
                            3)).booleanValue(), ( (SC_CRS)al.get(0)).getRemarks());
                } catch (Exception e) {
                    Kernel.getInstance().showError(e);
                    return false;
                }
                ((SC_CRS)al.get(0)).setId((SC_CrsId)al.get(4));
            }
            // create
            for (int i = 0; i < toCreate.size(); i++) {
                ArrayList al = (ArrayList)toCreate.get(i);
                ((SC_CRS)al.get(0)).setShow((Boolean)al.get(1));
                ((SC_CRS)al.get(0)).setInput((Boolean)al.get(2));
                // createCrs gets the CRS, the id from column 0, the default flag and the remarks;
                // the object then takes that id.
                bpi.createCrs( (SC_CRS)al.get(0), (SC_CrsId)al.get(4),
                        ( (Boolean)al.get(3)).booleanValue(),
                              ( (SC_CRS)al.get(0)).getRemarks());
                ((SC_CRS)al.get(0)).setId((SC_CrsId)al.get(4));
            }
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
            return false;
        }

        // add init crs list
        initCrsList.clear();
        // The new flag lists hold the same clone objects as the snapshot, so the next save's
        // fullEquals checks compare rows against these copies.
        showCrsList = new ArrayList();
        inputCrsList = new ArrayList();
        // The snapshot and the flag lists are re-taken from the table, so the next save compares
        // against what is now stored.
        for (int i = 0; i < crsTable.getRowCount(); i++) {
            try {
                SC_CRS c = (SC_CRS)((SC_CRS)crsTable.getValueAt(i, 1)).clone();
                initCrsList.add(c);
                if (((Boolean)crsTable.getValueAt(i, 3)).booleanValue())
                    showCrsList.add(c);
                if (((Boolean)crsTable.getValueAt(i, 4)).booleanValue())
                    inputCrsList.add(c);
                // defaultCrsId follows the ticked row; if no row is ticked, it keeps its previous
                // value.
                if (((Boolean)crsTable.getValueAt(i, 2)).booleanValue())
                    defaultCrsId = c.getId();
            } catch (CloneNotSupportedException e) {
                Kernel.getInstance().showError(e);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Linear search using fullEquals rather than List.contains, which would use equals.
     * saveChanges relies on it for the snapshot lookup and for the old flag values.
     */
    private boolean containsInList(List list, Object crs) {
        for (int i = 0; i < list.size(); i++) {
            if ( ((SC_CRS)list.get(i)).fullEquals(crs) )
                return true;
        }
        return false;
    }

    /**
     * Hides the dialog without saving. Edits stay in the row objects, but the next work call
     * reloads the table from the server.
     */
    protected void escapeAction() {
        setVisible(false);
    }
}
