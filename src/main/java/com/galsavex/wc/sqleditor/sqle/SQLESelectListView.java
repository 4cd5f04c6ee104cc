package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.StringContainer;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.partquerys.SQLGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class SQLESelectListView extends JPanel
{
	//Цвет левого столбца
	private final Color BGLEFTCOLOR = Color.lightGray;
	
	//Классы значений ячеек группировки и сортировки
	private class GroupContainer
	{
		private String value;
		GroupContainer(String value)
		{
			this.value = value;
		}
		
		public String toString()
		{
			return value;
		}
		
		/**
		 * Equality is by text alone, so a container built from a function name equals the constant
		 * with the same text.
		 */
		public boolean equals(Object o)
		{
			if(!(o instanceof GroupContainer)) return false;
			return ((GroupContainer)o).value.equals(this.value);
		}
	}
	private class SortContainer
	{
		private String value;
		SortContainer(String value)
		{
			this.value = value;
		}
		
		public String toString()
		{
			return value;
		}
		
		public boolean equals(Object o)
		{
			if(!(o instanceof SortContainer)) return false;
			return ((SortContainer)o).value.equals(this.value);
		}
	}
	
	//Перечисления для обозначения группировок и сортировок
	private GroupContainer NO_GROUP = new GroupContainer("");
	private GroupContainer GROUP_GROUP = new GroupContainer("\u0413\u0440\u0443\u043f\u043f\u0438\u0440\u043e\u0432\u043a\u0430");
	private GroupContainer SUM_GROUP = new GroupContainer("Sum");
	private GroupContainer AVG_GROUP = new GroupContainer("Avg");
	private GroupContainer MIN_GROUP = new GroupContainer("Min");
	private GroupContainer MAX_GROUP = new GroupContainer("Max");
	private GroupContainer COUNT_GROUP = new GroupContainer("Count");
	
	private SortContainer ASC_SORT = new SortContainer("\u043f\u043e \u0432\u043e\u0437\u0440\u0430\u0441\u0442\u0430\u043d\u0438\u044e");
	private SortContainer DESC_SORT = new SortContainer("\u043f\u043e \u0443\u0431\u044b\u0432\u0430\u043d\u0438\u044e");
	private SortContainer NO_SORT = new SortContainer("");
	
	//Таблица в которой происходит отображение/редактирование данных Select листа
	private CustomCellTable selectTable;
	private CustomCellTableModel selectTableModel;
	
	//Всплывающее меню 
	private JPopupMenu menu;
	
	//Названия для колонок
	private Vector columnNames;
	
	//Выпадающие списки в ячейках
	private JComboBox groupBox;
	private JComboBox sortBox;
	private JComboBox tableBox;
	private JComboBox fieldsBox;
	
	//Экземпляры класов пустых таблицы и поля
	private SQLEFrom emptyFrom;
	private SQLEField emptyField;
	
	//Список полей, для которых уже установлена группировка 'Group'.
	//На одно поле SQLField устанавливается не больше одной такой группировки,
	//для повторных вхождений поля в критерии Group будет установлена NO_GROUP.
	private ArrayList existGroup;
	
	//Номер столбца, который надо удалить
	private int columnToDelete;
	
	//Фабрика
	private SQLEFactory factory;
	//===

	//Конструктор
	public SQLESelectListView(SQLEFactory factory)
	{
		// The blank objects must exist before createGui, which initialises them and puts them into
		// the combo boxes.
		this.factory = factory;
		emptyFrom = new SQLEFrom(new SQLField("",""), factory);
		emptyField = new SQLEField(new SQLField("",""), factory);
		
		createGui();
	}
	//===
	
	//Создание элементов интерфейса	
	private void createGui()
	{
		this.setLayout(new BorderLayout());
		
		selectTableModel = new CustomCellTableModel();
		selectTable = new CustomCellTable(selectTableModel);
		selectTable.useSpecEditors(true);
		selectTable.useSpecRenderers(true);
		
		selectTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		//Структура для названий столбцов
		columnNames = new Vector(10);

		//Структура для колонок типа  GroupCellEditor
		Vector groupColumn = new Vector(6);
		groupColumn.add(NO_GROUP);
		groupColumn.add(GROUP_GROUP);
		groupColumn.add(SUM_GROUP);
		groupColumn.add(AVG_GROUP);
		groupColumn.add(MIN_GROUP);
		groupColumn.add(MAX_GROUP);
		groupColumn.add(COUNT_GROUP);
		
		//Структура для колонок типа SortCellEditor
		Vector sortColumn = new Vector(3);
		sortColumn.add(NO_SORT);
		sortColumn.add(ASC_SORT);
		sortColumn.add(DESC_SORT);		
		
		//Заполнить JComboBox для типа GroupCellEditor
		groupBox = new JComboBox(groupColumn);
		
		//Заполнить JComboBox для типа SortCellEditor
		sortBox = new JComboBox(sortColumn);	
		
		//Создаем JComboBox для таблиц
		tableBox = new JComboBox();
		
		//Создаем JComboBox для полей
		fieldsBox = new JComboBox();
	
		
		//Инициализируем пустой объект таблицы
		emptyFrom.setTable("");
		emptyFrom.setField("");
		
		//Инициализируем пустой объект поля
		emptyField.setField("");
		emptyField.setTable("");
				
		//Устанавливаем специальные редакторы ячеек для всей таблицы
		selectTable.setSpecEditor(GroupContainer.class, new DefaultCellEditor(groupBox));
		selectTable.setSpecEditor(SortContainer.class, new DefaultCellEditor(sortBox));
		selectTable.setSpecEditor(SQLEFrom.class, new DefaultCellEditor(tableBox));
		selectTable.setSpecEditor(SQLEField.class, new FieldsCellEditor(fieldsBox));
		
		
		//Устанавливаем специальные рендеры для ячеек всей таблицы
		StringCellRenderer scr = new StringCellRenderer();
		
		selectTable.setSpecRenderer(GroupContainer.class, scr);
		selectTable.setSpecRenderer(SortContainer.class, scr);
		selectTable.setSpecRenderer(SQLEFrom.class, scr);
		selectTable.setSpecRenderer(SQLEField.class, scr);
		
		selectTable.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent me)
			{
				// Exact equality means a right press with Shift, Ctrl or Alt held does not open
				// the menu.
				if(me.getModifiers() == InputEvent.BUTTON3_MASK) //Правая кнока мыши
				{
					columnToDelete= selectTable.columnAtPoint(me.getPoint());//Запомнить на каком столбце вызвали popup menu
					getPopupMenu().show(selectTable, me.getX(), me.getY());
				}
			}
		});
		//Добавляем TableModelListener который добавит чистую колонку если запись была 
		//добавлена последней в Select лист
		selectTableModel.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				// getFirstRow and getColumn can be -1 for header or whole-row events. The checks
				// below keep such events from resetting fields or adding columns.
				int row = e.getFirstRow();
				int column = e.getColumn();
				
				//Если изменили таблицу в столбце, который не является первым,
				//сбрасываем в настройках поле на пустой элемент
				if( (row == 0)  && (column > 0) )
				{
					Object tableSettings = selectTableModel.getValueAt(row, column);
					if( (tableSettings != null) && (tableSettings instanceof SQLEFrom) )
					{
						// This setValueAt fires another event for row 1, so the listener runs
						// again before this call returns.
						selectTableModel.setValueAt(emptyField,1, column);
					}
				}
					
				
				//Если добавляем запись в самом конце селект листа то добавить
				//еще одну чистую ячейку
				if( (row > -1) && (column > -1) )
				{
					addEmptyColumn();
				}
			}
		});

		this.add(new JScrollPane(selectTable), BorderLayout.CENTER);
	}
	//===
	
	//Получить поп ап меню таблицы
	public JPopupMenu getPopupMenu()
	{
		// The menu is created once and reused. columnToDelete is set by the mouse listener before
		// each show.
		if(menu == null)
		{
			menu = new JPopupMenu();
			
			JMenuItem deleteColumn = new JMenuItem("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u0441\u0442\u043e\u043b\u0431\u0435\u0446");
			deleteColumn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int tmpColumn = getNewColumnCount();

					//Если столбец не первый
					//И если в таблице больше одной колонки
					//И если удаляя колонку остаются полностью пустые колонки (к примеру чистая колонка и удаляемая)
					//тогда удаление не выполняется
					if( 	(columnToDelete > 0) && 
							(selectTable.getColumnCount() > 1) &&
							!( 	( // и если новый номер столбца равен количеству столбцов -1 и
								  (tmpColumn == (selectTable.getColumnCount() - 1)) 
							  	) 
							  && 
							    ( // и номер удаляемого столбца это последняя ячейка 
								  (columnToDelete == tmpColumn) 
							     )	
							 )
						)
					{
						selectTableModel.removeColumn(columnToDelete);
						selectTableModel.initEditMatrix();//при удалении столбца таблица вся редактируемая, сохранить флаги
						selectTableModel.setColumnEditable(0, false);
						selectTable.updateUI();
					}
				}
			});
			
			menu.add(deleteColumn);
		}
		
		return menu;
	}
	//===
	
	//Установка модели данных в таблицу
	public void setModel(SQLSelect selectModel)
	{
		// Reset on each load, so getGroup marks GROUP_GROUP afresh for the new model.
		existGroup = null;
		
		//Обновить списки таблиц и полей перед тем как заполнить их в таблицу настроек
		updateTables();
		
		Vector selectVector = new Vector(5);										//Итоговая дата для таблицы
		
		Vector tableVector = new Vector(10);
		StringContainer cont = new StringContainer("\u0422\u0430\u0431\u043b\u0438\u0446\u0430");
		cont.setBColor(BGLEFTCOLOR.getRGB());
		tableVector.add(cont);
		Vector fieldVector = new Vector(10);
		cont = new StringContainer("\u041f\u043e\u043b\u0435");
		cont.setBColor(BGLEFTCOLOR.getRGB());
		fieldVector.add(cont);
		Vector aliasVector = new Vector(10);
		cont = new StringContainer("\u0410\u043b\u0438\u0430\u0441");
		cont.setBColor(BGLEFTCOLOR.getRGB());
		aliasVector.add(cont);
		Vector sortVector = new Vector(10);
		cont = new StringContainer("\u0421\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u043a\u0430");
		cont.setBColor(BGLEFTCOLOR.getRGB());
		sortVector.add(cont);
		Vector groupVector = new Vector(10);
		cont = new StringContainer("\u0413\u0440\u0443\u043f\u043f\u043e\u0432\u0430\u044f \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u044f");
		cont.setBColor(BGLEFTCOLOR.getRGB());
		groupVector.add(cont);
		
		// Row order here fixes the indices used everywhere else: 0 table, 1 field, 2 alias, 3
		// sort, 4 group. Column 0 holds only the labels.
		selectVector.add(tableVector);
		selectVector.add(fieldVector);
		selectVector.add(aliasVector);
		selectVector.add(sortVector);
		selectVector.add(groupVector);
		
		//Получить элементы Select листа
		List sqleSelectElements = selectModel.getSelectList().getSqlSelectElements();
		
		//Получить списки с сортировками и группировками
		List sqleSort = new ArrayList();
		if(selectModel.getOrder() != null) sqleSort = (List)selectModel.getOrder();
		List sqleGroup = new ArrayList();
		if(selectModel.getGroup() != null) sqleGroup = (List)selectModel.getGroup();
		//Инициализировать перечисления и таблицы, полями и алиасами из эл
		//ементов списка полей
		//Начиная с 1-го индекоа, так как 0-ой чистый
		SQLElement sqleE;
		SQLField sqleF;
		SQLEFrom sqleT;				
		
		GroupContainer groupContainer;
		
		int count = sqleSelectElements.size();
		int length = count;
		if(length < 10) length = 10;
		// At least 10 data columns are built, and any beyond the select elements are padded with
		// the blank table and field. With 3 select elements this gives 10 data columns plus the
		// label column, 11 in all.
		for(int x = 0; x < (length); x++)
		{	
			groupContainer = null;
			sqleE = null;
			sqleF = null;
			sqleT = null;
			String alias = "";
	
			if(x < sqleSelectElements.size())
		    {   
			    sqleE = (SQLElement)sqleSelectElements.get(x);
			    // An element with ID 3 is read as a function whose first argument is the field,
			    // and ID 7 as an alias over a field. Anything else must be a SQLField or the cast
			    // throws.
			    if(sqleE.GetElementID() == SQLElement.idSQLFunc)
			    {
			    	sqleF = (SQLField)((SQLFunc)sqleE).getArgs().get(0);
			    	groupContainer = new GroupContainer(((SQLFunc)sqleE).getName());
			    }
				else if(sqleE.GetElementID() == SQLElement.idSQLAlias)
				{
					sqleF = (SQLField)((SQLAlias)sqleE).getElement();
					alias = ((SQLAlias)sqleE).getAlias();
				}
				else
				{
					sqleF = (SQLField)sqleE;
				}
		
				sqleT = factory.getSQLEFrom(sqleF.getTable());
		    }
			else
			{
				// Padding columns get the shared blank objects, which getSelectList, getGroup and
				// getOrder recognise by identity and skip.
				sqleF = emptyField;
				sqleT = emptyFrom;
			}
			
			tableVector.add(sqleT);
			fieldVector.add(sqleF);
			aliasVector.add(alias);
			sortVector.add(getOrder(sqleSort, sqleF));
			groupVector.add(getGroup(sqleGroup, sqleF, groupContainer));
		}
				
		//Текст для названий столбцов
		columnNames.clear();
		// One header per data column plus one for the label column, so the header count matches
		// the length of each row vector.
		for(int x = 0; x < length + 1; x++) columnNames.add("");
		
		//Заполнить таблицу данными, первый столбец не редактируется
		selectTableModel.setDataVector(selectVector, columnNames);
		selectTableModel.setColumnEditable(0, false);
	
		selectTable.updateUI();
	}
	//===

	//Получить тип сортировки поля. Берется из структыры с сортировкой 
	//которую извлекли из модели SQLSelect
	//и возвращается тип сортировки установленный его для данного поля
	private SortContainer getOrder(List sqleSort, SQLField w)
	{
		SQLOrderElement order = null;
		for(int x = 0; x < sqleSort.size(); x++)
		{
			order = (SQLOrderElement)sqleSort.get(x);	
			// The first order element matching the field decides, and later duplicates are
			// ignored.
			if(((Object)order.getElement()).equals(w))
			{
				if(order.isAsc()) return ASC_SORT;
				else return DESC_SORT;
			}
		}
		
		return NO_SORT;
	}
	//===
	
	//Получить тип группировки поля. Берется из структыры с группировкой 
	//которую извлекли из модели SQLSelect
	//и возвращается тип группы
	private GroupContainer getGroup(List sqleGroup, SQLField w, GroupContainer cont)
	{
		//Если группировка обозначена явно функцией SQLFunc
		//Синтаксис AVG(field)
		if(cont != null)
		{
			// A function name is kept only if it matches one of the combo items by text, case
			// included. Otherwise the group list decides.
			if((((DefaultComboBoxModel)groupBox.getModel()).getIndexOf(cont)) > -1) return cont;
		}
		
		//Если группировка смоделирована по существованию поля в критерии Group
		//То есть в таблицу будет выведена группировка Group
		//SQL Запрос будет иметь такое представление:
		//	SELECT field....
		//	GROUP BY field
		//В таблице будет стоять Grouping
		//На одно поле SQLField не может быть больше одной такой группировки 
		for(int x = 0; x < sqleGroup.size(); x++)
		{	
			if(((SQLField)sqleGroup.get(x)).equals(w))
			{
				//Что-бы на одно поле не было больше одной функции Group
				//существует такая коллекция. То есть если в ней уже имеются
				//такая функция на данное поле SQLField, то она устновлена больше не будет,
				//а будет установлена группировка NO_GROUP
				if( (existGroup != null) && (existGroup.contains(w)) )
				{
					continue;
				}
				
				if(existGroup == null)
				{
					existGroup = new ArrayList();
				}
				
				//Если группировки Group в списке не имеется то запомнить ее на этом поле
				existGroup.add(w);
				
				return GROUP_GROUP;
			}
		}
			
		return NO_GROUP;
	}
	//===
	
	//Обновить combo boxes для table
	public void updateTables()
	{
		tableBox.removeAllItems();
		fieldsBox.removeAllItems();
		
		// The blank entries go first, so index 0 of each list is the empty choice. fieldsBox
		// gathers the fields of every table, and FieldsCellEditor narrows it per column.
		tableBox.addItem(emptyFrom);
		fieldsBox.addItem(emptyField);
		
		List fEditors = factory.getFromAndJoinView().getFromList();
		
		for(int x = 0; x < fEditors.size(); x++)
		{
			//Строка с таблицами
			SQLEFrom t = (SQLEFrom)fEditors.get(x);
			//Добавить поля таблицы
			List fields = factory.getStrategyClient().getFromFields(t);
			for(int w = 0; w < fields.size(); w++)
			{
				fieldsBox.addItem(fields.get(w));
			}
			
			tableBox.addItem(t);
		}
	}
	//===
	
	//Добавить поле в Select лист
	public void addSelectField(SQLField field)
	{
		int number = getNewColumnCount();
		
		if (number > (selectTableModel.getColumnCount() - 1))
		{
			// When no free column exists, the new field goes into a newly appended column.
			selectTableModel.addColumn("");
			selectTableModel.initEditMatrix(); //при добавлении столбца таблица вся редактируемая, сохранить флаги
			selectTableModel.setColumnEditable(0, false);
		}
		
		SQLEFrom dummyFrom = factory.getSQLEFrom(field.getTable());
		selectTable.setValueAt(dummyFrom, 0, number);
		selectTable.setValueAt(field, 1, number);
		selectTable.setValueAt("", 2, number);
		selectTable.setValueAt(NO_SORT, 3, number);
		selectTable.setValueAt(NO_GROUP, 4, number);
		
		// Selecting the column just filled lets addEmptyColumn treat it as the last filled one and
		// append a fresh blank column after it.
		selectTable.getColumnModel().getSelectionModel().setSelectionInterval(number, number); 
		
		addEmptyColumn();
		
		selectTable.updateUI();
	}
	//===
	
	//Добавить чистую колонку
	private void addEmptyColumn()
	{
		int selected = selectTable.getSelectedColumn();
		
		int nc = getNewColumnCount();
		
		//Если текущий редактируемый столбец последний и надо добавить новый
		if(		( nc > (selectTable.getColumnCount() - 1) ) &&
				( nc == (selected + 1) )
		)
		{
			selectTableModel.addColumn("");
			selectTableModel.initEditMatrix();//при добавлении столбца таблица вся редактируемая, сохранить флаги
			selectTableModel.setColumnEditable(0, false);
			
			selectTable.setValueAt(emptyFrom, 0, nc);
			selectTable.setValueAt(emptyField, 1, nc);
			selectTable.setValueAt("", 2, nc);
			selectTable.setValueAt(NO_SORT, 3, nc);
			selectTable.setValueAt(NO_GROUP, 4, nc);
			
			selectTable.updateUI();
		}
	}
	//===
	
	//Взять номер колонки в которой можно добавить новое поле SQLField или SQLEField
	private int getNewColumnCount()
	{
		int x;
		for(x = 0; x < selectTable.getColumnCount(); x++)
		{
			// Returns the first column whose table and field cells are both null or blank. If none
			// is free it returns getColumnCount(), one past the last column.
			if	(
					(
						(selectTable.getValueAt(0, x) == null ) ||
						selectTable.getValueAt(0, x).equals(emptyFrom))
						&&
						(
						(selectTable.getValueAt(1, x) == null ) ||
						(selectTable.getValueAt(1, x).equals(emptyField))
					)
				)
			{
				break;
			}
		}
		
		return x;
	}
	//===
	
	//Взять значение Select листа
	public SQLSelectList getSelectList()
	{
		SQLSelectList sl = new SQLSelectList();
		
		SQLElement element = null;
		Object table = null;
		Object field = null;
		Object alias = null;
		Object group = null;
		//Начиная со столбца 1 (они нумеруются с 0) в столбце
		//храняться данные о селект листе
		for(int x = 0; x < selectTable.getColumnCount(); x++)
		{
			table = selectTable.getValueAt(0, x);
			field = selectTable.getValueAt(1, x);
			alias = selectTable.getValueAt(2, x);
			group = selectTable.getValueAt(4, x);
			
			// Column 0 holds StringContainer labels, so the instanceof checks skip it. Blank cells
			// are compared by identity here, while getNewColumnCount uses equals.
			if( 
					(table == null) ||
					(field == null) ||
					!(table instanceof SQLEFrom) ||
					!(field instanceof SQLEField) ||
					(table == emptyFrom) ||
					(field == emptyField)
			  )
			{
				continue;
			}
			
			// The table alias takes precedence over the table name when it is set.
			String t = ((SQLEFrom)table).getAlias();
			if(t == null) t = ((SQLEFrom)table).getTable();
			
			SQLField f = new SQLField(t, ((SQLEField)field).getField());
			// An empty alias gives the bare field, and any other text wraps it in SQLAlias.
			if("".equals(alias)) element = f;
			else element = new SQLAlias(f, (String)alias);
			
			//Если группировка обозначена явно функцией SQLFunc
			//Синтаксис AVG(field)
			if( group.equals(GROUP_GROUP) || group.equals(NO_GROUP) )
			{
				sl.add(element);
			}
			else
			{
				SQLElement func = new SQLFunc(((GroupContainer)group).value, new SQLElement[]{element});
				sl.add(func);
			}
		}
		
		return sl;
	}
	//===
	
	//Взять значение Group
	public SQLGroup getGroup()
	{
		SQLGroup gr = null;
		
		SQLField field = null;
		Object table = null;
		Object field_s = null;
		Object group = null;
		//Начиная со столбца 1 (они нумеруются с 0) в столбце
		//храняться данные о селект листе
		for(int x = 0; x < selectTable.getColumnCount(); x++)
		{
			table = selectTable.getValueAt(0, x);
			field_s = selectTable.getValueAt(1, x);
			group = selectTable.getValueAt(4, x);
			
			if( 
					(table == null) ||
					(field_s == null) ||
					!(table instanceof SQLEFrom) ||
					!(field_s instanceof SQLEField) ||
					(table == emptyFrom) ||
					(field_s == emptyField)
			  )
			{
				continue;
			}
			
			// The table alias takes precedence over the table name when it is set, as in
			// getSelectList.
			String t = ((SQLEFrom)table).getAlias();
			if(t == null) t = ((SQLEFrom)table).getTable();
			field = new SQLField(t, ((SQLEField)field_s).getField());
			
			//В критерий Group попадают только поля с группировкой 'Group'
			if( group.equals(GROUP_GROUP) )
			{
				// The result stays null when no column has GROUP_GROUP.
				if(gr == null) gr = new SQLGroup();
				
				try 
				{
					gr.add((SQLField)field.clone());
				} 
				catch (CloneNotSupportedException e)
				{
					// A field that cannot be cloned is left out of the group.
					e.printStackTrace();
				}
			}
		}
		
		return gr;
	}
	//===
	
	//Взять значение Sort
	public SQLOrder getOrder()
	{
		// This stays null when no column has a sort, so callers get null rather than an empty
		// SQLOrder.
		SQLOrder od = null;
		
		SQLField field = null;
		Object table = null;
		Object field_s = null;
		SQLOrderElement orelem = null;
		Object sort = null;
		//Начиная со столбца 1 (они нумеруются с 0) в столбце
		//храняться данные о селект листе
		for(int x = 0; x < selectTable.getColumnCount(); x++)
		{
			table = selectTable.getValueAt(0, x);
			field_s = selectTable.getValueAt(1, x);
			sort = selectTable.getValueAt(3, x);
			
			if( 
					(table == null) ||
					(field_s == null) ||
					!(table instanceof SQLEFrom) ||
					!(field_s instanceof SQLEField) ||
					(table == emptyFrom) ||
					(field_s == emptyField)
			  )
			{
				continue;
			}
			
			String t = ((SQLEFrom)table).getAlias();
			if(t == null) t = ((SQLEFrom)table).getTable();
			field = new SQLField(t, ((SQLEField)field_s).getField());
			
			//Поля без сортировки в критерий Sort не попадают
			if(sort.equals(ASC_SORT))
			{
				orelem = new SQLOrderElement(true, field);
			}
			else if(sort.equals(DESC_SORT))
			{
				orelem = new SQLOrderElement(false, field);
			}
			else 
			{
				continue;
			}	
			
			if(orelem != null)
			{
				if(od == null) od = new SQLOrder();
				od.add(orelem);
			}
		}	
		
		return od;
	}
	//===
	
	//Редактор ячеек полей: заполняет выпадающий список полями выбранной в столбце таблицы
	private class FieldsCellEditor extends DefaultCellEditor
	{
		FieldsCellEditor(JComboBox fieldsBox)
		{
			super(fieldsBox);		
		}

		public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column)
		{
			//Если мысь нажата при создании ячейки на поле в таблице то получить исходный 
			//сборник полей из таблицы и использовать этот сборник в выпадающем списке
			//Таблица не должна быть пустой
			Object mo = table.getValueAt(0, column);
			if( 
					(mo != null) &&
					(mo instanceof SQLEFrom) 
			  ) 
			{
					// The shared fieldsBox is refilled each time editing starts, so the list
					// reflects the table chosen in row 0 of this column. A blank table leaves only
					// emptyField.
					fieldsBox.removeAllItems();
					
					if(!((SQLEFrom)mo).getTable().equals(""))
					{
						List f = factory.getStrategyClient().getFromFields((SQLEFrom)mo);
						for(int u = 0; u < f.size(); u++)
						{
							fieldsBox.addItem(f.get(u));
						}
					}
					else fieldsBox.addItem(emptyField);
			}
			
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}
	};
}
