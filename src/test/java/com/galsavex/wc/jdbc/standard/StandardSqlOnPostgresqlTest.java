/*
 * Runs queries through the standard DBMS's parser, template analyzer and SQL generator, then
 * executes them on the PostgreSQL of WC_TEST_PG_URL against small tables created for the class.
 * Constants leave the generated SQL as parameters bound in order, and every table resolves to the
 * class's schema. Each test therefore checks the rows the server returns, not the SQL text.
 */
package com.galsavex.wc.jdbc.standard;

import com.galsavex.wc.jdbc.DBFunctions;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.SemanticAnalyzer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The SQL the standard DBMS writes, run on a real PostgreSQL server (.ci/run starts one on this
 * machine and names it in WC_TEST_PG_URL).
 */
@EnabledIfEnvironmentVariable(named = "WC_TEST_PG_URL", matches = ".+")
class StandardSqlOnPostgresqlTest {

    /**
     * A unique schema name per run, built from nanoTime.
     */
    private static final String BANK = "wc_bank_" + System.nanoTime();
    /**
     * One connection shared by all tests; it stays null if connecting fails, which dropBank
     * checks.
     */
    private static Connection connection;

    @BeforeAll
    static void createBank() throws Exception {
        connection = DriverManager.getConnection(System.getenv("WC_TEST_PG_URL"));
        try (Statement st = connection.createStatement()) {
            st.execute("CREATE SCHEMA " + BANK);
            st.execute("CREATE TABLE " + BANK + ".t (id INT PRIMARY KEY, x INT, name VARCHAR(20), flag BOOLEAN)");
            st.execute("CREATE TABLE " + BANK + ".u (aid INT, y VARCHAR(20))");
            // In t, ids 1 and 2 have x 7 and id 3 has x 9; flag is true for 1 and 3.
            st.execute("INSERT INTO " + BANK + ".t VALUES (1, 7, 'Ann', TRUE), (2, 7, 'Bob', FALSE), (3, 9, 'O''Brien', TRUE)");
            // u's y is Alpha for 1, Beta for 2 and Avenue for 3.
            st.execute("INSERT INTO " + BANK + ".u VALUES (1, 'Alpha'), (2, 'Beta'), (3, 'Avenue')");
            st.execute("CREATE TABLE " + BANK + ".d (id INT, day DATE, at TIMESTAMP)");
            // In d, row 1's day falls before the bound used below, row 2's day is the bound and
            // row 3's is later; row 1's timestamp is late on the day the equality test asks for.
            st.execute("INSERT INTO " + BANK + ".d VALUES (1, '2020-11-30', '2020-12-31 23:59'), "
                    + "(2, '2020-12-01', '2021-01-01 00:00'), (3, '2021-01-05', '2020-12-01 08:00')");
        }
    }

    @AfterAll
    static void dropBank() throws Exception {
        if (connection != null) {
            try (Statement st = connection.createStatement()) {
                st.execute("DROP SCHEMA " + BANK + " CASCADE");
            }
            connection.close();
        }
    }

    private static List<List<Object>> run(String text) throws Exception {
        List<SQLConst> consts = new ArrayList<SQLConst>();
        StandardSQLGenerator generator = new StandardSQLGenerator();
        // The generator adds each constant it replaces with ? to this list, in order of
        // appearance.
        generator.setConstList(consts);
        SQLQuery query = new StandardSQLParser().parseQuery(text);
        // the Standard DBMS's templates, as the data access applies them
        SemanticAnalyzer analyzer = new SemanticAnalyzer();
        // Template mode lets template calls such as geeDateEquals be rewritten into PostgreSQL
        // SQL.
        analyzer.setTemplate(true);
        analyzer.setTemplates(WcDbmsFactory.getInstance().getDbms("Standard").getStd2specialTemplates());
        analyzer.execute(new SQLRoot(query));
        // Every table, archive or not, is qualified with the test schema.
        String sql = generator.generate(query, (table, archive) -> BANK);
        List<List<Object>> rows = new ArrayList<List<Object>>();
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            // Binds the collected constants to the ? marks in the same order.
            new DBFunctions(true, true).setParameters(ps, consts);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    List<Object> row = new ArrayList<Object>();
                    // JDBC columns are numbered from 1.
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.add(rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    @Test
    void joinsGroupsAndConstantsRunOnPostgresql() throws Exception {
        // LIKE 'A%' keeps u rows 1 and 3, which join the t rows with x 7 and x 9; each group
        // counts 1, and DESC puts 9 first.
        List<List<Object>> rows = run("SELECT a.x, COUNT(*) FROM t a LEFT JOIN u b ON a.id = b.aid "
                + "WHERE a.x > 5 AND b.y LIKE 'A%' GROUP BY a.x ORDER BY a.x DESC");
        assertEquals(2, rows.size());
        assertEquals(9, rows.get(0).get(0));
        assertEquals(7, rows.get(1).get(0));
        // PostgreSQL's COUNT is bigint, so the count comes back as a Long.
        assertEquals(1L, rows.get(1).get(1));

        // The condition matches ids 1, 2 and 3; OFFSET 1 skips Ann, and LIMIT 2 keeps Bob and
        // O'Brien.
        rows = run("SELECT name FROM t WHERE name = 'O''Brien' OR x = 7 ORDER BY id LIMIT 2 OFFSET 1");
        assertEquals(2, rows.size());
        assertEquals("Bob", rows.get(0).get(0));
        assertEquals("O'Brien", rows.get(1).get(0));
    }

    @Test
    void declaredJoinsTopAndXorRunOnPostgresql() throws Exception {
        // Beta is row 2 of u, which joins Bob; DISTINCT keeps one row.
        List<List<Object>> rows = run("SELECT DISTINCT a.name FROM t a, u b, a INNER JOIN b ON a.id = b.aid WHERE b.y = 'Beta'");
        assertEquals(1, rows.size());
        assertEquals("Bob", rows.get(0).get(0));

        // TOP 1 with descending id gives the highest id, 3.
        rows = run("SELECT TOP 1 id FROM t ORDER BY id DESC");
        assertEquals(3, rows.get(0).get(0));

        // For flag XOR (x = 9), row 1 is true xor false, which is true; row 2 (false xor false)
        // and row 3 (true xor true) are false.
        rows = run("SELECT id FROM t WHERE flag XOR (x = 9) ORDER BY id");
        assertFalse(rows.isEmpty());
        assertTrue(rows.stream().allMatch(r -> (Integer) r.get(0) == 1));
    }

    @Test
    void dateTemplatesCompareTheDaysOfTextDatesAndColumnsOnPostgresql() throws Exception {
        // a date bound as the find-payments dialog writes it
        List<List<Object>> rows = run("SELECT id FROM d WHERE geeDateGreaterEquals(day, '2020-12-01') ORDER BY id");
        // Rows 2 and 3 fall on or after the bound, and row 1 falls before it.
        assertEquals(2, rows.size());
        assertEquals(2, rows.get(0).get(0));

        rows = run("SELECT id FROM d WHERE geeDateEquals(at, '2020-12-31')");
        assertEquals(1, rows.size());
        // Only row 1's timestamp falls on the asked day; the comparison ignores the time of day.
        assertEquals(1, rows.get(0).get(0));
    }
}
