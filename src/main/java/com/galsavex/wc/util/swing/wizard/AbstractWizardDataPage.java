/*
 * Base for wizard page data keyed by an enum of parameters. assign has the other data load into a
 * temporary EnumMap-backed value set and then saves this object from that set. That way both sides
 * only need load and save. Listeners live in a transient list that fireLoad and fireSave notify.
 */
package com.galsavex.wc.util.swing.wizard;

import com.galsavex.wc.util.ParamValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Wizard page data that travels with the procedure's data (so it is serializable; the listeners
 * stay behind). assign copies through the page values: the other data is loaded into a set of
 * values and this data saved from them.
 */
public abstract class AbstractWizardDataPage<P extends Enum<P>> implements WizardDataPage<P>, Serializable {
    private static final long serialVersionUID = 1L;

    private final Class<P> paramClass;
    /**
     * Null until the first listener is added, and null again after deserialization since it is
     * transient, so every use checks for null.
     */
    private transient List<Listener> listeners;

    protected AbstractWizardDataPage(Class<P> paramClass) {
        this.paramClass = paramClass;
    }

    public Class<P> getParamClass() {
        return paramClass;
    }

    @Override
    public void assign(WizardDataPage<P> data) {
        MapValues values = new MapValues();
        data.load(values);
        save(values);
    }

    @Override
    public void addListener(Listener listener) {
        if (listeners == null)
            listeners = new ArrayList<Listener>();
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    protected void fireLoad() {
        if (listeners != null) {
            // Listeners are called on a copy, so a listener may add or remove listeners while
            // being told without breaking the loop.
            for (Listener l : new ArrayList<Listener>(listeners))
                l.loaded(this);
        }
    }

    protected void fireSave() {
        if (listeners != null) {
            for (Listener l : new ArrayList<Listener>(listeners))
                l.saved(this);
        }
    }

    /**
     * Page values kept in a map.
     */
    private class MapValues implements ParamValues<P> {
        private final Map<P, Object> map = new EnumMap<P, Object>(paramClass);

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getValue(P param) {
            return (T) map.get(param);
        }

        @Override
        public void setValue(P param, Object value) {
            map.put(param, value);
        }

        @Override
        @SafeVarargs
        public final void clearValues(P... params) {
            // With no arguments every value is cleared; otherwise only the listed parameters are
            // removed.
            if (params.length == 0)
                map.clear();
            for (P p : params)
                map.remove(p);
        }
    }
}
