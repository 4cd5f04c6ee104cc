/*
 * Holds a literal value together with its FieldTypes type code. Constructors either take an
 * explicit type and pass the value through FieldTypes.conformTypeNotNull, or derive the type from
 * the value's class, with null mapping to FieldTypes.UNDEFINED. setMinus negates numeric literals
 * in place. Equality requires both the type code and the value to match.
 */
package com.galsavex.wc.sqlmodel.elements;

import com.galsavex.wc.util.FieldTypes;

public class SQLConst extends SQLElement {
    private static final long serialVersionUID = -7063395755835530769L;
    /**
     * '%' and '_' are the SQL LIKE wildcards for any run of characters and for exactly one
     * character, and backslash is the escape character.
     */
    public static final char ALL_SYMBOLS = '%';
    public static final char ONE_SYMBOL = '_';
    public static final char ESCAPE_SYMBOL = '\\';
    /**
     * -1 until a constructor sets a type code.
     */
    private int type = -1;
    private Object value;
    protected SQLConst() {
        super();
        elementID = SQLElement.idSQLConst;
    }
    public SQLConst(Object value, int type) {
        this();
        // A null value is stored as is, without conversion, while the type is still recorded.
        if (value != null) {
            setValue(FieldTypes.conformTypeNotNull(value, type));
        }
        setType(type);
    }
    public SQLConst(int type, Object value) {
        this(value, type);
    }
    public SQLConst(int value) {
        this( new Integer(value), FieldTypes.INTEGER);
    }
    public SQLConst(double v) {
        this( new Double(v), FieldTypes.DOUBLE);
    }
    public SQLConst(boolean b) {
        this(Boolean.valueOf(b), FieldTypes.BOOLEAN);
    }
    public SQLConst(Object obj ) throws IllegalArgumentException {
        this();
        if (obj == null) {
            setType(FieldTypes.UNDEFINED);
            setValue(null);
        }else{
            setType(FieldTypes.getTypeByClass(obj.getClass()));
            setValue(FieldTypes.conformTypeNotNull(obj, getType()));
        }
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public Object getValue() {
        return value;
    }
    public void setValue(Object value) {
        this.value = value;
    }
    /**
     * Only INTEGER and DOUBLE values change: 5 becomes -5 and 2.5 becomes -2.5. Other types and
     * null are left alone, and Integer.MIN_VALUE negates to itself under int overflow.
     */
    public void setMinus() {
        if (getValue() == null) {
            return;
        }
        if (getType() == FieldTypes.INTEGER){
            setValue(new Integer(-((Number) getValue()).intValue()));
        }else if (getType() == FieldTypes.DOUBLE){
            setValue(new Double(-((Number) getValue()).doubleValue()));
        }
    }
    public String toString() {
        // The value is wrapped in single quotes whatever its type.
        return  '\'' + FieldTypes.getStringValue(getValue(), getType()) + '\'' ;
    }
    public boolean equals( Object o) {
        if (this == o){
            return true;
        }
        if (!(o instanceof SQLConst)){
            return false;
        }
        SQLConst sqlConst = (SQLConst) o;
        if (getType() != sqlConst.getType()){
            return false;
        }
        if (getValue() != null ? !getValue().equals(sqlConst.getValue()) : sqlConst.getValue() != null){
            return false;
        }
        return true;
    }
    public int hashCode() {
        int result;
        result = getType();
        result = 29 * result + (getValue() != null ? getValue().hashCode() : 0);
        return result;
    }
}
