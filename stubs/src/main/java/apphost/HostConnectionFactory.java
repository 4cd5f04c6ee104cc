/*
 * Stand-in for the application server's JMS connection factory (the server is not rebuilt): the
 * ActiveMQ factory of the host's broker, whose connections name their temporary queues without the
 * "ID:" prefix, by which ActiveMQ would reopen such a name as a temporary queue that other
 * connections may not consume. The beans hand the names to the client and to their helpers, which
 * open them by name on connections of their own.
 */
package apphost;

import org.apache.activemq.ActiveMQConnectionFactory;

public class HostConnectionFactory extends ActiveMQConnectionFactory
{
	private static final long serialVersionUID = 1L;

	public HostConnectionFactory()
	{
		setConnectionIDPrefix("host");
		// Unlike ActiveMQ's default, ObjectMessage bodies of any package are deserialized.
		setTrustAllPackages(true);
	}
}
