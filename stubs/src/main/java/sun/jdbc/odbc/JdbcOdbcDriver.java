/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver), which left the JDK with Java 8:
 * a small replacement that serves "jdbc:odbc:<DSN>" URLs by handing on to a served JDBC driver.
 */
package sun.jdbc.odbc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Serves {@code jdbc:odbc:<DSN>}. The data source is looked up, as ODBC does, in the user's
 * {@code ~/.odbc.ini}, then in {@code /etc/odbc.ini} (the file named by the ODBCINI environment
 * variable first, when set): its section gives {@code Driver} and the connection's {@code Server},
 * {@code Port} and {@code Database}. A MySQL or MariaDB driver hands on to
 * {@code jdbc:mysql://server:port/database} (where, as in ODBC, a null catalog in the metadata
 * calls means the data source's database), an SQLite one to {@code jdbc:sqlite:database}.
 * User and password are passed as given.
 */
public class JdbcOdbcDriver implements Driver {

	private static final String PREFIX = "jdbc:odbc:";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String dsn = url.substring(PREFIX.length());
		Map<String, String> source = dataSource(dsn);
		if (source == null) {
			throw new SQLException("Data source name not found: " + dsn, "IM002");
		}
		String driver = source.getOrDefault("driver", "").toLowerCase(Locale.ROOT);
		String database = source.getOrDefault("database", "");
		String target;
		if (driver.contains("mysql") || driver.contains("mariadb")) {
			target = "jdbc:mysql://" + source.getOrDefault("server", "localhost") + ":" + source.getOrDefault("port", "3306") + "/" + database + "?nullCatalogMeansCurrent=true";
		} else if (driver.contains("sqlite")) {
			target = "jdbc:sqlite:" + database;
		} else {
			throw new SQLException("No JDBC driver for the ODBC driver '" + source.get("driver") + "' of " + dsn, "IM003");
		}
		Properties p = new Properties();
		p.putAll(info);
		return DriverManager.getConnection(target, p);
	}

	/** The keys (lower case) and values of the DSN's section, or null when no file defines it. */
	private static Map<String, String> dataSource(String dsn) throws SQLException {
		String env = System.getenv("ODBCINI");
		for (String name : new String[] {env, System.getProperty("user.home") + "/.odbc.ini", "/etc/odbc.ini"}) {
			if (name == null || !new File(name).isFile()) {
				continue;
			}
			Map<String, String> section = null;
			try {
				for (String line : Files.readAllLines(new File(name).toPath())) {
					line = line.trim();
					if (line.startsWith("[") && line.endsWith("]")) {
						if (section != null) {
							return section;
						}
						section = line.substring(1, line.length() - 1).trim().equalsIgnoreCase(dsn) ? new LinkedHashMap<>() : null;
					} else if (section != null && line.contains("=") && !line.startsWith(";") && !line.startsWith("#")) {
						int i = line.indexOf('=');
						section.put(line.substring(0, i).trim().toLowerCase(Locale.ROOT), line.substring(i + 1).trim());
					}
				}
			} catch (IOException e) {
				throw new SQLException("Can't read " + name, e);
			}
			if (section != null) {
				return section;
			}
		}
		return null;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
