/*
 * Turns a fact filter into changes on a generated SQL model query. The public process method
 * dispatches on the query kind: each branch of a union is handled as a select, a select gets a
 * WHERE condition, an ORDER BY and a trimmed select list, and any other query gets only the WHERE
 * condition. toCondition walks the where tree recursively, and attrElement resolves each leaf's
 * attribute id into an SQL element through the meta model manager fetched once in the constructor.
 * IN_SELECT leaves build a nested query for a related fact descriptor, cut down to one column. The
 * static checkForMainFdasOnly walks the same tree shape without building any SQL.
 */
package com.galsavex.wc.filtermodel;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.StandardQueryGenerator;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.OrderByPart;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.factmodel.WherePartObject;
import com.galsavex.wc.factmodel.WherePartOper;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalNULL;
import com.galsavex.wc.sqlmodel.errors.ExtraFuncException;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUnionSelect;
import com.galsavex.wc.wcexception.WCException;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies a fact filter (AddSqlValue) to the select of a fact descriptor: the where tree becomes
 * an AND-ed WHERE condition, the order parts the ORDER BY, and the attribute list limits the
 * select list. Attributes are found in the select list by their aliases, else by their table
 * fields on the main table.
 */
public class AddSqlProcessor {

    /**
     * Kept with bankId only so IN_SELECT conditions can ask StandardQueryGenerator for the related
     * descriptor's query.
     */
    private final SessionInstanceInterface sessionInstance;
    private final Object bankId;
    /**
     * Meta model of this bank, used for every attribute and descriptor lookup.
     */
    private final MetaModelManager mmm;

    public AddSqlProcessor(SessionInstanceInterface sessionInstance, Object bankId) throws CreateException {
        this.sessionInstance = sessionInstance;
        this.bankId = bankId;
        // Fetched once, so a CreateException from the manager lookup makes construction fail
        // instead of a later call.
        this.mmm = sessionInstance.getMetaModelManager(bankId);
    }

    /**
     * Applies the filter to every select of the query (each select of a UNION), and its where part
     * to any other query's own table (a delete of the main table); a null filter changes nothing.
     */
    public void process(SQLQuery query, @Nullable AddSqlValue filter) throws WCException {
        if (filter == null) {
            return;
        }
        if (query instanceof SQLUnion) {
            // Each union branch is given the same filter, but its condition is built separately,
            // so attributes resolve against that branch's own select list and main table alias.
            for (SQLUnionSelect us : (SQLUnion) query) {
                process(us.getSelect(), filter);
            }
        } else if (query instanceof SQLSelect) {
            process((SQLSelect) query, filter);
        } else if (filter.getWherePart() != null) {
            query.addWhereAnd(toCondition(query, filter.getWherePart()));
        }
    }

    private void process(SQLSelect select, AddSqlValue filter) throws WCException {
        if (filter.getWherePart() != null) {
            select.addWhereAnd(toCondition(select, filter.getWherePart()));
        }
        // The ORDER BY is replaced, not extended; a null or empty list leaves the select's
        // existing order as it was.
        if (filter.getOrderParts() != null && !filter.getOrderParts().isEmpty()) {
            SQLOrder order = new SQLOrder();
            for (OrderByPart part : filter.getOrderParts()) {
                // Elements follow the list order, and an alias found in the select list reuses
                // that expression.
                order.add(new SQLOrderElement(part.isAscending(), attrElement(select, part.getFactDscrAttrId())));
            }
            select.setOrder(order);
        }
        // A null or empty id list keeps the whole select list; an unknown id throws from attr
        // after the WHERE and ORDER BY are already applied.
        if (filter.getFactDscrAttrIds() != null && !filter.getFactDscrAttrIds().isEmpty()) {
            List<String> aliases = new ArrayList<String>();
            for (Object id : filter.getFactDscrAttrIds()) {
                aliases.add(attr(id).getAlias());
            }
            ExtraFunc.cleanSelectList(select.getSelectList(), aliases);
        }
    }

    @NotNull
    private FactDscrAttrValue attr(Object id) throws WCException {
        // A missing attribute becomes a DDAException that names the id, so callers never receive
        // null.
        FactDscrAttrValue fda = FactDscrAttrValue.getFactDscrAttr(id, mmm);
        if (fda == null) {
            throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "FactDscrAttr id=" + id);
        }
        return fda;
    }

    /**
     * The attribute's element of the select: the select-list element under its alias, else its
     * table field on the main table; in another query, its table field.
     */
    private SQLElement attrElement(SQLQuery query, int attrId) throws WCException {
        // The int id is boxed to the Object that attr takes.
        FactDscrAttrValue fda = attr(attrId);
        SQLSelect select = query instanceof SQLSelect ? (SQLSelect) query : null;
        // Only a select has a select list, so the alias match is tried first and a computed or
        // joined column under that alias is used as it stands.
        SQLElement element = select == null ? null : ExtraFunc.getSQLElementByFieldAlias(select.getSelectList(), fda.getAlias());
        if (element != null) {
            return element;
        }
        // The fallback needs a table field; an attribute without one throws.
        TableFieldValue field = fda.getTableField();
        if (field == null) {
            throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "TableField of FactDscrAttr " + fda.getAlias());
        }
        if (select == null) {
            return new SQLField(field.getName());
        }
        try {
            // The field is qualified with the main table alias; an ExtraFuncException is wrapped
            // so callers only see WCException subtypes.
            return new SQLField(ExtraFunc.getMainTableAlias(select), field.getName());
        } catch (ExtraFuncException e) {
            throw new DDAException(DDAErrors.ERROR_SQL_GENERATE, e);
        }
    }

    private SQLElement toCondition(SQLQuery select, WherePartObject part) throws WCException {
        // A binary node converts both sides first, then joins them with the operator code of its
        // type.
        if (part instanceof WherePartOper) {
            WherePartOper oper = (WherePartOper) part;
            return new SQLExpression(oper.getOper().getOper(), toCondition(select, oper.getLeft()),
                    toCondition(select, oper.getRight()));
        }
        // Parts are folded from the left: parts a, b, c under AND give ((a AND b) AND c). An
        // expression with no parts returns null.
        if (part instanceof WherePartExpression) {
            WherePartExpression expression = (WherePartExpression) part;
            SQLElement result = null;
            for (WherePartObject p : expression.getParts()) {
                SQLElement condition = toCondition(select, p);
                result = result == null ? condition : new SQLExpression(expression.getOper().getOper(), result, condition);
            }
            return result;
        }
        // The attribute is resolved before the operator is read, so an unknown attribute throws
        // even for an operator this method does not handle.
        SQLElement field = attrElement(select, part.getFactDscrAttrId());
        WherePartTypes type = part.getOper();
        switch (type) {
            case IS_NULL:
                // The boolean is true only for the NOT form, as it is false for both IN cases
                // below.
                return new SQLConditionalNULL(false, field);
            case IS_NOT_NULL:
                return new SQLConditionalNULL(true, field);
            // Each string operation passes the value as a constant; building the pattern is left
            // to GenerateNodes.
            case STRING_STARTS_WITH:
                return GenerateNodes.genStringStartsWith(field, new SQLConst(part.getValue()));
            case STRING_NOT_STARTS_WITH:
                return GenerateNodes.genStringNotStartsWith(field, new SQLConst(part.getValue()));
            case STRING_CONTAINS:
                return GenerateNodes.genStringContains(field, new SQLConst(part.getValue()));
            case STRING_NOT_CONTAINS:
                return GenerateNodes.genStringNotContains(field, new SQLConst(part.getValue()));
            case STRING_EQUALS_IGNORE_CASE:
                return GenerateNodes.genStringEquals(field, new SQLConst(part.getValue()));
            case STRING_NOT_EQUALS_IGNORE_CASE:
                return GenerateNodes.genStringNotEquals(field, new SQLConst(part.getValue()));
            case IN_LIST: {
                List<SQLElement> values = new ArrayList<SQLElement>();
                // Each list value becomes one constant, in list order.
                for (Object value : ((WherePartIn) part).getList()) {
                    values.add(new SQLConst(value));
                }
                return new SQLConditionalIn(false, field, values);
            }
            case IN_SELECT: {
                WherePartIn in = (WherePartIn) part;
                // The related descriptor must exist; its own nested filter, in.getAddSql(), is
                // handed to the query generator.
                FactDscrValue relFd = FactDscrValue.getFactDscr(in.getRelFactDscrId(), mmm);
                if (relFd == null) {
                    throw new DDAException(DDAErrors.META_MODEL_OBJECT_NOT_FOUND, "FactDscr id=" + in.getRelFactDscrId());
                }
                SQLAbstractSelect query = StandardQueryGenerator.getSelectForFactDscr(relFd, in.getAddSql(), sessionInstance, bankId);
                // A single select is wrapped as a one-element list, so plain and union results
                // share this loop.
                for (SQLUnionSelect us : query instanceof SQLUnion ? (SQLUnion) query : List.of(new SQLUnionSelect((SQLSelect) query))) {
                    SQLSelect sub = us.getSelect();
                    // Resolved against the subquery, so the alias lookup and main-table alias are
                    // the subquery's own and not the outer select's; each branch then yields the
                    // single related column the IN compares against.
                    sub.setSelectList(new SQLElement[] {attrElement(sub, in.getRelFactDscrAttrId())});
                    // An order inside the IN subquery does not change which rows match, so it is
                    // dropped.
                    sub.setOrder(null);
                }
                return new SQLConditionalIn(false, field, new SQLSubQuery(query));
            }
            default:
                // Any other type is treated as a binary comparison using its operator code; a
                // negative code means the type is not a condition and throws, while a code of 0 or
                // more gives field <op> constant.
                if (type.getOper() < 0) {
                    throw new DDAException("Operation " + type + " is not a condition", DDAErrors.SYSTEM_AGREEMENTS);
                }
                return new SQLExpression(type.getOper(), field, new SQLConst(part.getValue()));
        }
    }

    /**
     * True when every condition of the where part is on an attribute of its fact descriptor's own
     * table (no relation attribute), so the filter can run on that table alone.
     */
    public static boolean checkForMainFdasOnly(@Nullable WherePartObject part, MetaModelManager mmm) {
        // A missing where part counts as touching the main table only.
        if (part == null) {
            return true;
        }
        if (part instanceof WherePartOper) {
            // Both sides must pass; && skips the right side once the left fails.
            return checkForMainFdasOnly(((WherePartOper) part).getLeft(), mmm)
                    && checkForMainFdasOnly(((WherePartOper) part).getRight(), mmm);
        }
        if (part instanceof WherePartExpression) {
            for (WherePartObject p : ((WherePartExpression) part).getParts()) {
                // Stops at the first failing part; an empty parts list gives true.
                if (!checkForMainFdasOnly(p, mmm)) {
                    return false;
                }
            }
            return true;
        }
        // An unknown attribute id gives false here instead of throwing as attr() does.
        FactDscrAttrValue fda = FactDscrAttrValue.getFactDscrAttr(part.getFactDscrAttrId(), mmm);
        return fda != null && !fda.isRelation();
    }
}
