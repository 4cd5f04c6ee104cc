/*
 * Gives static access to the session user's name and stored user properties. It also caches three
 * GUI settings strings: loadUserProperties fills them from the session and saveUserProperties
 * writes them back under the same keys. Every method prints and swallows session errors instead of
 * throwing.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.graphic2.manager.main.Graph;

public class UserInfo
{
    /**
     * Each field holds the raw string stored under its gr_gui key, or null until loaded or when
     * the property is absent.
     */
    public static String optionValues;
    public static String printSettings;
    public static String generalParameters;
    
    public static String getUserName() {
        return Graph.it().getSessionInstance().getUserName();
    }
    
    public static String loadProperty(final String propName, final String propDefault) {
        String prop = propDefault;
        try {
            prop = Graph.it().getSessionInstance().getUserProperty(propName, propDefault);
            // A null from the session, or any failure, yields the default.
            if (prop == null) {
                prop = propDefault;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return prop;
    }
    
    public static void saveUserProperty(final String propName, final String propValue) {
        try {
            Graph.it().getSessionInstance().setUserProperty(propName, propValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void loadUserProperties() {
        try {
            // A failure partway through leaves the earlier fields updated and the later ones
            // unchanged.
            UserInfo.optionValues = Graph.it().getSessionInstance().getUserProperty("gr_guiOptionValues", null);
            UserInfo.printSettings = Graph.it().getSessionInstance().getUserProperty("gr_guiPrintSettings", null);
            UserInfo.generalParameters = Graph.it().getSessionInstance().getUserProperty("gr_guiGeneralParameters", null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void saveUserProperties() {
        try {
            Graph.it().getSessionInstance().setUserProperty("gr_guiOptionValues", UserInfo.optionValues);
            Graph.it().getSessionInstance().setUserProperty("gr_guiPrintSettings", UserInfo.printSettings);
            Graph.it().getSessionInstance().setUserProperty("gr_guiGeneralParameters", UserInfo.generalParameters);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
