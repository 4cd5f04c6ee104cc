package com.galsavex.wc.swing.filter;

import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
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
        super(name, name);
        this.children = children;
    }

    @Override
    public JComponent getComponent() {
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

        private final TableFieldValue fkField;

        public LinkGroupFilter(String name, TableFieldValue fkField, List<FilterComponent> children) {
            super(name, children);
            this.fkField = fkField;
        }

        private TableValue fieldTable() throws MetaException {
            TableValue table = fkField.getTable();
            if (table == null)
                throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, "table of field " + fkField.getName());
            return table;
        }

        /**
         * Whether the children are on the referred table R.
         */
        private boolean childrenOnReferred() throws MetaException {
            if (children.isEmpty())
                return true;
            TableValue childTable = children.get(0).getTable();
            return childTable.getObjectId().equals(MetaUtil.getFkTableByField(fkField).getObjectId());
        }

        @Override
        public TableValue getTable() throws MetaException {
            return childrenOnReferred() ? fieldTable() : MetaUtil.getFkTableByField(fkField);
        }

        @Override
        public SQLElement getElement() throws MetaException {
            SQLElement where = getGroupElement(children);
            if (where == null)
                return null;
            TableValue t = fieldTable();
            TableValue r = MetaUtil.getFkTableByField(fkField);
            String rPk = MetaUtil.getPkFieldByTable(r).getName();
            SQLSelect select = new SQLSelect();
            SQLField outer;
            if (childrenOnReferred()) {
                select.setTable(r.getName());
                select.addSelectExpressions(new SQLElement[] {new SQLField(r.getName(), rPk)});
                outer = new SQLField(t.getName(), fkField.getName());
            } else {
                select.setTable(t.getName());
                select.addSelectExpressions(new SQLElement[] {new SQLField(t.getName(), fkField.getName())});
                outer = new SQLField(r.getName(), rPk);
            }
            select.setWhere(where);
            return new SQLConditionalIn(false, outer, new SQLSubQuery(select));
        }
    }
}
