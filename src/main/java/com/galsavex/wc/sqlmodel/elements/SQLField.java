/*
 * Represents a column or table reference: a table name and a field name, either of which may be
 * null, plus an archive flag and a join flag that prints as the outer-join marker " (+)".
 * Constructors build it from a dotted string split at the first dot, from separate parts, or from
 * text wrapped in identifier delimiters that deleteSeparator removes. Names compare and hash
 * without regard to case, together with the join flag. The archive flag is not part of equality,
 * hashing or printing.
 */
package com.galsavex.wc.sqlmodel.elements;

import org.jetbrains.annotations.Nullable;

public class SQLField extends SQLElement {
    private static final long serialVersionUID = -6746687696034064183L;
    /**
     * Values for the flag argument of the one-string constructors: FIELD stores an undotted name
     * as the field, and TABLE stores it as the table.
     */
    public static final boolean FIELD = true;
    public static final boolean TABLE = false;
    private String table;
    private String field;
    private boolean join;
    private boolean archive;
    /**
     * The flag sets join; the other constructors pass false.
     */
    protected SQLField(boolean flag) {
        super();
        elementID = SQLElement.idSQLField;
        setJoin(flag);
    }
    public SQLField( String field, boolean flag) {
        this(false);
        // A null string leaves both parts null.
        if (field == null){
            return ;
        }
        int i;
        // Splits at the first dot only, so "s.emp.name" gives table "s" and field "emp.name".
        if ((i = field.indexOf('.')) != -1) {
            setTable(field.substring(0, i));
            setField(field.substring(i + 1, field.length()));
        } else {
            if (flag) {
                setField( field);
            } else {
                setTable( field);
            }
        }
    }
    public SQLField( String field) {
        this(field, SQLField.FIELD);
    }
    public SQLField( String table,  String field, boolean plus) {
        this(false);
        setJoin( plus);
        // An empty string is left unset (null), while null and non-empty values are stored, so
        // ("", "x") has no table and field "x".
        if ((table == null) || (table.length() != 0)) {
            setTable( table);
        }
        if ((field == null) || (field.length() != 0)) {
            setField(field);
        }
    }
    public SQLField( String table,  String field) {
        this( table,  field, false);
    }
    public SQLField( String field, boolean b, String leftSymbol, String rightSymbol) {
        this(false);
        int k;
        // The string must be non-null. The split at the first dot happens before delimiters are
        // removed, and then each part is stripped separately; with "[" and "]", "[emp].[name]"
        // gives table emp and field name.
        if ((k = field.indexOf('.')) != -1) {
            setTable( field.substring(0, k));
            setField( field.substring(k + 1, field.length()));
            setTable( deleteSeparator(getTable(), leftSymbol, rightSymbol));
            setField( deleteSeparator(getField(), leftSymbol, rightSymbol));
        } else {
            if (b) {
                setField(deleteSeparator(field, leftSymbol, rightSymbol));
            } else {
                setTable( deleteSeparator(field, leftSymbol, rightSymbol));
            }
        }
    }
    public SQLField(String field, String leftSymbol, String rightSymbol){
        this(field, SQLField.FIELD, leftSymbol, rightSymbol);
    }
    static  String deleteSeparator( String name, String leftSymbol, String rightSymbol) {
        // Empty delimiters, or a name not wrapped in both, return the name unchanged.
        if ((leftSymbol.length() == 0) || (rightSymbol.length() == 0)){
            return name;
        }
        if (name.startsWith(leftSymbol) && name.endsWith(rightSymbol)){
            return name.substring(leftSymbol.length(), name.length() - rightSymbol.length());
        }else{
            return name;
        }
    }
    public boolean hasTable() {
        return (getTable() != null);
    }
    public boolean hasField() {
        return (getField() != null);
    }
    public String getTable() {
        return table;
    }
    public void setTable( String table) {
        this.table = table;
    }
    public String getField() {
        return field;
    }
    public void setField( String field) {
        this.field = field;
    }
    public boolean isJoin() {
        return join;
    }
    public void setJoin( boolean join) {
        this.join = join;
    }
    public boolean isArchive() {
        return archive;
    }
    public void setArchive( boolean archive) {
        this.archive = archive;
    }
    public String toString() {
        String ss = "";
        // When both parts are null, a fixed marker text prints instead of an empty string.
        if ((getTable() == null) && (getField() == null)) {
            return "SQLField is full null";
        }
        if (getTable() != null) {
            ss = ss + getTable();
            if (getField() != null) {
                ss = ss + ".";
            }
        }
        if (getField() != null) {
            ss = ss + getField();
        }
        // A table emp, a field name and a set join flag print as "emp.name (+)".
        if (isJoin()) {
            ss = ss + " (+)";
        }
        return ss;
    }
    @Nullable
    public SQLField extractTable() {
        // A null or blank table gives null; otherwise a table-only SQLField is built through the
        // one-string constructor with TABLE.
        if ((getTable() != null) && (getTable().trim().length() > 0)) {
            return new SQLField(getTable(), false);
        }
        return null;
    }
    public boolean equals( Object o) {
        if (this == o){
            return true;
        }
        if (!(o instanceof SQLField)){
            return false;
        }
        SQLField sqlField = (SQLField) o;
        if (isJoin() != sqlField.isJoin()){
            return false;
        }
        // Names compare ignoring case, so EMP.NAME equals emp.name when the join flags match.
        if (( getField() != null ? !getField().equalsIgnoreCase(sqlField.getField()) : sqlField.getField() != null)){
            return false;
        }
        if (( getTable() != null ? !getTable().equalsIgnoreCase(sqlField.getTable()) : sqlField.getTable() != null)){
            return false;
        }
        return true;
    }
    public int hashCode() {
        int result;
        // Upper-casing before hashing keeps hashCode consistent with the case-insensitive equals.
        result = getTable() != null ? getTable().toUpperCase().hashCode() : 0 ;
        result = 29 * result + (getField() != null ? getField().toUpperCase().hashCode() : 0);
        result = 29 * result + (isJoin() ? 1 : 0);
        return result;
    }
}
