/*
 * Adds only a JNDI lookup name to the session EJB view.
 */
package com.galsavex.wc.kernel.session;

public interface SessionInstanceEjbLocalInterface extends
		SessionInstanceEjbInterface {
	public final static String JNDI_BINDING = "GEE_EJB3Beans/SessionInstance/local";
}
