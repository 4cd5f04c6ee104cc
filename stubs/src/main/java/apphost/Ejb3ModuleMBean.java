/*
 * Stand-in for the application server's EJB3 deployment service (the server is not rebuilt).
 */
package apphost;

import java.util.Map;
import javax.management.ObjectName;
import org.jboss.aop.Advisor;

public interface Ejb3ModuleMBean
{
	Map<ObjectName, Advisor> getContainers();
}
