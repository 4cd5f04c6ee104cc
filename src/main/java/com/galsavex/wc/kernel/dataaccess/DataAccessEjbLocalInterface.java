/*
 * Redeclares both create overloads and remove from DataAccessEjbInterface with the same
 * signatures, so the local view keeps the shared contract and adds no calls.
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
 * Local view of DataAccessInterface. It also reports its used beans through BeanRefInterface.
 */
public interface DataAccessEjbLocalInterface extends DataAccessEjbInterface {

    /**
     * The statistic argument may be null. The session must not be null.
     */
    void create(@NotNull SessionInstanceInterface sessionInstance, Object bankId, boolean local, @Nullable ConnectionSource connectionSource, @Nullable StatisticInterface statistic) throws CreateException;

    /**
     * Creates by data source name, which must not be null; the JDBC properties and statistic may
     * be null.
     */
    void create(@NotNull SessionInstanceInterface sessionInstance, Object bankId, boolean local, @NotNull String dataSourceName, @Nullable Properties jdbcConnectionProperties, @Nullable StatisticInterface statistic) throws CreateException;

    /**
     * Ends the bean; declared again with the inherited signature.
     */
    void remove();
}
