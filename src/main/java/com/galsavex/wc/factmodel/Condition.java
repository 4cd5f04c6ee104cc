/*
 * Holds one filter on a fact descriptor attribute (the attribute, an operator and a value) and
 * turns it into a where-part node through getConditionObject. Most operators map one-to-one onto a
 * WherePartTypes value. IN_LIST, IN_SELECT and the two null-or-zero operators have no such value;
 * they are expanded into a WherePartIn or a two-branch WherePartOper instead. Oper.getByName finds
 * an operator from its text name.
 */
package com.galsavex.wc.factmodel;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;

import java.util.List;

/**
 * Simple condition for filtering. attributeName compare_operation value -> true/false
 */
public class Condition implements Cloneable
{
  public static enum Oper
  {
    EQUAL(WherePartTypes.EQUAL)
    , NOT_EQUAL(WherePartTypes.NOT_EQUAL)
    , GREATER(WherePartTypes.GREATER)
    , GREATER_EQUAL(WherePartTypes.GREATER_EQUAL)
    , LESS(WherePartTypes.LESS)
    , LESS_EQUAL(WherePartTypes.LESS_EQUAL)
    , FULL_STRING(WherePartTypes.STRING_EQUALS_IGNORE_CASE)
    , NOT_FULL_STRING(WherePartTypes.STRING_NOT_EQUALS_IGNORE_CASE)
    , BEGIN_STRING(WherePartTypes.STRING_STARTS_WITH)
    , NOT_BEGIN_STRING(WherePartTypes.STRING_NOT_STARTS_WITH)
    , ANY_STRING(WherePartTypes.STRING_CONTAINS)
    , NOT_ANY_STRING(WherePartTypes.STRING_NOT_CONTAINS)
    , IN_LIST(null)
    , IN_SELECT(null)
    , ISNULL(WherePartTypes.IS_NULL)
    , ISNOTNULL(WherePartTypes.IS_NOT_NULL)
    , ISNULLORZERO(null)
    , ISNOTNULLNOTZERO(null)
    ;

    private Oper(WherePartTypes t) {
      this.type = t;
      // myName drops the underscores and lower-cases the constant name, so NOT_BEGIN_STRING
      // becomes notbeginstring. getByName therefore matches text in any case but without
      // underscores; "not_begin_string" finds nothing.
      myName = this.name().replaceAll("_", "").toLowerCase();
    }
    private String myName;
    private WherePartTypes type;

    /**
     * Returns null for a null or unknown name rather than throwing. The lookup scans all constants
     * in order.
     */
    public static Oper getByName(String name) {
      if (name == null)
        return null;
      String n = name.toLowerCase();
      for(Oper o: Oper.values()) {
        if (o.myName.equals(n))
          return o;
      }
      return null;
    }

    public WherePartTypes getType() {
      return type;
    }
  }
  private FactDscrAttrValue factDscrAttrValue;
  private Object value;
  private Oper compareType;

  public Condition(FactDscrAttrValue factDscrAttrValue, Oper compareType, Object value)
  {
    this.factDscrAttrValue = factDscrAttrValue;
    this.compareType = compareType;
    this.value = value;
  }

  /**
   * Получить объект (условие) для данного Condition
   * @return объект условия
   */
  public WherePartObject getConditionObject() {
    // compareType must not be null, because switching on a null enum throws NullPointerException.
    // The value must suit the operator: a List for IN_LIST and an InSelect for IN_SELECT,
    // otherwise the cast throws ClassCastException.
    switch(compareType) {
      case IN_LIST :
        return new WherePartIn(factDscrAttrValue.getId(), (List)value);
      case IN_SELECT :
        return new WherePartIn(factDscrAttrValue.getId(), ((InSelect)value).factDscrId, ((InSelect)value).factDscrAttrId, ((InSelect)value).addSql);
      case ISNULLORZERO :
        // The stored value is ignored here: ISNULLORZERO becomes (attr IS NULL) OR (attr = 0). The
        // next case is its negation, (attr IS NOT NULL) AND (attr != 0).
        return new WherePartOper(
                new WherePartCondition(factDscrAttrValue.getId(), WherePartTypes.IS_NULL),
                WherePartTypes.OR, 
                new WherePartCondition(factDscrAttrValue.getId(), WherePartTypes.EQUAL, 0) // ISZERO
                );
      case ISNOTNULLNOTZERO:
        return new WherePartOper(
                new WherePartCondition(factDscrAttrValue.getId(), WherePartTypes.IS_NOT_NULL),
                WherePartTypes.AND, 
                new WherePartCondition(factDscrAttrValue.getId(), WherePartTypes.NOT_EQUAL, 0) // ISNOTZERO
                );
        
      default :
        // All four operators whose type is null are handled above, so only a real WherePartTypes
        // reaches here, together with the value unchanged.
        return new WherePartCondition(factDscrAttrValue.getId(), compareType.getType(), value);
    }
  }

  /**
   * Property factDscrAttr
   * @return the factDscrAttr
   */
  public FactDscrAttrValue getFactDscrAttr()
  {
    return factDscrAttrValue;
  }

  /**
   * Property factDscrAttr
   * @param factDscrAttrValue the factDscrAttr to set
   */
  public void setFactDscrAttr(FactDscrAttrValue factDscrAttrValue)
  {
    this.factDscrAttrValue = factDscrAttrValue;
  }

  /**
   * Property compareType
   * @return the compareType
   */
  public Oper getCompareType()
  {
    return compareType;
  }

  /**
   * Property compareType
   * @param compareType the compareType to set
   */
  public void setCompareType(Oper compareType)
  {
    this.compareType = compareType;
  }

  /**
   * Property value
   * @return the value
   */
  public Object getValue()
  {
    return value;
  }

  /**
   * Property value
   * @param value the value to set
   */
  public void setValue(Object value)
  {
    this.value = value;
  }

  /**
   * super.clone is shallow, so the copy shares factDscrAttrValue and value with this Condition.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  /**
   * Value object for an IN_SELECT condition. getConditionObject passes its three fields unchanged
   * to WherePartIn along with the condition's own attribute id.
   */
  public static class InSelect {
    public int factDscrId;
    public int factDscrAttrId;
    public AddSqlValue addSql;
    public InSelect(int factDscrId, int factDscrAttrId, AddSqlValue addSql) {
      this.factDscrId = factDscrId;
      this.factDscrAttrId = factDscrAttrId;
      this.addSql = addSql;
    }
  }

}
