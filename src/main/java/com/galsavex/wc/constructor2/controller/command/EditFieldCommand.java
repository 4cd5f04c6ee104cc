package com.galsavex.wc.constructor2.controller.command;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.swing.component.table.container.CLOBContainer;
import com.galsavex.wc.swing.component.table.container.DecryptionContainer;
import com.galsavex.wc.swing.component.table.container.LinkContainer;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

import java.util.ArrayList;

/**
 * OA на изменение значения поля
 * 
 * 
 */
public class EditFieldCommand implements Undoable {

	public EditFieldCommand() {
	}

	/**
	 * Создание OA на изменение значения свойства.
	 * 
	 * @param mo
	 *            редактируемый метаобъект
	 * @param fieldIndex
	 *            поле
	 * @param oldValue
	 *            oldValue старое значение поля
	 * @param newValue
	 *            новое значение поля
	 */
	public void create(MetaObject mo, int fieldIndex, Object oldValue, Object newValue) {
		// Undo and redo data share one layout: [0] the metaobject, [1] the field index as Integer,
		// [2] the value. undo and redo read these positions, so the order must not change.
		ArrayList oldData = new ArrayList(3);
		oldData.add(mo);
		oldData.add(new Integer(fieldIndex));
		oldData.add(oldValue);
		ArrayList newData = new ArrayList(3);
		newData.add(mo);
		newData.add(new Integer(fieldIndex));
		newData.add(newValue);
		// This only registers the operation with the undo manager; it does not set newValue on mo.
		UndoOp op = new UndoOp(this, ConstrUndoOp.EDIT_METAOBJECT_FIELD,
				oldData, newData);
		Kernel.getInstance().getUndoManager().addOp(op);
	}

	/**
	 * Действие по выполнению OA.
	 * 
	 * @param op
	 *            OA
	 * @return true, если действие выполнено успешно
	 */
	public boolean undo(UndoOp op) {
		ArrayList data = (ArrayList) op.undoData;
		MetaObject mo = (MetaObject) data.get(0);
		int field = ((Integer) data.get(1)).intValue();
		Object value = data.get(2);
		// Изменение значения связанного объекта
		if (value instanceof LinkContainer) {
			// An empty cell holds "" as its link; it is stored as id 0, meaning no link.
			Object link = ((LinkContainer) value).getLink();
			mo.setMetaObjectFieldValue(field, new Integer(link instanceof MetaObject ? ((MetaObject) link).getId() : 0));
		} else
		// Изменение значения свойств CLOB
		if (value instanceof CLOBContainer) {
			mo.setMetaObjectFieldValue(field, ((CLOBContainer) value).getData());
		} else
		// Изменение значения свойств шифрования
		if (value instanceof DecryptionContainer) {
			mo.setMetaObjectFieldValue(field, new Integer(((DecryptionContainer) value).getType()));
		} else {
			mo.setMetaObjectFieldValue(field, value);
		}
		// The field is set in memory before update runs. If update throws, the error is shown and
		// false is returned, but the in-memory value stays changed.
		try {
			mo.getMetaModelManager().update(mo);
		} catch (MetaException e) {
			Kernel.getInstance().showError(e);
			return false;
		}
		// Listeners receive the same three-element list that holds the undo data.
		Kernel.getInstance().getChangeCenter().firePropertyChange("editMetaField", "undoredo", data);
		return true;
	}

	/**
	 * Действие по повторному выполнению OA.
	 * 
	 * @param op
	 *            OA
	 * @return true, если действие выполнено успешно
	 */
	public boolean redo(UndoOp op) {
		// Mirrors undo, but reads redoData, which holds the new value.
		ArrayList data = (ArrayList) op.redoData;
		MetaObject mo = (MetaObject) data.get(0);
		int field = ((Integer) data.get(1)).intValue();
		Object value = data.get(2);
		// Изменение значения связанного объекта
		if (value instanceof LinkContainer) {
			Object link = ((LinkContainer) value).getLink();
			mo.setMetaObjectFieldValue(field, new Integer(link instanceof MetaObject ? ((MetaObject) link).getId() : 0));
		} else
			// Изменение значения свойств CLOB
		if (value instanceof CLOBContainer) {
			mo.setMetaObjectFieldValue(field, ((CLOBContainer) value).getData());
		} else
			// Изменение значения свойств шифрования
		if (value instanceof DecryptionContainer) {
			mo.setMetaObjectFieldValue(field, new Integer(((DecryptionContainer) value).getType()));
		} else {
			mo.setMetaObjectFieldValue(field, value);
		}
		try {
			mo.getMetaModelManager().update(mo);
		} catch (MetaException e) {
			Kernel.getInstance().showError(e);
			return false;
		}
		Kernel.getInstance().getChangeCenter().firePropertyChange("editMetaField", "undoredo", data);
		return true;
	}
}
