/*
 * Asked anew on each guarded call by ServerManagerAbstractImpl and ServerManagerSessionImpl.
 */
package com.galsavex.wc.kernel.servermanager;

/**
 * Rights of a server manager's user: to read the server's state, and to change it.
 */
public interface ServerManagerRwInterface {
    boolean canRead();

    boolean canChange();
}
