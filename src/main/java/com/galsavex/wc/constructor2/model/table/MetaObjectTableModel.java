/*
 * Applies an edit to a cell of a meta-object table, where each row is one object and each column
 * one of its fields. setValueAt follows the same path as the form table model. It stores the cell,
 * unwraps container values, and refuses duplicate inner-type flags or duplicate key-like logical
 * types by restoring the old cell. Otherwise it records the edit, writes the field, saves through
 * the kernel's super meta-model manager and fires editMetaField.
 */
package com.galsavex.wc.constructor2.model.table;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.controller.command.EditFieldCommand;
import com.galsavex.wc.constructor2.view.MetaObjectTable;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.swing.component.table.container.CLOBContainer;
import com.galsavex.wc.swing.component.table.container.DecryptionContainer;
import com.galsavex.wc.swing.component.table.container.LinkContainer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * Класс, который является основной моделью таблицы с набором метаобъектов.
 *
 */
public class MetaObjectTableModel extends DefaultTableModel
{

	/**
	 * Supplies the row's meta-object and the cell value from before the edit.
	 */
	private MetaObjectTable table;
	private EditFieldCommand editCommand = new EditFieldCommand();
	private boolean isChanged = false;

	/**
	 * Основной конструктор
	 *
	 * @param parent - таблица с метаобъетами
	 */
	public MetaObjectTableModel(MetaObjectTable parent)
	{
		table = parent;
	}

	/**
	 * Метод установки значения в ячейку
	 * Происходит необходимая конвертация в рамках поддерживаемых типов
	 *
	 * @param value  - значение для установки
	 * @param row    - строка
	 * @param column - столбец
	 */
	public void setValueAt(Object value, int row, int column)
	{
		// row is a model index, so it is mapped through the sorter's viewIndex before reading from
		// the table; this keeps the old value tied to the same object when the view is sorted.
		Object old = table.getValueAt(table.getSorter().viewIndex(row), column);
		super.setValueAt(value, row, column);

		MetaObject obj = table.getMetaObject(row);
		// Any pending edit object is cleared; this model takes its object only from the table row.
		Kernel.getInstance().setEditObject(null);
		Object fieldVal;
		if (value instanceof LinkContainer)
		{
			fieldVal = new Integer(((MetaObject) ((LinkContainer) value).getLink()).getId());
		}
		else if (value instanceof CLOBContainer)
		{
			fieldVal = ((CLOBContainer) value).getData();
		}
		else if (value instanceof DecryptionContainer)
		{
			fieldVal = new Integer(((DecryptionContainer) value).getType());
		}

		else
		{
			fieldVal = value;
		}
		isChanged = false;
		// Here the column picks the field. A value equal to the stored one ends the call with
		// isChanged false.
		if (!(obj.getMetaObjectFieldValue(column)).equals(fieldVal))
		{
			//дополнительные проверки для таблиц
			if (obj instanceof TableFieldValue)
			{
				//проверка на уникальность столбца в поле АРМ
				if (column == 5 && ((Boolean) fieldVal).booleanValue())
				{
					List fields = ((TableFieldValue) obj).getTable().getTableFields();
					for (int i = 0; i < fields.size(); i++)
					{
						TableFieldValue f = (TableFieldValue) fields.get(i);
						// Column 5 holds the inner-type flag, which may be on for only one field
						// of the owning table; setting it while another field has it restores the
						// old cell.
						if (f != obj && f.isInnerType())
						{
							JOptionPane.showMessageDialog(Kernel.getInstance().getMainFrame(), "Разграничение уже стоит у одного из полей данной таблицы. Сначала снимите его.", "Ошибка", JOptionPane.ERROR_MESSAGE);
							super.setValueAt(old, row, column);
							return;
						}
					}
				}
				// Column 8 holds the logical type. PK_AUTO and PK_NOAUTO are treated as one type,
				// so setting either while another field has the other is refused.
				if (column == 8 && (FieldLogicalType.valueById(fieldVal) != FieldLogicalType.ORDINARY && !FieldLogicalType.valueById(fieldVal).isFk()))
				{
					//проверка на уникальность логического типа поля

					List fields = ((TableFieldValue) obj).getTable().getTableFields();
					for (int i = 0; i < fields.size(); i++)
					{
						TableFieldValue f = (TableFieldValue) fields.get(i);
						if (!obj.equals(f))
						{
							FieldLogicalType t = FieldLogicalType.valueById(fieldVal);
							FieldLogicalType log = f.getLogicalType();
							if (f != obj && ((log == t) || (t == FieldLogicalType.PK_AUTO && log == FieldLogicalType.PK_NOAUTO) || (t == FieldLogicalType.PK_NOAUTO && log == FieldLogicalType.PK_AUTO)))
							{
								JOptionPane.showMessageDialog(Kernel.getInstance().getMainFrame(), "Данный логический тип уже стоит у одного из полей этой таблицы. Сначала измените его.", "Ошибка", JOptionPane.ERROR_MESSAGE);
								super.setValueAt(old, row, column);
								return;
							}
						}
					}
				}
			}
			{
				// isChanged becomes true before the save, so it stays true even when the update
				// below fails.
				isChanged = true;
				// Records object, column, old cell value and new cell value before the field is
				// written.
				editCommand.create(obj, column, old, value);
				obj.setMetaObjectFieldValue(column, fieldVal);
				try
				{
					// Saved through the kernel-wide manager, not the object's own. On
					// MetaException the error is shown and no event is fired, though the field and
					// the cell keep the new value.
					Kernel.getInstance().getSuperMetaModelManager().update(obj);
				}
				catch (MetaException ex)
				{
					Kernel.getInstance().showError(ex);
					return;
				}
				ArrayList modifyInfo = new ArrayList(3);
				modifyInfo.add(obj);
				modifyInfo.add(new Integer(column));
				modifyInfo.add(value);
				// The source tag metatablemodel lets listeners tell this model's edits from the
				// form model's.
				Kernel.getInstance().getChangeCenter().firePropertyChange("editMetaField", "metatablemodel", modifyInfo);
			}
		}


	}

	public boolean isChanged()
	{
		return isChanged;
	}
}
