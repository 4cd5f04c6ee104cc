/*
 * Holds the single condition element of a WHERE or HAVING part and gives it value semantics: clone
 * copies the element, equals and hashCode look only at it, and toString prints it followed by one
 * space, or an empty string when it is null. Only subclasses or classes of this package can create
 * one, through the protected constructor.
 */
package com.galsavex.wc.sqlmodel.partquerys;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

public class SQLWhereAndHaving extends SQLPartQuery {
    private static final long serialVersionUID = -5248813869531590286L;

    private SQLElement element;

    protected SQLWhereAndHaving() {
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        SQLWhereAndHaving clon = (SQLWhereAndHaving) super.clone();
        // Gives the clone its own copy of the element in place of the reference super.clone
        // copied.
        if (getElement() != null) {
            clon.setElement(getElement().clone());
        }
        return clon;
    }

    @Override
    public String toString() {
        StringBuffer strS = new StringBuffer();
        if (getElement() != null) {
            strS.append(getElement().toString());
            strS.append(' ');
        }
        return strS.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        SQLWhereAndHaving that = (SQLWhereAndHaving) obj;

        if (getElement() != null ? !getElement().equals(that.getElement()) : that.getElement() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        result = (getElement() != null ? getElement().hashCode() : 0);
        return result;
    }

    public SQLElement getElement() {
        return element;
    }

    public void setElement(SQLElement element) {
        this.element = element;
    }
}
