/*
 * Collects into a set every visited node that matches any of the given tokens, each token naming a
 * node kind and optionally a more specific query, part or element ID and, for conditionals, a
 * conditional type. InSQLNode always returns true, so the whole tree is searched.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditional;
import com.galsavex.wc.sqlmodel.partquerys.SQLPartQuery;

import java.util.HashSet;
import java.util.Set;

class GetNodesByType extends BaseSTW {
  TokenNode[] tokens;
  public Set list;

  public GetNodesByType(TokenNode[] tokens, Set list) {
    this.tokens = tokens;
    this.list = list;
  }


  /**
   * A value of -1 for element or eelement acts as a wildcard; the shorter constructors pass -1 for
   * the levels they omit, and a null set is replaced by a new HashSet.
   */
  public GetNodesByType(int node, int element, int eelement, Set list) {
      tokens = new TokenNode[1];
      tokens[0] = new TokenNode(node, element, eelement);
    this.list = list != null ? list : new HashSet();
  }


  public GetNodesByType(int node, int element, Set list) {
    this(node, element, -1, list);
  }


  public GetNodesByType(int node, Set list) {
    this(node, -1, -1, list);

  }


  public boolean InSQLNode(SQLNode node) {
    for (int i = 0; i < tokens.length; i++) {
        TokenNode tn = tokens[i];
        int id = tn.type1;
        int requiredElement = tn.type2;
        int requiredSubElement = tn.type3;

        if (id == node.GetNodeID()) {
      // With a required sub-ID the node is cast by its kind and its own ID compared; node kinds
      // not listed in the switch match on the kind alone.
      if ( (requiredElement != -1)) {
        switch (id) {
          case SQLNode.idQuery: // запрос
            if (requiredElement == ( (SQLQuery) node).GetQueryID()) {

              list.add(node);
            }
            break;
          case SQLNode.idPart: // часть запроса
            if (requiredElement == ( (SQLPartQuery) node).getPartID()) {
              list.add(node);
            }
            break;
          case SQLNode.idElement: // элемент
            if (requiredElement == ( (SQLElement) node).GetElementID()) {
              // 5 - условие, дополнительно проверяется тип условия
              if (requiredElement == SQLElement.idSQLConditional) {
                if (requiredSubElement != -1) {
                  if (requiredSubElement == ( (SQLConditional) node).
                      GetTypeOfConditional()) {
                    list.add(node);
                  }
                }
                else {
                  list.add(node);
                }

              }
              else {
                list.add(node);
              }

            }
            break;
          default:
            list.add(node);
        }
      }
      else {
        list.add(node);
      }
    }
    }
    return true;
  }


}
