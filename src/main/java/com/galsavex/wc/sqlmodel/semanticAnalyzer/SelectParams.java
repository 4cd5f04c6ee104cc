/*
 * Records the naming environment of one SELECT so that field references can be traced back to real
 * tables. Select-list entries arrive through addField and addFields, and FROM sources through
 * addTable. A nested select becomes a derived table in its parent through addTable(SelectParams),
 * which copies the nested select's exposed names and its delete and right marks under the subquery
 * alias. addTableNameToField falls back to the parent, and getRealFields recurses into a derived
 * table's own SelectParams. checkField turns the inherited marks into a three-valued rights
 * answer.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParamsSet;
import com.galsavex.wc.sqlmodel.util.STW.STWFacade;
import com.galsavex.wc.util.HashMapString;
import com.galsavex.wc.util.HashSetString;
import com.galsavex.wc.util.PairS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class SelectParams implements EnvironmentParams {

    public SQLSelect select;
    EnvironmentParams parent;
    List<SelectParams> childrens = new ArrayList<SelectParams>();
    /**
     * FROM sources keyed by alias; TableFields sets the alias to the table name when none is
     * given.
     */
    public Map<String, TableFields> tables = new HashMapString();
    /**
     * Marks from addDeleteField as (field, alias) pairs, where the field may be null; only the
     * alias half is read later.
     */
    private Set<PairS<SQLField, String>> deleteFields = new HashSet<PairS<SQLField, String>>();
    /**
     * Delete marks inherited from derived tables, qualified by the subquery alias. For example,
     * mark "price" in subquery s becomes s.price; checkField looks here.
     */
    private Set<SQLField> isDeleteFields = new HashSet<SQLField>();
    private Set<PairS<SQLField, String>> rightFields = new HashSet<PairS<SQLField, String>>();
    private Set<SQLField> isRightFields = new HashSet<SQLField>();
    /**
     * Maps each select-list alias to the fields its expression uses; both addField and addFields
     * fill it.
     */
    private Map<String, List<SQLField>> fieldAliases = new HashMapString();
    private Map<String, SQLElement> expressionAliases = new HashMapString();
    /**
     * Names this select exposes to an enclosing query, in select-list order: the alias when given,
     * otherwise the bare column name.
     */
    private List<String> publicFields = new ArrayList<String>();
    /**
     * Alias under which a parent's addTable registers this select as a derived table.
     */
    protected String alias = null;

    public SelectParams(EnvironmentParams parent) {
        this.parent = parent;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void addFields(SQLElement elements, String alias) throws STWException {
        // Unaliased expressions are not recorded at all, so they are neither exposed nor reachable
        // by alias.
        if (alias == null)
            return;
        expressionAliases.put(alias, elements);
        Set fields = STWFacade.getNodesByType(elements, 0, 2);

        List<SQLField> listFields = new ArrayList<SQLField>(fields);

        // Asterisk fields are dropped. The i-- after each removal re-examines the element that
        // shifted into slot i, so [a, *, *, b] ends as [a, b].
        for (int i = 0; i < listFields.size(); i++) {
            SQLField f = listFields.get(i);
            if ("*".equalsIgnoreCase(f.getField())) {
                listFields.remove(i--);
            }
        }

        fieldAliases.put(alias, listFields);
        {
            publicFields.add(alias);
        }
    }

    /**
     * An aliased field goes into both alias maps. An unaliased one is only exposed under its
     * column name, so getFieldsFromAlias returns null for it.
     */
    public void addField(SQLField field, String alias) {
        if (alias != null) {
            List<SQLField> list = new ArrayList<SQLField>(1);
            list.add(field);
            fieldAliases.put(alias, list);
            expressionAliases.put(alias, field);
            publicFields.add(alias);
        } else {
            publicFields.add(field.getField());
        }
    }

    public void addDeleteField(SQLField field, String alias) {
        PairS pair = new PairS(field, alias);
        deleteFields.add(pair);
    }

    public void addDeleteField(String alias) {
        PairS pair = new PairS(null, alias);
        deleteFields.add(pair);
    }

    public void addRightField(SQLField field, String alias) {
        PairS pair = new PairS(field, alias);
        rightFields.add(pair);
    }

    public void addRightField(String alias) {
        PairS pair = new PairS(null, alias);
        rightFields.add(pair);
    }

    /**
     * A later table with the same alias replaces the earlier entry.
     */
    public void addTable(String tableName, String alias, List<String> fields) throws STWException {
        TableFields table = new TableFields(tableName, alias, fields);

        tables.put(table.getAlias(), table);
    }

    public void addTable(SelectParams select) throws STWException {

        String tableAlias = select.alias;
        // An existing entry under the same alias is reused, so the names exposed under that alias
        // accumulate.
        TableFields table = tables.get(tableAlias);

        if (table == null) {
            table = new TableFields(select, tableAlias);
            tables.put(tableAlias, table);
        }

        // A subquery without an alias is stored under a null key, but none of its names or marks
        // are copied.
        if (tableAlias != null) {
            for (String field : select.publicFields) {
                List<SQLField> l = select.fieldAliases.get(field);
                // Aliased names keep the fields behind them. Bare names become one SQLField
                // qualified by the derived table's name, which is null.
                if (l != null) {
                    table.addField(l, field);
                } else {
                    table.addField(field, null);
                }
            }

            for (PairS<SQLField, String> pair : select.deleteFields) {
                // Only the alias half of each mark is kept, qualified by the subquery alias, to
                // match the table.field form that checkField builds.
                SQLField field = new SQLField(tableAlias, pair.getSecond());
                isDeleteFields.add(field);
            }

            for (PairS<SQLField, String> pair : select.rightFields) {
                SQLField field = new SQLField(tableAlias, pair.getSecond());
                isRightFields.add(field);
            }
        }
    }

    public List<SQLField> getFieldsFromAlias(String aliasOfElement) {
        return fieldAliases.get(aliasOfElement);
    }

    public SQLElement getExpressionFromAlias(String aliasOfElement) {
        return expressionAliases.get(aliasOfElement);
    }

    /**
     * The field must carry the alias of a known table that exposes it, otherwise
     * AccessRightsException is thrown. Each real field behind it is then checked, and the first
     * denial returns false.
     */
    public boolean accessRightToField(SQLField field, CallbackSemanticParamsSet cb, int rightId) throws AccessRightsException {
        if (field.getTable() == null)
            throw new AccessRightsException("accessRightToField: field.table==null");

        TableFields table = tables.get(field.getTable());
        if (table == null)
            throw new AccessRightsException(SQLModelErrors.TABLE_NOT_FIND, "field.table " + field.getTable() + " field = " + field);

        if (!table.contains(field.getField()))
            throw new AccessRightsException("В таблице " + table.getAlias() + " недоступно поле " + field);

        List<SQLField> realFields = table.getRealFields(field.getField());

        for (SQLField tmp : realFields) {
            boolean b = cb.checkField(tmp, rightId);

            if (!b)
                return false;
        }
        return true;
    }

    /**
     * A derived table has no name, so its alias is returned instead; an unknown alias gives null.
     */
    @Nullable
    public String getRealTableNameFromTableAlias(String tableAlias) {
        TableFields table = tables.get(tableAlias);
        String realTableName = null;

        if (table != null) {
            realTableName = table.getName();

            if (realTableName == null) {
                realTableName = table.getAlias();
            }
        }

        return realTableName;
    }


    /**
     * First looks for a select-list name equal to fieldName, ignoring case, and returns the table
     * of a qualified field of the same name behind it. For example, entry "x" over t.x gives "t".
     * A listed name with no alias mapping ends the scan early. Either way the search falls back to
     * the FROM tables.
     */
    public String getTableAliasFromFieldInCurrentEnvironment(String fieldName) {
        for (int i = 0; i < publicFields.size(); i++) {
            String field = publicFields.get(i);

            if (field.equalsIgnoreCase(fieldName)) {
                List<SQLField> aliases = fieldAliases.get(field);

                if (aliases == null) {
                    break;
                }

                for (int j = 0; j < aliases.size(); j++) {
                    SQLField alias = aliases.get(j);

                    if (alias.getField().equalsIgnoreCase(fieldName) && alias.getTable() != null) {
                        return alias.getTable();
                    }
                }
            }
        }

        String tableAlias = findTableNameInFrom(fieldName);

        if (tableAlias != null) {
            return tableAlias;
        }

        return null;
    }

    /**
     * Resolution order. First, the table's own mapping for the name. Next, for a base table, the
     * name qualified with the real table name, e.g. o.id on orders o gives orders.id. For a
     * derived table, the subquery finds the field's table and recurses. Last, the name is tried as
     * a select-list alias.
     */
    public List<SQLField> getRealFields(SQLField field) {
        List<SQLField> realFields = null;

        if (field.getTable() != null) {
            TableFields table = tables.get(field.getTable());

            if (table != null) {
                realFields = table.getRealFields(field.getField());

                if (realFields == null) {
                    if (table.getName() != null) {
                        realFields = new ArrayList<SQLField>(1);
                        realFields.add(new SQLField(table.getName(), field.getField()));
                    } else {
                        if (table.getSubSelectParams() != null) {
                            String tableName = table.getSubSelectParams().getTableAliasFromFieldInCurrentEnvironment(field.getField());
                            SQLField tmpField = new SQLField(tableName, field.getField());
                            realFields = table.getSubSelectParams().getRealFields(tmpField);
                        }
                    }
                }
            }
        }

        if (realFields == null) {
            realFields = fieldAliases.get(field.getField());
        }

        return realFields;
    }


    /**
     * Map iteration order decides the winner when several tables expose the same name.
     */
    private String findTableNameInFrom(String fieldName) {
        Collection<TableFields> tablesCollection = tables.values();

        for (TableFields table : tablesCollection) {
            if (table.contains(fieldName)) {
                if (table.getAlias() != null) {
                    return table.getAlias();
                }
            }
        }

        return null;
    }

    /**
     * Looks in this select first, then in the immediate parent's own environment only. The table
     * is assigned even when nothing is found, which leaves it null.
     */
    public boolean addTableNameToField(SQLField field) throws STWException {
        int count = 0;
        String tableName = getTableAliasFromFieldInCurrentEnvironment(field.getField());
        boolean find = false;

        if (tableName != null) {
            find = true;
        }

        if (parent != null && !find) {
            tableName = parent.getTableAliasFromFieldInCurrentEnvironment(field.getField());

            if (tableName != null) {
                find = true;
            }
        }

        field.setTable(tableName);

        return find;
    }

    public EnvironmentParams getParent() {
        return parent;
    }

    public void setParent(EnvironmentParams selectParams) {
        parent = selectParams;
    }

    /**
     * A mark added with a null field contributes its alias the same way as one with a field.
     */
    public Set getDeleteAliases() {
        Set deleteAliases = new HashSetString();
        for (PairS<SQLField, String> pair : deleteFields) {
            deleteAliases.add(pair.getSecond());
        }
        return deleteAliases;
    }

    /**
     * The set is rebuilt from the child selects only when none exists yet, qualifying marks by
     * child alias in the same way addTable does.
     */
    private Set getDeleteFields() {
        if (isDeleteFields != null) {
            return isDeleteFields;
        }
        Iterator iterator = childrens.iterator();
        isDeleteFields = new HashSet<SQLField>();

        while (iterator.hasNext()) {
            SelectParams child = (SelectParams) iterator.next();

            for (PairS<SQLField, String> pair : child.deleteFields) {
                SQLField field = new SQLField(child.alias, pair.getSecond());
                isDeleteFields.add(field);
            }
        }

        return isDeleteFields;
    }

    private Set getRightFields() {
        if (isRightFields != null) {
            return isRightFields;
        }
        Iterator iterator = childrens.iterator();
        isRightFields = new HashSet<SQLField>();

        while (iterator.hasNext()) {
            SelectParams child = (SelectParams) iterator.next();

            for (PairS<SQLField, String> pair : child.rightFields) {
                SQLField field = new SQLField(child.alias, pair.getSecond());
                isRightFields.add(field);
            }
        }

        return isRightFields;
    }

    public Map<String, TableFields> getTables() {
        return tables;
    }

    public void addChildren(SelectParams select) {
        childrens.add(select);
    }

    public List<SelectParams> getChildrens() {
        return childrens;
    }

    public SQLQuery getQuery() {
        return select;
    }

    /**
     * The cast fails with ClassCastException for any query that is not an SQLSelect.
     */
    public void setQuery(SQLQuery query) {
        select = (SQLSelect) query;
    }

    public List<String> getAllFieldsFromTableName(String tableName) throws AccessRightsException {
        return null;
    }

    /**
     * Only right id 1 is accepted. The answer is TRUE when the qualified field is among the right
     * marks only, FALSE when it is among the delete marks only, and null when it is in both or
     * neither. A null answer leaves the decision to the caller.
     */
    @Nullable
    public Boolean checkField(SQLField field, int rightId) throws AccessRightsException {
        if (rightId != 1) {
            throw new AccessRightsException("Invalid right: " + rightId);
        }

        SQLField check = new SQLField(field.getTable(), field.getField());
        boolean isDelete = getDeleteFields().contains(check);
        boolean isRight = getRightFields().contains(check);

        if (isDelete == isRight)
            return null;

        return isRight;
    }

    public Boolean checkTable(String tableName, int rightId) throws AccessRightsException {
        return Boolean.TRUE;
    }

    public List<String> resolve(String pattern, String alias, int rightId, boolean realAlias) throws AccessRightsException {
        return null;
    }

    public Boolean tableHasField(String tableName, String fieldName) throws AccessRightsException {
        return null;
    }

    /**
     * Dereferences select, so setQuery must have been called first.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Query = ").append(select.toString());
        sb.append("\ntables = ").append(tables);
        sb.append("\ndeleteFields = ").append(deleteFields);
        sb.append("\nisDeleteFields = ").append(isDeleteFields);
        sb.append("\nfieldAliases = ").append(fieldAliases);
        sb.append("\nfields = ").append(publicFields);
        return sb.toString();
    }
}
