/*
 * One factory per model name lives in a static map handed out by getInstance. Within a factory,
 * caches are made lazily per bank, layer and CRS and are never removed. Each map is touched only
 * inside synchronized methods: the static map under the class lock, and a factory's cache map
 * under that factory's lock.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Object caches of the server shared by all sessions of one model: one cache a bank, layer and
 * target CRS. A changed object is reset in every CRS of its layer.
 */
public class CommonCacheGraphicSourceFactory {
    private static final Map<String, CommonCacheGraphicSourceFactory> instances = new HashMap<String, CommonCacheGraphicSourceFactory>();

    private final Map<List<Object>, CacheGraphicSource> caches = new HashMap<List<Object>, CacheGraphicSource>();

    /**
     * The lookup and insert share the class lock, so two threads asking for a new model get the
     * same factory.
     */
    public static synchronized CommonCacheGraphicSourceFactory getInstance(String model) {
        CommonCacheGraphicSourceFactory factory = instances.get(model);
        if (factory == null) {
            factory = new CommonCacheGraphicSourceFactory();
            instances.put(model, factory);
        }
        return factory;
    }

    public synchronized CacheGraphicSource getCacheGraphicSource(Object bankId, Object layerId, SC_CrsId crsId) {
        // Arrays.asList compares by elements, so equal ids from separate calls reach the same
        // cache.
        final List<Object> key = Arrays.asList(bankId, layerId, crsId);
        CacheGraphicSource cache = caches.get(key);
        if (cache == null) {
            // Its source is a memory source that holds nothing, so what is not cached comes back
            // null and CommonCacheGraphicSourceBean loads it under its own session and CRS.
            cache = new WeakCacheGraphicSource(new StrongCacheGraphicSource(bankId), bankId,
                    new WeakCacheGraphicSource.WeakObjectCache(true), false);
            caches.put(key, cache);
        }
        return cache;
    }

    public synchronized void resetObject(Object bankId, Object layerId, int graphId) {
        for (Iterator<Map.Entry<List<Object>, CacheGraphicSource>> it = caches.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<List<Object>, CacheGraphicSource> e = it.next();
            // Key positions follow the order built above, 0 bank and 1 layer, with the CRS at 2
            // left out of the match.
            if (e.getKey().get(0).equals(bankId) && e.getKey().get(1).equals(layerId)) {
                e.getValue().removeFromCache(graphId);
            }
        }
    }
}
