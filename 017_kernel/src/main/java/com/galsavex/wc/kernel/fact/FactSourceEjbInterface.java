package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import javax.ejb.CreateException;

/**
 * Bean view of FactSourceInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface FactSourceEjbInterface extends FactSourceInterface, BeanRefInterface {
    void create(SessionInstanceInterface sessionInstance, Object bankId, Object factDscrId) throws CreateException;

    void remove();

    FactSourceEjbInterface getRemoteObject();

    FactSourceEjbInterface getLocalObject();
}
