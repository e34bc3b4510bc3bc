/*
 * Reads and writes cost records of a unit and keeps per-account running totals in the
 * transaction-total table in step with them. Each cost write switches auto-commit off and changes
 * the cost row first. It then adds or removes a transaction row holding the negated amount, and
 * moves every monthly total row (trans_id -1) of that account dated after the cost. All of it
 * commits or rolls back as one unit. Reads build paged, language-aware cost lists, account and
 * category lists, and balances that add a month's total row to that month's transaction rows. SQL
 * text is built with String.format from the template fields, with table names qualified per
 * connection and dates rendered through the provider's date expression.
 */
package org.weldero.hf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DecimalFormat;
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
import org.weldero.hf.data.ItemTranstotal;
import org.weldero.universal.Reference;
import org.weldero.widgets.gridp.PaginatorConfig;

/**
 * This class CostbDAO contains database methods for cost records
 */
public class CostbDAO extends BaseDAO {
    //
    // Database's Parameters contants
    //
    protected final String PARAM_active          = "active";
    protected final String PARAM_opening         = "opening";
    protected final String PARAM_summa           = "summa";
    protected final String PARAM_note            = "note";
    protected final String PARAM_type            = "type";
    protected final String PARAM_unit            = "unit";
    protected final String PARAM_account         = "account";
    protected final String PARAM_account_id      = "account_id";
    protected final String PARAM_account_from    = "account_from";
    protected final String PARAM_account_to      = "account_to";
    protected final String PARAM_account_from_id = "account_from_id";
    protected final String PARAM_account_to_id   = "account_to_id";
    protected final String PARAM_currency_id     = "currency_id";
    protected final String PARAM_currency        = "currency";
    protected final String PARAM_category_id     = "category_id";
    protected final String PARAM_category        = "category";
    protected final String PARAM_numcode         = "numcode";
    protected final String PARAM_charcode        = "charcode";
    protected final String PARAM_symbol          = "symbol";
    protected final String PARAM_base            = "base";

    protected final String PARAM_locked = "locked";
    
    protected final String PARAM_uid  = "uid";
    protected final String PARAM_dt   = "dt";
    protected final String PARAM_date = "date";
    
    //
    // Database's Tables contants
    //
    protected final String TABLE_accounts         = "jbt_hfaccounts";
    protected final String TABLE_currencies       = "jbt_currencies";
    protected final String TABLE_currencies_lang  = "jbt_currencies_lang";
    /**
     * Public, unlike the other table names. In this table, rows with trans_id -1 hold an account's
     * total at a date, and the other rows hold one signed amount per transaction, keyed by
     * trans_id and the source table name in trans_tbl.
     */
    public    final String TABLE_transtotal       = "jbt_hftranstotal";
    protected final String TABLE_categories       = "jbt_hfcategories";
    protected final String TABLE_cost             = "jbt_hfcost";
    protected final String TABLE_costa            = "jbt_hfcosta";
    protected final String TABLE_transfer         = "jbt_hftransfer";
    protected final String TABLE_exchange         = "jbt_hfexchange";
    
    protected final String UNICODE_format       = "\\u%04x";
    /**
     * Not final, and dateToString reads it on each call, so a changed pattern applies to all later
     * formatting.
     */
    protected       String DATE_FORMAT          = "dd.MM.yyyy";
    /**
     * Width 12 with two decimals, so shorter values are left-padded with spaces, which callers
     * trim before placing the text in SQL.
     */
    protected final String FLOAT_format         = "%12.2f";

    protected final String PLUS                 = "+";
    protected final String WHERE_and            = " and ";
    /**
     * The WHERE_ fragments refer to the cost table through the alias i, which both COST_count and
     * COST_select give it, so a condition from createFilterCondition fits either query.
     */
    protected final String WHERE_account_id     = "(i.account_id=%d)";
    protected final String WHERE_category_id    = "(i.category_id=%d)";
    protected final String WHERE_date_from      = "(i.data>=%s)";
    protected final String WHERE_date_to        = "(i.data<=%s)";

    /**
     * Modes for updateCost: total replaces the transaction and corrects the totals, date only
     * moves the transaction row's date, and ignore, like any other value, leaves the total table
     * untouched.
     */
    protected final int TRANSTOTAL_UPDATE_ignore = -1;
    protected final int TRANSTOTAL_UPDATE_date   = 0;
    protected final int TRANSTOTAL_UPDATE_total  = 1;

    //
    // Parameterized SQL commands
    //
    protected final String  SELECT_MAX_ID = "select max(id) as id from %s";

    /**
     * Formatted with the table, new id, provider date expression, rounded amount text, account id,
     * source record id and source table name; the amount goes in unquoted.
     */
    private final String TRANSTOTAL_insert = 
    		"insert into %s (id, data, summa, account_id, trans_id, trans_tbl) values (%d, %s, %s, %d, %d, '%s')";
    
    /* update jbt_hftranstotal set data = :pdate where account_id = :paccount and trans_id = :ptrans and trans_tbl = :ptable; */
    private final String TRANSTOTAL_date_update = 
    		"update %s set data = %s where account_id = %d and trans_id = %d and trans_tbl = '%s'";

    /* update jbt_hftranstotal set summa = summa + (:psumma) where account_id= :paccount and data > :pdate and trans_id = -1; */
    private final String TRANSTOTAL_summa_update = 
    		"update %s set summa = summa %s where account_id = %d and data > %s and trans_id = -1 ";
    
    /* delete from jbt_hftranstotal where account_id = :paccount and trans_id = :ptrans and trans_tbl = :ptable */
    private final String TRANSTOTAL_trans_delete = 
    		"delete from %s where account_id = %d and trans_id = %d and trans_tbl = '%s'";
    
    /* select a.id, a.name, a.opening, a.currency_id, l.charcode as currency from jbt_hfaccounts a left join jbt_currencies c on c.id = a.currency_id left join jbt_currencies_lang l on l.pid = c.id and lang = :plang where a.active = '1' order by name */
    private final String ACCOUNTS_active_all     =
    		"select a.id, a.name, a.opening, a.currency_id, l.charcode as currency from %s a " +
    		"left join %s c on c.id = a.currency_id " +
		    "left join %s l on l.pid = c.id and lang = ? " +
		    "WHERE a.active = '1' order by name"; 

    /* select id, name from jbt_hfcategories where type = :ptype and unit = :punit and active = '1' order by name */
    private final String SELECT_categories =
    		"select id, name from %s where type=%d and unit = %d and active = '1' order by name";

    /* DELETE FROM jbt_hfcost WHERE id = :pid  */
    protected String TRANS_delete = "delete from %s where id = %d";

    /* select data, summa from jbt_hftranstotal where account_id = :paccount and trans_id = -1 and data >= :pfirst and  data <= :pfirst union all
     * select data, summa from jbt_hftranstotal where account_id = :paccount and trans_id > 0 and data >= :pfirst and  data <= :pdate
     * order by data
     */
    private final String TRANSTOTAL_account_saldo =
    		"select data, summa from %s where account_id = %d and trans_id = -1 and data >= %s and  data <= %s union all " +
    		"select data, summa from %s where account_id = %d and trans_id > 0 and data >= %s and  data <= %s " +
    		"order by data";

    /* select data, summa from jbt_hftranstotal where account_id = :paccount and trans_id = -1 and data >= :pdate */
    private final String TRANSTOTAL_account_montly =
    		"select data, summa from %s where account_id = %d and trans_id = -1 and data >= %s";

    /* count */
    private final String COST_count =
    		"select count(*) as id from %s i where i.unit = %d ";
    /*
     * Cost records of the unit with account, category and currency names, newest first
     */
    private final String COST_select =
    		"select i.id, i.data, i.summa, i.note, i.uid, i.dt, i.account_id, a.name as account, i.category_id, r.name as category, c.id as currency_id, l.charcode AS currency "  + 
    		"from %s i " +
			"left join %s r ON r.id = i.category_id " +
			"left join %s a ON a.id = i.account_id " +
			"left join %s c ON c.id = a.currency_id " +
			"left join %s l ON l.pid = c.id and l.lang = ? " +
			"where i.unit = %d %s order by i.data DESC";

    /**
     * The two ? markers take the note and the login name, bound in that order by
     * executeCostStatement; every other value is formatted into the text.
     */
    protected final String COST_insert = 
    		"insert into %s (id, unit, data, summa, account_id, category_id, note, uid, dt) values (%d, %d, %s, %s, %d, %d, ?, ?, %s)";

    /**
     * Same binding as COST_insert: note and login are the two ? markers, and the row is chosen by
     * the id formatted in last.
     */
    protected final String COST_update =
    		"update %s set data = %s, summa = %s, account_id = %d, category_id = %d, note = ?, uid = ?, dt = %s where id = %d";

    /**
     * Grouping with exactly two decimals; separators follow the default locale, so 1234.5 shows as
     * 1,234.50 in an English locale.
     */
    protected String MONEY_FORMAT = "#,##0.00";
    
    /**
     * A new SimpleDateFormat is made per call and gives day, month and year as two, two and four
     * digits separated by dots.
     */
    protected String dateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT); 
        return sdf.format(date);
    }


    /**
     * Returns null for null. Formatter uses the default locale, so the decimal separator may be a
     * comma; since the pattern has no grouping flag, that comma can only be the separator, and
     * replacing it gives SQL-ready text. Under a comma locale 1234.5 becomes 1234,50 padded to 12
     * characters, returned as 1234.50 with the same padding.
     */
    public String doubleToStr(Double value) {
		if (value == null) return null;

		StringBuilder sb = new StringBuilder(12);
		// use formatter to translate double value to localized string 
		Formatter fr = new Formatter(sb);
		fr.format(FLOAT_format, value);
		fr.close();
    	return sb.toString().replace(",", ".");
    }

    /* rounds value to two decimal places */
    public double doubleToMoney(double value) {
 	   // Scales to cents, rounds with Math.round, where halves go toward positive infinity, and
 	   // scales back. For example, 7.129 gives 712.9, then 713, then 7.13, while -2.125 gives
 	   // -212.5, then -212, then -2.12.
 	   double val = value * 100.0;
	   val = Math.round(val);
	   val /= 100.0;
 	   return val;
    }

    /**
     * Same formatting as doubleToStr, applied to a Float; 0.1f comes out as 0.10 after padding is
     * trimmed.
     */
    public String floatToStr(Float value) {
		if (value == null) return null;

		StringBuilder sb = new StringBuilder(12);
		// use formatter to translate float value to localized string 
		Formatter fr = new Formatter(sb);
		fr.format(FLOAT_format, value);
		fr.close();
    	return sb.toString().replace(",", ".");
    }
    
    public String getTableName(Connect connect, String table_name) {
    	// Qualifies a bare table name with the connection's provider, database and schema through
    	// getObjectName; every query here passes its table names through it.
    	return getObjectName(connect.getProvider().name(), connect.getDatabase(), connect.getSchema(), table_name);
    }

    public long getMaxID(Connection connection, String sql_query) {
        // On an empty table max(id) is SQL NULL, which getInt reads as 0, so the next row gets id
        // 1; an SQLException is printed and also yields 0.
        int result = 0;
        Statement smt = null;
		try {
			smt = connection.createStatement();
	 		ResultSet rs = smt.executeQuery(sql_query);
	 		if (rs.next()) result = rs.getInt(1);
	 		rs.close(); rs = null; smt.close(); smt = null;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Covers the path where createStatement or the query throws before smt is closed
			// above.
			closeStatement(smt);
		}
    	return result;
    }

    protected String wrapValue(String value) {
    	// Null and empty both become the unquoted SQL keyword null, so an empty string is never
    	// stored as ''; other values are wrapped in single quotes.
    	if (value == null || value.length() == 0) return "null";
    	return "'" + value + "'";
    }

    private void executeCostStatement(Connection connection, String sql, String note, String uid) throws SQLException {
        // Binds the note to the first ? and the login to the second, matching COST_insert and
        // COST_update; an empty note is stored as SQL NULL. Exceptions pass to the caller, whose
        // catch rolls back, and the statement is closed either way.
        PreparedStatement ps = connection.prepareStatement(sql);
        try {
            if (note == null || note.length() == 0) ps.setNull(1, Types.VARCHAR);
            else ps.setString(1, note);
            ps.setString(2, uid);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    protected Date getFirstMonthDay(Date date) {
		// Only the day of month changes, so the time of day is kept; saldo queries use this day as
		// the date of a month's total row.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

    protected Date addMonth(Date date) {
        // Calendar.add keeps the day of month where it can and clamps it otherwise; the one call
        // here passes a first day, which never needs clamping.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTime();
    }

    public Object[][] costs2Objects(List<ItemCost> list) {
    	// Builds one five-column row per cost: date text, account name, category name, sum
    	// formatted with MONEY_FORMAT, and note. An empty list gives a zero-row array.
    	DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
    	Object[][] objects = new Object[list.size()][5]; 
		for (int i = 0; i < list.size(); i++) {
			ItemCost record = list.get(i);
			// j runs up to 5, but the switch has no case 5, so that last pass leaves the row as it
			// is.
			for (int j = 0; j < 6; j++) {
				switch (j) {
				case 0: objects[i][0] = dateToString(record.getDate()); break;
				case 1: objects[i][1] = record.getAccount(); break;
				case 2: objects[i][2] = record.getCategory(); break;
				case 3: objects[i][3] = df.format(record.getSumma()); break;
				case 4: objects[i][4] = record.getNote(); break;
				}
			}
		}
		return objects;
    }

    public Object[] cost2Objects(ItemCost record) {
    	// Gives the same five columns as one row of costs2Objects, for a single record.
    	DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
    	Object[] objects = new Object[5];
		objects[0] = dateToString(record.getDate());
		objects[1] = record.getAccount();
		objects[2] = record.getCategory();
		objects[3] = df.format(record.getSumma());
		objects[4] = record.getNote();
		return objects;
    }

    public List<Account> loadActiveAccounts(Connect connect, Locale locale) {
		// Returns null when there is no live connection, but an empty list when no account is
		// active; on an SQLException the message is printed and the accounts read so far are
		// returned.
		if (connect == null || !connect.isConnected()) return null;
		List<Account> list = new ArrayList<Account>();
        String accounts = getTableName(connect, TABLE_accounts);
        String currencies = getTableName(connect, TABLE_currencies);
        String currencies_lang = getTableName(connect, TABLE_currencies_lang);
        String sql = String.format(ACCOUNTS_active_all, accounts, currencies, currencies_lang);
 		PreparedStatement st = null;
 		try {
			IDAO dao = connect.getDAO();
			st = dao.getConnection().prepareStatement(sql);
			// The language code fills the only ?, so the currency code comes from that language's
			// row; the left joins keep an account with no currency or no row in that language, and
			// its currency is then null.
			st.setString(1, locale.getLanguage());
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				Account account = new Account();
				account.setId(     rs.getInt("id"));
				account.setName(   rs.getString("name"));
				account.setOpening(rs.getDate("opening"));
				account.setCurrency_id(rs.getInt("currency_id"));
				account.setCurrency(   rs.getString("currency"));
				list.add(account);
			}
			st.close(); rs.close(); st = null; rs = null;
		} catch (SQLException e) {
			System.err.println("loadActiveReferences : " + e.getMessage());
		} finally {
			closeStatement(st);
		}
    	return list;
    }

    public List<Reference> loadActiveCategories(Connect connect, int type_id, int unit_id) {
		// Returns null without a live connection; otherwise only active categories matching both
		// type and unit, ordered by name, with errors printed and the rows read so far returned.
		if (connect == null || !connect.isConnected()) return null;
		List<Reference> list = new ArrayList<Reference>();
        String categories = getTableName(connect, TABLE_categories);
        String sql = String.format(SELECT_categories, categories, type_id, unit_id);
 		Statement st = null;
 		try {
			IDAO dao = connect.getDAO();
			st = dao.getConnection().createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				Reference reference = new Reference();
				reference.setId(   rs.getInt("id"));
				reference.setName( rs.getString("name"));
				list.add(reference);
			}
			st.close(); rs.close(); st = null; rs = null;
		} catch (SQLException e) {
			System.err.println("loadActiveCategories : " + e.getMessage());
		} finally {
			closeStatement(st);
		}
    	return list;
    }

    /**
     * Count the cost records of the unit matching the condition
     */
    private int getRecordsCount(Connect connect, int unit_id, String condition) {
        // The condition is appended after the unit filter with " and ", so it must use the alias i
        // as the createFilterCondition fragments do; a null or empty condition counts every record
        // of the unit.
        IDAO dao = connect.getDAO();
        Connection connection = dao.getConnection();
		String tableName = getTableName(connect, TABLE_cost);
        String sql = String.format(COST_count, tableName, unit_id);
        if (condition != null && condition.length() > 0) sql += WHERE_and + condition;
        return getID(connection, sql);
    }
    
    public List<ItemCost> loadItemCosts(Connect connect, int unit_id, String condition, String lang, PaginatorConfig pageconf, boolean clear) {
    	List<ItemCost> list = new ArrayList<ItemCost>();
		// Without a connection this returns an empty list, not null. When clear is false, the
		// record and page counts already in pageconf are kept. Pages are numbered from 1, so page
		// 3 with 20 records per page reads from offset 40.
		if (connect == null || !connect.isConnected()) return list;

		if (clear) {
			int count = getRecordsCount(connect, unit_id, condition);
			// With 20 records per page, 45 records give (45 - 1) / 20 + 1 = 3 pages, and 40 give 2.
			int pages = (count - 1) / pageconf.getPage_records() + 1;
			// With no records, (0 - 1) / 20 truncates to 0 in Java, so the pages computed above
			// come to 1, not 0.
			pageconf.setRecords_max(count);
			pageconf.setPages(pages);
		}
    	// calculate offset
    	int offset = (pageconf.getPage() - 1) * pageconf.getPage_records();
    	return loadItemCosts(connect, unit_id, condition, lang, offset, pageconf.getPage_records());
    }

    /**
     * Pagination appends offset and limit to the query for MySQL, Postgres and Derby,
     * or wraps the query for Oracle
     */
    protected  String addOffsetLimit(IDAO dao, int offset, int limit, String sql) {
    	// Any provider other than Oracle, MySQL, Postgres and Derby gets an empty string back
    	// rather than the query.
    	String text = "";
    	if (dao.isOracle()) {
    		// For Oracle the DAO gets the whole query and returns its wrapped form; for the others
    		// only a suffix is asked for and appended after the order by.
    		text = dao.getOffsetLimit(sql, offset, limit);
    	} else if (dao.isMySQL() || dao.isPostgres() || dao.isDerby()) {
    		text = sql + dao.getOffsetLimit(offset, limit);
    	}
    	return text;
    }

    public List<ItemCost> loadItemCosts(Connect connect, int unit_id, String condition, String lang, int offset, int limit) {
		// Returns null without a live connection, unlike the paging overload. The condition goes
		// inside the where clause before order by, and offset and limit come last, so paging
		// follows the newest-first order.
		if (connect == null || !connect.isConnected()) return null;
		List<ItemCost> list = new ArrayList<ItemCost>();
		String costs = getTableName(connect, TABLE_cost);
		String categories = getTableName(connect, TABLE_categories);
		String accounts = getTableName(connect, TABLE_accounts);
		String currencies = getTableName(connect, TABLE_currencies);
	    String currencies_lang = getTableName(connect, TABLE_currencies_lang);
        String where = "";
		if (condition != null && condition.length() > 0) where = WHERE_and + condition;
        String sql = String.format(COST_select, costs, categories, accounts, currencies, currencies_lang, unit_id, where);
		sql = addOffsetLimit(connect.getDAO(), offset, limit, sql);
		PreparedStatement st = null;
		try {
			IDAO dao = connect.getDAO();
			st = dao.getConnection().prepareStatement(sql);
			// lang fills the single ? in the currency-language join; currency stays null for an
			// account whose currency has no row in that language.
			st.setString(1, lang);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				ItemCost cost = new ItemCost();
                // i.id, i.data, i.summa, i.note, i.uid, i.dt, i.account_id, a.name as account, i.category_id, r.name as category, c.id as currency_id, l.charcode AS currency
				cost.setId(     rs.getInt("id"));
				cost.setDate(   rs.getDate("data"));
				// The unit column is not selected, so the argument value is stored instead.
				cost.setUnit(   unit_id);
				cost.setAccount_id(rs.getInt("account_id"));
				cost.setAccount(rs.getString("account"));
				cost.setSumma(  rs.getDouble("summa"));
				cost.setCurrency_id(rs.getInt("currency_id"));
				cost.setCurrency(   rs.getString("currency"));
				cost.setCategory_id(rs.getInt("category_id"));
				cost.setCategory(   rs.getString("category"));
				cost.setNote(   rs.getString("note"));
				cost.setUid(    rs.getString("uid"));
				cost.setDt(     rs.getDate("dt"));
				list.add(cost);
			}
			st.close(); rs.close(); st = null; rs = null;
		} catch (SQLException e) {
			System.err.println("loadItemCosts.SQLException : " + e.getMessage());
		} finally {
			closeStatement(st);
		}
    	return list;
    }
    
    /**
     * Insert record in jbt_hfcost table and 
     * write and update transaction in jbt_hftranstotal table
     */
    public ItemCost addCost(Connect connect, ItemCost cost) {
        // Returns the same cost object with its new id and login set, or null when any step fails.
        IDAO dao = connect.getDAO();
        Connection connection = dao.getConnection();
        String sql;
        boolean commit = true;
    	try {
    		// The caller's auto-commit setting is saved here and restored in finally, whatever the
    		// outcome.
    		commit = connection.getAutoCommit();
            String tableName = getTableName(connect, TABLE_cost);
            String date = getDateExpr(dao.getConnect().getProvider().name(), cost.getDate());
            String dt = getCurrentDateTime(dao.getConnect().getProvider().name());
            String uid = dao.getConnect().getLogin();
            String note = cost.getNote();
            // replace single quotes with double quotes
            if (note != null && note.indexOf("'") >= 0) note = note.replaceAll("'", "\"");
            sql = String.format(SELECT_MAX_ID, tableName);
            // The new id is one past the value getID returns for the max-id query; it is read
            // before auto-commit is switched off.
            int id = getID(connection, sql) + 1;
            // doubleToStr pads to 12 characters with a dot separator, so the trimmed text can go
            // into the SQL unquoted.
            String summa = doubleToStr(cost.getSumma()).trim();
            sql = String.format(COST_insert, tableName, id, cost.getUnit(), date, summa,
                    cost.getAccount_id(), cost.getCategory_id(), dt);
    		// From here the cost row and the total-table changes form one unit; a false result
    		// from addTranstotal becomes an SQLException so the catch rolls all of it back.
    		connection.setAutoCommit(false);
    		executeCostStatement(connection, sql, note, uid);
    		// The id and uid must be on the object before addTranstotal, which uses the id as
    		// trans_id of the transaction row.
    		cost.setId(id); cost.setUid(uid);
	    	if (!addTranstotal(connect, connection, cost)) throw new SQLException("");
	    	connection.commit();
    	} catch (SQLException e) {
    		try {
    			connection.rollback();
			} catch (SQLException e1) {}
    		// Null is returned whether or not the rollback succeeds, so a failed insert is never
    		// taken for a saved cost.
    		return null;
    	} finally {
    		try {
				connection.setAutoCommit(commit);
			} catch (SQLException e) {}
    	}
    	return cost;
    }

    /**
     * Update the record and transaction
     */
    public boolean updateCost(Connect connect, ItemCost cost, ItemCost cost_old, int update_mode) {
        // cost holds the new values and cost_old the stored ones; cost_old is read only in total
        // mode. Returns true only after a commit.
        boolean result = false;
        boolean commit = true;
        IDAO dao = connect.getDAO();
        Connection connection = dao.getConnection();
        String sql;
    	try {
    		commit = connection.getAutoCommit();
            String tableName = getTableName(connect, TABLE_cost);
            String date = getDateExpr(dao.getConnect().getProvider().name(), cost.getDate());
            String summa = doubleToStr(cost.getSumma()).trim();
            String dt = getCurrentDateTime(dao.getConnect().getProvider().name());
            String uid = dao.getConnect().getLogin();
            String note = cost.getNote();
            // replace single quotes with double quotes
            if (note != null && note.indexOf("'") >= 0) note = note.replaceAll("'", "\"");
            // The row is selected by the new cost's id, which is itself never changed.
            sql = String.format(COST_update, tableName, date, summa, cost.getAccount_id(), cost.getCategory_id(), dt, cost.getId());
    		connection.setAutoCommit(false);
    		executeCostStatement(connection, sql, note, uid);
            // change or ignore transaction
    		if (update_mode == TRANSTOTAL_UPDATE_total) {
    			// The delete matches on account, trans_id and table, so removing the old
    			// transaction first matters: with an unchanged account, deleting after the add
    			// would remove the new row too. It also adds the old amount back to later totals
    			// before the new amount is taken off.
    			if (!deleteTranstotal(connect, connection, cost_old)) throw new SQLException("");
    			if (!addTranstotal(connect, connection, cost)) throw new SQLException("");
    		} else if (update_mode == TRANSTOTAL_UPDATE_date) {
    			// Date mode rewrites only the date of the transaction row found by the new cost's
    			// account and id; the monthly total rows are not adjusted.
    			tableName = getTableName(connect, TABLE_transtotal);
    			ItemTranstotal trans = new ItemTranstotal(-1, cost.getDate(), cost.getAccount_id(), cost.getSumma(), cost.getId(), TABLE_cost);
    			if (!transtotalDateUpdate(connect, connection, tableName, trans)) throw new SQLException("");
    		}
    		// In ignore mode, or with any value other than total and date, only the cost row
    		// changes before the commit.
    		connection.commit();
    		result = true;
    	} catch (SQLException e) {
    		try {
    			connection.rollback();
			} catch (SQLException e1) {}
    	} finally {
    		try {
				connection.setAutoCommit(commit);
			} catch (SQLException e) {}
    	}
    	return result;
    }
    
    /**
     * Delete record in jbt_hfcost table and its transaction
     * in jbt_hftranstotal table, correcting the later totals
     */
    public boolean deleteCost(Connect connect, ItemCost cost) {
        // The cost must carry its stored date, account and sum, since deleteTranstotal uses them
        // to find the transaction row and reverse its effect.
        boolean result = false;
        boolean commit = true;
        IDAO dao = connect.getDAO();
        Connection connection = dao.getConnection();
        String sql;
    	try {
    		commit = connection.getAutoCommit();
    		connection.setAutoCommit(false);
            String tableName = getTableName(connect, TABLE_cost);
            sql = String.format(TRANS_delete, tableName, cost.getId());
    		// A false result from execSQL or deleteTranstotal becomes an SQLException, so the
    		// catch rolls back and false is returned.
    		if (!dao.execSQL(sql)) throw new SQLException("");
	    	if (!deleteTranstotal(connect, connection, cost)) throw new SQLException("");
	    	connection.commit();
    		result = true;
    	} catch (SQLException e) {
    		try {
    			connection.rollback();
			} catch (SQLException e1) {}
    	} finally {
    		try {
				connection.setAutoCommit(commit);
			} catch (SQLException e) {}
    	}
    	return result;
    }
    
    /** Add (write) the transaction into jbt_hftranstotal table */
    protected boolean addTranstotal(Connect connect, Connection connection, ItemCost cost) {
    	boolean result = true;
		// Costs reduce a balance, so the amount is negated: a cost of 50 is written as -50, and
		// -50 is then applied to the account's later total rows.
		ItemTranstotal trans = new ItemTranstotal(-1, cost.getDate(), cost.getAccount_id(), cost.getSumma() * -1, cost.getId(), TABLE_cost);
		String tableName = getTableName(connect, TABLE_transtotal);
		long tid = transtotalInsert(connect, connection, tableName, trans);
		// The total rows change only when the insert returned a positive id; a failed insert
		// yields -1 and false.
		result = tid > 0;
		if (result) result = transtotalSummaUpdate(connect, connection, tableName, trans); 
		return result;
    }
    
    /** Insert the transaction into jbt_hftranstotal table */
    protected long transtotalInsert(Connect connect, Connection connection, String table_transtotal, ItemTranstotal trans) {
    	// -1 signals failure to addTranstotal, which tests for a positive id.
    	long result = -1;
        long id = trans.getId();
    	// Before INSERT RECORD determine the max ID
        if (id <= 0) {
        	id = getMaxID(connection, String.format(SELECT_MAX_ID, table_transtotal));
        	id += 1;
        }
        // insert transaction to the table
        String data = getDateExpr(connect.getProvider().name(), trans.getDate());
        // The amount is rounded to cents with doubleToMoney and written with String.valueOf, which
        // always uses a dot separator whatever the locale.
        String sql = String.format(TRANSTOTAL_insert, table_transtotal, id, data, 
        		String.valueOf(doubleToMoney(trans.getSumma())), trans.getAccount_id(), 
        		trans.getTrans_id(), trans.getTrans_tbl());
		Statement statement = null;
		try {
			statement = connection.createStatement();
			statement.execute(sql); statement.close(); statement = null;
			result = id;
		} catch (SQLException e) {
        	System.err.println("transtotalInsert.SQLException : " + e.getMessage());
		} finally {
			closeStatement(statement);
		}
		return result;
    }
    
    /** Update the date in record jbt_hftranstotal table for transaction */
    protected boolean transtotalDateUpdate(Connect connect, Connection connection, String table_transtotal, ItemTranstotal trans) {
    	// Moves only the date of the row matching account, trans_id and source table; the amount
    	// and the total rows stay as they are. True means the statement ran, even if no row
    	// matched.
    	boolean result = false;
        String data = getDateExpr(connect.getProvider().name(), trans.getDate());
        String sql = String.format(TRANSTOTAL_date_update, table_transtotal, data, 
        		trans.getAccount_id(), trans.getTrans_id(), trans.getTrans_tbl());
		Statement statement = null;
		try {
			statement = connection.createStatement();
			statement.execute(sql); statement.close(); statement = null;
			result = true;
		} catch (SQLException e) {
        	System.err.println("transtotalTransUpdate.SQLException : " + e.getMessage());
		} finally {
			closeStatement(statement);
		}
		return result;
    }
    
    /** Update the total sum for transaction in jbt_hftranstotal table */
    protected boolean transtotalSummaUpdate(Connect connect, Connection connection, String table_transtotal, ItemTranstotal trans) {
    	// Adds trans's amount to every total row (trans_id -1) of the account dated strictly after
    	// trans's date. A total row on the transaction's own day is left alone, which fits
    	// getTranstotalAccountSaldo: there a month's total row is taken as it stands, and that
    	// month's transactions from the first day on are added to it.
    	boolean result = false;
    	String sign = "";
        // Zero and positive amounts get an explicit "+". A negative value already carries its own
        // minus after String.valueOf. So 12.5 becomes "summa + 12.5", 0 "summa + 0.0" and -12.5
        // becomes "summa -12.5".
        if (trans.getSumma() >= 0) sign = PLUS + " ";
        // Rounding here keeps the totals in whole cents, the same value transtotalInsert stores
        // for the transaction.
        String dsumma = sign + String.valueOf(doubleToMoney(trans.getSumma()));
        String data = getDateExpr(connect.getProvider().name(), trans.getDate());
        String sql = String.format(TRANSTOTAL_summa_update, table_transtotal, dsumma, trans.getAccount_id(), data);
        Statement statement = null;
        try {
			statement = connection.createStatement();
			statement.execute(sql); statement.close(); statement = null;
			result = true;
		} catch (SQLException e) {
        	System.err.println("transtotalSummaUpdate.SQLException : " + e.getMessage());
		} finally {
			closeStatement(statement);
		}
		return result;
    }
    
    /** Method DELETE the Transaction from jbt_hftranstotal table */
    protected boolean deleteTranstotal(Connect connect, Connection connection, ItemCost cost) {
    	// Reverses addTranstotal: the transaction row is deleted, then the positive sum is added
    	// back to later totals, so deleting a cost of 50 adds 50 to each total row dated after it.
    	boolean result = true;
        String tableName = getTableName(connect, TABLE_transtotal);
    	result = transtotalTransDelete(connection, tableName, cost.getAccount_id(), TABLE_cost, cost.getId());
		// Later totals are corrected only when the delete statement ran.
		if (result) {
			ItemTranstotal trans = new ItemTranstotal(-1, cost.getDate(), cost.getAccount_id(), cost.getSumma(), cost.getId(), TABLE_cost);
			result = transtotalSummaUpdate(connect, connection, tableName, trans); 
		}
        return result;
    }
    
    /** Delete the transaction from jbt_hftranstotal table */
    protected boolean transtotalTransDelete(Connection connection, String table_transtotal, int account_id, String table_trans, long trans_id) {
    	boolean result = false;
        // Matching on trans_tbl as well keeps rows from other source tables that share the same
        // trans_id and account.
        String sql = String.format(TRANSTOTAL_trans_delete, table_transtotal, account_id, trans_id, table_trans);
		Statement statement = null;
		try {
			statement = connection.createStatement();
			statement.execute(sql); statement.close(); statement = null;
			result = true;
		} catch (SQLException e) {
        	System.err.println("transtotalTransDelete.SQLException : " + e.getMessage());
		} finally {
			closeStatement(statement);
		}
		return result;
    }

    /**
     * Load the monthly totals of the account starting from the month after the date
     */
    public List<ItemTranstotal> loadMonthlyAccountSaldo(Connect connect, int account_id, Date date) {
		// Only date and sum are filled in; an SQLException is swallowed, and whatever rows were
		// read are returned.
		List<ItemTranstotal> list = new ArrayList<ItemTranstotal>();
		String tableName = getTableName(connect, TABLE_transtotal);
	    // A date in mid-month becomes the first of that month, then the first of the next, and
	    // only total rows from that day on are returned.
	    Date dt = getFirstMonthDay(date);
	    dt = addMonth(dt);
		String dt_next = getDateExpr(connect.getProvider().name(), dt);
        String sql = null;
		sql = String.format(TRANSTOTAL_account_montly, tableName, account_id, dt_next);
		Statement st = null;
		try {
			IDAO dao = connect.getDAO();
			st = dao.getConnection().createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				ItemTranstotal trans = new ItemTranstotal();
				trans.setDate( rs.getDate("data"));
				trans.setSumma(rs.getDouble("summa"));
				list.add(trans);
			}
			st.close(); rs.close(); st = null; rs = null;
		} catch (SQLException e) {
		} finally {
			closeStatement(st);
		}
        return list;
    }

    /** Return account saldo by the date */
    public double getTranstotalAccountSaldo(Connect connect, int account_id, Date date) {
		// The balance is the account's total row dated on the first of the date's month, plus
		// every transaction row from that first day up to the date, both ends included. With no
		// total row for that month only the transactions are summed; on an SQLException 0 or a
		// partial sum is returned.
		String tableName = getTableName(connect, TABLE_transtotal);
		String dt_1 = getDateExpr(connect.getProvider().name(), getFirstMonthDay(date));
		String dt_to = getDateExpr(connect.getProvider().name(), date);
        String sql = null;
		// The first part's range runs from the first day to the first day, so it picks only a
		// total row dated exactly then; the ordering has no effect on the sum.
		sql = String.format(TRANSTOTAL_account_saldo, tableName, account_id, dt_1, dt_1, tableName, account_id, dt_1, dt_to);
		double summa = 0;
		Statement st = null;
		try {
			IDAO dao = connect.getDAO();
			st = dao.getConnection().createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				summa += rs.getDouble("summa");
			}
			st.close(); rs.close(); st = null; rs = null;
		} catch (SQLException e) {
		} finally {
			closeStatement(st);
		}
        return summa;
    }

    /**
     * Stores the fragment on the filter. Ids of 0 or less and null dates are skipped, and " and "
     * goes only between two parts. Account 3 with a start date gives (i.account_id=3) and
     * (i.data>=...) with the provider's date expression; an empty filter gives an empty string,
     * which the loaders ignore.
     */
    public void createFilterCondition(Connect connect, Filter filter) {
    	String where = "";
        if (filter.getAccount_id() > 0) where = String.format(WHERE_account_id, filter.getAccount_id());
        if (filter.getCategory_id() > 0) {
        	if (where.length() > 0) where += WHERE_and;
        	where += String.format(WHERE_category_id, filter.getCategory_id());
        }
		if (filter.getDate_from() != null) {
	        if (where.length() > 0) where += WHERE_and;
			// Both date bounds are inclusive, and each date goes through getDateExpr so every
			// provider gets its own literal form.
			String dt = getDateExpr(connect.getProvider().name(), filter.getDate_from());
			String dt_from = String.format(WHERE_date_from, dt);
			where += dt_from;
		}
		if (filter.getDate_to() != null) {
	        if (where.length() > 0) where += WHERE_and;
			String dt = getDateExpr(connect.getProvider().name(), filter.getDate_to());
			String dt_to = String.format(WHERE_date_to, dt);
			where += dt_to;
		}
        filter.setWhere(where);
    }
    
}
