/*
 * Runs the metamodel server manager against a live store built from its shipped structures, using
 * either a PostgreSQL schema or an H2 in-memory database in PostgreSQL mode. The setup gives every
 * test a fresh store before it runs. The tests then cover create, link and remove; reading objects
 * back by id, link and filter; how invalid objects are hidden; how unique and missing objects are
 * refused; and how ids are generated. The last test loads the factory's shipped settings and
 * checks which dbms instance a manager gets.
 */
package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.AspectValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserParamValue;
import com.galsavex.wc.util.FieldTypes;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The server manager on the shipped metamodel.sql: on the PostgreSQL server that WC_TEST_PG_URL
 * names (.ci/run starts one), each test in a schema of its own; without it in an in-memory database
 * in PostgreSQL mode.
 */
class MetaModelServerManagerTest {

    /**
     * Made anew for every test by createStructures, so no test sees another test's objects.
     */
    private MetaModelServerManager mm;

    @BeforeEach
    void createStructures() throws Exception {
        // The nanoTime suffix names a new in-memory database for each test, so the H2 stores never
        // share state.
        String url = "jdbc:h2:mem:mm" + System.nanoTime() + ";MODE=PostgreSQL";
        String server = System.getenv("WC_TEST_PG_URL");
        if (server != null && !server.isEmpty()) {
            // Each server run gets its own schema name, so tests on a shared server do not meet
            // each other's tables.
            String schema = "mm" + System.nanoTime();
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                st.execute("CREATE SCHEMA " + schema);
            }
            // The URL may already carry query parameters, so currentSchema is joined with & in
            // that case and with ? otherwise.
            url = server + (server.contains("?") ? "&" : "?") + "currentSchema=" + schema;
        }
        mm = new MetaModelServerManager("test", url, new Properties(), null, null);
        // The tables must exist before the first create, get or link call; every test relies on
        // this having run.
        mm.createStructures();
    }

    @Test
    void storesObjectsAndReadsThemThroughLinksAndFields() throws Exception {
        // The version comes from the structures that createStructures just built.
        assertEquals("1.0", mm.getMetaModelVersion().getVersion());
        Object modelId = mm.create(new ModelValue("Town", Boolean.TRUE), "admin");
        Object roads = mm.create(new AspectValue("Roads", Boolean.TRUE), "admin");
        Object parks = mm.create(new AspectValue("Parks", Boolean.TRUE), "admin");
        // The argument order is child type and id first, then parent type and id, as the
        // getChildIDsByLink and getParentIDsByLink checks below confirm.
        mm.link(MetaObjectTypes.ASPECT, roads, MetaObjectTypes.MODEL, modelId, "admin");
        mm.link(MetaObjectTypes.ASPECT, parks, MetaObjectTypes.MODEL, modelId, "admin");

        ModelValue model = (ModelValue) MetaObject.getMetaObject(MetaObjectTypes.MODEL, modelId, mm);
        assertEquals("Town", model.getName());
        // Children come back in the order they were linked: roads first, then parks.
        assertEquals(Arrays.asList(roads, parks), mm.getChildIDsByLink(MetaObjectTypes.MODEL, modelId, MetaObjectTypes.ASPECT));
        assertEquals(Arrays.asList(modelId), mm.getParentIDsByLink(MetaObjectTypes.ASPECT, parks, MetaObjectTypes.MODEL));

        // the attached list is reordered by linkUp
        mm.linkUp(mm.get(MetaObjectTypes.ASPECT, parks), model);
        // After linkUp of parks under the model, parks comes first.
        assertEquals(Arrays.asList(parks, roads), mm.getChildIDsByLink(MetaObjectTypes.MODEL, modelId, MetaObjectTypes.ASPECT));

        UserParamValue param = new UserParamValue("language", "", "ru", 7, "", "", "", false, false, true, false);
        mm.create(param, "admin");
        // The parameter is read back by user 7, its name and the same empty and false arguments it
        // was created with.
        UserParamValue read = UserParamValue.getUserParam(7, "language", "", false, mm);
        assertEquals("ru", read.getValue());
        assertEquals(true, read.isShowUser());

        // Removing the object also drops its link, so only parks stays attached to the model.
        mm.remove(MetaObjectTypes.ASPECT, roads);
        assertEquals(Arrays.asList(parks), mm.getChildIDsByLink(MetaObjectTypes.MODEL, modelId, MetaObjectTypes.ASPECT));
    }

    @Test
    void invalidObjectsAreShownOnlyWithShowAll() throws Exception {
        // Boolean.FALSE creates the descriptor as invalid, which the three checks below depend on.
        Object id = mm.create(new FactDscrValue("Old", Boolean.FALSE, 0, 0, 0, 0, 0), "admin");
        // A plain get yields null for an invalid object rather than throwing.
        assertNull(mm.get(MetaObjectTypes.FACTDSCR, id));
        assertEquals(0, mm.findAllMetaObjectIDs(MetaObjectTypes.FACTDSCR).size());
        // Wrapping the same manager in the show-all manager makes the hidden object readable
        // again.
        assertEquals("Old", new MetaModelShowAllManager(mm).get(MetaObjectTypes.FACTDSCR, id).getName());
    }

    @Test
    void uniqueFieldsAndMissingObjectsAreRefused() throws Exception {
        mm.create(new ModelValue("Town", Boolean.TRUE), "admin");
        // A second model with the same name is refused with the unique-violation code.
        MetaException e = assertThrows(MetaException.class, () -> mm.create(new ModelValue("Town", Boolean.TRUE), "admin"));
        assertEquals(MetaErrors.UNIQUE_VIOLATION, e.getErrorCode());

        ModelValue ghost = new ModelValue("Ghost", Boolean.TRUE);
        // Field 0 holds the object id, as the explicit-id test below shows; no object has id 99
        // here, so update reports not-found instead of inserting.
        ghost.setMetaObjectFieldValue(0, 99);
        e = assertThrows(MetaException.class, () -> mm.update(ghost, "admin"));
        assertEquals(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, e.getErrorCode());
    }

    @Test
    void explicitIdsDoNotCollideWithGeneratedOnes() throws Exception {
        ModelValue imported = new ModelValue("Imported", Boolean.TRUE);
        imported.setMetaObjectFieldValue(0, 5);
        assertEquals(5, mm.create(imported, "admin"));
        // On an empty store, after an explicit id of 5 the next generated id is 6 and not 1, so
        // later creates do not clash with imported ids.
        assertEquals(6, mm.create(new ModelValue("New", Boolean.TRUE), "admin"));
    }

    @Test
    void filtersSelectByFieldsOfTheType() throws Exception {
        Object a = mm.create(new AspectValue("A", Boolean.TRUE), "admin");
        mm.create(new AspectValue("B", Boolean.TRUE), "admin");
        Object c = mm.create(new AspectValue("C", Boolean.TRUE), "admin");
        // The generator is bound to the aspect type, so it only accepts field indexes that this
        // type has.
        FilterGenerator g = FilterGenerator.getInstance(MetaObjectTypes.ASPECT);
        List<Object> ids = mm.findIdsByFilter(MetaObjectTypes.ASPECT,
                g.or(g.genFieldEqualsString(AspectValue.NAME, "A"), g.genFieldEqualsString(AspectValue.NAME, "C")));
        // B matches neither equality, and the ids come back in creation order: a, then c.
        assertEquals(Arrays.asList(a, c), ids);
        // The aspect type has no field 9, so building a condition on it fails at once with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> g.genFieldEqualsConst(9, "x"));
    }

    @Test
    void aFactDescriptorIsFoundByItsUniqueKey() throws Exception {
        // The table needs an auto primary-key field, because the descriptor's unique name is built
        // from the table's key field.
        Integer roads = (Integer) mm.create(new TableValue("ROADS", Boolean.TRUE, "", null, TableLogicalType.Oridinary), "admin");
        mm.create(new TableFieldValue(roads, "ROADS_ID", "", true, false, FieldTypes.INTEGER, 0, FieldLogicalType.PK_AUTO, null), "admin");
        // two descriptors of the table, inner types 0 and 1
        Object[] ids = {mm.create(new FactDscrValue("Roads", Boolean.TRUE, 0, 0, 0, roads, 0), "admin"),
                mm.create(new FactDscrValue("Roads 1", Boolean.TRUE, 1, 0, 0, roads, 0), "admin")};
        for (Object id : ids) {
            // Builds the descriptor's unique key, then looks it up again using inner type 0; each
            // of the two descriptors must come back as itself.
            String key = FactDscrValue.getFactDscr(id, mm).getFactDscrUniqueName(0);
            FactDscrValue found = FactDscrValue.getFactDscrByPKTableFieldNameAndInnerType(key, 0, mm);
            // A failed lookup gives null instead of a NullPointerException, so the assertion
            // reports the mismatch with the key as its message.
            assertEquals(id, found == null ? null : found.getObjectId(), key);
        }
    }

    @Test
    void theShippedModelNamesADbmsThatTheFactoryHolds() throws Exception {
        Properties settings = new Properties();
        // The settings are read from the same resource the factory ships with, not from a copy.
        try (java.io.InputStream in = ServerManagerFactory.class.getResourceAsStream(ServerManagerFactory.SETTINGS_RESOURCE)) {
            settings.load(in);
        }
        // assertSame requires the manager to hold the very dbms instance that the factory
        // registered as Standard, not an equal one.
        assertSame(WcDbmsFactory.getInstance().getDbms("Standard"), new ServerManagerFactory(settings).getManager("gee").getDbms());
    }
}
