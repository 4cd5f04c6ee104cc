package com.galsavex.wc.constructor2.formeditor.op;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

import java.util.ArrayList;

/**
 * Undoable-операция, используемая для изменения стиля CSS-формы.
 */
public class ChangeStyleOp implements Undoable {

    /**
     * Пытается выполнить операцию.
     *
     * @param component выделенный компонент
     * @param oldValue старое значение стиля
     * @param newValue новое значение стиля
     */
    public void create(FormInterface component, ArrayList oldValue, ArrayList newValue) {
        // Index 0 is the old style and index 1 is the new one. undo applies 0 and redo applies 1.
        ArrayList redoValue = new ArrayList(2);
        redoValue.add(oldValue);
        redoValue.add(newValue);

        //Создание Undoable-объекта и добавление его в отменяемый стек
        UndoOp undoable = new UndoOp(this, 2008, component, redoValue);
        // The op is pushed before the style is applied, so it stays on the stack even if applying
        // throws. Both lists are kept by reference.
        FEKernel.getInstance().getUndoManager().addOp(undoable);

        // Применение стилей
        component.getFormComponent().changeCssStyle(newValue);
        // create refreshes only the toolbar. undo and redo also reload the properties and the
        // selection.
        FEKernel.getInstance().updateToolbar();
    }

    /**
     * Пытается отменить операцию.
     *
     * @param undoable UndoObject, содержащий Undoable данные
     * @return истина если успешно, неправда в случае неудачи
     */
    @Override
    public boolean undo(UndoOp undoable) {
        ((FormInterface) undoable.undoData).getFormComponent().changeCssStyle(
                (ArrayList) ((ArrayList) undoable.redoData).get(0));

        // Обновление панели свойств и выделения
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(((FormInterface) undoable.undoData).getProperies());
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
        ((FormInterface) undoable.undoData).getFormComponent().changeCssStyle(
                (ArrayList) ((ArrayList) undoable.redoData).get(1));

        // Обновление панели свойств и выделения
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(((FormInterface) undoable.undoData).getProperies());
        FEKernel.getInstance().getSelector().clearSelection();
        FEKernel.getInstance().getSelector().select((FormInterface) undoable.undoData, true);
        FEKernel.getInstance().getFEDialog().repaint();
        FEKernel.getInstance().updateToolbar();

        return true;
    }
}
