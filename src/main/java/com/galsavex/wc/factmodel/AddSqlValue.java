package com.galsavex.wc.factmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a set of additional conditions
 * for the Server.
 * It provides a set of interfaces to join simple conditions (with a comparison operation and
 *  left side operand ) using binary logical operators (AND, OR)
 */
public class AddSqlValue implements Serializable, Cloneable
{
  private static final long serialVersionUID = -8369088422892591925L;
  /**
   * Represents the logic expression built from simple parts of the sort
   * <left_value> <comparison> <right_value>
   */
  private WherePartObject wherePart;
  /**
   * null until the first addOrderBy or setOrderParts call.
   */
  private List<OrderByPart> orderby; ///<  order-by expressions
  /**
   * null or empty means all attributes are requested; see setFactDscrAttrIds.
   */
  private List<Object> factDscrAttrsIds; ///< list (collection) of the fact descriptor's ids
  /**
   * Name of the user's own SQL of the fact descriptor (UserSqlValue) to read with instead of the
   * descriptor's SQL; null for the descriptor's SQL.
   */
  private String userSqlName;

  public String getUserSqlName()
  {
    return userSqlName;
  }

  public void setUserSqlName(String userSqlName)
  {
    this.userSqlName = userSqlName;
  }

  /**
   * True when the value sets nothing: null, or no where part, order, attribute list or user SQL.
   */
  public static boolean isEmpty(AddSqlValue value)
  {
    return value == null || (value.wherePart == null && (value.orderby == null || value.orderby.isEmpty())
        && (value.factDscrAttrsIds == null || value.factDscrAttrsIds.isEmpty()) && value.userSqlName == null);
  }

  /**
   * Adds the expression enclosed in the wherePart binded with previous parts by OR-operator.
   */
  public void addWherePartOr(WherePartObject wherePart)
  {
    // Each call wraps the whole current tree as the left operand, so calls group left to right
    // with no precedence. addWherePartAnd(a), addWherePartAnd(b), addWherePartOr(c) gives ((a AND
    // b) OR c).
    if (this.wherePart == null)
    {
      this.wherePart = wherePart;
    }
    else
    {
      this.wherePart = new WherePartOper(this.wherePart, WherePartTypes.OR, wherePart);
    }
  }

  /**
   * Adds the expression enclosed in the wherePart binded with previous parts by AND-operator.
   *
   */
  public void addWherePartAnd(WherePartObject wherePart)
  {
    if (this.wherePart == null)
    {
      this.wherePart = wherePart;
    }
    else
    {
      this.wherePart = new WherePartOper(this.wherePart, WherePartTypes.AND, wherePart);
    }
  }

  /**
   * Sets the WherePart to be used further.
   * NB. Rewrites the previous wherepart value.
   */
  public void setWherePart(WherePartObject wherePart)
  {
    // Passing null drops all conditions, and the next add starts a new tree.
    this.wherePart = wherePart;
  }

  /**
   * Returns the binary tree of objects stored in the addsql.
   *
   */
  public WherePartObject getWherePart()
  {
    return wherePart;
  }

  /**
   * Adds another order-by expression to the addsql.
   * If the order for this fact descriptor attribute is already set, then value
   * is replaced.
   */
  public void addOrderBy(OrderByPart orderby)
  {
    // Keeps at most one entry per attribute id. A repeated id is replaced in place and keeps its
    // position in the sort order.
    if (this.orderby != null)
    {
      // check if this order exists
      for (int i = 0; i < this.orderby.size(); i++)
      {
        if (this.orderby.get(i).getFactDscrAttrId() == orderby.getFactDscrAttrId())
        {
          this.orderby.set(i, orderby); // replace the order
          return;
        }
      }
    }
    else
    {
      this.orderby = new ArrayList<OrderByPart>(1);
    }
    this.orderby.add(orderby);
  }

  /**
   * Sets the expressions of order parts to be used in dataset ordering.
   *
   * @param orderparts a set of expressions to be appended to order by (without keyword 'order by')
   */
  public void setOrderParts(List<OrderByPart> orderparts)
  {
    // The list is stored as given, so later addOrderBy and delOrder calls change the caller's
    // list.
    this.orderby = orderparts;
  }

  /**
   * Drops all order expressions.
   */
  public void clearOrder()
  {
    this.orderby = null;
  }

  /**
   * Returns list with all order expressions (without 'order by' keyword)
   */
  public List<OrderByPart> getOrderParts()
  {
    return orderby;
  }

  /**
   * Returns the order part for specified fact descriptor
   * attribute's id.
   *
   * @param factDscrAttrId the id to search order expression for
   * @return order by part for fact descriptor's field specidied. If there are no such
   * fact descriptor specified then null is returned.
   */
  public OrderByPart getOrderPartByFactDscrAttrId(int factDscrAttrId)
  {
    if (orderby != null)
    {
      for (int i = 0; i < orderby.size(); i++)
      {
        OrderByPart o = orderby.get(i);
        if (o.getFactDscrAttrId() == factDscrAttrId)
        {
          return o;
        }
      }
    }
    return null; // nothing found
  }

  /**
   * Removes the order by expression for the specified fact descriptor's
   * attribute (field).
   *
   * @param factDscrAttrId the id of the field for which order should be removed
   */
  public void delOrder(int factDscrAttrId)
  {
    if (orderby == null)
    {
      return;
    }
    for (int i = 0; i < orderby.size(); i++)
    {
      if (orderby.get(i).getFactDscrAttrId() == factDscrAttrId)
      {
        // Only the first match is removed. A list set through setOrderParts may hold further
        // entries for the same id.
        orderby.remove(i);
        break;
      }
    }
  }

  /**
   * Sets the collection of the FactDscrAttr ids to be returned in the result.
   * Null (by default) means all of them are returned.
   *
   * @param factDscrAttrsIds the list on Integer (1,2,...) elements which shows to
   * the server which attributes to get from the database. The nulls or empty list means all.
   */
  public void setFactDscrAttrIds(List<Object> factDscrAttrsIds)
  {
    this.factDscrAttrsIds = factDscrAttrsIds;
  }

  /**
   * Adds only one fact descriptor attribute id to the list of attributes to be returned
   * from the server.
   */
  public void addFactDscrAttrId(Object factDscrAttrId)
  {
    if (factDscrAttrsIds == null)
    {
      factDscrAttrsIds = new ArrayList<Object>(1);
    }
    factDscrAttrsIds.add(factDscrAttrId);
  }

  /**
   * Returns the collection of the fact descriptor attribute ids or null
   */
  public List<Object> getFactDscrAttrIds()
  {
    return factDscrAttrsIds;
  }

  /**
   * Creates the deep copy of this object.
   *
   * @return the clone of this object deep cloning all internal objects.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    // super.clone shares every field, so the where tree and the order parts are cloned below. The
    // id list is copied, but its elements are shared.
    AddSqlValue res = (AddSqlValue) super.clone();

    if (wherePart != null)
    {
      res.wherePart = (WherePartObject) wherePart.clone();
    }
    if (orderby != null)
    {
      res.orderby = new ArrayList<OrderByPart>(orderby.size());
      for (OrderByPart part : orderby)
      {
        res.orderby.add((OrderByPart) part.clone());
      }
    }
    if (factDscrAttrsIds != null)
    {
      res.factDscrAttrsIds = new ArrayList<Object>(factDscrAttrsIds);
    }
    return res;
  }
  
  
  /**
   * Recursively go down through the wherePart and add all simple conditions to
   * the set.
   *
   * @param w is a wherePart to be investigated for different filter object
   */
  private void addFilters(WherePartObject w)
  {
    if (w == null)
    {
      return;
    }
    // Operator nodes are walked left then right, so filters come out in the order the conditions
    // appear in the expression. Any other node is taken as a single condition.
    if (w instanceof WherePartOper)
    { // then check left and right
      addFilters(((WherePartOper) w).getLeft());
      addFilters(((WherePartOper) w).getRight());
    }
    else
    { // is this WherePartCondition?
      addFilteredAttr(w);
    }
  }

  /**
   * Returns the filtered set (collection) of the Fact Attrs of this where part.
   * The set contains all attributes of this addsql which are included in any condition
   * in the logical expression of where-part.
   *
   * @return a list of filters (conditions) presented in this addsql
   */
  public List getFilteredAttrs()
  {
    // Rebuilt on every call into the same list, so a list returned earlier is cleared and
    // refilled. With no where part the result is null if the list was never built, otherwise an
    // empty list.
    clearFilters();
    addFilters(wherePart);
    return filteredFactDscrAttrs;
  }

  /**
   * This adds only one field to the list of filtered attributes. Not recursively
   * through the wherePart.
   */
  private void addFilteredAttr(int fact_dscr_attr_id, WherePartTypes oper, Object value)
  {
    Filter filter = new Filter(fact_dscr_attr_id, oper, value);
    if (filteredFactDscrAttrs == null)
    {
      // Created on first use; clearFilters empties it but keeps the object.
      filteredFactDscrAttrs = new ArrayList(0);
    }
    filteredFactDscrAttrs.add(filter);
  }

  /**
   * This adds only one field, represented as a wherePartObject
   * to the list of filtered attributes. Not recursively
   * through the wherePart.
   */
  private void addFilteredAttr(WherePartObject w)
  {
    if (w == null)
    {
      return;
    }
    addFilteredAttr(w.getFactDscrAttrId(), w.getOper(), w.getValue());
  }

  private void clearFilters()
  {
    if (filteredFactDscrAttrs != null)
    {
      filteredFactDscrAttrs.clear();
    }
  }
  /**
   * Filled only by getFilteredAttrs; it does not follow later changes to wherePart.
   */
  private transient List filteredFactDscrAttrs; ///< list of the filter objects

  /**
   * Represents the information about visible fact descriptor
   * attribute and the value filtered by it.
   */
  public static class Filter
  {
    /**
     * A copy of one condition's attribute id, operation and value, taken when getFilteredAttrs
     * runs.
     */
    private int factDscrAttrId; ///< id of the attribute filtered
    private WherePartTypes oper; ///< operation used to filter
    private Object value; ///< value used for filtering

    public Filter(int factDscrAttrId, WherePartTypes oper, Object value)
    {
      this.factDscrAttrId = factDscrAttrId;
      this.oper = oper;
      this.value = value;
    }

    public int getId()
    {
      return factDscrAttrId;
    }

    public WherePartTypes getOper()
    {
      return this.oper;
    }

    public Object getValue()
    {
      return this.value;
    }

    /**
     * This method can be used for debugging purposes
     */
    @Override
    public String toString()
    {
      return factDscrAttrId + "    " + oper + "    " + value;
    }
  }
}
