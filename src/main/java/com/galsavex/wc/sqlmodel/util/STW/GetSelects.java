/*
 * Records each visited SQLSelect in order; with first true, only the first select returns true and
 * is descended into, and every later one returns false.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.querys.SQLSelect;

import java.util.ArrayList;
import java.util.List;

class GetSelects extends BaseSTW {
  public List list = new ArrayList();
  boolean first;

  public GetSelects(boolean first) {
    this.first = first;

  }


  public GetSelects() {
    this(true);
  }

  public boolean InSQLSelect(SQLSelect query) {
    list.add(query);
    boolean result = first;
    if (first) { first = false; }
    return result;
  }


}
