package com.galsavex.wc.constructor2.formeditor.op;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

import java.util.ArrayList;

/**
 * Undoable-операция, используемая для изменения значения компонента.
 */
public class ChangeValueOp implements Undoable {

    /**
     * Пытается выполнить операцию.
     *
     * @param component выделенный компонент
     * @param oldValue старое значение поля
     * @param newValue новое значение поля
     * @param isInvalid свойство поля проверки
     */
    public void create(FormInterface component, String oldValue, String newValue, boolean isInvalid) {
        ArrayList undoData = new ArrayList(3);

        // The list order is old value, new value, invalid flag. undo and redo read these by index.
        undoData.add(oldValue);
        undoData.add(newValue);
        undoData.add(new Boolean(isInvalid));
        // Создание Undoable-объекта и добавление его в отменяемый стек
        UndoOp undoable = new UndoOp(this, 2003, component, undoData);
        // The component is stored as undoData and the values as redoData. create does not call
        // setValue; it only records the change.
        FEKernel.getInstance().getUndoManager().addOp(undoable);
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
        ((FormInterface) undoable.undoData).setValue((String) ((ArrayList) undoable.redoData).get(0));
        ((FormInterface) undoable.undoData).getFormComponent()
                .setInvalidField((Boolean) ((ArrayList) undoable.redoData).get(2));

        // Обновление панели свойств и структуры
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(((FormInterface) undoable.undoData).getProperies());
        // Undo restores the recorded invalid flag, while redo always clears it.
        FEKernel.getInstance().getFEDialog().getStructurePanel().repaint();
        FEKernel.getInstance().updateToolbar();

        // Обновление дерева
        FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().updateUI();
        // For text components the value is also their toString, so a change can alter the text and
        // width of a tree row. For that reason the tree's UI is reset and it is laid out again
        // before the repaint.
        FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().revalidate();
        FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().repaint();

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
        ((FormInterface) undoable.undoData).setValue((String) ((ArrayList) undoable.redoData).get(1));
        ((FormInterface) undoable.undoData).getFormComponent().setInvalidField(false);

        // Обновление панели свойств и структуры
        FEKernel.getInstance().getFEDialog().getPropertyPanel().setProperties(((FormInterface) undoable.undoData).getProperies());
        FEKernel.getInstance().getFEDialog().getStructurePanel().repaint();
        FEKernel.getInstance().updateToolbar();

        // Обновление дерева
        FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().updateUI();
        FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().revalidate();
        FEKernel.getInstance().getFEDialog().getStructurePanel().getStructireTree().repaint();

        return true;
    }
}
