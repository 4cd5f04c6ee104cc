/*
 * Builds the command dispatcher for the semantic model. The constructor fills a name-to-invoker
 * table with one entry, SHOW_OBJECT mapped to ShowObject, and getInvokers exposes that table.
 */
package com.galsavex.wc.semantic.actions.simple;

import com.galsavex.wc.simple.GeeSimple;
import com.galsavex.wc.simple.GeeSimpleDispatcher;
import com.galsavex.wc.simple.GeeSimpleInvoker;
import com.galsavex.wc.util.HashMapString;

import java.util.Collections;
import java.util.Map;

/**
 * Реализация интерфейса {@link GeeSimple} для семантической модели.
 * 
 */
public class GeeSimpleSemantic extends GeeSimpleDispatcher implements GeeSimple {

    private Map<String, GeeSimpleInvoker> invokers;

    public GeeSimpleSemantic() {
        super();
        invokers = new HashMapString<GeeSimpleInvoker>();

        invokers.put("SHOW_OBJECT", new ShowObject());

        // After wrapping, any put on the returned map throws UnsupportedOperationException.
        invokers = Collections.unmodifiableMap(invokers);
    }

    protected Map<String, GeeSimpleInvoker> getInvokers() {
        return invokers;
    }
}
