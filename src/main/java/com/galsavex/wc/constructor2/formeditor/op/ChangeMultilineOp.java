package com.galsavex.wc.constructor2.formeditor.op;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

/**
 * Undoable-операция, используемая для изменения многострочного свойства компонента.
 */
public class ChangeMultilineOp implements Undoable {

    /**
     * Пытается выполнить операцию.
     *
     * @param component выделенный компонент
     * @param newValue новое значение для многострочного свойства
     */
    public void create(FormInterface component, Boolean newValue) {
        // Unlike the field and value ops, the change is applied here before it is recorded.
        component.getFormComponent().setMultiline(newValue);

        // Создание Undoable-объекта и добавление его в отменяемый стек
        UndoOp undoable = new UndoOp(this, 2009, component, newValue);
        // Only the new value is stored. undo sets its negation, taking the previous state to be
        // the opposite. A null value makes undo and redo throw on unboxing.
        FEKernel.getInstance().getUndoManager().addOp(undoable);
    }

    /**
     * Пытается отменить операцию.
     *
     * @param undoable UndoObject, содержащий Undoable данные
     * @return истина если успешно, неправда в случае неудачи
     */
    @Override
    public boolean undo(UndoOp undoable) {
        ((FormInterface) undoable.undoData).getFormComponent().setMultiline(!((Boolean) undoable.redoData));

        // Обновление панели свойств и выделения
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(((FormInterface) undoable.undoData).getProperies());
        // Only undo and redo refresh the property panel and selection. create leaves that to the
        // view.
        FEKernel.getInstance().getSelector().clearSelection();
        FEKernel.getInstance().getSelector().select((FormInterface) undoable.undoData, true);
        FEKernel.getInstance().getFEDialog().repaint();
        FEKernel.getInstance().updateToolbar();

        return true;
    }

    /**
     * Пытается повторить операцию.
     *
     * @param undoable UndoObject с Redoable данными
     * @return истина если успешно, неправда в случае неудачи
     */
    @Override
    public boolean redo(UndoOp undoable) {
        ((FormInterface) undoable.undoData).getFormComponent().setMultiline(((Boolean) undoable.redoData));

        // Обновление панели свойств и выделения
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(((FormInterface) undoable.undoData).getProperies());
        FEKernel.getInstance().getSelector().clearSelection();
        FEKernel.getInstance().getSelector().select((FormInterface) undoable.undoData, true);
        FEKernel.getInstance().getFEDialog().repaint();
        FEKernel.getInstance().updateToolbar();

        return true;
    }
}
