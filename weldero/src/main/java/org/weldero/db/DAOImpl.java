/*
 * Keeps one static Connect, so every DAOImpl, however it is created, opens, uses and closes the
 * same connection. connect reads the url from the settings and opens it, execSQL runs statements
 * on it, and the provider found from the url picks the paging SQL. Errors from opening and from
 * statements land in one shared message.
 */
package org.weldero.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.db.objects.Provider;
import org.weldero.resources.ResourcesImpl;

/**
 * DAO over the one connection that the whole program shares.
 */
public class DAOImpl implements IDAO {
	private static final String INI_url = "db.url";
	private static final String HOME_var = "${hf.home}";
	private static final String DERBY_shutdown = "jdbc:derby:;shutdown=true";

	/**
	 * dao is initialised before connect, so the shared Connect is built with a non-null DAO;
	 * swapping these two lines would hand it null.
	 */
	private static IDAO dao = new DAOImpl();
	private static Connect connect = new Connect(dao);
	/**
	 * Holds only the latest error; a later success leaves it unchanged.
	 */
	private static String exceptionText = null;

	public DAOImpl() {
	}

	/**
	 * Opens the database named by the url in the settings
	 * @return true when connected
	 */
	public boolean connect() {
		String url = new ResourcesImpl().getIniParam(INI_url);
		// The home placeholder is replaced by the program's home directory, so the url may point
		// inside it.
		url = url.replace(HOME_var, ResourcesImpl.getHome().getPath());
		try {
			// A missing driver or a failed open is caught below, and the result is then decided by
			// isConnected.
			connect.open(url);
		} catch (Exception e) {
			exceptionText = e.getMessage();
		}
		return connect.isConnected();
	}

	/**
	 * Closes the connection; an embedded Derby engine is shut down too
	 */
	public void disconnect() {
		try {
			connect.close();
			// close only drops the connection, so the provider read here still names the database
			// just closed.
			if (connect.getProvider() == Provider.Derby)
				java.sql.DriverManager.getConnection(DERBY_shutdown);
		} catch (SQLException e) {
			// Derby reports its shutdown as an exception
		}
	}

	public Connect getConnect() {
		return connect;
	}

	public Connection getConnection() {
		return connect.getConnection();
	}

	public boolean execSQL(String sql) {
		// try-with-resources closes the statement on both paths; only the shared connection stays
		// open.
		try (Statement stmt = getConnection().createStatement()) {
			stmt.execute(sql);
			return true;
		} catch (SQLException e) {
			exceptionText = e.getMessage();
			return false;
		}
	}

	public String getExceptionText() {
		return exceptionText;
	}

	public boolean isOracle() {
		return connect.getProvider() == Provider.Oracle;
	}

	public boolean isMySQL() {
		return connect.getProvider() == Provider.MySQL;
	}

	public boolean isPostgres() {
		return connect.getProvider() == Provider.Postgres;
	}

	public boolean isDerby() {
		return connect.getProvider() == Provider.Derby;
	}

	public String getOffsetLimit(String sql, int offset, int limit) {
		// For offset 20 and limit 10, rownum <= 30 keeps the first 30 rows and rn > 20 leaves rows
		// 21 to 30.
		return String.format("select * from (select q.*, rownum rn from (%s) q where rownum <= %d) where rn > %d",
				sql, offset + limit, offset);
	}

	public String getOffsetLimit(int offset, int limit) {
		// For offset 20 and limit 10, Derby gets " OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY" and the
		// other providers get " LIMIT 10 OFFSET 20".
		if (isDerby())
			return String.format(" OFFSET %d ROWS FETCH NEXT %d ROWS ONLY", offset, limit);
		return String.format(" LIMIT %d OFFSET %d", limit, offset);
	}
}
