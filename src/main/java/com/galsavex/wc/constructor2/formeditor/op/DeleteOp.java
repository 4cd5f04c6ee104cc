package com.galsavex.wc.constructor2.formeditor.op;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

/**
 * Undoable-операция, которая сохраняет данные компонента, когда компонент
 * удален с холста в режиме макета.
 */
public class DeleteOp implements Undoable {

    /**
     * Пытается выполнить операцию.
     *
     * @param components компоненты для сохранения
     */
    public void create(ArrayList components) {
        // This copy keeps later changes to the caller's list out of the undo data. Every entry is
        // cast to Container.
        ArrayList undoData = new ArrayList(components);

        //Определение Redo-данных
        int tempPos;
        ArrayList redoData = new ArrayList(components.size());

        for (int i = 0; i < undoData.size(); i++) {
            ArrayList redoData2 = new ArrayList(2);
            // Удаление компонента с холста
            Container parent = ((Container) undoData.get(i)).getParent();

            // The parent is read before remove, because removing clears the component's parent.
            redoData2.add(parent);
            parent.remove((Component) undoData.get(i));
            // Удаление компонента из дерева
            tempPos = FEKernel.getInstance().getFEDialog().getStructurePanel().removeFromTree(undoData.get(i), parent);

            // The index returned by removeFromTree is taken at the moment of removal, after
            // earlier entries are gone. undo uses it as both the canvas index and the tree index.
            redoData2.add(new Integer(tempPos));
            redoData.add(redoData2);
        }

        //Снятие выделения с компонентов
        FEKernel.getInstance().getSelector().selectAll(undoData, false);

        //Создание Undoable-объекта и добавление его в стек для отмены
        UndoOp undoable = new UndoOp(this, 2001, undoData, redoData);
        FEKernel.getInstance().getUndoManager().addOp(undoable);
        FEKernel.getInstance().updateToolbar();
    }

    /**
     * Пытается отменить операцию.
     *
     * @param undoable UndoObject, содержащий Undoable данные
     * @return истина для успеха, неправда для неудачи
     */
    @Override
    public boolean undo(UndoOp undoable) {
        ArrayList undoData = (ArrayList) undoable.undoData;
        ArrayList redoData = (ArrayList) undoable.redoData;

        // Components go back in reverse order, so each saved index is valid again. Example:
        // siblings at 1 and 3 are removed in order and recorded as 1 and 2. Reinserting the second
        // at 2 and then the first at 1 puts them back at 1 and 3.
        for (int i = undoData.size() - 1; i > -1; i--) {
            // Container.add throws IllegalArgumentException if the index is past the parent's
            // current child count.
            ArrayList redoData2 = (ArrayList) redoData.get(i);
            // Возвращение компонента к холсту
            ((Container) redoData2.get(0)).add((Component) undoData.get(i),
                    ((Integer) redoData2.get(1)).intValue());
            // Добавление компонента к дереву
            FEKernel.getInstance().getFEDialog().getStructurePanel().addToTree(
                    undoData.get(i), redoData2.get(0), ((Integer) redoData2.get(1)).intValue());
        }
        //Выделение восстановленных компонентов
        FEKernel.getInstance().getSelector().selectAll(undoData, true);
        FEKernel.getInstance().getFEDialog().getEditorPanel().repaint();
        FEKernel.getInstance().updateToolbar();

        return true;
    }

    /**
     * Пытается повторить операцию.
     *
     * @param undoable UndoObject с Redoable данными
     * @return истина для успеха, неправда для неудачи
     */
    @Override
    public boolean redo(UndoOp undoable) {
        ArrayList undoData = (ArrayList) undoable.undoData;
        ArrayList redoData = (ArrayList) undoable.redoData;

        // Redo removes in the original order and does not record the indexes again.
        for (int i = 0; i < undoData.size(); i++) {
            ArrayList redoData2 = (ArrayList) redoData.get(i);
            //  Удаление компонента с холста
            ((Container) redoData2.get(0)).remove((Component) undoData.get(i));
            // Удаление компонента из дерева
            FEKernel.getInstance().getFEDialog().getStructurePanel().removeFromTree(undoData.get(i),
                    redoData2.get(0));
        }
        //Снятие выделения с компонентов
        FEKernel.getInstance().getSelector().selectAll(undoData, false);
        FEKernel.getInstance().getFEDialog().getEditorPanel().repaint();
        FEKernel.getInstance().updateToolbar();

        return true;
    }
}
