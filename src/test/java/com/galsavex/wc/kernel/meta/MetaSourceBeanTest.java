package com.galsavex.wc.kernel.meta;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The constructor's changes of the metamodel through the meta source bean, on the PostgreSQL server
 * that WC_TEST_PG_URL names (in a schema of its own), else in an in-memory database.
 */
class MetaSourceBeanTest {

    @Test
    void aFactDescriptionMadeInvalidTakesItsAttributesAlong() throws Exception {
        String url = "jdbc:h2:mem:ms" + System.nanoTime() + ";MODE=PostgreSQL";
        String schema = null;
        String server = System.getenv("WC_TEST_PG_URL");
        if (server != null && !server.isEmpty()) {
            url = server;
            schema = "ms" + System.nanoTime();
            try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                st.execute("CREATE SCHEMA " + schema);
            }
        }
        MetaModelServerManager mm = new MetaModelServerManager("test", url, new Properties(), schema, null);
        try {
            mm.createStructures();
            Object fdId = mm.create(new FactDscrValue("Roads", Boolean.TRUE, 0, 0, 0, 0, 0), "admin");
            Object attrId = mm.create(new FactDscrAttrValue((Integer) fdId, "Name", Boolean.TRUE, Boolean.TRUE, "NAME", 0, Boolean.FALSE), "admin");

            MetaSourceBean bean = new MetaSourceBean();
            bean.create((SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{SessionInstanceInterface.class},
                    (proxy, method, args) -> method.getName().equals("getUserName") ? "admin" : Boolean.TRUE), "test", null, null, true);
            Field manager = MetaSourceBean.class.getDeclaredField("_mmm");
            manager.setAccessible(true);
            manager.set(bean, mm);

            FactDscrValue fd = (FactDscrValue) mm.get(3, fdId, true);
            fd.setMetaObjectFieldValue(FactDscrValue.VALID, Boolean.FALSE);
            bean.update(fd);
            assertEquals(Boolean.FALSE, mm.get(4, attrId, true).getMetaObjectFieldValue(FactDscrAttrValue.VALID));
        } finally {
            mm.close();
            if (schema != null) {
                try (Connection c = DriverManager.getConnection(server); Statement st = c.createStatement()) {
                    st.execute("DROP SCHEMA " + schema + " CASCADE");
                }
            }
        }
    }
}
