/*
 * A modal dialog that edits a report's RGPParams: scale mode, zone, map grid, the ordered list of
 * layer sets, bookmarks and two map options. work() stores the CRS, mode and graphic-source map,
 * then initData copies the params into the widgets and setVisible blocks until okAction or
 * escapeAction hides the dialog. Each layer set becomes a row in dataSets, and the button handlers
 * index that list by table row. On OK, updateRGPParams writes the widgets and rows back into
 * currentParams, and work returns it; a cancel returns null. Bookmarks are kept in the bookmarks
 * list and the parallel bNames array, and every bookmark handler updates both.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.LayerFactory;
import com.galsavex.wc.graphic2.model.LayersTree;
import com.galsavex.wc.graphic2.report.model.GOSetTableModel;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicUtils;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.grid.Grid;
import com.galsavex.wc.graphicmodel.grid.GridCellViewAdapter;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicmodel.scale.ScaleManager;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.graphicrender.settingspanel.PaintSettingsViewer;
import com.galsavex.wc.graphicrender.settingspanel.SettingsExamplePanel;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.RGPParams.GOSet;
import com.galsavex.wc.report.element.RGPParams.GOSet.LayerDataType;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.ParametersDialog;
import com.galsavex.wc.swing.component.ValueTextField;
import com.galsavex.wc.swing.component.listener.OKListener;
import com.galsavex.wc.swing.component.listener.TabSwitchListener;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.container.RadioContainer;
import com.galsavex.wc.swing.component.table.editor.RadioCellEditor;
import com.galsavex.wc.swing.component.table.renderer.RadioCellRenderer;
import com.galsavex.wc.util.ParamsObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

/**
 * Escape ends the dialog through escapeAction, and okAction validates the fields before accepting.
 * The constructors also bind the OK action and tab switching to keys on the dialog itself.
 */
public class RGPParamsFrame extends EscapeDialogExt {
    /**
     * Outcome codes stored in result. work returns the edited params only for OK_RESULT.
     */
    private static final int OK_RESULT = 1;
    private static final int CANCEL_RESULT = 2;

    /**
     * Snapshot cloned from the params of the first work() call. Later calls keep it, so the reset
     * button always restores that first state; initMetaLayers also reads its first set.
     */
    private RGPParams initParams;
    /**
     * The object passed to work(), edited in place. Some handlers write into it before OK, for
     * example the scale type in scale_actionPerformed and the centre in the move-to-bookmark
     * listener. After a reset it becomes a fresh clone of initParams.
     */
    private RGPParams currentParams;
    /**
     * Titles for these borders are filled in by setNames.
     */
    private TitledBorder scaleBorder, gridBorder;
    private TitledBorder setBorder;
    private TitledBorder bDataBorder, exampleBorder;
    /**
     * Makes the four scale radio buttons mutually exclusive.
     */
    private ButtonGroup scaleGroup = new ButtonGroup();
    private JPanel propPanel = new JPanel();
    private JPanel sourcePanel = new JPanel();
    private JPanel bookmarkPanel = new JPanel();
    private JPanel settingsPanel = new JPanel();
    private JPanel scalePanel = new JPanel();
    private JPanel gridPanel = new JPanel();
    private JPanel zonePanel = new JPanel();
    private JPanel setScalePanel = new JPanel();
    private JPanel setPanel = new JPanel();

    private SettingsExamplePanel examplePanel = new SettingsExamplePanel();
    private SettingsExamplePanel bExamplePanel = new SettingsExamplePanel();
    private JPanel setButtonsPanel = new JPanel();
    private JPanel pointsPanel = new JPanel();
    private JTabbedPane tabbedPane = new JTabbedPane();
    private JButton initButton = new JButton();
    //scale
    JRadioButton scale1Button = new JRadioButton();
    JRadioButton scale2Button = new JRadioButton();
    JRadioButton scale3Button = new JRadioButton();
    JRadioButton scale4Button = new JRadioButton();
    /**
     * Holds the real scale as text. It is editable only while the custom scale button is selected.
     */
    ValueTextField scaleField = new ValueTextField();
    JCheckBox gridCheck = new JCheckBox();
    JLabel gridTypeLabel = new JLabel();
    JComboBox gridTypeBox = new JComboBox();
    JButton gridParamsButton = new JButton();
    JPanel gridTypePanel = new JPanel();
    JLabel stepLabel = new JLabel();
    JLabel step2Label = new JLabel();
    /**
     * Grid step in map units. step2Field holds the same step on paper, and grid_valueChanged keeps
     * the two consistent.
     */
    ValueTextField stepField = new ValueTextField();
    ValueTextField step2Field = new ValueTextField();
    JLabel zoneLabel = new JLabel();
    JTextField zoneField = new JTextField();
    //setTable
    GOSetTableModel setTableModel = new GOSetTableModel();
    CustomCellTable setTable = new CustomCellTable();
    JScrollPane setScrollPane;
    //setButtons
    JButton addButton = new JButton();
    JButton delButton = new JButton();
    JButton upButton = new JButton();
    JButton downButton = new JButton();
    JButton loadButton = new JButton();
    JButton cloneButton = new JButton();
    JButton attrButton = new JButton();

    JCheckBox pointCheckBox = new JCheckBox();
    JCheckBox pointScriptCheckBox = new JCheckBox();
    JCheckBox visibleCheckBox = new JCheckBox();

    JList bookmarkList = new JList();
    JPanel bookmarkExamplePanel = new JPanel();
    JButton removeBookmarkButton = new JButton();
    JButton bookmarkAttrsButton = new JButton();
    JButton renameBookmarkButton = new JButton();
    JButton moveToBookmarkButton = new JButton();
    JPanel bDataPanel = new JPanel();
    JScrollPane bDataScrollPane = new JScrollPane();
    JPanel bDataButtonsPanel = new JPanel();
    JButton bUpButton = new JButton();
    JButton bDownButton = new JButton();
    JCheckBox drawBookmarkBox = new JCheckBox();
    JCheckBox drawBookmarkScriptBox = new JCheckBox();
    JCheckBox printBookmark = new JCheckBox();
    JCheckBox attachToPoints = new JCheckBox();
    JCheckBox canEditBaseObjects = new JCheckBox();

    private AddLayerDialog addLayerDialog;
    /**
     * One row per layer set, in table order, with the column layout described for setTableModel.
     * Handlers fetch a row's layer with get(row).get(2).
     */
    ArrayList<ArrayList<Object>> dataSets = new ArrayList<ArrayList<Object>>();
    /**
     * Layers collected one per timer tick by time_actionPerformed, then sorted when the pass ends.
     */
    ArrayList<ClientLayerValue> tempLayers = new ArrayList<ClientLayerValue>();
    /**
     * Layer last opened by attrButton_actionPerformed; layerFrame_propertyChange redraws its
     * example.
     */
    ClientLayerValue currentLayer = null;
    MessageDialog messageDialog;
    Timer timer;
    /**
     * Row the table selection snaps back to when setTable_valueChanged sees no valid selection. It
     * is reset to 0 by initData.
     */
    private int setableSelIndex = 0;
    /**
     * Index of the next entry of metaLayers for the timer to process. It returns to 0 when the
     * pass finishes.
     */
    private int timerCount = 0;
    List metaLayers;
    /**
     * Copy of params.grid, set in initData and updateRGPParams. A value of 0 or below means no
     * grid step.
     */
    private double gridValue = -1.0;
    private String error_1, error_3, errorString, sourceString,
            yesButton, noButton, initString;

    /**
     * Parsed from params.bookmarks and serialized back on OK. bNames holds the display text at the
     * same indices, and empty bookmarks are shown as their 1-based number plus a localized "empty"
     * word.
     */
    private List<Bookmark> bookmarks;
    private String[] bNames;


    /**
     * Graphic sources keyed by GOSet.tableId. New layers register their source here when the map
     * is not null.
     */
    private Map<String, CacheGraphicSource> gsMap;

    private ClientManagerFactory cmf;
    private SessionInstanceInterface sessionInstance;
    private SC_SingleCRS crs;
    /**
     * Lowered while grid_valueChanged writes a field programmatically and raised again right
     * after. It is protected, so code outside this class can read it.
     */
    protected boolean enableValueChange = true;
    /**
     * Set in initData when any set has the Standalone source type.
     */
    private boolean standaloneMode = false;

    private int result;

    private ExportImportDialog eiDialog;
    private PaintSettingsViewer psv;
    /**
     * Ensures grid views are registered with GridCellViewAdapter only once per dialog instance,
     * even across repeated work() calls.
     */
    private boolean initGrid;

    /**
     * User's saved layer styles, parsed lazily on the first metamodel add and reused for later
     * adds.
     */
    private ClientGroupLayerValue userSettingsGroup = null;
    /**
     * In CONSTRUCTOR_MODE the table gets a fifth column (view if empty), user scale is cleared
     * when a preset scale is picked, and sets lose their graphic source on OK.
     */
    public static final int CONSTRUCTOR_MODE = 0;
    public static final int VIEW_MODE = 1;

    private int mode;

    /**
     * Builds the dialog for a frame owner using the default locale.
     */
    public RGPParamsFrame(Frame frame, ClientManagerFactory cmf,
                          SessionInstanceInterface sessionInstance) throws HeadlessException {
        super(frame, 1);
        this.cmf = cmf;
        this.sessionInstance = sessionInstance;
        createComponents(Locale.getDefault());
    }


    /**
     * Same as the frame constructor but owned by a dialog and given an explicit locale.
     */
    public RGPParamsFrame(Dialog dialog, Locale locale,
                          ClientManagerFactory cmf, SessionInstanceInterface sessionInstance) {
        super(dialog, 1);
        this.cmf = cmf;
        this.sessionInstance = sessionInstance;
        createComponents(locale);
    }

    /**
     * Builds the four tabs (properties, sources, bookmarks, settings), wires every listener, then
     * sets all texts and makes the dialog modal. setNames has to run after the tabs exist because
     * it titles them by index.
     */
    private void createComponents(Locale locale) {
        propPanel.setLayout(new GridBagLayout());
        sourcePanel.setLayout(new GridBagLayout());
        setTable.useSpecRenderers(true);
        setTable.useSpecEditors(true);
        //scalePanel
        scaleBorder = new TitledBorder("");
        scalePanel.setBorder(scaleBorder);
        // Five rows: three preset scale buttons, the custom button with its field, and the zone
        // row.
        scalePanel.setLayout(new GridLayout(5, 1));
        scalePanel.add(scale1Button);
        scalePanel.add(scale2Button);
        scalePanel.add(scale3Button);
        setScalePanel.setLayout(new GridLayout(1, 2));
        setScalePanel.add(scale4Button);
        setScalePanel.add(scaleField);
        scalePanel.add(setScalePanel);
        scaleGroup.add(scale1Button);
        scaleGroup.add(scale2Button);
        scaleGroup.add(scale3Button);
        scaleGroup.add(scale4Button);

        zonePanel.setLayout(new GridLayout(1, 2));
        zonePanel.add(zoneLabel);
        zonePanel.add(zoneField);
        scalePanel.add(zonePanel);
        //gridPanel
        gridTypePanel.setLayout(new GridBagLayout());
        gridTypePanel.add(gridTypeLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        gridTypePanel.add(gridTypeBox, new GridBagConstraints(1, 1, 4, 1, 4.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));

        gridBorder = new TitledBorder("");
        gridPanel.setBorder(gridBorder);
        gridPanel.setLayout(new GridBagLayout());
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the grid checkbox spans the rest of
        // its row.
        gridPanel.add(gridCheck, new GridBagConstraints(0, 0, 0, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        gridPanel.add(stepLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        gridPanel.add(stepField, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        gridPanel.add(step2Label, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        gridPanel.add(step2Field, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        gridPanel.add(gridTypePanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        gridPanel.add(gridParamsButton, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        //setTable
        setBorder = new TitledBorder("");
        setPanel.setBorder(setBorder);
        setPanel.setLayout(new GridBagLayout());
        // The table is added only through this scroll pane, which also supplies its header.
        setScrollPane = new JScrollPane(setTable);
        setPanel.add(setScrollPane, new GridBagConstraints(0, 0, 1, 1, 8.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        setPanel.add(setButtonsPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        //setButtonsPanel
        setButtonsPanel.setLayout(new GridLayout(7, 1));
        setButtonsPanel.add(addButton);
        setButtonsPanel.add(delButton);
        setButtonsPanel.add(cloneButton);
        setButtonsPanel.add(upButton);
        setButtonsPanel.add(downButton);
        setButtonsPanel.add(attrButton);
        setButtonsPanel.add(loadButton);

        Insets buttonInsets = new Insets(2, 2, 2, 2);
        addButton.setMargin(buttonInsets);
        delButton.setMargin(buttonInsets);
        upButton.setMargin(buttonInsets);
        downButton.setMargin(buttonInsets);
        attrButton.setMargin(buttonInsets);
        loadButton.setMargin(buttonInsets);
        cloneButton.setMargin(buttonInsets);
        //pointsPanel
        pointsPanel.add(pointCheckBox);
        pointsPanel.add(pointScriptCheckBox);

        //examplePanel
        exampleBorder = new TitledBorder("");
        examplePanel.setBorder(exampleBorder);
        // Both example panels share one border, so the single setTitle in setNames labels both.
        bExamplePanel.setBorder(exampleBorder);
        //settingsPanel
        attachToPoints.setHorizontalAlignment(SwingConstants.LEFT);
        canEditBaseObjects.setHorizontalAlignment(SwingConstants.LEFT);
        settingsPanel.add(attachToPoints);
        settingsPanel.add(canEditBaseObjects);
        //source Panel
        sourcePanel.add(setPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        sourcePanel.add(examplePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        // Registers initButton with the base dialog; its click is handled by
        // initButton_actionPerformed through the adapter added below.
        addButton(initButton, OK_RESULT);
        //propPanel
        propPanel.add(scalePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        propPanel.add(gridPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
        //bookmarkPanel
        bDataBorder = new TitledBorder("");
        bDataPanel.setBorder(bDataBorder);
        bDataPanel.setLayout(new BorderLayout());
        // Replaces the pane created in the field initializer so that it wraps the bookmark list.
        bDataScrollPane = new JScrollPane(bookmarkList);
        JPanel bookmarkOptionsPanel = new JPanel();
        bookmarkOptionsPanel.add(drawBookmarkBox);
        bookmarkOptionsPanel.add(drawBookmarkScriptBox);
        bookmarkOptionsPanel.add(printBookmark);

        bDataButtonsPanel.setLayout(new GridLayout(6, 1));
        bDataButtonsPanel.add(bUpButton);
        bDataButtonsPanel.add(bDownButton);
        bDataButtonsPanel.add(renameBookmarkButton);
        bDataButtonsPanel.add(removeBookmarkButton);
        bDataButtonsPanel.add(bookmarkAttrsButton);
        bDataButtonsPanel.add(moveToBookmarkButton);
        JPanel bookmarkListPanel = new JPanel(new BorderLayout());
        bookmarkListPanel.add(bDataScrollPane, BorderLayout.CENTER);
        bookmarkListPanel.add(bDataButtonsPanel, BorderLayout.EAST);
        bDataPanel.add(bookmarkListPanel, BorderLayout.CENTER);
        bDataPanel.add(bookmarkOptionsPanel, BorderLayout.SOUTH);
        bookmarkPanel.setLayout(new GridBagLayout());
        bookmarkPanel.add(bDataPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 5), 0, 0));
        bookmarkPanel.add(bExamplePanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 5), 0, 0));
        //this
        tabbedPane.addTab("", propPanel);
        tabbedPane.addTab("", sourcePanel);
        tabbedPane.addTab("", bookmarkPanel);
        tabbedPane.addTab("", settingsPanel);
        add(tabbedPane, BorderLayout.CENTER);

        //Listeners
        initButton.addActionListener(new RGPParamsFrame_initButton_actionAdapter(this));
        scale1Button.addActionListener(new RGPParamsFrame_scale_actionAdapter(this));
        scale2Button.addActionListener(new RGPParamsFrame_scale_actionAdapter(this));
        scale3Button.addActionListener(new RGPParamsFrame_scale_actionAdapter(this));
        scale4Button.addActionListener(new RGPParamsFrame_scale_actionAdapter(this));
        gridCheck.addActionListener(new RGPParamsFrame_grid_actionAdapter(this));
        scaleField.addValueChangeListener(new RGPParamsFrame_step_valueAdapter(this));
        stepField.addValueChangeListener(new RGPParamsFrame_step_valueAdapter(this));
        step2Field.addValueChangeListener(new RGPParamsFrame_step_valueAdapter(this));
        attrButton.addActionListener(new RGPParamsFrame_attrButton_actionAdapter(this));
        addButton.addActionListener(new RGPParamsFrame_addButton_actionAdapter(this));
        delButton.addActionListener(new RGPParamsFrame_delButton_actionAdapter(this));
        upButton.addActionListener(new RGPParamsFrame_upButton_actionAdapter(this));
        downButton.addActionListener(new RGPParamsFrame_downButton_actionAdapter(this));
        loadButton.addActionListener(new RGPParamsFrame_loadButton_actionAdapter(this));
        cloneButton.addActionListener(new RGPParamsFrame_cloneButton_actionAdapter(this));
        setTable.getSelectionModel().addListSelectionListener(new RGPParamsFrame_setTable_listSelectionAdapter(this));
        gridParamsButton.addActionListener(new RGPParamsFrame_gridParamsButton_actionAdapter(this));
        removeBookmarkButton.addActionListener(new RGPParamsFrame_removeBookmark_actionAdapter(this));
        renameBookmarkButton.addActionListener(new RGPParamsFrame_renameBookmark_actionAdapter(this));
        // Moves the report to the selected bookmark. The bookmark's image scale is converted to a
        // real scale at its centre and rounded to an integer, for example 2499.6 becomes 2500, and
        // the params centre is moved. Nothing happens with no selection or an empty bookmark. The
        // scale type is not switched, but updateRGPParams parses scaleField on OK whatever the
        // type.
        moveToBookmarkButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int i = bookmarkList.getSelectedIndex();
                if (i > -1) {
                    Bookmark bookmark = bookmarks.get(i);
                    if (!bookmark.isEmpty()) {
                        scaleField.setText(String.valueOf((int) Math.rint(
                                ProjectionTransform.imageScaleToReal(crs, bookmark.getScale(), bookmark.getCenter()))));
                        currentParams.x = bookmark.getCenter().getX();
                        currentParams.y = bookmark.getCenter().getY();
                    }
                }
            }
        });

        bUpButton.addActionListener(new RGPParamsFrame_bUpButton_actionAdapter(this));
        bDownButton.addActionListener(new RGPParamsFrame_bDownButton_actionAdapter(this));
        bookmarkAttrsButton.addActionListener(new RGPParamsFrame_bookmarkAttrsButton_actionAdapter(this));
        // With focus traversal keys disabled, Tab reaches the key listeners as an ordinary key
        // event, which lets TabSwitchListener use it.
        setFocusable(true);
        setFocusTraversalKeysEnabled(false);
        addKeyListener(new OKListener(getOkAction()));
        addKeyListener(new TabSwitchListener(tabbedPane));

        setNames();

        setModal(true);
        setSize(360, 400);

        setLocationRelativeTo(getParent());
    }

    /**
     * Shows the dialog and returns the edited params on OK, or null otherwise. Because the dialog
     * is modal, setVisible(true) blocks until okAction or escapeAction hides it and sets result.
     */
    public RGPParams work(RGPParams params, Map gsMap, int mode, SC_SingleCRS crs) {
        this.crs = crs;
        this.mode = mode;
        this.gsMap = gsMap;
        try {
            // Only the first call takes the snapshot, so a reset keeps returning to the params
            // first shown. A clone failure is only printed.
            if (initParams == null) {
                initParams = (RGPParams) params.clone();
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
        this.currentParams = params;
        // Widgets must be filled before column widths are set, because initData installs the model
        // whose column names the widths are based on.
        initData(currentParams);
        setColumnsWidth();
        setVisible(true);
        switch (result) {
            case OK_RESULT: {
                return currentParams;
            }
            case CANCEL_RESULT: {
                return null;
            }
        }
        return null;
    }

    /**
     * Rebuilds the whole table and every widget from params, replacing dataSets. It is also used
     * by the reset button. Each GOSet is turned into a layer by LayerFactory for its source type
     * and stored with the row layout of setTableModel.
     */
    public void initData(RGPParams params) {
        standaloneMode = false;
        dataSets = new ArrayList<ArrayList<Object>>();
        List sets = params.sets;
        if (sets != null) {
            for (Iterator iter = sets.iterator(); iter.hasNext();) {
                GOSet set = (GOSet) iter.next();
                ArrayList<Object> source = new ArrayList<Object>();
                ClientLayerValue newLayer = createClientLayerByGOSet(
                        set, params.bankId, params.modelId);
                newLayer.setParent(params);
                // Any Standalone set switches the dialog into standalone mode for this load.
                if (set.layerSourceType == LayerSourceType.Standalone) {
                    standaloneMode = true;
                }
                source.add(newLayer.isOn());
                source.add(new RadioContainer(newLayer.isActive()));
                source.add(newLayer);
                source.add(getSourceByType(set.dataType));
                // The view-if-empty flag exists only in constructor mode, matching the five-column
                // model set below.
                if (mode == RGPParamsFrame.CONSTRUCTOR_MODE) {
                    source.add(set.viewIfEmpty);
                }
                dataSets.add(source);
            }
        }
        if (mode == CONSTRUCTOR_MODE) {
            setTableModel.setData(dataSets, 5);
        } else {
            setTableModel.setData(dataSets, 4);
        }
        setTable.setModel(setTableModel);
        // Defaults to preset-scale editing: the scale text is read-only and the zone editable.
        // Only the custom scale type flips the two.
        scaleField.setEditable(false);
        zoneField.setEditable(true);
        // The type stored in the map settings is copied into scaleValue so that
        // ScaleManager.getScale below sees it.
        int scaleType = params.getSettings(false).getScaleType();
        params.scaleValue.scaleType = scaleType;
        // Types SCALE_SCALE..USER_SCALE select buttons 1..4. Any other value leaves the group's previous selection.
        switch (scaleType) {
            case ScaleValue.SCALE_SCALE:
                scale1Button.setSelected(true);
                break;
            case ScaleValue.ROUND_SCALE:
                scale2Button.setSelected(true);
                break;
            case ScaleValue.DEFAULT_SCALE:
                scale3Button.setSelected(true);
                break;
            case ScaleValue.USER_SCALE:
                scale4Button.setSelected(true);
                scaleField.setEditable(true);
                zoneField.setEditable(false);
                break;
        }
        // Step fields are editable only while the grid is visible, which also makes okAction
        // validate the step only in that case.
        stepField.setEditable(false);
        step2Field.setEditable(false);
        if (params.getSettings(false).getGridManager().isVisible()) {
            gridCheck.setSelected(true);
            stepField.setEditable(true);
            step2Field.setEditable(true);
        } else {
            gridCheck.setSelected(false);
        }
        // The combo is rebuilt on every load so that a reset shows the grids of the restored
        // params.
        gridTypeBox.removeAllItems();
        for (int i = 0; i < params.getSettings(false).getGridManager().getGrids().size(); i++) {
            gridTypeBox.addItem(params.getSettings(false).getGridManager().getGrids().get(i));
        }
        gridTypeBox.setSelectedItem(params.getSettings(false).getGridManager().getCurrentGrid());
        if (!initGrid) {
            for (Grid g : (Vector<Grid>) params.getSettings(false).getGridManager()
                    .getGrids()) {
                GridCellViewAdapter.registerGridView(g, this);
            }
            initGrid = true;
        }
        // A positive user scale is shown as a real scale converted at the params centre and
        // rounded, for example 9999.7 shows as 10000. Otherwise the field is blank.
        if (params.scaleValue.userScale > 0.0) {
            scaleField.setText("" + (int) Math.rint(ProjectionTransform
                    .imageScaleToReal(crs, ScaleManager.getScale(params.scaleValue, false),
                            CoordinateFactory.newAdvancedCoordinate(params.x, params.y))));
        } else {
            scaleField.setText("");
        }
        if (params.zone > 0.0) {
            zoneField.setText("" + params.zone);
        } else {
            zoneField.setText("");
        }
        gridValue = params.grid;
        if (gridValue > 0.0) {
            stepField.setText("" + gridValue);
        } else {
            stepField.setText("");
        }
        // Empty bookmarks are labelled by position, for example index 2 becomes "3: " followed by
        // the localized empty word.
        bookmarks = Bookmark.bookmarksFromString(params.bookmarks);
        bNames = new String[bookmarks.size()];
        for (int i = 0; i < bookmarks.size(); i++) {
            if (bookmarks.get(i).isEmpty()) {
                bNames[i] = (i + 1) + ": " + LocaleResources.getString("empty");
            } else {
                bNames[i] = bookmarks.get(i).getName();
            }
        }
        bookmarkList.setListData(bNames);
        // JList ignores an index beyond its size, so an empty bookmark list is left with no
        // selection.
        bookmarkList.setSelectedIndex(0);
        // Bookmark settings and flags are static, so every dialog shows and edits the same values.
        bExamplePanel.setExample(Bookmark.settings, 6);
        drawBookmarkBox.setSelected(Bookmark.visible);
        drawBookmarkScriptBox.setSelected(Bookmark.visibleText);
        printBookmark.setSelected(Bookmark.print);

        if (dataSets.size() > 0) {
            // The example shows the first row's layer, matching the row selected next.
            setExample((ClientLayerValue) dataSets.get(0).get(2));
        }
        setTable.getSelectionModel().setSelectionInterval(0, 0);
        setableSelIndex = 0;
        setTableModel.fireTableModelChangedEvent();
        // Editors and renderers are installed again because the model was just replaced.
        setTableRenderers();
        attachToPoints.setSelected(params.getSettings(false).getAttachToPoints());
        canEditBaseObjects.setSelected(params.getSettings(false).getCanEditBaseObjects());
    }


    /**
     * Fetches the bank's layers using the source type of the first initial set, so initParams must
     * hold at least one set. It then clears tempLayers, disables the table and starts a 1 ms Swing
     * timer that drives TimeListener.
     */
    private void initMetaLayers() {
        metaLayers = LayerFactory.getInstance(
                sessionInstance, cmf, null, initParams.sets.get(0).layerSourceType)
                .getLayersByBank(initParams);
        tempLayers.clear();
        setTable.setEnabled(false);
        timer = new Timer(1, new TimeListener(this));
        timer.start();
    }


    private void setExample(ClientLayerValue layer) {
        // 6 is the value handed to SettingsExamplePanel.setExample each time an example is drawn.
        examplePanel.setExample(layer.getSettings(false), 6);
    }

    private void setColumnsWidth() {
        //Set the right widths for the columns of the Table
        for (int i = 0; i < setTable.getColumnModel().getColumnCount(); i++) {
            // Width grows with the header text, for example a 6-character column name gets 6*7+22
            // = 64 pixels.
            int width = setTable.getColumnName(i).length() * 7 + 22;
            setTable.getColumnModel().getColumn(i).setPreferredWidth(width);
        }
    }


    /**
     * Closes the dialog as cancelled.
     */
    @Override
    public void escapeAction() {
        result = CANCEL_RESULT;
        setVisible(false);
    }

    /**
     * Asks for confirmation and, on Yes, replaces currentParams with a fresh clone of the snapshot
     * and reloads every widget. Unsaved edits are dropped, but the caller's original object keeps
     * any changes already written into it.
     */
    void initButton_actionPerformed()//Init Button is pressed
    {
        // options[1] makes No the default answer.
        Object[] options = {yesButton, noButton};
        int n = JOptionPane.showOptionDialog(this,
                initString,
                sourceString,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        if (n == JOptionPane.YES_OPTION) {
            try {
                currentParams = (RGPParams) initParams.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            initData(currentParams);
        }
    }

    /**
     * Processes one metamodel layer per timer tick so the event thread is never blocked by the
     * whole list. A layer already in the table is reused from its row; otherwise the meta layer
     * itself is added. After the last entry the counter resets, the timer stops, tempLayers is
     * sorted and the table is enabled again. metaLayers is fetched only once per dialog.
     */
    void time_actionPerformed() {
        if (metaLayers == null) {
            initMetaLayers();
        }
        if (timerCount < metaLayers.size()) {
            ClientLayerValue metaLayer = (ClientLayerValue) metaLayers.get(timerCount);

            boolean setFind = false;
            ClientLayerValue layer = null;
            for (Iterator iter = dataSets.iterator(); iter.hasNext();) {
                ArrayList couple = (ArrayList) iter.next();
                layer = (ClientLayerValue) couple.get(2);
                // Layers are matched by id, so the row's instance, with its edited settings, wins
                // over the server copy.
                if (layer.getId() == metaLayer.getId()) {
                    setFind = true;
                    break;
                }
            }
            if (!setFind) {
                layer = metaLayer;
            }
            if (layer != null) {
                tempLayers.add(layer);
            }
            timerCount++;
            return;
        } else {
            timerCount = 0;
            timer.stop();
            Collections.sort(tempLayers);
            setTable.setEnabled(true);
            setTableRenderers();
        }
    }

    /**
     * Column 0 shares one checkbox editor. Layer and radio cells get class-based renderers, and
     * each row gets its own radio-button editor in column 1. Rows whose type text equals the
     * localized frame type get a disabled radio button, so a frame row cannot be made active.
     */
    private void setTableRenderers() {
        visibleCheckBox.setHorizontalAlignment(JCheckBox.CENTER);
        visibleCheckBox.setBackground(Color.white);
        setTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(visibleCheckBox));
        setTable.setSpecRenderer(ClientLayerValue.class, new LayerCellRenderer());
        setTable.setSpecEditor(ClientLayerValue.class, new LayerCellEditor(new JTextField()));
        Class<?> renderer = (new RadioContainer(false)).getClass();
        setTable.setSpecRenderer(renderer, new RadioCellRenderer());
        for (int i = 0; i < setTable.getRowCount(); i++) {
            //radioButton
            JRadioButton rb = new JRadioButton();
            rb.addActionListener(new RGPParamsFrame_rb_actionAdapter(this));
            rb.setHorizontalAlignment(JRadioButton.CENTER);
            rb.setBackground(Color.white);
            setTable.setCellEditor(i, 1, new RadioCellEditor(rb));
            if (((String) setTableModel.getValueAt(i, 3)).equalsIgnoreCase(
                    LocaleResources.getString("report.source_type.frame"))) {
                rb.setEnabled(false);
            }
        }
    }


    /**
     * Choosing a preset writes its type into currentParams immediately. In constructor mode the
     * user scale is cleared and the field left blank; otherwise the field shows the scale that the
     * preset yields at the current centre, rounded to an integer.
     */
    void scale_actionPerformed(ActionEvent e) {
        // The custom button only switches which field is editable; its type USER_SCALE is written in
        // updateRGPParams on OK.
        if (e.getSource().equals(scale4Button)) {
            scaleField.setEditable(true);
            zoneField.setEditable(false);
        } else {
            if (e.getSource().equals(scale1Button)) {
                currentParams.scaleValue.scaleType = ScaleValue.SCALE_SCALE;
            }
            if (e.getSource().equals(scale2Button)) {
                currentParams.scaleValue.scaleType = ScaleValue.ROUND_SCALE;
            }
            if (e.getSource().equals(scale3Button)) {
                currentParams.scaleValue.scaleType = ScaleValue.DEFAULT_SCALE;
            }
            if (mode == RGPParamsFrame.CONSTRUCTOR_MODE) {
                scaleField.setText("");
                currentParams.scaleValue.userScale = 0.0;
            } else {
                scaleField.setText("" + (int) Math.rint(ProjectionTransform
                        .imageScaleToReal(crs, ScaleManager.getScale(currentParams.scaleValue, false),
                                CoordinateFactory.newAdvancedCoordinate(currentParams.x, currentParams.y))));
            }
            scaleField.setEditable(false);
            zoneField.setEditable(true);
        }
    }

    /**
     * Only switches the step fields' editability; grid visibility is written to the params on OK.
     */
    void grid_actionPerformed() {
        stepField.setEditable(gridCheck.isSelected());
        step2Field.setEditable(gridCheck.isSelected());
    }

    /**
     * Edits the selected row's layer style, or the first row's when nothing is selected. After the
     * settings viewer returns, the style is copied into the first GOSet whose layerId matches, and
     * the example is redrawn.
     */
    void attrButton_actionPerformed() {
        if (setTable.getSelectedRow() < 0) {
            currentLayer = (ClientLayerValue) dataSets.get(0).get(2);
        } else {
            currentLayer = (ClientLayerValue) dataSets.get(setTable.getSelectedRow()).get(2);
        }
        if (currentLayer == null) {
            return;
        }
        this.getPaintSettingsViewer().work(null, currentLayer);
        for (GOSet s : (List<GOSet>) (List) currentParams.sets) {
            if (s.layerId == currentLayer.getId()) {
                s.getSettings(true)
                        .copySettings(currentLayer.getSettings(false));
                break;
            }
        }

        setExample(currentLayer);
    }

    /**
     * Add layer from server to model & table
     */
    void addButton_actionPerformed() {
        if (addLayerDialog == null) {
            try {
                addLayerDialog = new AddLayerDialog(JOptionPane.getFrameForComponent(this),
                        cmf == null ? null : cmf.getManager(currentParams.bankId), currentParams.modelId,
                        (Integer) currentParams.bankId);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        Object result = addLayerDialog.work();
        if (result == null) {
            return;
        }
        if (result instanceof String) {
            // The prompt text differs by mode. A cancelled prompt returns null and adds nothing;
            // an empty name is accepted.
            String name = "";
            if (mode == RGPParamsFrame.CONSTRUCTOR_MODE) {
                name = JOptionPane.showInputDialog(this,
                        LocaleResources.getString("message.add_layer_name"),
                        LocaleResources.getString("message.caution"),
                        JOptionPane.QUESTION_MESSAGE);
            } else {
                name = JOptionPane.showInputDialog(this,
                        LocaleResources.getString("message.layer_name"),
                        LocaleResources.getString("message.caution"),
                        JOptionPane.QUESTION_MESSAGE);
            }

            if (name != null) {
                GOSet goset = currentParams.createSet();
                goset.setSettings(new LayerSettings());
                // The entered name serves as both the display name and the tableId under which the
                // graphic source is registered in gsMap.
                goset.layerName = name;
                goset.tableId = name;
                goset.dataType = LayerDataType.Zone;
                goset.layerSourceType = LayerSourceType.Standalone;
                ClientLayerValue newLayer = LayerFactory.getInstance(sessionInstance, cmf, null, goset.layerSourceType)
                        .createLayer(goset, currentParams.modelId, currentParams.bankId, null, mode == RGPParamsFrame.CONSTRUCTOR_MODE);
                newLayer.setParent(currentParams);
                CacheGraphicSource layerGS = newLayer.getGraphicSource(currentParams.modelId, true, null);
                if (gsMap != null) {
                    gsMap.put(goset.tableId, layerGS);
                }
                ArrayList<Object> newRow = new ArrayList<Object>(5);
                newLayer.setOn(true);
                newRow.add(newLayer.isOn());
                newRow.add(new RadioContainer(newLayer.isActive()));
                newRow.add(newLayer);
                newRow.add(getSourceByType(LayerDataType.Zone));
                newRow.add(Boolean.valueOf(false));
                setTableModel.addRow(0, newRow);
                setTable.setModel(setTableModel);
                JRadioButton rb = new JRadioButton();
                rb.addActionListener(new RGPParamsFrame_rb_actionAdapter(this));
                rb.setHorizontalAlignment(JRadioButton.CENTER);
                rb.setBackground(Color.white);
                for (int j = 0; j < setTable.getRowCount(); j++) {
                    setTable.setCellEditor(j, 1, new RadioCellEditor(rb));
                }
            }
            return;
        }
        GOSet goset = currentParams.createSet();
        goset.layerSourceType = LayerSourceType.MetaModel;
        goset.dataType = LayerDataType.Zone;
        LayerValue mLayer = (LayerValue) result;
        goset.layerName = mLayer.getName();
        int layerId = mLayer.getId();
        // A negative id marks a layer of another bank in the same group. The layer is re-read by
        // its absolute id and the group's other bank ids are stored, while layerId keeps the
        // negative value, for example -42 is fetched as 42 but stored as -42. bankId is typed as
        // an object, so remove takes out the value, not an index.
        if (mLayer.getId() < 0) { // external bank layer
            try {
                List bankIds = BankValue.getBank(currentParams.bankId,
                        cmf.getManager(currentParams.bankId))
                        .getBankGroup().getBankIds();
                bankIds.remove(currentParams.bankId);
                mLayer = LayerValue.getLayer(Math.abs(mLayer.getId()),
                        cmf.getManager(currentParams.bankId));
                goset.externalBankIds = bankIds;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The saved styles are stored under a user property keyed by model and bank. For example
        // model 3 in bank group 7 gives "gr_layers&m=3&b=g7", and a bank without a group uses
        // "&b=" plus its id.
        if (userSettingsGroup == null) {
            try {
                LayersTree tree = new LayersTree(-1, -1, null);
                BankValue bank = BankValue.getBank(
                        currentParams.bankId, cmf.getManager(currentParams.bankId));
                String bankparam = null;
                if (((Integer) bank.getBankGroupId()).intValue() > 0) {
                    bankparam = "&b=g" + Integer.toString((Integer) bank.getBankGroupId());
                } else {
                    bankparam = "&b=" + currentParams.bankId;
                }
                userSettingsGroup = tree.parseTree(
                        sessionInstance.getUserProperty(
                                "gr_layers&m=" + currentParams.modelId + bankparam, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        List<ClientLayerValue> layers = userSettingsGroup.getAllLayers();
        for (ClientLayerValue layer : layers) {
            // A saved style for this layer becomes the set's settings with resizable fonts turned
            // off, and needReadSettings is cleared so the set keeps it.
            if (layer.getId() == mLayer.getId()) {
                goset.setSettings(layer.getSettings(false));
                goset.getSettings(true)
                        .getTextSettings(true).setResizableFont(false);
                break;
            }
        }
        goset.needReadSettings = false;

        // Only the first fact descriptor is used. tableId is the primary-key field name plus "!"
        // and the inner type when that is positive, for example "ID" with type 2 gives "ID!2".
        FactDscrValue fact = mLayer.getFactDscrs(currentParams.modelId).get(0);
        goset.tableId = fact.getTable().getPkTableField().getName() +
                (fact.getInnerTypeValue() > 0 ? "!" + fact.getInnerTypeValue() : "");
        goset.layerId = layerId;
        ClientLayerValue newLayer = LayerFactory.getInstance(sessionInstance, cmf, null, goset.layerSourceType)
                .createLayer(goset, currentParams.modelId, currentParams.bankId, null, mode == RGPParamsFrame.CONSTRUCTOR_MODE);
        newLayer.setName(goset.layerName);
        // The id is set back to the original value, which keeps the negative marker for
        // external-bank layers.
        newLayer.setId(layerId);
        newLayer.setParent(currentParams);

        CacheGraphicSource layerGS = newLayer.getGraphicSource(
                currentParams.modelId, true, null);
        if (gsMap != null) {
            gsMap.put(goset.tableId, layerGS);
        }
        ArrayList<Object> newRow = new ArrayList<Object>(5);
        newLayer.setOn(true);
        newRow.add(newLayer.isOn());
        newRow.add(new RadioContainer(newLayer.isActive()));
        newRow.add(newLayer);
        newRow.add(getSourceByType(LayerDataType.Zone));
        newRow.add(Boolean.valueOf(false));
        setTableModel.addRow(0, newRow);
        setTable.setModel(setTableModel);
        JRadioButton rb = new JRadioButton();
        rb.addActionListener(new RGPParamsFrame_rb_actionAdapter(this));
        rb.setHorizontalAlignment(JRadioButton.CENTER);
        rb.setBackground(Color.white);
        for (int j = 0; j < setTable.getRowCount(); j++) {
            setTable.setCellEditor(j, 1, new RadioCellEditor(rb));
        }
    }

    /**
     * Keeps at least one row: with one or no rows the request is ignored. The model removes the
     * row and returns the row to select next.
     */
    void delButton_actionPerformed() {
        if (dataSets.size() <= 1) {
            return;
        }
        int selected = setTable.getSelectedRow();
        int newselection = setTableModel.removeRow(selected);
        setTable.getSelectionModel().setSelectionInterval(newselection, newselection);
        setTableModel.fireTableModelChangedEvent();
    }

    /**
     * The model moves the row and returns its new index, which becomes the selection.
     */
    void upButton_actionPerformed() {
        int selected = setTable.getSelectedRow();
        int newselection = setTableModel.upRow(selected);
        setTable.getSelectionModel().setSelectionInterval(newselection, newselection);
    }

    void downButton_actionPerformed() {
        int selected = setTable.getSelectedRow();
        int newselection = setTableModel.downRow(selected);
        setTable.getSelectionModel().setSelectionInterval(newselection, newselection);
    }

    /**
     * Imports graphic objects through the export/import dialog into either a new standalone Filter
     * layer, inserted at the top with default map settings and labels hidden, or an existing row's
     * layer. Each object gets a free id, is joined to the layer's filter mask if there is one, and
     * is stored as an edited object of the layer's graphic source.
     */
    void loadButton_actionPerformed() {
        if (eiDialog == null) {
            eiDialog = new ExportImportDialog(this);
        }
        ArrayList<ClientLayerValue> dataSetsList = new ArrayList<ClientLayerValue>();
        for (ArrayList<Object> couple : dataSets) {
            dataSetsList.add((ClientLayerValue) couple.get(2));
        }
        if (eiDialog.work(dataSetsList, null, null, 1)) {
            ClientLayerValue layer = null;
            if (eiDialog.getNewLayerName() != null) {
                GOSet gosett = currentParams.createSet();
                LayerSettings s = new LayerSettings();
                s.copySettings(new MapSettings());
                gosett.setSettings(s);
                s.setShowText(Boolean.FALSE);
                gosett.tableId = eiDialog.getNewLayerName();
                gosett.layerName = gosett.tableId;
                gosett.dataType = LayerDataType.Filter;
                gosett.layerSourceType = LayerSourceType.Standalone;
                layer = LayerFactory.getInstance(sessionInstance, cmf, null, gosett.layerSourceType)
                        .createLayer(gosett, currentParams.modelId, currentParams.bankId, null, mode == RGPParamsFrame.CONSTRUCTOR_MODE);
                CacheGraphicSource layerGS = layer.getGraphicSource(
                        currentParams.modelId, true, null);
                if (gsMap != null) {
                    gsMap.put(gosett.tableId, layerGS);
                }
                ArrayList<Object> newRow = new ArrayList<Object>(4);
                layer.setOn(true);
                newRow.add(layer.isOn());
                newRow.add(new RadioContainer(layer.isActive()));
                newRow.add(layer);
                newRow.add(getSourceByType(LayerDataType.Filter));
                newRow.add(Boolean.valueOf(false));
                setTableModel.addRow(0, newRow);
                setTable.setModel(setTableModel);
                JRadioButton rb = new JRadioButton();
                rb.addActionListener(new RGPParamsFrame_rb_actionAdapter(this));
                rb.setHorizontalAlignment(JRadioButton.CENTER);
                rb.setBackground(Color.white);
                for (int j = 0; j < setTable.getRowCount(); j++) {
                    setTable.setCellEditor(j, 1, new RadioCellEditor(rb));
                }
            } else {
                layer = (ClientLayerValue) dataSets.get(eiDialog.getSelectedLayer()).get(2);
                if (layer == null) {
                    return;
                }
            }

            List<GraphicObject> readedObjects = eiDialog.getReadedObjects();
            // The import folder is added to the layer's image search path, separated by ';',
            // unless the existing path already contains it as text.
            if (eiDialog.getOpenDir() != null) {
                LayerSettings s = (LayerSettings) layer.getSettings(true);
                ImageSettings im = s.getImageSettings(true);
                String filePath = im.getImageFilePath(false);
                if (filePath == null) {
                    im.setImageFilePath(eiDialog.getOpenDir());
                } else {
                    if (filePath.indexOf(eiDialog.getOpenDir()) == -1) {
                        im.setImageFilePath(filePath + ";" + eiDialog.getOpenDir());
                    }
                }
            }
            CacheGraphicSource gsLayer = layer.getGraphicSource(currentParams.modelId, true, null);
            for (int i = 0; i < readedObjects.size(); i++) {
                GraphicObject go = readedObjects.get(i);
                // Counts down from the object's id, so the first id tried is one below it. For
                // example, with id 10 and ids 9 and 8 already cached, the object gets 7.
                int goId = go.getGraphId();
                // search downwards for an id not cached by this layer or any other layer
                boolean used = true;
                try {
                    while (used) {
                        goId--;
                        used = gsLayer.getCachedGraphIds().contains(Integer.valueOf(goId));
                        if (!used) {
                            for (Iterator iter = dataSets.iterator(); iter.hasNext();) {
                                ArrayList couple = (ArrayList) iter.next();
                                CacheGraphicSource layerG = ((ClientLayerValue) couple.get(2)).
                                        getGraphicSource(currentParams.modelId, true, null);
                                if (layerG != null && layerG.getCachedGraphIds().contains(Integer.valueOf(goId))) {
                                    used = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                go.setGraphId(goId);
                if (layer.getFilter() != null) {
                    layer.getFilter().getFilterMask().add(Integer.valueOf(goId));
                }
                go.resetBound();
                go.setParent(layer);
                // Bounds are reset and coordinate counts recalculated because the object now
                // belongs to a different layer.
                GraphicUtils.calculateCoordNums(null, go, 1, true);
                try {
                    gsLayer.putEditedObject(go);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Adds a Standalone Clone row directly above the selected layer, sharing its tableId and
     * graphic source and starting with a copy of its style. Clones, frame sources and layers that
     * already have a clone are refused with a message. The clone is switched on but not active.
     */
    void cloneButton_actionPerformed() {
        int selectedRow = setTable.getSelectedRow();
        if (selectedRow < 0) {
            JOptionPane.showMessageDialog(this, "Не выбран слой для клонирования!!", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The type is compared as localized text, the same text getSourceByType stores in column
        // 3.
        Object type = setTable.getValueAt(selectedRow, 3);
        if (getSourceByType(LayerDataType.Clone).equals(type)) {
            JOptionPane.showMessageDialog(this, "Нельзя клонировать! это уже клон!", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (getSourceByType(LayerDataType.Frame).equals(type)) {
            JOptionPane.showMessageDialog(this, "Источник АБВГД-рамки нельзя клонировать!!", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
        }
        ClientLayerValue layer = (ClientLayerValue) dataSets.get(selectedRow).get(2);
        if (layer == null) {
            return;
        }
        if (currentParams.hasCloneSet(layer.getName())) {
            JOptionPane.showMessageDialog(this, "Для данного слоя клон уже существует!!", "Ошибка", JOptionPane.ERROR_MESSAGE);
            return;
        }

        GOSet gosett = currentParams.createSet();
        gosett.tableId = currentParams.getSetByLayerName(layer.getName()).tableId;
        gosett.layerName = layer.getName();
        gosett.dataType = LayerDataType.Clone;
        gosett.layerSourceType = LayerSourceType.Standalone;
        gosett.gs = layer.getGraphicSource(currentParams.modelId, false, null);
        gosett.getSettings(false).copySettings(layer.getSettings(false));
        // The copied settings are re-owned by the new set so that later edits reach the clone, not
        // the source set.
        gosett.getSettings(false).setOwner(gosett);
        ClientLayerValue newLayer = LayerFactory.getInstance(sessionInstance, cmf, null, gosett.layerSourceType)
                .createLayer(gosett, currentParams.modelId, currentParams.bankId, null, mode == RGPParamsFrame.CONSTRUCTOR_MODE);
        newLayer.setParent(currentParams);
        ArrayList<Object> newRow = new ArrayList<Object>(4);
        newLayer.setOn(true);
        newLayer.setActive(false);
        newRow.add(newLayer.isOn());
        newRow.add(new RadioContainer(newLayer.isActive()));
        newRow.add(newLayer);
        newRow.add(getSourceByType(LayerDataType.Clone));
        newRow.add(Boolean.valueOf(false));
        // Inserting at the selected index pushes the source row down one place, so the clone ends
        // up just above it.
        setTableModel.addRow(selectedRow, newRow);
        setTable.setModel(setTableModel);
        JRadioButton rb = new JRadioButton();
        rb.addActionListener(new RGPParamsFrame_rb_actionAdapter(this));
        rb.setHorizontalAlignment(JRadioButton.CENTER);
        rb.setBackground(Color.white);
        for (int j = 0; j < setTable.getRowCount(); j++) {
            setTable.setCellEditor(j, 1, new RadioCellEditor(rb));
        }

    }

    /**
     * Keeps the map step and paper step consistent: paper = map * 100 / scale. For example, a map
     * step of 500 at scale 10000 gives 5, and typing 5 on paper gives 500 back. Numbers are parsed
     * and printed in English format with at most two decimals; any unparsable field blanks the
     * dependent one. enableValueChange is lowered around each write.
     */
    void grid_valueChanged(JComponent component) {
        boolean numError = false;
        double step = -1.0;
        double scale = -1.0;
        NumberFormat nf = NumberFormat.getInstance(new Locale("en"));
        nf.setMaximumFractionDigits(2);
        // A change to the scale also recomputes the paper step from the current map step.
        if ((component.equals(stepField)) || (component.equals(scaleField))) {
            try {
                step = nf.parse(stepField.getText()).doubleValue();
            } catch (ParseException e) {
                numError = true;
            }
            try {
                scale = nf.parse(scaleField.getText()).doubleValue();
            } catch (ParseException e) {
                numError = true;
            }
            enableValueChange = false;
            if (numError) {
                step2Field.setText("");
            } else {
                step2Field.setText(nf.format(step * 100 / scale));
            }
            enableValueChange = true;
        }
        if ((component.equals(step2Field))) {
            try {
                step = nf.parse(step2Field.getText()).doubleValue();
            } catch (ParseException e) {
                numError = true;
            }
            try {
                scale = nf.parse(scaleField.getText()).doubleValue();
            } catch (ParseException e) {
                numError = true;
            }
            enableValueChange = false;
            if (numError) {
                stepField.setText("");
            } else {
                stepField.setText(nf.format(step / 100 * scale));
            }
            enableValueChange = true;
        }
    }

    /**
     * Disables style editing and deletion for frame-source rows and shows the selected layer's
     * example. A selection outside the rows, such as none, is put back to setableSelIndex.
     */
    void setTable_valueChanged() {
        int selectedRow = setTable.getSelectedRow();
        if ((selectedRow >= 0) && (selectedRow < setTable.getRowCount())) {
            if (((String) setTableModel.getValueAt(selectedRow, 3)).equalsIgnoreCase(
                    LocaleResources.getString("report.source_type.frame"))) {
                attrButton.setEnabled(false);
                delButton.setEnabled(false);
            } else {
                attrButton.setEnabled(true);
                delButton.setEnabled(true);
            }
            ClientLayerValue layer = (ClientLayerValue) dataSets.get(selectedRow).get(2);

            setExample(layer);
            examplePanel.repaint();
        } else {
            setTable.getSelectionModel().setSelectionInterval(setableSelIndex, setableSelIndex);
        }
    }

    /**
     * Ends the radio edit in column 1 so the table stores the new active flag; with no row
     * selected, row 0's editor is used.
     */
    void radioButton_actionPerformed() {
        int row = setTable.getSelectedRow();
        int column = setTable.getSelectedColumn();
        if (column == 1) {
            if (row < 0) {
                setTable.editingStopped(new ChangeEvent(setTable.getCellEditor(0, column)));
            } else {
                setTable.editingStopped(new ChangeEvent(setTable.getCellEditor(row, column)));
            }
        }
    }

    /**
     * Redraws the example for the layer last opened through attrButton_actionPerformed.
     */
    void layerFrame_propertyChange() {
        setExample(currentLayer);
        examplePanel.repaint();
    }

    void gridParamsButton_actionPerformed() {
        // The selected grid type must be a ParamsObject; the parameters dialog edits that object.
        new ParametersDialog(JOptionPane.getFrameForComponent(this)).work("Dialog", (ParamsObject) gridTypeBox.getSelectedItem());
    }

    /**
     * Bookmarks are emptied in place rather than removed, so the list keeps its length and
     * numbering; the label becomes its 1-based number plus the empty word.
     */
    void removeBookmark_actionPerformed() {
        int select = bookmarkList.getSelectedIndex();
        if (!bookmarks.get(select).isEmpty()) {
            bookmarks.set(select, new Bookmark());
            bNames[select] = (select + 1) + ": " + LocaleResources.getString("empty");
            bookmarkList.setListData(bNames);
        }
    }

    /**
     * Only non-empty bookmarks can be renamed; a cancelled prompt returns null and keeps the old
     * name.
     */
    void renameBookmark_actionPerformed() {
        int select = bookmarkList.getSelectedIndex();
        Bookmark bookmark = bookmarks.get(select);
        if (!bookmark.isEmpty()) {
            String name = bookmark.getName();
            name = JOptionPane.showInputDialog(JOptionPane.getFrameForComponent(this),
                    LocaleResources.getString("bookmark.set_name"), name);
            if (name != null) {
                bookmark.setName(name);
                bNames[select] = bookmark.getName();
                bookmarkList.setListData(bNames);
            }
        }
    }

    /**
     * Moves the selected bookmark up one place in both lists and keeps it selected.
     */
    void bUpButton_actionPerformed() {
        int select = bookmarkList.getSelectedIndex();
        if (select > 0) {
            Bookmark bookmark = bookmarks.get(select);
            bookmarks.remove(select);
            bookmarks.add(select - 1, bookmark);
            String t = bNames[select];
            bNames[select] = bNames[select - 1];
            bNames[select - 1] = t;
            bookmarkList.setListData(bNames);
            bookmarkList.setSelectedIndex(select - 1);
        }
    }

    /**
     * Moves the selected bookmark down one place in both lists and keeps it selected; the last
     * entry is not moved.
     */
    void bDownButton_actionPerformed() {
        int select = bookmarkList.getSelectedIndex();
        if (select < bookmarks.size() - 1) {
            Bookmark bookmark = bookmarks.get(select);
            bookmarks.remove(select);
            bookmarks.add(select + 1, bookmark);
            String t = bNames[select];
            bNames[select] = bNames[select + 1];
            bNames[select + 1] = t;
            bookmarkList.setListData(bNames);
            bookmarkList.setSelectedIndex(select + 1);
        }
    }

    /**
     * Edits the bookmark style through the first bookmark, then redraws the example from the
     * static Bookmark.settings.
     */
    void bookmarkAttrsButton_actionPerformed() {
        this.getPaintSettingsViewer().work(null, (Settingsable) bookmarks.get(0));
        bExamplePanel.setExample(Bookmark.settings, 6);
    }

    /**
     * Fills every caption and message from LocaleResources. The tab indices must match the addTab
     * order in createComponents.
     */
    private void setNames() {
        setTitle(LocaleResources.getString("report.prop"));
        error_1 = LocaleResources.getString("report.error.not_scale");
        error_3 = LocaleResources.getString("report.error.not_step");
        sourceString = LocaleResources.getString("report.prop.source");
        yesButton = LocaleResources.getString("button.yes");
        noButton = LocaleResources.getString("button.no");
        initString = LocaleResources.getString("report.source.init");
        errorString = LocaleResources.getString("action.error");
        tabbedPane.setTitleAt(0, LocaleResources.getString("report.prop.prop"));
        tabbedPane.setTitleAt(1, LocaleResources.getString("report.prop.source"));
        tabbedPane.setTitleAt(2, LocaleResources.getString("bookmarks"));
        tabbedPane.setTitleAt(3, LocaleResources.getString("settings.tab"));
        initButton.setText(LocaleResources.getString("button.default"));
        scaleBorder.setTitle(LocaleResources.getString("print.scale"));
        gridBorder.setTitle(LocaleResources.getString("report.prop.grid"));
        scale1Button.setText(LocaleResources.getString("report.prop.scale1"));
        scale2Button.setText(LocaleResources.getString("report.prop.scale2"));
        scale3Button.setText(LocaleResources.getString("report.prop.scale3"));
        scale4Button.setText(LocaleResources.getString("report.prop.scale4"));
        gridCheck.setText(LocaleResources.getString("report.prop.show_grid"));
        stepLabel.setText(LocaleResources.getString("report.prop.map_grid"));
        step2Label.setText(LocaleResources.getString("report.prop.paper_grid"));
        zoneLabel.setText(LocaleResources.getString("report.prop.zone"));
        setBorder.setTitle(LocaleResources.getString("report.source.set"));
        addButton.setText(LocaleResources.getString("button.add"));
        delButton.setText(LocaleResources.getString("button.del"));
        upButton.setText(LocaleResources.getString("button.up"));
        downButton.setText(LocaleResources.getString("button.down"));
        loadButton.setText(LocaleResources.getString("button.load"));
        cloneButton.setText(LocaleResources.getString("button.clone"));
        exampleBorder.setTitle(LocaleResources.getString("report.source.example"));
        attrButton.setText(LocaleResources.getString("button.attr"));
        pointCheckBox.setText(LocaleResources.getString("report.source.point"));
        pointScriptCheckBox.setText(LocaleResources.getString("report.source.point_script"));
        gridTypeLabel.setText(LocaleResources.getString("report.prop.grid.type"));
        gridParamsButton.setText(LocaleResources.getString("params"));
        removeBookmarkButton.setText(LocaleResources.getString("button.del"));
        renameBookmarkButton.setText(LocaleResources.getString("button.rename"));
        moveToBookmarkButton.setText(LocaleResources.getString("button.move_bookmark"));
        bookmarkAttrsButton.setText(LocaleResources.getString("button.attr"));
        bUpButton.setText(LocaleResources.getString("button.up"));
        bDownButton.setText(LocaleResources.getString("button.down"));
        bDataBorder.setTitle(LocaleResources.getString("bookmarks"));
        drawBookmarkBox.setText(LocaleResources.getString("draw_bookmark"));
        drawBookmarkScriptBox.setText(LocaleResources.getString("draw_b_title"));
        printBookmark.setText(LocaleResources.getString("print_bookmark"));
        attachToPoints.setText(LocaleResources.getString("attach_to_points"));
        canEditBaseObjects.setText(LocaleResources.getString("can_edit_base_objects"));
    }

    private ClientLayerValue createClientLayerByGOSet(GOSet set, Object bankId, int modelId) {
        return LayerFactory.getInstance(sessionInstance, cmf, null, set.layerSourceType)
                .createLayer(set, modelId, bankId, null, mode == RGPParamsFrame.CONSTRUCTOR_MODE);
    }

    /**
     * Builds the key from the lower-cased type name, for example Zone gives
     * "report.source_type.zone". Rows hold this localized text, so the type checks elsewhere
     * depend on each type having distinct text.
     */
    public static String getSourceByType(LayerDataType type) {
        return LocaleResources.getString("report.source_type." + type.toString().toLowerCase());
    }

    /**
     * True when any row's source type text equals the localized zone type.
     */
    private boolean zoneRequired() {
        for (int i = 0; i < dataSets.size(); i++) {
            if (((String) dataSets.get(i).get(3)).equals(LocaleResources.getString("report.source_type.zone"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies every widget into currentParams. A zone, scale or step that fails to parse becomes
     * -1. A valid scale is also converted to an image scale at the centre as userScale. Preset
     * scale types reset scale to -1; the custom type keeps the parsed value. Rows are then turned
     * back into GOSets in table order.
     */
    private void updateRGPParams() {
        try {
            // On a parse failure only zone is set to -1; scaleValue.zone keeps its previous value.
            currentParams.zone = Double.parseDouble(zoneField.getText());
            currentParams.scaleValue.zone = currentParams.zone;
        } catch (Exception e) {
            currentParams.zone = -1.0;
        }
        try {
            currentParams.scale = Double.parseDouble(scaleField.getText());
            currentParams.scaleValue.userScale =
                    ProjectionTransform.realScaleToImage(crs, currentParams.scale,
                            CoordinateFactory.newAdvancedCoordinate(currentParams.x, currentParams.y));
        } catch (Exception e) {
            currentParams.scale = -1.0;
        }
        try {
            NumberFormat nf = NumberFormat.getInstance(new Locale("en"));
            currentParams.grid = nf.parse(stepField.getText()).doubleValue();
        } catch (Exception e) {
            currentParams.grid = -1.0;
        }
        gridValue = currentParams.grid;
        if (scale2Button.isSelected()) {
            currentParams.scaleValue.scaleType = ScaleValue.ROUND_SCALE;
            currentParams.getSettings(false).setScaleType(ScaleValue.ROUND_SCALE);
            currentParams.scale = -1.0;
        }
        if (scale3Button.isSelected()) {
            currentParams.scaleValue.scaleType = ScaleValue.DEFAULT_SCALE;
            currentParams.getSettings(false).setScaleType(ScaleValue.DEFAULT_SCALE);
            currentParams.scale = -1.0;
        }
        if (scale1Button.isSelected()) {
            currentParams.scaleValue.scaleType = ScaleValue.SCALE_SCALE;
            currentParams.getSettings(false).setScaleType(ScaleValue.SCALE_SCALE);
            currentParams.scale = -1.0;
        }
        if (scale4Button.isSelected()) {
            currentParams.scaleValue.scaleType = ScaleValue.USER_SCALE;
            currentParams.getSettings(false).setScaleType(ScaleValue.USER_SCALE);
        }
        currentParams.getSettings(false).getGridManager().setGridCurrentGrid((Grid) gridTypeBox.getSelectedItem());
        currentParams.getSettings(false).getGridManager().setVisible(gridCheck.isSelected());
        List sets = currentParams.sets;
        List newSets = new ArrayList();
        if (sets != null) {
            for (int i = 0; i < dataSets.size(); i++) {
                GOSet findSet = null;
                ClientLayerValue layer = (ClientLayerValue) dataSets.get(i).get(2);
                boolean setFind = false;
                for (Iterator iterator = sets.iterator(); iterator.hasNext();) {
                    findSet = (GOSet) iterator.next();
                    // The first set with the same layerId is reused. A row with no match gets a
                    // new Zone set inserted into currentParams.sets at the row's position.
                    if (findSet.layerId == layer.getId()) {
                        setFind = true;
                        break;
                    }
                }
                if (!setFind) {
                    findSet = currentParams.createGOSet();
                    findSet.dataType = LayerDataType.Zone;
                    currentParams.sets.add(i, findSet);
                }
                layer.setActive(((RadioContainer) dataSets.get(i).get(1)).getValue());
                layer.setOn((Boolean) dataSets.get(i).get(0));
                // The data type is kept across deparseLayer, so the row's source type survives
                // regeneration of the set.
                LayerDataType prevType = findSet.dataType;
                GOSet newSet = LayerFactory.getInstance(
                        sessionInstance, cmf, null, findSet.layerSourceType)
                        .deparseLayer(findSet, layer, currentParams.modelId);
                newSet.dataType = prevType;
                // Constructor mode stores no graphic source or layer name in the set, takes
                // view-if-empty from column 4, and clears the fromFile flag.
                if (mode == RGPParamsFrame.CONSTRUCTOR_MODE) {
                    newSet.gs = null;
                    layer.setName(null);
                    newSet.viewIfEmpty = (Boolean) dataSets.get(i).get(4);
                    newSet.fromFile = false;
                }
                try {
                    newSets.add(newSet.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The sets are replaced by clones in row order; when sets was null this leaves an empty
        // list.
        currentParams.sets = newSets;
        currentParams.bookmarks = Bookmark.bookmarksToString(bookmarks);
        // These flags are static, so the choice applies to every bookmark display, not only this
        // report.
        Bookmark.visible = drawBookmarkBox.isSelected();
        Bookmark.visibleText = drawBookmarkScriptBox.isSelected();
        Bookmark.print = printBookmark.isSelected();
        currentParams.getSettings(false).setAttachToPoints(attachToPoints.isSelected());
        currentParams.getSettings(false).setCanEditBaseObjects(canEditBaseObjects.isSelected());
    }

    /**
     * Validates before accepting. A bad custom scale or a bad grid step shows an error and keeps
     * the dialog open. A bad zone is replaced with "1". Fields that are not editable are not
     * checked. Then the params are updated, result becomes OK_RESULT and hiding the dialog lets
     * work() return.
     */
    @Override
    protected void okAction(ActionEvent e) {
        //validation
        if (scaleField.isEditable()) {
            try {
                Double.parseDouble(scaleField.getText());
            } catch (Exception scaleException) {
                JOptionPane.showMessageDialog(this,
                        error_1, errorString, JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (zoneField.isEditable()) {
            try {
                Double.parseDouble(zoneField.getText());
            } catch (Exception zoneExeption) {
                zoneField.setText("1");
            }
        }
        if (stepField.isEditable()) {
            try {
                // The step uses the same English number format as updateRGPParams, so text
                // accepted here also parses there.
                NumberFormat.getInstance(new Locale("en")).parse(stepField.getText());
            } catch (Exception stepException) {
                JOptionPane.showMessageDialog(this,
                        error_3, errorString, JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        updateRGPParams();
        result = OK_RESULT;
        setVisible(false);
    }

    /**
     * The settings viewer is created once and reused for both layer and bookmark styles.
     */
    private PaintSettingsViewer getPaintSettingsViewer() {
        if (psv == null) {
            psv = new PaintSettingsViewer(this);
        }
        return psv;
    }
}
