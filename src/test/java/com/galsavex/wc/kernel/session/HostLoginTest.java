/*
 * Logs in against a running test host in two ordered steps that share one PostgreSQL schema,
 * created fresh in setUp and dropped in tearDown. Step 1 takes the admin form's route: a client
 * login followed by a lookup of the admin bean, first with a wrong password that must be refused,
 * then with the right one. It then creates the metamodel with a first user and checks that it sits
 * on the test's database. Step 2 depends on that user: a wrong password must be refused with an
 * EJBAccessException somewhere in the cause chain. The right one must get as far as the licence
 * check and fail there with code 22 wrapping the server's code 7.
 */
package com.galsavex.wc.kernel.session;

import apphost.TestHost;
import com.galsavex.wc.kernel.admin.AdminRemote;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.managemodel.MetamodelDatabaseConnectionInfo;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.wcexception.WCException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import javax.ejb.EJBAccessException;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The logins of the admin form (domain geeadmin, the host's users file: admin/admin) and of the
 * desktop (domain galsavex, the metamodel's users) against the host, as the login dialog makes them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HostLoginTest {
    /**
     * Null when the variable is unset; setUp then skips the whole class and tearDown does nothing.
     */
    private static final String URL = System.getenv("WC_TEST_PG_URL");

    @BeforeAll
    static void setUp() throws Exception {
        assumeTrue(URL != null, "WC_TEST_PG_URL is not set");
        // Dropping first clears any schema left behind by an earlier run, so the metamodel
        // creation in step 1 starts from an empty schema.
        schema("DROP SCHEMA IF EXISTS " + TestHost.SCHEMA + " CASCADE", "CREATE SCHEMA " + TestHost.SCHEMA);
        // The login dialog's JAAS entry "other": the client login module
        Class.forName("com.galsavex.wc.swing.dialog.LoginDialog");
    }

    @AfterAll
    static void tearDown() throws Exception {
        if (URL != null) {
            schema("DROP SCHEMA IF EXISTS " + TestHost.SCHEMA + " CASCADE");
        }
    }

    /**
     * Runs each statement in order on one connection to the raw server URL.
     */
    private static void schema(String... sql) throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            for (String q : sql) {
                s.execute(q);
            }
        }
    }

    /**
     * The client login comes first, so the naming lookup and admin.create run under that identity;
     * the first test expects a wrong password to surface from this method as EJBAccessException.
     */
    private static AdminRemote admin(String password) throws Exception {
        new LoginSource("admin", "gee", password, TestHost.address(), "other").login();
        final Properties env = new Properties();
        // Naming properties for the JNP naming client, pointed at the test host's address.
        env.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
        env.setProperty("java.naming.factory.url.pkgs", "org.jboss.naming:org.jnp.interfaces");
        env.setProperty("java.naming.provider.url", TestHost.address());
        final AdminRemote admin = (AdminRemote) PortableRemoteObject.narrow(
                new InitialContext(env).lookup("GEE_EJB3Beans/Admin/remote"), AdminRemote.class);
        admin.create();
        return admin;
    }

    @Test
    @Order(1)
    void theAdminLogsInWithTheUsersFileAndCreatesTheMetamodel() throws Exception {
        assertThrows(EJBAccessException.class, () -> admin("wrong"));
        final AdminRemote admin = admin("admin");
        // Creates the structures with a first user whose password goes through Math2.md5password;
        // step 2 logs in as this user, which is why the methods are ordered.
        admin.createStructures("user1", Math2.md5password("pass1"));
        assertEquals("1.0", admin.getMetaModelVersion().getVersion());
        // the connection the metamodel was made on: the test's database
        final MetamodelDatabaseConnectionInfo info = admin.getMetamodelDatabaseConnectionInfo();
        assertEquals("PostgreSQL", info.databaseProductName);
        // Query strings are stripped from both URLs before comparing, since the host's connection
        // may carry parameters that differ from the test's.
        assertEquals(URL.replaceAll("\\?.*", ""), info.url.replaceAll("\\?.*", ""));
    }

    @Test
    @Order(2)
    void theDesktopLoginChecksTheMetamodelUserAndEndsInTheLicenceRefusal() throws Exception {
        // login on the wrong password is not expected to fail by itself; the test expects the
        // refusal from getSessionInstance.
        final LoginSource wrong = new LoginSource("user1", "gee", "wrong", TestHost.address(), "other");
        wrong.login();
        final WCException refused = assertThrows(WCException.class,
                () -> SessionInstanceFactory.getSessionInstance(wrong, "InfoForms Pro"));
        // The refusal is matched by class name within the text of the cause chain, so it passes
        // however deeply it is wrapped; the same text serves as the failure message.
        assertTrue(causes(refused).contains(EJBAccessException.class.getName()), causes(refused));

        final LoginSource right = new LoginSource("user1", "gee", "pass1", TestHost.address(), "other");
        right.login();
        final WCException unlicensed = assertThrows(WCException.class,
                () -> SessionInstanceFactory.getSessionInstance(right, "InfoForms Pro"));
        assertEquals(22, unlicensed.getErrorCode());
        // among its causes, the server's licence refusal (code 7)
        Throwable cause = unlicensed.getCause();
        // Walks down the causes until a WCException with code 7 turns up; cause ends as null when
        // there is none.
        while (cause != null && !(cause instanceof WCException && ((WCException) cause).getErrorCode() == 7)) {
            cause = cause.getCause();
        }
        assertTrue(cause != null && cause.getMessage().contains("No license"), causes(unlicensed));
        right.logout();
    }

    /**
     * Writes one line per throwable, from e down through its causes, for use as an assertion
     * message.
     */
    private static String causes(Throwable e) {
        final StringBuilder sb = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            sb.append(t).append('\n');
        }
        return sb.toString();
    }
}
