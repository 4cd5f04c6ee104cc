/*
 * Checks that a metamodel map whose session returns no bank parameters comes out of initCRS with
 * no coordinate system at all, rather than the default one.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The coordinate system of a map whose bank has no parameters on the server.
 */
class MMapTest {

    @Test
    void aBankWithoutParametersLeavesTheSystemUnset() throws Exception {
        // the session keeps no user properties and finds no bank parameters
        SessionInstanceInterface si = (SessionInstanceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SessionInstanceInterface.class}, (p, m, args) -> m.getName().equals("getUserProperty") ? args[1] : null);
        // A MetaModel source, unlike the standalone maps elsewhere; the session proxy returns null
        // for getBankParamsRemote, as for every method other than getUserProperty.
        MMap map = MMap.getInstance(LayerSourceType.MetaModel, si, null, null, 0, 1, false);
        map.initCRS(null, null);
        // With no bank parameters to read a system from, the current CRS stays null.
        assertNull(map.getCurrentCRS());
    }
}
