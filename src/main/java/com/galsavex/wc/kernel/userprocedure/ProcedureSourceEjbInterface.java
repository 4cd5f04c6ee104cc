/*
 * Adds the bean life cycle to the procedure source: create ties the instance to a session, remove
 * releases it, and the getters reach the other view; it also carries BeanRefInterface.
 */
package com.galsavex.wc.kernel.userprocedure;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import javax.ejb.CreateException;

/**
 * Bean view of ProcedureSourceInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface ProcedureSourceEjbInterface extends ProcedureSourceInterface, BeanRefInterface {
    void create(SessionInstanceInterface sessionInstance) throws CreateException;

    void remove();

    ProcedureSourceEjbInterface getRemoteObject();

    ProcedureSourceEjbInterface getLocalObject();
}
