/*
 * Remote view of the file bean, with its JNDI lookup name.
 */
package com.galsavex.wc.kernel.xfiles;

public interface XFilesEjbRemoteInterface extends XFilesEjbInterface {
	public static final String JNDI_BINDING = "GEE_EJB3Beans/XFiles/remote";
}
