/*
 * Holds the naming environment of a statement that reads a single table. addTable records the
 * table name and its alias, and field lookups then resolve against that one table. Many methods
 * are no-ops or return a fixed null, TRUE, FALSE or empty value. getFieldsFromAlias qualifies a
 * name with the alias. getRealFields and accessRightToField qualify it with the real table name,
 * and accessRightToField passes the result to the rights callback. addTableNameToField asks the
 * receiver given at construction whether the table has the field.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParamsSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OneTableParams implements EnvironmentParams {
    private String tableName;
    private String tableAlias;
    private SQLQuery query;
    private EnvironmentParams parent;
    private List<SelectParams> childrens = new ArrayList<SelectParams>();
    /**
     * Callback that addTableNameToField asks whether the single table has a given column.
     */
    private CallbackSemanticParams receiver;

    /**
     * Name and alias both stay null until addTable runs; calling setAlias alone leaves the name
     * null.
     */
    public OneTableParams(CallbackSemanticParams receiver) {
        this.receiver = receiver;
        tableName = null;
        tableAlias = null;
    }

    /**
     * A null alias is ignored, so an alias already set by addTable or an earlier call is kept.
     */
    public void setAlias(String alias) {
        if (alias != null)
            tableAlias = alias;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void addFields(SQLElement elements, String alias) throws STWException {
    }

    public void addField(SQLField field, String alias) {
    }

    public void addDeleteField(SQLField field, String alias) {
    }

    public void addDeleteField(String alias) {
    }

    public void addRightField(SQLField field, String alias) {
    }

    public void addRightField(String alias) {
    }

    /**
     * The fields list is not stored, because this environment knows only one table. A null alias
     * falls back to the name, e.g. addTable("orders", null, list) gives alias "orders".
     */
    public void addTable(String tableName, String alias, List<String> fields) {
        this.tableName = tableName;
        this.tableAlias = alias != null ? alias : tableName;
    }

    public void addTable(SelectParams params) {

    }

    /**
     * Always yields exactly one field, qualified by the table alias, whatever name is passed; the
     * receiver is not consulted.
     */
    public List<SQLField> getFieldsFromAlias(String aliasOfElement) {
        List<SQLField> fields = new ArrayList<SQLField>(1);
        fields.add(new SQLField(tableAlias, aliasOfElement));

        return fields;
    }

    public SQLElement getExpressionFromAlias(String aliasOfElement) {
        return null;
    }

    /**
     * Rights are checked on the real table name rather than the alias. For example, field t.id on
     * table orders aliased t is checked as orders.id.
     */
    public boolean accessRightToField(SQLField field, CallbackSemanticParamsSet cb, int rightId) throws AccessRightsException {
        return cb.checkField(new SQLField(tableName, field.getField()), rightId);
    }

    public Boolean checkField(SQLField field, int rightId) throws AccessRightsException {
        return null;
    }

    public Boolean checkTable(String tableName, int rightId) throws AccessRightsException {
        return Boolean.TRUE;
    }

    public List<String> resolve(String pattern, String alias, int rightId, boolean realAlias) throws AccessRightsException {
        return null;
    }

    /**
     * The alias argument is ignored, since every alias can only mean the one table.
     */
    public String getRealTableNameFromTableAlias(String alias) {
        return tableName;
    }

    public List<SQLField> getRealFields(SQLField field) {
        List<SQLField> fields = new ArrayList<SQLField>(1);
        fields.add(new SQLField(tableName, field.getField()));
        return fields;
    }

    public Boolean tableHasField(String tableName, String fieldName) throws AccessRightsException {
        return Boolean.FALSE;
    }

    /**
     * Only a TRUE answer from the receiver stamps the alias on the field; a FALSE or null answer
     * leaves it unchanged and returns false.
     */
    public boolean addTableNameToField(SQLField field) throws STWException {
        try {
            if (receiver.tableHasField(tableName, field.getField()) == Boolean.TRUE) {
                field.setTable(tableAlias);
                return true;
            } else
                return false;
        } catch (AccessRightsException e) {
            // Rights failures from the callback are rethrown wrapped in the STWException type this
            // method declares.
            throw new STWException(e);
        }
    }

    public Set getDeleteAliases() {
        return Collections.emptySet();
    }

    public String getTableAliasFromFieldInCurrentEnvironment(String fieldName) {
        return null;
    }


    public List<SelectParams> getChildrens() {
        return childrens;
    }

    /**
     * Children are only collected here; no lookup in this class reads them.
     */
    public void addChildren(SelectParams select) {
        childrens.add(select);
    }

    public void setQuery(SQLQuery query) {
        this.query = query;
    }

    public SQLQuery getQuery() {
        return query;
    }

    public EnvironmentParams getParent() {
        return parent;
    }

    public void setParent(EnvironmentParams parent) {
        this.parent = parent;
    }

    public Map<String, TableFields> getTables() {
        return null;
    }

    public List<String> getAllFieldsFromTableName(String tableName) throws AccessRightsException {
        return null;
    }
}
