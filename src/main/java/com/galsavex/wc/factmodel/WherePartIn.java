/*
 * An IN condition on one attribute, in one of two forms: against a fixed list of values (IN_LIST),
 * or against an attribute of another fact descriptor selected by a nested AddSqlValue (IN_SELECT).
 * The constructor that is used sets the type and fills only that form's fields; the others stay
 * null or 0. getValue is always null, so callers read getList, or the related ids and getAddSql,
 * according to getOper.
 */
package com.galsavex.wc.factmodel;

import java.util.ArrayList;
import java.util.List;

public class WherePartIn implements WherePartObject {
    private int mainFdaId;

    private WherePartTypes type;
    //if fact
    private List<Object> list;
    //if select
    private int relFdId;
    private int relFdaId;
    private AddSqlValue addSql;

    @SuppressWarnings("unchecked")
    public WherePartIn(Object mainFdaId, List<?> list) {
        // The attribute id as the metamodel hands it out (an Integer, or its text).
        this.mainFdaId = toAttrId(mainFdaId);
        this.list = (List<Object>) list;
        this.type = WherePartTypes.IN_LIST;
    }

    static int toAttrId(Object attrId) {
        // Numbers are cut to int with intValue; anything else goes through its string form, so
        // "42" gives 42, while null or non-numeric text throws NumberFormatException.
        return attrId instanceof Number ? ((Number) attrId).intValue() : Integer.parseInt(String.valueOf(attrId));
    }

    public WherePartIn(int mainFdaId, int relFdId, int relFdaId, AddSqlValue addSqlValue) {
        this.mainFdaId = mainFdaId;
        this.relFdId = relFdId;
        this.relFdaId = relFdaId;
        try  {
            // The nested query is cloned and stripped of ordering, so the caller's AddSqlValue
            // keeps its order parts; if cloning fails, addSql stays null.
            this.addSql = (AddSqlValue)addSqlValue.clone();
            this.addSql.setOrderParts(null);
        }catch (CloneNotSupportedException ignore){
        }
        this.type = WherePartTypes.IN_SELECT;
    }

    public int getFactDscrAttrId() {
        return mainFdaId;
    }

    public Object getValue() {
        return null;
    }

    public WherePartTypes getOper() {
        return type;
    }

    public List<Object> getList() {
        return list;
    }

    public int getRelFactDscrId() {
        return relFdId;
    }

    public int getRelFactDscrAttrId() {
        return relFdaId;
    }

    public AddSqlValue getAddSql() {
        return addSql;
    }

    public Object clone() throws CloneNotSupportedException {
        WherePartIn ret = (WherePartIn)super.clone();
        if (this.list != null) {
            // A shallow list copy: the copy's list can change without touching this one, but the
            // elements are shared.
            ret.list = new ArrayList<Object>(this.list);
        }
        if (this.addSql != null) {
            ret.addSql = (AddSqlValue)this.addSql.clone();
        }
        return ret;
    }
}
