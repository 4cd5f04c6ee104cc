/*
 * Checks, for each listed resource family, that every key defined directly in its Russian class
 * also resolves when the family is loaded for English. The Russian class is built on its own
 * through the control's newBundle, so no parent adds keys to it. The English lookup goes through
 * getBundle and so walks from the _en class to the base class. Misses from all families are
 * gathered into one list, so a single failure reports every absent key at once.
 */
package com.galsavex.wc.constructor2.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/**
 * The English family of each bundle (its _en class over the base class) holds every key of the
 * Russian class, so the programs open in a locale other than Russian.
 */
class BaseBundlesTest {

    /**
     * Fully qualified base names of class-based bundle families; each is looked up with the
     * Russian locale below, and its Russian keys are the ones checked.
     */
    private static final String[] FAMILIES = {
            "com.galsavex.wc.constructor2.resources.Constants",
            "com.galsavex.wc.sqleditor.resources.Constants",
            "com.galsavex.wc.semantic.resources.Constants",
            "com.galsavex.wc.graphic2.resource.Constants",
            "com.galsavex.wc.graphic2.manager.main.Resources",
            "com.galsavex.wc.graphicrender.linefill.Constants",
    };

    @Test
    void englishFamilyHoldsEveryKeyOfTheRussianClass() throws Exception {
        // Without the fallback to the default locale, a family with no _en class (the SQL
        // editor's) is read from its base class even where the default locale is Russian.
        ResourceBundle.Control control = ResourceBundle.Control.getNoFallbackControl(
                ResourceBundle.Control.FORMAT_CLASS);
        // Entries of the form "family: key", one for every Russian key that the English chain
        // cannot resolve.
        List<String> missing = new ArrayList<>();
        for (String family : FAMILIES) {
            // The Russian class alone, without its parent, so only its own keys are listed.
            ResourceBundle russian = control.newBundle(family, new Locale("ru"), "java.class",
                    getClass().getClassLoader(), false);
            ResourceBundle english = ResourceBundle.getBundle(family, Locale.ENGLISH, control);
            for (String key : russian.keySet()) {
                try {
                    // getObject also searches the parent bundles, so a key found only in the base
                    // class counts as present.
                    english.getObject(key);
                } catch (MissingResourceException e) {
                    missing.add(family + ": " + key);
                }
            }
        }
        // Comparing with an empty list puts every missing entry into the failure message.
        assertEquals(List.of(), missing);
    }
}
