/*
 * Stand-in for the application server that hosts the beans of the kernel, the admin form and the
 * certificate service (the server is not rebuilt; README, "Stubs"). It starts the jnp naming server,
 * an MBeanServer of domain "jboss", an ActiveMQ broker with its ConnectionFactory bound, and deploys
 * every session bean found on the class path under com/galsavex/wc/kernel by its annotations.
 * Clients reach the beans through one RMI invoker; a remote call runs on a thread named
 * "WorkerThread#n[client address:0]" (read by com.galsavex.wc.util.Ip) with the caller's identity.
 *
 * Settings (system properties): host.name (address that clients are given, default localhost),
 * host.jnp.port (1099), host.rmi.port (1098), host.invoker.port (4446), host.jms.port (61616),
 * host.login.config (stubs/host/login.conf), host.keystore (target/host-keystore.jks, made with
 * keytool when missing), host.keystore.password (changeit).
 */
package apphost;

import com.galsavex.wc.kernel.userprocedure.ProcDeployer;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.server.RemoteServer;
import java.rmi.server.UnicastRemoteObject;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.security.auth.login.Configuration;
import org.apache.activemq.broker.BrokerService;
import org.jboss.naming.Util;
import org.jboss.security.SecurityAssociation;
import org.jboss.util.threadpool.ThreadPool;
import org.jboss.security.plugins.JaasSecurityDomain;
import org.jnp.interfaces.Naming;
import org.jnp.interfaces.java.javaURLContextFactory;
import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;
import org.jnp.server.NamingServer;

public final class Host implements Invoker
{
	/** The host running in this VM, if any: its proxies call by reference. */
	static volatile Host local;

	/** The identity of the bean call that the current thread (or the thread that started it) serves. */
	static final InheritableThreadLocal<Caller> CALLER = new InheritableThreadLocal<>();

	final String id = UUID.randomUUID().toString();
	final JaasSecurityManager security;
	Invoker stub;
	private final Map<String, Container> containers = new ConcurrentHashMap<>();
	private final AtomicLong ids = new AtomicLong();
	private final AtomicLong workers = new AtomicLong();
	/** The root of the java: names, which jnp keeps per thread. */
	Naming javaRoot;

	private Host(final Configuration config)
	{
		security = new JaasSecurityManager(config);
	}

	public static void main(final String[] args) throws Exception
	{
		start();
		System.out.println("Host started: naming on " + System.getProperty("host.name", "localhost") + ":"
				+ System.getProperty("host.jnp.port", "1099"));
	}

	static synchronized void start() throws Exception
	{
		final String name = System.getProperty("host.name", "localhost");
		final File loginConfig = new File(System.getProperty("host.login.config", "stubs/host/login.conf"));
		System.setProperty("java.security.auth.login.config", loginConfig.getAbsolutePath());
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
		System.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
		if (System.getProperty("java.rmi.server.hostname") == null)
		{
			System.setProperty("java.rmi.server.hostname", name);
		}
		final Host host = new Host(Configuration.getInstance("JavaLoginConfig",
				new java.security.URIParameter(loginConfig.toURI())));
		// Calls arrive over Java RMI on the invoker port, whereas the server uses JBoss Remoting
		// on that port.
		host.stub = (Invoker) UnicastRemoteObject.exportObject(host,
				Integer.getInteger("host.invoker.port", 4446));
		local = host;

		final NamingBeanImpl naming = new NamingBeanImpl();
		naming.start();
		final Main jnp = new Main();
		jnp.setNamingInfo(naming);
		jnp.setPort(Integer.getInteger("host.jnp.port", 1099));
		jnp.setRmiPort(Integer.getInteger("host.rmi.port", 1098));
		// jnp's own pool for the bootstrap lookups needs a library that the served jars do not bring
		final ExecutorService lookups = Executors.newCachedThreadPool();
		// Only run is carried out, on a cached pool; every other ThreadPool method does nothing
		// and returns null, unlike the library's pools.
		jnp.setLookupPool((ThreadPool) Proxy.newProxyInstance(ThreadPool.class.getClassLoader(),
				new Class<?>[] {ThreadPool.class}, (proxy, method, args) -> {
					if (method.getName().equals("run"))
					{
						lookups.execute((Runnable) args[0]);
					}
					return null;
				}));
		jnp.start();
		if (javaURLContextFactory.getRoot() == null)
		{
			javaURLContextFactory.setRoot(new NamingServer());
		}
		host.javaRoot = javaURLContextFactory.getRoot();

		final MBeanServer mbeans = MBeanServerFactory.createMBeanServer("jboss");
		mbeans.registerMBean(host.security, new ObjectName("jboss.security:service=JaasSecurityManager"));
		mbeans.registerMBean(new ProcDeployer(), new ObjectName("gee.startup:service=ProcDeployer"));

		final int jmsPort = Integer.getInteger("host.jms.port", 61616);
		final BrokerService broker = new BrokerService();
		broker.setBrokerName("host");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://0.0.0.0:" + jmsPort);
		broker.start();

		final InitialContext ctx = new InitialContext();
		final HostConnectionFactory factory = new HostConnectionFactory();
		factory.setBrokerURL("tcp://" + name + ":" + jmsPort);
		Util.rebind(ctx, "ConnectionFactory", factory);

		final String keyStore = keyStore();
		final char[] keyStorePass = System.getProperty("host.keystore.password", "changeit").toCharArray();
		for (String domain : new String[] {"galsavex", "geeadmin"})
		{
			Util.rebind(ctx, "java:/jaas/" + domain, new JaasSecurityDomain(keyStore, keyStorePass));
		}

		final Ejb3Module module = new Ejb3Module();
		for (Class<?> beanClass : beanClasses())
		{
			final Container container = new Container(host, beanClass);
			for (String jndiName : new String[] {container.remoteName, container.localName})
			{
				if (jndiName != null)
				{
					host.containers.put(jndiName, container);
					final Class<?>[] views = jndiName.equals(container.remoteName) ? container.remoteViews
							: container.localViews;
					Util.rebind(ctx, jndiName, BeanFactory.reference(host, jndiName, views[0].getName()));
				}
			}
			module.add(container);
		}
		mbeans.registerMBean(module, new ObjectName("jboss.j2ee:service=EJB3,module=kernel"));
	}

	private static String keyStore() throws Exception
	{
		final File file = new File(System.getProperty("host.keystore", "target/host-keystore.jks"));
		if (!file.exists())
		{
			final String pass = System.getProperty("host.keystore.password", "changeit");
			final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-alias", "host", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=" + System.getProperty("host.name", "localhost"), "-keystore",
					file.getAbsolutePath(), "-storetype", "JKS", "-storepass", pass, "-keypass", pass)
					.inheritIO().start();
			if (keytool.waitFor() != 0)
			{
				throw new IllegalStateException("keytool could not make " + file);
			}
		}
		return file.getAbsolutePath();
	}

	/** The session beans of the kernel, the admin form and the certificate service on the class path. */
	private static List<Class<?>> beanClasses() throws Exception
	{
		final List<String> names = new ArrayList<>();
		final String prefix = "com/galsavex/wc/kernel/";
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			final Path path = Paths.get(entry);
			if (Files.isDirectory(path.resolve(prefix)))
			{
				try (Stream<Path> files = Files.walk(path.resolve(prefix)))
				{
					files.forEach(f -> names.add(path.relativize(f).toString().replace(File.separatorChar, '/')));
				}
			}
			else if (entry.endsWith(".jar") && Files.isRegularFile(path))
			{
				try (JarFile jar = new JarFile(entry))
				{
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
					{
						names.add(e.nextElement().getName());
					}
				}
			}
		}
		final List<Class<?>> beans = new ArrayList<>();
		for (String name : names)
		{
			// Nested classes, whose names contain '$', are never deployed, and no ejb-jar.xml
			// descriptor is read, unlike the server, which reads descriptors as well as
			// annotations.
			if (name.startsWith(prefix) && name.endsWith(".class") && name.indexOf('$') < 0)
			{
				try
				{
					final Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
							Host.class.getClassLoader());
					if ((c.isAnnotationPresent(Stateful.class) || c.isAnnotationPresent(Stateless.class))
							&& !beans.contains(c))
					{
						beans.add(c);
					}
				}
				catch (Throwable e)
				{
					System.err.println("Not deployed: " + name + ": " + e);
				}
			}
		}
		return beans;
	}

	long nextId()
	{
		return ids.incrementAndGet();
	}

	public Object create(final String jndiName) throws Exception
	{
		final Container container = containers.get(jndiName);
		if (container == null)
		{
			throw new NameNotFoundException(jndiName);
		}
		return container.create(jndiName);
	}

	/**
	 * A call through a proxy in this VM: by reference, as the current bean call's caller, else as
	 * the identity that the client login module holds.
	 */
	Object call(final String jndiName, final long instance, final Method method, final Object[] args,
			final Caller caller) throws Throwable
	{
		Caller who = caller != null ? caller : CALLER.get();
		if (who == null)
		{
			who = new Caller(SecurityAssociation.getPrincipal(), SecurityAssociation.getCredential());
		}
		return containers.get(jndiName).invoke(instance, method, args, who);
	}

	public Object invoke(final String jndiName, final long instance, final String method, final String[] types,
			final Object[] args, final Principal principal, final Object credential) throws Exception
	{
		final Container container = containers.get(jndiName);
		Method target = null;
		for (Class<?> view : jndiName.equals(container.remoteName) ? container.remoteViews : container.localViews)
		{
			for (Method m : view.getMethods())
			{
				if (m.getName().equals(method) && m.getParameterCount() == types.length)
				{
					boolean same = true;
					for (int i = 0; i < types.length; i++)
					{
						same &= m.getParameterTypes()[i].getName().equals(types[i]);
					}
					if (same)
					{
						target = m;
					}
				}
			}
		}
		if (target == null)
		{
			throw new NoSuchMethodException(jndiName + "." + method);
		}
		final Thread thread = Thread.currentThread();
		final String threadName = thread.getName();
		String client;
		try
		{
			client = RemoteServer.getClientHost();
		}
		catch (Exception e)
		{
			client = "127.0.0.1";
		}
		thread.setName("WorkerThread#" + workers.incrementAndGet() + "[" + client + ":0]");
		final ClassLoader loader = thread.getContextClassLoader();
		thread.setContextClassLoader(Host.class.getClassLoader());
		final Caller previous = CALLER.get();
		CALLER.remove();
		try
		{
			return call(jndiName, instance, target, args, new Caller(principal, credential));
		}
		catch (Exception | Error e)
		{
			throw e;
		}
		catch (Throwable e)
		{
			throw new java.lang.reflect.UndeclaredThrowableException(e);
		}
		finally
		{
			CALLER.set(previous);
			thread.setName(threadName);
			thread.setContextClassLoader(loader);
		}
	}

	/** Who calls: the principal and credential that travel with a call. */
	static final class Caller
	{
		final Principal principal;
		final Object credential;

		Caller(final Principal principal, final Object credential)
		{
			this.principal = principal;
			this.credential = credential;
		}
	}
}
