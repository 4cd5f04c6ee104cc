/*
 * Walks a tree to find whether any field is qualified by a table name from the given set; once one
 * is found the flag sticks and InSQLNode returns false for every later node, so the walk stops
 * descending. Call reset before reusing an instance.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.STWException;

import java.util.Set;

public class ContainTableAliases extends BaseSTW {
  private Set<String> nodes;
  private boolean contain;


  public ContainTableAliases(Set<String> nodes) {
    this.nodes = nodes;
    reset();
  }


  public void reset() {
    contain = false;
  }


  public boolean isContain() {
    return contain;
  }


  public boolean InSQLNode(SQLNode node) throws STWException {
    if (contain) return false;
    return super.InSQLNode(node);
  }


  @Override
  public void ActiveSQLField(SQLField field) throws STWException {
      if (contain) return;
      if (nodes.contains(field.getTable())) {
        contain = true;
        return;
      }
  }

}
