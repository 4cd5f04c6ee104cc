/*
 * Lets the user edit a working copy of the current filter as a table of conditions and then apply
 * it to the current fact view. The window is built once and reused: work() must be called before
 * showing it, because it loads the attribute list and clones the current filter into innerFilter,
 * which the table model, renderer and editors all read. Each row is one Condition with three
 * columns: attribute, comparison operation and value, each with its own editor. Edits change only
 * the clone until the OK button validates the conditions and passes the clone to the facade, which
 * then rereads facts from the start.
 */
package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.factmodel.Condition;
import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FormatFactory;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.swing.component.FixWidthComboBoxUI;
import com.galsavex.wc.util.FieldTypes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;

/**
 * Форма фильтра таблицы.
 * 
 */
public class FilterTableForm extends EscapeDialog {
	/**
	 * The two radio buttons share a ButtonGroup, so exactly one is selected; executeFilter() turns
	 * that choice into the filter's and/or flag.
	 */
	private JRadioButton byAndRadioButton = new JRadioButton(
			LocaleResource.getString("dialog.filter.radiobutton.byAnd"), true);
	private JRadioButton byOrRadioButton = new JRadioButton(
			LocaleResource.getString("dialog.filter.radiobutton.byOr"));
	/**
	 * Список уникальных значений с которыми работал пользователь.
	 */
	private List<Object> values = new ArrayList<Object>(10);
	private JButton cleanFilterButton = new JButton(
			LocaleResource.getString("dialog.filter.button.clearFilter"));
	private JButton addConditionButton = new JButton(
			LocaleResource.getString("dialog.filter.button.addCondition"));
	/**
	 * Gets its label and handler from the action built in addListeners(), which the Delete key
	 * also uses.
	 */
	private JButton removeConditionsButton = new JButton();
	private JButton executeFilterButton = new JButton(LocaleResource
			.getString("button.ok"));
	private JButton removeFilterButton = new JButton(LocaleResource
			.getString("dialog.filter.button.removeFilter"));
	private JButton closeButton = new JButton(LocaleResource
			.getString("button.cancel"));
	/**
	 * Working copy of the facade's filter, replaced on each work() call; it stays null until the
	 * first clone, which is why getRowCount() checks for null.
	 */
	private Filter innerFilter = null;
	/**
	 * Attribute list loaded in work(); the attribute column editor builds its combo box model from
	 * it each time editing starts.
	 */
	private List<FactDscrAttrValue> factDscrAttrs = null;
	private AbstractTableModel conditionsTableModel = null;
	private JTableModified conditionsTable = null;
	/**
	 * Labels are looked up by Condition.Oper.ordinal(), so the order of this array must match the
	 * declaration order of the enum, and it needs one entry per constant.
	 */
	private String[] compares = { LocaleResource.getString("dialog.filter.equal"),
			LocaleResource.getString( "dialog.filter.notEqual"),
			LocaleResource.getString("dialog.filter.greater"),
			LocaleResource.getString("dialog.filter.greaterEqual"),
			LocaleResource.getString("dialog.filter.less"),
			LocaleResource.getString("dialog.filter.lessEqual"),
			LocaleResource.getString("dialog.filter.allStringEqual"),
			LocaleResource.getString("dialog.filter.allStringNotEqual"),
			LocaleResource.getString("dialog.filter.beginning"),
			LocaleResource.getString( "dialog.filter.notBeginning"),
			LocaleResource.getString("dialog.filter.contains"),
			LocaleResource.getString("dialog.filter.notContains"),
			LocaleResource.getString("dialog.filter.inList"),
			LocaleResource.getString("dialog.filter.inSelect"),
			LocaleResource.getString("dialog.filter.isNull"),
			LocaleResource.getString("dialog.filter.isNotNull"),
			LocaleResource.getString("dialog.filter.isNullOrZero"),
			LocaleResource.getString("dialog.filter.isNotNullNotZero") };

	/**
	 * Форма фильтра таблицы.
	 * 
	 */
	public FilterTableForm() {
		// Modal dialog owned by the main form, so the caller blocks until the dialog is hidden.
		super(Kernel.getInstance().getMainForm(), true);
		setTitle(LocaleResource.getString("dialog.filter.title"));
		addListeners();
		// The model reads innerFilter lazily, so building it before work() runs is fine; until
		// then it reports zero rows.
		conditionsTableModel = new MyTableModel();
		conditionsTable = new JTableModified();
		// Перемещение колонок в данной таблице не нужно.
		conditionsTable.setColumnModel(new MyTableColumnModel());
		conditionsTable.setModel(conditionsTableModel);
		conditionsTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		conditionsTable.setSelectionBackground(Color.black);
		conditionsTable.setSelectionForeground(Color.white);
		// Columns 0 to 2 map to attribute, operation and value; the renderer and every editor
		// switch on these fixed indices.
		conditionsTable.getColumnModel().getColumn(0).setCellRenderer(
				new MyTableCellRenderer());
		conditionsTable.getColumnModel().getColumn(1).setCellRenderer(
				new MyTableCellRenderer());
		conditionsTable.getColumnModel().getColumn(2).setCellRenderer(
				new MyTableCellRenderer());
		conditionsTable.getColumnModel().getColumn(0).setCellEditor(
				new MyCellEditorFda());
		conditionsTable.getColumnModel().getColumn(1).setCellEditor(
				new MyCellEditorCond());
		conditionsTable.getColumnModel().getColumn(2).setCellEditor(
				new MyCellEditorValues());
		// Selects "and" by default; work() then overwrites both buttons from the filter's own
		// flag.
		ButtonGroup bg = new ButtonGroup();
		bg.add(byAndRadioButton);
		bg.add(byOrRadioButton);
		byAndRadioButton.setSelected(true);
		Box byBox = new Box(BoxLayout.Y_AXIS);
		byBox.setBorder(new TitledBorder(new EtchedBorder(),
				LocaleResource.getString("dialog.filter.label.uniteConditions")));
		byBox.add(byAndRadioButton);
		byBox.add(byOrRadioButton);
		JScrollPane scroller = new JScrollPane(conditionsTable);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(scroller, BorderLayout.CENTER);
		JPanel actionsPanel = new JPanel(new BorderLayout());
		actionsPanel.setBorder(new EmptyBorder(3, 3, 3, 3));
		JPanel internalPanel = new JPanel(new GridLayout(3, 1, 0, 2));
		internalPanel.add(addConditionButton);
		internalPanel.add(removeConditionsButton);
		internalPanel.add(cleanFilterButton);
		JPanel internalPanel1 = new JPanel(new BorderLayout());
		internalPanel1.add(internalPanel, BorderLayout.NORTH);
		internalPanel1.add(byBox, BorderLayout.SOUTH);
		JPanel betweenPanel = new JPanel(new GridLayout(3, 1, 0, 2));
		betweenPanel.add(executeFilterButton);
		betweenPanel.add(closeButton);
		betweenPanel.add(removeFilterButton);
		actionsPanel.add(internalPanel1, BorderLayout.NORTH);
		actionsPanel.add(betweenPanel, BorderLayout.SOUTH);
		getContentPane().add(actionsPanel, BorderLayout.EAST);
		pack();
		// Enter runs the OK button's action, which validates the conditions and applies the
		// filter.
		getRootPane().setDefaultButton(executeFilterButton);
		// Keeps the width computed by pack() but fixes the height at 300 pixels, so a long
		// condition list scrolls instead of growing the dialog.
		setSize(getWidth(), 300);
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Метод создания слушателей.
	 * 
	 */
	private void addListeners() {
		// Puts focus on the OK button when the window opens, so Enter or Space applies the filter
		// right away.
		addWindowListener(new WindowAdapter() {
			/**
			 * Первоначальное задание фокуса.
			 * 
			 * @param e
			 *            WindowEvent
			 */
			public void windowOpened(WindowEvent e) {
				executeFilterButton.requestFocus();
			}
		});
		executeFilterButton.addActionListener(new ActionListener() {
			/**
			 * Применение фильтра.
			 * 
			 * @param e
			 *            ActionEvent
			 */
			public void actionPerformed(ActionEvent e) {
				// A filter is applied only when every condition that needs a value has one;
				// otherwise the dialog stays open with the faulty row selected.
				if(testConditions())
					executeFilter();
			}
		});
		removeFilterButton.addActionListener(new ActionListener() {
			/**
			 * Удаление всех условий.
			 * 
			 * @param e
			 *            ActionEvent
			 */
			public void actionPerformed(ActionEvent e) {
				removeFilter();
			}
		});
		cleanFilterButton.addActionListener(new ActionListener() {
			/**
			 * Удаление всех условий.
			 * 
			 * @param e
			 *            ActionEvent
			 */
			public void actionPerformed(ActionEvent e) {
				cleanFilter();
			}
		});
		addConditionButton.addActionListener(new ActionListener() {
			/**
			 * Добавление нового условия.
			 * 
			 * @param e
			 *            ActionEvent
			 */
			public void actionPerformed(ActionEvent e) {
				addCondition();
			}
		});
		// Удаление выбранных условий.
		AbstractAction ra = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				removeConditions();
			}
		};
		// One action object serves both the button and the Delete key. Registering it
		// WHEN_IN_FOCUSED_WINDOW makes Delete remove the selected rows whichever component in the
		// dialog has focus.
		ra.putValue(AbstractAction.NAME, LocaleResource.getString("dialog.filter.button.removeConditions"));
		removeConditionsButton.setAction(ra);
		getRootPane().registerKeyboardAction(ra, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		removeFilterButton.addActionListener(new ActionListener() {
			/**
			 * Выход с формы фильтра.
			 * 
			 * @param e
			 *            ActionEvent
			 */
			public void actionPerformed(ActionEvent e) {
				escapeAction();
			}
		});
		// Cancel uses the escape action from the base dialog, the same one the Escape key
		// triggers.
		closeButton.addActionListener(getEscapeAction());
	}

	/**
	 * Метод, инициализирующий внутренние структуры и фильтр.
	 * 
	 * @param fda
	 *            FactDscrAttrValue
	 * @param compareType
	 *            Oper
	 * @param value
	 *            Object
	 * @param newCondition
	 *            boolean
	 */
	public void work(FactDscrAttrValue fda, Condition.Oper compareType, Object value,
			boolean newCondition) {
		// Attributes are reloaded on every call, because the current facade may differ between
		// openings.
		factDscrAttrs = Kernel.getInstance().getCurrentInternalFacade()
				.getFactDscrAttrs();
		try {
			// The filter is cloned so that table edits do not touch the live filter; only
			// executeFilter() or removeFilter() hands it back to the facade. If cloning fails, the
			// method returns early and innerFilter keeps its previous value.
			innerFilter = (Filter) Kernel.getInstance().getCurrentInternalFacade()
					.getFilter().clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return;
		}
		// The whole table is refreshed because the clone may have a different number of rows from
		// the filter shown last time.
		conditionsTableModel.fireTableDataChanged();
		// A new condition is added when the filter has none, so the table is never empty on
		// opening, or when the caller asks for one, for example a filter by the clicked cell.
		if (innerFilter.getConditionsSize() == 0 || newCondition) {
			// Если фильтр пуст или требуется добавить новое условие.
			addCondition(fda, compareType, value);
		}
		byAndRadioButton.setSelected(innerFilter.isByAnd());
		byOrRadioButton.setSelected(!innerFilter.isByAnd());
		// Runs after the rows are loaded, so the equal widths apply to the current content.
		conditionsTable.setColumnsWidthEqual();
	}

	/**
	 * Проверка введенных данных.
	 * 
	 * @return <code>true</code> - если у всех условий, требующих значения,
	 *         значение задано; <code>false</code> - иначе.
	 */
	private boolean testConditions() {
		Condition condition = null;
		// Conditions are checked in order and the first one without a value stops the check. For
		// example, with rows EQUAL(null) and ISNULL, row 0 fails and its value cell is selected.
		for (int i = 0; i < innerFilter.getConditionsSize(); i++) {
			condition = innerFilter.getCondition(i);
			// Null checks need no operand and are skipped. IN_LIST and IN_SELECT are not in this
			// set, so they too must carry a value.
			if (condition.getCompareType() == Condition.Oper.ISNULL
					|| condition.getCompareType() == Condition.Oper.ISNOTNULL
					|| condition.getCompareType() == Condition.Oper.ISNULLORZERO
					|| condition.getCompareType() == Condition.Oper.ISNOTNULLNOTZERO)
				continue;
			if (condition.getValue() == null) {
				conditionsTable.changeSelection(i, 2, false, false);
				JOptionPane.showMessageDialog(
						this,
						LocaleResource.getString("dialog.filter.valueEmpty"),
						LocaleResource.getString("dialogTitle.errorInput"),
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Устанавливает в фильтре текущие значения, обновляет таблицу и применяет
	 * фильтр.
	 * 
	 */
	public void executeFilter() {
		// The and/or choice is copied into the filter only here, so switching the radio buttons
		// has no effect until OK is pressed.
		if (byAndRadioButton.isSelected())
			innerFilter.setByAnd(true);
		else if (byOrRadioButton.isSelected())
			innerFilter.setByAnd(false);
		// The dialog is only hidden, not disposed, so the same instance can be shown again after
		// another work() call.
		setVisible(false);
		FactInternalFacade facade = Kernel.getInstance()
				.getCurrentInternalFacade();
		facade.setFilter(innerFilter);
		try {
			// Reading is reset for the new filter; if initialisation throws, the error is shown
			// and readFirstFacts() is skipped, so no half-initialised read is started.
			facade.getBuildModel().initReading();
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
			return;
		}
		facade.getBuildModel().readFirstFacts();
	}

	/**
	 * Удаляет фильтр.
	 * 
	 */
	public void removeFilter() {
		// An empty condition list is what the facade receives; the clone is still passed on, so
		// its and/or flag goes with it.
		innerFilter.removeAllConditions();
		// Unlike executeFilter(), this releases the window's resources, but the rest of the method
		// still runs and rereads the facts unfiltered.
		dispose();
		FactInternalFacade facade = Kernel.getInstance()
				.getCurrentInternalFacade();
		facade.setFilter(innerFilter);
		try {
			facade.getBuildModel().initReading();
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
			return;
		}
		facade.getBuildModel().readFirstFacts();
	}

	/**
	 * Добавление нового условия.
	 * 
	 * @param fda
	 *            FactDscrAttrValue
	 * @param compareType
	 *            Oper
	 * @param value
	 *            Object
	 */
	private void addCondition(FactDscrAttrValue fda, Condition.Oper compareType,
			Object value) {
		// With no attribute given, the first attribute of the current facade is used.
		if (fda == null) {
			fda = Kernel.getInstance()
					.getCurrentInternalFacade().getFactDscrAttrs().get(0);
		}
		// A default operation is chosen by field type. For example, a STRING or CLOB field gets
		// FULL_STRING, whole-string equality, and an INTEGER field gets EQUAL.
		if (compareType == null) {
			// Для строковых типов полей (1 и 5) - сравнение всей строки.
			if (fda.getType() == FieldTypes.STRING
					|| fda.getType() == FieldTypes.CLOB)
				compareType = Condition.Oper.FULL_STRING;
			else
				compareType = Condition.Oper.EQUAL;
		}
		innerFilter.addCondition(new Condition(fda, compareType, value));
		// Any open cell editor is cancelled without saving, so its uncommitted text is not written
		// into a row after the table changes.
		conditionsTable.editingCanceled(new ChangeEvent(this));
		// The new condition is appended, so only the last index is reported as inserted. With
		// three existing rows, row 3 is announced.
		conditionsTableModel.fireTableRowsInserted(innerFilter
				.getConditionsSize() - 1, innerFilter.getConditionsSize() - 1);
		// Selecting the new last row shows the user which condition was added and lets Delete
		// remove it at once.
		conditionsTable.setRowSelectionInterval(conditionsTable.getRowCount() - 1, conditionsTable.getRowCount() - 1);
	}

	/**
	 * Добавление нового условия.
	 * 
	 */
	private void addCondition() {
		// Defaults come from the fact viewer's current cell: its column attribute and the value
		// under the cursor, with the operation chosen from the field type.
		addCondition(Kernel.getInstance().getCurrentInternalFacade()
				.getFactMediator().getCurrentFactViewer()
				.getCurrentFactDscrAttr(), null, Kernel.getInstance()
				.getCurrentInternalFacade().getFactMediator()
				.getCurrentFactViewer().getValueAtCurrentRowAndColumn());
	}

	/**
	 * Удаляет выбранные условия фильтра.
	 * 
	 */
	private void removeConditions() {
		// Останов редактирования, если какое-либо условие редактируется.
		conditionsTable.editingStopped(new ChangeEvent(this));
		// Commits any open edit first, so the editor does not write into a row that is removed or
		// shifted.
		int[] selected = conditionsTable.getSelectedRows();
		// Rows are removed from the highest index down, so each removal leaves the indices still
		// to be removed unchanged. For example, with rows 1 and 3 selected, row 3 goes first and
		// row 1 stays at index 1; going upwards, removing row 1 would shift the old row 3 to index
		// 2.
		for (int i = selected.length - 1; i >= 0; i--) {
			innerFilter.removeCondition(selected[i]);
			conditionsTableModel.fireTableRowsDeleted(selected[i], selected[i]);
		}
	}

	/**
	 * Очистка условия фильтрации.
	 * 
	 */
	private void cleanFilter() {
		// Removes every condition from the working copy only; the facade's filter is unchanged
		// until OK is pressed.
		innerFilter.removeAllConditions();
		conditionsTableModel.fireTableDataChanged();
	}

	/**
	 * Действие, выполняемое при нажатии Escape.
	 * 
	 */
	public void escapeAction() {
		// Hides the dialog and keeps the instance for later reuse; edits in innerFilter are
		// dropped because work() clones a fresh copy next time.
		setVisible(false);
	}
	
	/**
	 * Значение условия нельзя редактировать для операций сравнения IN_LIST,
	 * IN_SELECT и проверок на пустое (нулевое) значение.
	 * 
	 */
	private boolean isReadOnlyCondition(Condition.Oper compOper) {
		// For these operations the value cell is read-only and drawn in the inactive colour. For
		// IN_LIST and IN_SELECT the value is shown but cannot be typed in.
		return compOper == Condition.Oper.ISNULL
				|| compOper == Condition.Oper.ISNOTNULL
				|| compOper == Condition.Oper.ISNULLORZERO
				|| compOper == Condition.Oper.ISNOTNULLNOTZERO
				|| compOper == Condition.Oper.IN_LIST 
				|| compOper == Condition.Oper.IN_SELECT;

	}

	/**
	 * TableColumnModel без перемещения.
	 * 
	 */
	private static class MyTableColumnModel extends DefaultTableColumnModel {
		/**
		 * Для данной таблицы перемещение колонок не востребовано.
		 * 
		 * @param columnIndex
		 *            int
		 * @param newIndex
		 *            int
		 */
		public void moveColumn(int columnIndex, int newIndex) {
			// Dragging a header does nothing, which keeps the fixed column order that the
			// renderer, editors and model switch on.
			return;
		}
	}

	/**
	 * Table модель.
	 * 
	 */
	private class MyTableModel extends AbstractTableModel {
		/**
		 * Кэш формат для fda.
		 */
		private Map<FactDscrAttrValue, Format> formats = new HashMap<FactDscrAttrValue, Format>();

		/**
		 * Getter для columnClass.
		 * 
		 * @param columnIndex
		 *            int
		 * @return Class
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				// The declared classes are not used to pick renderers or editors, because each
				// column has its own set explicitly in the constructor.
				return FactDscrAttrValue.class;
			case 1:
				return Condition.Oper.class;
			case 2:
				return String.class;
			default:
				throw new IllegalArgumentException("Column=" + columnIndex);
			}
		}

		/**
		 * Количество колонок.
		 * 
		 * @return int
		 */
		public int getColumnCount() {
			return 3;
		}

		/**
		 * Количество строк.
		 * 
		 * @return int
		 */
		public int getRowCount() {
			// Zero rows before work() has cloned a filter; after that, one row per condition.
			return innerFilter == null ? 0 : innerFilter.getConditionsSize();
		}

		/**
		 * Getter для columnName.
		 * 
		 * @param columnIndex
		 *            int
		 * @return String
		 */
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return LocaleResource.getString("dialog.filter.label.field");
			case 1:
				return LocaleResource.getString("dialog.filter.label.compareType");
			case 2:
				return LocaleResource.getString("dialog.filter.label.value");
			default:
				throw new IllegalArgumentException("Column=" + columnIndex);
			}
		}

		/**
		 * Задаем возможность редактирования.
		 * 
		 * @param rowIndex
		 *            int
		 * @param columnIndex
		 *            int
		 * @return boolean
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:return true;
			case 1:return true;
			case 2:
				// Column 2 is editable only for operations that take a typed operand; attribute
				// and operation cells are always editable.
				return !isReadOnlyCondition(innerFilter.getCondition(rowIndex)
						.getCompareType());
			default:
				throw new IllegalArgumentException("Column=" + columnIndex);
			}
		}

		/**
		 * Getter для object.
		 * 
		 * @param rowIndex
		 *            int
		 * @param columnIndex
		 *            int
		 * @return Object
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Rows map directly to condition indices in innerFilter.
			Condition cond = innerFilter.getCondition(rowIndex);
			switch (columnIndex) {
			case 0:
				return cond.getFactDscrAttr();
			case 1:
				return cond.getCompareType();
			case 2:
				// A missing value shows as an empty string, which also avoids looking up a format.
				if (cond.getValue() == null)
					return "";
				Format format = getFormat((FactDscrAttrValue) getValueAt(
						rowIndex, 0));
				// A list value is joined with ", ". For example, a list of 1, 2 and 3 whose format
				// renders plain digits shows as "1, 2, 3".
				if (cond.getCompareType() == Condition.Oper.IN_LIST) {
					StringBuilder sb = new StringBuilder();
					List<?> l = (List<?>) cond.getValue();
					String delim = "";
					for(Object o : l) {
						sb.append(delim);
						sb.append(format.format(o));
						delim = ", ";
					}
					return new String(sb);
				} else if(cond.getCompareType() == Condition.Oper.IN_SELECT)
					return "";
				return format.format(cond.getValue());
			default:
				throw new IllegalArgumentException("Column=" + columnIndex);
			}
		}

		/**
		 * Запись в модель данных.
		 * 
		 * @param aValue
		 *            Object
		 * @param rowIndex
		 *            int
		 * @param columnIndex
		 *            int
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			Condition cond = innerFilter.getCondition(rowIndex);
			switch (columnIndex) {
			case 0:
				// Changing the attribute also resets the operation and value, because the old ones
				// may not suit the new field's type.
				cond.setFactDscrAttr((FactDscrAttrValue) aValue);
				// При устанновлении нового поля устанавливаем операцию
				// сравнения так же по-новой.
				if (((FactDscrAttrValue) aValue).getType() == FieldTypes.STRING)
					cond.setCompareType(Condition.Oper.FULL_STRING);
				else
					cond.setCompareType(Condition.Oper.EQUAL);
				// При установке нового поля ему присваивается текущее значение
				// curFda.
				cond.setValue(Kernel.getInstance().getCurrentInternalFacade()
						.getFactMediator().getCurrentFactViewer()
						.getValueAtCurrentRow((FactDscrAttrValue) aValue));
				// Both dependent cells are repainted, since the operation and value changed along
				// with the attribute.
				fireTableCellUpdated(rowIndex, 1);
				fireTableCellUpdated(rowIndex, 2);
				break;
			case 1:
				// A null choice from the operation editor is ignored, leaving the condition
				// unchanged.
				if (aValue != null) {
					Condition.Oper operNew = (Condition.Oper) aValue;
					Condition.Oper operOld = cond.getCompareType();
					
					cond.setCompareType(operNew);
					// Column 2 is repainted because its editable state and colour depend on the
					// new operation.
					fireTableCellUpdated(rowIndex, 2);
					// The value is cleared when the new operation takes no operand, or when the
					// old one was IN_LIST or IN_SELECT, whose value was not an ordinary single
					// value. For example, switching EQUAL 5 to ISNULL clears 5, while switching
					// EQUAL to GREATER keeps it.
					if (operNew == Condition.Oper.ISNULL
							|| operNew == Condition.Oper.ISNOTNULL
							|| operNew == Condition.Oper.ISNULLORZERO
							|| operNew == Condition.Oper.ISNOTNULLNOTZERO
							|| operOld == Condition.Oper.IN_LIST 
							|| operOld == Condition.Oper.IN_SELECT) 
						setValueAt(null, rowIndex, 2);
				}
				break;
			case 2:
				// Empty or missing text clears the value, which testConditions() then reports
				// unless the operation is a null check.
				if (aValue == null || aValue.toString().length() == 0) {
					cond.setValue(null);
					break;
				}
				Object obj;
				FactDscrAttrValue fda = (FactDscrAttrValue) getValueAt(
						rowIndex, 0);
				Format format = getFormat(fda);
				// Text is parsed by field type with the same format used for display, so a value
				// shown in the table can be typed back in.
				obj = FormatFactory.parseObject(aValue.toString(),
						fda.getType(), format);
				// If parsing yields null, the old value is kept and the recent-values list is
				// untouched.
				if (obj != null) {
					cond.setValue(obj);
					// The parsed value is formatted again so the recent-values list stores one
					// normalised text per value.
					String toValuesList = format.format(obj);
					if (toValuesList != null && toValuesList.length() > 0) {
						// Recent values are kept most recent first, holding at most 10 entries. A
						// repeated text is moved to the front without growing the list; a new one
						// when 10 are held pushes out the oldest at index 9.
						int index = values.indexOf(toValuesList);
						if (index >= 0)
							values.remove(index);
						else if (values.size() >= 10)
							values.remove(values.size() - 1);
						values.add(0, toValuesList);
					}
				}
				break;
			}
		}

		/**
		 * Перебирает все форматы закэшированные для этой модели, если не
		 * находит нужный создает и кэширует его.
		 * 
		 * @param fda
		 *            FactDscrAttrValue
		 * @return Format
		 * @see FormatFactory#getFormatForRenderer(FactDscrAttrValue, Format, Locale)
		 */
		private Format getFormat(FactDscrAttrValue fda) {
			// Formats are cached per attribute, so the lookup relies on FactDscrAttrValue's equals
			// and hashCode; the cache grows by one entry per distinct attribute seen.
			Format format = formats.get(fda);
			if (format == null) {
				format = FormatFactory.getFormatForRenderer(fda, null, LocaleResource.getLocale());
				formats.put(fda, format);
			}
			return format;
		}
	}

	/**
	 * Renderer.
	 * 
	 */
	private class MyTableCellRenderer extends DefaultTableCellRenderer {
		/**
		 * Getter для tableCellRendererComponent.
		 *
		 * @param table JTable
		 * @param value Object
		 * @param isSelected boolean
		 * @param hasFocus boolean
		 * @param row int
		 * @param column int
		 * @return Component
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			switch (column) {
			case 0:
				// The attribute object is shown by its name.
				return super.getTableCellRendererComponent(table,
						((FactDscrAttrValue) value).getName(), isSelected,
						hasFocus, row, column);
			case 1:
				// The operation is shown by its localised label, indexed by ordinal into compares.
				return super.getTableCellRendererComponent(table,
						compares[((Condition.Oper) value).ordinal()],
						isSelected, hasFocus, row, column);
			case 2:
				Component c = super.getTableCellRendererComponent(table,
						value,
						isSelected, hasFocus, row, column);
				// Read-only values are greyed using the look-and-feel inactive caption text
				// colour; other values follow the selection or the table foreground.
				if(isReadOnlyCondition(innerFilter.getCondition(row).getCompareType()))
					c.setForeground(UIManager.getColor("inactiveCaptionText"));
				else if (isSelected) {
					c.setForeground(table.getSelectionForeground());
				} else {
					c.setForeground(table.getForeground());
				}
				return c;
			default:
				throw new IllegalArgumentException("Column=" + column);
			}
		}
	}

	/**
	 * Cell editor для fda.
	 * 
	 */
	private class MyCellEditorFda extends DefaultCellEditor {
		/**
		 * Cell editor для fda.
		 * 
		 */
		private MyCellEditorFda() {
			// The combo box is not editable, so only an attribute from the list can be chosen.
			super(new JComboBox());
			JComboBox comboBox = (JComboBox) getComponent();
			comboBox.setUI(new FixWidthComboBoxUI(0));
			comboBox.setMaximumRowCount(10);
			comboBox.setEditable(false);
			comboBox.setRenderer(new DefaultListCellRenderer() {
				/**
				 * Getter для listCellRendererComponent.
				 * 
				 * @param list JList
				 * @param value Object
				 * @param index int
				 * @param isSelected boolean
				 * @param cellHasFocus boolean
				 * @return Component
				 */
				public Component getListCellRendererComponent(JList list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					// Items are FactDscrAttrValue objects, shown by name while the object itself
					// is what setValueAt receives.
					return super.getListCellRendererComponent(list,
							((FactDscrAttrValue) value).getName(), index,
							isSelected, cellHasFocus);
				}
			});
		}

		/**
		 * Getter для tableCellEditorComponent.
		 *
		 * @param table JTable
		 * @param value Object
		 * @param isSelected boolean
		 * @param row int
		 * @param column int
		 * @return Component
		 */
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			JComboBox comboBox = (JComboBox) getComponent();
			// The model is rebuilt from the attribute list on each edit, so it follows whatever
			// work() loaded last.
			comboBox.setModel(new ImmutableListModel(factDscrAttrs));
			comboBox.setSelectedItem(value);
			return comboBox;
		}
	}

	/**
	 * Cell editor для compos.
	 * 
	 */
	private class MyCellEditorCond extends DefaultCellEditor {
		/**
		 * Each list gives the operations allowed for one group of field types; the editor switches
		 * between these shared models by the row's field type.
		 */
		private ImmutableListModel comparesBoolean = new ImmutableListModel(
				new Object[] { Condition.Oper.EQUAL, Condition.Oper.NOT_EQUAL });
		private ImmutableListModel comparesNumber = new ImmutableListModel(
				new Object[] { Condition.Oper.EQUAL, Condition.Oper.NOT_EQUAL,
						Condition.Oper.GREATER, Condition.Oper.GREATER_EQUAL,
						Condition.Oper.LESS, Condition.Oper.LESS_EQUAL,
						Condition.Oper.ISNULL, Condition.Oper.ISNOTNULL, 
						Condition.Oper.ISNULLORZERO, Condition.Oper.ISNOTNULLNOTZERO});
		private ImmutableListModel comparesString = new ImmutableListModel(
				new Object[] { Condition.Oper.FULL_STRING,
						Condition.Oper.NOT_FULL_STRING,
						Condition.Oper.BEGIN_STRING,
						Condition.Oper.NOT_BEGIN_STRING,
						Condition.Oper.ANY_STRING,
						Condition.Oper.NOT_ANY_STRING,
						Condition.Oper.ISNULL, Condition.Oper.ISNOTNULL});
		private ImmutableListModel comparesDate = new ImmutableListModel(
				new Object[] { Condition.Oper.EQUAL, Condition.Oper.NOT_EQUAL,
						Condition.Oper.GREATER, Condition.Oper.GREATER_EQUAL,
						Condition.Oper.LESS, Condition.Oper.LESS_EQUAL,
						Condition.Oper.ISNULL, Condition.Oper.ISNOTNULL});
		private ImmutableListModel comparesOther = new ImmutableListModel(
				new Object[] { Condition.Oper.EQUAL, Condition.Oper.NOT_EQUAL,
						Condition.Oper.ISNULL, Condition.Oper.ISNOTNULL });

		/**
		 * Cell editor для compos.
		 * 
		 */
		private MyCellEditorCond() {
			super(new JComboBox());
			JComboBox comboBox = (JComboBox) getComponent();
			comboBox.setUI(new FixWidthComboBoxUI(0));
			comboBox.setMaximumRowCount(10);
			comboBox.setEditable(false);
			comboBox.setRenderer(new DefaultListCellRenderer() {
				/**
				 * Getter для listCellRendererComponent.
				 * 
				 * @param list JList
				 * @param value Object
				 * @param index int
				 * @param isSelected boolean
				 * @param cellHasFocus boolean
				 * @return Component
				 */
				public Component getListCellRendererComponent(JList list,
						Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					// Shows each operation by its localised label and an empty entry as blank
					// text.
					return super.getListCellRendererComponent(list, value == null ? "" : compares[((Condition.Oper) value)
							.ordinal()], index, isSelected, cellHasFocus);
				}
			});
		}

		/**
		 * Getter для tableCellEditorComponent.
		 *
		 * @param table JTable
		 * @param value Object
		 * @param isSelected boolean
		 * @param row int
		 * @param column int
		 * @return Component
		 */
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			JComboBox comboBox = (JComboBox) getComponent();
			// Набор операций сравнения зависит от типа поля.
			switch (innerFilter.getCondition(row).getFactDscrAttr().getType()) {
			case FieldTypes.INTEGER:
			case FieldTypes.DOUBLE:
				comboBox.setModel(comparesNumber);
				break;
			case FieldTypes.STRING:
			case FieldTypes.CLOB:
				comboBox.setModel(comparesString);
				break;
			case FieldTypes.BOOLEAN:
				comboBox.setModel(comparesBoolean);
				break;
			case FieldTypes.DATETIME:
				comboBox.setModel(comparesDate);
				break;
			default:
				comboBox.setModel(comparesOther);
			}
			// If the current operation is not in the chosen list, the combo box keeps its previous
			// selection.
			comboBox.setSelectedItem(value);
			return comboBox;
		}
	}

	/**
	 * Cell editor для values.
	 * 
	 */
	private class MyCellEditorValues extends DefaultCellEditor {
		/**
		 * Localised yes and no labels offered as the only choices for boolean fields.
		 */
		private ImmutableListModel booleanValues = new ImmutableListModel(
				new Object[] { LocaleResource.getString("boolean.yes"),
						LocaleResource.getString("boolean.no") });

		private MyCellEditorValues() {
			super(new JComboBox());
			JComboBox comboBox = (JComboBox) getComponent();
			comboBox.setUI(new FixWidthComboBoxUI(0));
			comboBox.setMaximumRowCount(10);
			// The value combo box lets the user type freely; the text is parsed in setValueAt, not
			// here.
			comboBox.setEditable(true);
		}

		/**
		 * Getter для tableCellEditorComponent.
		 *
		 * @param table JTable
		 * @param value Object
		 * @param isSelected boolean
		 * @param row int
		 * @param column int
		 * @return Component
		 */
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			JComboBox comboBox = (JComboBox) getComponent();
			// Editability is set again on every edit, because the one shared combo box is reused
			// across rows of different types.
			switch (innerFilter.getCondition(row).getFactDscrAttr().getType()) {
			case FieldTypes.BOOLEAN:
				// Логическое поле: выбор только из "да"/"нет".
				comboBox.setEditable(false);
				comboBox.setModel(booleanValues);
				break;
			default:
				comboBox.setEditable(true);
				// Other fields get a fresh model of the recent values, so entries added by
				// setValueAt appear in the next edit.
				comboBox.setModel(new DefaultComboBoxModel<Object>(values.toArray()));
			}
			// Preselects the displayed text so an unchanged edit writes the same value back.
			comboBox.setSelectedItem(value);
			return comboBox;
		}
	}
}
