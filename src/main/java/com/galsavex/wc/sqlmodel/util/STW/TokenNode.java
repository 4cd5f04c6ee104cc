/*
 * Holds the three type codes of one search token, set once by the constructor and read directly by
 * code in the same package.
 */
package com.galsavex.wc.sqlmodel.util.STW;

/**
 * One search token of GetNodesByType: type1 is the node id, type2 the query, part or element id
 * and type3 the conditional type; -1 in type2 or type3 means any.
 */
class TokenNode {
  final int type1;
  final int type2;
  final int type3;

  TokenNode(int type1, int type2, int type3) {
    this.type1 = type1;
    this.type2 = type2;
    this.type3 = type3;
  }
}
