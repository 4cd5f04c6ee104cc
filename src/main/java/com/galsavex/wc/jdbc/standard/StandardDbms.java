/*
 * Declares what the standard DBMS supports and hands out its components, a new instance on every
 * call. The supported set is passed to AbstractDbms along with the settings and templates.
 * getProperty, used for the settings, is inherited.
 */
package com.galsavex.wc.jdbc.standard;

import com.galsavex.wc.graphicdao.GraphicDAO;
import com.galsavex.wc.jdbc.AbstractDbms;
import com.galsavex.wc.jdbc.BaseSQLGenerator;
import com.galsavex.wc.jdbc.BaseSQLParser;
import com.galsavex.wc.jdbc.CrsCalculator;
import com.galsavex.wc.jdbc.DBFunctions;
import com.galsavex.wc.jdbc.DbmsProperties;
import com.galsavex.wc.jdbc.MetaDBInterface;
import com.galsavex.wc.jdbc.Template;
import com.galsavex.wc.jdbc.bankmodify.BankStructInterface;
import com.galsavex.wc.jdbc.bankmodify.GraphicStructInterface;
import com.galsavex.wc.jdbc.bankmodify.StructureDB;
import com.galsavex.wc.util.constants.WcDbmsSupports;

import java.sql.Connection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The standard DBMS: banks over JDBC in standard SQL, as PostgreSQL runs it. It parses and
 * generates SQL, holds fact data and the graphics of its layers (StandardGraphicDAO) and computes
 * their bounds in a bank's CRSs; structure changes are other DBMSs' jobs.
 * Settings: "correctUpdateCount" and "lockNeedNewConnection" (true when not set).
 */
public class StandardDbms extends AbstractDbms {

    public StandardDbms(Map<String, String> props, List<Template> templates) {
        // Metamodel and structure work are left out of this set, and their four getters below
        // throw UnsupportedOperationException.
        super(EnumSet.of(WcDbmsSupports.Parser, WcDbmsSupports.Generator, WcDbmsSupports.BankDb,
                WcDbmsSupports.GraphicDao, WcDbmsSupports.CrsCalculator),
                props, templates);
    }

    @Override
    public DbmsProperties getProperties() {
        // A fresh StandardProperties on each call; this class caches nothing.
        return new StandardProperties();
    }

    public BaseSQLParser getParser() {
        return new StandardSQLParser();
    }

    /**
     * A new generator each call: a generator holds the constant list and table access of one
     * generation.
     */
    public BaseSQLGenerator getGenerator() {
        return new StandardSQLGenerator();
    }

    public DBFunctions getDbFunctions() {
        // Each setting defaults to "true" and is parsed by Boolean.parseBoolean. An unset setting
        // or "TRUE" gives true, and any other text, such as "yes" or "1", gives false.
        return new DBFunctions(Boolean.parseBoolean(getProperty("correctUpdateCount", "true")),
                Boolean.parseBoolean(getProperty("lockNeedNewConnection", "true")));
    }

    public MetaDBInterface getMetaModelDbDriver(DataSource ds) {
        throw new UnsupportedOperationException();
    }

    public BankStructInterface getBankStructInterface(Object connection) {
        throw new UnsupportedOperationException();
    }

    public GraphicStructInterface getGraphicStructInterface(Object connection) {
        throw new UnsupportedOperationException();
    }

    public StructureDB getStructureDb(Connection connection, int mode) {
        throw new UnsupportedOperationException();
    }

    public GraphicDAO getGraphicDao() {
        // The DAO comes back uninitialized: initialize must be called with a session, cartridge
        // and layer before any other method, as StandardCrsCalculator does.
        return new StandardGraphicDAO();
    }

    @Override
    public CrsCalculator getCrsCalculator() {
        // StandardCrsCalculator has no fields, so each returned calculator depends only on the
        // arguments of its call.
        return new StandardCrsCalculator();
    }
}
