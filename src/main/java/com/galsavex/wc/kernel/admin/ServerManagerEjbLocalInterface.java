package com.galsavex.wc.kernel.admin;

/**
 * Local view of the administrator's ServerManagerEjbInterface.
 */
public interface ServerManagerEjbLocalInterface extends ServerManagerEjbInterface {
}
