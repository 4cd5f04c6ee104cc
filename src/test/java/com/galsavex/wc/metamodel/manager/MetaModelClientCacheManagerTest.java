package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.securitymodel.Rights;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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

    @Test
    void layerRightsAskedWhileTheSameQueryRunsComeFromTheCache() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        MetaModelClientCacheManager cache = new MetaModelClientCacheManager(source((proxy, method, args) -> {
            calls.incrementAndGet();
            asked.countDown();
            answer.await(5, TimeUnit.SECONDS);
            return new int[] {Rights.READ};
        }));
        Object[] ids = {7};
        Runnable query = () -> {
            try {
                cache.getRightsOnLayers(Rights.READ, ids);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
        Thread first = new Thread(query);
        first.start();
        asked.await(5, TimeUnit.SECONDS);
        Thread second = new Thread(query);
        second.start();
        // The second query either waits for the first or goes on to the source itself.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (second.getState() != Thread.State.BLOCKED && calls.get() < 2 && System.nanoTime() < end) {
            Thread.sleep(1);
        }
        answer.countDown();
        first.join();
        second.join();
        assertEquals(1, calls.get());
    }
}
