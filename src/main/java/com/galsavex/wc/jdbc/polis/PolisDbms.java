/*
 * Declares a DBMS variant whose only supported feature is GraphicDao. Every SQL, metadata and
 * structure accessor returns null. getGraphicDao hands out a new PolisGraphicDAO on each call.
 */
package com.galsavex.wc.jdbc.polis;

import com.galsavex.wc.graphicdao.GraphicDAO;
import com.galsavex.wc.jdbc.AbstractDbms;
import com.galsavex.wc.jdbc.BaseSQLGenerator;
import com.galsavex.wc.jdbc.BaseSQLParser;
import com.galsavex.wc.jdbc.DBFunctions;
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

public class PolisDbms extends AbstractDbms {

    /**
     * The supported set passed up holds just WcDbmsSupports.GraphicDao, and mapping and templates
     * go to AbstractDbms unchanged.
     */
    public PolisDbms(Map<String, String> mapping, List<Template> templates) {
        super(EnumSet.of(
                WcDbmsSupports.GraphicDao
                // все работает через GraphicDao
                                ),
                mapping, templates);
    }

    /**
     * Returns null, as do the other accessors down to getStructureDb, because no parser,
     * generator, functions, metadata driver or structure access exists for this DBMS.
     */
    public BaseSQLParser getParser() {
        return null;
    }

    public BaseSQLGenerator getGenerator() {
        return null;
    }

    public DBFunctions getDbFunctions() {
        return null;
    }

    public MetaDBInterface getMetaModelDbDriver(DataSource ds) {
        return null;
    }

    public BankStructInterface getBankStructInterface(Object bank) {
        return null;
    }

    public GraphicStructInterface getGraphicStructInterface(Object descriptor) {
        return null;
    }

    public StructureDB getStructureDb(Connection connection, int mode) {
        return null;
    }

    /**
     * Each call returns a fresh DAO, and initialize must be called on it before getMap.
     */
    public GraphicDAO getGraphicDao() {
        return new PolisGraphicDAO();
    }


}
