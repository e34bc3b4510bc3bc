package org.weldero.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.weldero.db.objects.Provider;

/**
 * Base of the DAOs: SQL expressions that differ between the providers.
 */
public abstract class BaseDAO {
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String CURRENT_datetime = "CURRENT_TIMESTAMP";

	/**
	 * Reads one number: a max(id), a count or an id
	 * @param connection connection
	 * @param sql query whose first column of the first row is read
	 * @return the value, 0 when there is no row, the value is null or the query fails
	 */
	protected int getID(Connection connection, String sql) {
		// getInt reads SQL NULL as 0, and a failing query also yields 0, so 0 cannot tell a
		// failure from an empty result.
		try (Statement stmt = connection.createStatement(); ResultSet rset = stmt.executeQuery(sql)) {
			if (rset.next())
				return rset.getInt(1);
		} catch (SQLException e) {
		}
		return 0;
	}

	/**
	 * Closes the statement, and with it its result set, also after an error
	 * @param statement statement, null: nothing to close
	 */
	protected void closeStatement(Statement statement) {
		try {
			// Closing the statement also closes its open result set. Errors on close are ignored.
			if (statement != null)
				statement.close();
		} catch (SQLException e) {
		}
	}

	/**
	 * @return the table name, qualified by the schema when one is set
	 */
	protected String getObjectName(String provider, String database, String schema, String name) {
		// The provider and database are not used.
		if ((schema != null) && (schema.length() > 0))
			return schema + "." + name;
		return name;
	}

	/**
	 * @return a date-only SQL literal, quotes included
	 */
	protected String getDateExpr(String provider, Date date) {
		// Date only, in the default time zone. Oracle gets an ANSI DATE literal, and the other
		// providers get the quoted text.
		String expr = "'" + new SimpleDateFormat(DATE_FORMAT).format(date) + "'";
		if (Provider.Oracle.name().equals(provider))
			return "DATE " + expr;
		return expr;
	}

	/**
	 * @return the expression of the current time written as a row's default
	 */
	protected String getDateDefault(String provider) {
		return getCurrentDateTime(provider);
	}

	/**
	 * @return the expression of the current date and time
	 */
	protected String getCurrentDateTime(String provider) {
		// The same expression is returned for every provider.
		return CURRENT_datetime;
	}

	/**
	 * @return "1" or "0"
	 */
	protected String bool2String(boolean value) {
		return value ? "1" : "0";
	}
}
