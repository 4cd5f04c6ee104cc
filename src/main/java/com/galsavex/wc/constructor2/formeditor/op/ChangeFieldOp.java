package com.galsavex.wc.constructor2.formeditor.op;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

import java.util.ArrayList;

/**
 * Undoable-операция, используемая для изменения поля компонента.
 */
public class ChangeFieldOp implements Undoable {

    /**
     * Пытается выполнить операцию.
     *
     * @param component компонент для выборки, где выполняется изменение
     * @param oldValue старое значение поля
     * @param newValue новое значение поля
     * @param isInvalid свойство поля проверки
     */
    public void create(FormInterface component, String oldValue, String newValue, boolean isInvalid) {
        ArrayList undoData = new ArrayList(2);

        // The list order is old value, new value, invalid flag. undo and redo read these by index.
        undoData.add(oldValue);
        undoData.add(newValue);
        undoData.add(new Boolean(isInvalid));

        //Создание Undoable-объекта и добавление его в отменяемый стек
        UndoOp undoable = new UndoOp(this, 2004, component, undoData);
        // The component is stored as undoData and the values as redoData. create does not call
        // setField; it only records the change and refreshes the view.
        FEKernel.getInstance().getUndoManager().addOp(undoable);

        //Обновление дисплея
        FEKernel.getInstance().getSelector().clearSelection();
        FEKernel.getInstance().getSelector().select(component, true);
        FEKernel.getInstance().getFEDialog().repaint();
        FEKernel.getInstance().updateToolbar();
    }

    /**
     * Пытается отменить операцию.
     *
     * @param undoable UndoObject, содержащий Undoable-данные
     * @return истина в случае успеха, неправда в случае неудачи
     */
    @Override
    public boolean undo(UndoOp undoable) {
        FormInterface component = (FormInterface) undoable.undoData;

        component.getFormComponent().setField((String) ((ArrayList) undoable.redoData).get(0));
        // Undo restores the flag recorded at create.
        component.getFormComponent().setInvalidField((Boolean) ((ArrayList) undoable.redoData).get(2));

        //Обновление панели свойств и выделения
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(component.getProperies());
        FEKernel.getInstance().getSelector().clearSelection();
        FEKernel.getInstance().getSelector().select(component, true);
        FEKernel.getInstance().getFEDialog().repaint();
        FEKernel.getInstance().updateToolbar();

        return true;
    }

    /**
     * Пытается повторить операцию.
     *
     * @param undoable UndoObject с Redo-данными
     * @return истина если успешно, в случае неудачи неправда
     */
    @Override
    public boolean redo(UndoOp undoable) {
        FormInterface component = (FormInterface) undoable.undoData;

        component.getFormComponent().setField((String) ((ArrayList) undoable.redoData).get(1));
        // Redo always clears the invalid flag, whatever was recorded.
        component.getFormComponent().setInvalidField(false);

        //Обновление панели свойств и выделения
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(component.getProperies());
        FEKernel.getInstance().getSelector().clearSelection();
        FEKernel.getInstance().getSelector().select(component, true);
        FEKernel.getInstance().getFEDialog().repaint();
        FEKernel.getInstance().updateToolbar();

        return true;
    }
}
