/*
 * Lists the connection properties a DBMS needs as parallel arrays of names and defaults, in the
 * order getURL reads its values and parseURL returns them. User and password are found by index
 * into those arrays. Default methods let layers reuse the graphic properties and look up display
 * texts in a resource bundle, falling back to the property's own name.
 */
package com.galsavex.wc.jdbc;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Describes the connection properties of a DBMS: those of a bank, of a graphic cartridge and of
 * a layer, as parallel arrays of names and defaults.
 */
public interface DbmsProperties {

    String[] getGraphicPropertyNames();

    String[] getGraphicPropertyDefaults();

    String[] getBankPropertyNames();

    String[] getBankPropertyDefaults();

    /**
     * @return index of the user name among the properties, or null if there is none.
     */
    Integer getUserIndex();

    /**
     * @return index of the password among the properties, or null if there is none.
     */
    Integer getPasswordIndex();

    /**
     * Builds the connection url from property values given in the order of the names.
     */
    String getURL(String[] properties);

    /**
     * Splits a connection url into property values, the inverse of getURL.
     */
    String[] parseURL(String url);

    /**
     * Layer properties are the graphic ones unless a DBMS names its own.
     */
    default String[] getLayerGraphicPropertyNames() {
        // Overriding only the graphic arrays changes the layer ones too, unless these are
        // overridden as well.
        return getGraphicPropertyNames();
    }

    default String[] getLayerGraphicPropertyDefaults() {
        return getGraphicPropertyDefaults();
    }

    /**
     * Looks the property up in the DbmsProperties bundle; the property's own name when missing.
     */
    default String getLocalizedPropertyName(String property, Locale locale) {
        try {
            // A missing bundle and a missing key both raise MissingResourceException, so either
            // gives the raw property name.
            return ResourceBundle.getBundle("com.galsavex.wc.jdbc.DbmsProperties", locale).getString(property);
        } catch (MissingResourceException e) {
            return property;
        }
    }

    default String getLocalizedPropertyDescription(String property, Locale locale) {
        try {
            // The key is the property plus .description, e.g. host.description; if that is missing
            // the name lookup is used, which in turn falls back to host itself.
            return ResourceBundle.getBundle("com.galsavex.wc.jdbc.DbmsProperties", locale).getString(property + ".description");
        } catch (MissingResourceException e) {
            return getLocalizedPropertyName(property, locale);
        }
    }
}
