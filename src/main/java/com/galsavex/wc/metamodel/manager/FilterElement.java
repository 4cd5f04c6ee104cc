/*
 * Builds a tree of conditions on one metaobject type's fields and writes it out as an SQL
 * condition with '?' parameters. Leaves compare one field with a value, and inner nodes join two
 * subtrees with AND or OR. appendSql walks the tree depth first and adds each leaf's value to
 * params in the order its '?' appears. Rendering needs the type's field names, so it can only run
 * once those names are at hand.
 */
package com.galsavex.wc.metamodel.manager;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Condition on the fields of one metaobject type, built by FilterGenerator and applied by the
 * server manager as an SQL condition on the type's table. A node is either a comparison of one
 * field with a value or an AND / OR of two nodes.
 */
public final class FilterElement implements Serializable {

  private static final long serialVersionUID = -4430857405613812077L;

  /**
   * Each kind keeps its SQL text, which is written as the comparison operator for a leaf and as
   * the joining word for an inner node.
   */
  enum Kind {
    EQUALS("="), AFTER(">="), BEFORE("<"), AND("AND"), OR("OR");

    private final String sql;

    Kind(String sql) {
      this.sql = sql;
    }
  }

  private final Kind kind;
  private final int field;
  private final Object value;
  private final FilterElement left;
  private final FilterElement right;

  /**
   * Builds a leaf, which has no subtrees.
   */
  FilterElement(Kind kind, int field, Object value) {
    this.kind = kind;
    this.field = field;
    this.value = value;
    this.left = null;
    this.right = null;
  }

  /**
   * Builds an inner node, which has field -1 and no value; a non-null left is what appendSql and
   * toString test to tell the two apart.
   */
  FilterElement(Kind kind, FilterElement left, FilterElement right) {
    this.kind = kind;
    this.field = -1;
    this.value = null;
    this.left = left;
    this.right = right;
  }

  /**
   * Appends the condition to sql, naming columns by fieldNames with the given table alias prefix
   * (may be empty), and adds the values to params in the order of their '?' marks.
   */
  void appendSql(StringBuilder sql, String prefix, String[] fieldNames, List<Object> params) {
    // Inner nodes are wrapped in parentheses so that nesting keeps its grouping: OR(a, AND(b, c))
    // gives "(a OR (b AND c))".
    if (left != null) {
      sql.append('(');
      left.appendSql(sql, prefix, fieldNames, params);
      sql.append(' ').append(kind.sql).append(' ');
      right.appendSql(sql, prefix, fieldNames, params);
      sql.append(')');
      return;
    }
    // The field number indexes fieldNames, so it must lie within the type's fields; the prefix,
    // such as "o.", picks out the table alias.
    sql.append(prefix).append('"').append(fieldNames[field]).append('"');
    // A null value always gives IS NULL, whatever the kind, and binds no parameter.
    if (value == null) {
      sql.append(" IS NULL");
    } else {
      sql.append(' ').append(kind.sql).append(" ?");
      // A java.util.Date is turned into a java.sql.Timestamp, because setObject is later called
      // with the raw value.
      params.add(value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()) : value);
    }
  }

  @Override
  public String toString() {
    if (left != null) {
      return "(" + left + " " + kind.sql + " " + right + ")";
    }
    // Gives a form for reading, such as "#3 = abc", that names the field by number because field
    // names aren't known here.
    return "#" + field + " " + kind.sql + " " + value;
  }
}
