/*
 * Adds the bean life cycle to the statistic reader: create ties the instance to a session, remove
 * releases it, and the two getters let holders of either view reach the other one.
 */
package com.galsavex.wc.kernel.statistic.view;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import javax.ejb.CreateException;

/**
 * Bean view of StatisticViewInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface StatisticViewEjbInterface extends StatisticViewInterface {
    void create(SessionInstanceInterface sessionInstance) throws CreateException;

    void remove();

    StatisticViewEjbInterface getRemoteObject();

    StatisticViewEjbInterface getLocalObject();
}
