/*
 * Stateless EJB, published under fixed remote and local JNDI names, that answers client queries: a
 * liveness probe, the server version, the password hash algorithm a login should use, the
 * certificate chain configured for a deployed EJB3 service, and the models visible to the calling
 * client's IP. Certificate lookup walks every EJB3 service MBean in the JBoss MBean server, reads
 * each container's JAAS keystore and indexes a chain by the container's JNDI bindings. getCerts
 * rebuilds that map on every call, so nothing is cached between calls.
 */
package com.galsavex.wc.kernel.certificate;

import com.galsavex.wc.kernel.session.ServerVersion;
import com.galsavex.wc.login.LoginModuleAnalyser;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelDescriptor;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.util.Ip;
import com.galsavex.wc.util.config.Config;
import com.galsavex.wc.util.config.ConfigProperty;
import com.galsavex.wc.wcexception.CommonErrors;
import com.galsavex.wc.wcexception.WCException;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Resource;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.security.SecurityDomain;
import org.jboss.aop.Advisor;
import org.jboss.mx.util.MBeanServerLocator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Stateless
@Remote(GeeCertificateEjbRemoteInterface.class)
@RemoteBinding(
		jndiBinding = "GEE_EJB3Beans/GeeCertificate/remote",
		clientBindMBean = "jboss.remoting:type=Connector,name=CertConnector,handler=ejb3"
)
@Local(GeeCertificateEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/GeeCertificate/local")
public class GeeCertificateBean implements GeeCertificateEjbInterface {
	/**
	 * Injected by the container; getHash uses it to look up JAAS security domains in JNDI under
	 * "java:/jaas/".
	 */
	@Resource private SessionContext sessionContext;

	/**
	 * Codes carried by the WCException raised here: 9000 when keystore aliases cannot be listed,
	 * 9002 when the certificate map is null, 9003 when no JBoss MBean server is found.
	 */
	public static final int ERROR_STORE_IS_EMPTY = 9000;
	public static final int ERROR_NAME_NOTFOUND = 9001;
	public static final int ERROR_HASH_IS_NULL = 9002;
	public static final int ERROR_NO_JBOSS = 9003;

	public GeeCertificateBean() {
	}

	public void create() {
	}

	@Remove
	public void remove() {
	}

	/**
	 * Always returns true; when TEST_SHOWMEMORY parses as true it first prints heap sizes in
	 * megabytes, e.g. 536870912 bytes / 1048576 prints as 512.
	 */
	public boolean test() {
		if (Boolean.valueOf(Config.getParameter(ConfigProperty.TEST_SHOWMEMORY)).equals(Boolean.TRUE)) {
			Runtime rt = Runtime.getRuntime();
			System.out.println("Memory: total=" + (int)(rt.totalMemory()/1048576) + ", free=" + (int)(rt.freeMemory()/1048576) + ", max=" + (int)(rt.maxMemory()/1048576));
		}
		return true;
	}

	@Nullable
	public String getServerVersion() {
		return ServerVersion.getServerVersion();
	}

	@NotNull
	public String getPreferredPasswordHash(final String model, String userName, LoginSource.Config config) throws WCException {
		String loginModuleName;

		if (config == LoginSource.Config.Main) {
			MetaModelServerManager manager;

			try {
				// Inside doPrivileged, permission checks stop at this frame, so the manager lookup
				// does not need the caller's permissions.
				manager = AccessController.doPrivileged(new PrivilegedExceptionAction<MetaModelServerManager>() {
					public MetaModelServerManager run() throws MetaException {
						return ServerManagerFactory.getInstance().getManager(model);
					}
				});
			} catch (PrivilegedActionException e) {
				Throwable cause = e.getCause();
				// A WCException from the manager lookup is rethrown unchanged. Any other cause is
				// wrapped with UNHANDLED_EXCEPTION.
				if (cause instanceof WCException) {
					throw (WCException)cause;
				}
				throw new WCException(CommonErrors.UNHANDLED_EXCEPTION, e);
			}
			UserValue user = UserValue.getUserByName(userName, manager);
			// An unknown user gets "ldap" when an LDAP login module is configured, otherwise
			// "meta"; a known user keeps the module stored on its record.
			if (user == null) {
				if (LoginModuleAnalyser.hasLdapModule()) {
					loginModuleName = "ldap";
				} else {
					loginModuleName = "meta";
				}
			} else {
				loginModuleName = user.getLoginModuleName();
			}
		} else {
			loginModuleName = "file";
		}
		return LoginModuleAnalyser.getHashAlgorithm(config, loginModuleName);
	}

	/**
	 * Возвращает ассоциативный массив (JNDIservice, List(Cert)) для всех локальных и удалённых
	 * сервисов.
	 * @return ассоциативный массив хешей
	 */
	private Map<String, List<Certificate>> getHash() throws WCException {
		// Without a JBoss MBean server the locator throws IllegalStateException, which becomes
		// ERROR_NO_JBOSS.
		MBeanServer mbs;
		try {
			mbs = MBeanServerLocator.locateJBoss();
		} catch (IllegalStateException e) {
			throw new WCException(ERROR_NO_JBOSS, e);
		}

		Collection names;
		try {
			names = mbs.queryNames(new ObjectName("jboss.j2ee:service=EJB3,*"), null);
		} catch (MalformedObjectNameException e) {
			e.printStackTrace();
			// A null result here reaches getCerts, which turns it into ERROR_HASH_IS_NULL.
			return null;
		}

		final Map<String, List<Certificate>> hashes = new HashMap<String, List<Certificate>>();
		for (Object name1 : names) {
			ObjectName name = (ObjectName)name1;
			Map map;
			try {
				// A service whose Containers attribute cannot be read is skipped silently, leaving
				// the remaining services to be scanned.
				map = (Map)mbs.getAttribute(name, "Containers");
			}
			catch (Throwable e) {
				continue;
			}

			for (Object e : map.entrySet()) {
				Map.Entry entry = (Map.Entry)e;

				List<Certificate> certs;
				// Each container value is an AOP Advisor; its resolved annotations give the
				// security domain and the remote and local JNDI names.
				Advisor advisor = (Advisor)entry.getValue();
				SecurityDomain securityDomain = (SecurityDomain) advisor.resolveAnnotation(SecurityDomain.class);
				RemoteBinding remoteBinding = (RemoteBinding)advisor.resolveAnnotation(RemoteBinding.class);
				LocalBinding localBinding = (LocalBinding)advisor.resolveAnnotation(LocalBinding.class);

				if (securityDomain != null) {
					Object o = sessionContext.lookup("java:/jaas/" + securityDomain.value());
					// Only JaasSecurityDomain objects are read, matched by class name; any failure
					// while fetching or reading the keystore silently drops that container.
					if (o.getClass().getName().equals("org.jboss.security.plugins.JaasSecurityDomain")) {
						try {
							// хранилище ключей запрашивается через отражение, без прямой зависимости от класса JBoss
							Method method = o.getClass().getMethod("getKeyStore");
							KeyStore keyStore = (KeyStore)method.invoke(o);
							certs = getCertsFromStore(keyStore);

							// One chain is stored under both bindings; a later container with the
							// same binding name replaces the earlier entry, and a container with
							// neither binding adds nothing.
							if (certs != null) {
								if (remoteBinding != null) {
									hashes.put(remoteBinding.jndiBinding(), certs);
								}
								if (localBinding != null) {
									hashes.put(localBinding.jndiBinding(), certs);
								}
							}
						} catch (Throwable th) {
						}
					}
				}
			}
		}

		return hashes;
	}

	/**
	 * Rebuilds the whole map on each call, then returns the chain for bindingName, or null when no
	 * container registered that name.
	 */
	public List<Certificate> getCerts(String bindingName) throws WCException {
		// запросить массив хешей
		Map<String, List<Certificate>> hashes = getHash();
		if (hashes != null) {
			// запросить и вернуть хеш для данного сервиса
			return hashes.get(bindingName);
		}
		throw new WCException(ERROR_HASH_IS_NULL);
	}

	@Nullable
	private List<Certificate> getCertsFromStore(KeyStore keyStore) throws WCException {
		Enumeration aliases;
		try {
			aliases = keyStore.aliases();
		} catch (Throwable e) {
			throw new WCException(ERROR_STORE_IS_EMPTY, e);
		}
		String keyName;
		while (aliases.hasMoreElements()) {
			keyName = (String)aliases.nextElement();
			try {
				Certificate[] certs = keyStore.getCertificateChain(keyName);
				if (certs == null) {
					continue;
				}
				return Arrays.asList(certs);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Возвращает массив MetaModelDescriptor[] для всех моделей.
	 *
	 * @param locale указатель локали
	 * @return массив доступных моделей
	 */
	public MetaModelDescriptor[] getModelsList(Locale locale) throws WCException {
		// Models are filtered by the client IP recorded for the current thread; with no IP
		// recorded the method logs the thread name and returns null.
		String ipString = Ip.getCurrentThreadClientIpAddress();
		if (ipString != null) {
			return ServerManagerFactory.getInstance().getModelsList(locale, Ip.getInetAddressFromString(ipString));
		}
		System.out.println("Current client thread has no associated IP: " + Thread.currentThread().getName());
		return null;
	}
}
