package org.weldero.db.objects;

/**
 * Database providers the DAOs tell apart; the provider is taken from the prefix of the JDBC url.
 */
public enum Provider {
	/**
	 * Each url prefix is matched with startsWith.
	 */
	MySQL("jdbc:mysql:", "com.mysql.cj.jdbc.Driver"),
	Postgres("jdbc:postgresql:", "org.postgresql.Driver"),
	Derby("jdbc:derby:", "org.apache.derby.iapi.jdbc.AutoloadedDriver"),
	Oracle("jdbc:oracle:", "oracle.jdbc.OracleDriver");

	private final String prefix;
	private final String driver;

	private Provider(String prefix, String driver) {
		this.prefix = prefix;
		this.driver = driver;
	}

	/**
	 * @return the JDBC driver class of the provider
	 */
	public String getDriver() {
		return driver;
	}

	/**
	 * Finds the provider of a JDBC url
	 * @param url JDBC url
	 * @return the provider whose prefix the url has, or null
	 */
	public static Provider fromUrl(String url) {
		// No prefix is the start of another, so the first match is the only one; a new provider
		// must keep that true.
		for (Provider provider : values()) {
			if (url.startsWith(provider.prefix))
				return provider;
		}
		return null;
	}
}
