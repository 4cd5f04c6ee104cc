/*
 * Models an INSERT statement in one of two forms chosen by TypeInsert: VALUES, which pairs a field
 * list with a value list position by position, or SELECT, which takes its rows from a SQLSelect.
 * The constructors fix the form, setValues and setSelect switch it and clear the other form's
 * data, and addRecord or addElement grow the two lists together. toString reads the form to decide
 * which parts to print, while clone, equals and hashCode cover the table, field list, select,
 * values and form.
 */
package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.sqlmodel.SQLAbstractQuery;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLList;

import java.util.List;

public class SQLInsert extends SQLAbstractQuery {
    public enum TypeInsert {
        VALUES,
        SELECT
    }

    /**
     * Shorter names for the two enum constants; they are the same objects, so == comparisons give
     * the same result with either spelling.
     */
    public final static TypeInsert InsSELECT = TypeInsert.SELECT;
    public final static TypeInsert InsVALUES = TypeInsert.VALUES;

    private static final long serialVersionUID = 7257803329471759523L;

    /**
     * Null until a constructor or setter sets it; toString treats null like SELECT, and addRecord
     * turns null into VALUES.
     */
    private TypeInsert type;

    private SQLField table = null;
    private SQLList<SQLField> fields = null;
    private SQLSelect sqlSelect = null;
    private SQLList<SQLElement> values = null;

    public SQLInsert() {
        super();
        QueryID = 2;
    }

    public SQLInsert(TypeInsert type) {
        this();
        this.type = type;
    }

    public SQLInsert(SQLField table, SQLSelect sqlSelect) {
        this();
        this.type = TypeInsert.SELECT;
        this.sqlSelect = sqlSelect;
        this.table = table;
    }

    public SQLInsert(SQLField table, SQLList<SQLField> fields, SQLSelect sqlSelect) {
        this();
        this.type = TypeInsert.SELECT;
        this.table = table;
        this.sqlSelect = sqlSelect;
        setFields(fields);
    }

    public SQLInsert(SQLField table, SQLList<SQLField> fields, SQLList<SQLElement> values) {
        this();
        this.type = InsVALUES;
        this.table = table;
        setFields(fields);
        this.values = values;
    }

    /**
     * Wraps the plain list in an SQLList and delegates to the matching SQLList constructor.
     */
    public SQLInsert(SQLField table, List<SQLField> fields, SQLSelect sqlSelect) {
        this(table, new SQLList<SQLField>(fields), sqlSelect);
    }

    public SQLInsert(SQLField table, List<SQLField> fields, List<SQLElement> values) {
        this(table, new SQLList<SQLField>(fields), new SQLList<SQLElement>(values));
    }

    public SQLField getField(int i) {
        return fields.get(i);
    }

    public SQLElement getValue(int i) {
        return values.get(i);
    }

    /**
     * Same lookup as getField, typed as SQLElement.
     */
    public SQLElement getFields(int i) {
        return fields.get(i);
    }

    @SuppressWarnings("WeakerAccess")
    public int size() {
        // Counts the longer of the two lists and treats a null list as empty, e.g. 3 fields and 2
        // values give 3, so indexing both lists up to size can run past the shorter one.
        return Math.max(fields == null ? 0 : fields.size(), values == null ? 0 : values.size());
    }

    public SQLField getTable() {
        return table;
    }

    public SQLList<SQLElement> getValues() {
        // Created lazily only for the VALUES form, so a SELECT insert with no values still returns
        // null here.
        if (values == null && type == TypeInsert.VALUES) {
            values = new SQLList<SQLElement>();
        }
        return values;
    }

    public SQLList<SQLField> getFields() {
        // Unlike getValues, this always creates the list, so callers never get null and the field
        // becomes non-null as a side effect.
        if (fields == null) {
            fields = new SQLList<SQLField>();
        }
        return fields;
    }

    @SuppressWarnings("WeakerAccess")
    public SQLSelect getSelect() {
        return sqlSelect;
    }

    @SuppressWarnings("WeakerAccess")
    public void setSelect(SQLSelect sqlSelect) {
        this.sqlSelect = sqlSelect;
        // Clearing values keeps the two forms exclusive; setValues clears the select in the same
        // way.
        this.values = null;
        this.type = TypeInsert.SELECT;
    }

    @SuppressWarnings("WeakerAccess")
    public void setValues(SQLList<SQLElement> values) {
        this.sqlSelect = null;
        this.values = values;
        this.type = TypeInsert.VALUES;
    }


    public void setFields(SQLList<SQLField> fields) {
        this.fields = fields;
        // Checks each entry and throws NullPointerException for a null field or a field whose name
        // is null; a null list throws in the loop itself.
        for (SQLField field : fields) {
            if (field == null) {
                throw new NullPointerException();
            }
            if (field.getField() == null) {
                throw new NullPointerException();
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void addField(SQLField field) {
        if (fields == null) {
            fields = new SQLList<SQLField>();
        }
        fields.add(field);
        // Same checks as setFields: a null field or a field with a null name throws
        // NullPointerException.
        if (field == null) {
            throw new NullPointerException();
        }
        if (field.getField() == null) {
            throw new NullPointerException();
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void addValue(SQLElement value) {
        if (values == null) {
            values = new SQLList<SQLElement>();
        }
        values.add(value);
    }

    public void addElement(SQLField field, SQLElement value) {
        // Adding the field and the value in one call keeps both at the same index, which
        // getField(i) and getValue(i) rely on.
        addField(field);
        addValue(value);
    }

    public void setTable(SQLField table) {
        this.table = table;
    }

    @SuppressWarnings("unused")
    public TypeInsert getTypeInsert() {
        return type;
    }

    @SuppressWarnings("WeakerAccess")
    public void setTypeInsert(TypeInsert type) {
        this.type = type;
    }

    @SuppressWarnings("CloneCallsConstructors")
    @Override
    public SQLInsert clone() throws CloneNotSupportedException {
        // super.clone copies references; each part that is set is replaced below by its own clone,
        // so the copy can be edited on its own.
        SQLInsert clon = (SQLInsert) super.clone();
        if (type != null) {
            clon.type = type;
        }
        if (table != null) {
            clon.table = (SQLField) table.clone();
        }
        if (fields != null) {
            clon.fields = (SQLList<SQLField>) fields.clone();
        }
        if (sqlSelect != null) {
            clon.sqlSelect = sqlSelect.clone();
        }
        if (values != null) {
            clon.values = (SQLList<SQLElement>) values.clone();
        }
        return clon;
    }

    @Override
    public String toString() {
        StringBuffer strSQL = new StringBuffer("INSERT INTO ");
        // The table must be set; a null table makes this line throw NullPointerException.
        strSQL.append(table.toString()).append(' ');
        // A null type falls into the else branch and prints as the SELECT form. In the VALUES
        // branch, getFields and getValues create empty lists when needed, so printing leaves both
        // fields non-null.
        if (getTypeInsert() == TypeInsert.VALUES) {
            if (getFields() != null) {
                strSQL.append(getFields().toString());
            }else{
                strSQL.append(" (...)");
            }
            strSQL.append(" VALUES ");
            if (getValues() != null) {
                strSQL.append(getValues().toString());
            }else{
                strSQL.append("(...)");
            }
        } else {
            if (getSelect() != null) {
                strSQL.append(getSelect().toString());
            }else{
                strSQL.append("(...)");
            }

        }
        return strSQL.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        SQLInsert that = (SQLInsert) obj;

        // type is an enum, so comparing identity is enough.
        if (type != that.type)
            return false;
        if (fields != null ? !fields.equals(that.fields) : that.fields != null)
            return false;
        if (sqlSelect != null ? !sqlSelect.equals(that.sqlSelect) : that.sqlSelect != null)
            return false;
        if (table != null ? !table.equals(that.table) : that.table != null)
            return false;
        if (values != null ? !values.equals(that.values) : that.values != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 29 * (table != null ? table.hashCode() : 0);
        result += (fields != null ? fields.hashCode() : 0);
        result = 29 * result + (sqlSelect != null ? sqlSelect.hashCode() : 0);
        result = 29 * result + (values != null ? values.hashCode() : 0);
        result = 29 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public SQLField getSqlTable() {
        return table;
    }

    @Override
    public void setTable(String table) {
        // Builds a table reference from the name, as SQLDelete.setTable(String) does.
        setTable(new SQLField(table, false));
    }

    /**
     * An insert built value by value inserts VALUES.
     */
    @Override
    protected void addRecord(SQLField field, SQLElement value) {
        // Only a null form is switched; an insert already in the SELECT form keeps it while values
        // are added.
        if (type == null) {
            type = TypeInsert.VALUES;
        }
        addElement(field, value);
    }
}
