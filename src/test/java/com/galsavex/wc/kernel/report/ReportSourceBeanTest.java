/*
 * Builds a report in an H2 metamodel and has the report source bean form it. The metamodel holds
 * the PARCEL table, its stored query, a fact description, a template with one data band of two
 * controls, and a link from the report to the description. The session proxy hands out the
 * metamodel, the DBMS client and a data-access proxy that logs every call and returns two
 * in-memory rows for next(-1). The bean is created, initialized, prepared and asked for two
 * sections. The logged calls must end with the data access being closed.
 */
package com.galsavex.wc.kernel.report;

import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientBean;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LinkFDtoRepValue;
import com.galsavex.wc.metamodel.valueobject.ReportExecType;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.util.FieldTypes;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A report stored in the metamodel for the Parcel records, formed by the server's report source as
 * the desktop's Create report asks it: the rows of the records' form query come through the
 * report functions' readData from the bank's data access (the application server's part), and
 * each control prints its value.
 */
class ReportSourceBeanTest {

    @Test
    void theRecordsOfTheFormQueryAreReadAndPrinted() throws Exception {
        MetaModelServerManager mm = new MetaModelServerManager("test", "jdbc:h2:mem:rs" + System.nanoTime()
                + ";MODE=PostgreSQL", new Properties(), null, null);
        mm.createStructures();
        DbmsClientBean dbms = new DbmsClientBean();
        Object table = mm.create(new TableValue("PARCEL", true, "", null, TableLogicalType.Oridinary), "admin");
        Object sql = mm.create(new SQLValue("Parcel_sql", "Parcel",
                dbms.generateXml(dbms.parseSql("SELECT ID, NAME, AREA FROM PARCEL")), 1), "admin");
        Object fdId = mm.create(new FactDscrValue("Parcel", true, 0, 0, (Integer) sql, (Integer) table, null), "admin");
        // A single data band of height 20 holds a pane with two controls whose values call getVal
        // on NAME and AREA. The &quot; entities are needed because the calls sit inside XML
        // attributes.
        String template = "<REPORT name=\"Parcels\" margins=\"56.69 56.69 56.69 56.69\" srcmode=\"1\"><DATA height=\"20\">"
                + "<PANE name=\"A\" rect=\"0 0 400 20\"><P>name=<CONTROL name=\"c1\" value=\"getVal(&quot;NAME&quot;)\"/>"
                + " area=<CONTROL name=\"c2\" value=\"getVal(&quot;AREA&quot;)\"/></P></PANE></DATA></REPORT>";
        Object xml = mm.create(new XmlValue("Parcels", ClobType.Report, template), "admin");
        Object reportId = mm.create(new ReportValue("Parcels", ReportExecType.Report, ReportLogicalType.Report, xml,
                null, false, 0, true), "admin");
        mm.create(new LinkFDtoRepValue(reportId, fdId, false), "admin");
        // Forwards every call to the real manager through the interface's Method.
        MetaModelClientManager mmm = proxy(MetaModelClientManager.class, (p, m, a) -> m.invoke(mm, a));

        // The column names match the form query's fields, and so the names getVal asks for.
        InMemoryDataSet rows = new InMemoryDataSet(new String[]{"ID", "NAME", "AREA"},
                new int[]{FieldTypes.INTEGER, FieldTypes.STRING, FieldTypes.DOUBLE});
        rows.addRow(Arrays.asList(1, "Lot A", 120.5));
        rows.addRow(Arrays.asList(2, "Lot B", 80.0));
        List<String> calls = new ArrayList<String>();
        DataAccessInterface dai = proxy(DataAccessInterface.class, (p, m, a) -> {
            calls.add(m.getName());
            // Only next with -1 gets the rows; every other call answers null after being logged.
            return m.getName().equals("next") && a[0].equals(-1) ? rows : null;
        });
        SessionInstanceInterface si = proxy(SessionInstanceInterface.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getMetaModelManager": return mmm;
                case "getDbmsClientLocal": return dbms;
                case "getDataAccessLocal": return dai;
                case "closeDataAccess":
                    calls.add("closeDataAccess");
                    return null;
                // The language property answers "en"; any other property answers the default
                // passed as the second argument.
                case "getUserProperty": return a[0].equals("language") ? "en" : a[1];
                default: return null;
            }
        });

        ReportSourceBean bean = new ReportSourceBean();
        bean.create(si);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reportId", reportId);
        params.put("bankId", 7);
        params.put("modelId", 1);
        params.put("factDscrId", fdId);
        params.put("addSql", new AddSqlValue());
        // The bean reads the report, the fact description and the filter from these parameters.
        bean.init(params);
        // The null is cast to pick the Interpreter overload. One section is expected per row, so
        // two rows give 2.
        assertEquals(2, bean.prepareResult((bsh.Interpreter) null).sectionCount);
        String first = bean.getNextSection();
        // The first section must show Lot A and 120.5 as element text.
        assertTrue(first.contains(">Lot A<") && first.contains(">120.5<"), first);
        assertTrue(bean.getNextSection().contains(">Lot B<"));
        // The data access must be closed only after next has delivered the rows.
        assertEquals("closeDataAccess", calls.get(calls.size() - 1), "the rows are read before the data access is closed");
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(ReportSourceBeanTest.class.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
