package org.weldero.db.objects;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.weldero.db.interfaces.IDAO;

/**
 * The connection to the database shared by every bundle of the program.
 */
public class Connect {
	private IDAO dao = null;
	private Provider provider = null;
	private Connection connection = null;
	private String database = null;
	private String schema = null;
	/**
	 * The login is the operating system user who runs the program.
	 */
	private String login = System.getProperty("user.name");

	public Connect(IDAO dao) {
		this.dao = dao;
	}

	/**
	 * Opens the connection
	 * @param url JDBC url; it names the provider
	 * @throws Exception when the driver is absent or the database can't be opened
	 */
	public void open(String url) throws Exception {
		// The provider is set before the driver loads, so it stays set even when loading or
		// opening fails.
		provider = Provider.fromUrl(url);
		Class.forName(provider.getDriver());
		// The field changes only when getConnection returns; if it throws, the previous value is
		// kept.
		connection = DriverManager.getConnection(url);
	}

	/**
	 * Closes the connection
	 */
	public void close() throws SQLException {
		if (connection != null)
			connection.close();
		// From here on isConnected reports false.
		connection = null;
	}

	public boolean isConnected() {
		return connection != null;
	}

	public IDAO getDAO() {
		return dao;
	}

	public Connection getConnection() {
		return connection;
	}

	public Provider getProvider() {
		return provider;
	}

	public String getDatabase() {
		return database;
	}

	public String getSchema() {
		return schema;
	}

	public String getLogin() {
		return login;
	}
}
