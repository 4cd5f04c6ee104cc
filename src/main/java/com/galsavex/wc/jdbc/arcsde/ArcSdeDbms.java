/*
 * Declares the ArcSDE backend as a DBMS that offers graphic access alone: the constructor
 * registers GraphicDao as its only supported feature, getGraphicDao and getProperties build fresh
 * ArcSdeGraphicDao and ArcSdeProperties objects on every call, and each SQL, structure and
 * metadata accessor throws UnsupportedOperationException.
 */
package com.galsavex.wc.jdbc.arcsde;

import com.galsavex.wc.jdbc.AbstractDbms;
import com.galsavex.wc.jdbc.BaseSQLGenerator;
import com.galsavex.wc.jdbc.BaseSQLParser;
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

public class ArcSdeDbms extends AbstractDbms {

    public ArcSdeDbms(Map<String,String> pref,List<Template> templates) {
        // The support set handed to AbstractDbms holds the single value GraphicDao, which matches
        // the accessors below: only the graphic DAO and the properties are served.
        super(EnumSet.of(
                WcDbmsSupports.GraphicDao
        ), pref, templates);
    }

    @Override
    public ArcSdeGraphicDao getGraphicDao() {
        // A new DAO on each call. It has no connection until its initialize method runs, so it
        // must be initialized before any read or closeDAO.
        return new ArcSdeGraphicDao();
    }

    @Override
    public DbmsProperties getProperties() {
        return new ArcSdeProperties();
    }

    @Override
    public BaseSQLParser getParser() {
        // Parser, generator, functions and the structure and metadata drivers here and below all
        // throw, so callers must reach this backend through the graphic DAO alone.
        throw new UnsupportedOperationException();
    }

    @Override
    public BaseSQLGenerator getGenerator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DBFunctions getDbFunctions() {
        throw new UnsupportedOperationException();
    }

    @Override
    public BankStructInterface getBankStructInterface(Object connection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public GraphicStructInterface getGraphicStructInterface(Object connection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public MetaDBInterface getMetaModelDbDriver(DataSource ds) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StructureDB getStructureDb(Connection connection, int mode) {
        throw new UnsupportedOperationException();
    }
}
