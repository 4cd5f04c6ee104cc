/*
 * Runs the meta source bean over a fresh metamodel for each test. It uses a new PostgreSQL schema
 * when the server variable is set, and otherwise an H2 in-memory database in PostgreSQL mode. One
 * test invalidates a fact description through the bean's update and expects its attribute to
 * become invalid too. The other builds a bank, three cartridges, a role, three tables and a user,
 * then checks the rights the bean reports for that user on three fact descriptions. bean registers
 * the manager with the factory and afterwards overwrites the bean's own manager field, so the
 * test's writes and the bean's reads go through one instance.
 */
package com.galsavex.wc.kernel.meta;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.RoleParamValue;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.securitymodel.Rights;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The meta source bean on the PostgreSQL server that WC_TEST_PG_URL names (in a schema of its
 * own), else in an in-memory database: the constructor's changes of the metamodel, and a desktop
 * user's rights.
 */
class MetaSourceBeanTest {

    private String server;
    /**
     * Stays null in H2 mode, and cleanup relies on that to skip the drop.
     */
    private String schema;
    /**
     * Built from nanoTime, it names the metamodel, the H2 database and, on PostgreSQL, the schema.
     */
    private String model;
    private MetaModelServerManager mm;

    @BeforeEach
    void createMetamodel() throws Exception {
        model = "ms" + System.nanoTime();
        // An in-memory H2 database is named per test, so tests never share data.
        String url = "jdbc:h2:mem:" + model + ";MODE=PostgreSQL";
        server = System.getenv("WC_TEST_PG_URL");
        if (server != null && !server.isEmpty()) {
            url = server;
            schema = model;
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                st.execute("CREATE SCHEMA " + schema);
            }
        }
        // The schema argument is null for H2 and the model name for PostgreSQL.
        mm = new MetaModelServerManager(model, url, new Properties(), schema, null);
        mm.createStructures();
    }

    @AfterEach
    void dropMetamodel() throws Exception {
        // The manager is closed before its schema is dropped.
        mm.close();
        if (schema != null) {
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                st.execute("DROP SCHEMA " + schema + " CASCADE");
            }
        }
    }

    /** The bean as the session makes it for the user, on the model's shared manager. */
    @SuppressWarnings("unchecked")
    private MetaSourceBean bean(Object bankId, Object userId) throws Exception {
        Field managers = ServerManagerFactory.class.getDeclaredField("managers");
        managers.setAccessible(true);
        ((Map<String, MetaModelServerManager>) managers.get(ServerManagerFactory.getInstance())).put(model, mm);
        MetaSourceBean bean = new MetaSourceBean();
        // The session answers "admin" to getUserName and Boolean.TRUE to every other call.
        bean.create((SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionInstanceInterface.class},
                (proxy, method, args) -> method.getName().equals("getUserName") ? "admin" : Boolean.TRUE), model, bankId, userId, true);
        // Replaces whatever manager create put into the bean with the test's manager, after create
        // has run.
        Field manager = MetaSourceBean.class.getDeclaredField("_mmm");
        manager.setAccessible(true);
        manager.set(bean, mm);
        return bean;
    }

    @Test
    void aFactDescriptionMadeInvalidTakesItsAttributesAlong() throws Exception {
        Object fdId = mm.create(new FactDscrValue("Roads", Boolean.TRUE, 0, 0, 0, 0, 0), "admin");
        Object attrId = mm.create(new FactDscrAttrValue((Integer) fdId, "Name", Boolean.TRUE, Boolean.TRUE, "NAME", 0, Boolean.FALSE), "admin");

        // Reads the description back from the manager, then clears its VALID flag locally before
        // the bean stores it.
        FactDscrValue fd = (FactDscrValue) mm.get(3, fdId, true);
        fd.setMetaObjectFieldValue(FactDscrValue.VALID, Boolean.FALSE);
        // Null bank and user are enough for this update.
        bean(null, null).update(fd);
        // Reads the attribute back; it must now be invalid even though only the description was
        // updated.
        assertEquals(Boolean.FALSE, mm.get(4, attrId, true).getMetaObjectFieldValue(FactDscrAttrValue.VALID));
    }

    @Test
    void aUsersRightsOnFactDescriptionsComeFromTableLinksAndTheClassifierRight() throws Exception {
        Object modelId = mm.create(new ModelValue("Town", Boolean.TRUE), "admin");
        Integer bankId = (Integer) mm.create(new BankValue("Main", (Integer) modelId, "Standard", null), "admin");
        Object info = mm.create(new FactCartridgeValue("Main", bankId, Boolean.FALSE), "admin");
        // A second information cartridge and, with the true flag, an archive cartridge. The
        // classifier table is linked to both of them.
        Object clss = mm.create(new FactCartridgeValue("Классификаторы", bankId, Boolean.FALSE), "admin");
        Object clssArchive = mm.create(new FactCartridgeValue("Архив_классификаторов", bankId, Boolean.TRUE), "admin");
        Object role = mm.create(new RoleValue("reader", ""), "admin");
        // Gives the role the classifier read right in this bank; that right, not a table link, is
        // what grants KINDS.
        mm.create(new RoleParamValue("RIGHT_CLSS_READ", "true", (Integer) role, bankId), "admin");
        Object[] fds = new Object[3];
        String[] names = {"ROADS", "KINDS", "LOTS"};
        for (int i = 0; i < 3; i++) {
            Object table = mm.create(new TableValue(names[i], true, "", null, TableLogicalType.Oridinary), "admin");
            // Only KINDS, at index 1, goes to the classifier cartridge; ROADS and LOTS go to Main.
            mm.link(MetaObjectTypes.TABLE, table, MetaObjectTypes.FACTCARTRIDGE, i == 1 ? clss : info, "admin");
            if (i == 1) {
                // as the converter links a classifier: its cart and that cart's archive
                mm.link(MetaObjectTypes.TABLE, table, MetaObjectTypes.FACTCARTRIDGE, clssArchive, "admin");
            }
            fds[i] = mm.create(new FactDscrValue(names[i], true, 0, 0, 0, (Integer) table, null), "admin");
            // Only ROADS gets a role-to-table link with READ; LOTS gets no right from any source.
            if (i == 0) {
                mm.create(new LinkRoleToTable(role, table, bankId, Rights.READ, Boolean.TRUE), "admin");
            }
        }
        Object user = mm.create(new UserValue("ivan", "", ""), "admin");
        // The user receives rights only through this role.
        mm.link(MetaObjectTypes.USER, user, MetaObjectTypes.ROLE, role, "admin");

        // ROADS by its link, KINDS (a classifier) by the role's classifier right, LOTS not at all
        assertArrayEquals(new int[]{Rights.READ, Rights.READ, 0}, bean(bankId, user).getRightsOnFactDscrs(Rights.READ, fds));
    }
}
