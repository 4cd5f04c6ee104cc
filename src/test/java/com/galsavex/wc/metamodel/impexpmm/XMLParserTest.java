/*
 * Saves a metamodel through XMLParser and checks the output in two ways. loadAll into a second
 * fresh model must rebuild the roles, the user's role link, the role parameter and the bank with
 * its group. saveRights for one bank must list only the table fields that carry a right. Each
 * model comes from fresh(), which uses a new PostgreSQL schema when the variable is set and a new
 * in-memory H2 database otherwise. The ErrorDialog stubs make errors visible: the first collects
 * them for an empty-list check, the second turns any of them into an AssertionError.
 */
package com.galsavex.wc.metamodel.impexpmm;

import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankGroupValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTableField;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.RoleParamValue;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.util.ErrorDialog;
import com.galsavex.wc.util.FieldTypes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The constructor's "save metamodel with banks" and "load metamodel" on two models whose
 * structures the admin form made, on the PostgreSQL server that WC_TEST_PG_URL names (a schema
 * each), else in in-memory databases.
 */
class XMLParserTest {

    @Test
    void aSavedMetamodelLoadsWholeIntoAFreshModel() throws Exception {
        MetaModelServerManager source = fresh();
        // Beside fresh()'s admin, the source gets a second role with a parameter, a user linked to
        // that role and a model with a grouped bank; the load must reproduce each of them.
        Object editor = source.create(new RoleValue("editor", null, Boolean.TRUE), "root");
        source.create(new RoleParamValue("RIGHT_CHANGE_MM", "true", (Integer) editor, 0), "root");
        Object ivan = source.create(new UserValue("ivan", "x", null, Boolean.TRUE, "meta"), "root");
        source.link(MetaObjectTypes.USER, ivan, MetaObjectTypes.ROLE, editor, "root");
        Object model = source.create(new ModelValue("gee", Boolean.TRUE), "root");
        Object group = source.create(new BankGroupValue("Land"), "root");
        source.create(new BankValue("Parcels", (Integer) model, "Standard", group), "root");

        // Errors are collected instead of shown, so one list catches problems from both the save
        // and the load, and it is compared to an empty list at the end.
        List<Throwable> errors = new ArrayList<Throwable>();
        ErrorDialog dialog = new ErrorDialog() {
            public void showError(Throwable ex) {
                errors.add(ex);
            }

            public void showError(Throwable ex, String message) {
                errors.add(ex);
            }
        };
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        new XMLParser(source, dialog).saveAll(saved);
        MetaModelServerManager target = fresh();
        // The target is a separate fresh model, so everything it holds beyond its own admin role
        // and root user must come from the saved stream.
        new XMLParser(target, dialog).loadAll(new ByteArrayInputStream(saved.toByteArray()));

        assertEquals(new ArrayList<Throwable>(), errors);
        // Two roles means fresh()'s admin plus the loaded editor; the load must not add the saved
        // admin role a second time.
        assertEquals(2, target.findAllMetaObjectIDs(MetaObjectTypes.ROLE).size());
        // The loaded user is looked up by value and its role through the user-role link, since ids
        // differ between the two models.
        Object loadedIvan = target.findIdsByFieldValues(MetaObjectTypes.USER, 1, "ivan").get(0);
        Object loadedEditor = target.getParentIDsByLink(MetaObjectTypes.USER, loadedIvan, MetaObjectTypes.ROLE).get(0);
        assertEquals("editor", MetaObject.getMetaObject(MetaObjectTypes.ROLE, loadedEditor, target).getName());
        assertEquals(1, RoleValue.getRole(loadedEditor, target).getRoleParams().size());
        // The target holds only the loaded bank, so the first bank id is that bank.
        BankValue bank = (BankValue) MetaObject.getMetaObject(MetaObjectTypes.BANK,
                target.findAllMetaObjectIDs(MetaObjectTypes.BANK).get(0), target);
        assertEquals("Land", bank.getBankGroup().getName());
    }

    @Test
    void theSavedRightsHoldOnlyTheFieldsThatHaveRights() throws Exception {
        MetaModelServerManager source = fresh();
        Object editor = source.create(new RoleValue("editor", null, Boolean.TRUE), "root");
        Object model = source.create(new ModelValue("gee", Boolean.TRUE), "root");
        Object group = source.create(new BankGroupValue("Land"), "root");
        Object bank = source.create(new BankValue("Parcels", (Integer) model, "Standard", group), "root");
        Integer roads = (Integer) source.create(new TableValue("ROADS", Boolean.TRUE, "", null, TableLogicalType.Oridinary), "root");
        Object name = source.create(new TableFieldValue(roads, "NAME", "", true, false, FieldTypes.STRING, 0, FieldLogicalType.ORDINARY, null), "root");
        source.create(new TableFieldValue(roads, "KIND", "", true, false, FieldTypes.STRING, 0, FieldLogicalType.ORDINARY, null), "root");
        // Only NAME gets a field right; KIND has none, so the saved rights must leave it out.
        source.create(new LinkRoleToTable(editor, roads, bank, Rights.READ, LinkRoleToTable.RIGHTVAL_TF), "root");
        source.create(new LinkRoleToTableField(editor, name, bank, Rights.READ), "root");

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Here any reported error fails the test at once, as an AssertionError thrown from the
        // dialog.
        new XMLParser(source, new ErrorDialog() {
            public void showError(Throwable ex) {
                throw new AssertionError(ex);
            }

            public void showError(Throwable ex, String message) {
                throw new AssertionError(ex);
            }
        }).saveRights(saved, bank);
        // The bytes are decoded as UTF-16, the encoding saveRights is expected to write, before
        // the text is searched.
        String xml = saved.toString("UTF-16");
        assertTrue(xml.contains("TABLEFIELDNAME=\"NAME\""), xml);
        assertFalse(xml.contains("TABLEFIELDNAME=\"KIND\""), xml);
    }

    /**
     * A model as the admin form's "create structures" leaves it: the structures, the role admin
     * with a right and the user root in it.
     */
    private static MetaModelServerManager fresh() throws Exception {
        // The H2 URL is the default; a set server URL replaces it with a new schema named by
        // nanoTime, joined with & or ? depending on whether the URL already has a query string.
        String url = "jdbc:h2:mem:xp" + System.nanoTime() + ";MODE=PostgreSQL";
        String server = System.getenv("WC_TEST_PG_URL");
        if (server != null && !server.isEmpty()) {
            String schema = "xp" + System.nanoTime();
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                // Only the schema is created here; its tables come from createStructures below.
                st.execute("CREATE SCHEMA " + schema);
            }
            url = server + (server.contains("?") ? "&" : "?") + "currentSchema=" + schema;
        }
        MetaModelServerManager mm = new MetaModelServerManager("test", url, new Properties(), null, null);
        mm.createStructures();
        // The admin role with RIGHT_CHANGE_MM and the root user linked to it; both tests create
        // every object as root.
        Object admin = mm.create(new RoleValue("admin", null, Boolean.TRUE), "root");
        mm.create(new RoleParamValue("RIGHT_CHANGE_MM", "true", (Integer) admin, 0), "root");
        Object root = mm.create(new UserValue("root", "x", null, Boolean.TRUE, "meta"), "root");
        mm.link(MetaObjectTypes.USER, root, MetaObjectTypes.ROLE, admin, "root");
        return mm;
    }
}
