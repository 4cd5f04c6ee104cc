/*
 * Text editor for one fact-table column: the cell's value is shown in the column's format, and the
 * alignment follows the attribute type.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.util.FieldTypes;

import java.awt.Component;
import java.text.Format;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Редактор ячейки таблицы факта: правится текст значения в формате столбца;
 * разбор текста делает FactTable.setValueAt тем же форматом.
 */
public class MyCellEditor extends DefaultCellEditor {
    private FactDscrAttrValue fda;
    private Format format;

    public MyCellEditor(JTextField textField, FactDscrAttrValue fda, Format format) {
        super(textField);
        this.fda = fda;
        this.format = format;
        // Whole and floating-point numbers are right-aligned; every other type is left-aligned.
        textField.setHorizontalAlignment(fda.getType() == FieldTypes.INTEGER || fda.getType() == FieldTypes.DOUBLE ? SwingConstants.RIGHT : SwingConstants.LEFT);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The text set by the superclass is replaced with the formatted value; null becomes an
        // empty field, and without a format the value's toString is used.
        field.setText(value == null ? "" : (format != null ? format.format(value) : value.toString()));
        return field;
    }

    public FactDscrAttrValue getFactDscrAttr() {
        return fda;
    }
}
