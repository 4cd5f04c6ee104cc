/*
 * Walks an SQL query model recursively and appends its SQL text to one StringBuilder. generate
 * resets the per-call state, query dispatches on the query type, and select, union, insert, update
 * and delete write their clauses through clause, which puts a space or an indented line break
 * before each keyword. Every piece of a clause goes through element, which dispatches on the
 * element class and recurses into expressions, functions, subqueries and predicates. Three fields
 * are shared across the walk: the constant list, which decides between inline constants and '?',
 * the table access, which prefixes table paths, and depth, which drives indentation. Subclasses
 * can override the protected writers, such as isWriteMultiBank, operator or limit, to change
 * single parts of the output.
 */
package com.galsavex.wc.jdbc;

import com.galsavex.wc.jdbc.exceptions.SQLGenerateException;
import com.galsavex.wc.sqlmodel.FormatType;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLList;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalBetween;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalLike;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalNULL;
import com.galsavex.wc.sqlmodel.partquerys.SQLFromAndGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinList;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhereAndHaving;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUnionSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.util.FieldTypes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Turns an SQL model into SQL text. Constants go inline, or, when a constant list is set, as '?'
 * parameters gathered into that list in the order of the text. Tables get the path the table
 * access gives them.
 */
public class BaseSQLGenerator {
    /**
     * Constants are appended in the order they appear in the text, so the i-th '?' matches the
     * i-th entry; generate neither clears nor replaces the caller's list, so it keeps growing
     * across calls until setConstList is called again.
     */
    private List<SQLConst> constList;
    /**
     * Never null after setFormatting; any value other than NoFormat makes clause break lines and
     * indent by depth.
     */
    private FormatType formatting = FormatType.NoFormat;
    /**
     * Replaced by every generate call, so a path source given to one call does not carry over to
     * the next; null means tables are written without a path.
     */
    private TableAccessInterface tableAccess;
    /**
     * Nesting level of bracketed selects (union members and subqueries), raised before each one
     * and lowered after it; clause indents two spaces per level when formatting is on.
     */
    private int depth;

    /**
     * @param constList null - constants inline; a list - constants as parameters, added to it.
     */
    public void setConstList(@Nullable List<SQLConst> constList) {
        this.constList = constList;
    }

    public void setFormatting(FormatType formatting) {
        // A null formatting falls back to NoFormat, so clause never compares against null.
        this.formatting = formatting == null ? FormatType.NoFormat : formatting;
    }

    public String generate(SQLQuery query) throws SQLGenerateException {
        // Without a table access no table gets a path prefix.
        return generate(query, null);
    }

    public String generate(SQLQuery query, @Nullable TableAccessInterface tableAccess) throws SQLGenerateException {
        // Reset per call so that neither an earlier table access nor a depth left by an earlier
        // call that threw affects this text.
        this.tableAccess = tableAccess;
        this.depth = 0;
        StringBuilder sb = new StringBuilder(128);
        query(sb, query);
        return sb.toString();
    }

    /**
     * Text of one element, constants inline, for parts of queries and templates.
     */
    public String generateElement(SQLElement element) throws SQLGenerateException {
        // The constant list is cleared for this call so constants are written inline, and the
        // finally block puts the caller's list back even when generation throws, so a later
        // generate still collects parameters.
        List<SQLConst> saved = constList;
        constList = null;
        try {
            StringBuilder sb = new StringBuilder();
            element(sb, element);
            return sb.toString();
        } finally {
            constList = saved;
        }
    }

    protected void query(StringBuilder sb, SQLQuery query) throws SQLGenerateException {
        // A missing query or query type is reported with an exception; a query type not listed in
        // the switch writes nothing.
        if (query == null || query.getQueryType() == null) {
            throw new SQLGenerateException("Query of unknown type: " + query);
        }
        // Each case casts to the model class of its type, so the type a query reports must agree
        // with its class or a ClassCastException follows.
        switch (query.getQueryType()) {
            case SELECT:
                select(sb, (SQLSelect) query);
                break;
            case UNION:
                union(sb, (SQLUnion) query);
                break;
            case INSERT:
                insert(sb, (SQLInsert) query);
                break;
            case UPDATE:
                update(sb, (SQLUpdate) query);
                break;
            case DELETE:
                delete(sb, (SQLDelete) query);
                break;
        }
    }

    /**
     * Breaks a line before a clause, as the formatting asks.
     */
    protected void clause(StringBuilder sb, String word) {
        // No separator is written at the very start of the text or right after an opening bracket,
        // so a bracketed select reads (SELECT ... rather than ( SELECT ....
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '(') {
            if (formatting == FormatType.NoFormat) {
                sb.append(' ');
            } else {
                // With formatting, each clause starts on a new line indented two spaces per depth
                // level; a clause inside one subquery gets a newline and two spaces.
                sb.append('\n');
                for (int i = 0; i < depth; i++) {
                    sb.append("  ");
                }
            }
        }
        // The trailing space lets callers append the clause body directly after the keyword.
        sb.append(word).append(' ');
    }

    protected void select(StringBuilder sb, SQLSelect select) throws SQLGenerateException {
        // The bank marker, as {NAME} before SELECT, is written only when a subclass makes
        // isWriteMultiBank return true; the base generator drops it.
        if (select.getMultiBank() != null && isWriteMultiBank()) {
            sb.append('{').append(select.getMultiBank().name()).append("} ");
        }
        clause(sb, "SELECT");
        SQLSelectList list = select.getSelectList();
        if (list != null && list.isDistinct()) {
            sb.append("DISTINCT ");
        }
        // An absent or empty select list is written as *.
        if (list == null || list.isEmpty()) {
            sb.append('*');
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                element(sb, list.get(i));
            }
        }
        // Clauses follow the fixed order FROM, WHERE, GROUP BY, HAVING, ORDER BY, LIMIT; from and
        // where write nothing when their part is absent.
        from(sb, select.getFrom(), select.getJoinList());
        where(sb, "WHERE", select.getWhere());
        if (select.getGroup() != null && !select.getGroup().isEmpty()) {
            clause(sb, "GROUP BY");
            elements(sb, select.getGroup());
        }
        where(sb, "HAVING", select.getHaving());
        SQLOrder order = select.getOrder();
        if (order != null && !order.isEmpty()) {
            clause(sb, "ORDER BY");
            for (int i = 0; i < order.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                element(sb, order.get(i));
            }
        }
        limit(sb, select);
    }

    /**
     * The banks a select runs over ({ALLBANKS} ...) are the server's business, not SQL: only a
     * generator of the stored form writes them.
     */
    protected boolean isWriteMultiBank() {
        return false;
    }

    /**
     * A page of rows: limitCount rows from row number limitFrom (the first row is 1).
     */
    protected void limit(StringBuilder sb, SQLSelect select) {
        // Zero or a negative count means no LIMIT. The stored row number is 1-based while OFFSET
        // counts skipped rows, so limitFrom 11 with limitCount 10 gives LIMIT 10 OFFSET 10;
        // limitFrom 0 or 1 writes no OFFSET.
        if (select.getLimitCount() > 0) {
            clause(sb, "LIMIT");
            sb.append(select.getLimitCount());
        }
        if (select.getLimitFrom() > 1) {
            clause(sb, "OFFSET");
            sb.append(select.getLimitFrom() - 1);
        }
    }

    /**
     * FROM: each table that is not joined to another, followed by the joins that hang on it. A
     * join names its tables by alias; the table is written as FROM declares it.
     */
    protected void from(StringBuilder sb, SQLFromAndGroup from, SQLJoinList joins) throws SQLGenerateException {
        // A working copy of the joins: each join is removed from it when written, so it is not
        // written twice, and what remains after the FROM tables are done are joins hanging on no
        // FROM item of their own.
        List<SQLJoin> rest = new ArrayList<SQLJoin>();
        if (joins != null) {
            rest.addAll(joins);
        }
        // With no tables and no joins the FROM keyword is left out, as in a select of constants.
        if ((from == null || from.isEmpty()) && rest.isEmpty()) {
            return;
        }
        List<SQLElement> declared = new ArrayList<SQLElement>();
        if (from != null) {
            declared.addAll(from);
        }
        clause(sb, "FROM");
        boolean first = true;
        // A table that is the second table of some join is skipped here and written after its join
        // keyword instead; for FROM A a, B b with a join a-b, only A a starts an item and B b
        // follows INNER JOIN.
        for (SQLElement table : declared) {
            if (isJoined(table, joins)) {
                continue;
            }
            if (!first) {
                sb.append(", ");
            }
            first = false;
            element(sb, table);
            joins(sb, table, rest, declared);
        }
        // joins whose first table is not in FROM start their own item
        while (!rest.isEmpty()) {
            // The first table of the first remaining join is written as FROM declares it, and
            // joins then writes every join chained from it.
            SQLJoin join = rest.get(0);
            if (!first) {
                sb.append(", ");
            }
            first = false;
            element(sb, declaration(join.getElement1(), declared));
            joins(sb, join.getElement1(), rest, declared);
        }
    }

    /**
     * The FROM declaration of a table a join names, or the element itself.
     */
    private static SQLElement declaration(SQLElement table, List<SQLElement> declared) {
        // Matching is by sameTable, so an alias named in a join finds the aliased FROM item; the
        // first match wins.
        for (SQLElement e : declared) {
            if (sameTable(e, table)) {
                return e;
            }
        }
        // A table not declared in FROM is written as the join element itself.
        return table;
    }

    /**
     * Only the second table of a join counts as joined; the first table of a join still starts a
     * FROM item.
     */
    protected boolean isJoined(SQLElement table, SQLJoinList joins) {
        if (joins != null) {
            for (SQLJoin join : joins) {
                if (sameTable(table, join.getElement2())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void joins(StringBuilder sb, SQLElement table, List<SQLJoin> rest, List<SQLElement> declared) throws SQLGenerateException {
        // Depth-first: after a join whose first table is the given table is written, the joins
        // hanging on its second table follow at once, and the scan restarts at 0 because the
        // recursive call may have removed entries before i. For the joins a-b and b-c this gives a
        // INNER JOIN b ON ... INNER JOIN c ON ....
        for (int i = 0; i < rest.size(); ) {
            SQLJoin join = rest.get(i);
            if (sameTable(table, join.getElement1())) {
                rest.remove(i);
                join(sb, join, declaration(join.getElement2(), declared));
                joins(sb, join.getElement2(), rest, declared);
                i = 0;
            } else {
                i++;
            }
        }
    }

    protected void join(StringBuilder sb, SQLJoin join, SQLElement table) throws SQLGenerateException {
        // Any join type other than LEFT, RIGHT and FULL is written as INNER JOIN.
        switch (join.getType()) {
            case SQLJoin.LEFT:
                clause(sb, "LEFT JOIN");
                break;
            case SQLJoin.RIGHT:
                clause(sb, "RIGHT JOIN");
                break;
            case SQLJoin.FULL:
                clause(sb, "FULL JOIN");
                break;
            default:
                clause(sb, "INNER JOIN");
        }
        // The table and the ON condition both go through element, so constants in the condition
        // are also collected as '?' parameters when a constant list is set.
        element(sb, table);
        sb.append(" ON ");
        element(sb, join.getExpression());
    }

    /**
     * Tables are the same by alias when aliased, else by name.
     */
    protected static boolean sameTable(SQLElement a, SQLElement b) {
        if (a == null || b == null) {
            return false;
        }
        // The comparison ignores case, so the aliases T and t name the same table.
        return tableKey(a).equalsIgnoreCase(tableKey(b));
    }

    private static String tableKey(SQLElement e) {
        // An alias is keyed by its alias alone, whatever it wraps; a field by its field name when
        // it has one, otherwise by its table name; any other element by its toString text.
        if (e instanceof SQLAlias) {
            return ((SQLAlias) e).getAlias();
        }
        if (e instanceof SQLField) {
            SQLField f = (SQLField) e;
            return f.hasField() ? f.getField() : f.getTable();
        }
        return e.toString();
    }

    protected void where(StringBuilder sb, String word, SQLWhereAndHaving where) throws SQLGenerateException {
        // A part whose element is null counts as absent, so no bare WHERE or HAVING keyword is
        // written.
        if (where != null && where.getElement() != null) {
            clause(sb, word);
            element(sb, where.getElement());
        }
    }

    protected void union(StringBuilder sb, SQLUnion union) throws SQLGenerateException {
        // Each member select is bracketed and one level deeper; the first member gets no set
        // keyword, later ones take it from their own reserved word, with MINUS written as EXCEPT.
        // Two members under UNION ALL give (SELECT ...) UNION ALL (SELECT ...).
        for (int i = 0; i < union.size(); i++) {
            SQLUnionSelect us = union.get(i);
            if (i > 0) {
                switch (us.getReservedWord()) {
                    case SQLUnionSelect.MINUS:
                        clause(sb, "EXCEPT");
                        break;
                    case SQLUnionSelect.INTERSECT:
                        clause(sb, "INTERSECT");
                        break;
                    default:
                        clause(sb, "UNION");
                }
                if (us.isAll()) {
                    sb.append("ALL ");
                }
            }
            sb.append('(');
            depth++;
            select(sb, us.getSelect());
            depth--;
            sb.append(')');
        }
    }

    protected void insert(StringBuilder sb, SQLInsert insert) throws SQLGenerateException {
        // The target table goes through table, so it gets the path from the table access; column
        // names are written bare, without any table prefix.
        clause(sb, "INSERT INTO");
        table(sb, insert.getTable());
        SQLList<SQLField> fields = insert.getFields();
        if (fields != null && !fields.isEmpty()) {
            sb.append(" (");
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(fields.get(i).getField());
            }
            sb.append(')');
        }
        // A SELECT-typed insert writes the select right after the column list; any other type is
        // written as VALUES with the values comma-separated in brackets.
        if (insert.getTypeInsert() == SQLInsert.TypeInsert.SELECT) {
            select(sb, insert.getSelect());
        } else {
            clause(sb, "VALUES");
            sb.append('(');
            elements(sb, insert.getValues());
            sb.append(')');
        }
    }

    protected void update(StringBuilder sb, SQLUpdate update) throws SQLGenerateException {
        clause(sb, "UPDATE");
        // The target is written by element, so an alias after it is kept; assignment i pairs field
        // i with value i, and only the field name, not its table, stands left of =.
        element(sb, update.getTable());
        clause(sb, "SET");
        for (int i = 0; i < update.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(update.getField(i).getField()).append(" = ");
            element(sb, update.getValue(i));
        }
        where(sb, "WHERE", update.getWhere());
    }

    protected void delete(StringBuilder sb, SQLDelete delete) throws SQLGenerateException {
        clause(sb, "DELETE FROM");
        // DELETE uses table, so its target gets the path as well.
        table(sb, delete.getTable());
        where(sb, "WHERE", delete.getWhere());
    }

    protected void elements(StringBuilder sb, List<?> list) throws SQLGenerateException {
        // Each entry is cast to SQLElement; an entry of another class throws ClassCastException
        // rather than SQLGenerateException.
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            element(sb, (SQLElement) list.get(i));
        }
    }

    /**
     * A table reference with the path of its cartridge.
     */
    protected void table(StringBuilder sb, SQLField table) {
        // The name comes from the table part of the field, falling back to the field part; a path
        // from the table access is joined with a dot, as path.name.
        String name = table.getTable() != null ? table.getTable() : table.getField();
        String path = tableAccess == null ? null : tableAccess.getTablePath(name, table.isArchive());
        if (path != null) {
            sb.append(path).append('.');
        }
        sb.append(name);
    }

    protected void element(StringBuilder sb, SQLElement e) throws SQLGenerateException {
        if (e == null) {
            throw new SQLGenerateException("Element is missing");
        }
        // A field without a field part is a table reference and gets its path; otherwise it is
        // written as table.field or field, without a path.
        if (e instanceof SQLField) {
            SQLField f = (SQLField) e;
            if (!f.hasField()) {
                table(sb, f);
            } else {
                if (f.hasTable()) {
                    sb.append(f.getTable()).append('.');
                }
                sb.append(f.getField());
            }
        } else if (e instanceof SQLConst) {
            constant(sb, (SQLConst) e);
        } else if (e instanceof SQLAlias) {
            SQLAlias a = (SQLAlias) e;
            // The alias follows the element after one space, with no AS.
            element(sb, a.getElement());
            sb.append(' ').append(a.getAlias());
        } else if (e instanceof SQLExpression) {
            expression(sb, (SQLExpression) e);
        } else if (e instanceof SQLFunc) {
            SQLFunc f = (SQLFunc) e;
            // Arguments go through elements, so a function with null args is written as name().
            sb.append(f.getName()).append('(');
            if (f.isDistinct()) {
                sb.append("DISTINCT ");
            }
            if (f.getArgs() != null) {
                elements(sb, f.getArgs());
            }
            sb.append(')');
        } else if (e instanceof SQLSubQuery) {
            sb.append('(');
            depth++;
            // A subquery holding a union writes its members, each bracketed again, inside the
            // outer bracket; any other query is read through getSelect.
            if (((SQLSubQuery) e).getQuery() instanceof SQLUnion) {
                union(sb, (SQLUnion) ((SQLSubQuery) e).getQuery());
            } else {
                select(sb, ((SQLSubQuery) e).getSelect());
            }
            depth--;
            sb.append(')');
        } else if (e instanceof SQLList) {
            sb.append('(');
            elements(sb, (SQLList<?>) e);
            sb.append(')');
        } else if (e instanceof SQLOrderElement) {
            SQLOrderElement o = (SQLOrderElement) e;
            element(sb, o.getElement());
            if (!o.isAsc()) {
                sb.append(" DESC");
            }
        } else if (e instanceof SQLConditionalNULL) {
            SQLConditionalNULL c = (SQLConditionalNULL) e;
            element(sb, c.getValue());
            sb.append(c.GetNOT() ? " IS NOT NULL" : " IS NULL");
        } else if (e instanceof SQLConditionalIn) {
            SQLConditionalIn c = (SQLConditionalIn) e;
            element(sb, c.getValue());
            sb.append(c.GetNOT() ? " NOT IN " : " IN ");
            SQLList<?> values = c.getListValues();
            // A single subquery is written alone because it brackets itself; any other list goes
            // through the SQLList branch, which adds the brackets, so IN (1, 2) and IN (SELECT
            // ...) both get one pair.
            if (values.size() == 1 && values.get(0) instanceof SQLSubQuery) {
                element(sb, (SQLElement) values.get(0));
            } else {
                element(sb, values);
            }
        } else if (e instanceof SQLConditionalBetween) {
            SQLConditionalBetween c = (SQLConditionalBetween) e;
            element(sb, c.getValue1());
            sb.append(c.GetNOT() ? " NOT BETWEEN " : " BETWEEN ");
            element(sb, c.getValue2());
            sb.append(" AND ");
            element(sb, c.getValue3());
        } else if (e instanceof SQLConditionalLike) {
            SQLConditionalLike c = (SQLConditionalLike) e;
            element(sb, c.getValue1());
            sb.append(c.GetNOT() ? " NOT LIKE " : " LIKE ");
            element(sb, c.getValue2());
        } else if (e instanceof SQLParameter) {
            // Parameters and bare operators are written by their own toString, not by this
            // generator.
            sb.append(e.toString());
        } else if (e instanceof SQLOperator) {
            sb.append(e.toString());
        } else {
            // An element class not handled above stops generation with an exception naming the
            // class.
            throw new SQLGenerateException("Element can not be generated: " + e.getClass().getName());
        }
    }

    /**
     * Operands of lower priority than the operator are bracketed; on the right also those of the
     * same priority, as the operators are left-associative.
     */
    protected void expression(StringBuilder sb, SQLExpression e) throws SQLGenerateException {
        // Priority numbers grow with binding strength: an operand whose operator has a smaller
        // number binds looser than this one and is bracketed.
        int priority = SQLOperator.operators.isPriority(e.getOperator());
        int op = e.getOperator().getValue();
        // A null left operand marks a unary operator written before its operand; only NOT gets a
        // space after it, so a unary minus comes out as -x.
        if (e.getLeft() != null) {
            operand(sb, e.getLeft(), priority, false);
            sb.append(' ').append(operator(op)).append(' ');
        } else {
            sb.append(operator(op));
            if (op == SQLOperator.NOT) {
                sb.append(' ');
            }
        }
        operand(sb, e.getRight(), priority, true);
    }

    protected String operator(int op) {
        return SQLOperator.operators.toString(op);
    }

    private void operand(StringBuilder sb, SQLElement e, int priority, boolean right) throws SQLGenerateException {
        // Only binary subexpressions, those with a left operand, can be bracketed. For a - (b - c)
        // the right operand has the same priority and keeps its brackets, while (a - b) - c needs
        // none and is written a - b - c, which the left-associative parser reads back the same.
        boolean brackets = e instanceof SQLExpression && ((SQLExpression) e).getLeft() != null
                && (right ? SQLOperator.operators.isPriority(((SQLExpression) e).getOperator()) <= priority
                          : SQLOperator.operators.isPriority(((SQLExpression) e).getOperator()) < priority);
        if (brackets) {
            sb.append('(');
        }
        element(sb, e);
        if (brackets) {
            sb.append(')');
        }
    }

    protected void constant(StringBuilder sb, SQLConst c) {
        // With a list set, the value is never written: the '?' stands in the text and the
        // constant, even one holding null, is added to the list.
        if (constList != null) {
            sb.append('?');
            constList.add(c);
            return;
        }
        Object value = c.getValue();
        // A null value is written as NULL whatever its declared type.
        if (value == null) {
            sb.append("NULL");
            return;
        }
        switch (c.getType()) {
            case FieldTypes.INTEGER:
            case FieldTypes.DOUBLE:
                // Numbers go in as their toString form.
                sb.append(value);
                break;
            case FieldTypes.BOOLEAN:
                // The value is converted to a Boolean before the test, so anything that does not
                // convert to TRUE is written as FALSE.
                sb.append(Boolean.TRUE.equals(FieldTypes.conformTypeNotNull(value, FieldTypes.BOOLEAN)) ? "TRUE" : "FALSE");
                break;
            case FieldTypes.DATETIME:
                // Dates become a TIMESTAMP literal to the millisecond in the default time zone of
                // SimpleDateFormat; a value that is not a Date throws ClassCastException.
                sb.append("TIMESTAMP '").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) value)).append('\'');
                break;
            default:
                // Every other type becomes a quoted string with single quotes doubled, so it's is
                // written as 'it''s'.
                sb.append('\'').append(value.toString().replace("'", "''")).append('\'');
        }
    }
}
