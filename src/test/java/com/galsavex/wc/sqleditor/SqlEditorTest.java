/*
 * Opens the SQL editor over a freshly built metamodel and checks that a query survives every hop
 * between stored XML, the editor's model, the visual tab and generated SQL text. Before each test,
 * createMetamodel builds a new database holding PARCEL(ID, NAME). The open method then wraps the
 * shared DbmsClientBean in a serializing proxy and builds the editor around a stub session. The
 * tests parse and generate with that same bean, so the expected values and the editor's results
 * come from one parser and one generator. Tests that lay out Swing views of the visual tab are
 * skipped when no display is present.
 */
package com.galsavex.wc.sqleditor;

import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientBean;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqleditor.sqle.SQLEFactory;
import com.galsavex.wc.sqleditor.sqle.SQLEField;
import com.galsavex.wc.sqleditor.sqle.SQLEFieldsList;
import com.galsavex.wc.sqleditor.sqle.SQLEJoinList;
import com.galsavex.wc.sqlmodel.FormatType;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.util.FieldTypes;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The SQL editor as the desktop and the constructor open it, on a metamodel with table PARCEL (on
 * the PostgreSQL server that WC_TEST_PG_URL names, else in memory in PostgreSQL mode). Its DBMS
 * client is the server's bean behind a proxy that marshals every argument and answer, as the
 * remote call does.
 */
class SqlEditorTest {

    /**
     * The base query; after trimming, generateSql with NoFormat is expected to give back exactly
     * this text.
     */
    private static final String SQL = "SELECT ID, NAME FROM PARCEL";

    /**
     * One bean per test instance serves both the proxied client inside the editor and the tests'
     * own parseSql and generateXml calls.
     */
    private final DbmsClientBean bean = new DbmsClientBean();
    /**
     * Rebuilt before every test by createMetamodel and handed to each editor that open builds.
     */
    private MetaModelServerManager mm;

    /**
     * Every run gets a database nobody else uses: an H2 in-memory name or a PostgreSQL schema,
     * both suffixed with System.nanoTime, so no tables carry over between tests.
     */
    @BeforeEach
    void createMetamodel() throws Exception {
        String url = "jdbc:h2:mem:se" + System.nanoTime() + ";MODE=PostgreSQL";
        // When the variable is unset or empty, the in-memory URL chosen above stays.
        String server = System.getenv("WC_TEST_PG_URL");
        if (server != null && !server.isEmpty()) {
            String schema = "se" + System.nanoTime();
            // The schema is created on a connection of its own, closed before the metamodel opens
            // its own connection.
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                st.execute("CREATE SCHEMA " + schema);
            }
            url = server + (server.contains("?") ? "&" : "?") + "currentSchema=" + schema;
        }
        mm = new MetaModelServerManager("test", url, new Properties(), null, null);
        // The metamodel's structures are created before any table or field is registered in them.
        mm.createStructures();
        // create returns the new table's id as an Object; it is cast to Integer so the two field
        // values below belong to PARCEL.
        Object table = mm.create(new TableValue("PARCEL", true, "", null, TableLogicalType.Oridinary), "admin");
        mm.create(new TableFieldValue((Integer) table, "ID", "", true, false, FieldTypes.INTEGER, 0,
                FieldLogicalType.PK_AUTO, null), "admin");
        mm.create(new TableFieldValue((Integer) table, "NAME", "", true, false, FieldTypes.STRING, 80,
                FieldLogicalType.NAME, null), "admin");
    }

    /**
     * Returns a copy of o made by writing it to an in-memory buffer with Java serialization and
     * reading it back, as a remote call copies its data. Anything that cannot be serialized fails
     * here, and null comes back as null.
     */
    private static Object marshal(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    private SqlEditor open(String query) throws Exception {
        // Every call on the client is copied both ways: the argument array is marshalled, invoked
        // on the bean, and the answer marshalled again. For a method without arguments, args is
        // null, and marshal and invoke both accept that.
        DbmsClientInterface client = (DbmsClientInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DbmsClientInterface.class}, (p, m, args) -> {
                    try {
                        return marshal(m.invoke(bean, (Object[]) marshal(args)));
                    } catch (InvocationTargetException e) {
                        // Rethrows the bean's own exception instead of the reflective wrapper, so
                        // a test sees what the bean threw.
                        throw e.getCause();
                    }
                });
        // The session stub answers only two methods. getDbmsClientRemote returns the marshalling
        // client, and hasSemanticOnBanks returns an all-false array as long as its first argument
        // array. Every other method returns null.
        SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SessionInstanceInterface.class}, (p, m, args) -> m.getName().equals("getDbmsClientRemote")
                        ? client : m.getName().equals("hasSemanticOnBanks") ? new boolean[((Object[]) args[0]).length] : null);
        return new SqlEditor(si, mm, new SQLValue("Parcel_sql", "Parcel", query, 1), 0);
    }

    /**
     * A null query is what open gets for a new entry; submitting the current view must succeed and
     * leave an SQLRoot equal to a freshly constructed one.
     */
    @Test
    void aNewQueryOpensAnEmptyEditor() throws Exception {
        // the desktop's <New> entry carries no text
        SqlEditor editor = open(null);
        assertTrue(editor.getModel().getCurrentView().submit());
        assertEquals(new SQLRoot(), editor.getModel().getSQLRoot());
    }

    /**
     * The editor is given the XML form of the parsed query; its model must hold a root equal to a
     * fresh parse.
     */
    @Test
    void aFactDescriptionsQueryFromTheConstructorIsReadByTheEditorAndTheFactReads() throws Exception {
        // stored as the constructor stores the SQL of its new fact description dialog
        String xml = bean.generateXml(bean.parseSql(SQL));
        SqlEditor editor = open(xml);
        assertTrue(editor.getModel().getCurrentView().submit());
        assertEquals(bean.parseSql(SQL), editor.getModel().getSQLRoot());
        // The XML parser of WcDbmsFactory must read the same text into the first query of that
        // parsed root.
        assertEquals(bean.parseSql(SQL).sqlQueryList.get(0), WcDbmsFactory.getInstance().getXmlParser().parseQuery(xml));
    }

    /**
     * Needs a display, since the visual tab builds Swing views. A function call on the right of a
     * condition, inside an AND of two conditions, must generate back to exactly the source text.
     */
    @Test
    void aConditionOnAFunctionOfAFieldComesBackFromTheVisualEditor() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        String sql = SQL + " WHERE PARCEL.NAME = UPPER(PARCEL.NAME) AND PARCEL.ID = 1";
        SqlEditor editor = open(bean.generateXml(bean.parseSql(sql)));
        assertTrue(editor.getModel().getCurrentView().submit());
        // the visual tab opened and left again
        assertTrue(editor.getMasterView().updateView(editor.getModel().getSQLRoot()));
        assertTrue(editor.getMasterView().submit());
        assertEquals(sql, editor.getDbmsClient().generateSql(editor.getModel().getSQLRoot(), FormatType.NoFormat).trim());
    }

    /**
     * generateSql passes through the marshalling proxy. The root, whose select carries a join list
     * built on the visual editor's factory, must therefore serialize and still generate the plain
     * query text.
     */
    @Test
    void theVisualEditorsQueryReachesTheServerWithoutItsViews() throws Exception {
        SqlEditor editor = open(bean.generateXml(bean.parseSql(SQL)));
        SQLEFactory factory = editor.getMasterView().getSqlEFactory();
        // the visual editor's select holds its join list, bound to the view of tables and joins
        SQLSelect select = (SQLSelect) bean.parseSql(SQL).sqlQueryList.get(0);
        select.setJoinList(new SQLEJoinList(factory));
        // what the visual tab hands on when it is left
        SQLRoot root = new SQLRoot(factory.postProcessAlias(select));
        assertEquals(SQL, editor.getDbmsClient().generateSql(root, FormatType.NoFormat).trim());
    }

    /**
     * Finds a table's box by its title among the internal frames of the from-and-join view, then
     * returns the list held as the viewport view of the scroll pane that is the box's first
     * content component. Returns null when no box has that title.
     */
    private static SQLEFieldsList columns(SQLEFactory factory, String table) {
        for (JInternalFrame box : factory.getFromAndJoinView().getAllFrames())
            if (box.getTitle().equals(table))
                return (SQLEFieldsList) ((JScrollPane) box.getContentPane().getComponent(0)).getViewport().getView();
        return null;
    }

    /**
     * Needs a display. OWNER(ID) is added and the query names both tables with no join, so the
     * join list starts out empty.
     */
    @Test
    void aColumnDroppedOnAColumnOfAnotherTableJoinsThemAndTheDropIsCompleted() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless());
        Object owner = mm.create(new TableValue("OWNER", true, "", null, TableLogicalType.Oridinary), "admin");
        mm.create(new TableFieldValue((Integer) owner, "ID", "", true, false, FieldTypes.INTEGER, 0,
                FieldLogicalType.PK_AUTO, null), "admin");
        SqlEditor editor = open(bean.generateXml(bean.parseSql("SELECT PARCEL.ID FROM PARCEL, OWNER")));
        assertTrue(editor.getModel().getCurrentView().submit());
        assertTrue(editor.getMasterView().updateView(editor.getModel().getSQLRoot()));
        SQLEFactory factory = editor.getMasterView().getSqlEFactory();
        SQLEFieldsList target = columns(factory, "OWNER");
        // Gives the target list a real size, so the bounds of row 1 lie inside the component that
        // receives the drop.
        target.setSize(target.getPreferredSize());
        // row 0 of each box is "*", row 1 its first column, ID
        SQLEField dragged = (SQLEField) columns(factory, "PARCEL").getModel().getElementAt(1);
        // The bounds of row 1 alone, OWNER.ID, whose top-left corner becomes the drop point.
        Rectangle row = target.getCellBounds(1, 1);
        // Index 0 is set when the drop is accepted; index 1 holds the success flag passed to
        // dropComplete.
        boolean[] acceptedAndCompleted = new boolean[2];
        // The event uses the list's own drop target context and goes straight to drop, with move
        // as both the drop and source action. Overriding the three methods lets it run without a
        // real drag.
        target.drop(new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(), row.getLocation(),
                DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
            public Transferable getTransferable() {
                return dragged;
            }

            public void acceptDrop(int action) {
                acceptedAndCompleted[0] = true;
            }

            public void dropComplete(boolean success) {
                acceptedAndCompleted[1] = success;
            }
        });
        assertTrue(acceptedAndCompleted[0] && acceptedAndCompleted[1]);
        // The drop must have been accepted and completed, and it must leave exactly one join
        // between PARCEL and OWNER.
        assertEquals(1, factory.getFromAndJoinView().getJoinList().size());
    }
}
