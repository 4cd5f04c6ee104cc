/*
 * Only redeclares inherited members; the public on remove changes nothing, since interface methods
 * are public anyway.
 */
package com.galsavex.wc.kernel.dbmsclient;

import javax.ejb.CreateException;

/**
 * Local view that adds the javax.ejb lifecycle calls create and remove to DbmsClientInterface.
 */
public interface DbmsClientEjbLocalInterface extends DbmsClientEjbInterface{

    void create() throws CreateException;

    public void remove();
}
