package com.galsavex.wc.kernel.admin;

/**
 * Remote view of the administrator's ServerManagerEjbInterface.
 */
public interface ServerManagerEjbRemoteInterface extends ServerManagerEjbInterface {
}
