/*
 * Stand-in for a login module of the application server (the server is not rebuilt): takes the
 * caller's name and password hash, lets the subclass check them, and grants the role that the
 * entry's option "role" names. Option "hashAlgorithm" is the hash of the stored passwords, applied
 * to the MD5 hash that the client sends (LoginModuleAnalyser reads the same option).
 */
package apphost;

import com.galsavex.wc.login.LoginModuleAnalyser;
import com.galsavex.wc.util.PasswordHash;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import org.jboss.security.SimplePrincipal;

public abstract class HostLoginModule implements LoginModule
{
	private Subject subject;
	private CallbackHandler handler;
	protected Map<String, ?> options;
	private String name;
	private Role role;

	public void initialize(final Subject subject, final CallbackHandler handler, final Map<String, ?> sharedState,
			final Map<String, ?> options)
	{
		this.subject = subject;
		this.handler = handler;
		this.options = options;
	}

	/**
	 * @param name the caller's principal name ("user@model")
	 * @param hash the stored form of the password
	 */
	protected abstract boolean check(String name, String hash) throws Exception;

	public boolean login() throws LoginException
	{
		final NameCallback nc = new NameCallback("name");
		final PasswordCallback pc = new PasswordCallback("password", false);
		try
		{
			handler.handle(new Callback[] {nc, pc});
			final Object algorithm = options.get("hashAlgorithm");
			final String hash = new PasswordHash(algorithm == null ? LoginModuleAnalyser.DEFAULT_HASH_ALGORITHM
					: algorithm.toString()).getPasswordHash(pc.getPassword() == null ? null : new String(pc.getPassword()));
			if (nc.getName() == null || !check(nc.getName(), hash))
			{
				throw new FailedLoginException("Password incorrect/Password required");
			}
		}
		catch (LoginException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw (LoginException) new LoginException(e.toString()).initCause(e);
		}
		name = nc.getName();
		return true;
	}

	public boolean commit()
	{
		// Every caller this module admits gets the one role that the option names, whereas the
		// server's login modules look up each user's own roles.
		role = new Role(String.valueOf(options.get("role")));
		subject.getPrincipals().add(new SimplePrincipal(name));
		subject.getPrincipals().add(role);
		return true;
	}

	public boolean abort()
	{
		name = null;
		return true;
	}

	public boolean logout()
	{
		subject.getPrincipals().remove(role);
		return true;
	}

	/** A role that the module grants. */
	static final class Role extends SimplePrincipal
	{
		private static final long serialVersionUID = 1L;

		Role(final String name)
		{
			super(name);
		}
	}
}
