package com.galsavex.wc.factmodel;

import java.text.NumberFormat;

/**
 * Represents a field's value.
 *
 */
public class FactAttr
{
  /**
   * Bound to a position in one Fact instance, not to an id. Reads and writes go straight to that
   * Fact's arrays.
   */
  private Fact fact;
  private int pos;

  FactAttr(Fact fact, int pos)
  {
    this.fact = fact;
    this.pos = pos;
  }

  /**
   * Returns the field's value, which is held in corresponding Fact.
   *
   * @return the field's value
   */
  public Object getValue()
  {
    return fact.getFactAttrValueIntern(pos);
  }

  /**
   * Sets the field's value, which is held in corresponding Fact.
   *
   * @param value the new field's value
   */
  public void setValue(Object value)
  {
    // Does not set the changed flag; call setChanged(true) when the value must count as changed.
    fact.setFactAttrIntern(pos, value);
  }

  /**
   * Returns the mark of the fact's value for this attribute.
   *
   * @return if this field has changed value to be updated in database
   */
  public boolean isChanged()
  {
    return fact.isChangedIntern(pos);
  }

  /**
   * Sets the mark of the changed value in fact
   *
   * @param changed value of the mark of changes for this fact
   */
  public void setChanged(boolean changed)
  {
    fact.setChanged(pos, changed);
  }

  /**
   * Returns the String value for the field's value with the failsafe.
   *
   * @return the field's value as a string
   */
  @Override
  public String toString()
  {
    Object value = getValue();
    if (value instanceof Double)
    {
      // Formatted with the default locale's NumberFormat, so the text depends on the locale and is
      // rounded to at most three decimals. 1234.5678 becomes "1,234.568" in an English locale.
      return NumberFormat.getInstance().format(((Double) value).doubleValue());
    }
    return String.valueOf(getValue());
  }
  
  /**
   * Сравнение значения атрибута с другим атрибутом
   * @param o
   * @return 
   */

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof FactAttr))
    {
      return false;
    }
    final FactAttr fieldValue = (FactAttr) o;
    // Compares values only; the owning Fact and the position are ignored.
    if (this.getValue() == null)
    {
      return fieldValue.getValue() == null;
    }
    return (this.getValue()).equals(fieldValue.getValue());
  }
}
