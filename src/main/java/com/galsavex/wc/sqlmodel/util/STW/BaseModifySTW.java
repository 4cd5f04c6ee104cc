/*
 * Adds a single-slot node-replacement protocol to the state-tracking walker it extends. A visitor
 * stores a substitute node with setReplaceNode and can raise a flag with setModify. Both are read
 * back through replaceNode and isModify, and finishReplaceNode resets both. These two fields are
 * the only state added here, and every hook shares them. Each entry and activation hook first lets
 * the parent update its state, then fails with NOT_ACCORDANCE_INTERFACE_AGREEMENT while a
 * replacement is still pending, so the slot must be emptied between nodes. Exit hooks pass
 * straight through and always answer true.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLQueryList;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLElementPattern;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLList;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditional;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalBetween;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalLike;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalNULL;
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLFromAndGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLHaving;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinList;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLPartQuery;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhereAndHaving;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUnionSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;

import java.util.List;

/**
 * Walker base for visitors that may replace nodes while walking. A visitor records a replacement
 * with setReplaceNode and must clear it with finishReplaceNode before the walk enters or activates
 * another node. Every In* and Active* hook enforces this with STWException 8037. The Out* hooks
 * only delegate.
 */
public abstract class BaseModifySTW extends BaseStateSTW implements ModifySTW
{
    /**
     * Only setModify and finishReplaceNode change this flag, and only isModify reads it. Nothing
     * in this class acts on it.
     */
    private boolean modify = false;    
    /**
     * Pending replacement for the node just visited; null means none. Any non-null value still
     * here when the next In* or Active* hook runs aborts the walk with 8037.
     */
    private SQLNode replaceNode = null;

	/**
	 * Sets the flag with no condition, and no hook here checks it. A visitor may therefore raise
	 * it without recording a replacement, and the walk continues normally.
	 */
	public void setModify(boolean modify)
	{
		// The value stays until this is called again or finishReplaceNode resets it to false.
		this.modify = modify;
	}
	
	/**
	 * This does not touch the modify flag. Callers that want isModify() to report the change must
	 * call setModify(true) as well. Passing null clears the pending replacement but leaves modify
	 * as it was.
	 */
	public void setReplaceNode(SQLNode replaceNode)
	{
        // No check is made for a value already pending. A second call before finishReplaceNode
        // overwrites the first, so only the last replacement recorded for a node is kept.
        this.replaceNode = replaceNode;
	}
	
	/**
	 * This implementation only returns the flag and never throws.
	 */
	public boolean isModify() throws STWException
	{
		// Read this before finishReplaceNode, because that call resets the flag to false and later
		// reads return false.
		return modify;
	}
	
	/**
	 * Returns the pending replacement without clearing it. The result is null when none was set or
	 * finishReplaceNode has already run.
	 */
	public SQLNode replaceNode() throws STWException
	{
		// Reading the value has no side effect. Repeated calls return the same node until
		// finishReplaceNode runs, and nothing in this class calls finishReplaceNode itself.
		return replaceNode;
	}
	
	/**
	 * Call this once the pending replacement has been taken, and before the walk moves to another
	 * node. Otherwise the next In* or Active* hook throws 8037.
	 */
	public void finishReplaceNode() throws STWException
	{
		// Both fields are reset, so the next node starts with no modify flag and no replacement.
		setModify(false);
		// Clearing the slot is what lets the next In* or Active* null check pass. A slot left set
		// makes that hook throw even when modify is already false.
		replaceNode = null;
	}
	
    /**
     * Every In* and Active* hook in this class follows this pattern. The base state update runs
     * first, then the pending-replacement check. Because super is called first, the base state
     * already reflects this node by the time 8037 is thrown.
     */
    public boolean InSQLNode(SQLNode _sqlNode) throws STWException
    {
        // The base call's result is ignored. This override answers true whenever it does not
        // throw, so a base refusal never stops descent from here.
        super.InSQLNode(_sqlNode);
        // A replacement still pending here means the one recorded for an earlier node was never
        // finished with finishReplaceNode.
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
		// This line is reached only with an empty slot, and true tells the caller to descend
		// whatever the parent answered.
		return true;
	}

	/**
	 * A subclass that overrides this or any other entry hook must call super to keep both the
	 * parent's state update and the pending-replacement check.
	 */
	public boolean InSQLQuery(SQLQuery _sqlQuery) throws STWException
    {
        super.InSQLQuery(_sqlQuery);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * Clause-level nodes share the single slot with whole statements. A replacement recorded while
     * inside one clause must be finished before the hook of the next clause runs.
     */
    public boolean InSQLPartQuery(SQLPartQuery _sqlQuery) throws STWException
    {
        super.InSQLPartQuery(_sqlQuery);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The list node gets its own check. Nothing here inspects the member queries, which are
     * checked only when their own hooks are called.
     */
    public boolean InSQLQueryList(SQLQueryList _sqlQueryList) throws STWException
    {
        super.InSQLQueryList(_sqlQueryList);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * None of the statement hooks reads modify. Example: after setModify(true) with no
     * setReplaceNode, replaceNode is null, this returns true, and the flag simply stays raised
     * until finishReplaceNode.
     */
    public boolean InSQLDelete(SQLDelete _sqlQuery) throws STWException
    {
        super.InSQLDelete(_sqlQuery);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * Same two steps for an insert statement. On a throw, the parent has already recorded the
     * insert, so the parent's state and the hook's failure describe the same node.
     */
    public boolean InSQLInsert(SQLInsert _sqlQuery) throws STWException
    {
        super.InSQLInsert(_sqlQuery);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * A union and its selected parts have separate hooks. A replacement left pending after this
     * hook is rejected by whichever entry or activation hook runs next.
     */
    public boolean InSQLUnion(SQLUnion _sqlQuery) throws STWException
    {
        super.InSQLUnion(_sqlQuery);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The update statement follows the same rule. The check depends only on the slot, never on
     * what kind of statement is being entered.
     */
    public boolean InSQLUpdate(SQLUpdate _sqlQuery) throws STWException
    {
        super.InSQLUpdate(_sqlQuery);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The hook for each selected part of a union does its own check, separate from InSQLUnion and
     * InSQLSelect.
     */
    public boolean InUnionSelect(SQLUnionSelect _sqlQuery) throws STWException
    {
        super.InUnionSelect(_sqlQuery);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * A plain select uses the same check. Its result is true whenever no replacement is pending,
     * regardless of the select's content.
     */
    public boolean InSQLSelect(SQLSelect _sqlQuery) throws STWException
    {
        super.InSQLSelect(_sqlQuery);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The select list gets its own check, so a replacement recorded on the select itself must be
     * finished before this hook runs.
     */
    public boolean InSQLSelectList(SQLSelectList _sqlQueryPart) throws STWException
    {
        super.InSQLSelectList(_sqlQueryPart);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * Entering FROM fails if any earlier node's replacement is unfinished, even one recorded on a
     * sibling clause.
     */
    public boolean InSQLFrom(SQLFrom _sqlQueryPart) throws STWException
    {
        super.InSQLFrom(_sqlQueryPart);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The group clause hook follows the same pattern, with the parent state updated first.
     */
    public boolean InSQLGroup(SQLGroup _sqlQueryPart) throws STWException
    {
        super.InSQLGroup(_sqlQueryPart);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The combined from-and-group node has its own hook, separate from InSQLFrom and InSQLGroup,
     * and each one runs its own check when called.
     */
    public boolean InSQLFromAndGroup(SQLFromAndGroup _sqlQueryPart) throws STWException
    {
        super.InSQLFromAndGroup(_sqlQueryPart);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * A replacement recorded for a condition still pending when this runs makes the where clause
     * fail on entry.
     */
    public boolean InSQLWhere(SQLWhere _sqlQueryPart) throws STWException
    {
        super.InSQLWhere(_sqlQueryPart);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * Having gets its own check, independent of InSQLWhere.
     */
    public boolean InSQLHaving(SQLHaving _sqlQueryPart) throws STWException
    {
        super.InSQLHaving(_sqlQueryPart);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The combined where-and-having node is checked once here, separate from the two single-clause
     * hooks.
     */
    public boolean InSQLWhereAndHaving(SQLWhereAndHaving _sqlQueryPart) throws STWException
    {
        super.InSQLWhereAndHaving(_sqlQueryPart);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The order clause is checked here, and each of its elements is checked again in
     * InSQLOrderElement.
     */
    public boolean InSQLOrder(SQLOrder _sqlQueryPart) throws STWException
    {
        super.InSQLOrder(_sqlQueryPart);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * Each join entry performs the check, so the slot must be empty between two joins.
     */
    public boolean InSQLJoin(SQLJoin _sqlQueryPart) throws STWException
    {
        super.InSQLJoin(_sqlQueryPart);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The join list as a whole is checked before any single join hook is called for it.
     */
    public boolean InSQLJoinList(SQLJoinList _listJoin) throws STWException
    {
        super.InSQLJoinList(_listJoin);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The list is a raw type, so its element types are not checked at this level.
     */
    public boolean InListOfFields(List _list) throws STWException
    {
        // An empty list still goes through both steps, because the check looks only at the slot
        // and never at the list's size or contents.
        super.InListOfFields(_list);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * This is the general element hook. More specific element kinds have their own hooks below,
     * and each repeats the check.
     */
    public boolean InSQLElement(SQLElement _sqlQueryNode) throws STWException
    {
        super.InSQLElement(_sqlQueryNode);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * An expression is checked on entry only. A replacement recorded for one of its parts while
     * the walk is inside it is not caught until another entry or activation hook runs.
     */
    public boolean InSQLExpression(SQLExpression _sqlQueryNode) throws STWException
    {
        super.InSQLExpression(_sqlQueryNode);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * A subquery holds a whole query, so a replacement still pending from the enclosing expression
     * blocks entry into the inner query here.
     */
    public boolean InSQLSubQuery(SQLSubQuery _sqlQueryNode) throws STWException
    {
        super.InSQLSubQuery(_sqlQueryNode);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * Each order element is checked on its own, so replacing one element requires
     * finishReplaceNode before the next one is entered.
     */
    public boolean InSQLOrderElement(SQLOrderElement _sqlQueryNode) throws STWException
    {
        super.InSQLOrderElement(_sqlQueryNode);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The matching exit hook is OutSQLAlias, which does no check.
     */
    public boolean InAlias(SQLAlias _sqlQueryNode) throws STWException
    {
        super.InAlias(_sqlQueryNode);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * Function nodes get the same entry check. The argument nodes are checked only through their
     * own hooks.
     */
    public boolean InSQLFunc(SQLFunc _sqlQueryNode) throws STWException
    {
        super.InSQLFunc(_sqlQueryNode);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * A list element is checked once on entry, whatever its size, including an empty list.
     */
    public boolean InSQLList(SQLList _sqlQueryNode) throws STWException
    {
        super.InSQLList(_sqlQueryNode);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * Active* hooks return nothing, so throwing 8037 is their only way to stop the walk. The base
     * processing for the element has still run before the check.
     */
    public void ActiveSQLConst(SQLConst _sqlConst) throws STWException
    {
        // Constants, fields, operators, parameters and patterns have only these void activation
        // hooks here, with no In/Out pair.
        super.ActiveSQLConst(_sqlConst);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
    }

    /**
     * A field is activated rather than entered, so a replacement recorded on the previous field
     * must be finished before this runs or the throw ends the activation.
     */
    public void ActiveSQLField(SQLField _sqlField) throws STWException
    {
        super.ActiveSQLField(_sqlField);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
    }

    /**
     * Operators follow the same order: the parent's activation processing first, then the slot
     * check.
     */
    public void ActiveOperator(SQLOperator _sqlOperator) throws STWException
    {
        super.ActiveOperator(_sqlOperator);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
    }

    /**
     * Parameters are checked the same way. An unfinished replacement from any earlier node stops
     * the walk here.
     */
    public void ActiveParameter(SQLParameter _sqlparameter) throws STWException
    {
        super.ActiveParameter(_sqlparameter);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
    }

    /**
     * This is the last of the activation hooks, and it adds nothing beyond the shared check.
     */
    public void ActiveSQLElementPattern(SQLElementPattern _sqlElementPattern) throws STWException
    {
        super.ActiveSQLElementPattern(_sqlElementPattern);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
    }

    /**
     * The generic conditional hook. The NULL, LIKE, IN and BETWEEN forms below each repeat the
     * check in their own hook.
     */
    public boolean InSQLConditional(SQLConditional _sqlConditional) throws STWException
    {
        super.InSQLConditional(_sqlConditional);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * Checked on entry to a NULL test, independent of InSQLConditional.
     */
    public boolean InSQLConditionalNULL(SQLConditionalNULL _sqlCondNULL) throws STWException
    {
        super.InSQLConditionalNULL(_sqlCondNULL);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * A LIKE condition uses the same two steps.
     */
    public boolean InSQLConditionalLike(SQLConditionalLike _sqlLike) throws STWException
    {
        super.InSQLConditionalLike(_sqlLike);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The IN condition is checked on entry. The members of its list are checked only when their
     * own hooks run.
     */
    public boolean InSQLConditionalIn(SQLConditionalIn _sqlIn) throws STWException
    {
        super.InSQLConditionalIn(_sqlIn);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * The BETWEEN condition follows the same pattern. It is the last of the entry hooks.
     */
    public boolean InSQLConditionalBetween(SQLConditionalBetween _sqlBetween) throws STWException
    {
        super.InSQLConditionalBetween(_sqlBetween);
        if (replaceNode != null)
            throw new STWException(SQLModelErrors.NOT_ACCORDANCE_INTERFACE_AGREEMENT,"Not call finishReplaceNode() after replaceNode()");
        return true;
    }

    /**
     * Out* hooks never check replaceNode. A replacement set while leaving a node therefore stays
     * pending through any further Out* calls, and only the next In* or Active* hook rejects it.
     * Like the In* hooks, they ignore the base result and always return true.
     */
    public boolean OutSQLNode(SQLNode _sqlQuery) throws STWException
    {
        // The parent's result is discarded here, and the same holds for every exit hook below.
        super.OutSQLNode(_sqlQuery);
        return true;
    }

    /**
     * A replacement recorded while leaving a query is accepted. It must be finished before the
     * next entry or activation hook.
     */
    public boolean OutSQLQuery(SQLQuery _sqlQuery) throws STWException
    {
        super.OutSQLQuery(_sqlQuery);
        return true;
    }

    public boolean OutSQLPartQuery(SQLPartQuery _sqlQuery) throws STWException
    {
        super.OutSQLPartQuery(_sqlQuery);
        return true;
    }

    public boolean OutSQLQueryList(SQLQueryList _sqlQueryList) throws STWException
    {
        super.OutSQLQueryList(_sqlQueryList);
        return true;
    }

    public boolean OutSQLDelete(SQLDelete _sqlQuery) throws STWException
    {
        super.OutSQLDelete(_sqlQuery);
        return true;
    }

    public boolean OutSQLInsert(SQLInsert _sqlQuery) throws STWException
    {
        super.OutSQLInsert(_sqlQuery);
        return true;
    }

    public boolean OutSQLUnion(SQLUnion _sqlQuery) throws STWException
    {
        super.OutSQLUnion(_sqlQuery);
        return true;
    }

    public boolean OutSQLUpdate(SQLUpdate _sqlQuery) throws STWException
    {
        super.OutSQLUpdate(_sqlQuery);
        return true;
    }

    public boolean OutUnionSelect(SQLUnionSelect _sqlQuery) throws STWException
    {
        super.OutUnionSelect(_sqlQuery);
        return true;
    }

    /**
     * Leaving a select runs no check, so an unfinished replacement from inside the select is still
     * pending after this returns.
     */
    public boolean OutSQLSelect(SQLSelect _sqlQuery) throws STWException
    {
        super.OutSQLSelect(_sqlQuery);
        return true;
    }

    public boolean OutSQLSelectList(SQLSelectList _sqlQueryPart) throws STWException
    {
        super.OutSQLSelectList(_sqlQueryPart);
        return true;
    }

    public boolean OutSQLFrom(SQLFrom _sqlQueryPart) throws STWException
    {
        super.OutSQLFrom(_sqlQueryPart);
        return true;
    }

    public boolean OutSQLGroup(SQLGroup _sqlQueryPart) throws STWException
    {
        super.OutSQLGroup(_sqlQueryPart);
        return true;
    }

    public boolean OutSQLFromAndGroup(SQLFromAndGroup _sqlQueryPart) throws STWException
    {
        super.OutSQLFromAndGroup(_sqlQueryPart);
        return true;
    }

    public boolean OutSQLWhere(SQLWhere _sqlQueryPart) throws STWException
    {
        super.OutSQLWhere(_sqlQueryPart);
        return true;
    }

    public boolean OutSQLHaving(SQLHaving _sqlQueryPart) throws STWException
    {
        super.OutSQLHaving(_sqlQueryPart);
        return true;
    }

    public boolean OutSQLWhereAndHaving(SQLWhereAndHaving _sqlQueryPart) throws STWException
    {
        super.OutSQLWhereAndHaving(_sqlQueryPart);
        return true;
    }

    public boolean OutSQLOrder(SQLOrder _sqlQueryPart) throws STWException
    {
        super.OutSQLOrder(_sqlQueryPart);
        return true;
    }

    /**
     * Exit from a join is unchecked, so two joins in a row can be left with a replacement still
     * pending between them. Only the next entry hook rejects it.
     */
    public boolean OutSQLJoin(SQLJoin _sqlQueryPart) throws STWException
    {
        super.OutSQLJoin(_sqlQueryPart);
        return true;
    }

    public boolean OutSQLJoinList(SQLJoinList _listJoin) throws STWException
    {
        super.OutSQLJoinList(_listJoin);
        return true;
    }

    public boolean OutSQLElement(SQLElement _sqlQueryNode) throws STWException
    {
        super.OutSQLElement(_sqlQueryNode);
        return true;
    }

    public boolean OutSQLExpression(SQLExpression _sqlQueryNode) throws STWException
    {
        super.OutSQLExpression(_sqlQueryNode);
        return true;
    }

    /**
     * A replacement recorded when leaving a subquery is still pending when the walk returns to the
     * outer query. It must be finished before the outer query's next entry hook.
     */
    public boolean OutSQLSubQuery(SQLSubQuery _sqlQueryNode) throws STWException
    {
        super.OutSQLSubQuery(_sqlQueryNode);
        return true;
    }

    public boolean OutSQLOrderElement(SQLOrderElement _sqlQueryNode) throws STWException
    {
        super.OutSQLOrderElement(_sqlQueryNode);
        return true;
    }

    /**
     * This exit hook pairs with InAlias.
     */
    public boolean OutSQLAlias(SQLAlias _sqlQueryNode) throws STWException
    {
        super.OutSQLAlias(_sqlQueryNode);
        return true;
    }

    public boolean OutSQLFunc(SQLFunc _sqlQueryNode) throws STWException
    {
        super.OutSQLFunc(_sqlQueryNode);
        return true;
    }

    public boolean OutSQLList(SQLList _sqlQueryNode) throws STWException
    {
        super.OutSQLList(_sqlQueryNode);
        return true;
    }

    /**
     * Conditional exits, including the NULL, LIKE, IN and BETWEEN forms below, only delegate and
     * answer true.
     */
    public boolean OutSQLConditional(SQLConditional _sqlConditional) throws STWException
    {
        super.OutSQLConditional(_sqlConditional);
        return true;
    }

    public boolean OutSQLConditionalNULL(SQLConditionalNULL _sqlCondNULL) throws STWException
    {
        super.OutSQLConditionalNULL(_sqlCondNULL);
        return true;
    }

    public boolean OutSQLConditionalLike(SQLConditionalLike _sqlLike) throws STWException
    {
        super.OutSQLConditionalLike(_sqlLike);
        return true;
    }

    public boolean OutSQLConditionalIn(SQLConditionalIn _sqlIn) throws STWException
    {
        super.OutSQLConditionalIn(_sqlIn);
        return true;
    }

    public boolean OutSQLConditionalBetween(SQLConditionalBetween _sqlBetween) throws STWException
    {
        super.OutSQLConditionalBetween(_sqlBetween);
        return true;
    }

    /**
     * This exit hook pairs with InListOfFields and takes the same unchecked raw list.
     */
    public boolean OutSQLListOfFields(List _list) throws STWException
    {
        super.OutSQLListOfFields(_list);
        return true;
    }

}
