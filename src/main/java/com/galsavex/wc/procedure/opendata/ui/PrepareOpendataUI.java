/*
 * Provides the dialog panel for editing the open-data publication settings of a fact description.
 * initComponents builds the widgets and initLayout places them on three tabs: passport fields,
 * previous export links, and attribute records with a filter. initData copies an Opendata into the
 * widgets and also keeps its filter and the resolved fact description in the filter and fd fields.
 * The attribute and filter actions read those two fields, so initData must run before those
 * buttons are used. getAdditionData builds a fresh Opendata from the current widget state.
 */
package com.galsavex.wc.procedure.opendata.ui;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.ParamDialogConstructor;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.table.MutableTableModel;
import com.galsavex.wc.swing.component.table.MutableTableModelAdv;
import com.galsavex.wc.swing.dialog.QuickSearchList;
import com.galsavex.wc.swing.dialog.metaobject.SelectMetaObjectsDialog;
import com.galsavex.wc.swing.dialog.stylefilter.FilterDialog;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.metamodel.NameComparator;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.threeten.bp.LocalDate;

public class PrepareOpendataUI extends ComponentUIDialog<Opendata> {

    /**
     * Holds one editor component per Opendata.Field. initData and getAdditionData both use those
     * field keys.
     */
    private ParamDialogConstructor<Opendata.Field> pdc;

    private JTabbedPane tabbedPane;

    /**
     * The rows are AttrRecord objects. AddAttrAction reads their "alias" column so it does not
     * offer attributes that are already present.
     */
    private MutableTableModelAdv<Opendata.AttrRecord> attrsModel;

    private JTable attrsTable;
    private JButton addAttrButton;
    private JButton deleteAttrButton;
    private JButton openFilterDialogButton;

    private MutableTableModel linksModel;
	private JTable linksTable;
	private JButton addLinkButton;
	private JButton deleteLinkButton;

    /**
     * Holds the current filter, or null if none is set. initData loads it and
     * OpenFilterDialogAction replaces it.
     */
    private AddSqlValue filter;
    /**
     * Resolved in initData from the Opendata's fd id. The attribute and filter actions read it.
     */
    private FactDscrValue fd;

    @SuppressWarnings("unchecked")
	public void initComponents() throws Exception {
		// getAdditionData casts the value of each date field to LocalDate and every other value to
		// String. So CalendarComboBox must be used exactly for the fields whose isDate is true,
		// and JTextField for the rest.
		pdc = new ParamDialogConstructor(Opendata.Field.class);
		pdc.addParamTitle(Opendata.Field.STANDARD_VERSION, new JTextField());
		pdc.addParamTitle(Opendata.Field.IDENTIFIER, new JTextField());
		pdc.addParamTitle(Opendata.Field.TITLE, new JTextField());
		pdc.addParamTitle(Opendata.Field.DESCRIPTION, new JTextField());
		pdc.addParamTitle(Opendata.Field.CREATOR, new JTextField());
		pdc.addParamTitle(Opendata.Field.CREATED, new CalendarComboBox(true, false));
		pdc.addParamTitle(Opendata.Field.MODIFIED, new CalendarComboBox(true, false));
		pdc.addParamTitle(Opendata.Field.SUBJECT, new JTextField());
		pdc.addParamTitle(Opendata.Field.FORMAT, new JTextField());
		pdc.addParamTitle(Opendata.Field.PROVENANCE, new JTextField());
		pdc.addParamTitle(Opendata.Field.VALID, new CalendarComboBox(true, false));
		pdc.addParamTitle(Opendata.Field.PUBLISHER_NAME, new JTextField());
		pdc.addParamTitle(Opendata.Field.PUBLISHER_PHONE, new JTextField());
		pdc.addParamTitle(Opendata.Field.PUBLISHER_MBOX, new JTextField());

		tabbedPane = new JTabbedPane();
		attrsModel = new MutableTableModelAdv<Opendata.AttrRecord>(Opendata.AttrRecord.class);
		attrsTable = new JTable(attrsModel);

		addAttrButton = new JButton(new AddAttrAction());
		deleteAttrButton = new JButton(new DeleteAttrAction());
		openFilterDialogButton = new JButton(new OpenFilterDialogAction());

		// Starts with no columns and then gets two. Column 0 is the file name and column 1 is the
		// link, which is the pairing getAdditionData reads through getMap(0, 1).
		linksModel = new MutableTableModel(new String[0]);
		linksModel.addColumn("Название файла", String.class, true);
		linksModel.addColumn("Ссылка", String.class, true);

		linksTable = new JTable(linksModel);

		addLinkButton = new JButton(new AddLinkAction());
		deleteLinkButton = new JButton(new DeleteLinkAction());

		dm.setTitle("Настройка публикации открытых данных");

	}

	/**
	 * Depends on initComponents having created pdc, the tables and the buttons. Tabs appear in the
	 * order passport, previous exports, data.
	 */
	public void initLayout() throws Exception {
		JPanel metaPanel = new JPanel();
		pdc.installPanel(metaPanel);
		tabbedPane.addTab("Паспорт объекта", metaPanel);

		appendLinkTab(tabbedPane);

		appendDataTab(tabbedPane);

		setLayout(new BorderLayout());

		add(BorderLayout.CENTER, new JScrollPane(tabbedPane));
	}

	protected void appendLinkTab(JTabbedPane tabbedPane) {
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(new JScrollPane(linksTable), BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel(new GridLayout(2, 1, 1, 1));
		buttonsPanel.add(addLinkButton);
		buttonsPanel.add(deleteLinkButton);

		// Placing the buttons at PAGE_START with an empty panel filling CENTER keeps them at the
		// top at their natural height instead of stretched down the side.
		JPanel buttonsPanelContainer = new JPanel(new BorderLayout());
		buttonsPanelContainer.add(BorderLayout.PAGE_START, buttonsPanel);
		buttonsPanelContainer.add(BorderLayout.CENTER, new JPanel());

		JPanel dataPanel = new JPanel(new BorderLayout());
		dataPanel.add(tablePanel, BorderLayout.CENTER);
		dataPanel.add(buttonsPanelContainer, BorderLayout.LINE_END);

		tabbedPane.addTab("Предыдущие выгрузки", dataPanel);
	}

	protected void appendDataTab(JTabbedPane tabbedPane) {
		JPanel attrsPanel = new JPanel(new BorderLayout());
		attrsPanel.add(new JScrollPane(attrsTable), BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel(new GridLayout(3, 1, 1, 1));
		buttonsPanel.add(addAttrButton);
		buttonsPanel.add(deleteAttrButton);
		buttonsPanel.add(openFilterDialogButton);

		JPanel buttonsPanelContainer = new JPanel(new BorderLayout());
		buttonsPanelContainer.add(BorderLayout.PAGE_START, buttonsPanel);
		buttonsPanelContainer.add(BorderLayout.CENTER, new JPanel());

		JPanel dataPanel = new JPanel(new BorderLayout());
		dataPanel.add(attrsPanel, BorderLayout.CENTER);
		dataPanel.add(buttonsPanelContainer, BorderLayout.LINE_END);

		tabbedPane.addTab("Данные", dataPanel);
	}

	@Override
	public boolean initData(ClientDialogContext ctx, Opendata additionData, boolean firstTime) throws Exception {
		// Each field is read with the getter that matches its kind, so pdc receives LocalDate
		// values for date fields and plain values for the others.
		for (Opendata.Field field: Opendata.Field.values()) {
			Object val;
			if (field.isDate()) {
				val = additionData.getMetaDate(field);
			} else {
				val = additionData.getMeta(field);
			}
			pdc.setValue(field, val);
		}

		// Clearing first means a repeated initData call replaces the rows instead of appending
		// duplicates. New rows follow the iteration order of the links map.
		linksModel.clear();
		Map<String, String> links = additionData.getLinks();
		for (Map.Entry<String, String> entry: links.entrySet()) {
			linksModel.addRow(new Object[] {entry.getKey(), entry.getValue()});
		}

		attrsModel.clear();
		attrsModel.addRows(additionData.getAttrRecords());

		filter = additionData.getFilter();
        fd = FactDscrValue.getFactDscr(additionData.getFdId(), ctx.getMmm());

		// Local state is filled before the superclass runs, so the widgets already hold the data
		// by then.
		super.initData(ctx, additionData, firstTime);
		return true;
	}

	@Override
	public Opendata getAdditionData() throws Exception {
		// Builds a new object rather than changing additionParam, reusing only its fd id.
		Opendata opendata = new Opendata(additionParam.getFdId());

        Map<Opendata.Field, Object> map = pdc.getValues();
        for (Map.Entry<Opendata.Field, Object> entry: map.entrySet()) {
            Opendata.Field field = entry.getKey();
			Object value = entry.getValue();
			if (field.isDate()) {
				opendata.setMetaDate(field, (LocalDate) value);
			} else {
				opendata.setMeta(field, (String) value);
			}
		}

		// Keys come from the name column and values from the link column.
		opendata.setLinks(linksModel.getMap(0, 1));
		opendata.setAttrRecords(attrsModel.getRows());
		// Stores the same filter reference that the filter action last produced.
		opendata.setFilter(filter);

		return opendata;
	}

	public Integer getMaxWidth() {
		return 760;
	}

	public Integer getMaxHeight() {
		return 600;
	}

	private class AddAttrAction extends AbstractAction {

		public AddAttrAction() {
			super("Добавить атрибуты");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// Aliases already in the table, used below to exclude those attributes from the
				// offer.
				List<String> values = attrsModel.getColumnValues("alias", String.class);
				List<FactDscrAttrValue> attrs = fd.getFactDscrAttrs();
				// The list is sorted by name and then by logical type. Collections.sort is stable,
				// so attributes of equal type keep their name order. Attributes without a table
				// field are pushed to the front.
				Collections.sort(attrs, new NameComparator(FactDscrAttrValue.class));
				Collections.sort(attrs, new Comparator<FactDscrAttrValue>() {
					@Override
					public int compare(FactDscrAttrValue o1, FactDscrAttrValue o2) {
						TableFieldValue  f1 = o1.getTableField();
						TableFieldValue f2 = o2.getTableField();
						if (f1 == null) {
							return -100;
						}
						if (f2 == null) {
							return 100;
						}

						return f1.getLogicalType().compareTo(f2.getLogicalType());
					}
				});

				List<String> aliases = MetaUtil.getValues(attrs, 5);

				// Removes aliases that are already in the table, then rebuilds the attribute list
				// in the sorted order by looking each remaining alias up.
				aliases.removeAll(values);
				attrs = new ArrayList<>();
				for(String alias: aliases){
					attrs.add(fd.getFactDscrAttrByAlias(alias));
				}

				final SelectMetaObjectsDialog smod = new  SelectMetaObjectsDialog(wctx.getOwner(), 4,   "Выбирите атрибуты для добавления", true );
				// Runs when the selection dialog closes. A null selection adds nothing. Each
				// selected attribute becomes a record holding its alias, an empty second value,
				// its name and its type name.
				smod.addCloseListener(new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent e) {
						List<FactDscrAttrValue> selected = smod.getSelected();
						if (selected == null) {
							return;
						}
						for(FactDscrAttrValue fda: selected){
							attrsModel.addRow(new Opendata.AttrRecord(fda.getAlias(), "", fda.getName(), FieldTypes.getTypeName(fda.getType())));
						}
					}
				});

				smod.work(attrs);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

	}

	private class DeleteAttrAction extends AbstractAction {

		public DeleteAttrAction() {
			super("Удалить атрибуты");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Passes the selected view indices straight to the model. An empty selection gives an
			// empty array.
			int[] rows = attrsTable.getSelectedRows();
			attrsModel.removeRows(rows);
		}
	}

	private class OpenFilterDialogAction extends AbstractAction {

		public OpenFilterDialogAction() {
			super("Фильтр");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The dialog gets a clone, so its edits do not touch the current filter object.
			// Afterward the field is replaced with whatever the dialog returns.
			FilterDialog dialog = new FilterDialog(wctx.getOwner(), null, new QuickSearchList(null), null);
			try {
				dialog.work(fd, null, filter == null ? null : (AddSqlValue) filter.clone(), 0);
			} catch (CloneNotSupportedException ex) {
				// Rethrown unchecked because actionPerformed cannot declare the checked exception.
				throw new IllegalStateException(ex);
			}
			filter = dialog.getAddSqlValue();
		}
	}

	private class AddLinkAction extends AbstractAction {

		public AddLinkAction() {
			super("Добавить");
		}

		public void actionPerformed(ActionEvent e) {
			// The editor is modal, so setVisible blocks until it closes. The row is then added
			// with whatever text the two fields hold at that moment.
			LinkEditor editor = new LinkEditor(wctx.getOwner());
			editor.pack();
			editor.setLocationRelativeTo(wctx.getOwner());
			editor.setVisible(true);
			linksModel.addRow(new Object[] {editor.getNameVal(), editor.getLinkVal()});
		}
	}

	private class DeleteLinkAction extends AbstractAction {

		public DeleteLinkAction() {
			super("Удалить");
		}

		public void actionPerformed(ActionEvent ev) {
			int[] selectedRows = linksTable.getSelectedRows();
			// An empty selection skips the model call.
			if (selectedRows.length > 0) {
				linksModel.removeRows(selectedRows);
			}
		}
	}

	private class LinkEditor extends EscapeDialogExt {

		private final JTextField nameField;
		private final JTextField linkField;

		public LinkEditor(Window owner) {
			super(owner, "Добавить ссылку на файл", Dialog.DEFAULT_MODALITY_TYPE);

			// Two rows of label and field pairs, one for the file name and one for the link.
			JPanel panel = new JPanel(new GridLayout(2, 2));

			nameField = new JTextField();
			linkField = new JTextField();

			panel.add(new JLabel("Название файла (без расширения)"));
			panel.add(nameField);
			panel.add(new JLabel("Ссылка"));
			panel.add(linkField);

			setContent(panel);
        }

		public String getNameVal() {
			return nameField.getText();
		}

		public String getLinkVal() {
			return linkField.getText();
		}
    }
}
