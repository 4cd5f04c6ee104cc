/*
 * Checks that the metadata bean stores a document together with the fields that a config.xml
 * selects from it. The config is written to a temporary directory, which a bank parameter names.
 * The metamodel lives in H2 and holds a metadata table META with an ID, the document column MXML
 * and four text fields, plus a link table META_LINK. The session's data access is a proxy that
 * records every inserted field as table.field and answers 5 as the last inserted key. The recorded
 * map must equal exactly the document and the values the config found in it.
 */
package com.galsavex.wc.kernel.metadata;

import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsEjbInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleInsert;
import com.galsavex.wc.util.FieldTypes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Metadata documents written through the metadata bean: the bank's metadata table (in a metamodel
 * in memory) gets the document and the fields that the bank's config.xml finds in it. The session
 * (the application server's part) hands out the metamodel, the bank's parameters and a data access
 * that keeps the queries it is given.
 */
class MetadataFieldsTest {
    /**
     * The fields are found by XPath under the doc root. KEYS is a list joined with ", ", so two
     * key elements a and b give "a, b".
     */
    private static final String CONFIG = "<METADATA><ROOT>doc</ROOT><FIELDS>"
            + "<FIELD name=\"TITLE\" xpath=\"/doc/title\"/>"
            + "<FIELD name=\"KEYS\" xpath=\"/doc/key\" type=\"list\" delim=\", \"/>"
            + "<FIELD name=\"NOTE\" xpath=\"/doc/note\"/>"
            + "</FIELDS></METADATA>";

    /**
     * ORDINARY fields are strings and every other logical type is an integer, all with length 200.
     * For a foreign key, fk is the referenced table's id.
     */
    private static Object field(MetaModelServerManager mm, Object table, String name, FieldLogicalType type, Object fk)
            throws Exception {
        return mm.create(new TableFieldValue((Integer) table, name, "", true, false,
                type == FieldLogicalType.ORDINARY ? FieldTypes.STRING : FieldTypes.INTEGER, 200, type, fk), "admin");
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Object target, java.util.function.BiFunction<String, Object[], Object> answer) {
        // Unlike the proxies in the other tests, null means "not answered". The call is forwarded
        // only when the target implements the method's declaring interface, and a no-argument call
        // reaches the answer with null args.
        return (T) Proxy.newProxyInstance(MetadataFieldsTest.class.getClassLoader(), new Class[]{type}, (p, m, args) -> {
            Object res = answer.apply(m.getName(), args);
            if (res != null || target == null || !m.getDeclaringClass().isInstance(target)) {
                return res;
            }
            try {
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    @Test
    void theFieldsOfTheConfigurationAreWrittenBesideTheDocument(@TempDir Path config) throws Exception {
        // The bank parameter answers the directory path, and the config file inside it is named
        // config.xml.
        Files.write(config.resolve("config.xml"), CONFIG.getBytes(StandardCharsets.UTF_8));
        MetaModelServerManager mm = new MetaModelServerManager("md",
                "jdbc:h2:mem:md" + System.nanoTime() + ";MODE=PostgreSQL", new Properties(), null, null);
        mm.createStructures();
        Object bankId = mm.create(new BankValue("Town", 1, "Standard", null), "admin");
        Object cart = mm.create(new FactCartridgeValue("Facts", (Integer) bankId, false), "admin");
        // The Metadata logical type is what marks META as the metadata table.
        Object data = mm.create(new TableValue("META", true, "", null, TableLogicalType.Metadata), "admin");
        Object link = mm.create(new TableValue("META_LINK", true, "", null, TableLogicalType.Oridinary), "admin");
        mm.link(MetaObjectTypes.TABLE, data, MetaObjectTypes.FACTCARTRIDGE, cart, "admin");
        mm.link(MetaObjectTypes.TABLE, link, MetaObjectTypes.FACTCARTRIDGE, cart, "admin");
        field(mm, data, "ID", FieldLogicalType.PK_AUTO, null);
        for (String name : new String[]{"MXML", "TITLE", "KEYS", "NOTE", "OTHER"}) {
            field(mm, data, name, FieldLogicalType.ORDINARY, null);
        }
        field(mm, link, "ID", FieldLogicalType.PK_AUTO, null);
        // META_ID refers to META, giving META_LINK a foreign key to the metadata table.
        field(mm, link, "META_ID", FieldLogicalType.FK, data);
        field(mm, link, "TABLE_ID", FieldLogicalType.ORDINARY, null);
        field(mm, link, "OBJECT_ID", FieldLogicalType.ORDINARY, null);

        // Keys are "TABLE.FIELD". The comparison below is exact, so an insert recorded for
        // META_LINK or for NOTE or OTHER would fail it.
        Map<String, Object> written = new LinkedHashMap<String, Object>();
        MetaModelClientManager client = proxy(MetaModelClientManager.class, mm, (name, args) ->
                name.equals("hasAccessOnTable") ? Boolean.TRUE : null);
        BankParamsEjbInterface bankParams = proxy(BankParamsEjbInterface.class, null, (name, args) ->
                args[0] == BankParamConstant.GeeMetadataConfig ? config.toString() : null);
        DataAccessInterface dda = proxy(DataAccessInterface.class, null, (name, args) -> {
            if (name.equals("setQuery")) {
                // Every query given to the data access is cast to a simple insert, and each of its
                // fields and values is recorded.
                SQLSimpleInsert insert = (SQLSimpleInsert) args[0];
                for (int i = 0; i < insert.size(); i++) {
                    written.put(insert.getOrigTable() + "." + insert.getField(i).getField(), insert.getValue(i).getValue());
                }
            }
            // Every call except getLastInsertedPK answers null.
            return name.equals("getLastInsertedPK") ? 5 : null;
        });
        SessionInstanceInterface si = proxy(SessionInstanceInterface.class, null, (name, args) ->
                name.equals("getMetaModelManager") ? client : name.equals("getBankParamsLocal") ? bankParams
                        : name.equals("getDataAccessLocal") ? dda : null);
        MetadataBean bean = new MetadataBean();
        bean.create(si, bankId);

        // The document has a title and two keys but no note.
        bean.createMetadata("<doc><title>Roads</title><key>a</key><key>b</key></doc>");
        // NOTE is not in the document, OTHER not in the configuration: both are left out
        Map<String, Object> expected = new HashMap<String, Object>();
        expected.put("META.MXML", "<doc><title>Roads</title><key>a</key><key>b</key></doc>");
        expected.put("META.TITLE", "Roads");
        expected.put("META.KEYS", "a, b");
        assertEquals(expected, written);
    }
}
