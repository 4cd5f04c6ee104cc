/*
 * Describes the ArcSDE connection settings: five graphic property names with defaults, the
 * positions of the user and password entries, and null for bank properties and URL handling.
 */
package com.galsavex.wc.jdbc.arcsde;

import com.galsavex.wc.jdbc.DbmsProperties;

/**
 * Contains properties for ArcSDE
 */
public class ArcSdeProperties implements DbmsProperties {

    /**
     * These keys are the same ones initialize reads from the cartridge. The defaults line up by
     * position, so port defaults to 5151 and the others to empty strings.
     */
    private static final String[] graphicPropNames = {"server", "port", "database", "user", "password"};
    private static final String[] graphicPropDefs = {"", "5151", "", "", ""};

    public String[] getGraphicPropertyNames() {
        return graphicPropNames;
    }

    public String[] getGraphicPropertyDefaults() {
        return graphicPropDefs;
    }

    public String[] getBankPropertyNames() {
        return null;
    }

    public String[] getBankPropertyDefaults() {
        return null;
    }

    /**
     * Positions in graphicPropNames: 3 is "user" and 4 is "password".
     */
    public Integer getUserIndex() {
        return 3;
    }

    public Integer getPasswordIndex() {
        return 4;
    }

    public String getURL(String[] properties) {
        return null;
    }

    public String[] parseURL(String url) {
        return null;
    }

}
