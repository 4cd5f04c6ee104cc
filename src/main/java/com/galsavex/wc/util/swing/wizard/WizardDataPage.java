/*
 * Contract for the data behind a parameter page. load and save move values between the data and a
 * ParamValues set, and assign copies from another data object. Listeners hear of loads and saves.
 */
package com.galsavex.wc.util.swing.wizard;

import com.galsavex.wc.util.ParamValues;

/**
 * The data behind a wizard page of parameters P: load puts the data into the page's values, save
 * takes them back.
 */
public interface WizardDataPage<P> {

    void load(ParamValues<P> values);

    void save(ParamValues<P> values);

    /**
     * Takes over the page values of the other data.
     */
    void assign(WizardDataPage<P> data);

    void addListener(Listener listener);

    void removeListener(Listener listener);

    /**
     * Told after the data was loaded into a page or saved from it.
     */
    interface Listener {
        void loaded(WizardDataPage<?> data);

        void saved(WizardDataPage<?> data);
    }
}
