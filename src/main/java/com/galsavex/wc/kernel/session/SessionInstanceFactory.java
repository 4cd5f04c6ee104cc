/*
 * Obtains and releases user sessions backed by SessionInstance beans. getSessionInstance looks the
 * remote bean up through JNDI, pointing the naming context at the login source's host when one is
 * given, and creates the session for the application. getLocalSessionInstance first returns the
 * session already tied to an HTTP session id and otherwise creates one from the local binding.
 * Both do the lookup inside doPrivileged and rethrow every failure as a WCException.
 * closeSessionInstance starts the session's clean-up, polls until it ends or the wait budget runs
 * out, and then removes the bean.
 */
package com.galsavex.wc.kernel.session;

import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.managemodel.SessionInfo;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.net.InetAddress;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Locale;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionInstanceFactory {
	// constructors --------------------------------------------------------------------------------------------------

	private SessionInstanceFactory() {
	}
	
	// static members ------------------------------------------------------------------------------------------------
	
	/**
	 * A session of the server that the login source names, for the client application.
	 */
	public static SessionInstanceInterface getSessionInstance(
			final LoginSource loginSource, final String application) throws WCException {

		try {
			final Properties properties = new Properties();
			// With no login source the properties stay empty, so InitialContext uses the
			// environment's default JNDI settings.
			if (loginSource != null) {
				properties.setProperty(
					Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
				properties.setProperty(
					Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
				properties.setProperty(
					Context.PROVIDER_URL, loginSource.getHost());
			}

			final InitialContext ctx = new InitialContext(properties);

			return AccessController.doPrivileged(new PrivilegedExceptionAction<SessionInstanceInterface>() {
				public SessionInstanceInterface run() throws Exception {
                    // PortableRemoteObject.narrow is the portable way to cast a looked-up remote
                    // reference to the bean interface.
                    Object o = ctx.lookup(SessionInstanceEjbRemoteInterface.JNDI_BINDING);
                    final SessionInstanceEjbInterface siei =
						(SessionInstanceEjbInterface) PortableRemoteObject.narrow(o,
							SessionInstanceEjbInterface.class);
					final InetAddress local = InetAddress.getLocalHost();
					// The client host passed to create is the login source's host when there is
					// one, otherwise this machine's host name.
					siei.create(local, loginSource != null ? loginSource.getHost() : local.getHostName(), application, false,
						Locale.getDefault(), null, false);
					return siei;
				}
			});
		}
		catch (Throwable t) {
			// Any Throwable, including Errors, is rethrown as WCException with CANT_GET_SESSIONINSTANCE.
			throw new WCException(CommonErrors.CANT_GET_SESSIONINSTANCE, t);
		}
	}

	/**
	 * getLocalSessionInstance
	 * 
	 * @param application String
	 * @param httpSessionId String
	 * @return SessionInstanceInterface
	 * @throws WCException
	 */
	public static SessionInstanceInterface getLocalSessionInstance(@NotNull final String application,
																   @Nullable final String httpSessionId) throws WCException {
		try {
			final Properties properties = new Properties();
			// jndi Context
			final InitialContext ctx = new  InitialContext(properties);
			// SessionInstance
			return AccessController.doPrivileged(new PrivilegedExceptionAction<SessionInstanceInterface>() {
				public SessionInstanceInterface run() throws Exception {
					// An HTTP session id that is already registered gets its existing session
					// back, with that session's HTTP session count raised by one, instead of a new
					// bean.
					if (httpSessionId != null) {
						final SessionInfo sessionInfo = SessionList.getInstance().getSessionInfo(httpSessionId);
						if (sessionInfo != null) {
							SessionList.getInstance().incrementHttpSessionCount(sessionInfo.sessionId, 1);
							return SessionList.getInstance().getSessionInstance(sessionInfo.sessionId);
						}
					}
					// This point is reached when there is no id or the id is not registered yet.
					// The id is passed to create together with a fixed client name.
					SessionInstanceEjbInterface sessionInstance = (SessionInstanceEjbInterface) PortableRemoteObject.narrow(ctx.lookup("GEE_EJB3Beans/SessionInstance/local"), SessionInstanceEjbInterface.class);
					sessionInstance.create(InetAddress.getLocalHost(), "<INTERNAL SERVER>", application, false,
						Locale.getDefault(), httpSessionId, false);
					return sessionInstance;
				}
			});
		} catch (Throwable ex) {
			throw new WCException(CommonErrors.CANT_GET_SESSIONINSTANCE, ex);
		}
	}

	/**
	 * closeSessionInstance. Never throws: any failure, including a ClassCastException for an
	 * instance that is not a SessionInstanceEjbInterface, is printed and dropped.
	 * 
	 * @param sessionInstance SessionInstanceInterface
	 */
	public static void closeSessionInstance(final SessionInstanceInterface sessionInstance) {
		closeSessionInstance(sessionInstance, -1);
	}

	/**
	 * closeSessionInstance
	 * 
	 * @param sessionInstance SessionInstanceInterface
	 * @param waitingCount int number of 300 ms waits for the clean-up, negative waits without limit
	 */
	public static void closeSessionInstance(final SessionInstanceInterface sessionInstance, int waitingCount) {
		try {
			SessionInstanceEjbInterface sessionInstanceEjbInterface = (SessionInstanceEjbInterface) sessionInstance;
			sessionInstanceEjbInterface.runCleanUpThread();
			// The post-decrement lets a positive count allow that many 300 ms sleeps: 3 gives at
			// most three sleeps, about 900 ms. A count of zero skips waiting.
			while (sessionInstanceEjbInterface.isCleanUpRunning() && (waitingCount--) != 0) {
				Thread.sleep(300);
			}
			// remove is called even when the wait budget ran out while clean-up was still running.
			sessionInstanceEjbInterface.remove();
		} catch (java.lang.Throwable ex) {
			(new WCException(CommonErrors.CANT_CLOSE_SESSIONINSTANCE, ex)).printStackTrace();
		}
	}
}
