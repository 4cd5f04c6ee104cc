/*
 * Wizard step that shows two editable tables: fact cartridges with a data path column, and graphic
 * cartridges with type and parameter columns. A checkbox for each table decides whether that kind
 * of cartridge is created. Each time the step is entered, init refills the type combo box from the
 * DBMS client and rebuilds parameter sets, and editing a type cell rebuilds that row's parameters
 * through a model listener. An auto-fill button, active only when the stored DBMS type is Access,
 * fills empty data paths from folders chosen in a dialog. exec puts the table data and checkbox
 * states into the master's shared step data and starts the convert process.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.swing.component.CellView;
import com.galsavex.wc.swing.component.ParamsViewConnector;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.editor.StringCellEditor;
import com.galsavex.wc.swing.component.table.renderer.ComboBoxCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;
import com.galsavex.wc.util.Parameter;
import com.galsavex.wc.util.ParamsObject;
import com.galsavex.wc.util.constants.WcDbmsSupports;

import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Шаг мастера: выбор картриджей для переноса
 */
public class CreateCartridgesStep implements MasterStep {
    /**
     * Parent wizard dialog; its step data map carries values between steps, read here for dbmsType
     * and written in exec.
     */
    private ConvertMetaDataMasterDialog master;

    private JPanel selectCartridgeView;

    private CustomCellTableModel factTableModel;

    private CustomCellTable graphicTable;

    private CustomCellTableModel graphicTableModel;

    private JCheckBox factBox;

    private JCheckBox graphBox;

    private JComboBox gpBox;

    private JButton autoCompleteButton;

    /**
     * Row lists passed in by the caller; initView copies each outer list into a new Vector for its
     * model, while the row objects themselves stay the same.
     */
    private List factData;

    private List graphicData;

    /**
     * Single cell view shared by every parameter key, created on first use in getParamsObject.
     */
    private CellView propView;

    /**
     * Combo box editor for the type column, built once on gpBox and reused on every later entry to
     * the step.
     */
    private DefaultCellEditor typeEditor;

    /**
     * Value handed to the convert controller in exec; 10 unless changed through setProgressMax.
     */
    private int progressMax = 10;

    /**
     * Overall progress value captured on the first entry to the step; -1 means it has not been
     * captured yet.
     */
    private int allProgressStart = -1;

    /**
     * Created lazily on the first auto-fill click and kept, so later clicks reuse the same dialog
     * instance.
     */
    private AccessCartridgesAutoCompleteDialog acDialog;

    /**
     * Конструктор
     * 
     * @param master родительский диалог пошагового мастера
     * @param factData данные для фактографических картриджей
     * @param graphicData данные для графических картриджей
     */
    public CreateCartridgesStep(ConvertMetaDataMasterDialog master, List factData, List graphicData) {
	// Fields are set before initView because it reads factData, graphicData and master.
	this.master = master;
	this.factData = factData;
	this.graphicData = graphicData;
	initView();
    }

    /*
     * Инициализация визуальных компонент
     */
    private void initView() {
	@SuppressWarnings("unchecked")
	Vector factColumns = new Vector(2);
	factColumns.add(LocaleResources.getString("label.operation.fcartridgeName"));
	factColumns.add(LocaleResources.getString("convert_data_path"));

	factTableModel = new CustomCellTableModel();
	CustomCellTable table = new CustomCellTable();
	factTableModel.setDataVector(new Vector(factData), factColumns);
	table.setModel(factTableModel);
	// Column 0 holds the cartridge value and is read-only; only the path column can be edited.
	factTableModel.setColumnEditable(0, false);
	table.useSpecRenderers(true);

	JScrollPane pane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	// таблица графических картриджей
	@SuppressWarnings("unchecked")
	Vector graphicColumns = new Vector(3);
	graphicColumns.add(LocaleResources.getString("label.operation.gcartridgeName"));
	graphicColumns.add(LocaleResources.getString("convert_gc_type"));
	graphicColumns.add(LocaleResources.getString("convert_gc_params"));

	graphicTableModel = new CustomCellTableModel();
	graphicTable = new CustomCellTable();
	graphicTableModel.setDataVector(new Vector(graphicData), new Vector(graphicColumns));
	graphicTable.setModel(graphicTableModel);
	graphicTableModel.setColumnEditable(0, false);
	graphicTable.useSpecRenderers(true);
	graphicTable.useSpecEditors(true);
	// Cells holding a ParamsObject, the parameter column, are drawn as a "..." label and edited
	// through a button that opens the parameters dialog.
	graphicTable.setSpecRenderer(ParamsObject.class,
				    new GCParamsRenderer(true));
	graphicTable.setSpecEditor(ParamsObject.class,
				   new GCParamsEditor(master));
	// Column widths are measured with the main frame's graphics context.
	graphicTable.setColumnsWidth((Graphics2D) Kernel.getInstance().getMainFrame().getGraphics());

	graphicTableModel.addTableModelListener(new TableModelListener() {

	    public void tableChanged(TableModelEvent e) {
		// Reacts only to a change in the type column of a real row. A header event has row -1 and
		// a whole-row event has column -1, both ignored. The write to column 2 below fires an
		// event for column 2, which this check also ignores, so the listener does not loop.
		int columnNumber = e.getColumn();
		int rowNumber = e.getFirstRow();
		if (rowNumber > -1 && columnNumber == 1) {
		    String type = (String) graphicTable.getValueAt(rowNumber, columnNumber);
		    graphicTable.setValueAt(getParamsObject(type), rowNumber, 2);
		}
	    }

	});

	JScrollPane graphicPane = new JScrollPane(graphicTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
								JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	selectCartridgeView = new JPanel();
	selectCartridgeView.setBorder(new TitledBorder(LocaleResources
							.getString("title.operation.createCartridges")));

	factBox = new JCheckBox(LocaleResources.getString("create_fc"));
	graphBox = new JCheckBox(LocaleResources.getString("create_gc"));
	factBox.setSelected(true);
	graphBox.setSelected(true);
	gpBox = new JComboBox();
	
	autoCompleteButton = new JButton("Автозаполнение");
	autoCompleteButton.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent e) {
		// The dialog is only created when the stored dbmsType is "Access"; for any other type
		// acDialog stays null and the click does nothing.
		if (acDialog == null && master.getStepsData().get("dbmsType").equals("Access")) {
		    acDialog = new AccessCartridgesAutoCompleteDialog(master);
		}
		if (acDialog != null) {
		    // Paths are filled only when the dialog's work call returns true.
		    if (acDialog.work()) {
			// заполняем
			for (int i = 0; i < factTableModel.getRowCount(); ++i) {
			    String value = (String) factTableModel.getValueAt(i, 1);
			    // Only empty path cells are filled; paths already entered are kept.
			    if (value.equals("")) {
				String cartridgeName = ((FactCartridgeValue) factTableModel.getValueAt(i, 0)).getName();
				String dataPath;
				String clssPath;
				// Names with the six-character prefix "Архив_" are looked up without it in the
				// archive folders, so "Архив_X" gives the archive folder plus \X.mdb; other names
				// use the data and classifier folders with the full name.
				if (cartridgeName.startsWith("Архив_")) {
				    dataPath = acDialog.archField.getText() + "\\" + cartridgeName.substring(6) + ".mdb";
				    clssPath = acDialog.clssArchField.getText() + "\\" + cartridgeName.substring(6) + ".mdb";
				}
				else {
				    dataPath = acDialog.dataField.getText() + "\\" + cartridgeName + ".mdb";
				    clssPath = acDialog.clssField.getText() + "\\" + cartridgeName + ".mdb";
				}
				// The data folder path wins when both files exist; if neither exists the cell
				// stays empty.
				if (new File(dataPath).exists()) {
				    factTableModel.setValueAt(dataPath, i, 1);
				}
				else if (new File(clssPath).exists()) {
				    factTableModel.setValueAt(clssPath, i, 1);
				}
			    }
			}
		    }
		}
	    }
	});

	selectCartridgeView.setLayout(new GridBagLayout());
	// GridBag rows are: fact checkbox, fact table, auto-fill button, graphic checkbox, graphic
	// table. Vertical weights of 100 and 50 give the fact table about twice the graphic table's
	// share of extra height; the other rows weigh 1.
	selectCartridgeView.add(factBox,
				new GridBagConstraints(0, 0, 2, 1, 1, 1,
						       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
						       new Insets(2, 5, 2, 5), 0, 0));
	selectCartridgeView.add(pane,
				new GridBagConstraints(0, 1, 2, 1, 1, 100,
						       GridBagConstraints.EAST, GridBagConstraints.BOTH,
						       new Insets(2, 5, 2, 5), 0, 0));
	selectCartridgeView.add(autoCompleteButton,
				new GridBagConstraints(0, 2, 1, 1, 1, 1,
						       GridBagConstraints.WEST, GridBagConstraints.NONE,
						       new Insets(2, 5, 2, 5), 0, 0));
	selectCartridgeView.add(graphBox,
				new GridBagConstraints(0, 3, 2, 1, 1, 1,
						       GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
						       new Insets(2, 5, 2, 5), 0, 0));
	selectCartridgeView.add(graphicPane,
				new GridBagConstraints(0, 4, 1, 1, 1, 50,
						       GridBagConstraints.EAST, GridBagConstraints.BOTH,
						       new Insets(0, 5, 2, 5), 0, 0));
    }

    public JPanel getView() {
	return selectCartridgeView;
    }

    public Object getViewData() {
	return null;
    }

    public Object getStepData() {
	return null;
    }

    public void undo() {
    }

    public Object exec() {
	// The models' data vectors and both checkbox states are stored under the keys factData,
	// graphicData, createFC and createGC.
	master.getStepsData().put("factData", factTableModel.getDataVector());
	master.getStepsData().put("graphicData", graphicTableModel.getDataVector());
	master.getStepsData().put("createFC", factBox.isSelected());
	master.getStepsData().put("createGC", graphBox.isSelected());

	// The step's progressMax is passed to the convert controller only after the data is stored.
	Kernel.getInstance().getConvertController().conditionConvertProcess(progressMax);

	return null;
    }

    /*
     * Происходит при каждом переходе на данный шаг
     */
    public void init() {
	// The combo box is cleared first so repeated entries do not duplicate names; if the DBMS
	// client throws, the error is shown and the step goes on with an empty list.
	gpBox.removeAllItems();
	try {
	    @SuppressWarnings("unchecked")
	    List<String> dbmsNames = Kernel.getInstance().getDbmsClient()
		.getDbmsNames(WcDbmsSupports.GraphicDao);
	    for (String name : dbmsNames) {
		gpBox.addItem(name);
	    }
	    
	} catch (Exception e) {
	    Kernel.getInstance().showError(e);
	}
	
	// проставим параметры по графическим картриджам
	Vector gcrVector = graphicTableModel.getDataVector();
	for (int i = 0; i < gcrVector.size(); ++i) {
	    @SuppressWarnings("unchecked")
	    Vector<Object> row = (Vector<Object>) gcrVector.get(i);
	    String type = (String) row.get(1);
	    if (type != null && type.length() > 0) {
		row.set(2, getParamsObject(type));
	    }
	    else {
		row.set(1, gpBox.getItemAt(0));
	    }
	}
	
	// String cells are drawn by a combo box renderer over gpBox, so type names appear as combo
	// entries.
	graphicTable.setSpecRenderer(String.class,
				    new ComboBoxCellRenderer(gpBox));
	if (typeEditor == null) {
	    typeEditor = new DefaultCellEditor(gpBox);
	}
	graphicTable.setCellEditor(0, 1,
				   typeEditor);
	
	Kernel.getInstance().getConvertController().setStep(this);
	
	// On re-entry the overall progress bar is reset to the value saved on first entry, so going
	// back and forth does not keep advancing it.
	if (allProgressStart == -1) {
	    allProgressStart = master.getAllProgress().getValue();
	}
	else {
	    master.getAllProgress().setValue(allProgressStart);
	}
    }

    /*
     * Получаем набор параметров для заданного графического картриджа
     * 
     * @param graphicName картридж
     * @return сформированный набор параметров
     */
    private ParamsObject getParamsObject(String graphicName) {
	// Returns an empty set if the DBMS client throws early, or the pairs built before a later
	// failure. Keys and defaults are paired by index, so the defaults array must be at least as
	// long as the keys array.
	ParamsObject params = new ParamsObject();
	try {
	    // This local master is the DBMS client, not the wizard dialog field.
	    DbmsClientInterface master = Kernel.getInstance().getDbmsClient();
	    String[] paramKeys = master.getGraphicPropertyNames(graphicName);
	    String[] paramValues = master.getGraphicPropertyDefaults(graphicName);
	    for (int counter = 0; counter < paramKeys.length; ++counter) {
		if (propView == null) {
		    propView = new CellView();
		    propView.setCellEditor(new StringCellEditor(new JTextField()));
		    propView.setCellRenderer(new StringCellRenderer());
		}
		// Every key is mapped to the same shared view, so all parameters are edited as plain text.
		ParamsViewConnector.putView(paramKeys[counter], propView);

		// Each parameter takes its default as the value and the key for both remaining arguments.
		params.setParameter(new Parameter(paramValues[counter],
						 paramKeys[counter], paramKeys[counter]));
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}

	return params;
    }

    public void setProgressMax(int max) {
	this.progressMax = max;

    }

    public int getProgressMax() {
	return progressMax;
    }

    public double getProgressPart() {
	return 0.03;
    }

}
