/*
 * Narrows SQLInsert to a VALUES insert into one named table where each value added by the
 * constructors is an SQLConst, and keeps the original table name, its archive flag and a key name
 * alongside. All constructors funnel into the five-argument one, which builds the table reference
 * and adds each name and value pair as a field and a constant. tryToConvert goes the other way: it
 * turns a general SQLInsert into this form when the insert qualifies and returns null otherwise.
 */
package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SQLSimpleInsert extends SQLInsert {
    private static final long serialVersionUID = -653439354950161158L;

    private String origTable;
    private boolean arch;
    private String pkName;

    /**
     * An insert with no values yet; addRecord adds them.
     */
    public SQLSimpleInsert(@NotNull String origTable, boolean arch, @NotNull String pkName) {
        this(origTable, arch, new java.util.ArrayList<String>(), new java.util.ArrayList<Object>(), pkName);
    }

    public SQLSimpleInsert(@NotNull String origTable, @NotNull String[] fieldNames, @NotNull Object[] values, @NotNull String pkName) {
        this(origTable, false, Arrays.asList(fieldNames), Arrays.asList(values), pkName);
    }

    public SQLSimpleInsert(@NotNull String origTable, boolean arch, @NotNull String[] fieldNames, @NotNull Object[] values, @NotNull String pkName) {
        this(origTable, arch, Arrays.asList(fieldNames), Arrays.asList(values), pkName);
    }

    public SQLSimpleInsert(@NotNull String origTable, @NotNull List<String> fieldNames, @NotNull List<Object> values, @NotNull String pkName) {
        this(origTable, false, fieldNames, values, pkName);
    }

    public SQLSimpleInsert(@NotNull String origTable, boolean arch, @NotNull List<String> fieldNames, @NotNull List<Object> values, @NotNull String pkName) {
        super(SQLInsert.TypeInsert.VALUES);

        this.origTable = origTable;
        setTable(new SQLField(origTable, false));
        // The archive flag is set on the table reference and also kept in arch for
        // getOrigTableArch.
        getTable().setArchive(arch);
        this.arch = arch;
        // The loop runs to the size of the longer list, so both lists must have the same length;
        // otherwise get on the shorter one throws IndexOutOfBoundsException, e.g. 3 names and 2
        // values fail at index 2.
        int m = Math.max(fieldNames.size(), values.size());
        for (int i = 0; i < m; i++) {
            String name = fieldNames.get(i);
            Object value = values.get(i);
            // A value that is already an SQLConst is kept; anything else, null included, is
            // wrapped in a new SQLConst.
            addElement(new SQLField(name, true), (value instanceof SQLConst) ? (SQLConst) value : new SQLConst(value));
        }

        this.pkName = pkName;
    }

    @Override
    @NotNull
    public SQLField getField(int i) {
        return super.getField(i);
    }

    @Override
    @NotNull
    public SQLConst getValue(int i) {
        // The cast holds for values the constructors added; a non-constant added later through
        // addElement or addValue would make it throw ClassCastException.
        return (SQLConst) super.getValue(i);
    }

    @NotNull
    public String getOrigTable() {
        return origTable;
    }

    public boolean getOrigTableArch() {
        return arch;
    }

    @NotNull
    public String getPkName() {
        return pkName;
    }

    /**
     * The insert as a simple one when it inserts constant VALUES into a plain table; null
     * otherwise.
     */
    @Nullable
    public static SQLSimpleInsert tryToConvert(@NotNull SQLInsert insert, @NotNull String pkName) {
        SQLField table = insert.getSqlTable();
        // Rejects the SELECT form, a missing table, and a table reference that lacks a table name
        // or carries a field name; a null form is not rejected here.
        if (insert.getTypeInsert() == TypeInsert.SELECT || table == null || table.getTable() == null
                || table.getField() != null || insert.getFields() == null) {
            return null;
        }
        List<String> names = new java.util.ArrayList<String>();
        List<Object> values = new java.util.ArrayList<Object>();
        for (int i = 0; i < insert.size(); i++) {
            SQLField field = insert.getField(i);
            SQLElement value = insert.getValue(i);
            // Each column must be a bare field with no table qualifier, and each value a constant;
            // e.g. VALUES (1, otherColumn) fails at index 1 because the second value is a field.
            if (field == null || field.getTable() != null || !(value instanceof SQLConst)) {
                return null;
            }
            names.add(field.getField());
            values.add(value);
        }
        // The collected SQLConst values pass through the constructor unchanged, because it keeps
        // values that are already constants.
        return new SQLSimpleInsert(table.getTable(), table.isArchive(), names, values, pkName);
    }
}
