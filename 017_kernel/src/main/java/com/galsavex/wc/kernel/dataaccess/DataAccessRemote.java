package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;

import javax.ejb.CreateException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remote view. Its create follows the same null rules as the local view, but it has no
 * setMessages.
 */
public interface DataAccessRemote extends DataAccessInterface, BeanRefInterface {
    void create(@Nullable StatisticInterface statistic, @NotNull SessionInstanceInterface session, Object type) throws CreateException;

    void remove();
}
