/*
 * Gives code holding either server-manager view one type to start the bean for a session, end it,
 * and reach the other container proxy; it does not extend BeanRefInterface.
 */
package com.galsavex.wc.kernel.servermanager;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import javax.ejb.CreateException;

/**
 * Bean view of ServerManagerInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface ServerManagerEjbInterface extends ServerManagerInterface {
    void create(SessionInstanceInterface sessionInstance) throws CreateException;

    void remove();

    ServerManagerEjbInterface getRemoteObject();

    ServerManagerEjbInterface getLocalObject();
}
