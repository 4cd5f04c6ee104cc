/*
 * Collects, in first-seen order and without duplicates, only the SQLParameter nodes whose isUser
 * is true, the opposite of the filter ParameterList applies.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.elements.SQLParameter;

import java.util.ArrayList;
import java.util.List;

class QuestionParameterList extends BaseSTW {
  private List<SQLParameter> params;

  public QuestionParameterList() {
    params = new ArrayList<SQLParameter>();
  }

  public void ActiveParameter(SQLParameter parm) {
    if (parm.isUser() && !params.contains(parm)) {
      params.add(parm);
    }
  }


  public List<SQLParameter> getParams() {
    return params;
  }
}
