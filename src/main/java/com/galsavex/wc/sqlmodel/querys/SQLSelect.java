/*
 * Models a SELECT statement as separately replaceable parts (select list, FROM, joins, WHERE,
 * GROUP BY, HAVING and ORDER BY), plus a paging window of limitFrom and limitCount and an optional
 * MultiBankParam marker. Builder methods such as addSelectField, addTable, addJoin,
 * addGroupElement and addOrder create a missing part on first use and add to it, while setTable
 * and the plain setters replace a part outright. toString walks the parts in SQL clause order.
 * clone copies each part that is set, and equals and hashCode compare the parts and the marker but
 * not the limits.
 */
package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLHaving;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinList;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;

import org.jetbrains.annotations.Nullable;

public class SQLSelect extends SQLAbstractSelect {
    private static final long serialVersionUID = 1706046280503504437L;

    /**
     * Starts as an empty list, but setSelectList can store null, which is why the private
     * selectList() accessor creates it again.
     */
    private SQLSelectList selectList = new SQLSelectList();
    private SQLFrom from;
    private SQLGroup group;
    private SQLWhere where;
    private SQLOrder order;
    private SQLHaving having;
    private SQLJoinList joinList;
    /**
     * When set, printed as a {NAME} prefix before SELECT and compared by identity in equals.
     */
    private MultiBankParam multiBank = null;

    @SuppressWarnings("FieldCanBeLocal")
    private int limitFrom;
    private int limitCount;

    public SQLSelect() {
        super();
        // No window by default: limitFrom is -1, and limitCount keeps its default of 0.
        setLimitFrom(-1);
        QueryID = 0;
    }

    @SuppressWarnings("WeakerAccess")
    public SQLSelect(int limitFrom, int limitCount) {
        super();
        // A start of zero or less, or a negative count, disables paging entirely: (0, 10) stores
        // -1 and -1, while (5, 10) stores 5 and 10.
        if (limitFrom <= 0 || limitCount < 0) {
            setLimitFrom(-1);
            setLimitCount(-1);
        } else {
            setLimitFrom(limitFrom);
            setLimitCount(limitCount);
        }
        nodeID = 0;
    }

    @Nullable
    public MultiBankParam getMultiBank() {
        return multiBank;
    }

    public void setMultiBank(MultiBankParam multiBank) {
        this.multiBank = multiBank;
    }

    public void setLimit(int limitFrom, int limitCount) {
        // Stores both values as given, without the range checks the two-argument constructor
        // applies.
        setLimitFrom(limitFrom);
        setLimitCount(limitCount);
    }

    @SuppressWarnings("WeakerAccess")
    public void nextLimit() {
        // Moves the window forward by one page: a start of 20 with a count of 10 gives 30. On a
        // default instance (-1, 0) nothing changes.
        setLimitFrom(getLimitFrom() + limitCount);
    }

    @SuppressWarnings("CloneCallsConstructors")
    @Override
    public SQLSelect clone() throws CloneNotSupportedException {
        SQLSelect clon = (SQLSelect) super.clone();
        // multiBank is an enum constant, so sharing the reference is enough; the parts below are
        // cloned so the copy can be changed on its own.
        clon.multiBank=multiBank;
        if (getSelectList() != null) {
            clon.setSelectList((SQLSelectList) selectList.clone());
        }
        if (getFrom() != null) {
            clon.setFrom((SQLFrom) getFrom().clone());
        }
        if (getGroup() != null) {
            clon.setGroup((SQLGroup) group.clone());
        }
        if (getWhere() != null) {
            clon.setWhere((SQLWhere) where.clone());
        }
        if (getOrder() != null) {
            clon.setOrder((SQLOrder) getOrder().clone());
        }
        if (getHaving() != null) {
            clon.setHaving((SQLHaving) having.clone());
        }
        if (getJoinList() != null) {
            clon.setJoinList((SQLJoinList) joinList.clone());
        }
        return clon;
    }

    @Override
    public String toString() {
        StringBuilder strSQL = new StringBuilder(100);

        // For example, ALLBANKS gives the prefix "{ALLBANKS} ".
        if (multiBank != null) {
            strSQL.append('{').append(multiBank.name()).append('}').append(' ');
        }
        // The result always ends with a space, because "SELECT " and every part appended after it
        // finish with one.
        strSQL.append("SELECT ");
        if (getSelectList() != null) {
            strSQL.append(getSelectList().toString()).append(' ');
        }
        if (getFrom() != null) {
            strSQL.append(getFrom().toString()).append(' ');
        }
        // The joins follow the tables of FROM after a comma, as in "FROM A a, B b, a INNER JOIN b
        // ON ...", and come before WHERE.
        if (getJoinList() != null) {
            // No comma is written when FROM is absent or the join list is empty; an empty list
            // still prints its own text and a space.
            if (getFrom() != null && !getJoinList().isEmpty()) {
                strSQL.append(", ");
            }
            strSQL.append(getJoinList().toString()).append(' ');
        }
        if (getWhere() != null) {
            strSQL.append(getWhere().toString()).append(' ');
        }
        if (getGroup() != null) {
            strSQL.append(getGroup().toString()).append(' ');
        }
        if (getHaving() != null) {
            strSQL.append(getHaving().toString()).append(' ');
        }
        // SQLOrder prints its elements only, so the keyword is written here.
        if (getOrder() != null && !getOrder().isEmpty()) {
            strSQL.append("ORDER BY").append(getOrder().toString()).append(' ');
        }
        return strSQL.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        SQLSelect that = (SQLSelect) obj;

        // The marker is an enum, so == suffices; the limit fields take no part in equality, so
        // selects that differ only in paging compare equal.
        if (multiBank != that.multiBank)
            return false;
        if (getFrom() != null ? !getFrom().equals(that.getFrom()) : that.getFrom() != null)
            return false;
        if (getGroup() != null ? !getGroup().equals(that.getGroup()) : that.getGroup() != null)
            return false;
        if (getHaving() != null ? !getHaving().equals(that.getHaving()) : that.getHaving() != null)
            return false;
        if (getJoinList() != null ? !getJoinList().equals(that.getJoinList()) : that.getJoinList() != null)
            return false;
        if (getOrder() != null ? !getOrder().equals(that.getOrder()) : that.getOrder() != null)
            return false;
        if (getSelectList() != null ? !getSelectList().equals(that.getSelectList()) : that.getSelectList() != null)
            return false;
        if (getWhere() != null ? !getWhere().equals(that.getWhere()) : that.getWhere() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same parts as equals, so the hash stays consistent with it.
        int result = 29 * (getSelectList() != null ? getSelectList().hashCode() : 0);
        result += (getFrom() != null ? getFrom().hashCode() : 0);
        result = 29 * result + (getGroup() != null ? getGroup().hashCode() : 0);
        result = 29 * result + (getWhere() != null ? getWhere().hashCode() : 0);
        result = 29 * result + (getOrder() != null ? getOrder().hashCode() : 0);
        result = 29 * result + (getHaving() != null ? getHaving().hashCode() : 0);
        result = 29 * result + (getJoinList() != null ? getJoinList().hashCode() : 0);
        result = 29 * result + (multiBank != null ? multiBank.hashCode() : 0);
        return result;
    }

    public int getLimitFrom() {
        return limitFrom;
    }

    public void setLimitFrom(int limitFrom) {
        this.limitFrom = limitFrom;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public SQLSelectList getSelectList() {
        return selectList;
    }

    public void setSelectList(SQLSelectList selectList) {
        this.selectList = selectList;
    }

    public SQLFrom getFrom() {
        return from;
    }

    public void setFrom(SQLFrom from) {
        this.from = from;
    }

    public SQLGroup getGroup() {
        return group;
    }

    public void setGroup(SQLGroup group) {
        this.group = group;
    }

    public SQLWhere getWhere() {
        return where;
    }

    public void setWhere(SQLWhere where) {
        this.where = where;
    }

    public SQLOrder getOrder() {
        return order;
    }

    public void setOrder(SQLOrder order) {
        this.order = order;
    }

    public SQLHaving getHaving() {
        return having;
    }

    public void setHaving(SQLHaving having) {
        this.having = having;
    }

    public SQLJoinList getJoinList() {
        return joinList;
    }

    @SuppressWarnings("WeakerAccess")
    public void setJoinList(SQLJoinList joinList) {
        this.joinList = joinList;
    }

    public enum MultiBankParam {
        ALLBANKS,
        SELBANKS,
        SUBBANKS,
        RELBANKS,
        USEBANKS
    }

    private SQLSelectList selectList() {
        // Creates the list again if setSelectList stored null, so the add methods below never meet
        // a null list.
        if (selectList == null) {
            selectList = new SQLSelectList();
        }
        return selectList;
    }

    private SQLFrom from() {
        // Creates FROM on first use; addTable and addSelectToFrom go through here.
        if (getFrom() == null) {
            setFrom(new SQLFrom());
        }
        return getFrom();
    }

    public void setDistinct(boolean distinct) {
        selectList().setDistinct(distinct);
    }

    public void addSelectField(String field) {
        // Column names use the one-argument SQLField form, unlike the (name, false) form used for
        // tables below.
        selectList().add(new SQLField(field));
    }

    public void addSelectField(String field, String alias) {
        selectList().add(new SQLAlias(new SQLField(field), alias));
    }

    public void addSelectField(String table, String field, String alias) {
        // Passes the table and the field to the two-string SQLField constructor and wraps the
        // result in an alias.
        selectList().add(new SQLAlias(new SQLField(table, field), alias));
    }

    public void addSelectFields(String[] fields) {
        for (String field : fields) {
            addSelectField(field);
        }
    }

    public void addSelectExpressions(SQLElement[] expressions) {
        for (SQLElement expression : expressions) {
            // Expressions are added as given, without wrapping, so any SQLElement can be a column.
            selectList().add(expression);
        }
    }

    /**
     * Replaces the select list with the elements.
     */
    public void setSelectList(SQLElement[] elements) {
        setSelectList(new SQLSelectList());
        addSelectExpressions(elements);
    }

    public void addTable(SQLField table) {
        from().add(table);
    }

    public void addTable(String table) {
        addTable(new SQLField(table, false));
    }

    public void addTable(String table, String alias) {
        from().add(new SQLAlias(new SQLField(table, false), alias));
    }

    /**
     * Adds the select to FROM as a subquery named alias.
     */
    public void addSelectToFrom(SQLAbstractSelect select, String alias) {
        // Wraps the select in SQLSubQuery and then in SQLAlias, so FROM prints it like a named
        // table.
        from().add(new SQLAlias(new SQLSubQuery(select), alias));
    }

    /**
     * Makes the table the only table of FROM.
     */
    @Override
    public void setTable(String table) {
        setFrom(new SQLFrom());
        addTable(table);
    }

    public void setTable(String table, String alias) {
        // Like setTable(String), but the single table gets an alias.
        setFrom(new SQLFrom());
        addTable(table, alias);
    }

    public void addJoin(SQLJoin join) {
        // Created on the first join; toString then prints it after FROM.
        if (joinList == null) {
            joinList = new SQLJoinList();
        }
        joinList.add(join);
    }

    public void addGroupElement(SQLField field) {
        if (group == null) {
            group = new SQLGroup();
        }
        group.add(field);
    }

    public void addOrder(boolean asc, String field) {
        // Creates the ORDER BY part on first use; the boolean goes to SQLOrderElement together
        // with a plain field built from the name.
        if (getOrder() == null) {
            setOrder(new SQLOrder());
        }
        getOrder().add(new SQLOrderElement(asc, new SQLField(field)));
    }

    @Override
    public void setWhere(SQLElement condition) {
        // Replaces the current WHERE part; addWhereAnd combines instead.
        setWhere(new SQLWhere(condition));
    }

    @Override
    public void addWhereAnd(SQLElement condition) {
        // Passes the current where, which may be null, with the condition to the inherited
        // andWhere and stores its result.
        setWhere(andWhere(getWhere(), condition));
    }

    @Override
    public SQLSelect getFirstSelect() {
        // A plain select is its own first select.
        return this;
    }
}
