/*
 * Process-wide singleton that maps model, bank, layer and CRS to a layer's bounding rectangle.
 * Values are held through SoftReference, so the garbage collector may drop them under memory
 * pressure and a lookup then misses. Every method is synchronized on the single instance, which
 * guards the plain HashMap. A null CRS is stored and looked up as SC_CrsId.DEFAULT_CRS, so both
 * forms reach the same entry; the reset overloads clear everything or all CRS variants matching a
 * model, a model and bank, or a model, bank and layer.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Кэш для хранения границы графического слоя в ядре.
 */
public class LayerBoundCache {
    private static final LayerBoundCache instance = new LayerBoundCache();
    private final Map<Key, Reference<BoundRect>> cache = new HashMap<Key, Reference<BoundRect>>();

    private LayerBoundCache() {
    }

    public static LayerBoundCache getInstance() {
        return instance;
    }

    /**
     * Returns null both for an unknown key and for a value already cleared by the collector; a
     * cleared entry is removed at that point so dead references do not build up.
     */
    public synchronized BoundRect getLayerBound(@NotNull String model, @NotNull Object bankId,
                                                @NotNull Object layerId, @Nullable SC_CrsId crsId) {
        Key key = new Key(model, bankId, layerId, crsId == null ? SC_CrsId.DEFAULT_CRS : crsId);
        Reference<BoundRect> ref = cache.get(key);
        if (ref != null) {
            BoundRect bound = ref.get();
            if (bound == null) {
                cache.remove(key);
                return null;
            } else {
                return bound;
            }
        } else {
            return null;
        }
    }

    public synchronized void setLayerBound(@NotNull String model, @NotNull Object bankId, @NotNull Object layerId,
                                           @Nullable SC_CrsId crsId, @NotNull BoundRect bound) {
        Key key = new Key(model, bankId, layerId, crsId == null ? SC_CrsId.DEFAULT_CRS : crsId);
        // Replaces any earlier bound for the same key.
        cache.put(key, new SoftReference<BoundRect>(bound));
    }

    public synchronized void reset() {
        cache.clear();
    }

    public synchronized void reset(@NotNull String model) {
        // Removal goes through the key-set iterator, which is the allowed way to delete entries
        // while iterating a HashMap.
        Iterator<Key> it = cache.keySet().iterator();
        while (it.hasNext()) {
            Key key = it.next();
            if (key.model.equals(model)) {
                it.remove();
            }
        }
    }

    public synchronized void reset(@NotNull String model, @NotNull Object bankId) {
        Iterator<Key> it = cache.keySet().iterator();
        while (it.hasNext()) {
            Key key = it.next();
            if (key.bankId.equals(bankId) && key.model.equals(model)) {
                it.remove();
            }
        }
    }

    public synchronized void reset(@NotNull String model, @NotNull Object bankId, @NotNull Object layerId) {
        Iterator<Key> it = cache.keySet().iterator();
        while (it.hasNext()) {
            Key key = it.next();
            if (key.layerId.equals(layerId) && key.bankId.equals(bankId) && key.model.equals(model)) {
                it.remove();
            }
        }
    }

    /**
     * All four fields take part in equals and hashCode, so two bounds differing only by CRS are
     * separate entries.
     */
    private static final class Key {
        private String model;
        private Object bankId;
        private Object layerId;
        private SC_CrsId crsId;

        public Key(String model, Object bankId, Object layerId, SC_CrsId crsId) {
            this.model = model;
            this.bankId = bankId;
            this.layerId = layerId;
            this.crsId = crsId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            Key key = (Key) o;
            return model.equals(key.model) && bankId.equals(key.bankId) && layerId.equals(key.layerId) &&
                    crsId.equals(key.crsId);
        }

        @Override
        public int hashCode() {
            // Combines the four fields with multiplier 31, matching the fields compared in equals.
            int result = model.hashCode();
            result = 31 * result + bankId.hashCode();
            result = 31 * result + layerId.hashCode();
            result = 31 * result + crsId.hashCode();
            return result;
        }
    }
}
