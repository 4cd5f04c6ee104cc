/*
 * Pairs any SQL element with an alias name and renders it as "element AS alias". Equality and
 * hashing cover both parts, and clone copies the wrapped element through its own clone, so the
 * copy does not share it.
 */
package com.galsavex.wc.sqlmodel.elements;

public class SQLAlias extends SQLElement {
    private static final long serialVersionUID = -2220196365669040473L;
    private SQLElement element = null;
    private String alias = null;
    /**
     * Sets elementID so GetElementID and getElementType identify this node as an alias.
     */
    protected SQLAlias() {
        super();
        elementID = SQLElement.idSQLAlias;
    }
    public SQLAlias( SQLElement element,  String alias) {
        this();
        setElement(element);
        setAlias(alias);
    }
    public SQLElement getElement() {
        return element;
    }
    public void setElement(SQLElement element) {
        this.element = element;
    }
    public String getAlias() {
        return alias;
    }
    public void setAlias(String alias) {
        this.alias = alias;
    }
    public SQLElement clone() throws CloneNotSupportedException {
        SQLAlias copy = (SQLAlias) super.clone();
        if (getElement() != null){
            copy.setElement(element.clone());
        }
        return copy;
    }
    /**
     * Requires a non-null element; an unset alias prints as "null".
     */
    public String toString() {
        return getElement().toString() + " AS " + getAlias();
    }
    public boolean equals( Object o) {
        if (this == o){
            return true;
        }
        if (!(o instanceof SQLAlias)){
            return false;
        }
        SQLAlias sqlAlias = (SQLAlias) o;
        if (getElement() != null ? !getElement().equals(sqlAlias.getElement()) : sqlAlias.getElement() != null){
            return false;
        }
        if (getAlias() != null ? !getAlias().equals(sqlAlias.getAlias()) : sqlAlias.getAlias() != null){
            return false;
        }
        return true;
    }
    public int hashCode() {
        int result;
        result = getElement() != null ? getElement().hashCode() : 0 ;
        // Combines the element and alias hashes with the factor 29, a null part counting as 0, in
        // step with equals.
        result = 29 * result + (getAlias() != null ? getAlias().hashCode() : 0);
        return result;
    }
}
