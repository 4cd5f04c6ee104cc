package com.galsavex.wc.kernel.security;

/**
 * Local view of SecuryAdminEjbInterface.
 */
public interface SecuryAdminEjbLocalInterface extends SecuryAdminEjbInterface {
}
