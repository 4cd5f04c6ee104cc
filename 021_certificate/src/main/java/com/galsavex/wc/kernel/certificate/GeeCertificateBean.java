/*
 * Answers client queries about the server: a test call that can print heap usage, the server
 * version, the password hash algorithm for a user, the certificate chain protecting a named EJB
 * binding, and the model list for the caller's IP. Certificate lookup asks the JBoss MBean server
 * for every EJB3 module and reads each module's container advisors. For each container with a
 * security domain, it pulls the keystore from that JAAS domain by reflection and files the first
 * certificate chain under the container's remote and local JNDI bindings. That map is rebuilt on
 * every getCerts call and is never kept between calls.
 */
package com.galsavex.wc.kernel.certificate;

import com.galsavex.wc.kernel.session.ServerVersion;
import com.galsavex.wc.login.LoginModuleAnalyser;
import com.galsavex.wc.login.LoginSource;
import com.galsavex.wc.metamodel.manager.MetaModelDescriptor;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.util.Ip;
import com.galsavex.wc.util.config.Config;
import com.galsavex.wc.util.config.ConfigProperty;
import com.galsavex.wc.wcexception.WCException;

import java.lang.reflect.Method;
import java.security.KeyStore;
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
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/GeeCertificate/remote",
               clientBindMBean = "jboss.remoting:type=Connector,name=CertConnector,handler=ejb3")
@Local(GeeCertificateEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/GeeCertificate/local")
public class GeeCertificateBean
        implements GeeCertificateEjbInterface
{

    /**
     * Injected by the container; getHash uses it for the JNDI lookup of each JAAS security domain.
     */
    @Resource
    private SessionContext sessionContext;

    /**
     * Raised when the keystore's alias list cannot be read.
     */
    public static final int ERROR_STORE_IS_EMPTY = 9000;
    public static final int ERROR_NAME_NOTFOUND = 9001;
    /**
     * Raised by getCerts when getHash returns null, which happens only when the MBean query name
     * is malformed.
     */
    public static final int ERROR_HASH_IS_NULL = 9002;
    /**
     * Raised when no JBoss MBean server can be located.
     */
    public static final int ERROR_NO_JBOSS = 9003;

    public void create()
    {
        return;
    }

    @Remove
    public void remove()
    {
        return;
    }

    @Override
    public boolean test()
    {
        // Boolean.valueOf is true only for "true" in any letter case, so a missing or other value
        // leaves memory output off.
        final boolean showMemory =
                (Boolean.valueOf(Config.getParameter(ConfigProperty.TEST_SHOWMEMORY)).equals(Boolean.TRUE));

        if (showMemory) {
            final Runtime runtime = Runtime.getRuntime();

            // Dividing by 1048576 gives whole mebibytes, e.g. 268435456 bytes prints as 256.
            System.out.println(
                    "Memory: total=" + (int) (runtime.totalMemory() / 1048576) + ", free="
                    + (int) (runtime.freeMemory() / 1048576) + ", max=" + (int) (runtime.maxMemory() / 1048576));
        }
        // Returns true on every call, whether or not memory was printed.
        return true;
    }

    @Override
    @Nullable
    public String getServerVersion()
    {

        return ServerVersion.getServerVersion();
    }

    @Override
    @NotNull
    public String getPreferredPasswordHash(final String masterschema, final String userName, final LoginSource.Config config)
            throws WCException
    {

        final String module;

        // Only the Main login source looks the user up; every other source uses the file module.
        if (config == LoginSource.Config.Main) {
        final UserValue user = UserValue.getUserByName(userName,
                ServerManagerFactory.getInstance().getManager(masterschema));

        // An unknown user falls back to ldap when an LDAP module is configured, otherwise to meta.
        if (user == null) {
            module = LoginModuleAnalyser.hasLdapModule() ? "ldap" : "meta";
        } else {
            module = user.getLoginModuleName();
        }
        } else {
            module = "file";
        }
        return LoginModuleAnalyser.getHashAlgorithm(config, module);
    }

    // Maps the JNDI bindings of secured EJB3 containers to the certificates of their JAAS security domain keystore
    private Map<String, List<Certificate>> getHash()
            throws WCException
    {

        final MBeanServer mb;

        try {
            // An IllegalStateException here means no JBoss MBean server was found, and it is
            // turned into error 9003.
            mb = MBeanServerLocator.locateJBoss();
        } catch (IllegalStateException e) {
            throw new WCException(ERROR_NO_JBOSS, e);
        }

        Collection<ObjectName> ejbModules;

        try {
            // The wildcard matches every EJB3 module MBean; the null query applies no further
            // filter.
            ejbModules = mb.queryNames(new ObjectName("jboss.j2ee:service=EJB3,*"),
                                                      null);
        } catch (MalformedObjectNameException e) {
            e.printStackTrace();
            return null;
        }

        final Map<String, List<Certificate>> hash = new HashMap<>();

        for (final ObjectName ejbModule : ejbModules) {
            final Map<ObjectName, Advisor> containers;

            try {
                // A module whose Containers attribute cannot be read is skipped without error.
                containers = (Map<ObjectName, Advisor>) mb.getAttribute(ejbModule, "Containers");
            } catch (Throwable e) {
                continue;
            }
            for (final Map.Entry<ObjectName, Advisor> entry : containers.entrySet()) {
                final Advisor container = entry.getValue();
                final SecurityDomain sd = (SecurityDomain) container.resolveAnnotation(SecurityDomain.class);
                final RemoteBinding rb = (RemoteBinding) container.resolveAnnotation(RemoteBinding.class);
                final LocalBinding lb = (LocalBinding) container.resolveAnnotation(LocalBinding.class);

                if (sd != null) {
                    // The domain name from the annotation is resolved under the java:/jaas/ JNDI
                    // prefix.
                    final Object domain = sessionContext.lookup("java:/jaas/" + sd.value());

                    // The class is matched by name and its keystore read through reflection, so
                    // this code needs no compile-time link to that JBoss class.
                    if (domain.getClass().getName().equals("org.jboss.security.plugins.JaasSecurityDomain")) {
                        final List<Certificate> certs;

                        try {
                            final Method getKeyStore = domain.getClass().getMethod("getKeyStore");
                            final KeyStore ks = (KeyStore) getKeyStore.invoke(domain);

                            certs = getCertsFromStore(ks);
                        } catch (Throwable e) {
                            // Any reflection or keystore failure drops only this container.
                            continue;
                        }
                        // Both bindings point to the same list. A later container with an equal
                        // binding overwrites an earlier one.
                        if (certs != null) {

                            if (rb != null) {
                                hash.put(rb.jndiBinding(), certs);
                            }
                            if (lb != null) {
                                hash.put(lb.jndiBinding(), certs);
                            }
                        }
                    }
                }
            }
        }
        return hash;
    }

    @Override
    public List<Certificate> getCerts(final String jndiName)
            throws WCException
    {

        final Map<String, List<Certificate>> hash = getHash();

        if (hash == null) {
            throw new WCException(ERROR_HASH_IS_NULL);
        }
        // Null when no secured container is bound under jndiName.
        return hash.get(jndiName);
    }

    @Nullable
    private List<Certificate> getCertsFromStore(final KeyStore ks)
            throws WCException
    {

        final Enumeration<String> enAliases;

        try {
            enAliases = ks.aliases();
        } catch (Throwable e) {
            throw new WCException(ERROR_STORE_IS_EMPTY, e);
        }
        // getCertificateChain returns null for aliases that are not key entries, so those are
        // skipped. The chain of the first key entry is returned, and any later ones are ignored.
        while (enAliases.hasMoreElements()) {
            final String alias = enAliases.nextElement();

            try {
                final Certificate[] chain = ks.getCertificateChain(alias);

                if (chain == null) {
                    continue;
                }
                return Arrays.asList(chain);
            } catch (Throwable e) {
                // A failure on one alias is printed and the loop moves on to the next alias.
                e.printStackTrace();
            }
        }
        // Null when no alias has a chain, including an empty store; getHash then leaves this
        // container out of the map.
        return null;
    }

    // Returns the models visible to the calling client's IP address, or null when the thread has no client IP
    @Override
    public MetaModelDescriptor[] getModelsList(final Locale locale)
            throws WCException
    {

        final String ip;

        // The thread's client IP string is turned into an InetAddress and passed along with the
        // locale to filter the models.
        if ((ip = Ip.getCurrentThreadClientIpAddress()) != null) {

            return ServerManagerFactory.getInstance().getModelsList(locale, Ip.getInetAddressFromString(ip));
        }
        System.out.println("Current client thread has no associated IP: " + Thread.currentThread().getName());

        return null;
    }
}
