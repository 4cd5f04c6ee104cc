/*
 * Models a DELETE statement as a target table and an optional WHERE part, which can be replaced
 * through the typed setters or through the string and condition overloads the base query type
 * declares. toString builds the SQL text, printing "(...)" for a missing table and "WHERE (...)"
 * for a missing condition, so a bare instance prints "DELETE FROM (...) WHERE (...)". clone,
 * equals and hashCode all work over the same two parts.
 */
package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.sqlmodel.SQLAbstractQuery;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;

public class SQLDelete extends SQLAbstractQuery {
    private static final long serialVersionUID = -3297380167829026448L;

    private SQLField table = null;
    private SQLWhere where = null;

    public SQLDelete() {
        super();
        QueryID = 4;
    }

    public SQLDelete(SQLField table, SQLWhere where) {
        this();
        setTable(table);
        setWhere(where);
    }

    @SuppressWarnings("CloneCallsConstructors")
    @Override
    public SQLDelete clone() throws CloneNotSupportedException {
        SQLDelete clon = (SQLDelete) super.clone();
        // Table and where are cloned so that edits to the copy leave this query's parts untouched.
        if (getTable() != null) {
            clon.setTable((SQLField) getTable().clone());
        }
        if (getWhere() != null) {
            clon.setWhere((SQLWhere) where.clone());
        }
        return clon;
    }

    @Override
    public String toString() {
        StringBuffer strSQL = new StringBuffer("DELETE FROM ");
        if (getTable() != null) {
            strSQL.append(getTable().toString());
        } else {
            strSQL.append("(...)");
        }
        strSQL.append(" ");
        if (getWhere() != null) {
            strSQL.append(getWhere().toString());
        } else {
            strSQL.append("WHERE (...)");
        }
        return strSQL.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Only instances of exactly the same class compare equal, so a subclass instance never
        // equals a plain SQLDelete, even with matching parts.
        if (obj == null || getClass() != obj.getClass())
            return false;

        SQLDelete that = (SQLDelete) obj;

        if (getWhere() != null ? !getWhere().equals(that.getWhere()) : that.getWhere() != null)
            return false;
        if (getTable() != null ? !getTable().equals(that.getTable()) : that.getTable() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 29 * (getTable() != null ? getTable().hashCode() : 0);
        result += (getWhere() != null ? getWhere().hashCode() : 0);
        return result;
    }

    public SQLField getTable() {
        return table;
    }

    @SuppressWarnings("WeakerAccess")
    public void setTable(SQLField table) {
        this.table = table;
    }

    public SQLWhere getWhere() {
        return where;
    }

    public void setWhere(SQLWhere where) {
        this.where = where;
    }

    @Override
    public SQLField getSqlTable() {
        return table;
    }

    @Override
    public void setTable(String table) {
        // Wraps the name in a new SQLField with false as the second argument, the same form
        // SQLInsert and SQLSelect use for table names.
        setTable(new SQLField(table, false));
    }

    @Override
    public void setWhere(SQLElement condition) {
        // Replaces any existing WHERE part instead of combining with it; addWhereAnd is the
        // combining form.
        setWhere(new SQLWhere(condition));
    }

    @Override
    public void addWhereAnd(SQLElement condition) {
        // Passes the current where, which may be null, and the new condition to the inherited
        // andWhere, and stores whatever it returns.
        setWhere(andWhere(getWhere(), condition));
    }
}
