package com.galsavex.wc.jdbc.mapinfo;

import com.galsavex.wc.jdbc.DbmsProperties;

/**
 * Mainfo DBMS properties description.
 * 
 *
 */
class MapInfoProperties implements DbmsProperties {
    /**
     * Index i of the names array pairs with index i of the defaults array, so both must keep the
     * same length and order.
     */
    private static final String[] graphicPropNames = new String[]{"path"};
    private static final String[] graphicPropDefs = new String[]{""};


    public String[] getGraphicPropertyNames() {
        return graphicPropNames;
    }

    public String[] getGraphicPropertyDefaults() {
        return graphicPropDefs;
    }

    public String[] getBankPropertyNames() {
        return null;  //TODO answer correct
    }

    public String[] getBankPropertyDefaults() {
        return null;  //TODO answer correct
    }

    public String getURL(final String[] p_param) {
        return null;  //TODO answer correct
    }

    public String[] parseURL(final String p_url) {
        return null;  //TODO answer correct
    }

    public Integer getUserIndex() {
        return null;  //TODO answer correct
    }

    public Integer getPasswordIndex() {
        return null;  //TODO answer correct
    }
}
