/*
 * Holds one extra input field read from a descriptor string: its name, label, numeric type code,
 * an optional default and the value read back from the form. It has only plain getters and setters
 * with no checks. The default stays the descriptor's text.
 */
package com.galsavex.wc.procedure.kumi.ui;

import java.io.Serializable;

public class ManyLevelField implements Serializable {

  private String fieldName;
  private String fieldDescr;
  private int fieldType;
  private Object defValue;
  private Object value;

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getFieldDescr() {
    return fieldDescr;
  }

  public void setFieldDescr(String fieldDescr) {
    this.fieldDescr = fieldDescr;
  }

  public int getFieldType() {
    return fieldType;
  }

  public void setFieldType(int fieldType) {
    this.fieldType = fieldType;
  }

  public Object getDefValue() {
    return defValue;
  }

  public void setDefValue(Object defValue) {
    this.defValue = defValue;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }
}
