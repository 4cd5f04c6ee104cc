/*
 * Runs selects through DDASelectCommand against a real table, on the PostgreSQL server named by
 * WC_TEST_PG_URL or else in H2 in PostgreSQL mode. ids() makes a fresh schema with four rows,
 * builds a metamodel with one model and a Standard bank, lets the test build its select from that
 * metamodel, runs it through a ConnectionSource and returns the first column of every row in
 * order. The schema is dropped in finally, even when the select fails.
 */
package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.jdbc.standard.StandardSQLParser;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.swing.filter.AbstractGroupFilter;
import com.galsavex.wc.swing.filter.FilterComponentFactory;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;
import org.threeten.bp.LocalDate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A select of a bank of the standard DBMS, run as the data access bean runs it: on the PostgreSQL
 * server that WC_TEST_PG_URL names, else in an in-memory database in PostgreSQL mode.
 */
class DDASelectCommandTest {

    /**
     * The columns of the lots table that ids() creates.
     */
    private static final List<String> FIELDS = Arrays.asList("id", "name", "adate");

    /** The table's fields, every right granted. */
    private static final CallbackSemanticParams FIELDS_OF_LOTS = new CallbackSemanticParams() {
        // Every table resolves to the same three fields, so the analyzer accepts those and rejects
        // any other, while any table name passes checkTable.
        public List<String> getAllFieldsFromTableName(String tableName) {
            return FIELDS;
        }

        public Boolean checkField(SQLField sign, int groupByFlag) {
            return FIELDS.contains(sign.getField());
        }

        public Boolean checkTable(String tableOrAliasName, int groupByFlag) {
            return true;
        }

        public List<String> resolve(String field, String knownTableName, int groupByFlag, boolean strict) {
            return FIELDS;
        }

        public Boolean tableHasField(String table, String field) {
            return FIELDS.contains(field);
        }
    };

    /** Makes the select on the metamodel of the bank. */
    private interface SelectOfModel {
        SQLAbstractSelect make(MetaModelServerManager mm) throws Exception;
    }

    @Test
    void geeFunctionsOfAFilterRunAsTheBankDbmsWritesThem() throws Exception {
        // Rows 1 and 2 start with lot in different case and row 3 only contains it, so the
        // expected ids show a case-insensitive prefix match.
        assertEquals(Arrays.asList(1, 2), ids(mm -> (SQLAbstractSelect) new StandardSQLParser()
                .parseQuery("SELECT id, name FROM lots WHERE geeStartsWith(name, 'lot') ORDER BY id")));
    }

    @Test
    void aTickedDateCheckOfAFilterTabSelectsFromItsDay() throws Exception {
        // Rows 2 and 3 fall on or after the check's day; row 1 is the day before and row 4's NULL
        // drops out.
        assertEquals(Arrays.asList(2, 3), ids(mm -> {
            // The filter field needs a metamodel table and a DATETIME field for adate.
            Object table = mm.create(new TableValue("lots", true, "", null, TableLogicalType.Oridinary), "admin");
            TableFieldValue adate = TableFieldValue.getTableField(mm.create(new TableFieldValue((Integer) table, "adate", "",
                    true, false, FieldTypes.DATETIME, 0, FieldLogicalType.ORDINARY, null), "admin"), mm);
            // the rent contracts' "Право действует в 2103", ticked
            FilterComponentFactory factory = new FilterComponentFactory();
            // The check's date is the day that separates row 1 from row 2.
            factory.addSimpleCheck("t3ADate", "Право действует в 2103", adate, 11, LocalDate.of(2103, 1, 1));
            ((JCheckBox) factory.getFilterComponent("t3ADate").getComponent()).setSelected(true);
            SQLSelect select = new SQLSelect();
            select.setTable("lots");
            select.addSelectField("id");
            // The where clause is built after the box is ticked, so the ticked check is part of
            // it.
            select.setWhere(AbstractGroupFilter.getGroupElement(factory.getComponentsWithGroups()));
            // Ordered by id so the result can be compared with a list.
            select.addOrder(true, "id");
            return select;
        }));
    }

    private static List<Object> ids(SelectOfModel selectOfModel) throws Exception {
        String schema = "dda" + System.nanoTime();
        // An empty variable counts as unset.
        String server = System.getenv("WC_TEST_PG_URL");
        // DATABASE_TO_LOWER makes H2 fold unquoted names to lower case as PostgreSQL does.
        String url = server != null && !server.isEmpty() ? server : "jdbc:h2:mem:" + schema + ";MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE";
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            // A schema named by nanoTime per run, so runs on a shared server don't collide.
            st.execute("CREATE SCHEMA " + schema);
            st.execute("CREATE TABLE " + schema + ".lots (id INT, name VARCHAR(20), adate DATE)");
            st.execute("INSERT INTO " + schema + ".lots VALUES (1, 'Lot 1', '2102-12-31'), (2, 'LOT 2', '2103-01-01'), "
                    + "(3, 'plot', '2150-06-01'), (4, 'Yard', NULL)");
            // The metamodel is built in the run's own schema, next to the data.
            MetaModelServerManager mm = new MetaModelServerManager("test", url, new Properties(), schema, null);
            ConnectionSource cs = null;
            List<Object> ids = new ArrayList<Object>();
            try {
                mm.createStructures();
                Object modelId = mm.create(new ModelValue("Town", Boolean.TRUE), "admin");
                BankValue bank = BankValue.getBank(mm.create(new BankValue("Main", (Integer) modelId, "Standard", null), "admin"), mm);
                SQLAbstractSelect select = selectOfModel.make(mm);
                // A session whose every method returns null.
                SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(DDASelectCommandTest.class.getClassLoader(),
                        new Class<?>[]{SessionInstanceInterface.class}, (proxy, method, args) -> null);
                cs = new ConnectionSource(bank, si, url, new Properties());
                // Every table resolves to the run's schema whatever the archive flag; the command
                // is closed before the connection source.
                try (DDASelectCommand command = new DDASelectCommand(select, null, SqlLogicalType.Report, bank, (table, archive) -> schema)) {
                    // Runs with the field checks above.
                    command.execute(cs, FIELDS_OF_LOTS, false, CalcRecordsCount.None);
                    ResultSet rs = command.getResultSet();
                    while (rs.next()) {
                        ids.add(rs.getInt(1));
                    }
                }
            } finally {
                // cs stays null when setup fails before it is made.
                if (cs != null)
                    cs.close();
                mm.close();
                // CASCADE drops everything the run created in the schema along with it.
                st.execute("DROP SCHEMA " + schema + " CASCADE");
            }
            return ids;
        }
    }
}
