/*
 * Adds the bean life cycle to the bank statistic calls: create ties the instance to a session and
 * a bank id typed as Object, remove releases it, and the getters reach the other view.
 */
package com.galsavex.wc.kernel.statistic;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import javax.ejb.CreateException;

/**
 * Bean view of StatisticInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface StatisticEjbInterface extends StatisticInterface {
    void create(SessionInstanceInterface sessionInstance, Object bankId) throws CreateException;

    void remove();

    StatisticEjbInterface getRemoteObject();

    StatisticEjbInterface getLocalObject();
}
