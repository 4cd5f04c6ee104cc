/*
 * Base for conditions on a single column. The field given at construction is resolved again on
 * every call to its table field and owning table, and sqlField turns these into a table-qualified
 * column reference for the SQL model. The static helpers are shared with the link groups, which
 * resolve their foreign key field the same way.
 */
package com.galsavex.wc.swing.filter;

import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.elements.SQLField;

/**
 * A condition on one field of a table, given as the table field or as a fact attribute stored in
 * it.
 */
public abstract class AbstractFieldFilter extends FilterComponent {

    private final MetaObject fieldSource;

    protected AbstractFieldFilter(String name, String title, MetaObject field) {
        super(name, title);
        this.fieldSource = field;
    }

    /**
     * The table field of a TableFieldValue or of a FactDscrAttrValue.
     */
    static TableFieldValue tableField(MetaObject field) throws MetaException {
        // Any MetaObject other than these two kinds fails the cast below with ClassCastException.
        if (field instanceof FactDscrAttrValue)
            return MetaUtil.getTableFieldByFda((FactDscrAttrValue) field);
        return (TableFieldValue) field;
    }

    static TableValue tableOf(TableFieldValue field) throws MetaException {
        TableValue table = field.getTable();
        if (table == null)
            throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, "table of field " + field.getName());
        return table;
    }

    protected TableFieldValue field() throws MetaException {
        return tableField(fieldSource);
    }

    @Override
    public TableValue getTable() throws MetaException {
        return tableOf(field());
    }

    /**
     * The column is qualified with its table name: table T and field F give T.F.
     */
    protected SQLField sqlField() throws MetaException {
        return new SQLField(getTable().getName(), field().getName());
    }
}
