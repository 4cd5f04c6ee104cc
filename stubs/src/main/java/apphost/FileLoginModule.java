/*
 * Stand-in for the application server's properties-file login module (the server is not rebuilt):
 * the "file" module, which checks the user part of "user@model" against the users file that option
 * "usersFile" names (lines user=stored password hash).
 */
package apphost;

import com.galsavex.wc.login.LoginData;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class FileLoginModule extends HostLoginModule
{
	protected boolean check(final String name, final String hash) throws Exception
	{
		final Properties users = new Properties();
		try (InputStream in = new FileInputStream(String.valueOf(options.get("usersFile"))))
		{
			users.load(in);
		}
		return hash.equalsIgnoreCase(users.getProperty(LoginData.Name.fromString(name).getName()));
	}
}
