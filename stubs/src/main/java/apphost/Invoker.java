/*
 * Stand-in for the application server's remote invoker (the server is not rebuilt): the one RMI
 * object through which clients create bean instances and call them, with the caller's identity.
 */
package apphost;

import java.rmi.Remote;
import java.security.Principal;

public interface Invoker extends Remote
{
	/** A new instance of the bean bound under the name, as a proxy of that view. */
	Object create(String jndiName) throws Exception;

	Object invoke(String jndiName, long id, String method, String[] types, Object[] args,
			Principal principal, Object credential) throws Exception;
}
