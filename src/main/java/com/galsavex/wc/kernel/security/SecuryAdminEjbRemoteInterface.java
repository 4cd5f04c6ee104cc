package com.galsavex.wc.kernel.security;

/**
 * Remote view of SecuryAdminEjbInterface.
 */
public interface SecuryAdminEjbRemoteInterface extends SecuryAdminEjbInterface {
}
