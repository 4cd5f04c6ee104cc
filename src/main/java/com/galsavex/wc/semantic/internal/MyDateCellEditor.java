/*
 * Table cell editor built on the calendar field: it tracks its own listeners and tells them
 * editing stopped whenever a date is chosen. The table reads the result through
 * getCellEditorValue.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.swing.component.calendar.CalendarComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Редактор ячейки дата/время таблицы факта: поле календаря. Правка начинается двойным щелчком,
 * выбор в календаре завершает её.
 */
public class MyDateCellEditor extends CalendarComboBox implements TableCellEditor {
    /**
     * Cell editor listeners kept apart from the calendar field's own listener list.
     */
    private EventListenerList cellListeners = new EventListenerList();

    public MyDateCellEditor() {
        super(false, false);
        // Choosing a date fires an action, which ends editing and hands the date to the table.
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cell value is cast to Date, so the column must hold dates or null.
        setDate((Date) value);
        return this;
    }

    public Object getCellEditorValue() {
        return getDate();
    }

    public boolean isCellEditable(EventObject anEvent) {
        // A mouse click starts editing only on a double click; keyboard and other events start it
        // at once.
        if (anEvent instanceof MouseEvent)
            return ((MouseEvent) anEvent).getClickCount() >= 2;
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    /**
     * Editing always ends: the date is never rejected, and every listener is told it stopped.
     */
    public boolean stopCellEditing() {
        ChangeEvent ev = new ChangeEvent(this);
        for (CellEditorListener l : cellListeners.getListeners(CellEditorListener.class))
            l.editingStopped(ev);
        return true;
    }

    /**
     * Tells the listeners to drop the edit; the table then keeps its previous value.
     */
    public void cancelCellEditing() {
        ChangeEvent ev = new ChangeEvent(this);
        for (CellEditorListener l : cellListeners.getListeners(CellEditorListener.class))
            l.editingCanceled(ev);
    }

    public void addCellEditorListener(CellEditorListener l) {
        cellListeners.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        cellListeners.remove(CellEditorListener.class, l);
    }
}
