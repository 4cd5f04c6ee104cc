/*
 * Static factory helpers that build SQL model trees: field comparisons with constants or other
 * fields, IS NULL tests, IN lists, named SQLFunc calls for string and date comparisons, aggregate
 * calls, equality joins and AND/OR chains. Most helpers wrap raw values in SQLConst and names in
 * SQLField, then delegate to a more general overload; for example, genFieldEqualConst(field,
 * value) passes a null table down to genFieldEqualConst(table, field, SQLConst). The and/or
 * helpers all funnel into one private join that drops null operands. This lets callers fold
 * optional conditions left to right without null checks. The class holds no state between calls.
 */
package com.galsavex.wc.sqlmodel;

import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.threeten.bp.LocalDate;

import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLList;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalNULL;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinType;

public class GenerateNodes {
    //Поле операн постоянная величина с операцией
    public static SQLExpression genFieldExpressionConst(String table, String field, SQLConst sqlConst, int operId) {
        // The field is always the left operand and the constant the right; operId is an
        // SQLOperator id, so the same helper serves EQUAL and any other binary operator.
        return new SQLExpression(operId, new SQLField(table, field), sqlConst);
    }

    public static SQLExpression genFieldExpressionConst(String table, String field, Object value, int operId) {
        // The value goes through the one-argument SQLConst constructor, so no type is fixed here,
        // unlike the STRING-typed helpers further down.
        return new SQLExpression(operId, new SQLField(table, field), new SQLConst(value));
    }

    //Генерация поле = константа
    public static SQLExpression genFieldEqualConst(String table, String field, SQLConst sqlConst) {
        return new SQLExpression(SQLOperator.EQUAL, new SQLField(table, field), sqlConst);
    }

    public static SQLExpression genFieldEqualConst(String table, String field, Object value) {
        return genFieldEqualConst(table, field, new SQLConst(value));
    }
    //Генерация сравнения поле = константа без учёта регистра
    public static SQLElement genFieldEqualsIgnoreCaseConst(String table, String field, Object value) {
        // Builds the same geeEquals call as genStringEquals, with the field first and the constant
        // second.
        return genStringEquals(new SQLField(table, field), new SQLConst(value));
    }

    //Generate operand is NULL
    public static SQLElement genIsNull(SQLElement oper) {
        // The boolean given to SQLConditionalNULL is false here and true in genIsNotNull; that
        // flag alone tells the two tests apart.
        return new SQLConditionalNULL(false, oper);
    }

    //Generate operand is not NULL
    public static SQLElement genIsNotNull(SQLElement oper) {
        return new SQLConditionalNULL(true, oper);
    }

    public static SQLElement genStringEquals(SQLElement field, SQLElement value) {
        // Each string and date comparison below is a two-argument SQLFunc with the field first and
        // the compared value second; only the function name string differs between them.
        return new SQLFunc("geeEquals", field, value);
    }

    public static SQLElement genStringNotEquals(SQLElement field, SQLElement value) {
        return new SQLFunc("geeNotEquals", field, value);
    }

    public static SQLElement genStringStartsWith(SQLElement field, SQLElement value) {
        return new SQLFunc("geeStartsWith", field, value);
    }

    public static SQLElement genStringNotStartsWith(SQLElement field, SQLElement value) {
        return new SQLFunc("geeNotStartsWith", field, value);
    }

    public static SQLElement genStringContains(SQLElement field, SQLElement value) {
        return new SQLFunc("geeContains", field, value);
    }

    public static SQLElement genStringNotContains(SQLElement field, SQLElement value) {
        return new SQLFunc("geeNotContains", field, value);
    }

    public static SQLElement genStringFieldEqualsConst(String table, String fieldName, String value) {
        return genStringEquals(new SQLField(table, fieldName), new SQLConst(value));
    }

    public static SQLElement genStringFieldStartsWithConst(String table, String fieldName, String value) {
        return genStringStartsWith(new SQLField(table, fieldName), new SQLConst(value));
    }

    public static SQLElement genDateEquals(SQLElement field, SQLElement value) {
        // Date comparisons follow the same pattern with geeDate names; genDateAfter and
        // genDateBefore at the end delegate to the GreaterEquals and LessEquals forms.
        return new SQLFunc("geeDateEquals", field, value);
    }

    public static SQLElement genDateNotEquals(SQLElement field, SQLElement value) {
        return new SQLFunc("geeDateNotEquals", field, value);
    }

    public static SQLElement genDateGreater(SQLElement field, SQLElement value) {
        return new SQLFunc("geeDateGreater", field, value);
    }

    public static SQLElement genDateGreaterEquals(SQLElement field, SQLElement value) {
        return new SQLFunc("geeDateGreaterEquals", field, value);
    }

    public static SQLElement genDateLess(SQLElement field, SQLElement value) {
        return new SQLFunc("geeDateLess", field, value);
    }

    public static SQLElement genDateLessEquals(SQLElement field, SQLElement value) {
        return new SQLFunc("geeDateLessEquals", field, value);
    }

    //Генерация агрегатных выражений
    public static SQLFunc genFuncAsterisk(String funcName) {
        // The argument list is sized for one entry and holds a single "*" field built with the
        // boolean constructor. For example, genFuncAsterisk("COUNT") gives a one-argument COUNT
        // call over "*".
        SQLList sqlList = new SQLList(1);
        sqlList.add(new SQLField("*", true));
        return new SQLFunc(funcName, sqlList);
    }

    public static SQLFunc genFunc(String funcName, String table, String field) {
        SQLList sqlList = new SQLList(1);
        sqlList.add(new SQLField(table, field));
        return new SQLFunc(funcName, sqlList);
    }

    public static SQLFunc genFunc(String funcName, String field) {
        SQLList sqlList = new SQLList(1);
        // Unlike the table overload, the name goes through the SQLField(String, boolean)
        // constructor with true, the same form genFuncAsterisk uses for "*".
        sqlList.add(new SQLField(field, true));
        return new SQLFunc(funcName, sqlList);
    }

    public static SQLFunc genFunc(String funcName, SQLElement elements) {
        SQLList sqlList = new SQLList(1);
        // Any element, such as an expression or another SQLFunc, becomes the single argument, so
        // calls can be nested.
        sqlList.add(elements);
        return new SQLFunc(funcName, sqlList);
    }

    //Генерация операции соединения
    public static SQLJoin genEqJoin(int joinType, String table1, String field1, String table2, String field2) {
        // The two table operands use SQLField(table, false), the same form SQLRoot uses for table
        // names. The condition compares table1.field1 with table2.field2 by EQUAL, and joinType is
        // a raw join-type id.
        return new SQLJoin(joinType, new SQLField(table1, false), new SQLField(table2, false),
                new SQLExpression(SQLOperator.EQUAL, new SQLField(table1, field1), new SQLField(table2, field2)));
    }

    public static SQLJoin genEqJoin(SQLJoinType joinType, String table1, String field1, String table2, String field2) {
        // Passes the enum's id, so both overloads build identical SQLJoin nodes.
        return genEqJoin(joinType.getId(), table1, field1, table2, field2);
    }

    //Генерация поле = константа (поле без таблицы)
    public static SQLExpression genFieldEqualConst(String field, Object value) {
        return genFieldEqualConst(null, field, value);
    }

    public static SQLExpression genFieldEqualConst(String field, SQLConst sqlConst) {
        return genFieldEqualConst(null, field, sqlConst);
    }

    //Генерация поле = строка
    public static SQLExpression genFieldEqualsString(String table, String field, String value) {
        // Unlike genFieldEqualConst(table, field, value), the constant's type is fixed to
        // FieldTypes.STRING rather than left to the one-argument SQLConst constructor.
        return genFieldEqualConst(table, field, new SQLConst(value, FieldTypes.STRING));
    }

    //Генерация поле1 = поле2
    public static SQLExpression genFieldEquals(String table1, String field1, String table2, String field2) {
        return new SQLExpression(SQLOperator.EQUAL, new SQLField(table1, field1), new SQLField(table2, field2));
    }

    public static SQLElement genFieldContainsString(String table, String field, String value) {
        // The contains and starts-with helpers here type the constant as FieldTypes.STRING. By
        // contrast, genStringFieldStartsWithConst above uses the untyped SQLConst constructor.
        return genStringContains(new SQLField(table, field), new SQLConst(value, FieldTypes.STRING));
    }

    public static SQLElement genFieldNotContainsString(String table, String field, String value) {
        return genStringNotContains(new SQLField(table, field), new SQLConst(value, FieldTypes.STRING));
    }

    public static SQLElement genFieldStartsWithString(String table, String field, String value) {
        return genStringStartsWith(new SQLField(table, field), new SQLConst(value, FieldTypes.STRING));
    }

    public static SQLElement genFieldNotStartsWithString(String table, String field, String value) {
        return genStringNotStartsWith(new SQLField(table, field), new SQLConst(value, FieldTypes.STRING));
    }

    //Генерация поле IN (константы)
    public static SQLConditionalIn genFieldInConsts(String table, String field, Collection<?> values) {
        // The list is presized to the collection size. An empty collection yields an IN with no
        // constants, and a null collection throws NullPointerException at values.size().
        List<SQLElement> consts = new ArrayList<SQLElement>(values.size());
        for (Object value : values) {
            // Values that are already SQLConst are kept as they are and anything else is wrapped,
            // so typed and raw constants can be mixed in one collection.
            consts.add(value instanceof SQLConst ? (SQLConst) value : new SQLConst(value));
        }
        return new SQLConditionalIn(false, new SQLField(table, field), consts);
    }

    public static SQLConditionalIn genFieldInConsts(String field, Collection<?> values) {
        return genFieldInConsts(null, field, values);
    }

    public static SQLElement genFieldIsNull(String field) {
        // Uses the one-argument SQLField constructor, unlike genFieldIsNull(table, field), which
        // passes a table.
        return genIsNull(new SQLField(field));
    }

    public static SQLElement genFieldIsNull(String table, String field) {
        return genIsNull(new SQLField(table, field));
    }

    public static SQLElement genFieldIsNotNull(String field) {
        return genIsNotNull(new SQLField(field));
    }

    //Константа-дата (начало дня)
    public static SQLConst newConst(LocalDate date) {
        // The LocalDate is converted by FieldTypes.toDate and typed as FieldTypes.DATETIME instead
        // of being left to SQLConst to type.
        return new SQLConst(FieldTypes.toDate(date), FieldTypes.DATETIME);
    }

    /**
     * left AND right; a null operand is left out (both null give null).
     */
    public static SQLElement and(SQLElement left, SQLElement right) {
        // Null handling lives in join, so and(null, x) returns x itself, not a new node.
        return join(SQLOperator.AND, left, right);
    }

    public static SQLElement or(SQLElement left, SQLElement right) {
        return join(SQLOperator.OR, left, right);
    }

    /**
     * All the conditions joined by AND, nulls left out.
     */
    public static SQLElement and(SQLElement... conditions) {
        // Folds left to right starting from null. For (a, null, b) the steps give a, then a, then
        // a AND b, so longer chains nest on the left; an empty array returns null.
        SQLElement result = null;
        for (SQLElement condition : conditions) {
            result = and(result, condition);
        }
        return result;
    }

    /**
     * All the conditions joined by OR, nulls left out.
     */
    public static SQLElement or(SQLElement... conditions) {
        // Same left fold as the AND form; when every argument is null, or there are none, the
        // result stays null.
        SQLElement result = null;
        for (SQLElement condition : conditions) {
            result = or(result, condition);
        }
        return result;
    }

    public static SQLElement addExpressionAnd(SQLElement element, SQLExpression expression) {
        // Same as and(element, expression), so a null element makes the expression the whole
        // result.
        return and(element, expression);
    }

    private static SQLElement join(int operator, SQLElement left, SQLElement right) {
        // Null operands are dropped rather than wrapped. A new SQLExpression is built only when
        // both sides exist; otherwise the non-null side itself is returned unchanged.
        if (left == null) {
            return right;
        }
        if (right == null) {
            return left;
        }
        return new SQLExpression(operator, left, right);
    }

    /**
     * The date field is on or after the date.
     */
    public static SQLElement genDateAfter(SQLElement field, SQLElement value) {
        // Delegates to the GreaterEquals call rather than genDateGreater, which is why a field
        // equal to the date matches.
        return genDateGreaterEquals(field, value);
    }

    /**
     * The date field is on or before the date.
     */
    public static SQLElement genDateBefore(SQLElement field, SQLElement value) {
        return genDateLessEquals(field, value);
    }
}
