/*
 * Stores three things fixed at construction, namely the supported-method set, a string settings
 * map and the template list, and answers capability checks, setting lookups and template requests
 * from them. The settings map also drives getModelModifyInterface, which turns a per-version entry
 * into an instance by reflection. getConnection opens a connection by JDBC url or JNDI name and
 * always returns it through DataSourceFactory.register. getProperties and getCrsCalculator give
 * null here.
 */
package com.galsavex.wc.jdbc;

import com.galsavex.wc.datasource.DataSourceFactory;
import com.galsavex.wc.jdbc.modelmodify.ModelModifyInterface;
import com.galsavex.wc.util.constants.WcDbmsSupports;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Base of the DBMSs: the set of supported methods, the settings the factory read for the DBMS
 * and its templates.
 */
public abstract class AbstractDbms implements WcDbms {
    /**
     * Settings key prefix: "modelmodify.VERSION" names the ModelModifyInterface class that patches
     * a metamodel of that version.
     */
    public static final String MODEL_MODIFY_PREFIX = "modelmodify.";

    /**
     * Neither copied nor null-checked; isMethodSupported reads it directly.
     */
    private final EnumSet<WcDbmsSupports> supports;
    private final Map<String, String> properties;
    private final List<Template> templates;

    protected AbstractDbms(EnumSet<WcDbmsSupports> supports, Map<String, String> properties, List<Template> templates) {
        this.supports = supports;
        // Null becomes an empty map, so lookups need no null check and every key reads as unset.
        this.properties = properties == null ? Collections.<String, String>emptyMap() : properties;
        this.templates = templates == null ? Collections.<Template>emptyList() : templates;
    }

    public boolean isMethodSupported(WcDbmsSupports method) {
        return supports.contains(method);
    }

    /**
     * @return a setting of this DBMS, or def when it is not set.
     */
    public String getProperty(String key, String def) {
        String value = properties.get(key);
        return value == null ? def : value;
    }

    public List<Template> getStd2specialTemplates() {
        return templates;
    }

    public DbmsProperties getProperties() {
        return null;
    }

    public CrsCalculator getCrsCalculator() {
        return null;
    }

    public ModelModifyInterface getModelModifyInterface(String modelVersion) {
        // The key is the prefix plus the version as given; for example, version "2.1" looks up
        // "modelmodify.2.1", and no entry means no modifier.
        String className = properties.get(MODEL_MODIFY_PREFIX + modelVersion);
        if (className == null) {
            return null;
        }
        try {
            // The named class must be loadable, have a no-argument constructor and implement
            // ModelModifyInterface; a new instance is made on every call.
            return (ModelModifyInterface) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an unchecked exception that carries the class name.
            throw new IllegalStateException("Model modifier " + className, e);
        }
    }

    /**
     * A datasource starting with "jdbc:" is a driver url; any other is looked up in JNDI as a
     * DataSource, whose own user is used. The connection is registered for the session with the
     * server's DataSourceFactory, which watches it until it is closed.
     */
    public Connection getConnection(String datasource, Properties properties, Object sessionId) throws SQLException {
        Connection c;
        if (datasource.startsWith("jdbc:")) {
            // Copies the caller's properties into a fresh object, so the driver gets its own
            // Properties; null means no connection properties.
            Properties p = new Properties();
            if (properties != null) {
                p.putAll(properties);
            }
            c = DriverManager.getConnection(datasource, p);
        } else {
            try {
                // The JNDI path ignores the properties argument; the DataSource supplies its own
                // credentials.
                c = ((DataSource) new InitialContext().lookup(datasource)).getConnection();
            } catch (NamingException e) {
                // A JNDI name that is not found becomes an SQLException, with the cause kept.
                throw new SQLException("Datasource " + datasource + " not found", e);
            }
        }
        // Both paths end here, so every connection is registered under the session id before the
        // caller receives it.
        return DataSourceFactory.register(datasource, c, sessionId);
    }
}
