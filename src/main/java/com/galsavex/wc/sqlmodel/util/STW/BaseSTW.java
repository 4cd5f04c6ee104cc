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
 * Base for walkers over the SQL model tree. Every In and Out hook returns true and every Active
 * hook does nothing, so a subclass overrides only the kinds of node it handles. Subclasses such as
 * DeleteNodes and GetSelects return false from an In hook to skip a node's children.
 */
public abstract class BaseSTW {
  /**
   * Null until initialize is called, so getSTW returns null in a walker that was never
   * initialized.
   */
  private STW stw;


  /**
   * Идициализация раба. Сохранение ссылки на дерево
   * @param _stw
   */
  public void initialize(STW _stw) {
    stw = _stw;
  }


  /**
   * Возвращает ство которому принадлежит текущий раб
   */
  protected STW getSTW() {
    // Subclasses reach the owning STW only through this getter, since the field is private.
    return stw;
  }


  /**
   * Указание на наличие изменений в узле
   */
  public boolean isModify() throws STWException {
    // False means this walker reports no change for the current node; walkers such as DeleteNodes
    // set their own flag through setModify.
    return false;
  }


  /**
   * Трансформация текущего узла.
   */
  public SQLNode replaceNode() throws STWException {
    // Null means no replacement here, but DeleteNodes also sets null to remove a node, so only
    // isModify tells "no change" from "delete".
    return null;
  }


  /*
   *  Заврешение трансформаци запроса. Mожно очиcтить все изменения и ссылки
   */
  public void finishReplaceNode() throws STWException {

  }


  ///
  //IN
  ///
  public boolean InSQLNode(SQLNode node) throws STWException {
    // Subclasses of BaseStateSTW that override InSQLNode must call super, or the node ID is not
    // pushed and the matching OutSQLNode throws.
    return true;
  }


  /**
   *
   * @param query SQLQuery
   * @return boolean
   */
  public boolean InSQLQuery(SQLQuery query) throws STWException {
    // The query, part, element and conditional In hooks are paired with Out hooks below.
    // BaseStateSTW pushes an ID in each and expects the calls in nested In/Out order, so overrides
    // in its subclasses must call super.
    return true;
  }


  /**
   *
   * @param query SQLPartQuery
   * @return boolean
   */
  public boolean InSQLPartQuery(SQLPartQuery query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLQueryList
   * @return boolean
   */
  public boolean InSQLQueryList(SQLQueryList query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLDelete
   * @return boolean
   */
  public boolean InSQLDelete(SQLDelete query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLInsert
   * @return boolean
   */
  public boolean InSQLInsert(SQLInsert query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLUnion
   * @return boolean
   */
  public boolean InSQLUnion(SQLUnion query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLUpdate
   * @return boolean
   */
  public boolean InSQLUpdate(SQLUpdate query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLUnionSelect
   * @return boolean
   */
  public boolean InUnionSelect(SQLUnionSelect query) throws STWException {
    // The SQLUnionSelect hooks are named InUnionSelect and OutUnionSelect, without the SQL prefix
    // used elsewhere; an override must use these exact names.
    return true;
  }


  /**
   *
   * @param query SQLSelect
   * @return boolean
   */
  public boolean InSQLSelect(SQLSelect query) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLSelectList
   * @return boolean
   */
  public boolean InSQLSelectList(SQLSelectList part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLFrom
   * @return boolean
   */
  public boolean InSQLFrom(SQLFrom part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLGroup
   * @return boolean
   */
  public boolean InSQLGroup(SQLGroup part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLFromAndGroup
   * @return boolean
   */
  public boolean InSQLFromAndGroup(SQLFromAndGroup part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLWhere
   * @return boolean
   */
  public boolean InSQLWhere(SQLWhere part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLHaving
   * @return boolean
   */
  public boolean InSQLHaving(SQLHaving part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLWhereAndHaving
   * @return boolean
   */
  public boolean InSQLWhereAndHaving(SQLWhereAndHaving part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLOrder
   * @return boolean
   */
  public boolean InSQLOrder(SQLOrder part) throws STWException {
    return true;
  }


  /**
   *
   * @param join SQLJoin
   * @return boolean
   */
  public boolean InSQLJoin(SQLJoin join) throws STWException {
    return true;
  }


  /**
   *
   * @param list SQLJoinList
   * @return boolean
   */
  public boolean InSQLJoinList(SQLJoinList list) throws STWException {
    return true;
  }


  /**
   *
   * @param fields List of SQLField
   * @return boolean
   */
  public boolean InListOfFields(List fields) throws STWException {
    // The list is raw; the javadoc names SQLField items, but nothing here enforces that type.
    return true;
  }


  /**
   *
   * @param element SQLElement
   * @return boolean
   */
  public boolean InSQLElement(SQLElement element) throws STWException {
    // InSQLElement is the shared hook for every element kind; BaseStateSTW pushes the element ID
    // here.
    return true;
  }


  /**
   *
   * @param expression SQLExpression
   * @return boolean
   */
  public boolean InSQLExpression(SQLExpression expression) throws STWException {
    return true;
  }


  /**
   *
   * @param subQuery SQLSubQuery
   * @return boolean
   */
  public boolean InSQLSubQuery(SQLSubQuery subQuery) throws STWException {
    return true;
  }


  /**
   *
   * @param orderElement SQLOrderElement
   * @return boolean
   */
  public boolean InSQLOrderElement(SQLOrderElement orderElement) throws
      STWException {
    return true;
  }


  /**
   *
   * @param alias SQLAlias
   * @return boolean
   */
  public boolean InAlias(SQLAlias alias) throws STWException {
    // The leave hook for aliases is OutSQLAlias, not OutAlias; without @Override a misspelled name
    // compiles as a separate method rather than an override.
    return true;
  }


  /**
   *
   * @param func SQLFunc
   * @return boolean
   */
  public boolean InSQLFunc(SQLFunc func) throws STWException {
    return true;
  }


  /**
   *
   * @param list SQLList
   * @return boolean
   */
  public boolean InSQLList(SQLList list) throws STWException {
    // The Active hooks below return void, so leaves such as constants, fields and parameters
    // cannot stop the walk; ContainTableAliases stops it from InSQLNode instead.
    return true;
  }


  /**
   * Активация константы
   * @param sqlc SQLConst
   */
  public void ActiveSQLConst(SQLConst sqlc) throws STWException {

  }

  /**
   * Активация поля
   * @param field SQLField
   */
  public void ActiveSQLField(SQLField field) throws STWException {

  }


  /**
   * Активация оператора
   * @param op SQLOperator
   */
  public void ActiveOperator(SQLOperator op) throws STWException {

  }


  /**
   * Активация параметра
   * @param param SQLParameter
   */
  public void ActiveParameter(SQLParameter param)  throws STWException{

  }


  /**
   * Актинвация "Образца"
   * @param pattern SQLElementPattern
   */
  public void ActiveSQLElementPattern(SQLElementPattern pattern)  throws STWException{

  }


  /**
   *
   * @param conditional SQLConditional
   * @return boolean
   */
  public boolean InSQLConditional(SQLConditional conditional) throws STWException {
    return true;
  }


  /**
   *
   * @param cond SQLConditionalNULL
   * @return boolean
   */
  public boolean InSQLConditionalNULL(SQLConditionalNULL cond) throws STWException {
    return true;
  }


  /**
   *
   * @param cond SQLConditionalLike
   * @return boolean
   */
  public boolean InSQLConditionalLike(SQLConditionalLike cond) throws STWException {
    return true;
  }


  /**
   *
   * @param cond SQLConditionalIn
   * @return boolean
   */
  public boolean InSQLConditionalIn(SQLConditionalIn cond) throws STWException {
    return true;
  }


  /**
   *
   * @param cond SQLConditionalBetween
   * @return boolean
   */
  public boolean InSQLConditionalBetween(SQLConditionalBetween cond) throws STWException {
    return true;
  }


  ///
  //OUT
  ///
  public boolean OutSQLNode(SQLNode node) throws STWException {
    // Out hooks mirror the In hooks above one for one. Adding a node kind means adding both, and
    // BaseStateSTW checks that each pair matches.
    return true;
  }


  /**
   *
   * @param query SQLQuery
   * @return boolean
   */
  public boolean OutSQLQuery(SQLQuery query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLPartQuery
   * @return boolean
   */
  public boolean OutSQLPartQuery(SQLPartQuery query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLQueryList
   * @return boolean
   */
  public boolean OutSQLQueryList(SQLQueryList query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLDelete
   * @return boolean
   */
  public boolean OutSQLDelete(SQLDelete query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLInsert
   * @return boolean
   */
  public boolean OutSQLInsert(SQLInsert query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLUnion
   * @return boolean
   */
  public boolean OutSQLUnion(SQLUnion query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLUpdate
   * @return boolean
   */
  public boolean OutSQLUpdate(SQLUpdate query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLUnionSelect
   * @return boolean
   */
  public boolean OutUnionSelect(SQLUnionSelect query) throws STWException {
    return true;
  }


  /**
   *
   * @param query SQLSelect
   * @return boolean
   */
  public boolean OutSQLSelect(SQLSelect query) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLSelectList
   * @return boolean
   */
  public boolean OutSQLSelectList(SQLSelectList part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLFrom
   * @return boolean
   */
  public boolean OutSQLFrom(SQLFrom part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLGroup
   * @return boolean
   */
  public boolean OutSQLGroup(SQLGroup part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLFromAndGroup
   * @return boolean
   */
  public boolean OutSQLFromAndGroup(SQLFromAndGroup part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLWhere
   * @return boolean
   */
  public boolean OutSQLWhere(SQLWhere part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLHaving
   * @return boolean
   */
  public boolean OutSQLHaving(SQLHaving part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLWhereAndHaving
   * @return boolean
   */
  public boolean OutSQLWhereAndHaving(SQLWhereAndHaving part) throws STWException {
    return true;
  }


  /**
   *
   * @param part SQLOrder
   * @return boolean
   */
  public boolean OutSQLOrder(SQLOrder part) throws STWException {
    return true;
  }


  /**
   *
   * @param join SQLJoin
   * @return boolean
   */
  public boolean OutSQLJoin(SQLJoin join) throws STWException {
    return true;
  }


  /**
   *
   * @param list SQLJoinList
   * @return boolean
   */
  public boolean OutSQLJoinList(SQLJoinList list) throws STWException {
    return true;
  }


  /**
   *
   * @param element SQLElement
   * @return boolean
   */
  public boolean OutSQLElement(SQLElement element) throws STWException {
    return true;
  }


  /**
   *
   * @param expression SQLExpression
   * @return boolean
   */
  public boolean OutSQLExpression(SQLExpression expression) throws STWException {
    return true;
  }


  /**
   *
   * @param subQuery SQLSubQuery
   * @return boolean
   */
  public boolean OutSQLSubQuery(SQLSubQuery subQuery) throws STWException {
    return true;
  }


  /**
   *
   * @param orderElement SQLOrderElement
   * @return boolean
   */
  public boolean OutSQLOrderElement(SQLOrderElement orderElement) throws
      STWException {
    return true;
  }


  /**
   *
   * @param alias SQLAlias
   * @return boolean
   */
  public boolean OutSQLAlias(SQLAlias alias) throws STWException {
    return true;
  }


  /**
   *
   * @param func SQLFunc
   * @return boolean
   */
  public boolean OutSQLFunc(SQLFunc func) throws STWException {
    return true;
  }


  /**
   *
   * @param list SQLList
   * @return boolean
   */
  public boolean OutSQLList(SQLList list) throws STWException {
    return true;
  }


  /**
   *
   * @param conditional SQLConditional
   * @return boolean
   */
  public boolean OutSQLConditional(SQLConditional conditional) throws STWException {
    return true;
  }


  /**
   *
   * @param cond SQLConditionalNULL
   * @return boolean
   */
  public boolean OutSQLConditionalNULL(SQLConditionalNULL cond) throws STWException {
    return true;
  }


  /**
   *
   * @param cond SQLConditionalLike
   * @return boolean
   */
  public boolean OutSQLConditionalLike(SQLConditionalLike cond) throws STWException {
    return true;
  }


  /**
   *
   * @param cond SQLConditionalIn
   * @return boolean
   */
  public boolean OutSQLConditionalIn(SQLConditionalIn cond) throws STWException {
    return true;
  }


  /**
   *
   * @param cond SQLConditionalBetween
   * @return boolean
   */
  public boolean OutSQLConditionalBetween(SQLConditionalBetween cond) throws STWException {
    return true;
  }


  /**
   *
   * @param fields List of SQLField
   * @return boolean
   */
  public boolean OutSQLListOfFields(List fields) throws STWException {
    // The fields-list hooks are named InListOfFields and OutSQLListOfFields; keep these exact
    // names when overriding.
    return true;
  }
}
