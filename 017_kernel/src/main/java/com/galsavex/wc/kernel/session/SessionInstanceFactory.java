package com.galsavex.wc.kernel.session;

import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.wcexception.WCException;

import java.net.InetAddress;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class SessionInstanceFactory {

	private SessionInstanceFactory() {
	}

	public static SessionInstanceInterface getSessionInstance(
			final LoginSource loginSource, final String model) throws WCException {

		try {
			final Properties properties = new Properties();
			// With no login source the properties stay empty, so InitialContext falls back to the
			// default JNDI environment.
			if (loginSource != null) {
				properties.setProperty(
					Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
				properties.setProperty(
					Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
				// The login source host serves as the naming provider address.
				properties.setProperty(
					Context.PROVIDER_URL, loginSource.getHost());
			}

			final InitialContext ctx = new InitialContext(properties);

			// Lookup and create run privileged, so permission checks stop at this class and do not
			// reach its callers.
			return AccessController.doPrivileged(new PrivilegedExceptionAction<SessionInstanceInterface>() {
				public SessionInstanceInterface run() throws Exception {
                    Object o = ctx.lookup(SessionInstanceEjbRemoteInterface.JNDI_BINDING);
                    // narrow is used because a remote stub may not be directly castable to the
                    // interface.
                    final SessionInstanceEjbInterface siei =
						(SessionInstanceEjbInterface) PortableRemoteObject.narrow(o,
							SessionInstanceEjbInterface.class);
					siei.create(InetAddress.getLocalHost(), model);
					return siei;
				}
			});
		}
		catch (Throwable t) {
			// Any Throwable, including Errors, is rethrown as WCException with code 22.
			throw new WCException(22, t);
		}
	}
	/**
	 * Never throws. Any failure, including a ClassCastException for an instance that is not a
	 * SessionInstanceEjbInterface, is printed and dropped.
	 */
	public static void closeSessionInstance(final SessionInstanceInterface sessionInstance) {
		try {
			((SessionInstanceEjbInterface) sessionInstance).remove();
		}
		catch (Throwable t) {
			WCException wcEx = new WCException(23, t);
			wcEx.printStackTrace();
		}

	}
}
