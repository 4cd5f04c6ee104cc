/*
 * Checks the standard DBMS's SQL parser and generator without a database. The cases are parsed and
 * regenerated text, constants turned into ordered parameters, joins, subqueries, question
 * parameters, operator brackets and the PostgreSQL spelling of XOR, plus parse errors and the join
 * check.
 */
package com.galsavex.wc.jdbc.standard;

import com.galsavex.wc.kernel.dbmsclient.DbmsClientBean;
import com.galsavex.wc.sqlmodel.FormatType;
import com.galsavex.wc.sqlmodel.util.STW.STWFacade;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;
import java.util.Collections;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.jdbc.exceptions.SQLGenerateException;
import com.galsavex.wc.jdbc.exceptions.SQLParseException;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoinList;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class StandardSqlTest {

    private static String roundTrip(String sql) throws Exception {
        // With no constant list and no table path, constants are written inline and tables keep
        // their bare names.
        return new StandardSQLGenerator().generate(new StandardSQLParser().parseQuery(sql));
    }

    @Test
    void selectWithJoinGroupAndOrderComesBackAsWritten() throws Exception {
        // the SQL editor's round trip through the DBMS client bean
        String sql = "SELECT a.x, COUNT(*) FROM t a LEFT JOIN u b ON a.id = b.aid "
                + "WHERE a.x > 5 AND b.y LIKE 'A%' GROUP BY a.x ORDER BY a.x DESC";
        DbmsClientBean client = new DbmsClientBean();
        // With NoFormat the DBMS client bean gives back the text exactly as it was written.
        assertEquals(sql, client.generateSql(client.parseSql(sql), FormatType.NoFormat));
    }

    @Test
    void tablesJoinedByAliasAreWrittenAsJoinsOfTheirDeclarations() throws Exception {
        // The declared joins K-D and D-R chain onto K's declaration in the FROM list, and Z, which
        // is in no join, stays after a comma.
        assertEquals("SELECT DISTINCT K.id, K.name FROM Конторы K INNER JOIN Документы D ON K.id = D.org_id "
                        + "INNER JOIN Права R ON D.id = R.doc_id, Заявки Z WHERE R.base = TRUE",
                roundTrip("SELECT DISTINCT K.id, K.name FROM Конторы K, Документы D, Права R, Заявки Z, "
                        + "K INNER JOIN D ON K.id = D.org_id, D INNER JOIN R ON D.id = R.doc_id WHERE R.base = TRUE"));
        // TOP n becomes LIMIT n, written after ORDER BY.
        assertEquals("SELECT a FROM t ORDER BY a LIMIT 1", roundTrip("SELECT TOP 1 a FROM t ORDER BY a"));
        assertEquals("SELECT a FROM t LIMIT 10 OFFSET 20", roundTrip("SELECT a FROM t LIMIT 10 OFFSET 20"));
    }

    @Test
    void constantsBecomeParametersInOrderAndTablesGetTheirPath() throws Exception {
        SQLQuery q = new StandardSQLParser().parseQuery("SELECT a FROM t WHERE a = 'q' AND b > 3");
        List<SQLConst> consts = new ArrayList<SQLConst>();
        StandardSQLGenerator g = new StandardSQLGenerator();
        g.setConstList(consts);
        // Each constant becomes ? in order of appearance, and the table gets the path bank1 that
        // the resolver returns.
        assertEquals("SELECT a FROM bank1.t WHERE a = ? AND b > ?", g.generate(q, (table, archive) -> "bank1"));
        assertEquals("q", consts.get(0).getValue());
        // The number keeps its integer type.
        assertEquals(3, consts.get(1).getValue());
        // without a constant list the values go inline, quotes doubled
        assertEquals("SELECT a FROM t WHERE a = 'O''Brien'", roundTrip("SELECT a FROM t WHERE a = 'O''Brien'"));
    }

    @Test
    void unionSubqueryIsWrittenWhole() throws Exception {
        SQLSelect outer = (SQLSelect) new StandardSQLParser().parseQuery("SELECT a FROM t");
        SQLAbstractSelect union = (SQLAbstractSelect) new StandardSQLParser().parseQuery("SELECT b FROM u UNION SELECT c FROM v");
        // Adds a IN (union) to the outer select's WHERE.
        outer.addWhereAnd(new SQLConditionalIn(false, new SQLField("a"), Collections.singletonList(new SQLSubQuery(union))));
        // Each branch of the union gets its own brackets inside the IN list.
        assertEquals("SELECT a FROM t WHERE a IN ((SELECT b FROM u) UNION (SELECT c FROM v))",
                new StandardSQLGenerator().generate(outer));
    }

    @Test
    void userParameterIsTheSessionUserNotAQuestionOfAString() throws Exception {
        SQLQuery q = new StandardSQLParser().parseQuery("SELECT a FROM t WHERE u = ?{USER}~~who? AND v = ?{STRING}~~name?");
        List<SQLParameter> params = STWFacade.getQuestionParameterList(q);
        // The USER marker is parsed as its own parameter type, not as a string question.
        assertEquals(SQLParameter.Type.USER, params.get(0).getType());
        assertEquals(SQLParameter.Type.STRING, params.get(1).getType());
        // Both markers are written back unchanged.
        assertEquals("SELECT a FROM t WHERE u = ?{USER}~~who? AND v = ?{STRING}~~name?", new StandardSQLGenerator().generate(q));
    }

    @Test
    void bracketsFollowOperatorPriority() throws Exception {
        // Brackets are dropped where priority already groups the same way: * binds before =, and
        // AND binds before OR.
        assertEquals("SELECT x FROM t WHERE (a + b) * c = 3 OR NOT x IS NULL AND y IN (1, 2)",
                roundTrip("SELECT x FROM t WHERE ((a + b) * c) = 3 OR (NOT x IS NULL AND y IN (1, 2))"));
        // Subtraction groups from the left, so brackets on the right operand stay and those on the
        // left go.
        assertEquals("SELECT a - (b - c), a - b - c FROM t", roundTrip("SELECT a - (b - c), (a - b) - c FROM t"));
    }

    @Test
    void postgresqlSpellingOfXor() throws Exception {
        // The ^ operator is written as PostgreSQL's #, and logical XOR as <>.
        assertEquals("SELECT a # b FROM t WHERE x <> y", roundTrip("SELECT a ^ b FROM t WHERE x XOR y"));
        // The compared operands are bracketed so that <> applies to the two comparisons, with OR c
        // left outside.
        assertEquals("SELECT a FROM t WHERE (a = 1) <> (b = 2) OR c", roundTrip("SELECT a FROM t WHERE a = 1 XOR b = 2 OR c"));
    }

    @Test
    void badTextIsRejected() {
        // An unclosed string literal.
        assertThrows(SQLParseException.class, () -> new StandardSQLParser().parseQuery("SELECT 'x FROM t"));
        // A WHERE with no condition.
        assertThrows(SQLParseException.class, () -> new StandardSQLParser().parseQuery("SELECT a FROM t WHERE"));
        // A table with two aliases.
        assertThrows(SQLParseException.class, () -> new StandardSQLParser().parseQuery("SELECT a FROM t t2 t3"));
    }

    @Test
    void joinCheckRejectsJoinOfUnknownTable() throws Exception {
        SQLSelect s = (SQLSelect) new StandardSQLParser().parseQuery("SELECT a FROM t LEFT JOIN u ON t.id = u.id");
        SQLJoinList joins = new SQLJoinList();
        SQLJoin join = s.getJoinList().get(0);
        // The join keeps its kind, second table and condition, but its first table is v, which the
        // FROM list does not declare.
        joins.add(new SQLJoin(SQLJoin.LEFT, new SQLField("v", false), join.getElement2(), join.getExpression()));
        s.setJoinList(joins);
        // the SQL editor's check of a query
        assertThrows(SQLGenerateException.class, () -> new DbmsClientBean().testQuery(s));
    }
}
