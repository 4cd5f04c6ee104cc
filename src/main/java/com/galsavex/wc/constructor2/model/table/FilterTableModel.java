package com.galsavex.wc.constructor2.model.table;

import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.constructor2.view.FilterDialog;
import com.galsavex.wc.constructor2.view.FindDialog;
import com.galsavex.wc.sqleditor.filter.Condition;
import com.galsavex.wc.sqleditor.filter.SqlFilter;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.util.FieldTypes;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class FilterTableModel extends DefaultTableModel
{
	private SqlFilter filter;
	private Condition cond;
	private Vector columnNames;
	private EscapeDialog parent;

	/**
	 * Основной конструктор
	 *
	 * @param parent     - диалог, в котором находится таблица
	 * @param columnList - список заголовков таблицы
	 */
	public FilterTableModel(EscapeDialog parent, Vector columnList)
	{
		this.parent = parent;
		this.columnNames = columnList;
	}

	/**
	 * Устанавливает текущий объект фильтра
	 *
	 * @param filter - текущий фильтр
	 */
	public void setFilter(SqlFilter filter)
	{
		this.filter = filter;
	}

	/**
	 * Устанавливает текущее условие фильтра
	 *
	 * @param cond - текущее условие фильтра
	 */
	public void setCondition(Condition cond)
	{
		this.cond = cond;
	}

	public String getColumnName(int col)
	{
		return (String) columnNames.get(col);
	}

	public int getColumnCount()
	{
		return columnNames.size();
	}

	public int getRowCount()
	{
		// A set single condition takes precedence over the filter, so the table then has exactly
		// one row whatever the filter holds. With neither set the table is empty.
		if (cond != null)
		{
			return 1;
		}
		else if (filter == null)
		{
			return 0;
		}
		else
		{
			return filter.getConditions().size();
		}
	}

	/**
	 * Возвращает текущее условие фильтра
	 *
	 * @return текущее условие фильтра
	 */
	public Condition getCondition()
	{
		return cond;
	}

	public Object getValueAt(int row, int column)
	{
		// In single-condition mode the row index is ignored; columns 0 to 3 give field,
		// comparison, value and union of that condition.
		if (cond != null)
		{
			switch (column)
			{
				case 0:
					// The field is shown by its localized header, looked up under "tablehead."
					// plus the lowercased field name.
					return LocaleResources.getString("tablehead." + cond.getFieldValue().toLowerCase());
				case 1:
					return cond.getCompare(cond.getCompareType());
				case 2:
					return cond.getValue();
				case 3:
					return cond.getUnionString();
			}
		}
		Vector rowVector = (Vector) filter.toVector().get(row);
		return rowVector.get(column);
	}

	/**
	 * Метод установки значения в ячейку
	 * Ячейка задается состоянием всех параметров фильтра
	 * Производится уточнение типа параметра(компаратора, значения, типа значения, типа объединения условий)
	 *
	 * @param value  - значение,полученное из ячейки
	 * @param row    - строка
	 * @param column - столбец
	 */
	public void setValueAt(Object value, int row, int column)
	{
		Condition thiscond = null;
		if (cond != null)
		{
			thiscond = cond;
		}
		else
		{
			thiscond = filter.getCondition(row);
		}

		switch (column)
		{
			case 0:
				String fields[] = thiscond.getMetaObject().getMetaObjectFieldNames();
				for (int i = 0; i < fields.length; i++)
				{
					// The cell holds a localized name, so it is mapped back to a field index by
					// localizing every field name of the meta object and comparing.
					if (LocaleResources.getString("tablehead." + fields[i].toLowerCase()).equals(value))
					{
						// Only a real change of field resets the condition; picking the same field
						// again keeps its comparison and value.
						if (!value.equals(LocaleResources.getString("tablehead." +
							thiscond.getFieldValue().toLowerCase())))
						{

							thiscond.setFieldNum(i);
							int fldType = (thiscond.getMetaObject().getMetaObjectFieldTypes())[i];
							// A newly picked field gets a default comparison by its type, COMPLETSTRING
							// for STRING and CLOB and EQUALITY otherwise, and the field's current value
							// as value.
							if (fldType == FieldTypes.STRING || fldType == FieldTypes.CLOB)
							{
								thiscond.setCompareType(Condition.COMPLETSTRING);
							}
							else
							{
								thiscond.setCompareType(Condition.EQUALITY);
							}
							thiscond.setValue(thiscond.getMetaObject().getMetaObjectFieldValue(i));
							if (parent instanceof FilterDialog)
							{
								((FilterDialog) parent).updateFilterTable(thiscond);
							}
							else if (parent instanceof FindDialog)
							{
								((FindDialog) parent).updateFindTable(thiscond);
							}
						}

						// Stops at the first field whose localized name matches.
						break;
					}
				}
				break;
			case 1:
				thiscond.setCompareType(thiscond.getCompare(value.toString()));
				break;
			case 2:
				int type = (thiscond.getMetaObject().getMetaObjectFieldTypes())[thiscond.getFieldNum()];
				switch (type)
				{
					case FieldTypes.INTEGER:
						// Text is converted by field type; for INTEGER and DOUBLE, non-numeric text
						// throws NumberFormatException. Unlisted types leave the value unchanged.
						thiscond.setValue(new Integer((String) value));
						break;
					case FieldTypes.STRING:
						thiscond.setValue((String) value);
						break;
					case FieldTypes.BOOLEAN:
						thiscond.setValue(value);
						break;
					case FieldTypes.DOUBLE:
						thiscond.setValue(new Double((String) value));
						break;
					case FieldTypes.CLOB:
						thiscond.setValue((String) value);
						break;
				}
				break;
			case 3:
				// Only the exact string "и" selects union type 0; any other value gives 1.
				thiscond.setUnionType((value.equals("и") ? 0 : 1));
				break;
		}
	}
}
