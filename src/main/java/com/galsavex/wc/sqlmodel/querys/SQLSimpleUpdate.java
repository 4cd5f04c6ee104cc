/*
 * Narrows SQLUpdate to an update of one row: a table aliased as T, a list of field-to-constant
 * assignments, and a WHERE clause that tests the key column against a constant. The constructors
 * funnel into the six-argument one, which builds these parts and keeps the original table name,
 * archive flag, key name and key value for the getters. getTable unwraps the alias so callers see
 * the plain table field. tryToConvert turns a general SQLUpdate into this form when its shape
 * matches and returns null otherwise.
 */
package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLList;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SQLSimpleUpdate extends SQLUpdate {
    private static final long serialVersionUID = -5105930953061311247L;

    private String origTable;
    private boolean arch;
    private String pk;
    private Object pkValue;

    /**
     * An update of the row with the key value and no assignments yet; addRecord adds them.
     */
    public SQLSimpleUpdate(@NotNull String origTable, boolean arch, @NotNull String pk, @NotNull Object pkValue) {
        this(origTable, arch, new java.util.ArrayList<String>(), new java.util.ArrayList<Object>(), pk, pkValue);
    }

    public SQLSimpleUpdate(@NotNull String origTable, @NotNull String[] fieldNames, @NotNull Object[] values, @NotNull String pk, @NotNull Object pkValue) {
        this(origTable, false, Arrays.asList(fieldNames), Arrays.asList(values), pk, pkValue);
    }

    public SQLSimpleUpdate(@NotNull String origTable, boolean arch, @NotNull String[] fieldNames, @NotNull Object[] values, @NotNull String pk, @NotNull Object pkValue) {
        this(origTable, arch, Arrays.asList(fieldNames), Arrays.asList(values), pk, pkValue);
    }

    public SQLSimpleUpdate(@NotNull String origTable, @NotNull List<String> fieldNames, @NotNull List<Object> values, @NotNull String pk, @NotNull Object pkValue) {
        this(origTable, false, fieldNames, values, pk, pkValue);
    }

    public SQLSimpleUpdate(@NotNull String origTable, boolean arch, @NotNull List<String> fieldNames, @NotNull List<Object> values, @NotNull String pk, @NotNull Object pkValue) {
        super();

        this.origTable = origTable;
        SQLField from = new SQLField(origTable, false);
        from.setArchive(arch);
        // The table is wrapped in an alias named T; getTable below unwraps it again.
        setTable(new SQLAlias(from, "T"));
        this.arch = arch;

        this.pk = pk;
        this.pkValue = pkValue;

        // A fresh list replaces whatever the base constructor left in place and receives the
        // assignments below.
        setAssignments(new SQLList<>());

        // 22 = assignment operation, 13 = equality operation
        for (int i = 0; i < fieldNames.size(); i++) {
            // The loop runs over fieldNames only: extra values are ignored, and fewer values than
            // names make values.get throw IndexOutOfBoundsException. Constants are kept as they
            // are, and other values are wrapped.
            getAssignments().add(new SQLExpression(new SQLField(fieldNames.get(i)), 22, (values.get(i) instanceof SQLConst) ? (SQLConst) values.get(i) : new SQLConst(values.get(i))));
        }

        // The key value is always wrapped in a new SQLConst, even when it already is one, unlike
        // the assigned values.
        setWhere(new SQLWhere(new SQLExpression(new SQLField(pk, true), 13, new SQLConst(pkValue))));

    }


    @Override
    @NotNull
    public SQLField getTable() {
        // Handles both an alias around the table and a bare SQLField; any other element fails the
        // cast with ClassCastException.
        SQLElement elem = super.getTable();
        SQLField from;
        // element id 7 marks an alias wrapping the table
        if (elem.GetElementID() == SQLElement.idSQLAlias) {
            from = (SQLField) ((SQLAlias) elem).getElement();
        } else {
            from = (SQLField) elem;
        }
        return from;
    }

    @NotNull
    public String getOrigTable() {
        return origTable;
    }

    public boolean getOrigTableArch() {
        return arch;
    }

    @NotNull
    public String getPk() {
        return pk;
    }

    @NotNull
    public Object getPkValue() {
        return pkValue;
    }

    /**
     * The update as a simple one when it sets fields of a plain table to constants in the one row
     * chosen by "pk = constant"; null otherwise.
     */
    @Nullable
    public static SQLSimpleUpdate tryToConvert(@NotNull SQLUpdate update, @NotNull String pk) {
        SQLField table = update.getSqlTable();
        SQLWhere where = update.getWhere();
        // Rejects an update with no table name or no WHERE clause, or one whose WHERE element is
        // not a single expression.
        if (table == null || table.getTable() == null || where == null
                || !(where.getElement() instanceof SQLExpression) || update.getAssignments() == null) {
            return null;
        }
        SQLExpression cond = (SQLExpression) where.getElement();
        // The condition must be field = constant, with the field named pk compared ignoring case:
        // with pk "id", WHERE ID = 5 passes, while WHERE id > 5 or WHERE 5 = id returns null.
        if (cond.getOperator() == null || cond.getOperator().getValue() != SQLOperator.EQUAL
                || !(cond.getLeft() instanceof SQLField) || !(cond.getRight() instanceof SQLConst)
                || !pk.equalsIgnoreCase(((SQLField) cond.getLeft()).getField())) {
            return null;
        }
        List<String> names = new java.util.ArrayList<String>();
        List<Object> values = new java.util.ArrayList<Object>();
        for (int i = 0; i < update.size(); i++) {
            SQLField field = update.getField(i);
            SQLElement value = update.getValue(i);
            // Every assignment must target a field and assign a constant; one computed value makes
            // the whole conversion return null.
            if (field == null || !(value instanceof SQLConst)) {
                return null;
            }
            names.add(field.getField());
            values.add(value);
        }
        // The key value is taken out of its SQLConst so that the constructor can wrap it again for
        // the new WHERE clause.
        return new SQLSimpleUpdate(table.getTable(), table.isArchive(), names, values, pk,
                ((SQLConst) cond.getRight()).getValue());
    }
}
