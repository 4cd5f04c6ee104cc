/*
 * Reads SQL text in two steps: tokenize splits the whole text into a list of token strings, then
 * recursive-descent methods walk that list through the shared position pos. query dispatches on
 * the first word, select reads its clauses in a fixed order, and expressions descend from binary
 * through not, predicate, comparison and unary to primary, one method level per priority, so
 * tighter operators end up deeper in the tree. The fields tokens, pos and text are set by parse
 * and read by every helper, so the helpers only work inside a parse call. Every syntax error goes
 * through error, which appends the whole text to the message.
 */
package com.galsavex.wc.jdbc;

import com.galsavex.wc.jdbc.exceptions.SQLParseException;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLElementPattern;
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
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLGroup;
import com.galsavex.wc.sqlmodel.partquerys.SQLHaving;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinList;
import com.galsavex.wc.sqlmodel.partquerys.SQLOrder;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUnionSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads SQL text into the SQL model: SELECT (with joins, grouping, order, limit and set
 * operations), INSERT, UPDATE and DELETE, expressions by the priorities of SQLOperator, and the
 * parameters as SQLParameter writes them: ?{TYPE,mask}~default~name? for a user parameter.
 * Inner parameters #name# stand as names, and $e1-like names are the pattern elements of
 * templates (SQLElementPattern). One parser reads one text at a time.
 */
public class BaseSQLParser {
    /**
     * parse mode: the text is one expression.
     */
    public static final int ELEMENT = 0;
    /**
     * parse mode: the text is a query.
     */
    public static final int QUERY = 1;

    /**
     * Words that are never taken as a name or an implicit alias; without them FROM t WHERE would
     * read WHERE as the alias of t. isName checks the upper-cased token, so the case of the text
     * does not matter.
     */
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
            "SELECT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "UNION", "EXCEPT", "MINUS",
            "INTERSECT", "ALL", "JOIN", "LEFT", "RIGHT", "FULL", "INNER", "OUTER", "ON", "AS", "AND",
            "OR", "XOR", "NOT", "IN", "BETWEEN", "LIKE", "IS", "NULL", "LIMIT", "OFFSET", "ASC", "DESC",
            "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "DISTINCT", "TOP"));

    /**
     * The character that quotes identifiers; the public constructor uses the double quote and
     * subclasses may pass another.
     */
    private final char identifierQuote;
    /**
     * The token list and read position belong to the current parse; pos always points at the next
     * unread token, and peek returns null past the end.
     */
    private List<String> tokens;
    private int pos;
    /**
     * Kept only to be appended to error messages.
     */
    private String text;

    public BaseSQLParser() {
        this('"');
    }

    protected BaseSQLParser(char identifierQuote) {
        this.identifierQuote = identifierQuote;
    }

    /**
     * @return true when the name is quoted by one of the quotes on both ends.
     */
    public static boolean isStringConst(String name, char[] quotes) {
        // Quotes on both ends need at least two characters, so '' is the shortest quoted name.
        if (name == null || name.length() < 2) {
            return false;
        }
        for (char q : quotes) {
            if (name.charAt(0) == q && name.charAt(name.length() - 1) == q) {
                return true;
            }
        }
        return false;
    }

    public SQLQuery parseQuery(String query) throws SQLParseException {
        return (SQLQuery) parse(query, QUERY);
    }

    /**
     * @param mode ELEMENT or QUERY.
     * @return SQLElement or SQLQuery.
     */
    public Object parse(String sql, int mode) throws SQLParseException {
        // All state is replaced at the start, so a parser can take a new text after the previous
        // parse returned or threw.
        text = sql;
        tokens = tokenize(sql);
        pos = 0;
        Object result = mode == ELEMENT ? expression() : query();
        // A leftover token means the text holds more than one expression or query; in ELEMENT mode
        // a b stops after a and fails on b.
        if (pos < tokens.size()) {
            throw error("unexpected " + peek());
        }
        return result;
    }

    // ---- tokens

    protected List<String> tokenize(String s) throws SQLParseException {
        List<String> list = new ArrayList<String>();
        // Whitespace and comments produce no tokens; every other character starts one.
        int i = 0;
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
                while (i < n && s.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
                int end = s.indexOf("*/", i + 2);
                if (end < 0) {
                    throw new SQLParseException("Unclosed comment in: " + s, SQLModelErrors.ERROR_CODE_NOT_DEFINED);
                }
                i = end + 2;
            } else if (c == '\'' || c == identifierQuote) {
                int j = i + 1;
                while (true) {
                    if (j >= n) {
                        throw new SQLParseException("Unclosed " + c + " in: " + s, SQLModelErrors.ERROR_CODE_NOT_DEFINED);
                    }
                    if (s.charAt(j) == c) {
                        if (j + 1 < n && s.charAt(j + 1) == c) {
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                list.add(s.substring(i, j + 1));
                i = j + 1;
            } else if (c == '?' || c == '#') {
                // A parameter or inner name runs to the next same character, so ?{TYPE,m}~d~p? or
                // #name# is one token, and such a token cannot itself contain that character.
                int j = s.indexOf(c, i + 1);
                if (j < 0) {
                    throw new SQLParseException("Unclosed parameter in: " + s, SQLModelErrors.ERROR_CODE_NOT_DEFINED);
                }
                list.add(s.substring(i, j + 1));
                i = j + 1;
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                int j = i + 1;
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_')) {
                    j++;
                }
                list.add(s.substring(i, j));
                i = j;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
                int j = i;
                while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.'
                        || ((s.charAt(j) == 'e' || s.charAt(j) == 'E') && j + 1 < n
                        && (Character.isDigit(s.charAt(j + 1)) || s.charAt(j + 1) == '-')))) {
                    j += (s.charAt(j) == 'e' || s.charAt(j) == 'E') ? 2 : 1;
                }
                list.add(s.substring(i, j));
                i = j;
            } else {
                // Two-character operators are matched before single characters; != is stored as <>
                // so later code meets only one spelling of not-equal.
                String two = i + 1 < n ? s.substring(i, i + 2) : "";
                if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")
                        || two.equals("<<") || two.equals(">>") || two.equals("||")) {
                    list.add(two.equals("!=") ? "<>" : two);
                    i += 2;
                } else {
                    list.add(String.valueOf(c));
                    i++;
                }
            }
        }
        return list;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private String peek(int ahead) {
        return pos + ahead < tokens.size() ? tokens.get(pos + ahead) : null;
    }

    private boolean is(String word) {
        // Keyword tests ignore case; at the end of the tokens peek is null and the test is false.
        return word.equalsIgnoreCase(peek());
    }

    private boolean accept(String word) {
        if (is(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String word) throws SQLParseException {
        if (!accept(word)) {
            throw error("expected " + word + " instead of " + peek());
        }
    }

    /**
     * Unlike peek, next fails at the end of the text.
     */
    private String next() throws SQLParseException {
        if (pos >= tokens.size()) {
            throw error("unexpected end");
        }
        return tokens.get(pos++);
    }

    private SQLParseException error(String message) {
        return new SQLParseException(message + " [" + text + "]", SQLModelErrors.ERROR_CODE_NOT_DEFINED);
    }

    private boolean isName(String t) {
        // A name starts with a letter, '_', '#' or the identifier quote and is not a keyword; a
        // quoted keyword passes, since its quotes stay in the token that is checked.
        return t != null && (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_' || t.charAt(0) == '#'
                || t.charAt(0) == identifierQuote) && !KEYWORDS.contains(t.toUpperCase());
    }

    private String name() throws SQLParseException {
        String t = next();
        if (!isName(t)) {
            throw error("name expected instead of " + t);
        }
        if (t.charAt(0) == identifierQuote) {
            // Quotes are stripped and doubled quotes collapsed, so "a""b" gives a"b.
            return t.substring(1, t.length() - 1).replace("" + identifierQuote + identifierQuote, "" + identifierQuote);
        }
        return t;
    }

    // ---- queries

    protected SQLQuery query() throws SQLParseException {
        // The first word picks the statement; anything else is read as a select, possibly the
        // first member of a set operation.
        if (is("INSERT")) {
            return insert();
        }
        if (is("UPDATE")) {
            return update();
        }
        if (is("DELETE")) {
            return delete();
        }
        SQLSelect first = selectPart();
        if (!(is("UNION") || is("EXCEPT") || is("MINUS") || is("INTERSECT"))) {
            return first;
        }
        SQLUnion union = new SQLUnion();
        // The first member is stored with the FIRST word; each later member carries the word that
        // precedes it.
        union.add(new SQLUnionSelect(SQLUnionSelect.FIRST, first, false));
        while (true) {
            int word;
            if (accept("UNION")) {
                word = SQLUnionSelect.UNION;
            } else if (accept("EXCEPT") || accept("MINUS")) {
                word = SQLUnionSelect.MINUS;
            } else if (accept("INTERSECT")) {
                word = SQLUnionSelect.INTERSECT;
            } else {
                return union;
            }
            // ALL is optional after every set keyword.
            boolean all = accept("ALL");
            union.add(new SQLUnionSelect(word, selectPart(), all));
        }
    }

    private SQLSelect selectPart() throws SQLParseException {
        // A member may be bracketed; inside the bracket only a plain select is read, not a nested
        // set operation.
        if (accept("(")) {
            SQLSelect s = select();
            expect(")");
            return s;
        }
        return select();
    }

    protected SQLSelect select() throws SQLParseException {
        SQLSelect.MultiBankParam multiBank = null;
        // An optional bank marker in braces before SELECT, as the stored form writes it; the word
        // must be the name of a MultiBankParam constant, in any case.
        if (accept("{")) {
            try {
                multiBank = SQLSelect.MultiBankParam.valueOf(next().toUpperCase());
            } catch (IllegalArgumentException e) {
                throw error("unknown banks " + tokens.get(pos - 1));
            }
            expect("}");
        }
        expect("SELECT");
        SQLSelect select = new SQLSelect();
        select.setMultiBank(multiBank);
        SQLSelectList list = new SQLSelectList();
        list.setDistinct(accept("DISTINCT"));
        // TOP n sets the same limit count as LIMIT n, and a later LIMIT overrides it; a
        // non-numeric count throws NumberFormatException rather than SQLParseException.
        if (accept("TOP")) {
            select.setLimitCount(Integer.parseInt(next()));
        }
        do {
            // A bare * becomes a field built from the token itself; every other item is an
            // expression with an optional alias.
            SQLElement e = is("*") ? new SQLField(next(), true) : expression();
            list.add(alias(e));
        } while (accept(","));
        select.setSelectList(list);
        if (accept("FROM")) {
            // Every table is declared in FROM; a join names its two tables by alias (or name),
            // as in FROM A a, B b, a INNER JOIN b ON ...
            SQLFrom from = new SQLFrom();
            SQLJoinList joins = new SQLJoinList();
            do {
                // Each comma-separated item is a table followed by a chain of joins whose left
                // side is the previous join's right side, so A a JOIN B b ON x JOIN C c ON y
                // yields the joins a-b and b-c.
                SQLElement left = declare(from, tableRef());
                int type;
                while ((type = joinType()) != 0) {
                    SQLElement right = declare(from, tableRef());
                    expect("ON");
                    SQLElement on = expression();
                    // A condition that parses to anything but an SQLExpression, such as a lone
                    // constant or column, is refused.
                    if (!(on instanceof SQLExpression)) {
                        throw error("join condition expected");
                    }
                    joins.add(new SQLJoin(type, left, right, (SQLExpression) on));
                    left = right;
                }
            } while (accept(","));
            select.setFrom(from);
            // An empty join list is not set, so a select without joins keeps whatever join list it
            // was created with.
            if (!joins.isEmpty()) {
                select.setJoinList(joins);
            }
        }
        if (accept("WHERE")) {
            select.setWhere(new SQLWhere(expression()));
        }
        if (accept("GROUP")) {
            expect("BY");
            SQLGroup group = new SQLGroup();
            do {
                group.add(expression());
            } while (accept(","));
            select.setGroup(group);
        }
        if (accept("HAVING")) {
            SQLHaving having = new SQLHaving();
            having.setElement(expression());
            select.setHaving(having);
        }
        if (accept("ORDER")) {
            expect("BY");
            SQLOrder order = new SQLOrder();
            do {
                SQLElement e = expression();
                // DESC makes the order descending; otherwise an optional ASC is consumed.
                boolean asc = !accept("DESC");
                if (asc) {
                    accept("ASC");
                }
                order.add(new SQLOrderElement(asc, e));
            } while (accept(","));
            select.setOrder(order);
        }
        // LIMIT and OFFSET are read only in this order and only after ORDER BY.
        if (accept("LIMIT")) {
            select.setLimitCount(Integer.parseInt(next()));
        }
        // OFFSET 10 gives limitFrom 11, the inverse of what the generator writes.
        if (accept("OFFSET")) {
            // the first row is number 1
            select.setLimitFrom(Integer.parseInt(next()) + 1);
        }
        return select;
    }

    /**
     * Adds a table to FROM unless it names one declared there already.
     *
     * @return the table as joins name it: a bare alias or table name.
     */
    private static SQLElement declare(SQLFrom from, SQLElement table) {
        // The key is the alias when there is one, else the table name of a field; an element with
        // neither, such as an unaliased subquery, has no key and is added every time.
        String key = table instanceof SQLAlias ? ((SQLAlias) table).getAlias() : null;
        if (key == null && table instanceof SQLField) {
            key = ((SQLField) table).getTable();
        }
        if (key == null) {
            from.add(table);
            return table;
        }
        boolean declared = false;
        // The loop looks for another item with the same key, ignoring case; in FROM A a, B b, a
        // JOIN b ON ..., the bare a and b match the aliases and are not declared a second time.
        for (SQLElement e : from) {
            declared |= e != table && (key.equalsIgnoreCase(e instanceof SQLAlias ? ((SQLAlias) e).getAlias()
                    : e instanceof SQLField ? ((SQLField) e).getTable() : null));
        }
        if (!declared) {
            from.add(table);
        }
        // Joins name their tables by a new field built from the key, never by the declared
        // element, and the generator finds the declaration again through sameTable.
        return new SQLField(key, false);
    }

    private int joinType() throws SQLParseException {
        int type;
        if (accept("LEFT")) {
            type = SQLJoin.LEFT;
        } else if (accept("RIGHT")) {
            type = SQLJoin.RIGHT;
        } else if (accept("FULL")) {
            type = SQLJoin.FULL;
        } else if (accept("INNER") || is("JOIN")) {
            type = SQLJoin.INNER;
        } else {
            return 0;
        }
        // OUTER is optional after any type, so LEFT OUTER JOIN reads as LEFT JOIN.
        accept("OUTER");
        expect("JOIN");
        return type;
    }

    private SQLElement tableRef() throws SQLParseException {
        SQLElement table;
        // A bracketed table is a subquery, and only a plain select may stand there.
        if (accept("(")) {
            table = new SQLSubQuery(select());
            expect(")");
        } else {
            table = new SQLField(name(), false);
            if (accept(".")) {
                // path.table: the path is given by the cartridge, the name alone is kept
                table = new SQLField(name(), false);
            }
        }
        // Both kinds of table take an optional alias.
        return alias(table);
    }

    private SQLElement alias(SQLElement e) throws SQLParseException {
        // Any next token that is a non-keyword name is taken as an alias even without AS.
        if (accept("AS") || isName(peek())) {
            return new SQLAlias(e, name());
        }
        return e;
    }

    private SQLInsert insert() throws SQLParseException {
        expect("INSERT");
        expect("INTO");
        SQLInsert insert = new SQLInsert();
        // The insert target is a bare name, with no path and no alias.
        insert.setTable(new SQLField(name(), false));
        SQLList<SQLField> fields = new SQLList<SQLField>();
        if (accept("(")) {
            do {
                fields.add(new SQLField(name(), true));
            } while (accept(","));
            expect(")");
        }
        insert.setFields(fields);
        // Without VALUES the rest must be a select, bracketed or not.
        if (accept("VALUES")) {
            insert.setTypeInsert(SQLInsert.TypeInsert.VALUES);
            expect("(");
            SQLList<SQLElement> values = new SQLList<SQLElement>();
            do {
                values.add(expression());
            } while (accept(","));
            expect(")");
            insert.setValues(values);
        } else {
            insert.setTypeInsert(SQLInsert.TypeInsert.SELECT);
            insert.setSelect(selectPart());
        }
        return insert;
    }

    private SQLUpdate update() throws SQLParseException {
        expect("UPDATE");
        SQLUpdate update = new SQLUpdate();
        // The update target may have an alias; each assignment is stored as an ASSIGN expression
        // of field and value.
        update.setTable(alias(new SQLField(name(), false)));
        expect("SET");
        SQLList<SQLExpression> assignments = new SQLList<SQLExpression>();
        do {
            SQLField field = new SQLField(name(), true);
            expect("=");
            assignments.add(new SQLExpression(field, SQLOperator.ASSIGN, expression()));
        } while (accept(","));
        update.setAssignments(assignments);
        if (accept("WHERE")) {
            update.setWhere(new SQLWhere(expression()));
        }
        return update;
    }

    private SQLDelete delete() throws SQLParseException {
        expect("DELETE");
        expect("FROM");
        SQLDelete delete = new SQLDelete();
        // DELETE FROM takes a bare table name, without alias.
        delete.setTable(new SQLField(name(), false));
        if (accept("WHERE")) {
            delete.setWhere(new SQLWhere(expression()));
        }
        return delete;
    }

    // ---- expressions

    protected SQLElement expression() throws SQLParseException {
        // Priority 1 is the loosest level; each level reads its operands at the next level, so
        // higher numbers bind tighter.
        return binary(1);
    }

    /**
     * Binary operators of the given priority and above, by the priorities of SQLOperator; NOT and
     * the predicates (IS NULL, IN, BETWEEN, LIKE) stand between AND (4) and the bit OR (5).
     */
    private SQLElement binary(int priority) throws SQLParseException {
        // From priority 5 on, the chain passes through NOT and the predicates before the
        // higher-priority operators.
        if (priority == 5) {
            return not();
        }
        SQLElement left = binary(priority + 1);
        while (true) {
            String t = peek();
            // A token that is no operator, is a unary operator, or has another priority ends this
            // level and is left for the caller.
            int op = t == null ? -1 : SQLOperator.operators.getOperator(t);
            if (op < 0 || op == SQLOperator.NOT || op == SQLOperator.BIT_NOT
                    || SQLOperator.operators.isPriority(new SQLOperator(op)) != priority) {
                return left;
            }
            pos++;
            // The loop makes operators of one level left-associative: a AND b AND c becomes (a AND
            // b) AND c.
            left = new SQLExpression(left, op, binary(priority + 1));
        }
    }

    private SQLElement not() throws SQLParseException {
        // NOT nests, so NOT NOT x gives two NOT expressions, and it binds looser than the
        // predicates, so NOT a IS NULL negates the whole test.
        if (accept("NOT")) {
            return new SQLExpression(new SQLOperator(SQLOperator.NOT), not());
        }
        return predicate();
    }

    private SQLElement predicate() throws SQLParseException {
        // The left side and the operands of BETWEEN and LIKE are read from priority 5 up, so they
        // may be arithmetic but cannot contain AND; that keeps the AND inside BETWEEN x AND y part
        // of the predicate.
        SQLElement left = comparison(5);
        if (accept("IS")) {
            boolean not = accept("NOT");
            expect("NULL");
            return new SQLConditionalNULL(not, left);
        }
        // NOT is taken here only when IN, BETWEEN or LIKE follows it; any other NOT is left
        // unread.
        boolean not = is("NOT") && ("IN".equalsIgnoreCase(peek(1)) || "BETWEEN".equalsIgnoreCase(peek(1))
                || "LIKE".equalsIgnoreCase(peek(1)));
        if (not) {
            pos++;
        }
        if (accept("IN")) {
            expect("(");
            // An IN list starting with SELECT is a subquery, read as one plain select, not a
            // union.
            if (is("SELECT")) {
                SQLConditionalIn in = new SQLConditionalIn(not, left, new SQLSubQuery(select()));
                expect(")");
                return in;
            }
            SQLList<SQLElement> values = new SQLList<SQLElement>();
            do {
                // Each list value is a full expression.
                values.add(expression());
            } while (accept(","));
            expect(")");
            return new SQLConditionalIn(not, left, values);
        }
        if (accept("BETWEEN")) {
            SQLElement from = comparison(5);
            expect("AND");
            return new SQLConditionalBetween(not, left, from, comparison(5));
        }
        if (accept("LIKE")) {
            return new SQLConditionalLike(not, left, comparison(5));
        }
        return left;
    }

    private SQLElement comparison(int priority) throws SQLParseException {
        // Past the highest priority the operands are unary terms.
        if (priority > SQLOperator.operators.maxPriority) {
            return unary();
        }
        SQLElement left = comparison(priority + 1);
        while (true) {
            String t = peek();
            int op = t == null ? -1 : SQLOperator.operators.getOperator(t);
            if (op < 0 || op == SQLOperator.NOT || op == SQLOperator.BIT_NOT
                    || SQLOperator.operators.isPriority(new SQLOperator(op)) != priority) {
                return left;
            }
            pos++;
            left = new SQLExpression(left, op, comparison(priority + 1));
        }
    }

    private SQLElement unary() throws SQLParseException {
        if (accept("-")) {
            SQLElement e = unary();
            // A minus before a numeric constant is folded into it by setMinus, so -5 stays a
            // constant; before anything else it becomes a SUB expression with no left operand,
            // which the generator writes as a unary minus.
            if (e instanceof SQLConst && ((SQLConst) e).getValue() instanceof Number) {
                ((SQLConst) e).setMinus();
                return e;
            }
            return new SQLExpression(new SQLOperator(SQLOperator.SUB), e);
        }
        if (accept("~")) {
            return new SQLExpression(new SQLOperator(SQLOperator.BIT_NOT), unary());
        }
        // A leading + is dropped.
        accept("+");
        return primary();
    }

    private SQLElement primary() throws SQLParseException {
        String t = next();
        char c = t.charAt(0);
        if (c == '(') {
            // Brackets hold either a select or a nested expression and leave no element of their
            // own; the generator adds them back only where priorities need them.
            SQLElement e = is("SELECT") ? new SQLSubQuery(select()) : expression();
            expect(")");
            return e;
        }
        if (c == '\'') {
            // Quotes removed and doubled quotes collapsed: 'it''s' gives it's.
            return new SQLConst(t.substring(1, t.length() - 1).replace("''", "'"), FieldTypes.STRING);
        }
        if (Character.isDigit(c) || c == '.') {
            // A dot or exponent makes a double; otherwise a long, narrowed to an int constant when
            // it fits, so 5 is an int and 3000000000 a long typed INTEGER. A digit run beyond the
            // long range throws NumberFormatException.
            if (t.indexOf('.') >= 0 || t.indexOf('e') >= 0 || t.indexOf('E') >= 0) {
                return new SQLConst(Double.parseDouble(t));
            }
            long l = Long.parseLong(t);
            return l <= Integer.MAX_VALUE ? new SQLConst((int) l) : new SQLConst(l, FieldTypes.INTEGER);
        }
        if (c == '?') {
            return parameter(t);
        }
        // A pattern element must pass the check of SQLElementPattern and is built by its factory.
        if (c == '$') {
            // a pattern element of a template
            if (!SQLElementPattern.isElementPattern(t)) {
                throw error("bad pattern " + t);
            }
            return SQLElementPattern.getElementPattern(t);
        }
        if (t.equalsIgnoreCase("NULL")) {
            // NULL becomes a constant with a null value and string type, which the generator
            // writes as NULL.
            return new SQLConst(null, FieldTypes.STRING);
        }
        if (t.equalsIgnoreCase("TRUE") || t.equalsIgnoreCase("FALSE")) {
            return new SQLConst(Boolean.parseBoolean(t.toLowerCase()));
        }
        // Any other token must be a name: it is put back so that name applies the keyword and
        // quote rules.
        pos--;
        String name = name();
        if (accept("(")) {
            SQLFunc func = new SQLFunc(name);
            func.setArgs(new SQLList());
            // A call with * gets a single * field argument; an empty call keeps an empty argument
            // list.
            if (accept("*")) {
                func.addArg(new SQLField("*"));
            } else if (!is(")")) {
                func.setDistinct(accept("DISTINCT"));
                do {
                    func.addArg(expression());
                } while (accept(","));
            }
            expect(")");
            return func;
        }
        // A dot makes a qualified name, table.column or table.*; only one dot is read here.
        if (accept(".")) {
            if (accept("*")) {
                return new SQLField(name, "*");
            }
            return new SQLField(name, name());
        }
        return new SQLField(name);
    }

    /**
     * ?{TYPE,mask}~default~name? (type, mask and default may be missing).
     */
    private SQLElement parameter(String t) throws SQLParseException {
        // The outer ? marks are dropped and the parts peeled off the front one by one. For
        // ?{TYPE,m}~d~p?: body is {TYPE,m}~d~p, giving type TYPE and mask m, then default d, and p
        // remains as the name.
        String body = t.substring(1, t.length() - 1);
        String type = null;
        String mask = null;
        String value = null;
        if (body.startsWith("{")) {
            int end = body.indexOf('}');
            if (end < 0) {
                throw error("bad parameter " + t);
            }
            String spec = body.substring(1, end);
            int comma = spec.indexOf(',');
            type = comma < 0 ? spec : spec.substring(0, comma);
            mask = comma < 0 ? null : spec.substring(comma + 1);
            // Braces with nothing before the comma count as no type.
            if (type.isEmpty()) {
                type = null;
            }
            body = body.substring(end + 1);
        }
        if (body.startsWith("~")) {
            int end = body.indexOf('~', 1);
            if (end < 0) {
                throw error("bad parameter " + t);
            }
            value = body.substring(1, end);
            body = body.substring(end + 1);
        }
        // A reserved type makes a standard parameter and the USER type a user-name parameter; any
        // other or missing type makes a user parameter whose field type comes from the type name,
        // or is UNDEFINED when there is none.
        if (type != null && SQLParameter.isReservedType(type)) {
            return SQLParameter.newStandardParameter(type, body, value);
        }
        if (SQLParameter.Type.USER.getReservedName().equalsIgnoreCase(type)) {
            return SQLParameter.newUserNameParameter(body, value);
        }
        int fieldType = type == null ? FieldTypes.UNDEFINED : SQLParameter.Type.getTypeByFieldName(type).getFieldType();
        return SQLParameter.newUserParameter(body, fieldType, mask, value);
    }
}
