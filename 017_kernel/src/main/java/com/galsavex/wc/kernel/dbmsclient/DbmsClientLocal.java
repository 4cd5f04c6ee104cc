package com.galsavex.wc.kernel.dbmsclient;

import javax.ejb.CreateException;

/**
 * Local view that adds the javax.ejb lifecycle calls create and remove to DbmsClientInterface.
 */
public interface DbmsClientLocal extends DbmsClientInterface {

    public void create() throws CreateException;

    public void remove();
}
