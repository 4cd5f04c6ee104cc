/*
 * Same as the local view, with the remote JNDI lookup name.
 */
package com.galsavex.wc.kernel.session;

public interface SessionInstanceEjbRemoteInterface extends
		SessionInstanceEjbInterface {
	public final static String JNDI_BINDING = "GEE_EJB3Beans/SessionInstance/remote";
}
