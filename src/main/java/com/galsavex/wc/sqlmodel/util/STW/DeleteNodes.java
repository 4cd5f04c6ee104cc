package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.errors.STWException;

import java.util.Set;

public class DeleteNodes extends BaseModifySTW {
  private Set<SQLNode> nodes;

  public DeleteNodes(Set<SQLNode> nodes) {
    this.nodes = nodes;
  }


  /**
   * Узел из набора удаляется: помечаем изменение и не спускаемся внутрь
   * @param node
   */
  public boolean InSQLNode(SQLNode node) throws STWException {
    boolean result = super.InSQLNode(node);
    // Matching uses the set's contains, so it follows SQLNode's equals and hashCode.
    if (nodes.contains(node)) {
      setModify(true);
      // A null replacement with the modify flag set marks the node for removal.
      setReplaceNode(null);
      return false;
    }
    return result;
  }


}
