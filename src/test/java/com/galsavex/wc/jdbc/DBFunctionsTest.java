/*
 * Drives DBFunctions against in-memory H2 databases in PostgreSQL mode: simple insert and update
 * built from SQL model objects, binding of typed nulls, reading columns back by FieldTypes, and
 * the exception an update on a missing column raises. Each test opens its own named database, so
 * tables never leak between tests. The TableAccessInterface lambda gives the schema that the
 * generated SQL puts in front of the table name.
 */
package com.galsavex.wc.jdbc;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleUpdate;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DBFunctionsTest {
    private final DBFunctions f = new DBFunctions(true, true);

    /**
     * Each name is a separate in-memory database that lives while this connection stays open;
     * reusing a name within a run would fail on CREATE SCHEMA s1.
     */
    private static Connection open(String name) throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=PostgreSQL");
        try (Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA s1");
            // One column for each field type read back: integer, string, double, timestamp and
            // boolean.
            st.execute("CREATE TABLE s1.doc (id INT PRIMARY KEY, name VARCHAR(20), sum DOUBLE PRECISION, made TIMESTAMP, ok BOOLEAN)");
        }
        return c;
    }

    @Test
    void simpleInsertAndUpdateRunWithParametersInTheTablePath() throws Exception {
        try (Connection c = open("dbf1")) {
            // A fixed instant, 10^12 ms after the epoch, so the value read back can be compared
            // exactly.
            Date made = new Date(1_000_000_000_000L);
            // The lambda ignores both arguments and always returns s1, so every statement targets
            // s1.doc.
            TableAccessInterface path = (table, archive) -> "s1";
            // Returns the row count; the apostrophe in the name only survives if values are bound
            // as parameters and not pasted into the SQL text.
            assertEquals(1, f.executeSimpleInsert(c, new SQLSimpleInsert("doc",
                    new String[]{"id", "name", "sum", "made", "ok"}, new Object[]{7, "O'Brien", 2.5, made, true}, "id"), path));
            // Sets name to Smith where id is 7; sum, made and ok keep their inserted values.
            assertEquals(1, f.executeSimpleUpdate(c, new SQLSimpleUpdate("doc",
                    new String[]{"name"}, new Object[]{"Smith"}, "id", 7), path));
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT id, name, sum, made, ok FROM s1.doc")) {
                assertTrue(rs.next());
                assertEquals(7, f.getFieldFromSQL(rs, 1, FieldTypes.INTEGER));
                assertEquals("Smith", f.getFieldFromSQL(rs, 2, FieldTypes.STRING));
                assertEquals(2.5, f.getFieldFromSQL(rs, 3, FieldTypes.DOUBLE));
                assertEquals(made, f.getFieldFromSQL(rs, 4, FieldTypes.DATETIME));
                // The same timestamp column read as DATE gives the LocalDate that
                // DateTimeUtil.toLocalDate makes of the Date.
                assertEquals(DateTimeUtil.toLocalDate(made), f.getFieldFromSQL(rs, 4, FieldTypes.DATE));
                assertEquals(Boolean.TRUE, f.getFieldFromSQL(rs, 5, FieldTypes.BOOLEAN));
            }
        }
    }

    @Test
    void nullsAreBoundAndReadAsNull() throws Exception {
        try (Connection c = open("dbf2")) {
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO s1.doc (id, name, sum) VALUES (?, ?, ?)")) {
                // A null SQLConst carries its FieldTypes so setParameters can bind a typed null;
                // id is bound from the plain int 1.
                f.setParameters(ps, Arrays.asList(new SQLConst(1), new SQLConst(null, FieldTypes.STRING),
                        new SQLConst(null, FieldTypes.DOUBLE)));
                ps.executeUpdate();
            }
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT sum, name FROM s1.doc")) {
                assertTrue(rs.next());
                // a NULL number is null, not 0
                assertNull(f.getFieldFromSQL(rs, 1, FieldTypes.DOUBLE));
                assertNull(f.getFieldFromSQL(rs, 2, FieldTypes.STRING));
            }
        }
    }

    @Test
    void failedUpdateIsReportedWithItsSql() throws Exception {
        try (Connection c = open("dbf3")) {
            DDAException e = assertThrows(DDAException.class, () -> f.executeSimpleUpdate(c,
                    new SQLSimpleUpdate("doc", new String[]{"nofield"}, new Object[]{1}, "id", 1), (t, a) -> "s1"));
            // The exception carries an error code and a technical message that starts with the
            // generated SQL, placeholders included, so the failing statement can be identified.
            assertEquals(32, e.getErrorCode());
            assertTrue(e.getTechnicalMessage().startsWith("UPDATE s1.doc SET nofield = ? WHERE id = ?"), e.getTechnicalMessage());
        }
    }
}
