/*
 * Stand-in for the application server's security manager service (the server is not rebuilt):
 * authenticates a caller's principal and credential against a JAAS entry of the host's login
 * configuration, keeps the granted roles of each successful login, and lets the beans read and
 * drop those cached logins.
 */
package apphost;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class JaasSecurityManager implements JaasSecurityManagerMBean
{
	/** The role of a call that carries no identity. */
	static final String ANONYMOUS = "geeanonymous";

	private final Configuration config;
	private final Map<String, Map<Principal, Login>> cache = new ConcurrentHashMap<>();

	JaasSecurityManager(final Configuration config)
	{
		this.config = config;
	}

	/**
	 * Roles of the caller in the domain: geeanonymous without a principal, none when the login
	 * fails.
	 */
	Set<String> getRoles(final String domain, final Principal principal, final Object credential)
	{
		if (principal == null)
		{
			return Collections.singleton(ANONYMOUS);
		}
		final String password = credential instanceof char[] ? new String((char[]) credential)
				: credential == null ? null : credential.toString();
		final Map<Principal, Login> logins = cache.computeIfAbsent(domain, d -> new ConcurrentHashMap<>());
		final Login cached = logins.get(principal);
		// Cached logins never time out here, unlike the server's timed authentication cache; only
		// flushAuthenticationCache or a different password replaces one.
		if (cached != null && java.util.Objects.equals(cached.password, password))
		{
			return cached.roles;
		}
		final Subject subject = new Subject();
		try
		{
			new LoginContext(domain, subject, callbacks -> handle(callbacks, principal.getName(), password),
					config).login();
		}
		catch (LoginException e)
		{
			return Collections.emptySet();
		}
		final Set<String> roles = new HashSet<>();
		// Roles are read only from HostLoginModule.Role principals, not from a group named Roles
		// as the server's security manager reads them.
		for (HostLoginModule.Role role : subject.getPrincipals(HostLoginModule.Role.class))
		{
			roles.add(role.getName());
		}
		logins.put(principal, new Login(password, roles));
		return roles;
	}

	private static void handle(final Callback[] callbacks, final String name, final String password)
			throws UnsupportedCallbackException
	{
		for (Callback callback : callbacks)
		{
			if (callback instanceof NameCallback)
			{
				((NameCallback) callback).setName(name);
			}
			else if (callback instanceof PasswordCallback)
			{
				((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
			}
			else
			{
				throw new UnsupportedCallbackException(callback);
			}
		}
	}

	public List<Principal> getAuthenticationCachePrincipals(final String securityDomain)
	{
		final Map<Principal, Login> logins = cache.get(securityDomain);
		return logins == null ? new ArrayList<>() : new ArrayList<>(logins.keySet());
	}

	public void flushAuthenticationCache(final String securityDomain, final Principal user)
	{
		final Map<Principal, Login> logins = cache.get(securityDomain);
		if (logins != null)
		{
			logins.remove(user);
		}
	}

	private static final class Login
	{
		final String password;
		final Set<String> roles;

		Login(final String password, final Set<String> roles)
		{
			this.password = password;
			this.roles = roles;
		}
	}
}
