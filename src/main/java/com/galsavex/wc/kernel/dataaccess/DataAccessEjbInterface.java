/*
 * Two create overloads set a data-access bean up for a session and bank and differ in where
 * connections come from: an existing ConnectionSource, or a data source name with optional JDBC
 * properties.
 */
package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;
import java.util.Properties;
import javax.ejb.CreateException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bean view of DataAccessInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface DataAccessEjbInterface extends DataAccessInterface, BeanRefInterface {
    /**
     * Both the connection source and the statistic may be null here.
     */
    void create(@NotNull SessionInstanceInterface sessionInstance, Object bankId, boolean local, @Nullable ConnectionSource connectionSource, @Nullable StatisticInterface statistic) throws CreateException;

    /**
     * The data source name is required, while the properties and statistic may be null.
     */
    void create(@NotNull SessionInstanceInterface sessionInstance, Object bankId, boolean local, @NotNull String dataSourceName, @Nullable Properties jdbcConnectionProperties, @Nullable StatisticInterface statistic) throws CreateException;

    void remove();

    DataAccessEjbInterface getRemoteObject();

    DataAccessEjbInterface getLocalObject();
}
