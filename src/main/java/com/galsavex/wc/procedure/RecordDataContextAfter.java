/*
 * Holds what an AFTER trigger sees. The key, field values and graphic object are fixed at
 * construction, and the map is the same reference the caller passed, not a copy.
 */
package com.galsavex.wc.procedure;

import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Запись, которую триггер AFTER видит после ее изменения: ключ, значения полей по их
 * идентификаторам и графический объект.
 */
public class RecordDataContextAfter {
    @Nullable
    private final Object pk;
    @Nullable
    private final Map<Object, Object> values;
    @Nullable
    private final GraphicObject go;

    /**
     * The two-argument form leaves the graphic object null.
     */
    public RecordDataContextAfter(@Nullable Object pk, @Nullable Map<Object, Object> values) {
        this(pk, values, null);
    }

    public RecordDataContextAfter(@Nullable Object pk, @Nullable Map<Object, Object> values, @Nullable GraphicObject go) {
        this.pk = pk;
        this.values = values;
        this.go = go;
    }

    @Nullable
    public Object getPk() {
        return pk;
    }

    @Nullable
    public Map<Object, Object> getValues() {
        return values;
    }

    @Nullable
    public GraphicObject getGo() {
        return go;
    }
}
