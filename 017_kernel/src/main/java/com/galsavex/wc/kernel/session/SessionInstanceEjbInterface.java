package com.galsavex.wc.kernel.session;

import java.net.InetAddress;

import javax.ejb.CreateException;

/**
 * EJB view of a session. The factory calls create with the local host address and the model name.
 */
public interface SessionInstanceEjbInterface extends SessionInstanceInterface {
    void create(InetAddress inetAddress, String model)
        throws CreateException;

    void remove();
}
