package org.weldero.db.interfaces;

import java.sql.Connection;

import org.weldero.db.objects.Connect;

/**
 * Access to the shared database connection.
 */
public interface IDAO {
	Connect getConnect();

	/**
	 * In the shown implementation this is null before a connection opens and after it closes.
	 */
	Connection getConnection();

	/**
	 * Runs a statement on the shared connection
	 * @param sql statement
	 * @return true on success; the error is kept for getExceptionText otherwise
	 */
	boolean execSQL(String sql);

	/**
	 * @return the message of the last SQL error
	 */
	String getExceptionText();

	/**
	 * Each check compares the same single provider value, so at most one of them is true.
	 */
	boolean isOracle();

	boolean isMySQL();

	boolean isPostgres();

	boolean isDerby();

	/**
	 * @return the query wrapped for paging (Oracle)
	 */
	String getOffsetLimit(String sql, int offset, int limit);

	/**
	 * @return the paging suffix appended after ORDER BY
	 */
	String getOffsetLimit(int offset, int limit);
}
