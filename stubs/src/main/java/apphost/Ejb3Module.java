/*
 * Stand-in for the application server's EJB3 deployment service (the server is not rebuilt): the
 * deployed containers, each with the advisor that resolves its bean class's annotations.
 */
package apphost;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.management.ObjectName;
import org.jboss.aop.Advisor;

public class Ejb3Module implements Ejb3ModuleMBean
{
	private final Map<ObjectName, Advisor> containers = new LinkedHashMap<>();

	void add(final Container container) throws Exception
	{
		containers.put(new ObjectName("jboss.j2ee:service=EJB3,name=" + container.beanClass.getSimpleName()),
				new Advisor(container.beanClass));
	}

	public Map<ObjectName, Advisor> getContainers()
	{
		return containers;
	}
}
