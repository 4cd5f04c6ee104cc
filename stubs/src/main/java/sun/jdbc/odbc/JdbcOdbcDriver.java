/*
 * Stand-in for the JDBC-ODBC bridge, which current JDKs no longer ship. It takes the bridge's URL
 * as the legacy converter builds it, "jdbc:odbc:;DRIVER=Microsoft Access Driver (*.mdb);UID=..;
 * PWD=..;DBQ=<file>;SystemDB=<file>;", and opens the DBQ file with the UCanAccess driver. As with
 * the Access driver, a statement may name its tables with their file, "[C:\m.mdb].table": such a
 * statement runs on a connection to that file, with the file's name taken out. The workgroup file
 * (SystemDB) and its user (UID) are not read; a password (PWD) opens a file that has one.
 */
package sun.jdbc.odbc;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcOdbcDriver implements Driver {

	private static final String PREFIX = "jdbc:odbc:";

	/** A table's file before its name: "[C:\m.mdb]." */
	private static final Pattern FILE = Pattern.compile("\\[([^\\]\\[]+\\.(?:mdb|accdb))\\]\\.", Pattern.CASE_INSENSITIVE);

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Map<String, String> attrs = new HashMap<String, String>();
		// The part before the first semicolon is skipped here unless it holds "=". The real bridge
		// reads that part as an ODBC data source name, but here "jdbc:odbc:name" alone gets no DBQ
		// and ends in the exception below instead of opening that data source.
		for (String pair : url.substring(PREFIX.length()).split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				attrs.put(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1));
		}
		String dbq = attrs.get("DBQ");
		if (dbq == null || dbq.trim().isEmpty())
			throw new SQLException("No DBQ file in " + url);
		Files files = new Files(attrs.get("PWD"));
		files.main = files.get(dbq);
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] {Connection.class}, files);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 2;
	}

	public int getMinorVersion() {
		return 1;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/**
	 * The connections of one bridge connection, one a file, the DBQ file's first. Statements go to
	 * the file their SQL names.
	 */
	private static class Files implements InvocationHandler {
		private final String password;
		private final Map<String, Connection> open = new HashMap<String, Connection>();
		private Connection main;

		Files(String password) {
			this.password = password;
		}

		Connection get(String file) throws SQLException {
			String key = new File(file.trim()).getAbsolutePath();
			Connection conn = open.get(key);
			if (conn == null) {
				Properties props = new Properties();
				if (password != null && !password.isEmpty())
					props.setProperty("password", password);
				conn = DriverManager.getConnection("jdbc:ucanaccess://" + key, props);
				open.put(key, conn);
			}
			return conn;
		}

		/** The connection of the file the SQL names, main without one; sql[0] loses the names. */
		Connection route(String[] sql) throws SQLException {
			Matcher m = FILE.matcher(sql[0]);
			Connection conn = main;
			if (m.find()) {
				conn = get(m.group(1));
				while (m.find())
					if (get(m.group(1)) != conn)
						throw new SQLException("One statement names tables of two files: " + sql[0]);
				sql[0] = FILE.matcher(sql[0]).replaceAll("");
			}
			return conn;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("close")) {
				for (Connection conn : open.values())
					conn.close();
				return null;
			}
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (name.startsWith("prepare") || name.equals("nativeSQL"))) {
				String[] sql = {(String) args[0]};
				Connection conn = route(sql);
				args[0] = sql[0];
				return call(conn, method, args);
			}
			Object res = call(main, method, args);
			if (res instanceof Statement)
				return Proxy.newProxyInstance(Statement.class.getClassLoader(),
						new Class<?>[] {Statement.class}, new StatementOfFiles((Statement) res, this));
			return res;
		}
	}

	/** A statement of the main file, whose SQL may name another file's tables. */
	private static class StatementOfFiles implements InvocationHandler {
		private final Statement statement;
		private final Files files;

		StatementOfFiles(Statement statement, Files files) {
			this.statement = statement;
			this.files = files;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (method.getName().startsWith("execute") || method.getName().equals("addBatch"))) {
				String[] sql = {(String) args[0]};
				Connection conn = files.route(sql);
				args[0] = sql[0];
				// An execute or addBatch whose SQL names another file's tables goes to a new
				// Statement of that file's connection, not to this statement as with the real
				// bridge. That statement's settings, results and batch are therefore separate from
				// this one's.
				if (conn != files.main) {
					Statement other = conn.createStatement();
					return call(other, method, args);
				}
			}
			return call(statement, method, args);
		}
	}
}
