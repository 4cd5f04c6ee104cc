/*
 * Supplies the PostgreSQL connection settings of the standard DBMS as parallel arrays of names and
 * defaults, and turns bank values into a JDBC url and back. getURL and parseURL both use the order
 * host, port, database of the bank names, so an array parsed from a url can be passed straight
 * back to getURL.
 */
package com.galsavex.wc.jdbc.standard;

import com.galsavex.wc.jdbc.DbmsProperties;

/**
 * Connection properties of a bank of the standard DBMS: host, port and database of a PostgreSQL
 * server, making the url jdbc:postgresql://host:port/database; user and password go with the
 * connection properties, not the url. Graphic properties, of a cartridge or a layer: the table of
 * the objects and whether versions are archived (StandardGraphicDAO).
 */
class StandardProperties implements DbmsProperties {
    private static final String PREFIX = "jdbc:postgresql://";
    /**
     * Names and defaults are read together by index, so each pair of arrays must keep the same
     * order and length; getURL and parseURL rely on host, port and database sitting at 0, 1 and 2.
     */
    private static final String[] bankPropNames = {"host", "port", "database"};
    private static final String[] bankPropDefs = {"localhost", "5432", ""};
    private static final String[] graphicPropNames = {"table", "archive"};
    private static final String[] graphicPropDefs = {"WC_GRAPHIC", "false"};

    /**
     * The static arrays themselves are returned, not copies, so callers must treat them as
     * read-only.
     */
    public String[] getGraphicPropertyNames() {
        return graphicPropNames;
    }

    public String[] getGraphicPropertyDefaults() {
        return graphicPropDefs;
    }

    public String[] getBankPropertyNames() {
        return bankPropNames;
    }

    public String[] getBankPropertyDefaults() {
        return bankPropDefs;
    }

    public Integer getUserIndex() {
        return null;
    }

    public Integer getPasswordIndex() {
        return null;
    }

    /**
     * @param properties host, port, database; an empty port is left out.
     */
    public String getURL(String[] properties) {
        String port = properties[1] == null || properties[1].isEmpty() ? "" : ":" + properties[1];
        return PREFIX + properties[0] + port + "/" + properties[2];
    }

    /**
     * @return host, port, database of the url, or null when it is not a url of this form.
     */
    public String[] parseURL(String url) {
        if (url == null || !url.startsWith(PREFIX)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        int slash = rest.indexOf('/');
        String hostPort = slash < 0 ? rest : rest.substring(0, slash);
        String database = slash < 0 ? "" : rest.substring(slash + 1);
        int q = database.indexOf('?');
        if (q >= 0) {
            database = database.substring(0, q);
        }
        int colon = hostPort.lastIndexOf(':');
        return new String[]{colon < 0 ? hostPort : hostPort.substring(0, colon),
                colon < 0 ? "" : hostPort.substring(colon + 1), database};
    }
}
