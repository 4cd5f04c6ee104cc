package com.galsavex.wc.sqlmodel.elements;

import com.galsavex.wc.sqlmodel.querys.SQLSelect;

public class SQLSubQuery extends SQLElement {

    private SQLSelect select = null;
    private static final long serialVersionUID = 313132901655119131L;

    public SQLSubQuery() {
        elementID = 4;
        setSelect(null);
    }

    public SQLSubQuery(SQLSelect select) {
        this();
        setSelect(select);
    }

    public SQLSelect getSelect() {
        return select;
    }

    public void setSelect(SQLSelect select) {
        this.select = select;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SQLSubQuery obj = (SQLSubQuery) super.clone();
        // The select is cloned so that the copy and the original never share one SQLSelect.
        if (getSelect() != null) obj.setSelect(getSelect().clone());
        return obj;
    }

    @Override
    public String toString() {
        // Requires a non-null select.
        return "( " + getSelect().toString() + " )";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance with an equal select compares equal.
        if (!(o instanceof SQLSubQuery)) return false;

        SQLSubQuery that = (SQLSubQuery) o;

        if (getSelect() != null ? !getSelect().equals(that.getSelect()) : that.getSelect() != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return getSelect() != null ? getSelect().hashCode() : 0;
    }
}
