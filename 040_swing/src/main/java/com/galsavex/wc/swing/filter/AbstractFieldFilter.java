package com.galsavex.wc.swing.filter;

import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.elements.SQLField;

/**
 * A condition on one field of a table.
 */
public abstract class AbstractFieldFilter extends FilterComponent {

    protected final TableFieldValue field;

    protected AbstractFieldFilter(String name, String title, TableFieldValue field) {
        super(name, title);
        this.field = field;
    }

    @Override
    public TableValue getTable() throws MetaException {
        TableValue table = field.getTable();
        if (table == null)
            throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, "table of field " + field.getName());
        return table;
    }

    protected SQLField sqlField() throws MetaException {
        return new SQLField(getTable().getName(), field.getName());
    }
}
