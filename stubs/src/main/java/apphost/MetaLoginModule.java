/*
 * Stand-in for the application server's database login module (the server is not rebuilt): the
 * "meta" module, which checks a caller "user@model" against the users of that model's metamodel.
 */
package apphost;

import com.galsavex.wc.login.LoginData;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.UserValue;

public class MetaLoginModule extends HostLoginModule
{
	protected boolean check(final String name, final String hash) throws Exception
	{
		final LoginData.Name login = LoginData.Name.fromString(name);
		final UserValue user = UserValue.getUserByName(login.getName(),
				ServerManagerFactory.getInstance().getManager(login.getModel()));
		return user != null && hash.equalsIgnoreCase(user.getPassword());
	}
}
