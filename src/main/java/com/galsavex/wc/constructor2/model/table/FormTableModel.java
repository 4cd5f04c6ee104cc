/*
 * Applies an edit to a form-table cell, where each row stands for one field of a single
 * meta-object. setValueAt stores the cell first, then reduces container values to the field's raw
 * value. It refuses a second isInnerType field or a duplicate key-like logical type by restoring
 * the old cell. Otherwise it records the edit, writes the field, saves the object through its own
 * meta-model manager and fires an editMetaField change.
 */
package com.galsavex.wc.constructor2.model.table;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.controller.command.EditFieldCommand;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.container.CLOBContainer;
import com.galsavex.wc.swing.component.table.container.DecryptionContainer;
import com.galsavex.wc.swing.component.table.container.LinkContainer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Модель таблицы формы, расширяющая CustomCellTableModel
 */
public class FormTableModel extends CustomCellTableModel
{
	/**
	 * Receives each committed edit as object, field index, old cell value and new cell value.
	 */
	private EditFieldCommand editCommand = new EditFieldCommand();
	private boolean isChanged;
	/**
	 * Редактирует атрибут объекта
	 *
	 * @param value  - значение, которое нужно установить
	 * @param row    - строка
	 * @param column - столбец
	 */
	public void setValueAt(Object value, int row, int column) {
		// Read before the model is overwritten, so a refused edit can put this value back and the
		// commit can pass it on as the prior value.
		Object old = Kernel.getInstance().getCurrentFrame().getFormTable().getValueAt(row, column);
		super.setValueAt(value, row, column);

		MetaObject obj = Kernel.getInstance().getEditObject();
		// An edit object already set on the kernel takes priority over the form table's own
		// object. It is cleared right after, so a later edit does not pick it up again.
		if (obj == null) obj = Kernel.getInstance().getCurrentFrame().getFormTable().getTableObject();
		Kernel.getInstance().setEditObject(null);

		// Container cells become what the field stores: a LinkContainer gives the linked object's
		// id as an Integer, a CLOBContainer its data, and a DecryptionContainer its type code.
		Object fieldVal;
		if (value instanceof LinkContainer) {
			fieldVal = new Integer(((MetaObject)((LinkContainer)value).getLink()).getId());
		}
		else if (value instanceof CLOBContainer) {
			fieldVal = ((CLOBContainer)value).getData();
		}
		else if (value instanceof DecryptionContainer) {
			fieldVal = new Integer(((DecryptionContainer)value).getType());
		}
		else {
			fieldVal = value;
		}
		isChanged = false;
		// The row number is the field index. A value equal to the stored one ends the call with
		// isChanged false, and nothing is saved or fired.
		if (!(obj.getMetaObjectFieldValue(row)).equals(fieldVal)) {
			//дополнительные проверки для таблиц
			if (obj instanceof TableFieldValue) {
				//проверка на уникальность столбца в поле АРМ
				if (row == 5 && ((Boolean)fieldVal).booleanValue()) {
					// Only one field of a table may have isInnerType, so switching it on at row 5
					// while another field has it is refused.
					List flds = ((TableFieldValue)obj).getTable().getTableFields();
					for (int i = 0; i < flds.size(); i++) {
						TableFieldValue f = (TableFieldValue)flds.get(i);
						if (f!= obj && f.isInnerType()) {
							JOptionPane.showMessageDialog(Kernel.getInstance().getMainFrame(), "Разграничение уже стоит у одного из полей данной таблицы. Сначала снимите его.", "Ошибка", JOptionPane.ERROR_MESSAGE);
							super.setValueAt(old, row, column);
							return;
						}
					}
				}
				// Logical types other than ORDINARY and foreign keys must be unique within the
				// table, and PK_AUTO and PK_NOAUTO count as the same type. For example, choosing
				// PK_AUTO while another field is PK_NOAUTO is refused.
				if (row == 8 && (FieldLogicalType.valueById(fieldVal) != FieldLogicalType.ORDINARY && !FieldLogicalType.valueById(fieldVal).isFk())) {
					//проверка на уникальность логического типа поля

					List fields = ((TableFieldValue)obj).getTable().getTableFields();
					for (int i = 0; i < fields.size(); i++) {
						TableFieldValue f = (TableFieldValue)fields.get(i);
						if (!f.equals(obj)) {
							FieldLogicalType t = FieldLogicalType.valueById(fieldVal);
							FieldLogicalType log = f.getLogicalType();
							if (f != obj && ((log == t) || (t == FieldLogicalType.PK_AUTO && log == FieldLogicalType.PK_NOAUTO) || (t == FieldLogicalType.PK_NOAUTO && log == FieldLogicalType.PK_AUTO))) {
								JOptionPane.showMessageDialog(Kernel.getInstance().getMainFrame(), "Данный логический тип уже стоит у одного из полей этой таблицы. Сначала измените его.", "Ошибка", JOptionPane.ERROR_MESSAGE);
								super.setValueAt(old, row, column);
								return;
							}
						}
					}
				}
			}
			{
				isChanged = true;
				editCommand.create(obj, row, old, value);
				obj.setMetaObjectFieldValue(row, fieldVal);
				try {
					// If saving fails, the error is shown and no event is fired, although the
					// object and the cell already hold the new value.
					obj.getMetaModelManager().update(obj);
				}
				catch (MetaException ex) {
					Kernel.getInstance().showError(ex);
					return;
				}
				ArrayList modifyInfo = new ArrayList(3);
				modifyInfo.add(obj);
				modifyInfo.add(new Integer(row));
				modifyInfo.add(value);
				// Listeners get a three-element list of object, field index and raw cell value,
				// tagged with the source formtablemodel.
				Kernel.getInstance().getChangeCenter().firePropertyChange("editMetaField", "formtablemodel", modifyInfo);
			}
		}
	}

	public boolean isChanged() {
		return isChanged;
	}
}
