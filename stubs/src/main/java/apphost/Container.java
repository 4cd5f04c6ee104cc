/*
 * Stand-in for the application server's EJB3 session-bean container (the server is not rebuilt):
 * one bean class, its views and JNDI names, its live instances (kept in memory until @Remove), the
 * injected SessionContext, a reentrant lock per instance, and @RolesAllowed over the bean's
 * security domain.
 */
package apphost;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.EJBAccessException;
import javax.ejb.Local;
import javax.ejb.NoSuchEJBException;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.security.SecurityDomain;
import org.jnp.interfaces.java.javaURLContextFactory;

final class Container
{
	final Class<?> beanClass;
	final String remoteName;
	final String localName;
	final Class<?>[] remoteViews;
	final Class<?>[] localViews;
	private final String domain;
	private final Host host;
	private final Map<Long, Instance> instances = new ConcurrentHashMap<>();

	Container(final Host host, final Class<?> beanClass)
	{
		this.host = host;
		this.beanClass = beanClass;
		final RemoteBinding rb = beanClass.getAnnotation(RemoteBinding.class);
		final LocalBinding lb = beanClass.getAnnotation(LocalBinding.class);
		final SecurityDomain sd = beanClass.getAnnotation(SecurityDomain.class);
		final Remote remote = beanClass.getAnnotation(Remote.class);
		final Local local = beanClass.getAnnotation(Local.class);
		remoteName = rb == null ? null : rb.jndiBinding();
		localName = lb == null ? null : lb.jndiBinding();
		remoteViews = remote == null ? new Class<?>[0] : remote.value();
		localViews = local == null ? new Class<?>[0] : local.value();
		domain = sd == null ? null : sd.value();
	}

	/** A new instance, as a proxy of the view bound under the name. */
	Object create(final String jndiName) throws Exception
	{
		// Only the no-argument constructor runs and only a @Resource SessionContext field is
		// injected: no @PostConstruct or other injection happens, unlike the server's container.
		// Stateless beans, too, get their own instance per create, kept until a @Remove method.
		final Instance instance = new Instance(host.nextId(), beanClass.getDeclaredConstructor().newInstance());
		instances.put(instance.id, instance);
		for (Class<?> c = beanClass; c != Object.class; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				if (f.getType() == SessionContext.class && f.isAnnotationPresent(Resource.class))
				{
					f.setAccessible(true);
					f.set(instance.bean, context(instance));
				}
			}
		}
		return proxy(jndiName.equals(remoteName), instance.id);
	}

	private Object proxy(final boolean remote, final long id)
	{
		return BeanProxy.create(remote ? remoteViews : localViews,
				new BeanProxy(host.id, host.stub, remote ? remoteName : localName, id));
	}

	Object invoke(final long id, final Method method, final Object[] args, final Host.Caller caller)
			throws Throwable
	{
		final Instance instance = instances.get(id);
		if (instance == null)
		{
			throw new NoSuchEJBException("Could not find stateful bean: " + beanClass.getSimpleName() + "#" + id);
		}
		final Method target = beanClass.getMethod(method.getName(), method.getParameterTypes());
		checkRoles(target, caller);
		final boolean remove = target.isAnnotationPresent(Remove.class);
		instance.lock.lock();
		final Host.Caller previous = Host.CALLER.get();
		Host.CALLER.set(caller);
		try
		{
			return target.invoke(instance.bean, args);
		}
		catch (InvocationTargetException e)
		{
			// The bean's exception is rethrown as it is and the instance stays usable, whereas the
			// server wraps a system exception in EJBException and discards the instance.
			throw e.getCause();
		}
		finally
		{
			Host.CALLER.set(previous);
			instance.lock.unlock();
			if (remove)
			{
				instances.remove(id);
			}
		}
	}

	private void checkRoles(final Method target, final Host.Caller caller)
	{
		if (domain == null)
		{
			return;
		}
		RolesAllowed allowed = target.getAnnotation(RolesAllowed.class);
		if (allowed == null)
		{
			allowed = target.getDeclaringClass().getAnnotation(RolesAllowed.class);
		}
		if (allowed == null)
		{
			allowed = beanClass.getAnnotation(RolesAllowed.class);
		}
		if (allowed == null)
		{
			return;
		}
		final Set<String> roles = caller == null ? Collections.singleton(JaasSecurityManager.ANONYMOUS)
				: host.security.getRoles(domain, caller.principal, caller.credential);
		for (String role : allowed.value())
		{
			if (roles.contains(role))
			{
				return;
			}
		}
		throw new EJBAccessException("Authorization failure: " + beanClass.getSimpleName() + "." + target.getName());
	}

	private SessionContext context(final Instance instance)
	{
		return (SessionContext) Proxy.newProxyInstance(SessionContext.class.getClassLoader(),
				new Class<?>[] {SessionContext.class}, (proxy, method, args) -> {
					switch (method.getName())
					{
						case "getBusinessObject":
							for (Class<?> view : remoteViews)
							{
								if (view == args[0])
								{
									return proxy(true, instance.id);
								}
							}
							return proxy(false, instance.id);
						case "getCallerPrincipal":
							final Host.Caller caller = Host.CALLER.get();
							final Principal principal = caller == null ? null : caller.principal;
							if (principal == null)
							{
								throw new IllegalStateException("No valid security context for the caller identity");
							}
							return principal;
						case "lookup":
							try
							{
								if (javaURLContextFactory.getRoot() == null)
								{
									javaURLContextFactory.setRoot(host.javaRoot);
								}
								return new InitialContext().lookup((String) args[0]);
							}
							catch (NamingException e)
							{
								// A name that is not bound gives null in this stub, whereas the
								// EJB API throws IllegalArgumentException.
								return null;
							}
						case "equals":
							return proxy == args[0];
						case "hashCode":
							return System.identityHashCode(proxy);
						case "toString":
							return "SessionContext of " + beanClass.getSimpleName() + "#" + instance.id;
						default:
							// Other SessionContext methods, such as isCallerInRole or
							// getTimerService, throw here, whereas the server implements them.
							throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static final class Instance
	{
		final long id;
		final Object bean;
		final ReentrantLock lock = new ReentrantLock();

		Instance(final long id, final Object bean)
		{
			this.id = id;
			this.bean = bean;
		}
	}
}
