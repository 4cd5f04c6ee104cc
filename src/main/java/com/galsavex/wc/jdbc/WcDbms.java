/*
 * Describes one DBMS as the server uses it: its SQL parser and generator, JDBC helpers, structure
 * and graphic accessors, rewrite templates and connection opening. WcDbmsFactory creates
 * implementations by reflection through a public (Map, List<Template>) constructor and keeps one
 * instance per name, so every caller of a name shares the same object. Accessors tied to optional
 * jobs pair with isMethodSupported.
 */
package com.galsavex.wc.jdbc;

import com.galsavex.wc.graphicdao.GraphicDAO;
import com.galsavex.wc.jdbc.bankmodify.BankStructInterface;
import com.galsavex.wc.jdbc.bankmodify.GraphicStructInterface;
import com.galsavex.wc.jdbc.bankmodify.StructureDB;
import com.galsavex.wc.jdbc.modelmodify.ModelModifyInterface;
import com.galsavex.wc.util.constants.WcDbmsSupports;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * A DBMS known to the server: its SQL parser and generator, its JDBC helper functions, and the
 * accessors for the jobs listed in its set of supported methods.
 */
public interface WcDbms {

    /**
     * Tells whether the job named by the constant is in this DBMS's supported set, the set that
     * the optional accessors of this interface belong to.
     */
    boolean isMethodSupported(WcDbmsSupports method);

    BaseSQLParser getParser();

    BaseSQLGenerator getGenerator();

    DBFunctions getDbFunctions();

    MetaDBInterface getMetaModelDbDriver(DataSource ds);

    /**
     * The connection is typed Object, so each implementation decides what kind of handle it
     * accepts; the same holds for getGraphicStructInterface.
     */
    BankStructInterface getBankStructInterface(Object connection);

    GraphicStructInterface getGraphicStructInterface(Object connection);

    StructureDB getStructureDb(Connection connection, int mode);

    GraphicDAO getGraphicDao();

    /**
     * @return properties description, or null when the DBMS has none.
     */
    DbmsProperties getProperties();

    /**
     * @return calculator of CRS bounds, or null when the DBMS does not support CrsCalculator.
     */
    CrsCalculator getCrsCalculator();

    /**
     * @param modelVersion version of the metamodel to bring up to date.
     * @return the modifier for that version, or null if there is none.
     */
    ModelModifyInterface getModelModifyInterface(String modelVersion);

    /**
     * Templates that turn standard SQL functions into this DBMS's own.
     */
    List<Template> getStd2specialTemplates();

    /**
     * Opens a connection to a datasource: a JDBC url or the JNDI name of a DataSource.
     */
    Connection getConnection(String datasource, Properties properties, Object sessionId) throws SQLException;
}
