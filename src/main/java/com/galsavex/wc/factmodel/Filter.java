/*
 * Collects query conditions and optional ordering, then turns them into an AddSqlValue in which
 * every condition is joined with the same connective: AND by default, OR after setByAnd(false).
 * The condition list is created on the first add, so before that the size and clear methods treat
 * the filter as empty. clone gives a copy with its own lists of cloned parts.
 */
package com.galsavex.wc.factmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * фильтр запроса. если и/или
 *
 */
public class Filter implements Cloneable {
    private List<OrderByPart> orderParts;
    private boolean byAnd = true;
    private List<Condition> conditions;

    public void addCondition(Condition cond) {
        if (conditions == null) {
            conditions = new ArrayList<Condition>(4);
        }
        conditions.add(cond);
    }

    /**
     * The index-based methods need at least one prior addCondition; until then conditions is null
     * and they throw NullPointerException.
     */
    public void updateCondition(int index, Condition cond) {
        conditions.set(index, cond);
    }

    public void removeCondition(int index) {
        conditions.remove(index);
    }

    public void removeAllConditions() {
        if (conditions != null) conditions.clear();
    }

    public int getConditionsSize() {
        if (conditions == null) return 0;
        return conditions.size();
    }

    /**
     * AddSqlValue with added conditions
     */
    public AddSqlValue getAddSql() {
        AddSqlValue retAsv = new AddSqlValue();
        // The filter's own order list object is passed to setOrderParts.
        if (orderParts != null) retAsv.setOrderParts(orderParts);
        if (conditions != null)
            for (int i = 0; i < conditions.size(); i++) {
                // byAnd does not change during the loop, so with conditions A and B both go
                // through addWherePartAnd or both through addWherePartOr.
                if (byAnd) {
                    retAsv.addWherePartAnd(conditions.get(i).getConditionObject());
                } else {
                    retAsv.addWherePartOr(conditions.get(i).getConditionObject());
                }
            }
        return retAsv;
    }

    public Condition getCondition(int index) {
        return conditions.get(index);
    }

    public boolean isByAnd() {
        return byAnd;
    }

    public void setByAnd(boolean byAnd) {
        this.byAnd = byAnd;
    }

    public void setOrderParts(List<OrderByPart> orderParts) {
        this.orderParts = orderParts;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies byAnd and the list references; the lists are then replaced, so edits
        // to the copy's conditions or order do not reach this filter.
        Filter ret = (Filter)super.clone();
        if (orderParts != null) {
            ret.orderParts = new ArrayList<OrderByPart>(orderParts.size());
            for (OrderByPart p : orderParts) {
                ret.orderParts.add((OrderByPart)p.clone());
            }
        }
        if (conditions != null) {
            ret.conditions = new ArrayList<Condition>(conditions.size());
            for (Condition c : conditions) {
                ret.conditions.add((Condition)c.clone());
            }
        }
        return ret;
    }
}
