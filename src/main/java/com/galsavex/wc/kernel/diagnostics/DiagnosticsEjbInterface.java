/*
 * Adds lifecycle and proxy access to the sensor reads; each proxy getter is typed as this
 * interface, so either proxy still offers those reads.
 */
package com.galsavex.wc.kernel.diagnostics;

import javax.ejb.CreateException;

/**
 * Bean view of DiagnosticsInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface DiagnosticsEjbInterface extends DiagnosticsInterface {
    void create() throws CreateException;

    void remove();

    DiagnosticsEjbInterface getRemoteObject();

    DiagnosticsEjbInterface getLocalObject();
}
