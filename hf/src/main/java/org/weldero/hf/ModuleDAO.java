package org.weldero.hf;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.weldero.db.BaseDAO;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;

/**
 * This class ModuleDAO creates the tables of the module when they are absent
 * and carries the monthly account totals forward.
 */
public class ModuleDAO extends BaseDAO {

	// tables
	public final String TABLE_CURRENCIES      = "jbt_currencies";
	public final String TABLE_CURRENCIES_LANG = "jbt_currencies_lang";
	public final String TABLE_EXCHANGE        = "jbt_hfexchange";
	public final String TABLE_CATEGORIES      = "jbt_hfcategories";
	public final String TABLE_ACCOUNTS        = "jbt_hfaccounts";
	public final String TABLE_TRANSTOTAL      = "jbt_hftranstotal";
	public final String TABLE_INCOME          = "jbt_hfincome";
	public final String TABLE_COST            = "jbt_hfcost";
	public final String TABLE_COSTA           = "jbt_hfcosta";
	public final String TABLE_TRANSFER        = "jbt_hftransfer";

	// DDL
	private final String CREATE_currencies = "create table %s (id integer not null primary key, numcode integer, symbol varchar(8), " +
			"active char(1) not null, base char(1) not null, locked char(1) not null, uid varchar(64), date timestamp not null)";
	/**
	 * The key (pid, lang) allows one name per currency and language. pid holds the currency id,
	 * but no foreign key enforces it.
	 */
	private final String CREATE_currencies_lang = "create table %s (pid integer not null, lang varchar(5) not null, name varchar(64), " +
			"charcode varchar(8), primary key (pid, lang))";
	private final String CREATE_categories = "create table %s (id integer not null primary key, name varchar(64) not null, " +
			"type integer not null, unit integer not null, note varchar(255), active char(1) not null, uid varchar(64), dt timestamp not null)";
	private final String CREATE_accounts = "create table %s (id integer not null primary key, name varchar(64) not null, " +
			"opening date not null, currency_id integer, note varchar(255), type varchar(10) not null, bank varchar(64), kind varchar(10), " +
			"bank_cond varchar(255), active char(1) not null, uid varchar(64), dt timestamp)";
	/**
	 * Rows with trans_id -1 are monthly totals and rows with trans_id > 0 are transactions, as the
	 * transtotal queries below expect.
	 */
	private final String CREATE_transtotal = "create table %s (id integer not null primary key, data date not null, " +
			"summa decimal(15,2) not null, account_id integer not null, trans_id integer not null, trans_tbl varchar(32))";
	/**
	 * The index name is fixed and unqualified, and only the table name is qualified. Its columns
	 * match the filters of TRANSTOTAL_last_month and TRANSTOTAL_next_summa.
	 */
	private final String CREATE_transtotal_index = "create index jbt_hftranstotal_i1 on %s (account_id, trans_id, data)";
	/* jbt_hfincome and jbt_hfcost have the same columns */
	private final String CREATE_trans = "create table %s (id integer not null primary key, unit integer not null, data date not null, " +
			"summa decimal(15,2) not null, account_id integer not null, category_id integer not null, note varchar(255), uid varchar(64), dt timestamp)";
	/**
	 * One id can have several rows, one per unit.
	 */
	private final String CREATE_costa = "create table %s (id integer not null, unit integer not null, oil_price decimal(12,2), " +
			"oil_value decimal(12,2), odometer integer, primary key (id, unit))";
	private final String CREATE_transfer = "create table %s (id integer not null primary key, data date not null, " +
			"summa decimal(15,2) not null, commission decimal(15,2) not null, account_from_id integer not null, " +
			"account_to_id integer not null, note varchar(255), uid varchar(64), dt timestamp)";
	private final String CREATE_exchange = "create table %s (id integer not null primary key, data date not null, " +
			"summa_from decimal(15,2) not null, summa_to decimal(15,2) not null, commission decimal(15,2) not null, " +
			"exchange decimal(15,4) not null, account_from_id integer not null, account_to_id integer not null, " +
			"note varchar(255), uid varchar(64), dt timestamp)";

	// seeds
	private final String CURRENCY_insert = "insert into %s (id, numcode, symbol, base, uid, date, active, locked) values (?, ?, ?, ?, ?, ?, '1', '0')";
	/**
	 * The four parameters take the row arrays of CURRENCIES_lang in their order.
	 */
	private final String CURRENCY_LANG_insert = "insert into %s (pid, lang, name, charcode) values (?, ?, ?, ?)";
	/**
	 * The pids 1 to 3 are the ids seeded by createCurrencies, with an en and a ru name each.
	 */
	private final Object[][] CURRENCIES_lang = {
			{1, "en", "Russian Ruble", "RUB"}, {1, "ru", "Российский рубль", "RUB"},
			{2, "en", "US Dollar", "USD"}, {2, "ru", "Доллар США", "USD"},
			{3, "en", "Euro", "EUR"}, {3, "ru", "Евро", "EUR"}};

	// transtotal
	private final String SELECT_MAX_ID = "select max(id) as id from %s";
	/**
	 * The first %s is the accounts table and the second is transtotal, so the format arguments
	 * must keep this order.
	 */
	private final String ACCOUNTS_without_months = "select a.id, a.opening from %s a where not exists " +
			"(select * from %s t where t.account_id = a.id and t.trans_id = -1)";
	private final String TRANSTOTAL_last_month = "select account_id, max(data) as data from %s where trans_id = -1 group by account_id";
	/* the monthly total plus the transactions of its month */
	private final String TRANSTOTAL_next_summa = "select sum(summa) from %s where account_id = ? and " +
			"((trans_id = -1 and data = ?) or (trans_id > 0 and data >= ? and data < ?))";
	/**
	 * trans_id -1 and an empty trans_tbl mark every inserted row as a monthly total.
	 */
	private final String TRANSTOTAL_insert = "insert into %s (id, data, summa, account_id, trans_id, trans_tbl) values (?, ?, ?, ?, -1, '')";

	/*
	 * Constructor.
	 */
	public ModuleDAO() {
	}

	// ----------------------------------- utiles -----------------------------

	/**
	 * @param connect - info about database/schema
	 * @param tableName - name of table
	 * @return full table name (name of database/server could be added)
	 */
	public String getTableName(Connect connect, String tableName) {
		// connect and its provider must not be null.
		return getObjectName(connect.getProvider().name(), connect.getDatabase(), connect.getSchema(), tableName);
	}

	/**
	 * @param date - random date
	 * @return the first day of month.
	 */
	protected Date getFirstMonthDay(Date date) {
		// Only the day is reset and the time of day is kept, e.g. the 17th at 14:30 becomes the
		// 1st at 14:30.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	/**
	 * @param connection - to database
	 * @param table - unqualified name of table
	 * @return true if the table exists (the name is compared ignoring case, Derby keeps it in upper case).
	 */
	private boolean tableExists(Connection connection, String table) throws SQLException {
		boolean result = false;
		// Null patterns search every catalog and schema, so a table of this name in another schema
		// counts as existing. A view is not of type TABLE, so it is not found and the create then
		// fails, as the test expects.
		ResultSet rs = connection.getMetaData().getTables(null, null, null, new String[] {"TABLE"});
		// The loop stops at the first match.
		while (!result && rs.next())
			result = table.equalsIgnoreCase(rs.getString("TABLE_NAME"));
		rs.close();
		return result;
	}

	/**
	 * Creates the table by the scripts and fills it with the rows, all in one transaction.
	 * Nothing is done when the table already exists.
	 * @param connect - info about database / schema name
	 * @param table - unqualified name of table
	 * @param scripts - DDL with %s for the table name, run by IDAO.execSQL
	 * @param insert - parameterized insert with %s for the table name, or null
	 * @param rows - parameter values of the insert, one array a row
	 * @return 1 if the table was created, 0 if it exists, -1 if the creation failed.
	 */
	private int createTable(Connect connect, String table, String[] scripts, String insert, Object[][] rows) {

		// Stays -1 unless the commit succeeds, so any exception reports failure.
		int result = -1;
		boolean commit = true;

		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		String tableName = getTableName(connect, table);

		try {
			// Read before the exists check, so the finally block restores the caller's auto-commit
			// on every path, including return 0.
			commit = connection.getAutoCommit();
			if (tableExists(connection, table))
				return 0;

			// The DDL and the seed rows go into one transaction, so a failure rolls both back
			// through connection.rollback.
			connection.setAutoCommit(false);

			// A false result from execSQL is turned into an SQLException to reach the rollback,
			// and its empty message prints an empty reason.
			for (String script : scripts)
				if (!dao.execSQL(String.format(script, tableName)))
					throw new SQLException("");

			// When insert is given, rows must not be null, and each row needs one value for every
			// placeholder.
			if (insert != null) {
				PreparedStatement ps = connection.prepareStatement(String.format(insert, tableName));
				try {
					for (Object[] row : rows) {
						for (int i = 0; i < row.length; i++)
							ps.setObject(i + 1, row[i]);
						ps.executeUpdate();
					}
				} finally {
					ps.close();
				}
			}

			connection.commit();
			result = 1;
		} catch (SQLException e) {
			System.err.println("createTable.SQLException : " + e.getMessage());
			try {
				// A failed rollback is ignored and the result stays -1.
				connection.rollback();
			} catch (SQLException ex) {
				;
			}
		} finally {
			try {
				connection.setAutoCommit(commit);
			} catch (SQLException e) {
				;
			}
		}

		return result;
	}

	// ------------------------------------------ tables --------------------------------------

	/**
	 * Creates the currencies table with RUB (base), USD and EUR.
	 * @param connect - database
	 * @return 1 if created, 0 if exists, -1 if failed.
	 */
	public int createCurrencies(Connect connect) {
		// The login is written as uid on every seeded row.
		String uid = connect.getLogin();
		Timestamp date = new Timestamp(System.currentTimeMillis());
		// Columns follow CURRENCY_insert: id, numcode, symbol, base, uid, date. Only id 1 is the
		// base, and ids 1 to 3 are the pids used by CURRENCIES_lang.
		Object[][] rows = {{1, 643, "20bd", "1", uid, date}, {2, 840, "24", "0", uid, date}, {3, 978, "20ac", "0", uid, date}};
		return createTable(connect, TABLE_CURRENCIES, new String[] {CREATE_currencies}, CURRENCY_insert, rows);
	}

	/**
	 * Creates the currency names table with the en and ru names of the seeded currencies.
	 * @param connect - database
	 * @return 1 if created, 0 if exists, -1 if failed.
	 */
	public int createCurrencies_lang(Connect connect) {
		return createTable(connect, TABLE_CURRENCIES_LANG, new String[] {CREATE_currencies_lang}, CURRENCY_LANG_insert, CURRENCIES_lang);
	}

	/**
	 * @param connect - database
	 * @return 1 if the exchange table was created, 0 if exists, -1 if failed.
	 */
	public int createExchange(Connect connect) {
		return createTable(connect, TABLE_EXCHANGE, new String[] {CREATE_exchange}, null, null);
	}

	/**
	 * @param connect - database
	 * @return 1 if the categories table was created, 0 if exists, -1 if failed.
	 */
	public int createCategories(Connect connect) {
		return createTable(connect, TABLE_CATEGORIES, new String[] {CREATE_categories}, null, null);
	}

	/**
	 * @param connect - database
	 * @return 1 if the accounts table was created, 0 if exists, -1 if failed.
	 */
	public int createTableAccounts(Connect connect) {
		return createTable(connect, TABLE_ACCOUNTS, new String[] {CREATE_accounts}, null, null);
	}

	/**
	 * Creates the transactions buffer table together with its index.
	 * @param connect - database
	 * @return 1 if created, 0 if exists, -1 if failed.
	 */
	public int createTableTranstotal(Connect connect) {
		// The index is created in the same transaction, so if it fails the table is rolled back
		// too.
		return createTable(connect, TABLE_TRANSTOTAL, new String[] {CREATE_transtotal, CREATE_transtotal_index}, null, null);
	}

	/**
	 * @param connect - database
	 * @return 1 if the income table was created, 0 if exists, -1 if failed.
	 */
	public int createIncome(Connect connect) {
		// Income and cost share the CREATE_trans columns.
		return createTable(connect, TABLE_INCOME, new String[] {CREATE_trans}, null, null);
	}

	/**
	 * @param connect - database
	 * @return 1 if the cost table was created, 0 if exists, -1 if failed.
	 */
	public int createCost(Connect connect) {
		return createTable(connect, TABLE_COST, new String[] {CREATE_trans}, null, null);
	}

	/**
	 * @param connect - database
	 * @return 1 if the auto cost (fuel) table was created, 0 if exists, -1 if failed.
	 */
	public int createCosta(Connect connect) {
		return createTable(connect, TABLE_COSTA, new String[] {CREATE_costa}, null, null);
	}

	/**
	 * @param connect - database
	 * @return 1 if the transfer table was created, 0 if exists, -1 if failed.
	 */
	public int createTransfer(Connect connect) {
		return createTable(connect, TABLE_TRANSFER, new String[] {CREATE_transfer}, null, null);
	}

	// ------------------------------------------ transtotal --------------------------------------

	/**
	 * Adds the missing monthly totals of every account up to the first day of the next month.
	 * An account without monthly totals gets a zero total at the first day of its opening month.
	 * Each new total is the previous one plus the transactions of the previous month.
	 * All is done in one transaction.
	 * @param connect - database
	 */
	public void updateTranstotalLastMonth(Connect connect) {

		boolean commit = true;

		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		String tableName = getTableName(connect, TABLE_TRANSTOTAL);

		// up to the first day of the next month, as AccountbDAO.transtotalAccountAdd
		Calendar nextMonth = Calendar.getInstance();
		// nextMonth is the 1st of next month at the current time of day. A row at midnight on that
		// day compares as earlier, so next month's row is included.
		nextMonth.setTime(getFirstMonthDay(new Date()));
		nextMonth.add(Calendar.MONTH, 1);

		try {
			commit = connection.getAutoCommit();
			connection.setAutoCommit(false);

			// New ids continue from the largest existing id, and each insert takes the next one.
			int id = getID(connection, String.format(SELECT_MAX_ID, tableName)) + 1;
			PreparedStatement insert = connection.prepareStatement(String.format(TRANSTOTAL_insert, tableName));
			PreparedStatement next = connection.prepareStatement(String.format(TRANSTOTAL_next_summa, tableName));
			Statement st = connection.createStatement();

			// accounts without monthly totals start from their opening month
			Map<Integer, Date> months = new LinkedHashMap<Integer, Date>();
			ResultSet rs = st.executeQuery(String.format(ACCOUNTS_without_months, getTableName(connect, TABLE_ACCOUNTS), tableName));
			while (rs.next())
				months.put(rs.getInt("id"), getFirstMonthDay(rs.getDate("opening")));
			rs.close();
			// An account opened after the 1st of next month gets no zero row yet.
			for (Map.Entry<Integer, Date> month : months.entrySet())
				if (month.getValue().compareTo(nextMonth.getTime()) <= 0)
					insertMonth(insert, id++, month.getValue(), BigDecimal.ZERO, month.getKey());

			// the last monthly total of each account
			months.clear();
			// This query sees the zero rows inserted above in the same transaction, so new
			// accounts are rolled forward in this run too.
			rs = st.executeQuery(String.format(TRANSTOTAL_last_month, tableName));
			while (rs.next())
				months.put(rs.getInt("account_id"), rs.getDate("data"));
			rs.close();
			st.close();

			for (Map.Entry<Integer, Date> month : months.entrySet()) {
				Date date = month.getValue();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Rolling starts with the month after the last monthly total.
				calendar.add(Calendar.MONTH, 1);

				// If the last total is from three months ago, rows are added for two months ago,
				// last month, this month and next month.
				while (calendar.getTime().compareTo(nextMonth.getTime()) <= 0) {
					next.setInt(1, month.getKey());
					// The sum covers the monthly total at date plus the transactions in [date,
					// calendar).
					next.setDate(2, new java.sql.Date(date.getTime()));
					next.setDate(3, new java.sql.Date(date.getTime()));
					next.setDate(4, new java.sql.Date(calendar.getTimeInMillis()));
					rs = next.executeQuery();
					// The monthly row at date always matches, so the single aggregate row holds a
					// non-null sum.
					rs.next();
					BigDecimal summa = rs.getBigDecimal(1);
					rs.close();

					// date moves on to the row just inserted, so the next month adds to it. With a
					// total of 0 and an income of 100 dated in the following month, that month's
					// row is 0 and the next one is 100.
					date = calendar.getTime();
					insertMonth(insert, id++, date, summa, month.getKey());
					calendar.add(Calendar.MONTH, 1);
				}
			}

			next.close();
			insert.close();
			// All new rows are committed together, and an exception rolls them all back, including
			// the zero rows.
			connection.commit();
		} catch (SQLException e) {
			System.err.println("updateTranstotalLastMonth.SQLException : " + e.getMessage());
			try {
				connection.rollback();
			} catch (SQLException ex) {
				;
			}
		} finally {
			try {
				connection.setAutoCommit(commit);
			} catch (SQLException e) {
				;
			}
		}
	}

	/**
	 * Inserts a monthly total of the account.
	 * @param insert - prepared TRANSTOTAL_insert
	 * @param id - of the record
	 * @param date - the first day of month
	 * @param summa - the total at the beginning of the month
	 * @param account_id - number of account
	 */
	private void insertMonth(PreparedStatement insert, int id, Date date, BigDecimal summa, int account_id) throws SQLException {
		insert.setInt(1, id);
		insert.setDate(2, new java.sql.Date(date.getTime()));
		insert.setBigDecimal(3, summa);
		insert.setInt(4, account_id);
		insert.executeUpdate();
	}

}
