/*
 * Both proxy getters are typed as this interface, so a caller can move between the remote and
 * local proxy without casting.
 */
package com.galsavex.wc.kernel.dbmsclient;

import javax.ejb.CreateException;

/**
 * Bean view of DbmsClientInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface DbmsClientEjbInterface extends DbmsClientInterface {
    void create() throws CreateException;

    void remove();

    DbmsClientEjbInterface getRemoteObject();

    DbmsClientEjbInterface getLocalObject();
}
