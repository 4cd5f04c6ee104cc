/*
 * Lets the user find inventory objects (buildings and parts of buildings) and attach one of them
 * to a record. The search can run by inventory number, by owner name, or by up to two field
 * conditions, and each of these can be limited to one territory. A search builds two SQL selects
 * from the controls on the current tab, runs both through one data access, and joins the rows into
 * the result table, buildings first. Double-clicking a row opens that record. The "Записать ключ"
 * button writes the selected row's id into the fact passed to initAdditionData and saves it. The
 * controls are created by initLayout and read when a search runs, so initLayout must run before
 * any action is used.
 */
package com.galsavex.wc.procedure.bti.ui;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinType;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;

public class FindInvObjectUI extends ComponentUIDialog<Fact> {

	/**
	 * Loaded once, when the class is initialised, from a classpath resource, and used as the icon
	 * of the search action.
	 */
	protected static ImageIcon findIcon = new ImageIcon(
			FindInvObjectUI.class.getResource("/pictures/find1.gif"));

	// External variable
	private Fact fact;

	// UI - fields
	private JTabbedPane tabs;
	/**
	 * There is one territory combo box per tab. Each is filled with the same sorted territory
	 * names and is read only while the matching per-territory radio button is selected.
	 */
	private JComboBox invRayonComboBox;
	private JComboBox userRayonComboBox;
	private JComboBox taskRayonComboBox;
	private JComboBox userComboBox;
	/**
	 * The two field combos hold an empty entry followed by BDComboObject entries. The two
	 * condition combos hold the operator labels that the select builders compare by exact text.
	 */
	private JComboBox fDBComboBox;
	private JComboBox sDBComboBox;
	private JComboBox fDBCondComboBox;
	private JComboBox sDBCondComboBox;
	private JComboBox npDBComboBox;
	/**
	 * Each tab has its own pair of radio buttons for the search area ("by territory" or
	 * "everywhere"), in its own ButtonGroup, so the tabs never share a selection.
	 */
	private JRadioButton invRayonRB;
	private JRadioButton invAllRB;
	private JRadioButton userRayonRB;
	private JRadioButton userAllRB;
	private JRadioButton taskRayonRB;
	private JRadioButton taskAllRB;
	/**
	 * Chooses which column the inventory-number text is matched against: New_nom when invRB is
	 * selected, Old_nom otherwise.
	 */
	private JRadioButton invRB;
	private JRadioButton preInvRB;
	/**
	 * Decides whether the two field conditions are combined with AND or OR. This matters only when
	 * both conditions are present.
	 */
	private JRadioButton andRB;
	private JRadioButton orRB;
	/**
	 * These five buttons are created again on each call to getSelectPanel, and getChoosePanel
	 * reads them, so the fields always point at the latest set.
	 */
	private JRadioButton housesRB;
	private JRadioButton garageRB;
	private JRadioButton gardenRB;
	private JRadioButton noLifeRB;
	private JRadioButton withoutAddresRB;
	private JTextField addressField;
	private JTextField invNumField;
	private JTextField userField;
	private JTextField fDBValField;
	private JTextField sDBValField;
	/**
	 * tabLabel and oblLabel describe the last search that was started. sortCol and sortSize show
	 * the current sort column and the number of rows found.
	 */
	private JLabel oblLabel;
	private JLabel tabLabel;
	private JLabel sortCol;
	private JLabel sortSize;
	/**
	 * Enabled after each successful search only when that search returned at least one row.
	 */
	private JButton writeButton;
	private JTable resTable;
	private JPanel topInfoPanel;
	private JPanel botInfoPanel;
	/**
	 * Holds either the address-type selection panel or the follow-up panel, and NextPanelAction
	 * and PrePanelAction swap between them.
	 */
	private JPanel addresPanel;
	/**
	 * Each search replaces this model. The table listeners read the field at event time, so they
	 * always work with the latest result list.
	 */
	private FindResultTableModel resTableModel;

	// Last object opened by double click
	private FindObj lastFindObj;

	/**
	 * getComboBoxModel builds a new list on each call. After initLayout the list holds the objects
	 * made for sDBComboBox, so the select builders match the first combo's choice by name and not
	 * by identity.
	 */
	private List<BDComboObject> bdComboObjects;

	public boolean isHideButtons() {
		return true;
	}

	/**
	 * Stores the window context, which is later used for error messages and for opening records,
	 * and the dialog manipulator, then sets the dialog title.
	 */
	public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager)
			throws Exception {
		this.wctx = wctx;
		this.dm = dm;
		this.dm.setTitle("Поиск объекта в инвентаризации");
	}

	@Override
	public void initAdditionData(Fact additionParam) throws Exception {
		// This value is kept for WriteIdAction.
		this.fact = additionParam;
	}

	/**
	 * Builds the search tabs at the top and an info area below them: summary labels, the result
	 * table, then the sort and count labels with the write button. Building the tabs queries the
	 * territory list, so the inherited data-access context must already be usable.
	 */
	public void initLayout() throws Exception {

		setSize(900, 500);

		setLayout(new BorderLayout());

		JPanel mainTopPanel = getMainTopPanel();
		JPanel infoPanel = new JPanel(new BorderLayout());

		topInfoPanel = new JPanel(new BorderLayout());
		JPanel topInnerPanel = new JPanel(new BorderLayout());
		tabLabel = new JLabel();
		oblLabel = new JLabel();
		topInnerPanel.add(tabLabel, BorderLayout.PAGE_START);
		topInnerPanel.add(oblLabel, BorderLayout.CENTER);
		topInfoPanel.add(topInnerPanel, BorderLayout.LINE_START);

		botInfoPanel = new JPanel(new BorderLayout());
		JPanel botInnerPanel = new JPanel(new BorderLayout());
		sortCol = new JLabel();
		sortSize = new JLabel();
		botInnerPanel.add(sortCol, BorderLayout.PAGE_START);
		botInnerPanel.add(sortSize, BorderLayout.CENTER);
		writeButton = new JButton(new WriteIdAction());
		botInnerPanel.add(writeButton, BorderLayout.PAGE_END);
		botInfoPanel.add(botInnerPanel, BorderLayout.LINE_START);

		JPanel tablePanel = new JPanel(new BorderLayout());
		resTable = new JTable();
		// Starts with an empty model so that the column setup below has six columns to work with.
		resTableModel = new FindResultTableModel();
		resTable.setDragEnabled(false);
		// Clicking a header sorts the view, so a view row index can differ from its model row. The
		// listeners therefore call convertRowIndexToModel before reading FindObj entries.
		resTable.setAutoCreateRowSorter(true);
		resTable.setModel(resTableModel);

		// These column indexes follow FindResultTableModel's fixed six columns. Column 4 holds the
		// address and gets the widest minimum.
		resTable.getColumnModel().getColumn(0).setMinWidth(50);
		resTable.getColumnModel().getColumn(1).setMinWidth(100);
		resTable.getColumnModel().getColumn(2).setMinWidth(50);
		resTable.getColumnModel().getColumn(3).setMinWidth(50);
		resTable.getColumnModel().getColumn(4).setMinWidth(400);
		resTable.getColumnModel().getColumn(5).setMinWidth(20);
		// Only one row can be selected, so WriteIdAction always has one row to write.
		resTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tablePanel.add(resTable.getTableHeader(), BorderLayout.PAGE_START);
		tablePanel.add(new JScrollPane(resTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);

		infoPanel.add(topInfoPanel, BorderLayout.PAGE_START);
		infoPanel.add(tablePanel, BorderLayout.CENTER);
		infoPanel.add(botInfoPanel, BorderLayout.PAGE_END);

		add(mainTopPanel, BorderLayout.PAGE_START);
		add(infoPanel, BorderLayout.CENTER);

	}

	/**
	 * Builds the three tabs in a fixed order. That order gives the indexes 0, 1 and 2 that
	 * findInvObj, getBuildingSelect and getPartOfBuildingSelect switch on, so inserting or
	 * reordering tabs changes which filters run.
	 */
	public JPanel getMainTopPanel() {
		JPanel mainPanel = new JPanel(new GridLayout(1, 3));
		JPanel innerPanel = new JPanel(new BorderLayout());

		tabs = new JTabbedPane();
		tabs.addTab("По инвентарному номеру", getInvPanel());
		addresPanel = new JPanel(new BorderLayout());
		// Fills addresPanel with the selection step (index 0) so that housesRB and the other
		// address-type buttons exist before getChoosePanel reads them.
		addresPanel.add(getAddresPanel(0), BorderLayout.CENTER);
		tabs.addTab("По собственнику", getUserPanel());
		tabs.addTab("По условию", getTaskPanel());

		innerPanel.add(tabs, BorderLayout.CENTER);

		// GridLayout takes the column count from the number of components when rows is non-zero,
		// so the three components get equal cells and the search button ends up in the rightmost
		// one.
		JPanel butPanel = new JPanel(new GridLayout(1, 2));
		JButton findBut = new JButton(new FindInvObjectAction());
		findBut.setBorder(BorderFactory.createEmptyBorder(5, 1, 5, 1));

		butPanel.add(new JPanel());
		butPanel.add(new JPanel());
		butPanel.add(findBut);
		innerPanel.add(butPanel, BorderLayout.PAGE_END);
		mainPanel.add(innerPanel);
		mainPanel.add(new JPanel());
		return mainPanel;
	}

	/**
	 * Builds the first tab: a choice between one territory and everywhere, then a choice between
	 * the current and the former inventory number, and a single text field.
	 */
	private JPanel getInvPanel() {
		JPanel invPanel = new JPanel(new BorderLayout());
		JPanel rayonChoosePanel = new JPanel(new GridLayout(2, 2));
		invRayonRB = new JRadioButton("Район области, город");
		invAllRB = new JRadioButton("Везде(по всей НСО)");
		// Enables the territory combo only while "by territory" is selected. The listener is
		// attached to both buttons so that it runs whichever one is clicked.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invRayonComboBox.setEnabled(invRayonRB.isSelected());
			}
		};
		ButtonGroup raybg = new ButtonGroup();
		raybg.add(invRayonRB);
		raybg.add(invAllRB);
		invRayonRB.setSelected(true);
		invRayonRB.addActionListener(listener);
		invAllRB.addActionListener(listener);
		// The data access is closed in finally, so it is released even when the lookup fails. On
		// failure the stack trace is printed and the combo stays empty.
		DataAccessInterface dai = null;
		List<Object> rayonNames = new ArrayList<>();
		try {
			dai = ctx.getDataAccess();
			List<SQLOrderElement> order = new ArrayList<>();
			order.add(new SQLOrderElement(true, new SQLField("Name")));

			// Reads the Name column of the territory table, skips null names and sorts the names
			// in ascending order.
			rayonNames = dai.lookUpList("Name",  null, "Территория",
					GenerateNodes.genFieldIsNotNull("Name"), new SQLOrder(order));
		} catch (ProcedureException | DDAException e1) {
			e1.printStackTrace();
		} finally {
			ctx.closeDataAccess(dai);
		}

		// DefaultComboBoxModel selects the first element added. When the lookup returns nothing,
		// getSelectedItem is null, and findInvObj then shows an empty territory.
		DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
		for (Object rayonName : rayonNames) {
			comboModel.addElement(rayonName);
		}
		invRayonComboBox = new JComboBox(comboModel);


		rayonChoosePanel.add(invRayonRB);
		rayonChoosePanel.add(invRayonComboBox);
		rayonChoosePanel.add(invAllRB);
		rayonChoosePanel.add(new JPanel());
		rayonChoosePanel.setBorder(BorderFactory.createTitledBorder("Область поиска"));
		invPanel.add(rayonChoosePanel, BorderLayout.PAGE_START);

		JPanel invNumPanel = new JPanel(new GridLayout(1, 2));
		invRB = new JRadioButton("Инвентарный номер");
		preInvRB = new JRadioButton("Ранее присвоенный инвентарный номер");
		ButtonGroup bg = new ButtonGroup();
		bg.add(invRB);
		bg.add(preInvRB);
		invRB.setSelected(true);

		invNumField = new JTextField();
		JPanel fPanel = new JPanel(new GridLayout(2, 1));
		fPanel.add(invRB);
		fPanel.add(preInvRB);
		JPanel sPanel = new JPanel(new GridLayout(3, 1));
		sPanel.add(new JPanel());
		sPanel.add(invNumField);
		sPanel.add(new JPanel());
		invNumPanel.setBorder(BorderFactory.createTitledBorder("Условия поиска"));
		invNumPanel.add(fPanel);
		invNumPanel.add(sPanel);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(invNumPanel, BorderLayout.PAGE_START);
		invPanel.add(panel, BorderLayout.CENTER);
		return invPanel;
	}

	/**
	 * Index 0 returns the address-type selection step. Any other value returns the follow-up step.
	 */
	private JPanel getAddresPanel(int idx) {
		if (idx == 0) {
			return getSelectPanel();
		} else {
			return getChoosePanel();
		}
	}

	@NotNull
	private JPanel getChoosePanel() {
		JPanel panel = new JPanel(new BorderLayout());

		// TODO Вставить сюда опциональную панель, которая определяется нажатием 1 таба
		if (housesRB.isSelected()) {

		} else if (garageRB.isSelected()) {

		} else if (gardenRB.isSelected()) {

		} else if (noLifeRB.isSelected()) {

		} else if (withoutAddresRB.isSelected()) {

		}
		JButton button = new JButton(new PrePanelAction());

		panel.add(new JPanel(), BorderLayout.CENTER);
		panel.add(button, BorderLayout.PAGE_END);
		return panel;
	}

	@NotNull
	private JPanel getSelectPanel() {
		/*
			TODO Заглавная панель, где выбираем поиск по адресу либо по НП объектам
		 */
		JPanel panel = new JPanel(new BorderLayout());
		housesRB = new JRadioButton("Многоквартирники, домовладения, квартиры, комнаты");
		garageRB = new JRadioButton("Гаражные кооперативы, овощехранилища и т.д.");
		gardenRB = new JRadioButton("Садовые дома(дачи)");
		noLifeRB = new JRadioButton("Нежилое");
		withoutAddresRB = new JRadioButton("Без точного адреса");
		ButtonGroup bg = new ButtonGroup();
		bg.add(housesRB);
		bg.add(garageRB);
		bg.add(gardenRB);
		bg.add(noLifeRB);
		bg.add(withoutAddresRB);
		housesRB.setSelected(true);

		JPanel garagePanel = new JPanel(new BorderLayout());
		garagePanel.add(housesRB, BorderLayout.PAGE_START);
		garagePanel.add(garageRB, BorderLayout.CENTER);
		JPanel gardenPanel = new JPanel(new BorderLayout());
		gardenPanel.add(garagePanel, BorderLayout.PAGE_START);
		gardenPanel.add(gardenRB, BorderLayout.CENTER);
		JPanel noLifePanel = new JPanel(new BorderLayout());
		noLifePanel.add(gardenPanel, BorderLayout.PAGE_START);
		noLifePanel.add(noLifeRB, BorderLayout.CENTER);
		JPanel withoutAddresPanel = new JPanel(new BorderLayout());
		withoutAddresPanel.add(noLifePanel, BorderLayout.PAGE_START);
		withoutAddresPanel.add(withoutAddresRB, BorderLayout.CENTER);
		JPanel rbPanel = new JPanel(new BorderLayout());
		rbPanel.add(withoutAddresPanel, BorderLayout.PAGE_START);
		rbPanel.add(new JPanel(), BorderLayout.CENTER);

		// Switches addresPanel to the follow-up step.
		JButton button = new JButton(new NextPanelAction());

		panel.add(rbPanel, BorderLayout.CENTER);
		panel.add(button, BorderLayout.PAGE_END);
		return panel;
	}

	/**
	 * Builds the owner tab. It loads territories the same way as the inventory tab and adds a
	 * match-mode combo with a text field.
	 */
	private JPanel getUserPanel() {
		JPanel userPanel = new JPanel(new BorderLayout());
		JPanel fieldPanel = new JPanel(new GridLayout(3, 2));
		JPanel rayonChoosePanel = new JPanel(new GridLayout(2, 2));
		userRayonRB = new JRadioButton("Район области, город");
		userAllRB = new JRadioButton("Везде(по всей НСО)");
		// This listener works the same way as the one on the inventory tab, but it drives
		// userRayonComboBox.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				userRayonComboBox.setEnabled(userRayonRB.isSelected());
			}
		};
		ButtonGroup raybg = new ButtonGroup();
		raybg.add(userRayonRB);
		raybg.add(userAllRB);
		userRayonRB.setSelected(true);
		userRayonRB.addActionListener(listener);
		userAllRB.addActionListener(listener);
		DataAccessInterface dai = null;
		List<Object> rayonNames = new ArrayList<>();
		try {
			dai = ctx.getDataAccess();
			List<SQLOrderElement> order = new ArrayList<>();
			order.add(new SQLOrderElement(true, new SQLField("Name")));

			rayonNames = dai.lookUpList("Name",  null, "Территория",
					GenerateNodes.genFieldIsNotNull("Name"), new SQLOrder(order));

		} catch (ProcedureException | DDAException e1) {
			e1.printStackTrace();
		} finally {
			ctx.closeDataAccess(dai);
		}

		DefaultComboBoxModel userComboModel = new DefaultComboBoxModel();
		for (Object rayonName : rayonNames) {
			userComboModel.addElement(rayonName);
		}
		userRayonComboBox = new JComboBox(userComboModel);

		rayonChoosePanel.add(userRayonRB);
		rayonChoosePanel.add(userRayonComboBox);
		rayonChoosePanel.add(userAllRB);
		rayonChoosePanel.add(new JPanel());
		rayonChoosePanel.setBorder(BorderFactory.createTitledBorder("Область поиска"));
		userPanel.add(rayonChoosePanel, BorderLayout.PAGE_START);

		// The select builders use a prefix match only when the exact text "начинается с" is
		// selected. Every other entry gives a contains match.
		DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
		comboModel.addElement("начинается с");
		comboModel.addElement("содержит");
		userComboBox = new JComboBox(comboModel);
		userField = new JTextField();

		fieldPanel.add(new JPanel());
		fieldPanel.add(new JPanel());
		fieldPanel.add(userComboBox);
		fieldPanel.add(userField);
		fieldPanel.add(new JPanel());
		fieldPanel.add(new JPanel());

		fieldPanel.setBorder(BorderFactory.createTitledBorder("Условия поиска"));
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(fieldPanel, BorderLayout.PAGE_START);
		userPanel.add(panel, BorderLayout.CENTER);
		return userPanel;
	}

	/**
	 * Builds the condition tab: the territory chooser and a 4x2 grid holding the first field,
	 * operator and value, the AND/OR row, and the second field, operator and value.
	 */
	private JPanel getTaskPanel() {
		JPanel taskPanel = new JPanel(new BorderLayout());
		JPanel rayonChoosePanel = new JPanel(new GridLayout(2, 2));
		taskRayonRB = new JRadioButton("Район области, город");
		taskAllRB = new JRadioButton("Везде(по всей НСО)");
		// This listener works the same way as the one on the inventory tab, but it drives
		// taskRayonComboBox.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				taskRayonComboBox.setEnabled(taskRayonRB.isSelected());
			}
		};
		ButtonGroup raybg = new ButtonGroup();
		raybg.add(taskRayonRB);
		raybg.add(taskAllRB);
		taskRayonRB.setSelected(true);
		taskRayonRB.addActionListener(listener);
		taskAllRB.addActionListener(listener);
		DataAccessInterface dai = null;
		List<Object> rayonNames = new ArrayList<>();
		try {
			dai = ctx.getDataAccess();
			List<SQLOrderElement> order = new ArrayList<>();
			order.add(new SQLOrderElement(true, new SQLField("Name")));

			rayonNames = dai.lookUpList("Name", null, "Территория",
					GenerateNodes.genFieldIsNotNull("Name"), new SQLOrder(order));

		} catch (ProcedureException | DDAException e1) {
			e1.printStackTrace();
		} finally {
			ctx.closeDataAccess(dai);
		}

		DefaultComboBoxModel userComboModel = new DefaultComboBoxModel();
		for (Object rayonName : rayonNames) {
			userComboModel.addElement(rayonName);
		}

		taskRayonComboBox = new JComboBox(userComboModel);

		rayonChoosePanel.add(taskRayonRB);
		rayonChoosePanel.add(taskRayonComboBox);
		rayonChoosePanel.add(taskAllRB);
		rayonChoosePanel.add(new JPanel());
		rayonChoosePanel.setBorder(BorderFactory.createTitledBorder("Область поиска"));
		taskPanel.add(rayonChoosePanel, BorderLayout.PAGE_START);

		JPanel mainTaskPanel = new JPanel(new GridLayout(4, 2));
		JPanel fDBPanel = new JPanel(new BorderLayout());
		JPanel topfDBPanel = new JPanel(new BorderLayout());
		topfDBPanel.add(new JLabel("Поле БД:"), BorderLayout.LINE_START);
		// Each field combo gets its own model. The second call, for sDBComboBox, replaces
		// bdComboObjects with new objects that have the same names.
		fDBComboBox = new JComboBox(getComboBoxModel());
		fDBPanel.add(topfDBPanel, BorderLayout.PAGE_START);
		fDBPanel.add(fDBComboBox, BorderLayout.CENTER);
		mainTaskPanel.add(fDBPanel);

		JPanel fCVPanel = new JPanel(new GridLayout(1, 2));
		JPanel leftfCVPanel = new JPanel(new BorderLayout());
		JPanel topLeftfCVPanel = new JPanel(new BorderLayout());
		topLeftfCVPanel.add(new JLabel("Условие:"), BorderLayout.LINE_START);
		// These labels must match the strings compared in the select builders exactly. A label
		// that matches nothing there produces no condition.
		DefaultComboBoxModel fCondcomboModel = new DefaultComboBoxModel();
		fCondcomboModel.addElement("начинается с");
		fCondcomboModel.addElement("не начинается с");
		fCondcomboModel.addElement("содержит");
		fCondcomboModel.addElement("не содержит");
		fCondcomboModel.addElement("пусто");
		fDBCondComboBox = new JComboBox(fCondcomboModel);
		leftfCVPanel.add(topLeftfCVPanel, BorderLayout.PAGE_START);
		leftfCVPanel.add(fDBCondComboBox, BorderLayout.CENTER);

		JPanel rightfCVPanel = new JPanel(new BorderLayout());
		JPanel topRightfCVPanel = new JPanel(new BorderLayout());
		topRightfCVPanel.add(new JLabel("Значение:"), BorderLayout.LINE_START);
		fDBValField = new JTextField();
		rightfCVPanel.add(topRightfCVPanel, BorderLayout.PAGE_START);
		rightfCVPanel.add(fDBValField, BorderLayout.CENTER);

		fCVPanel.add(leftfCVPanel);
		fCVPanel.add(rightfCVPanel);

		mainTaskPanel.add(fCVPanel);

		JPanel rbPanel = new JPanel(new GridLayout(1, 2));
		JPanel andPanel = new JPanel(new BorderLayout());
		JPanel orPanel = new JPanel(new BorderLayout());
		andRB = new JRadioButton("И");
		andPanel.add(andRB, BorderLayout.LINE_END);
		orRB = new JRadioButton("ИЛИ");
		orPanel.add(orRB, BorderLayout.LINE_END);
		rbPanel.add(andPanel);
		rbPanel.add(orPanel);

		ButtonGroup bg = new ButtonGroup();
		bg.add(andRB);
		bg.add(orRB);
		// AND is the default for combining the two conditions.
		andRB.setSelected(true);

		mainTaskPanel.add(rbPanel);
		mainTaskPanel.add(new JPanel());

		JPanel sDBPanel = new JPanel(new BorderLayout());
		JPanel topsDBPanel = new JPanel(new BorderLayout());
		topsDBPanel.add(new JLabel("Поле БД:"), BorderLayout.LINE_START);
		sDBComboBox = new JComboBox(getComboBoxModel());
		sDBPanel.add(topsDBPanel, BorderLayout.PAGE_START);
		sDBPanel.add(sDBComboBox, BorderLayout.CENTER);
		mainTaskPanel.add(sDBPanel);

		JPanel sCVPanel = new JPanel(new GridLayout(1, 2));
		JPanel leftsCVPanel = new JPanel(new BorderLayout());
		JPanel topLeftsCVPanel = new JPanel(new BorderLayout());
		topLeftsCVPanel.add(new JLabel("Условие:"), BorderLayout.LINE_START);
		DefaultComboBoxModel sCondcomboModel = new DefaultComboBoxModel();
		sCondcomboModel.addElement("начинается с");
		sCondcomboModel.addElement("не начинается с");
		sCondcomboModel.addElement("содержит");
		sCondcomboModel.addElement("не содержит");
		sCondcomboModel.addElement("пусто");
		sDBCondComboBox = new JComboBox(sCondcomboModel);
		leftsCVPanel.add(topLeftsCVPanel, BorderLayout.PAGE_START);
		leftsCVPanel.add(sDBCondComboBox, BorderLayout.CENTER);

		JPanel rightsCVPanel = new JPanel(new BorderLayout());
		JPanel topRightsCVPanel = new JPanel(new BorderLayout());
		topRightsCVPanel.add(new JLabel("Значение:"), BorderLayout.LINE_START);
		sDBValField = new JTextField();
		rightsCVPanel.add(topRightsCVPanel, BorderLayout.PAGE_START);
		rightsCVPanel.add(sDBValField, BorderLayout.CENTER);

		sCVPanel.add(leftsCVPanel);
		sCVPanel.add(rightsCVPanel);
		mainTaskPanel.add(sCVPanel);
		mainTaskPanel.add(new JPanel());
		mainTaskPanel.add(new JPanel());

		mainTaskPanel.setBorder(BorderFactory.createTitledBorder("Условия поиска"));
		taskPanel.add(mainTaskPanel, BorderLayout.CENTER);
		return taskPanel;
	}

	/**
	 * The leading empty string means "no field". It matches no BDComboObject name, so that
	 * condition is left out. Each BDComboObject pairs a column name on alias "O" with the label
	 * the combo displays.
	 */
	private DefaultComboBoxModel getComboBoxModel() {
		DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
		bdComboObjects = new ArrayList<>();
		comboModel.addElement("");
		BDComboObject bdComboObject = new BDComboObject("Kad_nom_zem", "Кадастровые номера ЗУ");
		comboModel.addElement(bdComboObject);
		bdComboObjects.add(bdComboObject);
		bdComboObject = new BDComboObject("Kad_nom_zdanie", "Кадастровый номер здания");
		comboModel.addElement(bdComboObject);
		bdComboObjects.add(bdComboObject);
		bdComboObject = new BDComboObject("Start_ekspl", "Год ввода в эксплуатацию");
		comboModel.addElement(bdComboObject);
		bdComboObjects.add(bdComboObject);
		bdComboObject = new BDComboObject("Etah", "Этажность");
		comboModel.addElement(bdComboObject);
		bdComboObjects.add(bdComboObject);
		bdComboObject = new BDComboObject("S_obh", "Площадь общая");
		comboModel.addElement(bdComboObject);
		bdComboObjects.add(bdComboObject);
		bdComboObject = new BDComboObject("S_hil", "Площадь жилая");
		comboModel.addElement(bdComboObject);
		bdComboObjects.add(bdComboObject);
		bdComboObject = new BDComboObject("S_naru", "Площадь по наружному обмеру");
		comboModel.addElement(bdComboObject);
		bdComboObjects.add(bdComboObject);
		bdComboObject = new BDComboObject("Iznos", "% износа");
		comboModel.addElement(bdComboObject);
		bdComboObjects.add(bdComboObject);
		bdComboObject = new BDComboObject("Stoim_1991", "Действительная инв. стоимость в ценах 1991 г.(руб.)");
		comboModel.addElement(bdComboObject);
		bdComboObjects.add(bdComboObject);

		return comboModel;
	}

	/**
	 * Updates the summary labels from the current tab, then runs the building select and the part
	 * select on one data access and shows the combined rows. On a failure the stack trace is
	 * printed and the previous table and counts stay, although the labels already show the new
	 * search.
	 */
	private void findInvObj() {
		int selIdx = tabs.getSelectedIndex();
		switch (selIdx) {
			case 0: {
				String oblFind;
				if (invRayonRB.isSelected()) {
					Object selectedItem = invRayonComboBox.getSelectedItem();
					// The selected item is null when the territory list is empty, so an empty
					// string is shown instead.
					if (selectedItem == null) {
						selectedItem = "";
					}
					oblFind = selectedItem.toString();
				} else {
					oblFind = "Везде(по всей НСО)";
				}
				oblLabel.setText("Область поиска - " + oblFind);
				tabLabel.setText("Закладка - По инвентарному номеру | Инвентарный № - " + invNumField.getText());
				break;
			}
			case 1: {
				String oblFind;
				if (userRayonRB.isSelected()) {
					Object selectedItem = userRayonComboBox.getSelectedItem();
					if (selectedItem == null) {
						selectedItem = "";
					}
					oblFind = selectedItem.toString();
				} else {
					oblFind = "Везде(по всей НСО)";
				}
				oblLabel.setText("Область поиска - " + oblFind);
				tabLabel.setText("Закладка - По собственнику | Наименование собственника - " + userField.getText());
				break;
			}
			case 2: {
				String oblFind;
				if (taskRayonRB.isSelected()) {
					Object selectedItem = taskRayonComboBox.getSelectedItem();
					if (selectedItem == null) {
						selectedItem = "";
					}
					oblFind = selectedItem.toString();
				} else {
					oblFind = "Везде(по всей НСО)";
				}
				oblLabel.setText("Область поиска - " + oblFind);
				tabLabel.setText("Закладка - По условию | ");
				break;
			}
			default:
				break;
		}


		// The data access is opened once for both selects and closed in finally whether they
		// succeed or not.
		DataAccessInterface dai = null;
		try {
			dai = ctx.getDataAccess();
			
			SQLSelect buildingSelect = getBuildingSelect();
			dai.setQuery(buildingSelect);
			dai.execute();

			DataSet buildRs = dai.getCursor();
			List<FindObj> findObjs = new ArrayList<>();
			while (buildRs.next()) {
				FindObj findObj = new FindObj();
				// Only building rows have an "Alter" column. Part rows keep alterField null, so
				// their key name gets no suffix.
				findObj.setAlterField(buildRs.getField("Alter"));

				// The alias records which id column the row's IDX comes from. WriteIdAction and
				// the double-click handler depend on these exact strings.
				findObj.setTableAlias("BuildInv_ID");
				findObj.setIdx(buildRs.getField("IDX"));
				findObj.setObjType(buildRs.getField("ObjType"));
				findObj.setObjName(buildRs.getField("ObjName"));
				findObj.setInvNumb(buildRs.getField("InvNumb"));
				findObj.setPreInvNumb(buildRs.getField("PreInvNumb"));
				findObj.setAddress(buildRs.getField("Address"));
				findObj.setLastDateInv(buildRs.getField("LastDateInv"));

				findObjs.add(findObj);
			}

			// The second query reuses the same data access after the first cursor has been read
			// completely.
			SQLSelect partOfBuildingSelect = getPartOfBuildingSelect();
			dai.setQuery(partOfBuildingSelect);
			dai.execute();
			DataSet partOfBuildRs = dai.getCursor();

			while (partOfBuildRs.next()) {
				FindObj findObj = new FindObj();

				findObj.setTableAlias("PremisesInv_ID");
				findObj.setIdx(partOfBuildRs.getField("IDX"));
				findObj.setObjType(partOfBuildRs.getField("ObjType"));
				findObj.setObjName(partOfBuildRs.getField("ObjName"));
				findObj.setInvNumb(partOfBuildRs.getField("InvNumb"));
				findObj.setPreInvNumb(partOfBuildRs.getField("PreInvNumb"));
				findObj.setAddress(partOfBuildRs.getField("Address"));
				findObj.setLastDateInv(partOfBuildRs.getField("LastDateInv"));

				findObjs.add(findObj);
			}

			// Because autoCreateRowSorter is on, setModel installs a new sorter, and the columns
			// are rebuilt from the model. The minimum widths are lost, so they are set again
			// below.
			resTableModel = new FindResultTableModel(findObjs);
			resTable.setModel(resTableModel);

			// With auto-resize off, the minimum widths can make the table wider than the view, and
			// the horizontal scroll bar set up in initLayout then appears.
			resTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			resTable.getColumnModel().getColumn(0).setMinWidth(50);
			resTable.getColumnModel().getColumn(1).setMinWidth(100);
			resTable.getColumnModel().getColumn(2).setMinWidth(50);
			resTable.getColumnModel().getColumn(3).setMinWidth(50);
			resTable.getColumnModel().getColumn(4).setMinWidth(400);
			resTable.getColumnModel().getColumn(5).setMinWidth(20);


			// Responds only to a double click with the left button. The clicked view row is
			// converted to a model row of the current resTableModel.
			resTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
						int modelRow = resTable.convertRowIndexToModel(resTable.rowAtPoint(e.getPoint()));
						FindObj findObjAtRow = resTableModel.getFindObjAtRow(modelRow);

						if (findObjAtRow != lastFindObj) {
							// Имя ключа: псевдоним таблицы, а при наличии типа объекта - через "!"
							String keyName = findObjAtRow.getTableAlias().toString();
							if (findObjAtRow.getAlterField() != null) {
								keyName = keyName + "!" + findObjAtRow.getAlterField().toString();
							}

							// Opens the record through the window context, using the bank id, the
							// key name and the id. Integer.parseInt requires the text of IDX to be
							// a plain integer, so a building row with IDX 57 passes 57.
							wctx.getErrors().showErrorRecordData(
									ctx.getBankId(),
									keyName,
									Integer.parseInt(findObjAtRow.getIdx().toString()),
									null,
									null
							);
							// Remembering the row means that repeated double clicks on the same
							// row open it only once.
							lastFindObj = findObjAtRow;
						}
					}
				}
			});
			// After a header click, shows the name of the column of the first sort key. Nothing is
			// shown while the sorter has no keys.
			resTable.getTableHeader().addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					super.mouseClicked(e);

					List<? extends RowSorter.SortKey> sortKeys = resTable.getRowSorter().getSortKeys();
					if (!sortKeys.isEmpty()) {
						RowSorter.SortKey sortKey = sortKeys.get(0);
						sortCol.setText("Сортировка по " + resTableModel.getColumnName(sortKey.getColumn()));
					}
				}
			});
			// Shows the number of rows and lets the key be written only when at least one row was
			// found.
			int rowCount = resTableModel.getRowCount();
			sortSize.setText("Найдено записей: " + rowCount);
			writeButton.setEnabled(rowCount > 0);

		} catch (ProcedureException | DDAException e1) {
			e1.printStackTrace();
		} finally {
			ctx.closeDataAccess(dai);
		}
	}

	/**
	 * Selects buildings with their object type, address, owner rights and subjects, all through
	 * left joins, and adds filters from the current tab. Grouping by every selected column merges
	 * the duplicate rows that appear when a building has several rights or subjects.
	 */
	private SQLSelect getBuildingSelect() {
		int selIdx = tabs.getSelectedIndex();
		SQLSelect select = new SQLSelect();
		
		// Таблицы для запроса
		select.addTable("Здания_инв", "O");
		select.addTable("Тип_объекта_недвиж_инв", "T");
		select.addTable("Адреса", "A");
		select.addTable("Права_здания_инв", "P");
		select.addTable("Субъекты", "S");

		// Поля, указанные при отображении
		select.addSelectField("O", "BuildInvType_ID", "Alter");
		select.addSelectField("O", "BuildInv_ID", "IDX");
		select.addSelectField("T", "ClsName", "ObjType");
		select.addSelectField("O", "Name", "ObjName");
		select.addSelectField("O", "New_nom", "InvNumb");
		select.addSelectField("O", "Old_nom", "PreInvNumb");
		select.addSelectField("A", "Name3", "Address");
		select.addSelectField("O", "Posl_invent", "LastDateInv");

		// Стыковки
		select.addJoin(GenerateNodes.genEqJoin(SQLJoinType.LEFT, "O", "ObjNedvType_ID", "T", "ObjNedvType_ID"));
		select.addJoin(GenerateNodes.genEqJoin(SQLJoinType.LEFT, "O", "Address_ID", "A", "Address_ID"));
		select.addJoin(GenerateNodes.genEqJoin(SQLJoinType.LEFT, "P", "BuildInv_ID", "O", "BuildInv_ID"));
		select.addJoin(GenerateNodes.genEqJoin(SQLJoinType.LEFT, "P", "User_ID", "S", "User_ID"));
		// Условия на таблицу здания
		if (selIdx == 0) {
			// An empty field adds no filter. The match is a substring match, so the text 12 also
			// finds 112 and 1203.
			if (invNumField.getText().length() > 0) {
				if (invRB.isSelected()) {
					select.addWhereAnd(GenerateNodes.genFieldContainsString("O", "New_nom", invNumField.getText()));
				} else {
					select.addWhereAnd(GenerateNodes.genFieldContainsString("O", "Old_nom", invNumField.getText()));
				}

			}

			// The territory name is changed before it is matched against the address text. For
			// example, "Abc район" becomes "Abc " with its trailing space kept, and "Abc" becomes
			// "Abc_г".
			if (invRayonRB.isSelected()) {
				String rayon = invRayonComboBox.getSelectedItem().toString();
				if (rayon.contains("район")) {
					rayon = rayon.replace("район", "");
				} else {
					rayon = rayon + "_г";
				}
				select.addWhereAnd(GenerateNodes.genFieldContainsString("A", "Name3", rayon));
			}
		}

		if (selIdx == 1) {
			if (userField.getText().length() > 0) {
				// Only the exact text "начинается с" gives a prefix match. Any other selection
				// gives a contains match.
				if (userComboBox.getSelectedItem().equals("начинается с")) {
					select.addWhereAnd(GenerateNodes.genFieldStartsWithString("S", "Name", userField.getText()));
				} else {
					select.addWhereAnd(GenerateNodes.genFieldContainsString("S", "Name", userField.getText()));
				}
			}

			if (userRayonRB.isSelected()) {
				String rayon = userRayonComboBox.getSelectedItem().toString();
				if (rayon.contains("район")) {
					rayon = rayon.replace("район", "");
				} else {
					rayon = rayon + "_г";
				}
				select.addWhereAnd(GenerateNodes.genFieldContainsString("A", "Name3", rayon));
			}

			// In the owner search, only rights rows with empty Adate and AdateTxt and with Annul
			// false are kept.
			select.addWhereAnd(GenerateNodes.genFieldIsNull("P", "Adate"));
			select.addWhereAnd(GenerateNodes.genFieldIsNull("P", "AdateTxt"));
			select.addWhereAnd(GenerateNodes.genFieldEqualConst("P", "Annul", false));
		}

		// These are declared outside the condition branch so that the grouping below can add the
		// filtered columns too.
		BDComboObject fDB = null;
		BDComboObject sDB = null;
		if (selIdx == 2) {

			Object fDBStr = fDBComboBox.getSelectedItem();
			Object sDBStr = sDBComboBox.getSelectedItem();
			boolean andState = andRB.isSelected();
			Object fCond = fDBCondComboBox.getSelectedItem();
			Object sCond = sDBCondComboBox.getSelectedItem();
			String fDBVal = fDBValField.getText();
			String sDBVal = sDBValField.getText();
			SQLElement fDBState = null;
			SQLElement sDBState = null;
			// Matching is by display name because bdComboObjects may hold different objects from
			// the ones in fDBComboBox. The empty entry matches nothing.
			for (BDComboObject bdComboObject : bdComboObjects) {
				if (bdComboObject.getName().equals(fDBStr.toString())) {
					fDB = bdComboObject;
				}
				if (bdComboObject.getName().equals(sDBStr.toString())) {
					sDB = bdComboObject;
				}
			}

			// Составляем условие первой части для AND или OR
			if (fDB != null) {
				// The value text is passed as it is. For "пусто" the value is ignored and the
				// column is tested for null.
				if (fCond.equals("начинается с")) {
					fDBState = GenerateNodes.genFieldStartsWithString("O", fDB.getTableAlias(), fDBVal);
				} else if (fCond.equals("не начинается с")) {
					fDBState = GenerateNodes.genFieldNotStartsWithString("O", fDB.getTableAlias(), fDBVal);
				} else if (fCond.equals("содержит")) {
					fDBState = GenerateNodes.genFieldContainsString("O", fDB.getTableAlias(), fDBVal);
				} else if (fCond.equals("не содержит")) {
					fDBState = GenerateNodes.genFieldNotContainsString("O", fDB.getTableAlias(), fDBVal);
				} else if (fCond.equals("пусто")) {
					fDBState = GenerateNodes.genFieldIsNull("O", fDB.getTableAlias());
				}
			}

			// Составляем условие второй части для AND или OR
			if (sDB != null) {
				if (sCond.equals("начинается с")) {
					sDBState = GenerateNodes.genFieldStartsWithString("O", sDB.getTableAlias(), sDBVal);
				} else if (sCond.equals("не начинается с")) {
					sDBState = GenerateNodes.genFieldNotStartsWithString("O", sDB.getTableAlias(), sDBVal);
				} else if (sCond.equals("содержит")) {
					sDBState = GenerateNodes.genFieldContainsString("O", sDB.getTableAlias(), sDBVal);
				} else if (sCond.equals("не содержит")) {
					sDBState = GenerateNodes.genFieldNotContainsString("O", sDB.getTableAlias(), sDBVal);
				} else if (sCond.equals("пусто")) {
					sDBState = GenerateNodes.genFieldIsNull("O", sDB.getTableAlias());
				}
			}
			SQLElement finCond = null;
			// Объединяем условие по AND или OR, но прежде проверяем не null ли одно из условий

			if (fDBState != null && sDBState == null) {
				finCond = fDBState;
			} else if (fDBState == null && sDBState != null) {
				finCond = sDBState;
			} else if (fDBState != null && sDBState != null && andState) {
				finCond = GenerateNodes.and(fDBState, sDBState);
			} else if (fDBState != null && sDBState != null && !andState) {
				finCond = GenerateNodes.or(fDBState, sDBState);
			}

			if (finCond != null) {
				select.addWhereAnd(finCond);
			}

			// Uses the same territory rewriting as on the other tabs, applied to A.Name3.
			if (taskRayonRB.isSelected()) {
				String rayon = taskRayonComboBox.getSelectedItem().toString();
				if (rayon.contains("район")) {
					rayon = rayon.replace("район", "");
				} else {
					rayon = rayon + "_г";
				}
				select.addWhereAnd(GenerateNodes.genFieldContainsString("A", "Name3", rayon));
			}
		}

		// Корректируем отсутствующие группы через указанные поля
		select.addGroupElement(new SQLField("O", "BuildInvType_ID"));
		select.addGroupElement(new SQLField("O", "BuildInv_ID"));
		select.addGroupElement(new SQLField("T", "ClsName"));
		select.addGroupElement(new SQLField("O", "Name"));
		select.addGroupElement(new SQLField("O", "New_nom"));
		select.addGroupElement(new SQLField("O", "Old_nom"));
		select.addGroupElement(new SQLField("A", "Name3"));
		select.addGroupElement(new SQLField("O", "Posl_invent"));
		// A filtered column is added to the grouping only when its field was chosen. The same
		// column may end up being added twice.
		if (fDB != null) {
			select.addGroupElement(new SQLField("O", fDB.getTableAlias()));
		}
		if (sDB != null) {
			select.addGroupElement(new SQLField("O", sDB.getTableAlias()));
		}

		return select;
	}

	/**
	 * Works like getBuildingSelect but for parts of buildings. The address comes from a separate
	 * table joined on AddFlat_ID and uses its Name column, and there is no "Alter" column. The
	 * output aliases must stay the same as the ones findInvObj reads.
	 */
	private SQLSelect getPartOfBuildingSelect() {
		int selIdx = tabs.getSelectedIndex();
		SQLSelect select = new SQLSelect();
        
        // Таблицы для запроса
		select.addTable("Части_здания_инв", "O");
		select.addTable("Тип_объекта_недвиж_инв", "T");
		select.addTable("Адреса_помещений", "A");
		select.addTable("Права_части_здания_инв", "P");
		select.addTable("Субъекты", "S");

		// Поля, указанные при отображении
		select.addSelectField("O", "PremisesInv_ID", "IDX");
		select.addSelectField("T", "ClsName", "ObjType");
		select.addSelectField("O", "Name", "ObjName");
		select.addSelectField("O", "New_nom", "InvNumb");
		select.addSelectField("O", "Old_nom", "PreInvNumb");
		select.addSelectField("A", "Name", "Address");
		select.addSelectField("O", "Posl_invent", "LastDateInv");

		select.addJoin(GenerateNodes.genEqJoin(SQLJoinType.LEFT, "O", "ObjNedvType_ID", "T", "ObjNedvType_ID"));
		select.addJoin(GenerateNodes.genEqJoin(SQLJoinType.LEFT, "O", "AddFlat_ID", "A", "AddFlat_ID"));
		select.addJoin(GenerateNodes.genEqJoin(SQLJoinType.LEFT, "P", "PremisesInv_ID", "O", "PremisesInv_ID"));
		select.addJoin(GenerateNodes.genEqJoin(SQLJoinType.LEFT, "P", "User_ID", "S", "User_ID"));

		// Inventory-tab filters, the same as for buildings, with the territory matched against
		// A.Name.
		if (selIdx == 0) {
			if (invNumField.getText().length() > 0) {
				if (invRB.isSelected()) {
					select.addWhereAnd(GenerateNodes.genFieldContainsString("O", "New_nom", invNumField.getText()));
				} else {
					select.addWhereAnd(GenerateNodes.genFieldContainsString("O", "Old_nom", invNumField.getText()));
				}

			}

			if (invRayonRB.isSelected()) {
				String rayon = invRayonComboBox.getSelectedItem().toString();
				if (rayon.contains("район")) {
					rayon = rayon.replace("район", "");
				} else {
					rayon = rayon + "_г";
				}
				select.addWhereAnd(GenerateNodes.genFieldContainsString("A", "Name", rayon));
			}
		}

		// Owner-tab filters, the same as for buildings, including the three conditions on the
		// rights rows.
		if (selIdx == 1) {
			if (userField.getText().length() > 0) {
				if (userComboBox.getSelectedItem().equals("начинается с")) {
					select.addWhereAnd(GenerateNodes.genFieldStartsWithString("S", "Name", userField.getText()));
				} else {
					select.addWhereAnd(GenerateNodes.genFieldContainsString("S", "Name", userField.getText()));
				}
			}

			if (userRayonRB.isSelected()) {
				String rayon = userRayonComboBox.getSelectedItem().toString();
				if (rayon.contains("район")) {
					rayon = rayon.replace("район", "");
				} else {
					rayon = rayon + "_г";
				}
				select.addWhereAnd(GenerateNodes.genFieldContainsString("A", "Name", rayon));
			}

			select.addWhereAnd(GenerateNodes.genFieldIsNull("P", "Adate"));
			select.addWhereAnd(GenerateNodes.genFieldIsNull("P", "AdateTxt"));
			select.addWhereAnd(GenerateNodes.genFieldEqualConst("P", "Annul", false));
		}

		BDComboObject fDB = null;
		BDComboObject sDB = null;
		// Condition-tab filters. The chosen field names are used as column names on the parts
		// table, alias "O".
		if (selIdx == 2) {

			Object fDBStr = fDBComboBox.getSelectedItem();
			Object sDBStr = sDBComboBox.getSelectedItem();
			boolean andState = andRB.isSelected();
			Object fCond = fDBCondComboBox.getSelectedItem();
			Object sCond = sDBCondComboBox.getSelectedItem();
			String fDBVal = fDBValField.getText();
			String sDBVal = sDBValField.getText();
			SQLElement fDBState = null;
			SQLElement sDBState = null;
			for (BDComboObject bdComboObject : bdComboObjects) {
				if (bdComboObject.getName().equals(fDBStr.toString())) {
					fDB = bdComboObject;
				}
				if (bdComboObject.getName().equals(sDBStr.toString())) {
					sDB = bdComboObject;
				}
			}

			// Составляем условие первой части для AND или OR
			if (fDB != null) {
				if (fCond.equals("начинается с")) {
					fDBState = GenerateNodes.genFieldStartsWithString("O", fDB.getTableAlias(), fDBVal);
				} else if (fCond.equals("не начинается с")) {
					fDBState = GenerateNodes.genFieldNotStartsWithString("O", fDB.getTableAlias(), fDBVal);
				} else if (fCond.equals("содержит")) {
					fDBState = GenerateNodes.genFieldContainsString("O", fDB.getTableAlias(), fDBVal);
				} else if (fCond.equals("не содержит")) {
					fDBState = GenerateNodes.genFieldNotContainsString("O", fDB.getTableAlias(), fDBVal);
				} else if (fCond.equals("пусто")) {
					fDBState = GenerateNodes.genFieldIsNull("O", fDB.getTableAlias());
				}
			}

			// Составляем условие второй части для AND или OR
			if (sDB != null) {
				if (sCond.equals("начинается с")) {
					sDBState = GenerateNodes.genFieldStartsWithString("O", sDB.getTableAlias(), sDBVal);
				} else if (sCond.equals("не начинается с")) {
					sDBState = GenerateNodes.genFieldNotStartsWithString("O", sDB.getTableAlias(), sDBVal);
				} else if (sCond.equals("содержит")) {
					sDBState = GenerateNodes.genFieldContainsString("O", sDB.getTableAlias(), sDBVal);
				} else if (sCond.equals("не содержит")) {
					sDBState = GenerateNodes.genFieldNotContainsString("O", sDB.getTableAlias(), sDBVal);
				} else if (sCond.equals("пусто")) {
					sDBState = GenerateNodes.genFieldIsNull("O", sDB.getTableAlias());
				}
			}
			// Объединяем условие по AND или OR, но прежде проверяем не null ли одно из условий
			SQLElement finCond = null;
			// The conditions are combined by the same rule as in getBuildingSelect.
			if (fDBState != null && sDBState == null) {
				finCond = fDBState;
			} else if (fDBState == null && sDBState != null) {
				finCond = sDBState;
			} else if (fDBState != null && sDBState != null && andState) {
				finCond = GenerateNodes.and(fDBState, sDBState);
			} else if (fDBState != null && sDBState != null && !andState) {
				finCond = GenerateNodes.or(fDBState, sDBState);
			}

			if (finCond != null) {
				select.addWhereAnd(finCond);
			}

			if (taskRayonRB.isSelected()) {
				String rayon = taskRayonComboBox.getSelectedItem().toString();
				if (rayon.contains("район")) {
					rayon = rayon.replace("район", "");
				} else {
					rayon = rayon + "_г";
				}
				select.addWhereAnd(GenerateNodes.genFieldContainsString("A", "Name", rayon));
			}
		}

		// Корректируем отсутствующие группы через указанные поля

		select.addGroupElement(new SQLField("O", "PremisesInv_ID"));
		select.addGroupElement(new SQLField("T", "ClsName"));
		select.addGroupElement(new SQLField("O", "Name"));
		select.addGroupElement(new SQLField("O", "New_nom"));
		select.addGroupElement(new SQLField("O", "Old_nom"));
		select.addGroupElement(new SQLField("A", "Name"));
		select.addGroupElement(new SQLField("O", "Posl_invent"));
		if (fDB != null) {
			select.addGroupElement(new SQLField("O", fDB.getTableAlias()));
		}
		if (sDB != null) {
			select.addGroupElement(new SQLField("O", sDB.getTableAlias()));
		}

		return select;
	}

	/**
	 * The search button's action. Each press runs a full new search with the current tab's
	 * controls.
	 */
	private class FindInvObjectAction extends AbstractAction {

		public FindInvObjectAction() {
			super("Поиск", findIcon);
			putValue(SHORT_DESCRIPTION, "Поиск");
		}

		public void actionPerformed(ActionEvent e) {
			findInvObj();
		}
	}

	/**
	 * Writes the selected row's id into the fact and saves it through the fact source.
	 */
	private class WriteIdAction extends AbstractAction {

		public WriteIdAction() {
			super("Записать ключ");
			putValue(SHORT_DESCRIPTION, "Записать ключ");
		}

		public void actionPerformed(ActionEvent e) {
			FactDscrValue fd;
			FactSourceInterface factSource = null;
			// Does nothing when no row is selected.
			if (resTable.getSelectedRow() < 0) {
				return;
			}
			try {
				fd = ctx.getFactDscr();
				// Reads the fact's Plea_ID value before anything is changed. That value is then
				// written into the primary-key attribute.
				Object pkVal = fact.getFactAttr(fd.getFactDscrAttrIdByAlias("Plea_ID"));
				int modelRow = resTable.convertRowIndexToModel(resTable.getSelectedRow());
				FindObj findObjAtRow = resTableModel.getFindObjAtRow(modelRow);

				String keyName = findObjAtRow.getTableAlias().toString();

				factSource = ctx.getFactSource(ctx.getFactDscrId());
				fact.setFactAttr(fd.getPkFactDscrAttrId(), pkVal, false);
				// The alias stored in FindObj decides which attribute gets the id: PremisesInv_ID
				// for part rows, BuildInv_ID for all others.
				if ("PremisesInv_ID".equals(keyName)) {
					fact.setFactAttr(fd.getFactDscrAttrIdByAlias("PremisesInv_ID"), findObjAtRow.getIdx(), true);
				} else {
					fact.setFactAttr(fd.getFactDscrAttrIdByAlias("BuildInv_ID"), findObjAtRow.getIdx(), true);
				}

				factSource.changeFact(fact);

			} catch (ProcedureException | FactException e1) {
				e1.printStackTrace();
				wctx.getErrors().showError(e1, "Не удалось записать ключ");
			} finally {
				// The fact source is closed in finally, even when it was never opened.
				ctx.closeFactSource(factSource);
			}

		}
	}

	private class NextPanelAction extends AbstractAction {

		public NextPanelAction() {
			super("Далее");
			putValue(SHORT_DESCRIPTION, "Далее");
		}

		/**
		 * Replaces the selection step with the follow-up step. That step reads the radio buttons
		 * of the step being removed.
		 */
		public void actionPerformed(ActionEvent e) {
			addresPanel.removeAll();
			addresPanel.add(getAddresPanel(1), BorderLayout.CENTER);
		}
	}

	private class PrePanelAction extends AbstractAction {

		public PrePanelAction() {
			super("Назад");
			putValue(SHORT_DESCRIPTION, "Назад");
		}

		/**
		 * Rebuilds the selection step, which creates new radio buttons and selects housesRB again.
		 */
		public void actionPerformed(ActionEvent e) {
			addresPanel.removeAll();
			addresPanel.add(getAddresPanel(0), BorderLayout.CENTER);
		}
	}

	/**
	 * A table model over a list of FindObj. The column order in getColumnName and getValueAt must
	 * stay the same, and the width setup in initLayout and findInvObj depends on these indexes.
	 */
	private class FindResultTableModel extends AbstractTableModel {

		private List<FindObj> findObjs = new ArrayList<>();

		public FindResultTableModel() {
		}

		public FindResultTableModel(List<FindObj> findObjs) {
			this.findObjs = findObjs;
		}

		@Override
		public int getRowCount() {
			// A null or empty list gives 0 rows.
			return findObjs != null && !findObjs.isEmpty() ? findObjs.size() : 0;
		}

		@Override
		public int getColumnCount() {
			// The six columns are type, name, inventory number, former number, address and last
			// inventory date.
			return 6;
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return "Тип объекта";
				case 1:
					return "Наименование";
				case 2:
					return "Инвентарный номер";
				case 3:
					return "Ранее присвоенный инвентарный номер";
				case 4:
					return "Адрес";
				case 5:
					return "Дата последней инвентаризации";
				default:
					return null;
			}
		}
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
				case 0:
					return findObjs.get(rowIndex).getObjType();
				case 1:
					return findObjs.get(rowIndex).getObjName();
				case 2:
					return findObjs.get(rowIndex).getInvNumb();
				case 3:
					return findObjs.get(rowIndex).getPreInvNumb();
				case 4:
					return findObjs.get(rowIndex).getAddress();
				case 5:
					return findObjs.get(rowIndex).getLastDateInv();

			}
			// An out-of-range column index gives null.
			return null;
		}

		/**
		 * row is a model index. Callers convert view rows with convertRowIndexToModel first.
		 */
		public FindObj getFindObjAtRow(int row) {
			return findObjs.get(row);
		}

		/**
		 * Replaces the list with an empty one and notifies the table so that it redraws.
		 */
		public void clearTable() {
			findObjs = new ArrayList<>();
			fireTableDataChanged();
		}
	}

	/**
	 * One field choice of the condition tab. tableAlias holds the column name used on alias "O",
	 * and name is the text the combo shows.
	 */
	private class BDComboObject {
		private String tableAlias;
		private String name;

		public BDComboObject(String tableAlias, String name) {
			this.tableAlias = tableAlias;
			this.name = name;
		}

		public String getTableAlias() {
			return tableAlias;
		}

		public void setTableAlias(String tableAlias) {
			this.tableAlias = tableAlias;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * The combo displays this label, and the select builders match on the same text.
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * One result row. Its values are kept exactly as returned by the DataSet. tableAlias and
	 * alterField make up the key name, and idx is the record id.
	 */
	private class FindObj {

		private Object alterField;
		private Object tableAlias;
		private Object idx;
		private Object objType;
		private Object objName;
		private Object invNumb;
		private Object preInvNumb;
		private Object address;
		private Object lastDateInv;

		public FindObj(){};

		public FindObj(Object alterField, Object tableAlias, Object idx, Object objType, Object objName, Object invNumb,
					   Object preInvNumb, Object address, Object lastDateInv) {
			this.tableAlias = tableAlias;
			this.idx = idx;
			this.objType = objType;
			this.objName = objName;
			this.invNumb = invNumb;
			this.preInvNumb = preInvNumb;
			this.address = address;
			this.lastDateInv = lastDateInv;
		}

		public Object getAlterField() {
			return alterField;
		}

		public void setAlterField(Object alterField) {
			this.alterField = alterField;
		}

		public Object getTableAlias() {
			return tableAlias;
		}

		public void setTableAlias(Object tableAlias) {
			this.tableAlias = tableAlias;
		}

		public Object getIdx() {
			return idx;
		}

		public void setIdx(Object idx) {
			this.idx = idx;
		}

		public Object getObjType() {
			return objType;
		}

		public void setObjType(Object objType) {
			this.objType = objType;
		}

		public Object getObjName() {
			return objName;
		}

		public void setObjName(Object objName) {
			this.objName = objName;
		}

		public Object getInvNumb() {
			return invNumb;
		}

		public void setInvNumb(Object invNumb) {
			this.invNumb = invNumb;
		}

		public Object getPreInvNumb() {
			return preInvNumb;
		}

		public void setPreInvNumb(Object preInvNumb) {
			this.preInvNumb = preInvNumb;
		}

		public Object getAddress() {
			return address;
		}

		public void setAddress(Object address) {
			this.address = address;
		}

		public Object getLastDateInv() {
			return lastDateInv;
		}

		public void setLastDateInv(Object lastDateInv) {
			this.lastDateInv = lastDateInv;
		}
	}
}
