/*
 * Table cell editor that edits the name of a ClientLayerValue in place. It captures the cell's
 * value object when editing starts and writes the edited text into it when the value is read back.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.model.ClientLayerValue;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Редактор для ячеек таблицы
 */
public class LayerCellEditor extends DefaultCellEditor {
    private JComponent comp;

    private ClientLayerValue clv;

    /**
     * Each constructor removes the component's border so the editor fits the cell, and keeps the
     * component for setAction.
     */
    public LayerCellEditor(JTextField component) {
        super(component);
        component.setBorder(new EmptyBorder(0, 0, 0, 0));
        comp = component;
    }

    public LayerCellEditor(JCheckBox component) {
        super(component);
        component.setBorder(new EmptyBorder(0, 0, 0, 0));
        comp = component;
    }

    public LayerCellEditor(JComboBox component) {
        super(component);
        component.setBorder(new EmptyBorder(0, 0, 0, 0));
        comp = component;
    }

    /**
     * Requires getTableCellEditorComponent to have run first and the delegate value to be a
     * String. It returns the same layer object, renamed.
     */
    @Override
    public Object getCellEditorValue() {
        String str = (String)super.getCellEditorValue();
        clv.setName(str);
        return clv;
    }

    /**
     * Puts the action into the ActionMap three parent levels above the component's own map.
     */
    public void setAction(Object key, Action action) {
        comp.getActionMap().getParent().getParent().getParent().put(
                key, action);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        clv = (ClientLayerValue)value;
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
