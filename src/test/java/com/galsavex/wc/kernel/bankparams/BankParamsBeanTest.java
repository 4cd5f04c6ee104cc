/*
 * Builds a metamodel in a uniquely named in-memory H2 database in PostgreSQL mode, creates a bank
 * in it with no coordinate system table, and checks that BankParamsBean then offers only the
 * default CRS. The bean reaches the metamodel through CrsFactory, so the factory's instance for
 * this model and bank is handed the local manager by reflection before the bean is created.
 */
package com.galsavex.wc.kernel.bankparams;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The coordinate systems of a bank through the bank parameters bean, with the metamodel in an
 * in-memory database.
 */
class BankParamsBeanTest {

    @Test
    void aBankWithoutACrsTableShowsTheDefaultCrs() throws Exception {
        // nanoTime keeps the database name unique, so runs don't share an in-memory database.
        String model = "crs" + System.nanoTime();
        MetaModelServerManager mm = new MetaModelServerManager(model, "jdbc:h2:mem:" + model + ";MODE=PostgreSQL",
                new Properties(), null, null);
        try {
            mm.createStructures();
            Object bankId = mm.create(new BankValue("Town", 1, "Standard", null), "admin");
            // the server's metamodel manager of the model, which the factory asks for
            Field manager = CrsFactory.class.getDeclaredField("mmm");
            manager.setAccessible(true);
            // This has to happen before bean.create, which is when the bean asks the factory.
            manager.set(CrsFactory.getInstance(model, bankId), mm);
            BankParamsBean bean = new BankParamsBean();
            // The session proxy answers only getModel, with the model name; every other method
            // gives null.
            bean.create((SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{SessionInstanceInterface.class},
                    (proxy, method, args) -> method.getName().equals("getModel") ? model : null), model, bankId);

            // With no coordinate system table the list falls back to the default CRS alone, which
            // is also the bank's default.
            List<SC_CRS> shown = bean.getCrsListShow();
            assertEquals(1, shown.size());
            assertEquals(SC_CrsId.DEFAULT_CRS, shown.get(0).getId());
            assertEquals(SC_CrsId.DEFAULT_CRS, bean.getDefaultCrsId());
        } finally {
            // Closed in finally, so the database is released even when an assertion fails.
            mm.close();
        }
    }
}
