/*
 * Builds SQLField and SQLAlias nodes from raw identifier text and checks each name before the node
 * is created. A name wrapped in the configured left and right identifier tags is accepted once the
 * tags are stripped. Any other name must pass correctName, and a failure raises SQLModelException
 * with a SQLModelErrors code and the offending text. The keyword set filled through addAll and the
 * parameter quote characters are shared by every check, so keywords should be added before names
 * are built.
 */
package com.galsavex.wc.sqlmodel;

import com.galsavex.wc.jdbc.BaseSQLParser;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.errors.SQLModelException;
import com.galsavex.wc.util.HashSetString;

import java.util.Collection;

public class SqlElementFactory {
    /**
     * Longest tail of an element's text kept in an alias error message; a 25-character element
     * text keeps only its last 20 characters, shown as "[ ... " + those 20 + " ]".
     */
    private static final int MAX_LEN = 20;
    private String leftIdentifierTag = null;
    private String rightIdentifierTag = null;
    private HashSetString keyWords = new HashSetString();
    /**
     * When null, no name is accepted as a string constant, and every name goes through the
     * identifier rules.
     */
    private char[] paramQuotes = null;
    /**
     * Leaves both tags null, so isSeparator is always false and correctName alone decides.
     */
    public SqlElementFactory() {
    }
    public SqlElementFactory(String leftIdentifierTag, String rightIdentifierTag, char[] paramQuotes) {
        this.leftIdentifierTag = leftIdentifierTag;
        this.rightIdentifierTag = rightIdentifierTag;
        this.paramQuotes = paramQuotes;
    }
    public void addAll( Collection<String> newBank) {
        keyWords.addAll(newBank);
    }
    /**
     * A string constant in the parameter quotes is accepted outright. Any other name needs a
     * letter or underscore first, then only letters, digits or underscores, and must not be held
     * in keyWords. An empty name throws StringIndexOutOfBoundsException at charAt(0).
     */
    private boolean correctName(String name) {
        if (paramQuotes != null && BaseSQLParser.isStringConst(name, paramQuotes)) {
            return true;
        }
        char chr = name.charAt(0);
        boolean ok = Character.isLetter(chr) || chr == '_';
        if (!ok) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            chr = name.charAt(i);
            ok = Character.isLetter(chr) || Character.isDigit(chr) || chr == '_';
            if (!ok) {
                return false;
            }
        }
        if (keyWords.contains(name)) {
            return false;
        }
        return true;
    }
    protected boolean isSeparator(String name) {
        // Stripping is off unless both tags are set and non-empty.
        if ((leftIdentifierTag == null)||(rightIdentifierTag == null)){
            return false;
        }
        if ((leftIdentifierTag.length() == 0)||(rightIdentifierTag.length() == 0)){
            return false;
        }
        return name.startsWith(leftIdentifierTag) && name.endsWith(rightIdentifierTag);
    }
    /**
     * Only valid after isSeparator returned true; with tags "[" and "]", "[my col]" gives "my
     * col".
     */
    protected String deleteSeparator(String name) {
        return name.substring(leftIdentifierTag.length(), name.length() - rightIdentifierTag.length());
    }
    public SQLField newField(String table, String name) throws SQLModelException {
       // The table is checked first, so a bad table is reported before a bad field; a null table
       // prints as "null" in the error text.
       if (table != null) {
           if (isSeparator(table)) {
               table = deleteSeparator(table);
           }else if (!correctName(table)) {
               throw new SQLModelException(SQLModelErrors.SYNTAX_TABLE, table + '.' + name);
            }
        }
        if (name != null) {
            if (isSeparator(name)) {
                name = deleteSeparator(name);
            } else if (!("*".equalsIgnoreCase(name)) && !correctName(name)) {
                throw new SQLModelException(SQLModelErrors.SYNTAX_FIELD, table + '.' + name);
            }
        }
        return new SQLField(table, name);
    }
    public SQLField newField(String name) throws SQLModelException {
        return newField(null, name);
    }
    public SQLField newTable(String table) throws SQLModelException {
        return newField(table, null);
    }
    /**
     * The table is validated through newTable, then "*" is set directly without a name check.
     */
    public SQLField newFieldAsterisk(final String mTable) throws SQLModelException {
        SQLField sqlField = newTable(mTable);
        sqlField.setField("*");
        return sqlField;
    }
    public SQLAlias newAlias(SQLElement element, String alias) throws SQLModelException {
        if (isSeparator(alias)) {
            alias = deleteSeparator(alias);
        } else if (!correctName(alias)) {
            // String.valueOf also turns a null element into text.
            String str = String.valueOf(element);
            if (str.length() > MAX_LEN) {
                str = "[ ... " + str.substring(str.length() - MAX_LEN, str.length()) + " ]";
            } else {
                str = "[ " + str + " ]";
            }
            throw new SQLModelException(SQLModelErrors.SYNTAX_ALIAS, str + " AS " + alias);
        }
        return new SQLAlias(element, alias);
    }
}
