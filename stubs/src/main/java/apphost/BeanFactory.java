/*
 * Stand-in for the application server's naming of beans (the server is not rebuilt): a bean's JNDI
 * name holds a reference that this factory turns into a new instance at each lookup.
 */
package apphost;

import java.util.Hashtable;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class BeanFactory implements ObjectFactory
{
	static Reference reference(final Host host, final String jndiName, final String type)
	{
		final Reference ref = new Reference(type, BeanFactory.class.getName(), null);
		ref.add(new InvokerAddr(host.id, host.stub, jndiName));
		return ref;
	}

	public Object getObjectInstance(final Object obj, final Name name, final Context nameCtx,
			final Hashtable<?, ?> environment) throws Exception
	{
		final InvokerAddr addr = (InvokerAddr) ((Reference) obj).get("invoker");
		final Host host = Host.local;
		return host != null && host.id.equals(addr.hostId)
				? host.create(addr.jndiName) : addr.invoker.create(addr.jndiName);
	}

	static final class InvokerAddr extends RefAddr
	{
		private static final long serialVersionUID = 1L;

		final String hostId;
		final Invoker invoker;
		final String jndiName;

		InvokerAddr(final String hostId, final Invoker invoker, final String jndiName)
		{
			super("invoker");
			this.hostId = hostId;
			this.invoker = invoker;
			this.jndiName = jndiName;
		}

		public Object getContent()
		{
			return jndiName;
		}
	}
}
