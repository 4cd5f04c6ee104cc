package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.securitymodel.Rights;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The client cache of access rights over a source stand-in.
 */
class MetaModelClientCacheManagerTest {

    private static MetaModelClientManager source(InvocationHandler handler) {
        return (MetaModelClientManager) Proxy.newProxyInstance(MetaModelClientManager.class.getClassLoader(),
                new Class<?>[] {MetaModelClientManager.class}, handler);
    }

    @Test
    void idArraysWithTheSameHashKeepTheirOwnRights() throws Exception {
        // The source gives each id its own value as its rights.
        MetaModelClientCacheManager cache = new MetaModelClientCacheManager(source((proxy, method, args) ->
                Arrays.stream((Object[]) args[1]).mapToInt(id -> (Integer) id).toArray()));
        Object[] first = {1, 0};
        Object[] second = {0, 31};
        assertEquals(Arrays.hashCode(first), Arrays.hashCode(second));
        assertArrayEquals(new int[] {1, 0}, cache.getRightsOnFactDscrAttrs(Rights.READ, first));
        assertArrayEquals(new int[] {0, 31}, cache.getRightsOnFactDscrAttrs(Rights.READ, second));
        assertArrayEquals(new int[] {1, 0}, cache.getRightsOnFactDscrs(Rights.READ, first));
        assertArrayEquals(new int[] {0, 31}, cache.getRightsOnFactDscrs(Rights.READ, second));
        assertArrayEquals(new int[] {1, 0}, cache.getRightsOnLayers(Rights.READ, first));
        assertArrayEquals(new int[] {0, 31}, cache.getRightsOnLayers(Rights.READ, second));
    }
}
