/*
 * Repeats both create overloads and remove of DataAccessEjbInterface unchanged.
 */
package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.kernel.ConnectionSource;
import java.util.Properties;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;

import javax.ejb.CreateException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remote view. Its create follows the same null rules as the local view.
 */
public interface DataAccessEjbRemoteInterface extends DataAccessEjbInterface {
    /**
     * Takes an existing connection source, which may be null, together with the session and bank
     * id.
     */
    void create(@NotNull SessionInstanceInterface sessionInstance, Object bankId, boolean local, @Nullable ConnectionSource connectionSource, @Nullable StatisticInterface statistic) throws CreateException;

    /**
     * Takes a required data source name instead, with optional JDBC properties and statistic.
     */
    void create(@NotNull SessionInstanceInterface sessionInstance, Object bankId, boolean local, @NotNull String dataSourceName, @Nullable Properties jdbcConnectionProperties, @Nullable StatisticInterface statistic) throws CreateException;

    /**
     * Container remove, declared again with the inherited signature.
     */
    void remove();
}
