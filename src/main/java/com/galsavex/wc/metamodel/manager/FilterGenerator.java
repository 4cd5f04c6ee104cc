/*
 * Makes FilterElement trees for one metaobject type and checks every field number against that
 * type's field count before it builds a leaf. Date bounds arrive as threeten-backport Instants and
 * are stored as java.util.Date. and and or join two conditions, and treat a null side as "no
 * condition", so callers can build a filter step by step starting from null.
 */
package com.galsavex.wc.metamodel.manager;

import java.util.Date;

import org.jetbrains.annotations.Nullable;
import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;

/**
 * Builds FilterElement conditions on the fields of one metaobject type. and/or take null for "no
 * condition": and(null, x) and or(null, x) give x.
 */
public final class FilterGenerator {

  /**
   * The metaobject type whose field count bounds every field number.
   */
  private final int type;

  private FilterGenerator(int type) {
    this.type = type;
  }

  public static FilterGenerator getInstance(int metaObjectType) {
    // Checks that the type is known; its field count bounds the field numbers below.
    MetaObjectCreator.getFieldTypes(metaObjectType);
    return new FilterGenerator(metaObjectType);
  }

  /**
   * Accepts 0 to count-1; a type with 5 fields rejects 5 and -1.
   */
  private int checkField(int field) {
    if (field < 0 || field >= MetaObjectCreator.getFieldTypes(type).length) {
      throw new IllegalArgumentException("No field " + field + " in type " + type);
    }
    return field;
  }

  /**
   * A null value makes a condition that matches rows where the field IS NULL.
   */
  public FilterElement genFieldEqualsConst(int field, @Nullable Object value) {
    return new FilterElement(FilterElement.Kind.EQUALS, checkField(field), value);
  }

  public FilterElement genFieldEqualsString(int field, @Nullable String value) {
    return new FilterElement(FilterElement.Kind.EQUALS, checkField(field), value);
  }

  /**
   * The field is at or after the moment.
   */
  public FilterElement genFieldAfterDate(int field, Instant date) {
    // Maps to ">=", so a row that is exactly at the moment matches.
    return new FilterElement(FilterElement.Kind.AFTER, checkField(field), toDate(date));
  }

  /**
   * The field is before the moment.
   */
  public FilterElement genFieldBeforeDate(int field, Instant date) {
    // Maps to "<", so genFieldAfterDate(f, t) AND genFieldBeforeDate(f, u) covers the half-open
    // range from t up to u.
    return new FilterElement(FilterElement.Kind.BEFORE, checkField(field), toDate(date));
  }

  @Nullable
  public FilterElement and(@Nullable FilterElement left, @Nullable FilterElement right) {
    return join(FilterElement.Kind.AND, left, right);
  }

  @Nullable
  public FilterElement or(@Nullable FilterElement left, @Nullable FilterElement right) {
    return join(FilterElement.Kind.OR, left, right);
  }

  /**
   * When both sides are null the result is null, which callers pass on as "no filter".
   */
  private static FilterElement join(FilterElement.Kind kind, FilterElement left, FilterElement right) {
    if (left == null) {
      return right;
    }
    if (right == null) {
      return left;
    }
    return new FilterElement(kind, left, right);
  }

  private static Date toDate(Instant date) {
    // The Instant becomes a java.util.Date, and FilterElement.appendSql later binds it as a
    // Timestamp.
    return DateTimeUtils.toDate(date);
  }
}
