/*
 * Checks access rights on a parsed SQL statement and rewrites it while a tree walker visits it.
 * Params decides which steps run: rights checks, "*" expansion, alias substitution in two query
 * parts, table-name normalisation, field-to-function replacement, positional ORDER BY numbers and
 * template matching. Field decisions go through checkRightField. For permission 1 it asks
 * environmentParams first, and otherwise asks params.receiver about each real underlying field.
 * Select-list edits are reported to environmentParams, and inicialize must run before each new
 * statement, with params and environmentParams set, since most callbacks dereference them without
 * checks.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLList;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.errors.ExtraFuncException;
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.errors.modify.CanNotModifyException;
import com.galsavex.wc.sqlmodel.errors.struct.NotAccordanceSystemAgreementException;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.util.STW.BaseModifySTW;
import com.galsavex.wc.sqlmodel.util.STW.STWFacade;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Modification extends BaseModifySTW {

    /**
     * Holds the option flags and receiver, which resolves table fields and answers field-rights
     * queries. A rights answer counts as a denial only when it is exactly Boolean.FALSE.
     */
    private Params params;

    public Params getParams() {
        return params;
    }

    /**
     * Внимание, отсутствие параметра отменяет правильность работы
     */
    public void setParams(Params params) {
        this.params = params;
    }
    /**
     * When true, the select list is left as is and ActiveSQLField only checks permission 1 on each
     * named field, skipping all rewriting.
     */
    boolean structIgnore = false;
    /**
     * Scope of the query being walked. OutSQLQuery casts it to SelectParams when leaving a
     * top-level SELECT, and InSQLList casts it to OneTableParams.
     */
    public EnvironmentParams environmentParams = null;
    /**
     * Set to a field whose rights check failed. In modification mode the walk continues, and this
     * holds the latest such field.
     */
    public SQLField notRightsForField = null;
    /**
     * Only the first InSQLQuery call after inicialize can return true. Every later call returns
     * false.
     */
    private boolean queryNext = true;
    public int right = 1;
    protected HashMap<SQLElement, SQLElement> patternElements = new HashMap<SQLElement, SQLElement>();//key=>SQLElementPattern, value=>SQLElement
    private int cc = 0; //nesting depth of InSQLQuery calls

    /**
     * Resets per-statement state. Without it, a reused instance would return false from its first
     * InSQLQuery and keep the old depth and denied field.
     */
    public void inicialize() {
        queryNext = true;
        cc = 0;
        notRightsForField = null;
    }

    @Override
    public boolean InSQLQuery(SQLQuery outElement) throws STWException {
        boolean res = super.InSQLQuery(outElement);
        // The parent's answer is kept only for the first query entered. cc still counts every
        // entry, so OutSQLQuery can recognise the outermost level.
        res = res && queryNext;
        queryNext = false;
        cc++;
        return res;
    }

    @Override
    public boolean OutSQLQuery(SQLQuery outElement) throws STWException {
        boolean res = super.OutSQLQuery(outElement);
        // cc is 1 only while leaving the outermost query. So only a top-level SELECT adds its
        // environment, as a table, to the parent environment, and only if a parent exists.
        if (outElement.GetQueryID() == SQLQuery.idSELECT && cc == 1) {
            EnvironmentParams envCalled = environmentParams.getParent();
            if (envCalled != null) {
                envCalled.addTable((SelectParams) environmentParams);
            }
        }
        cc--;
        return res;
    }

    @Override
    public boolean InSQLSelect(SQLSelect node) throws STWException {
        boolean res = super.InSQLSelect(node);
        // Registers this select's environment with the receiver. OutSQLSelect later calls
        // clearSeconds on the receiver.
        params.receiver.add(environmentParams);
        return res;
    }

    @Override
    public boolean InSQLInsert(SQLInsert node) throws STWException {
        return super.InSQLInsert(node);
    }

    @Override
    public boolean OutSQLInsert(SQLInsert node) throws STWException {
        boolean res = super.OutSQLInsert(node);
        try {
            // An insert needs permission 4 on every target column. Without a column list, the
            // names come from receiver.resolve for the table; otherwise the listed fields' names
            // are used. One SQLField object is reused, with its name changed before each check.
            if (params.rights) {
                Iterator i;
                int size = node.getFields().size();
                if (size == 0) {
                    i = params.receiver.resolve(node.getTable().getTable(), null, 4, false).iterator();
                } else {
                    i = node.getFields().getValues().iterator();
                }
                SQLField field = new SQLField(node.getTable().getTable(), false);
                while (i.hasNext()) {
                    if (size == 0) {
                        field.setField((String) i.next());
                    } else {
                        field.setField(((SQLField) i.next()).getField());
                    }
                    try {
                        // Only Boolean.FALSE denies, so null or TRUE lets the column through. The
                        // outer catch wraps any failure, this one included, in a further
                        // STWException.
                        if (params.receiver.checkField(field, 4) == Boolean.FALSE) {
                            throw new AccessRightsException("field = " + field);
                        }
                    } catch (AccessRightsException ex) {
                        throw new STWException(ex);
                    }
                }
            }
        } catch (Exception ex) {
            throw new STWException(ex);
        }
        return res;
    }

    @Override
    public boolean InSQLList(SQLList node) throws STWException {
        boolean res = super.InSQLList(node);
        // Under query status 3, each list entry is cast to an expression. A field on its left side
        // needs permission 2, and the right side is walked here.
        if (getQueryStatus() == 3 && params.rights) {
            SQLField field = null;
            for (SQLExpression exp : (List<SQLExpression>) node.getValues()) {
                if (exp.getLeft().GetElementID() == SQLElement.SQLFieldEl) {
                    try {
                        // Cloned so that filling in a missing table name does not alter the field
                        // in the tree.
                        field = (SQLField) exp.getLeft().clone();
                    } catch (CloneNotSupportedException ex) {
                        throw new STWException(ex);
                    }
                    if (field.getTable() == null) {
                        // An unqualified target takes the table of the single-table environment.
                        field.setTable(((OneTableParams) environmentParams).getTableName());
                    }
                    try {
                        if (params.receiver.checkField(field, 2) == Boolean.FALSE) {
                            notRightsForField = field;
                            // Thrown outside the AccessRightsException catch, so it leaves the
                            // method unchanged, with the field kept in notRightsForField.
                            throw new STWException(new AccessRightsException("field = " + field));
                        }
                    } catch (AccessRightsException ex) {
                        throw new STWException(ex);
                    }
                    // Walks the value side now. If that walk asked for a replacement, the
                    // replacement is written into the expression. A null replacement is refused,
                    // since the expression needs a right side.
                    getSTW().activeSQLNode(exp.getRight());
                    if (isModify()) {
                        try {
                            SQLNode val = replaceNode();
                            if (val == null) {
                                throw new CanNotModifyException("Can not delete node, expected " + exp.getRight().getClass().getName());
                            }
                            exp.setRight((SQLElement) val);
                        } catch (ClassCastException ex) {
                            throw new CanNotModifyException(ex);
                        }
                        // Clears the pending replacement so it is not applied a second time.
                        finishReplaceNode();
                    }
                }
            }
        }
        return res;
    }

    @Override
    public boolean OutSQLSelect(SQLSelect node) throws STWException {
        boolean res = super.OutSQLSelect(node);
        params.receiver.clearSeconds();
        // With the flag set, ORDER BY fields become select-list positions once the select list is
        // final.
        if (params.replaceOrderElements) {
            if (node.getOrder() != null) {
                try {
                    replaceOrderElementsToNumbers(node.getSelectList(), node.getOrder());
                } catch (ExtraFuncException ex) {
                    throw new STWException(ex);
                }
            }
        }
        return res;
    }

    @Override
    public boolean OutSQLSelectList(SQLSelectList node) throws STWException {
        boolean res = super.OutSQLSelectList(node);
        if (structIgnore) {
            return res;
        }
        // The index i is adjusted by hand as elements are removed or inserted, so the loop carries
        // on at the right element after each edit.
        if (params.rights || params.replaceAsterisk) {
            //make new list select
            for (int i = 0; i < node.size(); i++) {
                SQLElement el = node.get(i);
                if (el.GetElementID() == SQLElement.SQLFieldEl) {
                    SQLField field = (SQLField) el;
                    //<editor-fold defaultstate="collapsed" desc="Work with *">
                    if (params.replaceAsterisk && field.getField().equalsIgnoreCase("*")) {
                        int addedIndex = 0;
                        node.remove(i);
                        // An unqualified "*" expands to every field of every table in the
                        // environment, as plain fields. The loop then revisits them from index i,
                        // so they and the elements after the star get the usual rights handling.
                        if (field.getTable() == null || field.getTable().equalsIgnoreCase("")) {
                            Map<String, TableFields> mp = environmentParams.getTables();
                            for (String tb : mp.keySet()) {
                                Collection<String> fields = mp.get(tb).getFields();
                                for (String fieldName : fields) {
                                    node.add(i + addedIndex, new SQLField(tb, fieldName));
                                    addedIndex++;
                                }
                            }
                            i--;
                            continue;
                        }
                        SQLField fieldToReplace;
                        Collection<String> fields;
                        try {
                            // A qualified star resolves its alias to the real table and asks
                            // receiver for the field names. Each new field keeps the alias as its
                            // table, is wrapped in an alias equal to its name, and is recorded as
                            // added and allowed.
                            String table_name = environmentParams.getRealTableNameFromTableAlias(field.getTable());
                            fields = params.receiver.resolve(table_name, table_name, 0, params.modificationSelectList);
                        } catch (AccessRightsException ex) {
                            throw new STWException(new AccessRightsException("field = " + field.toString(), ex));
                        }
                        if (fields == null) {
                            throw new STWException(SQLModelErrors.TABLE_NOT_FOUND_IN_FORM, "table name = '" + field.getTable() + "' SELECT = " + node.toString());
                        }
                        for (String fieldName : fields) {
                            fieldToReplace = new SQLField(field.getTable(), fieldName);
                            node.add(i + addedIndex, new SQLAlias(fieldToReplace, fieldName));
                            addedIndex++;
                            environmentParams.addField(fieldToReplace, fieldName);
                            environmentParams.addRightField(fieldToReplace, fieldName);
                        }
                        // Moves i to the last inserted element so the loop resumes after them.
                        // E.g. a star at 2 resolving to 3 fields puts them at 2, 3 and 4; i
                        // becomes 4 and the next step reads index 5, the element that followed the
                        // star. With no fields, i becomes 1 and index 2 is read again.
                        i += fields.size() - 1;
                        //</editor-fold>
                    } else {
                        if (params.rights) {
                            //<editor-fold defaultstate="collapsed" desc="Work with rights and field">
                            try {
                                // When modificationSelectList is set, a denied field is dropped
                                // and recorded as deleted, and i-- makes the next step read the
                                // element that moved into its place. Otherwise the denial aborts
                                // the walk.
                                if (checkRightField(field, 1) == Boolean.FALSE) {
                                    if (params.modificationSelectList) {
                                        //<editor-fold defaultstate="collapsed" desc="Modification">
                                        node.remove(i);
                                        environmentParams.addDeleteField(field, field.getField());
                                        i--;
                                        //</editor-fold>
                                    } else {
                                        throw new AccessRightsException("field = " + field.toString());
                                    }
                                } else {
                                    environmentParams.addRightField(field, field.getField());
                                }
                            } catch (Exception ex) {
                                throw new STWException(ex);
                            }
                            //</editor-fold>
                        }
                    }
                } else {
                    if (params.rights) {
                        // An aliased element is denied when any field inside it is denied. It is
                        // then dropped by its alias name or the walk aborts, as for plain fields.
                        // Other element kinds in the list are not checked here.
                        if (el.GetElementID() == SQLElement.SQLAliasEl) {
                            //<editor-fold defaultstate="collapsed" desc="Work with Alias">
                            SQLAlias aliasEl = (SQLAlias) el;
                            try {
                                if (testRightElement(aliasEl.getElement(), 1) == Boolean.FALSE) {
                                    if (params.modificationSelectList) {
                                        //<editor-fold defaultstate="collapsed" desc="Modification">
                                        node.remove(i);
                                        environmentParams.addDeleteField(aliasEl.getAlias());
                                        i--;
                                        continue;
                                        //</editor-fold>
                                    } else {
                                        throw new AccessRightsException("element = " + aliasEl.getElement());
                                    }
                                } else {
                                    environmentParams.addRightField(aliasEl.getAlias());
                                }
                            } catch (Exception ex) {
                                throw new STWException(ex);
                            }
                            //</editor-fold>
                        }
                    }
                }
            }
        }
        return res;
    }

    @Override
    public boolean OutSQLAlias(SQLAlias node) throws STWException {
        boolean res = super.OutSQLAlias(node);
        // In part status 1, an aliased subquery whose select list is missing or empty is removed
        // through a null replacement. This happens, for example, after rights filtering dropped
        // all of its columns.
        if (getPartStatus() == 1 && node.getElement().GetElementID() == SQLElement.SQLSubQueryEl) {
            SQLSubQuery subq = (SQLSubQuery) node.getElement();
            if (subq.getSelect() == null || subq.getSelect().getSelectList() == null || subq.getSelect().getSelectList().size() == 0) {
                //remove subquery from select list
                setModify(true);
                setReplaceNode(null);
                res = false;
            }
        }
        return res;
    }

    @Override
    public void ActiveSQLField(SQLField node) throws STWException {
        if (node == null) {
            throw new NullPointerException("unit");
        }
        // In this mode only permission 1 is checked, and only for fields that have a name. Nothing
        // is rewritten.
        if (structIgnore) {
            if (node.getField() == null) {
                return;
            }
            if (node.getTable() == null) {
            }
            try {
                if (checkRightField(node, 1) == Boolean.FALSE) {
                    throw new AccessRightsException("field = " + node.toString());
                }
            } catch (Exception ex) {
                throw new STWException(ex);
            }
            return;
        }
        //<editor-fold defaultstate="collapsed" desc="Replace aliases in OrderList or WhereList">
        if (params.replaceWhereAndOrderAliases && (getPartStatus() == 3 || getPartStatus() == 7) && node.getTable() == null) {
            SQLElement el = environmentParams.getExpressionFromAlias(node.getField());
            if (el != null) {
                if (params.rights) {
                    if (environmentParams.getDeleteAliases().contains(node.getField())) {
                        throw new STWException(new AccessRightsException("WHERE or ORDER: field alias = " + node.getField() + " element = " + el));
                    }
                }
                if (el.GetElementID() == SQLElement.SQLFieldEl) {
                    node.setField(((SQLField) el).getField());
                    node.setTable(((SQLField) el).getTable());
                } else {
                    setReplaceNode(el);
                    setModify(true);
                }
                return;
            }
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="Replace Field to Func">
        if (params.normalizeField || params.replaceFieldToFunc) {
            boolean handleNorm = false;
            // Outside part status 1, a named unqualified field other than "*" gets its table from
            // the environment when normalisation is on. If no table is found, it becomes a
            // function call of the same name, or an error without replaceFieldToFunc. With
            // normalizeField off and replaceFieldToFunc on, every such field becomes a function.
            if (getPartStatus() != 1 && node.getField() != null && !node.getField().equalsIgnoreCase("*") && (node.getTable() == null || node.getTable().length() == 0)) {
                if (params.normalizeField) {
                    handleNorm = environmentParams.addTableNameToField(node);
                }
                if (!handleNorm) {
                    if (params.replaceFieldToFunc) {
                        setReplaceNode(new SQLFunc(node.getField()));
                        setModify(true);
                        return;
                    } else {
                        throw new STWException(SQLModelErrors.NOT_FIND_TABLE_NAME_FOR_FIELD, "Field name = '" + node.getField() + "'");
                    }
                }
            }
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="Access rights for field">
        if (params.rights) {
            String fn = node.getField();
            // Fields are not checked here in part statuses 1 and 8 or in query statuses 2 and 3.
            if (fn != null && getPartStatus() != 1 && getPartStatus() != 8 && getQueryStatus() != 2 && getQueryStatus() != 3) {
                try {
                    if (checkRightField(node, 1) == Boolean.FALSE) {
                        // In modification mode the field is recorded, with the latest one
                        // overwriting, and the walk goes on. Otherwise an earlier recorded field
                        // is kept and the walk aborts.
                        if (notRightsForField == null) {
                            notRightsForField = node;
                        }
                        if (params.modificationSelectList) {
                            notRightsForField = node;
                        } else {
                            throw new AccessRightsException("field = " + node);
                        }
                    }
                } catch (Exception ex) {
                    throw new STWException(ex);
                }
            }
        }
        //</editor-fold>
    }

    /**
     * Returns FALSE as soon as one field found under el is denied. Returns TRUE when all pass or
     * none are found, as for a constant. "*" fields are skipped.
     */
    private Boolean testRightElement(SQLElement el, int perm) throws AccessRightsException, STWException {
        Set<SQLField> fields = (Set<SQLField>) STWFacade.getNodesByType(el, SQLElement.SQLElementEl, SQLElement.SQLFieldEl);
        Boolean result = Boolean.TRUE;
        for (SQLField f : fields) {
            if ("*".equalsIgnoreCase(f.getField())) {
                continue;
            }
            if (checkRightField(f, perm) == Boolean.FALSE) {
                result = Boolean.FALSE;
                break;
            }
        }
        return result;
    }

    /**
     * For permission 1, a non-null answer from the environment wins. Otherwise the field is mapped
     * to the real fields behind it, or to itself when there are none, and each of those needs the
     * receiver's approval. A null answer from the receiver counts as allowed.
     */
    private Boolean checkRightField(SQLField field, int perm) throws AccessRightsException {
        if (perm == 1) {
            Boolean b = environmentParams.checkField(field, perm);
            if (b != null) {
                return b;
            }
        }
        List<SQLField> fields = environmentParams.getRealFields(field);
        if (fields == null) {
            fields = new ArrayList<SQLField>(1);
            fields.add(field);
        }
        if (fields == null) {
            return Boolean.TRUE;
        }
        for (SQLField f : fields) {
            if (params.receiver.checkField(f, perm) == Boolean.FALSE) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    @Override
    public boolean OutSQLElement(SQLElement outElement) throws STWException {
        boolean res = true;
        // In template mode, params.mSTW decides on each element. Its pending replacement is moved
        // to this walker and then cleared on mSTW; without the clearing, its modify flag would
        // stay set and the same replacement would repeat at later elements.
        if (params.template) {
            res = params.mSTW.OutSQLElement(outElement);
            if (params.mSTW.isModify()) {
                setModify(true);
                setReplaceNode(params.mSTW.replaceNode());
                params.mSTW.setModify(false);//reinicialize state ModifySTW
                params.mSTW.setReplaceNode(null);
            }
        }
        return res;
    }

    /**
     * Order elements that are plain fields are replaced by a constant 1-based select-list
     * position, keeping the sort direction, while other order elements stay. E.g. with select list
     * a, t.b AS x, the order element t.b DESC finds no match at index 0 and matches the alias at
     * index 1, so it becomes 2 DESC.
     */
    protected void replaceOrderElementsToNumbers(SQLSelectList selectList, SQLOrder order) throws ExtraFuncException {
        for (int i = 0; i < order.size(); i++) {
            SQLOrderElement orderEl = order.get(i);
            SQLElement tmp = orderEl.getElement();
            if (tmp.GetElementID() == SQLElement.SQLFieldEl) {
                SQLField field = (SQLField) tmp;
                // The search stops at the first plain field in the select list that equals the
                // order field. Aliases match on their inner element. Reaching the end raises an
                // error.
                for (int j = 0; ; j++) {
                    if (j >= selectList.size()) {
                        throw new ExtraFuncException(new NotAccordanceSystemAgreementException("Can't find OrderElement in SQLSelectList, orderEl = " + orderEl.toString()));
                    }
                    SQLElement curr = selectList.get(j);
                    if (curr.GetElementID() == SQLElement.SQLFieldEl) {
                        if (field.equals(curr)) {
                            order.set(i, new SQLOrderElement(orderEl.isAsc(), new SQLConst(FieldTypes.INTEGER, (Object) (j + 1))));
                            break;
                        }
                    } else {
                        if (curr.GetElementID() == SQLElement.SQLAliasEl && ((SQLAlias) curr).getElement().equals(field)) {
                            order.set(i, new SQLOrderElement(orderEl.isAsc(), new SQLConst(FieldTypes.INTEGER, (Object) (j + 1))));
                            break;
                        }
                    }
                }
            }
        }
    }
}
