/*
 * Describes a MapInfo source whose capability set holds only the graphic DAO, and passes the
 * caller's properties and templates unchanged to the base class. Graphic data access goes through
 * a MIF file DAO, and property metadata goes through MapInfoProperties. Both getters build a fresh
 * instance on every call, so callers never share an instance through them.
 */
package com.galsavex.wc.jdbc.mapinfo;

import com.galsavex.wc.graphicdao.GraphicDAO;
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
import com.galsavex.wc.jdbc.importexport.mapinfodif.MapInfoMifFileGraphicDAO;
import com.galsavex.wc.util.constants.WcDbmsSupports;

import java.sql.Connection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * MapInfo TAB  DBMS.
 *
 */
public class MapInfoDbms extends AbstractDbms {
    public MapInfoDbms(final Map<String, String> p_props, final List<Template> p_templates) {
        // The capability set passed to the base class contains GraphicDao alone.
        super(EnumSet.of(WcDbmsSupports.GraphicDao), p_props, p_templates);
    }

    public BaseSQLParser getParser() {
        return null;  //TODO answer correct
    }

    public BaseSQLGenerator getGenerator() {
        return null;  //TODO answer correct
    }

    public DBFunctions getDbFunctions() {
        return null;  //TODO answer correct
    }

    public MetaDBInterface getMetaModelDbDriver(final DataSource p_dateSource) {
        return null;  //TODO answer correct
    }

    public BankStructInterface getBankStructInterface(final Object p_connection) {
        return null;  //TODO answer correct
    }

    public GraphicStructInterface getGraphicStructInterface(final Object p_connection) {
        return null;  //TODO answer correct
    }

    public StructureDB getStructureDb(final Connection p_cursor, final int p_driverCode) {
        return null;  //TODO answer correct
    }

    @Override
    public GraphicDAO getGraphicDao() {
        // A new DAO is created on every call, so no two callers receive the same instance.
        return new MapInfoMifFileGraphicDAO();
    }

    @Override
    public DbmsProperties getProperties() {
        // MapInfoProperties declares a single graphic property, path, whose default is an empty
        // string.
        return new MapInfoProperties();
    }
}
