package com.galsavex.wc.constructor2.formeditor.op;

import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.util.undo.UndoOp;
import com.galsavex.wc.util.undo.Undoable;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;

/**
 * Undoable-операция, используемая для прикрепления компонентов к сетке.
 */
public class AttachToGridOp implements Undoable {

    /**
     * Пытается выполнить операцию.
     *
     * @param components компоненты для прикрепления
     * @param gridSize размер сетки
     */
    public void create(ArrayList components, int gridSize) {
        //Компоненты, которые будут прикрепляться
        ArrayList undoComps = new ArrayList(components.size() * 2);
        // The list holds flat pairs of component and location. undo reads it two entries at a
        // time.
        for (int comp = 0; comp < components.size(); comp++) {
            //Сохраняем текущую позицию на случай отмены
            undoComps.add(components.get(comp));
            // getLocation returns a new Point, so the saved position does not change when the
            // component moves.
            undoComps.add(((Component) components.get(comp)).getLocation());
        }

        //Информация, необходимая для перезапуска
        ArrayList redoComps = new ArrayList(2);
        // Redo runs the snap again instead of replaying saved positions.
        redoComps.add(components);
        redoComps.add(new Integer(gridSize));

        // The components are snapped before the op is pushed, so the stack holds only an applied
        // change.
        doOp(components, gridSize);

        //Создаем Undoable-объект и добавляем его в отменяемый стек
        UndoOp undoable = new UndoOp(this, 2006, undoComps, redoComps);
        FEKernel.getInstance().getUndoManager().addOp(undoable);

        // Обновляем линейки и тулбар
        FEKernel.getInstance().getFEDialog().updateRulers();
        FEKernel.getInstance().updateToolbar();
    }

    /**
     * Пытается отменить операцию.
     *
     * @param undoable UndoObject, содержащий Undoable-данные
     * @return истина, если успешно, ложь в случае неудачи
     */
    @Override
    public boolean undo(UndoOp undoable) {
        Object oldValue = undoable.undoData;
        ArrayList undoComps = (ArrayList) oldValue;

        // i is the component and i + 1 is its saved Point.
        for (int i = 0; i < undoComps.size(); i += 2) {
            ((Component) undoComps.get(i)).setLocation((Point) undoComps.get(i + 1));
        }

        //Обновляем линейки и тулбар
        FEKernel.getInstance().getFEDialog().updateRulers();
        FEKernel.getInstance().updateToolbar();
        return true;
    }

    /**
     * Пытается повторить операцию.
     *
     * @param undoable UndoObject с Redoable данными
     * @return истина, если успешно, неправда в случае неудачи
     */
    @Override
    public boolean redo(UndoOp undoable) {
        Object newValue = undoable.redoData;
        ArrayList redoComps = (ArrayList) newValue;

        doOp((ArrayList) redoComps.get(0), (Integer) redoComps.get(1));

        //Обновляем линейки и тулбар
        FEKernel.getInstance().getFEDialog().updateRulers();
        FEKernel.getInstance().updateToolbar();
        return true;
    }

    /**
     * Выполняет фактическую работу по прикреплению компонентов к сетке.
     *
     * @param components компоненты для прикрепления
     * @param gridSize размер сетки
     */
    private void doOp(ArrayList components, int gridSize) {
        for (int comp = 0; comp < components.size(); comp++) {
            attach((Component) components.get(comp), gridSize);
        }
    }

    /**
     * Прикрепляет компонент к сетке.
     *
     * @param component компонент для перехвата
     * @param gridSize размер сетки
     */
    public void attach(Component component, int gridSize) {

        // Raw
        int rawX = component.getX();
        int rawY = component.getY();

        // Позиция в шагах сетки
        double gtwX = (double) rawX / gridSize;
        // gridSize must be nonzero, because the % below throws ArithmeticException on zero.
        double gtwY = (double) rawY / gridSize;

        // Round
        int roundX = (int) Math.rint(gtwX);
        // Example with grid 10: x=23 gives 2.3, which rounds to 2, so x becomes 20. Math.rint
        // rounds halves to even, so 25 goes to 20 and 35 goes to 40.
        int roundY = (int) Math.rint(gtwY);

        // Расчет окончательного положения
        int finalX = roundX * gridSize;
        int finalY = roundY * gridSize;

        // Смещение родителя относительно панели редактора по модулю шага сетки
        int safeDif = (component.getParent().getLocationOnScreen().x - FEKernel.getInstance().getFEDialog()
                .getEditorPanel().getLocationOnScreen().x) % gridSize;
        // This is the parent's offset from the editor panel, modulo the grid. Both
        // getLocationOnScreen calls need the components to be showing.
        int safeDifY = (component.getParent().getLocationOnScreen().y - FEKernel.getInstance().getFEDialog()
                .getEditorPanel().getLocationOnScreen().y) % gridSize;

        // Offsets above half a step become negative, so the correction stays under half a step.
        // With grid 10, a parent 13 px in gives 3, so x 20 becomes 17, which is 30 in panel
        // coordinates. A parent 17 px in gives -3, so x 20 becomes 23, which is 40 in panel
        // coordinates.
        if (safeDif > gridSize / 2) {
            safeDif = -gridSize + safeDif;
        }
        if (safeDifY > gridSize / 2) {
            safeDifY = -gridSize + safeDifY;
        }

        // Subtracting the offset aligns the component to the editor panel's grid rather than to
        // the parent's origin.
        component.setLocation(finalX - safeDif, finalY - safeDifY);
    }
}
