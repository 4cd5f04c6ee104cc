/*
 * Runs server-side procedures by name through a ProcedureSourceBean and checks what they change
 * and what they send back. setUp builds a metamodel with one table, ROADS (ID, NAME), and a fact
 * description whose Id and Name attributes map onto it, then opens a JMS client connection on an
 * in-JVM broker. Each test builds a bean over a proxied session. Its fact source and data access
 * serve rows from names or an in-memory data set and log their arguments into calls. run waits for
 * the procedure to finish, and postProcesses then takes the post-process list that the procedure
 * queued for this process id. The XLT test calls GcReportXlt.fill directly, without a bean.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.jms.PostProcess;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.ModelStatisticInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceBean;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.find.FindAny;
import com.galsavex.wc.util.find.MatchType;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.util.io.HexStringOutputStream;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.Context;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Procedures run by name through the procedure source bean, as the find dialog and the finance
 * dialogs start them: the metamodel on the PostgreSQL server of WC_TEST_PG_URL (a schema of its
 * own) or in memory, the procedure's messages over an embedded broker that the test reads as the
 * client. The session hands out the bank's fact source and data access (the application server's
 * part) over the records of the test.
 */
class ReplaceAllAndReportTest {
    /**
     * The broker lives in this JVM, with no persistence and no JMX. The same URL is given to the
     * client factory and to the JNDI provider in setUp, so anything that builds an InitialContext
     * reaches this broker.
     */
    private static final String BROKER = "vm://h19b-rt?broker.persistent=false&broker.useJmx=false";
    /**
     * Queue name returned by the session's getQueueNameFromServer; postProcesses reads from this
     * queue.
     */
    private static final String FROM = "rt.fromServer";

    private MetaModelServerManager mm;
    private MetaModelClientManager mmm;
    private Object fdId;
    private Object pkAttrId;
    private Object nameAttrId;
    /**
     * The test's records, keyed by Id. LinkedHashMap keeps insertion order, so values() can be
     * compared with an ordered list. changeFact writes replaced names back here.
     */
    private final Map<Object, String> names = new LinkedHashMap<Object, String>();
    /**
     * Arguments logged by the proxies in call order: the filter given to readFacts, the key of
     * each changeFact, and the first argument of setQuery and setQueryParams.
     */
    private final List<Object> calls = new ArrayList<Object>();
    private javax.jms.Connection client;
    /**
     * Snapshot taken when the instance is built, before setUp adds the JNDI properties. It is
     * cloned because getProperties returns the live object.
     */
    private final Properties saved = (Properties) System.getProperties().clone();

    @BeforeEach
    void setUp() throws Exception {
        // A new in-memory H2 database name for each test, from nanoTime, so metamodels are never
        // shared between tests.
        String url = "jdbc:h2:mem:rt" + System.nanoTime() + ";MODE=PostgreSQL";
        String server = System.getenv("WC_TEST_PG_URL");
        if (server != null && !server.isEmpty()) {
            String schema = "rt" + System.nanoTime();
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                st.execute("CREATE SCHEMA " + schema);
            }
            url = server + (server.contains("?") ? "&" : "?") + "currentSchema=" + schema;
        }
        mm = new MetaModelServerManager("test", url, new Properties(), null, null);
        // Must run before any mm.create call below, which writes into these structures.
        mm.createStructures();
        // The client manager is a dynamic proxy that forwards every call reflectively to the
        // server manager, so procedures use the same metamodel in the same process. This works
        // only because MetaModelClientManager is an interface.
        mmm = (MetaModelClientManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MetaModelClientManager.class}, (p, m, a) -> m.invoke(mm, a));
        // create returns the new object's id, which is cast to Integer to link the objects that
        // follow: table, then fields, then fact description, then attributes.
        Object table = mm.create(new TableValue("ROADS", true, "", null, TableLogicalType.Oridinary), "admin");
        Object pkField = mm.create(new TableFieldValue((Integer) table, "ID", "", true, false, FieldTypes.INTEGER, 0,
                FieldLogicalType.PK_AUTO, null), "admin");
        Object nameField = mm.create(new TableFieldValue((Integer) table, "NAME", "", true, false, FieldTypes.STRING, 80,
                FieldLogicalType.ORDINARY, null), "admin");
        fdId = mm.create(new FactDscrValue("Roads", true, 0, 0, 0, (Integer) table, 0), "admin");
        // Id maps onto the auto primary-key field ID, and Name maps onto the 80-character string
        // field NAME.
        pkAttrId = mm.create(new FactDscrAttrValue((Integer) fdId, "Id", true, false, "ID", (Integer) pkField, false), "admin");
        nameAttrId = mm.create(new FactDscrAttrValue((Integer) fdId, "Name", true, true, "NAME", (Integer) nameField, true), "admin");

        // These JNDI settings are global system properties; tearDown restores the snapshot in
        // saved.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        System.setProperty(Context.PROVIDER_URL, BROKER);
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(BROKER);
        // ActiveMQ refuses to deserialize ObjectMessage bodies from untrusted packages, and
        // postProcesses reads a list of PostProcess objects.
        factory.setTrustAllPackages(true);
        client = factory.createConnection();
        // Without start the connection delivers no messages, and the receive in postProcesses
        // would time out.
        client.start();
    }

    @AfterEach
    void tearDown() throws Exception {
        client.close();
        System.setProperties(saved);
    }

    @Test
    void replaceAllChangesTheMatchingRecordsOfTheWindowsFilter() throws Exception {
        // "Main road" and "Side ROAD" contain "road" regardless of case; "Park" does not.
        names.put(1, "Main road");
        names.put(2, "Side ROAD");
        names.put(3, "Park");
        AddSqlValue filter = new AddSqlValue();
        ProcedureSourceBean bean = bean();
        // The procedure replaces "road" with "street" in the Name attribute of the records chosen
        // by filter.
        String pid = bean.initializeProcedure("ReplaceAll",
                new Object[]{new FindAny("road"), new FindAny("street"), MatchType.Any, false, Locale.ENGLISH},
                1, 7, fdId, nameAttrId, null, filter, null, true);
        run(bean);

        // Both matches are replaced, including the upper-case "ROAD", and "Park" is kept.
        assertEquals(Arrays.asList("Main street", "Side street", "Park"), new ArrayList<String>(names.values()));
        // readFacts is called first and receives the exact filter object that was passed in.
        assertSame(filter, calls.get(0));
        // calls holds the filter plus keys 1 and 2 from changeFact; a write of Park would make the
        // size 4.
        assertEquals(3, calls.size(), "the unmatched record is not written");
        PostProcess refresh = postProcesses(pid).get(0);
        assertEquals(PostProcess.PostProcessType.REFRESH_FACTDSCR, refresh.getType());
    }

    @Test
    void odtTemplateIsFilledWithVariablesAndRowsAndSavedOnTheClient() throws Exception {
        // An ODT content.xml with a paragraph holding ${title} and ${toDate}, a header row, and a
        // row whose cells hold ${Name} and ${Money}. The assertions below expect that row to be
        // repeated for each data row.
        String content = "<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
                + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
                + " xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\"><office:body><office:text>"
                + "<text:p>${title} ${toDate}</text:p><table:table>"
                + "<table:table-row><table:table-cell><text:p>Name</text:p></table:table-cell></table:table-row>"
                + "<table:table-row><table:table-cell><text:p>${Name}</text:p></table:table-cell>"
                + "<table:table-cell><text:p>${Money}</text:p></table:table-cell></table:table-row>"
                + "</table:table></office:text></office:body></office:document-content>";
        // The template is zipped into a hex string and stored as a ProcedureTemplate named
        // Act.odt. ZipOutputStream deflates the mimetype entry by default, yet the result must
        // have it STORED, so the procedure rewrites the archive.
        HexStringOutputStream hex = new HexStringOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(hex)) {
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/vnd.oasis.opendocument.text".getBytes(StandardCharsets.US_ASCII));
            zip.putNextEntry(new ZipEntry("content.xml"));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        mm.create(new XmlValue("Act.odt", ClobType.ProcedureTemplate, hex.toString()), "admin");
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("title", "Act");
        variables.put("toDate", "31.12.2024");

        ProcedureSourceBean bean = bean();
        // The arguments are a null, the template name and the variables. The assertion below shows
        // that 42 reaches setQuery and the variables reach setQueryParams.
        ProcessId pid = bean.initializeProcedure("GcReportOdt", 42, new Object[]{null, "Act.odt", variables},
                new DataContextSemantic(1, 7, fdId, pkAttrId, null, new AddSqlValue()));
        run(bean);

        // Only the data access is queried: setQuery logs 42 and setQueryParams logs the variables
        // map.
        assertEquals(Arrays.asList(42, variables), calls);
        PostProcess.SaveFile saved = (PostProcess.SaveFile) postProcesses(String.valueOf(pid)).get(0);
        assertEquals("Act.odt", saved.getFileName());
        // The saved data is itself a zip whose first entry holds the ODT file, so two
        // ZipInputStreams are nested.
        ZipInputStream file = new ZipInputStream(new ByteArrayInputStream(saved.getData()));
        file.getNextEntry();
        ZipInputStream odt = new ZipInputStream(file);
        ZipEntry first = odt.getNextEntry();
        assertEquals("mimetype", first.getName());
        // The mimetype must be the first entry and stored uncompressed.
        assertEquals(ZipEntry.STORED, first.getMethod());
        odt.getNextEntry();
        String filled = new String(GcReportOdt.read(odt), StandardCharsets.UTF_8);
        assertTrue(filled.contains("<text:p>Act 31.12.2024</text:p>"), filled);
        // The row for Main road is filled with its Money value, 10.5.
        assertTrue(filled.contains("<text:p>Main road</text:p></table:table-cell><table:table-cell><text:p>10.5</text:p>"), filled);
        // Park's Money is null, so its cell is left as an empty self-closing paragraph.
        assertTrue(filled.contains("<text:p>Park</text:p></table:table-cell><table:table-cell><text:p/>"), filled);
        assertFalse(filled.contains("${"), filled);
    }

    @Test
    void xltRowCopiesComputeTheirOwnRecord() throws Exception {
        // One row holds ${Money} in A1 and the formula A1*2 in B1. Two records produce two copies
        // of the row.
        HSSFWorkbook template = new HSSFWorkbook();
        Row row = template.createSheet().createRow(0);
        row.createCell(0).setCellValue("${Money}");
        row.createCell(1).setCellFormula("A1*2");
        HexStringOutputStream hex = new HexStringOutputStream();
        template.write(hex);
        Map<String, Object> first = Collections.singletonMap("Money", 1.5);
        Map<String, Object> second = Collections.singletonMap("Money", 4);

        byte[] xls = new GcReportXlt().fill(hex.toString(), new HashMap<String, Object>(),
                Collections.singletonList("Money"), Arrays.asList(first, second));
        Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
        // The first copy keeps A1*2, and the second is shifted to A2*2 so that it doubles its own
        // row's value.
        assertEquals("A1*2", sheet.getRow(0).getCell(1).getCellFormula());
        assertEquals("A2*2", sheet.getRow(1).getCell(1).getCellFormula());
    }

    private ProcedureSourceBean bean() {
        // Each bean gets a new session proxy, and with it a new fact source with its own read
        // flag.
        ProcedureSourceBean bean = new ProcedureSourceBean();
        bean.create(session());
        return bean;
    }

    private static void run(ProcedureSourceBean bean) throws Exception {
        // execute returns while the procedure is still running. The loop polls isAlive for up to
        // 200 × 50 ms = 10 s, then requires that the procedure has finished.
        bean.execute();
        for (int i = 0; i < 200 && bean.isAlive(); i++) {
            Thread.sleep(50);
        }
        assertFalse(bean.isAlive());
    }

    private List<PostProcess> postProcesses(String pid) throws Exception {
        Session s = client.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The selector takes only the post-process message of this process id, so other messages
        // on the queue are not read here.
        MessageConsumer in = s.createConsumer(s.createQueue(FROM), MessageConsts.UID + " = '" + pid + "' AND "
                + MessageConsts.TYPE_PARAM + " = " + MessageConsts.POST_PROCESSES);
        // Waits up to 5 s for the message.
        ObjectMessage m = (ObjectMessage) in.receive(5000);
        @SuppressWarnings("unchecked")
        List<PostProcess> list = (List<PostProcess>) m.getObject();
        s.close();
        return list;
    }

    /** The server's session: the metamodel, and the bank's fact source and data access over the test's records. */
    private SessionInstanceInterface session() {
        // Methods not listed here return null.
        return proxy(SessionInstanceInterface.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getMetaModelManager":
                    return mmm;
                case "getQueueNameFromServer":
                    return FROM;
                case "getQueueNameToServer":
                    return "rt.toServer";
                case "getQueueTimeout":
                    return 5000;
                case "getModelStatisticLocal":
                    // A statistics object that ignores every call.
                    return proxy(ModelStatisticInterface.class, (p2, m2, a2) -> null);
                case "getFactSourceLocal":
                    // Each call builds a new fact source, so every caller starts reading from the
                    // first record.
                    return factSource();
                case "getDataAccessLocal":
                    return dataAccess();
                default:
                    return null;
            }
        });
    }

    private FactSourceInterface factSource() {
        // A one-element array, so the lambda can flip the flag.
        final boolean[] read = {false};
        return proxy(FactSourceInterface.class, (p, m, a) -> {
            switch (m.getName()) {
                case "readFacts":
                    // Logs the filter and reads nothing yet; rows come from next.
                    calls.add(a[0]);
                    return null;
                case "next":
                    List<Fact> facts = new ArrayList<Fact>();
                    // The first next returns every record as a Fact with Id and Name; later calls
                    // return an empty list, which ends the reading.
                    for (Map.Entry<Object, String> e : read[0] ? Collections.<Object, String>emptyMap().entrySet() : names.entrySet()) {
                        Fact f = new Fact(fdId);
                        f.addFactAttr(pkAttrId, e.getKey(), false);
                        f.addFactAttr(nameAttrId, e.getValue(), false);
                        facts.add(f);
                    }
                    read[0] = true;
                    return facts;
                case "changeFact":
                    // Only facts whose Name is marked as changed may be written. The new value
                    // goes into names under the key given as the second argument, and that key is
                    // logged.
                    Fact f = (Fact) a[0];
                    assertTrue(f.isChanged(nameAttrId));
                    names.put(a[1], (String) f.getFactAttrValue(nameAttrId));
                    calls.add(a[1]);
                    return f;
                default:
                    return null;
            }
        });
    }

    private DataAccessInterface dataAccess() {
        // The column names match the ${Name} and ${Money} placeholders of the ODT template; Park's
        // Money is null.
        final InMemoryDataSet ds = new InMemoryDataSet(new String[]{"Name", "Money"},
                new int[]{FieldTypes.STRING, FieldTypes.DOUBLE});
        ds.addRow(Arrays.asList("Main road", 10.5));
        ds.addRow(Arrays.asList("Park", null));
        return proxy(DataAccessInterface.class, (p, m, a) -> {
            switch (m.getName()) {
                case "setQuery":
                case "setQueryParams":
                    // Both calls log their first argument, which gives [42, variables] in the ODT
                    // test.
                    calls.add(a[0]);
                    return null;
                case "next":
                    // Every call returns the same data set.
                    return ds;
                default:
                    return null;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(ReplaceAllAndReportTest.class.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
