/*
 * Stand-in for the application server's security manager service (the server is not rebuilt).
 */
package apphost;

import java.security.Principal;
import java.util.List;

public interface JaasSecurityManagerMBean
{
	List<Principal> getAuthenticationCachePrincipals(String securityDomain);

	void flushAuthenticationCache(String securityDomain, Principal user);
}
