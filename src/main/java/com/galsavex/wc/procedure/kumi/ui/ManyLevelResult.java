/*
 * Bundles one chosen classifier item with its list of extra fields into a single serializable
 * value, with plain getters and setters.
 */
package com.galsavex.wc.procedure.kumi.ui;

import java.io.Serializable;
import java.util.List;

public class ManyLevelResult implements Serializable {

  private ManyLevelClssItem item;
  private List<ManyLevelField> fields;

  public ManyLevelClssItem getItem() {
    return item;
  }

  public void setItem(ManyLevelClssItem item) {
    this.item = item;
  }

  public List<ManyLevelField> getFields() {
    return fields;
  }

  public void setFields(List<ManyLevelField> fields) {
    this.fields = fields;
  }

}
