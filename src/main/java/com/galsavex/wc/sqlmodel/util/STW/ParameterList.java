/*
 * Collects the non-user parameters a query uses, in first-seen order and without duplicates: inner
 * parameters embedded in a field's table name, field name or alias, and SQLParameter nodes whose
 * isUser is false.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;

import java.util.ArrayList;
import java.util.List;

class ParameterList extends BaseSTW {
  private List<SQLParameter> params;

  public ParameterList() {
      params = new ArrayList<SQLParameter>();
  }

  public void ActiveSQLField(SQLField field) {
    if ( (field.getTable() != null) &&
        (com.galsavex.wc.sqlmodel.elements.SQLParameter.isInnerParameter(field.getTable())) ) {
      // The embedded name is extracted and rewrapped as an inner parameter, so contains, which
      // compares with equals, can match it against parameters already found by any of the three
      // paths.
      SQLParameter p = SQLParameter.newInnerParameter(SQLParameter.getParameter(field.getTable()));
      if (!params.contains(p)) {
        params.add(p);
      }
    }
    if ( (field.getField() != null) &&
        (com.galsavex.wc.sqlmodel.elements.SQLParameter.isInnerParameter(field.getField())) ) {
      SQLParameter p = SQLParameter.newInnerParameter(SQLParameter.getParameter(field.getField()));
      if (!params.contains(p)) {
        params.add(p);
      }
    }

  }

  public boolean InAlias(SQLAlias alias) {
      if ( (alias.getAlias() != null) &&
        (com.galsavex.wc.sqlmodel.elements.SQLParameter.isInnerParameter(alias.getAlias())) ) {
      SQLParameter p = SQLParameter.newInnerParameter(SQLParameter.getParameter(alias.getAlias()));
      if (!params.contains(p)) {
        params.add(p);
      }
    }
    // Returns true so an alias never stops the walk from descending.
    return true;
  }


  public void ActiveParameter(SQLParameter parm) {
    if (!parm.isUser() && !params.contains(parm)) {
      params.add(parm);
    }
  }


  public List<SQLParameter> getParams() {
    return params;
  }
}
