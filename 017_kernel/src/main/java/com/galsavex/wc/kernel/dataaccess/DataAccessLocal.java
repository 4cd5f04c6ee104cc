package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;

import javax.ejb.CreateException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Local view of DataAccessInterface. It also reports its used beans through BeanRefInterface.
 */
public interface DataAccessLocal extends DataAccessInterface, BeanRefInterface {

    /**
     * The statistic argument may be null. The session must not be null.
     */
    void create(@Nullable StatisticInterface statistic, @NotNull SessionInstanceInterface session, Object type) throws CreateException;

    void remove();

    /**
     * Only the local view exposes setMessages, and it accepts null.
     */
    void setMessages(@Nullable MessagesServer messages);
}
