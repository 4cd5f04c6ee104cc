/*
 * Stand-in for the application server's bean proxy (the server is not rebuilt): implements the
 * business interfaces of one view of one bean instance and is equal by instance. Inside the host's
 * VM it calls by reference, elsewhere over the host's RMI invoker with the identity that the
 * client login module holds.
 */
package apphost;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import javax.ejb.EJBException;
import org.jboss.security.SecurityAssociation;

public final class BeanProxy implements InvocationHandler, Serializable
{
	private static final long serialVersionUID = 1L;

	private final String hostId;
	private final Invoker invoker;
	private final String jndiName;
	private final long id;

	BeanProxy(final String hostId, final Invoker invoker, final String jndiName, final long id)
	{
		this.hostId = hostId;
		this.invoker = invoker;
		this.jndiName = jndiName;
		this.id = id;
	}

	static Object create(final Class<?>[] views, final BeanProxy handler)
	{
		return Proxy.newProxyInstance(views[0].getClassLoader(), views, handler);
	}

	public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable
	{
		if (method.getDeclaringClass() == Object.class)
		{
			switch (method.getName())
			{
				case "equals":
					return args[0] != null && Proxy.isProxyClass(args[0].getClass())
							&& Proxy.getInvocationHandler(args[0]) instanceof BeanProxy
							&& ((BeanProxy) Proxy.getInvocationHandler(args[0])).sameInstance(this);
				case "hashCode":
					return hostId.hashCode() ^ Long.hashCode(id);
				default:
					return jndiName + "#" + id;
			}
		}
		final Host host = Host.local;
		if (host != null && host.id.equals(hostId))
		{
			return host.call(jndiName, id, method, args, null);
		}
		final Class<?>[] types = method.getParameterTypes();
		final String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++)
		{
			names[i] = types[i].getName();
		}
		try
		{
			return invoker.invoke(jndiName, id, method.getName(), names, args,
					SecurityAssociation.getPrincipal(), SecurityAssociation.getCredential());
		}
		catch (RemoteException e)
		{
			for (Class<?> declared : method.getExceptionTypes())
			{
				if (declared.isInstance(e))
				{
					throw e;
				}
			}
			throw new EJBException(e);
		}
	}

	private boolean sameInstance(final BeanProxy other)
	{
		return hostId.equals(other.hostId) && id == other.id;
	}
}
