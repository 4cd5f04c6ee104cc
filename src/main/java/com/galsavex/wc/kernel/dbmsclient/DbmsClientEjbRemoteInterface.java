/*
 * Adds no members of its own; both calls repeat the DbmsClientEjbInterface signatures exactly.
 */
package com.galsavex.wc.kernel.dbmsclient;

import javax.ejb.CreateException;

/**
 * Remote view with the same create and remove lifecycle calls as the local view.
 */
public interface DbmsClientEjbRemoteInterface extends DbmsClientEjbInterface{

    void create() throws CreateException;

    public void remove();

}
