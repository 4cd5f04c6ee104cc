/*
 * Renderer for one fact-table column: turns each value into text through the column's format, the
 * same way the matching cell editor does.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.util.FieldTypes;

import java.text.Format;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Рисовальщик ячейки таблицы факта: значение выводится форматом столбца,
 * числа прижаты вправо.
 */
public class MyCellRenderer extends DefaultTableCellRenderer {
    private FactDscrAttrValue fda;
    private Format format;

    public MyCellRenderer(FactDscrAttrValue fda, Format format) {
        this.fda = fda;
        this.format = format;
        // Types 0 (integer) and 3 (floating point) are numbers.
        setHorizontalAlignment(fda.getType() == FieldTypes.INTEGER || fda.getType() == FieldTypes.DOUBLE ? SwingConstants.RIGHT : SwingConstants.LEFT);
    }

    @Override
    protected void setValue(Object value) {
        // Null is drawn as an empty cell; without a format, toString is used.
        if (value == null)
            setText("");
        else if (format != null)
            setText(format.format(value));
        else
            setText(value.toString());
    }

    public FactDscrAttrValue getFactDscrAttr() {
        return fda;
    }
}
