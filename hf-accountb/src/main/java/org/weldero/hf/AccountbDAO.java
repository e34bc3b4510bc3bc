package org.weldero.hf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.weldero.db.BaseDAO;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.Account;
import org.weldero.hf.data.Currency;
import org.weldero.hf.data.ItemTranstotal;

/*
 * The reader/writer of all table values from/to database.
 */
public class AccountbDAO extends BaseDAO  {

	// used parameters
	protected final String PARAM_active = "active";
	protected final String PARAM_opening = "opening";
	protected final String PARAM_note = "note";
	protected final String PARAM_type = "type";
	protected final String PARAM_bank = "bank";
	protected final String PARAM_kind = "kind";
	protected final String PARAM_bank_cond = "bank_cond";
	protected final String PARAM_account = "account";
	protected final String PARAM_account_from = "account_from";
	protected final String PARAM_account_to = "account_to";
	protected final String PARAM_account_id = "account_id";
	protected final String PARAM_account_from_id = "account_from_id";
	protected final String PARAM_account_to_id = "account_to_id";
	protected final String PARAM_currency_id = "currency_id";
	protected final String PARAM_currency = "currency";
	protected final String PARAM_reference_id = "reference_id";
	protected final String PARAM_reference = "reference";
	protected final String PARAM_numcode = "numcode";
	protected final String PARAM_charcode = "charcode";
	protected final String PARAM_symbol = "symbol";
	protected final String PARAM_base = "base";
	protected final String PARAM_locked = "locked";
	protected final String PARAM_uid = "uid";
	protected final String PARAM_dt = "dt";
	protected final String PARAM_date = "date";
	
	// tables
	protected final String TABLE_accounts = "jbt_hfaccounts";
	protected final String TABLE_currencies = "jbt_currencies";
	protected final String TABLE_currencies_lang = "jbt_currencies_lang";
	public  final String TABLE_transtotal = "jbt_hftranstotal";
	protected final String TABLE_references = "jbt_hfreferences";
	protected final String TABLE_income = "jbt_hfincome";
	protected final String TABLE_transfer = "jbt_hftransfer";
	protected final String TABLE_exchange = "jbt_hfexchange";
	
	// formatters
	protected final String UNICODE_format = "\\u%04x";
	/**
	 * Not final, so the date pattern used by dateToString can be changed.
	 */
	protected String DATE_FORMAT = "dd.MM.yyyy";
	protected final String FLOAT_format = "%12.2f";

	// db constants
	protected final String PLUS = "+";

	// SQL constants
	
	protected final String SQL_COUNT = "select count(*) from %s";
	protected final String SELECT_MAX_ID = "select max(id) as id from %s";
	
	/**
	 * Templates are filled with String.format, so any text placed inside quotes must have its
	 * apostrophes doubled by escapeQuotes first.
	 */
	private final String SELECT_currencies = "select c.id, l.name, c.numcode, l.charcode, c.symbol, c.active, c.base, c.locked, c.uid, c.date from %s c, %s l where l.lang = '%s' and c.id = l.pid order by id";
	
	private final String TRANSTOTAL_insert = "insert into %s (id, data, summa, account_id, trans_id, trans_tbl) values (%d, %s, %s, %d, %d, '%s')";
	private final String TRANSTOTAL_trans_update = "update %s set data = %s, summa = %s where account_id = %d and trans_id = %d and trans_tbl = '%s'";
	/**
	 * Only monthly rows (trans_id = -1) dated strictly after the given date are shifted. The
	 * second %s carries the operator together with the amount, such as "+ 10.01" or "-3.5".
	 */
	private final String TRANSTOTAL_summa_update = "update %s set summa = summa %s where account_id = %d and data > %s and trans_id = -1 ";
	private final String TRANSTOTAL_trans_delete = "delete from %s where account_id = %d and trans_id = %d and trans_tbl = '%s'";
	private final String TRANSTOTAL_account_del = "delete from %s where account_id = %d";

	/**
	 * note, type, bank, kind and bank_cond are unquoted placeholders because wrapValue supplies
	 * the quotes or a bare null.
	 */
	private final String ACCOUNT_insert = "insert into %s (id, name, opening, currency_id, note, type, bank, kind, bank_cond, active, uid, dt) values (%d, '%s', %s, %d, %s, %s, %s, %s, %s, '%s', '%s', %s)";
	private final String ACCOUNT_delete = "delete from %s where id = %d";
	/**
	 * Left joins keep accounts that have no currency or no translation in the requested language;
	 * currency is then null. The lang test sits in the join, so it cannot drop such accounts.
	 */
	private final String ACCOUNTS_select = "select a.id, a.name, a.opening, a.currency_id, a.note, a.type, a.bank, a.kind, a.bank_cond, a.active, l.charcode as currency from %s a left join %s c on c.id = a.currency_id left join %s l on l.pid = c.id and lang = '%s' WHERE type = '%s' order by id";
	/**
	 * The type column is not part of the update, so an account keeps its type.
	 */
	private final String ACCOUNT_update = "update %s set name='%s', opening=%s, currency_id=%d, note=%s, bank=%s, kind=%s, bank_cond=%s, active='%s', uid='%s', dt=%s where id = %d";
	/**
	 * Monthly rows (trans_id = -1) and rows whose trans_tbl is the plain accounts table name do
	 * not count as use.
	 */
	private final String ACCOUNT_used = "select count(*) from %s where account_id = %d and trans_id > 0 and trans_tbl <> '%s'";
	/**
	 * Excluding the account's own id lets an update keep its current name. For a new account, pass
	 * an id that is not in the table.
	 */
	private final String ACCOUNT_doubled = "select count(*) from %s where (id <> %d) and (name = '%s')";

	/*
	 * Constructor.
	 */
	public AccountbDAO() {
	}

	// ----------------------------------- utiles -----------------------------
	
	/**
	 * @param date - of object
	 * @return String representation of date object.
	 */
	protected String dateToString(Date date) {
		// A new SimpleDateFormat per call avoids sharing one, since that class is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(date);
	}
	
	/**
	 * @param value - of amount
	 * @return String representation of value.
	 */
	public String doubleToStr(Double value) {
		
		if (value == null)
			return null;
		
		StringBuilder sb = new StringBuilder(12);

		Formatter fr = new Formatter(sb);
		fr.format(FLOAT_format, value);
		fr.close();
		
		// Formatter uses the default locale, which may write a decimal comma, and the replace
		// turns it into a point. The width pads to 12 characters, so 1234.5 becomes "
		// 1234.50".
		return sb.toString().replace(",", ".");
	}
	
	/**
	 * @param value - of amount
	 * @return double value with money format (2 decimals).
	 */
	public double doubleToMoney(double value) {
		// Rounds to cents with Math.round, halves going up: 1.236 gives 123.6, then 124, then
		// 1.24. The result is still a double.
		double val = value * 100;
		val = Math.round(val);
		val = val / 100;
		return val;
	}

	/**
	 * @param connect - info about database/schema
	 * @param tableName - name of table
	 * @return full table name (name of database/server could be added)
	 */
	public String getTableName(Connect connect, String tableName) {
		return getObjectName(connect.getProvider().name(), connect.getDatabase(), connect.getSchema(), tableName);
	}

	/*
	 * @param connection - to database or schema
	 * @param sql - script
	 * @return maximum id of used script.
	 */
	public long getMaxID(Connection connection, String sql) {
		
		// getInt returns 0 for a SQL NULL, so max(id) on an empty table yields 0, as do no rows or
		// a failed query. Callers add 1 to get the next id; count(*) queries read their count
		// through here as well.
		int result = 0;
		Statement smt = null;
		
        try {
    		smt = connection.createStatement();
    		ResultSet rs = smt.executeQuery(sql);
       		if (rs.next()) {
       			result = rs.getInt(1);
       		}
       		rs.close();
       		smt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeStatement(smt);
		}
        
        return result;
	}
	
	/**
	 * @param value with unwrapped apostrophes
	 * @return new value with wrapped apostrophes
	 */
	protected String wrapValue(String value) {
		// Empty text becomes an unquoted SQL null rather than ''. The value is not escaped here,
		// so callers double apostrophes first.
		if (value == null || value.length() == 0) {
			return "null";
		} else {
			return "'" + value + "'";
		}
	}

	/**
	 * @param value - text to put into a quoted SQL literal
	 * @return value with doubled apostrophes.
	 */
	private String escapeQuotes(String value) {
		// O'Hara becomes O''Hara. A null stays null, and String.format writes it as the text null.
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * @param date - random date
	 * @return the first day of month.
	 */
	protected Date getFirstMonthDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Only the day changes; month, year and time of day stay, so 17.05 14:30 becomes 01.05
		// 14:30.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}
	
	/**
	 * Convert unicode-symbol data to java unicode escape format.
	 * @param symbol of unicode-typed data.
	 * @return the escaped format.
	 */
	private String escapeUnicode(String symbol) {
		
		// Each UTF-16 char becomes a literal backslash, u and four lowercase hex digits, not the
		// character itself. A character outside the basic plane yields two escapes.
		StringBuilder b = new StringBuilder(symbol.length());
        Formatter f = new Formatter(b);
        for (char c : symbol.toCharArray())
        	f.format(UNICODE_format, (int) c);
        f.close();
        
        return b.toString();
	}
	
	// ------------------------------------------ currency --------------------------------------
	
	/**
	 * Read all available currencies.
	 * @param connect - database
	 * @param locale - language
	 * @return list of all available currencies by given language
	 */
	public List<Currency> loadCurrencies(Connect connect, Locale locale) {
		
		// Not connected returns null, while a failed query returns the rows read so far, possibly
		// an empty list.
		if (connect == null || !connect.isConnected()) return null;
		
		List<Currency> list = new ArrayList<Currency>();
		
		String currencies = getTableName(connect, TABLE_currencies);
		String currencies_lang = getTableName(connect, TABLE_currencies_lang);
		String sql = String.format(SELECT_currencies, currencies, currencies_lang, locale.getLanguage());
		
		Statement st = null;
		try {
			IDAO dao = connect.getDAO();
			Connection connection = dao.getConnection();
     		st = connection.createStatement();
     		ResultSet rs = st.executeQuery(sql);
     		
     		while (rs.next()) {
     			
     			String symbol = null;
     			String sym = rs.getString(PARAM_symbol);
     			if (sym != null) {
     				// The symbol column holds a hexadecimal code cast to a single char, so only
     				// values up to ffff fit; "20ac" gives the euro sign.
     				int code = Integer.parseInt(sym, 16);
     				symbol = "" + (char)code;
     			}
     			Timestamp tm = rs.getTimestamp(PARAM_date);
     			Date dt = new Date(tm.getTime());
     			
     			Currency currency = new Currency();
     			currency.setId(rs.getInt("id"));
     			currency.setName(rs.getString("name"));
     			currency.setNumcode(rs.getInt(PARAM_numcode));
     			currency.setCharcode(rs.getString(PARAM_charcode));
     			currency.setSymbol(symbol);
     			// Flags are stored as text; only "1" means true.
     			currency.setBase(rs.getString(PARAM_base).equalsIgnoreCase("1"));
     			currency.setActive(rs.getString(PARAM_active).equalsIgnoreCase("1"));
     			currency.setLocked(rs.getString(PARAM_locked).equalsIgnoreCase("1"));
     			currency.setLang(locale.getLanguage());
     			currency.setUid(rs.getString(PARAM_uid));
     			currency.setDate(dt);
     			
     			if (currency.getSymbol() != null)
     				currency.setUnicode(escapeUnicode(currency.getSymbol()));

     			list.add(currency);
     		}

     		st.close();
     		rs.close();
        } catch (SQLException e) {
        	;
        } finally {
        	closeStatement(st);
        }

		return list;
	}
	
	// ------------------------------ account -------------------------------------------------
	
	/**
	 * Simplify translation of data from array list of accounts to matrix of objects for table compatibility.
	 * @param list - of account data
	 * @return matrix of account table values.
	 */
	public Object[][] accounts2Objects(List<Account> list) {
		
		// Columns are opening date, name, currency, note and active flag, in table order.
		Object[][] objects = new Object[list.size()][5];
		
		for (int i = 0; i < list.size(); i++) {
			Account record = list.get(i);
			for (int j = 0; j < 5; j++) {
				switch (j) {
				case 0:
					objects[i][0] = dateToString(record.getOpening());
					break;
				case 1:
					objects[i][1] = record.getName();
					break;
				case 2:
					objects[i][2] = record.getCurrency();
					break;
				case 3:
					objects[i][3] = record.getNote();
					break;
				case 4:
					objects[i][4] = record.isActive();
					break;
				default: break; // do nothing
				}
			}
		}
		
		return objects;
	}

	/**
	 * Simplify translation of data from Account class to Object compatibility.
	 * @param record - account data
	 * @return array of account table values.
	 */
	public Object[] account2Objects(Account record) {
		
		Object[] objects = new Object[6];
		objects[0] = dateToString(record.getOpening());
		objects[1] = record.getName();
		objects[2] = record.getCurrency();
		objects[3] = record.getNote();
		objects[4] = record.isActive();
		return objects;
	}

	/**
	 * Loads all available accounts.
	 * @param connect - database
	 * @param locale - language
	 * @param account_type - type of accounts
	 * @return list of all available accounts by given language and given type.
	 */
	public List<Account> loadAccounts(Connect connect, Locale locale, String account_type) {
		
		if (connect == null || !connect.isConnected()) return null;
		
		List<Account> list = new ArrayList<Account>();
		
		String sql = String.format(ACCOUNTS_select, getTableName(connect, TABLE_accounts), getTableName(connect, TABLE_currencies), getTableName(connect, TABLE_currencies_lang), escapeQuotes(locale.getLanguage()), escapeQuotes(account_type));
		
		Statement st = null;
		try {
			
			IDAO dao = connect.getDAO();
			Connection connection = dao.getConnection();
     		st = connection.createStatement();
     		ResultSet rs = st.executeQuery(sql);
     		
     		while (rs.next()) {
     			
     			Account account = new Account();
     			account.setId(rs.getInt("id"));
     			account.setName(rs.getString("name"));
     			account.setOpening(rs.getDate(PARAM_opening));
     			account.setCurrency_id(rs.getInt(PARAM_currency_id));
     			account.setCurrency(rs.getString(PARAM_currency));
     			account.setNote(rs.getString(PARAM_note));
     			account.setType(rs.getString(PARAM_type));
     			account.setBank(rs.getString(PARAM_bank));
     			account.setKind(rs.getString(PARAM_kind));
     			account.setBank_cond(rs.getString(PARAM_bank_cond));
     			account.setActive(rs.getString(PARAM_active).equalsIgnoreCase("1"));

     			list.add(account);
     		}

     		st.close();
     		rs.close();
        } catch (SQLException e) {
        	System.err.println("" + e.getMessage());
        } finally {
        	closeStatement(st);
        }
	    
		return list;
	}

	/**
     * @param table_name - transactions table
	 * @param account_id - need to check
	 * @return true if account id used in transactions.
	 */
	public boolean accountIsUsed(Connect connect, String table_name, int account_id) {
		
		IDAO dao = connect.getDAO();
	    Connection connection = dao.getConnection();
		
	    // table_name goes in as given, so callers pass the full name from getTableName. The
	    // accounts name is the plain one, matching the trans_tbl value addAccount writes.
	    String sql = String.format(ACCOUNT_used, table_name, account_id, TABLE_accounts);
	    // getMaxID reads the count here; a failed query yields 0, which reads as not used.
	    return (getMaxID(connection, sql) > 0);
	}
	
	/**
	 * @param account_name - need to check
	 * @param account_id - id of the account to exclude from check
	 * @return true if name of account is already exist in list.
	 */
	public boolean isNameDoubled(Connect connect, String account_name, int account_id) {

		IDAO dao = connect.getDAO();
	    Connection connection = dao.getConnection();

	    String table_name = getTableName(connect, TABLE_accounts);

	    String sql = String.format(ACCOUNT_doubled, table_name, account_id, escapeQuotes(account_name));
	    return (getMaxID(connection, sql) > 0);
	}
	
	/**
	 * Script is use when the account is just added.
     * @param connect - info about database / schema name
	 * @param connection - to database
	 * @param table_name - name of table, could be prepared by method: getTableName
	 * @param trans - tranction total data
	 * @return operation result.
	 */
	private boolean transtotalAccountAdd(Connect connect, Connection connection, String table_name, ItemTranstotal trans) {
		
		// Inserts go through the connection of connect's DAO; they belong to the caller's
		// transaction only when that is the same connection as the one passed in.
		long id = getMaxID(connection, String.format(SELECT_MAX_ID, table_name)) + 1;
		
		// Adds a record for each month from the month of the given date up to the next month.
		// The amount of the first record is ZERO.
		double summa = trans.getSumma();
		// The first monthly row always gets amount 0. Every later row gets the original amount,
		// which is put back into trans after each insert, so trans leaves the loop with its amount
		// restored and its date set to the last month written.
		trans.setSumma(0);
		// getFirstMonthDay keeps the time of day, so the bound carries the current clock time and
		// the month dates carry the time of the opening date.
		Calendar nextMonth = Calendar.getInstance();
		nextMonth.setTime(getFirstMonthDay(new Date()));
		nextMonth.add(Calendar.MONTH, 1);
		
		// Monthly rows run from the first day of the opening month up to and including the first
		// day of next month. With an opening of 15.03 and today in May, rows are written for
		// 01.03, 01.04, 01.05 and 01.06. An opening date after next month writes no rows and still
		// returns true.
		Date date = getFirstMonthDay(trans.getDate());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		// up to the first day of the next month
		while (date.compareTo(nextMonth.getTime()) <= 0) {
			
			trans.setDate(date);
			trans.setTrans_id(-1);
			trans.setTrans_tbl("");
			
			// Ids are handed out locally from max(id)+1, so each row gets a positive id and
			// transtotalInsert does not query max(id) again per row.
			trans.setId(id++);
			// transtotalInsert returns the id it used, or -1 on failure, which stops the loop and
			// lets the caller roll back.
			trans.setId(transtotalInsert(connect, table_name, trans));

			if (trans.getId() < 0) {
				return false;
			}
			calendar.add(Calendar.MONTH, 1);
			date = calendar.getTime();
			trans.setSumma(summa);
		}
		
		return true;
	}
	
	/**
	 * Script is use when transactions for given account are delete.
	 * @param table_name - name of table, could be prepared by method: getTableName
	 * @param account_id - number of deletable account
	 * @return operation result.
	 */
	protected boolean transtotalAccountDelete(Connection connection, String table_name, int account_id) {

		boolean result = false;
		
		// Success means the statement ran. Deleting no rows still returns true, and an SQL error
		// gives false.
		String sql = String.format(TRANSTOTAL_account_del, table_name, account_id);
		
		Statement statement = null;
		try {
			statement = connection.createStatement();
			statement.execute(sql);
			statement.close();
			statement = null;
			result = true;
		} catch (SQLException e) {
			;
		} finally {
			closeStatement(statement);
		}
		
		return result;
	}

	/**
	 * Insert an account data to accounts table and make transactions full period to current date.
     * @param connect - info about database / schema name
	 * @param record - data of account to insert
	 * @return inserted account.
	 */
	public Account addAccount(Connect connect, Account record) {

		Account account = record;
		
		IDAO dao = connect.getDAO();
	    Connection connection = dao.getConnection();
		boolean commit = true;

		String tableName = getTableName(connect, TABLE_accounts);

		try {
			// The caller's autocommit mode is saved first and restored in finally on every path,
			// including failure.
			commit = connection.getAutoCommit();

		    String sql = String.format(SELECT_MAX_ID, tableName);
		    
	    	// The new id is max(id)+1, so an empty table starts at 1.
	    	int id = getID(connection, sql) + 1;
	    		
			String note = record.getNote();
			String cond = record.getBank_cond();
			// Apostrophes in note and bank conditions are replaced by double quotes rather than
			// doubled, so "it's" is stored as it"s. The other text fields are doubled by
			// escapeQuotes.
			if (note != null && note.indexOf("'") >= 0)
				note = note.replaceAll("'", "\"");
			if (cond != null && cond.indexOf("'") >= 0)
				cond = cond.replaceAll("'", "\"");
			
			note = wrapValue(note);
			cond = wrapValue(cond);
			String type = wrapValue(escapeQuotes(record.getType()));
			String bank = wrapValue(escapeQuotes(record.getBank()));
			String kind = wrapValue(escapeQuotes(record.getKind()));
			
			String date = getDateExpr(connect.getProvider().name(), record.getOpening()); 
			String uid = dao.getConnect().getLogin();
			String active = "1";
			if (record.isActive() == false)
				active = "0";
			String dt = getDateDefault(dao.getConnect().getProvider().name());
			
		    sql = String.format(ACCOUNT_insert, tableName, id, escapeQuotes(record.getName()), date, record.getCurrency_id(), note, type, bank, kind, cond, active, escapeQuotes(uid), dt);
	
	    	// Autocommit is switched off only after the id and values are prepared, so the account
	    	// insert and its monthly rows commit or roll back together.
	    	connection.setAutoCommit(false);
		    
	    	if (dao.execSQL(sql) == false) {
	    		throw new SQLException("");
	    	}
	    	
	    	ItemTranstotal trans = new ItemTranstotal(-1, record.getOpening(), id, 0, id, TABLE_accounts);

	    	tableName = getTableName(connect, TABLE_transtotal);
	    	boolean is_add = transtotalAccountAdd(connect, connection, tableName, trans);
		    
	    	if (is_add) {
	    		connection.commit();
	    		// Only on commit does the passed record get its id. The method returns that same
	    		// instance, or null after a rollback.
	    		record.setId(id);
	    	} else {
	    		connection.rollback();
	    		account = null;
	    	}
	    	
		} catch (SQLException e) {

			account = null;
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

		return account;
	}

	/**
	 * Update account record and correction total transactions if update_total is true.
     * @param connect - info about database / schema name
	 * @param record - changed data of account to update
	 * @param update_total - need to update transactions totals (buffer)
	 * @return updated account.
	 */
	public Account updateAccount(Connect connect, Account record, boolean update_total) {

		Account account = record;

		IDAO dao = connect.getDAO();
		String tableName = getTableName(connect, TABLE_accounts);

		boolean commit = true;
		Connection connection = dao.getConnection();

		try {
			commit = connection.getAutoCommit();
			
			String bank = wrapValue(escapeQuotes(record.getBank()));
			String kind = wrapValue(escapeQuotes(record.getKind()));
			String date = getDateExpr(connect.getProvider().name(), record.getOpening());
			String uid = dao.getConnect().getLogin();
			String active = "1";
			if (record.isActive() == false)
				active = "0";
			String note = record.getNote();
			String cond = record.getBank_cond();
			if (note != null && note.indexOf("'") >= 0)
				note = note.replaceAll("'", "\"");
			if (cond != null && cond.indexOf("'") >= 0)
				cond = cond.replaceAll("'", "\"");
			note = wrapValue(note);
			cond = wrapValue(cond);
			String dt = getDateDefault(dao.getConnect().getProvider().name());
			
		    String sql = String.format(ACCOUNT_update, tableName, escapeQuotes(record.getName()), date, record.getCurrency_id(), note, bank, kind, cond, active, escapeQuotes(uid), dt, record.getId());
		    
	    	connection.setAutoCommit(false);
		    
	    	if (dao.execSQL(sql) == false) {
	    		throw new SQLException("");
	    	}

	    	// update transactions of account
	    	
		    if (update_total) {
		    	tableName = getTableName(connect, TABLE_transtotal);
		    	// This removes every buffer row of the account, not only the monthly ones, before
		    	// the monthly rows are rebuilt from the opening date.
		    	boolean result = transtotalAccountDelete(connection, tableName, record.getId());
		    	
			    if (!result) {
		    		throw new SQLException("");
			    }
			    
		    	ItemTranstotal trans = new ItemTranstotal(-1, record.getOpening(), record.getId(), 0, -1, TABLE_accounts);
		    	
		    	result = transtotalAccountAdd(connect, connection, tableName, trans);
		    	
			    if (!result) {
		    		throw new SQLException("");
			    }

			    // Commit happens only on this path. Without update_total, per JDBC, setting
			    // autocommit back to true in the finally block commits the pending update, while a
			    // caller that had autocommit off keeps it open.
			    connection.commit();
		    }
	    	
		} catch (SQLException e) {

			account = null;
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

		return account;
	}
	
	/**
	 * Remove account record from database together with its transaction totals.
	 * @param connect - database
	 * @param record - data of account to delete
	 * @return true if operation complete succefully.
	 */
	public boolean deleteAccount(Connect connect, Account record) {

		boolean result = false;
		
		boolean commit = true;

		IDAO dao = connect.getDAO();
	    Connection connection = dao.getConnection();

	    try {
			commit = connection.getAutoCommit();

			connection.setAutoCommit(false);
	    		
			// delete transactions of this account
			String table_name = getTableName(connect, TABLE_transtotal);
			// Buffer rows are removed before the account row, both in one transaction. A failure
			// at either step rolls both back and returns false.
			result = transtotalAccountDelete(connection, table_name, record.getId());
			if (!result) {
				throw new SQLException("");
			}
			// delete account from account table
			table_name = getTableName(connect, TABLE_accounts);
			String sql = String.format(ACCOUNT_delete, table_name, record.getId());
			if (!dao.execSQL(sql)) {
				throw new SQLException("");
			}
			
			connection.commit();
			
		} catch (SQLException e) {

			result = false;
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
		
		return result;
	}

	/**
	 * Insert the transaction total to transactions buffer table
	 * @param connect - info about database / schema name
	 * @param table_transtotal - name of transactions table, could be prepared by method: getTableName
	 * @param trans - record to insert in table 
	 * @return the id of this record in database.
	 */
	protected long transtotalInsert(Connect connect, String table_transtotal, ItemTranstotal trans) {
		
		long result = -1;

		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		
		long id = trans.getId();
		
		// An id of zero or below asks for max(id)+1 from the table.
		if (id <= 0) {
			id = getMaxID(connection, String.format(SELECT_MAX_ID, table_transtotal)) + 1;
		}

		String data = getDateExpr(connect.getProvider().name(), trans.getDate());
		// The amount is rounded to cents before insert. The result is the id used, or -1 if the
		// insert fails.
		String sql = String.format(TRANSTOTAL_insert, table_transtotal, id, data, String.valueOf(doubleToMoney(trans.getSumma())), trans.getAccount_id(), trans.getTrans_id(), trans.getTrans_tbl());

		Statement statement = null;
		try {
			statement = connection.createStatement();
			statement.execute(sql);
			statement.close();
			statement = null;
			result = id;
		} catch (SQLException e) {
			;
		} finally {
			closeStatement(statement);
		}
		
		return result;
	}

	/**
	 * Change the transaction date and amount in buffer table.
	 * @param connect - info about database / schema name
	 * @param table_transtotal - name of transactions table, could be prepared by method: getTableName
	 * @param trans - transaction data to update
	 * @return operation result.
	 */
	protected boolean transtotalTransUpdate(Connect connect, String table_transtotal, ItemTranstotal trans) {

		boolean result = false;

		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		
		String data = getDateExpr(connect.getProvider().name(), trans.getDate());
		
		// One buffer row per parent transaction is matched by account, transaction id and table;
		// matching no row still returns true.
		String sql = String.format(TRANSTOTAL_trans_update, table_transtotal, data, String.valueOf(doubleToMoney(trans.getSumma())), trans.getAccount_id(), trans.getTrans_id(), trans.getTrans_tbl());

		Statement statement = null;
		try {
			statement = connection.createStatement();
			statement.execute(sql);
			statement.close();
			statement = null;
			result = true;
		} catch (SQLException e) {
			System.err.println("transtotalTransUpdate.SQLException : " + e.getMessage());
		} finally {
			closeStatement(statement);
		}

		return result;
	}
	
	/**
	 * Changes the monthly total amounts of the account after the transaction date by the transaction amount.
	 * @param table_transtotal - name of transactions table, could be prepared by method: getTableName
	 * @param trans - transaction data to update
	 * @return operation result.
	 */
	protected boolean transtotalSummaUpdate(Connect connect, String table_transtotal, ItemTranstotal trans) {

		boolean result = false;

		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();

		// A negative amount already starts with "-" from String.valueOf, so only positive amounts
		// need the explicit plus: 10.006 becomes "+ 10.01", giving "summa = summa + 10.01".
		String sign = "";
		if (trans.getSumma() > 0)
			sign = PLUS + " ";
		
		String dsumma = sign + String.valueOf(doubleToMoney(trans.getSumma()));
		String data = getDateExpr(connect.getProvider().name(), trans.getDate());
		
		String sql = String.format(TRANSTOTAL_summa_update, table_transtotal, dsumma, trans.getAccount_id(), data);

		Statement statement = null;
		try {
			statement = connection.createStatement();
			statement.execute(sql);
			statement.close();
			statement = null;
			result = true;
		} catch (SQLException e) {
			System.err.println("transtotalSummaUpdate.SQLException : " + e.getMessage());
		} finally {
			closeStatement(statement);
		}

		return result;
	}

	/**
	 * Deletes the buffer record of the given parent transaction.
 	 * @param connect - info about database / schema name
	 * @param table_transtotal - name of transactions buffer table, could be prepared by method: getTableName
	 * @param account_id - number of account
	 * @param table_trans - name of table of parent transaction
	 * @param trans_id - id parent transaction
	 * @return operation result.
	 */
	protected boolean transtotalTransDelete(Connect connect, String table_transtotal, int account_id, String table_trans, long trans_id) {

		boolean result = false;

		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		
		String sql = String.format(TRANSTOTAL_trans_delete, table_transtotal, account_id, trans_id, table_trans);

		Statement statement = null;
		try {
			statement = connection.createStatement();
			statement.execute(sql);
			statement.close();
			statement = null;
			result = true;
		} catch (SQLException e) {
			System.err.println("transtotalTransDelete.SQLException : " + e.getMessage());
		} finally {
			closeStatement(statement);
		}

		return result;
	}
	
}
