/*
 * Redeclares for the local view the create and remove of ServerManagerEjbInterface with the same
 * signatures; the proxy getters are inherited.
 */
package com.galsavex.wc.kernel.servermanager;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import javax.ejb.CreateException;

/**
 * Local view. create takes the session instance it will work for, and remove ends the bean.
 */
public interface ServerManagerEjbLocalInterface extends ServerManagerEjbInterface{
    void create(SessionInstanceInterface sessionInstance) throws CreateException;

    void remove();
}
