/*
 * Group conditions combine the SQL elements of their children instead of offering an editor: OR,
 * NOT of AND, an IN subquery across a foreign key, or IN tests of chosen codes against a query.
 * Each getElement folds the children's elements in list order. The AND-based groups return null
 * when the children gave nothing, so an unfilled group drops out of the enclosing condition. The
 * children list is kept as passed, not copied.
 */
package com.galsavex.wc.swing.filter;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;

import java.util.List;

import javax.swing.JComponent;

/**
 * A condition made of other conditions (its children), which have no place of their own in the
 * filter.
 */
public abstract class AbstractGroupFilter extends FilterComponent {

    protected final List<FilterComponent> children;

    protected AbstractGroupFilter(String name, List<FilterComponent> children) {
        // The name also serves as the title, but install never shows it because a group has no
        // editor row.
        super(name, name);
        this.children = children;
    }

    @Override
    public JComponent getComponent() {
        // Null tells install to skip this entry; the children's own editors are laid out instead,
        // since they stay registered in the factory.
        return null;
    }

    public List<FilterComponent> getChildren() {
        return children;
    }

    /**
     * The conditions joined by AND (those not entered left out), or null when none was entered.
     */
    public static SQLElement getGroupElement(List<FilterComponent> components) throws MetaException {
        SQLElement result = null;
        // result starts at null and each element is ANDed on in list order, so a, b, c become
        // and(and(and(null, a), b), c).
        for (FilterComponent c : components)
            result = GenerateNodes.and(result, c.getElement());
        return result;
    }

    /**
     * Children joined by OR, on the table of the first child.
     */
    public static class OrGroupFilter extends AbstractGroupFilter {

        public OrGroupFilter(String name, List<FilterComponent> children) {
            super(name, children);
        }

        @Override
        public TableValue getTable() throws MetaException {
            // Needs at least one child, because an empty list throws IndexOutOfBoundsException
            // here.
            return children.get(0).getTable();
        }

        @Override
        public SQLElement getElement() throws MetaException {
            SQLElement result = null;
            for (FilterComponent c : children)
                result = GenerateNodes.or(result, c.getElement());
            return result;
        }
    }

    /**
     * Children on another table linked through a foreign key field F of table T referring to
     * table R. Children on R give a condition on T: T.F IN (SELECT R.pk FROM R WHERE children);
     * children on T give one on R: R.pk IN (SELECT T.F FROM T WHERE children).
     */
    public static class LinkGroupFilter extends AbstractGroupFilter {

        /**
         * The foreign key field, given as a table field or a fact attribute; it is resolved on
         * each use through AbstractFieldFilter.tableField.
         */
        private final MetaObject fkSource;
        private final SQLElement extraCondition;

        public LinkGroupFilter(String name, MetaObject fkField, List<FilterComponent> children) {
            this(name, fkField, null, children);
        }

        /**
         * extraCondition, when not null, is added to the subquery's conditions.
         */
        public LinkGroupFilter(String name, MetaObject fkField, SQLElement extraCondition, List<FilterComponent> children) {
            super(name, children);
            this.fkSource = fkField;
            this.extraCondition = extraCondition;
        }

        private TableFieldValue fkField() throws MetaException {
            return AbstractFieldFilter.tableField(fkSource);
        }

        private TableValue fieldTable() throws MetaException {
            return AbstractFieldFilter.tableOf(fkField());
        }

        /**
         * Whether the children are on the referred table R.
         */
        private boolean childrenOnReferred() throws MetaException {
            // With no children the group counts as being on R, so getTable gives T; getElement
            // returns null before this matters.
            if (children.isEmpty())
                return true;
            TableValue childTable = children.get(0).getTable();
            // Tables are matched by object id, comparing only the first child's table with the
            // table the key refers to; later children are not checked.
            return childTable.getObjectId().equals(MetaUtil.getFkTableByField(fkField()).getObjectId());
        }

        @Override
        public TableValue getTable() throws MetaException {
            return childrenOnReferred() ? fieldTable() : MetaUtil.getFkTableByField(fkField());
        }

        @Override
        public SQLElement getElement() throws MetaException {
            // The children are combined first, so an unfilled group returns before the key and the
            // tables are looked up.
            SQLElement where = getGroupElement(children);
            if (where == null)
                return null;
            TableValue t = fieldTable();
            TableValue r = MetaUtil.getFkTableByField(fkField());
            String rPk = MetaUtil.getPkFieldByTable(r).getName();
            SQLSelect select = new SQLSelect();
            SQLField outer;
            if (childrenOnReferred()) {
                select.setTable(r.getName());
                select.addSelectExpressions(new SQLElement[] {new SQLField(r.getName(), rPk)});
                outer = new SQLField(t.getName(), fkField().getName());
            } else {
                select.setTable(t.getName());
                select.addSelectExpressions(new SQLElement[] {new SQLField(t.getName(), fkField().getName())});
                outer = new SQLField(r.getName(), rPk);
            }
            // The children's conditions and the extra condition go inside the subquery, so they
            // restrict the linked rows and not the outer ones.
            select.setWhere(GenerateNodes.and(where, extraCondition));
            return new SQLConditionalIn(false, outer, new SQLSubQuery(select));
        }
    }

    /**
     * NOT of the children joined by AND.
     */
    public static class NotGroupFilter extends AbstractGroupFilter {

        public NotGroupFilter(String name, List<FilterComponent> children) {
            super(name, children);
        }

        @Override
        public TableValue getTable() throws MetaException {
            // Like the OR group, this needs at least one child.
            return children.get(0).getTable();
        }

        @Override
        public SQLElement getElement() throws MetaException {
            SQLElement where = getGroupElement(children);
            // NOT wraps the whole AND, so children a and b give NOT (a AND b), which is true where
            // either of them fails.
            return where == null ? null : new SQLExpression(new SQLOperator(SQLOperator.NOT), where);
        }
    }

    /**
     * Choice children checked against a query: some chosen code is among the values of the
     * query's first column (the query may be tied to the filtered row through its conditions).
     */
    public static class QueryGroupFilter extends AbstractGroupFilter {

        private final SQLSelect query;

        public QueryGroupFilter(String name, SQLSelect query, List<FilterComponent> children) {
            super(name, children);
            // Every child must be a choice list. getElement relies on this check for its cast, and
            // a wrong child fails here at construction instead.
            for (FilterComponent c : children) {
                if (!(c instanceof AbstractFilterListComponent))
                    throw new IllegalArgumentException(c.getName() + " is no choice of values");
            }
            this.query = query;
        }

        @Override
        public TableValue getTable() throws MetaException {
            return children.get(0).getTable();
        }

        @Override
        public SQLElement getElement() throws MetaException {
            SQLElement result = null;
            for (FilterComponent c : children) {
                for (Object code : ((AbstractFilterListComponent) c).getSelectedCodes()) {
                    SQLSelect firstColumn;
                    try {
                        // Each code gets its own copy so the shared query is never changed; only
                        // the copy's select list is narrowed to the first column.
                        // CloneNotSupportedException is rethrown unchecked.
                        firstColumn = query.clone();
                    } catch (CloneNotSupportedException e) {
                        throw new IllegalStateException(e);
                    }
                    firstColumn.setSelectList(new SQLElement[] {query.getSelectList().get(0)});
                    // Every chosen code of every child adds one IN test, joined by OR: codes 3 and
                    // 5 give 3 IN (...) OR 5 IN (...). With no codes chosen, result stays null.
                    result = GenerateNodes.or(result, new SQLConditionalIn(false, new SQLConst(code), new SQLSubQuery(firstColumn)));
                }
            }
            return result;
        }
    }
}
