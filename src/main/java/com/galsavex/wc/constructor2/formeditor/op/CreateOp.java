package com.galsavex.wc.constructor2.formeditor.op;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

/**
 * Undoable-операция, которая сохраняет данные компонента, когда новый
 * компонент добавлен к холсту в режиме макета.
 */
public class CreateOp implements Undoable {

    /**
     * Пытается выполнить операцию.
     *
     * @param component новый компонент
     */
    public void create(FormInterface component) {
        // Добавление компонента к дереву
        FEKernel.getInstance().getFEDialog().getStructurePanel().addToTree(component, ((Component)component)
                .getParent(), -1);
        FEKernel.getInstance().getSelector().select(component, true);

        // The component must already be in its parent, because its parent and position are read
        // from there. It is added to the tree at -1 above, while redo passes the stored index.
        ArrayList undoData = new ArrayList(2);
        undoData.add(((Component)component).getParent());
        // This records the component as the parent's last child, which holds only if it was added
        // last.
        undoData.add(new Integer(((Component)component).getParent().getComponentCount() - 1));

        //Создание Undoable-объекта и добавление его к отменяемому стеку
        UndoOp undoable = new UndoOp(this, 2002, component, undoData);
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
        FormInterface component = (FormInterface) undoable.undoData;
        ArrayList redoData = (ArrayList) undoable.redoData;

        // The parent is stored because getParent returns null once the component is removed.
        Container parent = (Container) redoData.get(0);

        // Удаление компонента
        parent.remove((Component)component);
        // The selection is dropped so it does not keep a removed component.
        FEKernel.getInstance().getSelector().select(component, false);
        // Удаление компонента из дерева
        FEKernel.getInstance().getFEDialog().getStructurePanel().removeFromTree(component, parent);

        FEKernel.getInstance().getFEDialog().getEditorPanel().repaint();

        FEKernel.getInstance().updateToolbar();
        return true;
    }

    /**
     * Пытается повторить операцию.
     *
     * @param undoable UndoObject, содержащий Redoable данные
     * @return истина для успеха, неправда для неудачи
     */
    @Override
    public boolean redo(UndoOp undoable) {
        FormInterface component = (FormInterface) undoable.undoData;
        ArrayList redoData = (ArrayList) undoable.redoData;

        Container parent = (Container) redoData.get(0);
        // parent.add without an index appends at the end. The tree gets compPos, and the two match
        // only while the parent's child count is unchanged since create.
        int compPos = ((Integer) redoData.get(1)).intValue();

        // Добавление компонента
        parent.add((Component)component);
        // Добавление компонента к дереву
        FEKernel.getInstance().getFEDialog().getStructurePanel().addToTree(component, parent, compPos);

        FEKernel.getInstance().getSelector().select(component, true);
        FEKernel.getInstance().getFEDialog().getEditorPanel().repaint();
        FEKernel.getInstance().updateToolbar();
        return true;
    }
}
