/*
 * Reads and writes income records together with a running-totals table for one accounting unit,
 * and formats amounts and dates for display and SQL. Writes (add, update, delete) run on the DAO's
 * connection with auto-commit switched off. Each one changes the income row, then calls the
 * transtotal helpers in order: remove or insert the per-transaction row, then shift the later
 * monthly total rows by the amount. Reads build SQL from format templates whose table names are
 * resolved per connection. Paging state lives in the PaginatorConfig the caller passes in, and
 * filter text is built into a Filter object for later use as a query condition.
 */
package org.weldero.hf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.weldero.db.BaseDAO;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.Account;
import org.weldero.hf.data.ItemTranstotal;
import org.weldero.universal.Reference;
import org.weldero.widgets.gridp.PaginatorConfig;

public class IncomebDAO extends BaseDAO {
	
	// General
	protected final String PARAM_active = "active";
	protected final String PARAM_opening = "opening";
	protected final String PARAM_summa = "summa";
	protected final String PARAM_commission = "commission";
	protected final String PARAM_note = "note";
	protected final String PARAM_type = "type";
	protected final String PARAM_unit = "unit";
	protected final String PARAM_account= "account";
	protected final String PARAM_account_id = "account_id";
	protected final String PARAM_account_from = "account_from";
	protected final String PARAM_account_to = "account_to";
	protected final String PARAM_account_from_id = "account_from_id";
	protected final String PARAM_account_to_id = "account_to_id";
	protected final String PARAM_currency_id = "currency_id";
	protected final String PARAM_currency = "currency";
	protected final String PARAM_category_id = "category_id";
	protected final String PARAM_category = "category";
	protected final String PARAM_numcode = "numcode";
	protected final String PARAM_charcode = "charcode";
	protected final String PARAM_symbol = "symbol";
	protected final String PARAM_base = "base";
	protected final String PARAM_locked = "locked";
	protected final String PARAM_uid = "uid";
	protected final String PARAM_dt = "dt";
	protected final String PARAM_date = "date";

	/**
	 * Logical table names; getTableName turns each into the qualified name for the connected
	 * database before it is formatted into SQL.
	 */
	protected final String TABLE_accounts = "jbt_hfaccounts";
	protected final String TABLE_currencies = "jbt_currencies";
	protected final String TABLE_currencies_lang = "jbt_currencies_lang";
	public final String TABLE_transtotal = "jbt_hftranstotal";
	protected final String TABLE_categories = "jbt_hfcategories";
	protected final String TABLE_income = "jbt_hfincome";
	protected final String TABLE_transfer = "jbt_hftransfer";
	protected final String TABLE_exchange = "jbt_hfexchange";

	/**
	 * Format for a Unicode escape of a code point, e.g. 0x41 gives a backslash, then u0041.
	 */
	protected final String UNICODE_format = "\\u%04x";
	
	// formats
	protected String DATE_FORMAT = "dd.MM.yyyy";
	/**
	 * No decimal places and grouping by thousands, so in an English locale 1234.56 is shown as
	 * "1,235".
	 */
	protected String MONEY_FORMAT = "#,##0";
	/**
	 * Width 12 with 2 decimals; callers trim the left padding before putting the text into SQL.
	 */
	protected final String FLOAT_format = "%12.2f";
	
	// SQL query
	protected final String PLUS = "+";
	protected final String WHERE_and = " and ";
	/**
	 * The "i." alias matches the income table alias in INCOME_select and INCOME_count, so filter
	 * text built from these fragments only fits those queries.
	 */
	protected final String WHERE_account_id = "(i.account_id=%d)";
	protected final String WHERE_category_id = "(i.category_id=%d)";
	protected final String WHERE_date_from = "(i.data>=%s)";
	protected final String WHERE_date_to = "(i.data<=%s)";
	
	// transtotal actions
	protected final int TRANSTOTAL_UPDATE_ignore = -1;
	protected final int TRANSTOTAL_UPDATE_date = 0;
	protected final int TRANSTOTAL_UPDATE_total = 1;
	
	
	/**
	 * Ids are allocated as max(id)+1 with this query rather than by the database.
	 */
	protected final String SELECT_MAX_ID = "select max(id) as id from %s";

	
	
	private final String TRANSTOTAL_insert = 
		"insert into %s (id, data, summa, account_id, trans_id, trans_tbl) values (%d, %s, %s, %d, %d, '%s')";
	private final String TRANSTOTAL_date_update = 
		"update %s set data = %s where account_id = %d and trans_id = %d and trans_tbl = '%s'";
	private final String TRANSTOTAL_summa_update = 
		"update %s set summa = summa %s where account_id = %d and data > %s and trans_id = -1 ";
	private final String TRANSTOTAL_trans_delete = 
		"delete from %s where account_id = %d and trans_id = %d and trans_tbl = '%s'";

	private final String ACCOUNTS_active_type = 
		"select a.id, a.name, a.opening, a.currency_id, l.charcode as currency from %s a left join %s c on c.id = a.currency_id left join %s l on l.pid = c.id and lang = ? WHERE a.active = '1' and a.type = ? order by name";
	private final String ACCOUNTS_active_all = 
			"select a.id, a.name, a.opening, a.currency_id, l.charcode as currency from %s a left join %s c on c.id = a.currency_id left join %s l on l.pid = c.id and lang = '%s' WHERE a.active = '1' order by name";
	private final String SELECT_categories = 
		"select id, name from %s where type=%d and unit = %d and active = '1' order by name";

	private final String INCOME_count = 
			"select count(*) as id from %s i where i.unit = %d";
	private final String INCOME_select = 
			"select i.id, i.data, i.summa, i.note, i.uid, i.dt, i.account_id, a.name as account, i.category_id, r.name as category, c.id as currency_id, l.charcode AS currency from %s i left join %s r ON r.id = i.category_id left join %s a ON a.id = i.account_id left join %s c ON c.id = a.currency_id left join %s l ON l.pid = c.id and l.lang = ? where i.unit = %d %s order by i.data DESC";
	private final String INCOME_insert =
			"insert into %s (id, unit, data, summa, account_id, category_id, note, uid, dt) values (%d, %d, %s, %s, %d, %d, ?, ?, %s)";
	private final String INCOME_update =
			"update %s set data = %s, summa = %s, account_id = %d, category_id = %d, note = ?, uid = ?, dt = %s where id = %d";


	
	protected final String TRANS_delete = "delete from %s where id = %d";
	
	
	protected final String TRANSTOTAL_account_saldo = 
		"select data, summa from %s where account_id = %d and trans_id = -1 and data >= %s and  data <= %s union all select data, summa from %s where account_id = %d and trans_id > 0 and data >= %s and  data <= %s order by data";

	protected final String TRANSTOTAL_account_montly = 
		"select data, summa from %s where account_id = %d and trans_id = -1 and data >= %s";

	/**
	 * A new SimpleDateFormat is created on each call, so the method needs no shared formatter;
	 * output looks like 05.03.2024 style day.month.year.
	 */
	protected String dateToString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		return sdf.format(date);
	}
	
	/**
	 * Returns null for null input. The comma-to-dot replacement keeps the text valid as an SQL
	 * number under locales whose decimal separator is a comma, e.g. 1234.5 gives "     1234.50"
	 * there too.
	 */
	public String doubleToStr(Double value) {
		
		if (value == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder( 12 );
		java.util.Formatter fr = new java.util.Formatter( sb );
		fr.format(FLOAT_format, value);
		fr.close();
		return sb.toString().replace(",", ".");
		
	}

	/**
	 * Rounds to two decimals by scaling, e.g. 10.126 becomes 1012.6, rounds to 1013, and ends as
	 * 10.13.
	 */
	public double doubleToMoney(double value) {
		double val = value * 100; 
		val = Math.round(val);
		val = val / 100; 
		return val; 
	}
	
	public String floatToStr(Float value) {
		
		if (value == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder( 12 );
		java.util.Formatter fr = new java.util.Formatter( sb );
		fr.format(FLOAT_format, value);
		fr.close();
		return sb.toString().replace(",", ".");
		
	}


	
	/**
	 * Qualifies the table name using the connection's provider, database and schema through the
	 * inherited getObjectName.
	 */
	public String getTableName(Connect connect, String tableName) {
		return getObjectName(connect.getProvider().name(), connect.getDatabase(), connect.getSchema(), tableName); 
	}
	
	
	
	/**
	 * Reads the first column of the first row as an int; an empty result or an SQL error leaves 0,
	 * so the caller's max+1 then yields 1.
	 */
	public long getMaxID( Connection connection, String sql) {
		
	  int result = 0;
	  Statement smt = null;
	  try {
		  smt = connection.createStatement(); 
		  ResultSet rs = smt.executeQuery(sql);
		  if (rs.next()){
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
	 * Null or empty text becomes the SQL literal null, anything else is wrapped in single quotes
	 * as it stands.
	 */
	protected String wrapValue(String value) {
		
		String result = null;

		if (value == null || value.length() == 0) {
			result = "null";
		} else {
			result = "'" + value + "'";
		}
		return result;
	}

	/**
	 * Only the day of month is set to 1; the time of day from the input is kept.
	 */
	protected Date getFirstMonthDay(Date date) {
		
		Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    
	    calendar.set(Calendar.DATE, 1);
	    
	    return calendar.getTime();
	}
	
	/**
	 * Calendar clamps the day when the next month is shorter, e.g. 31 January gives the last day
	 * of February.
	 */
	protected Date addMonth(Date date) {
		
		Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    
	    calendar.add(Calendar.MONTH, 1);
	    
	    return calendar.getTime();
	}
	

	/**
	 * Produces one row of five display cells per income, in the same order as income2Objects; the
	 * loop index 5 falls to the default branch and writes nothing.
	 */
	public Object[][] incomes2Objects(List<ItemIncome> list) {
		
		DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
		
		Object[][] objects = new Object[list.size()][5];
		
		for (int i = 0; i < list.size(); i++) {
			
			ItemIncome record = list.get(i);
			for (int j = 0; j < 6; j++) {
			
				switch (j) {
					case 0:							// date
						objects[i][0] = dateToString(record.getDate());
						break;
					case 1:							// account
						objects[i][1] = record.getAccount();
						break;
					case 2:							// category
						objects[i][2] = record.getCategory();
						break;
					case 3:							// summa
						objects[i][3] = df.format(record.getSumma());
						break;
					case 4:
						
						objects[i][4] = record.getNote();
						break;
					default:
						break;
				}
			}
			
		}
		return objects;
		
	}
	
	public Object[] income2Objects(ItemIncome record) {
		
		DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
		Object[] objects = new Object[5];
		
		objects[0] = dateToString(record.getDate());
		objects[1] = record.getAccount();
		objects[2] = record.getCategory();
		objects[3] = df.format(record.getSumma());
		objects[4] = record.getNote();
		
		return objects;
	}

	
	/**
	 * Returns null when there is no live connection, and an empty or partial list if the query
	 * fails, since the SQL error is only printed.
	 */
	public List<Account> loadActiveAccounts(Connect connect, Locale locale, String type) {
		
		if (connect == null || !connect.isConnected()) {
			return null;
		}
		
		List<Account> list = new ArrayList<Account>();
		
		String accounts = getTableName(connect, TABLE_accounts);
		String currencies = getTableName(connect, TABLE_currencies);
		String currencies_lang = getTableName(connect, TABLE_currencies_lang);
		
		String sql = String.format(ACCOUNTS_active_type, accounts, currencies, currencies_lang);
		
		PreparedStatement st = null;
		try {
		
			IDAO dao = connect.getDAO();
			Connection connection = dao.getConnection();
			st = connection.prepareStatement(sql);
			st.setString(1, locale.getLanguage());
			st.setString(2, type);
		    ResultSet rs = st.executeQuery();

		    while (rs.next()) {
		    	Account account = new Account();

		    	account.setId(rs.getInt("id"));
		    	account.setName(rs.getString("name"));
		    	account.setOpening(rs.getDate("opening"));
		    	account.setCurrency_id(rs.getInt("currency_id"));
		    	account.setCurrency(rs.getString("currency"));
	    		list.add(account);
	    		
				
		    }
		    
		    st.close();
		    rs.close();
		    
		} catch(SQLException e) {
			System.err.println("loadActiveReferences : " + e.getMessage());
		} finally {
			closeStatement(st);
		}
		
		return list;
		
	}

	
	/**
	 * Same mapping as the typed overload but with every active account and a plain Statement.
	 */
	public List<Account> loadActiveAccounts(Connect connect, Locale locale) {
		
		if (connect == null || !connect.isConnected()) {
			return null;
		}
		
		List<Account> list = new ArrayList<Account>();
		
		String accounts = getTableName(connect, TABLE_accounts);
		String currencies = getTableName(connect, TABLE_currencies);
		String currencies_lang = getTableName(connect, TABLE_currencies_lang);
		String sql = String.format(ACCOUNTS_active_all, accounts, currencies, currencies_lang, locale.getLanguage());
		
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
		    	account.setOpening(rs.getDate("opening"));
		    	account.setCurrency_id(rs.getInt("currency_id"));
		    	account.setCurrency(rs.getString("currency"));
	    		list.add(account);

		    }
		    
		    st.close();
		    rs.close();
		    
		} catch(SQLException e) {
			System.err.println("loadActiveReferences : " + e.getMessage());
		} finally {
			closeStatement(st);
		}
		
		return list;
		
	}
	
	/**
	 * Type and unit ids are formatted straight into the query; inactive categories are excluded
	 * and names come back sorted.
	 */
	public List<Reference> loadActiveCategories(Connect connect, int type_id, int unit_id) {
		
		if (connect == null || !connect.isConnected()) {
			return null;
		}
		
		List<Reference> list = new ArrayList<Reference>();
		
		String categories = getTableName(connect, TABLE_categories);
		
		String sql = String.format(SELECT_categories, categories, type_id, unit_id);
		
		Statement st = null;
		try {
		
			IDAO dao = connect.getDAO();
			Connection connection = dao.getConnection();
			st = connection.createStatement();
		    ResultSet rs = st.executeQuery(sql);

		    while (rs.next()) {
		    	Reference reference = new Reference();

		    	reference.setId(rs.getInt("id"));
		    	reference.setName(rs.getString("name"));
	    		list.add(reference);

		    }
		    
		    st.close();
		    rs.close();
		    
		} catch(SQLException e) {
			System.err.println("loadActiveReferences : " + e.getMessage());
		} finally {
			closeStatement(st);
		}
		
		return list;
		
	}

	
	/**
	 * The condition, if given, is appended after " and " so it narrows the unit filter; it must
	 * use the income alias "i".
	 */
	private int getRecordsCount(Connect connect, int unit_id, String condition) {
		
		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		
		String tableName = getTableName(connect, TABLE_income);
		String sql = String.format(INCOME_count, tableName, unit_id);
		if (condition != null && condition.length() > 0) {
			sql += WHERE_and + condition;
		}
		
		return getID(connection, sql);
	}
	
	/**
	 * Oracle gets the whole statement rewritten by the DAO, while MySQL, Postgres and Derby get an
	 * offset/limit clause appended to the end.
	 */
	protected String addOffsetLimit(IDAO dao, int offset, int limit, String sql) {
		
		String text = "";
		
		if (dao.isOracle()) {
			text = dao.getOffsetLimit(sql, offset, limit);
		} else {
			if (dao.isMySQL() || dao.isPostgres() || dao.isDerby()) {
				text = sql + dao.getOffsetLimit(offset, limit);
			}
		}
		
		return text;
		
	}
	
	/**
	 * With clear set, the total count and page count are recomputed first, e.g. 25 records at 10
	 * per page give (24)/10+1 = 3 pages. With 0 records integer division gives 1 page. Without
	 * clear the previous totals in pageconf are kept.
	 */
	public List<ItemIncome> loadItemIncomes(Connect connect, int unit_id, String condition, String lang, PaginatorConfig pageconf, boolean clear) {
			
		List<ItemIncome> list = new ArrayList<ItemIncome>();

		if (connect == null || !connect.isConnected()) {
			return list;
		}

		int offset;
		int count;
		int pages;
		
		if (clear) {
			count = getRecordsCount(connect, unit_id, condition);
			pages = (count - 1) / pageconf.getPage_records() + 1;
			// records
			pageconf.setRecords_max(count);	
			// pages
			pageconf.setPages(pages);
		}
		// offset and limit
		offset = (pageconf.getPage() - 1) * pageconf.getPage_records();
		
		return loadItemIncomes(connect, unit_id, condition, lang, offset, pageconf.getPage_records());
	}
	
	/**
	 * Returns null, not an empty list, when not connected, unlike the paged overload.
	 */
	public List<ItemIncome> loadItemIncomes(Connect connect, int unit_id, String condition, String lang, int offset, int limit) {
		
		if (connect == null || !connect.isConnected()) {
			return null;
		}
		
		List<ItemIncome> list = new ArrayList<ItemIncome>();
		
		String incomes = getTableName(connect, TABLE_income);
		String categories = getTableName(connect, TABLE_categories);
		String accounts = getTableName(connect, TABLE_accounts);
		String currencies = getTableName(connect, TABLE_currencies);
		String currencies_lang = getTableName(connect, TABLE_currencies_lang);
		
		String where = "";
		// The condition is inserted before the order by clause so paging applies to the filtered
		// rows.
		if (condition != null && condition.length() > 0) {
			where = " and " + condition;
		}
		String sql = String.format(INCOME_select, incomes, categories, accounts, currencies, currencies_lang, unit_id, where);
		// Paging is applied after formatting because Oracle needs the full statement to wrap.
		sql = addOffsetLimit(connect.getDAO(), offset, limit, sql);
		
		PreparedStatement st = null;
		try {
		
			// incomes iterator
			IDAO dao = connect.getDAO();
			Connection connection = dao.getConnection();
			st = connection.prepareStatement(sql);
			st.setString(1, lang);
		    ResultSet rs = st.executeQuery();

		    while (rs.next()) {
		    	
		    	ItemIncome income = new ItemIncome();
		    	income.setId(rs.getInt("id"));
		    	income.setDate(rs.getDate("data"));
		    	income.setUnit(unit_id);
		    	income.setAccount_id(rs.getInt("account_id"));
		    	income.setAccount(rs.getString("account"));
		    	income.setSumma(rs.getDouble("summa"));
		    	income.setCurrency_id(rs.getInt("currency_id"));
		    	income.setCurrency(rs.getString("currency"));
		    	income.setCategory_id(rs.getInt("category_id"));
		    	income.setCategory(rs.getString("category"));
		    	income.setNote(rs.getString("note"));
		    	income.setUid(rs.getString("uid"));
		    	income.setDt(rs.getDate("dt"));
	    		list.add(income);
		    }
		    
		    st.close();
		    rs.close();
		    
		} catch(SQLException e) {
			System.err.println("loadItemIncomes.SQLException : " + e.getMessage());
			System.err.println("\tsql = " + sql);
		} finally {
			closeStatement(st);
		}
		return list;
	}
	
	
	/**
	 * This returns the income with its new id and uid on success, and null when it fails. The
	 * income row and its running-total row are written in one transaction, so they succeed or fail
	 * together.
	 */
	public ItemIncome addIncome(Connect connect, ItemIncome income) {

		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		
		boolean commit = true;

        try {

        	// The current auto-commit mode is saved so the finally block can restore it after the
        	// manual transaction.
        	commit = connection.getAutoCommit();
			String tableName = getTableName(connect, TABLE_income);
			String date = getDateExpr(dao.getConnect().getProvider().name(), income.getDate());
			String dt = getCurrentDateTime(dao.getConnect().getProvider().name());
			String uid = dao.getConnect().getLogin();
			String note = income.getNote();
			// Single quotes in the note are turned into double quotes; an empty note is stored as
			// null.
			if (note != null && note.indexOf("'") >= 0) {
				note = note.replaceAll("'", "\"");
			}
			if (note != null && note.length() == 0) {
				note = null;
			}
			
			String sql = String.format(SELECT_MAX_ID, tableName);
			// The new id is read before auto-commit is switched off.
			int id = getID(connection, sql) + 1;
			// Trimming removes the padding left by the width-12 format, e.g. "     1500.00"
			// becomes "1500.00".
			String summa = doubleToStr(income.getSumma()).trim();

			sql = String.format(INCOME_insert,
					tableName, id, income.getUnit(), date, summa, 
					income.getAccount_id(), income.getCategory_id(), dt);
				
			connection.setAutoCommit(false);

			// insert income
			if (execIncome(connection, sql, note, uid)) {
				// The id and uid are set on the income before the running totals are written,
				// because addTranstotal copies the id into the trans_id of the totals row.
				income.setId(id);
				income.setUid(uid);
				// insert transtotal
				if (addTranstotal(connect, connection, income)) {
					connection.commit();
				} else {
					// Throwing here routes a failed totals write to the rollback below, so the
					// income insert is undone as well.
					throw new SQLException("");
				}
			} else {
				throw new SQLException("");
			}
			
        	
        } catch(SQLException e) {
           	// The caller sees null on any failure; errors from rollback and from restoring
           	// auto-commit are swallowed.
           	income = null;
           	try {
           		connection.rollback();
           	} catch (SQLException ex) {
           		
			}
        } finally {
        	try {
				connection.setAutoCommit(commit);
			} catch (SQLException e) {
				
			}
        }
        
		return income;

	}



	/**
	 * Returns true only after commit. With update_total false only the income row changes and the
	 * running totals are left as they were.
	 */
	public  boolean updateIncome(Connect connect, ItemIncome income, ItemIncome income_old, boolean update_total) {

		boolean result = false;
		boolean commit = true;
		
		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();

        try {

        	commit = connection.getAutoCommit();
			String tableName = getTableName(connect, TABLE_income);
			String date = getDateExpr(dao.getConnect().getProvider().name(), income.getDate());
			String summa = doubleToStr(income.getSumma()).trim();
			String dt = getCurrentDateTime(dao.getConnect().getProvider().name());
			String uid = dao.getConnect().getLogin();
			String note = income.getNote();
			if (note != null && note.indexOf("'") >= 0) {
				note = note.replaceAll("'", "\"");
			}
			if (note != null && note.length() == 0) {
				note = null;
			}
				
			// The record is matched by income.getId(), so the id must already be set.
			String sql = String.format(INCOME_update,
					tableName, date, summa,
					income.getAccount_id(), income.getCategory_id(), dt, income.getId());
				
			connection.setAutoCommit(false);

			// update income
			if (!execIncome(connection, sql, note, uid)) {
				throw new SQLException("");
			}
				
			// The old totals are removed with the old account, date and amount before the new ones
			// are added, since any of these may have changed; reversing first keeps later monthly
			// totals correct.
			if (update_total) {
				// delete old transtotal
				if (!deleteTranstotal(connect, connection, income_old)) {
					throw new SQLException("");
				}
				
				// add new transtotal
				if (!addTranstotal(connect, connection, income)) {
					throw new SQLException("");
				}
				
			}
				
			connection.commit();
			result = true;
				
        	
        } catch(SQLException e) {
           	try {
           		connection.rollback();
           	} catch (SQLException ex) {
           		
			}
        } finally {
        	try {
				connection.setAutoCommit(commit);
			} catch (SQLException e) {
				
			}
        }
        
		return result;
		
	}
	
	/**
	 * The income row and its totals are removed in one transaction; result stays false on any
	 * failure.
	 */
	public  boolean deleteIncome(Connect connect, ItemIncome income) {

		boolean result = false;
		boolean commit = true;
		
		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();

        try {

        	commit = connection.getAutoCommit();
				
			connection.setAutoCommit(false);

			String tableName = getTableName(connect, TABLE_income);
			String sql = String.format("delete from %s where id = %d", tableName, income.getId());
			// delete income
			if (!dao.execSQL(sql)) {
				throw new SQLException("");
			}

			
			// delete transtotal and correct following totals
			if (!deleteTranstotal(connect, connection, income)) {
				throw new SQLException("");
			}
				
			connection.commit();
			result = true;
				
        	
        } catch(SQLException e) {
           	try {
           		connection.rollback();
           	} catch (SQLException ex) {
           		
			}
        } finally {
        	try {
				connection.setAutoCommit(commit);
			} catch (SQLException e) {
				
			}
        }
        
		return result;
		
	}
	
	
	/**
	 * Fills placeholder 1 with the note and 2 with the uid; errors propagate as SQLException and
	 * the method returns true only when executeUpdate completed.
	 */
	private boolean execIncome(Connection connection, String sql, String note, String uid) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			ps.setString(1, note);
			ps.setString(2, uid);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		return true;
	}

	/**
	 * Writes the per-transaction totals row, then shifts later monthly totals; the shift is
	 * skipped if the insert failed, and the result is false in either failure.
	 */
	private boolean addTranstotal(Connect connect, Connection connection, ItemIncome income) {
		
		boolean result = true;
		
    	// add transtotal
		ItemTranstotal trans = new ItemTranstotal(-1, income.getDate(), income.getAccount_id(), income.getSumma(), income.getId(), TABLE_income);
    	String tableName = getTableName(connect, TABLE_transtotal);
		// add transtotal
		long tid = transtotalInsert(connect, connection, tableName, trans);
    	result = tid > 0;

		if (result) {
			// summa update
			result = transtotalSummaUpdate(connect, connection, tableName, trans);
		}
		
		return result;		
	}
		

	/**
	 * Returns the id used on success or -1 on failure. An id of zero or less is replaced by
	 * max(id)+1 for the table; the amount is rounded to two decimals.
	 */
	protected long transtotalInsert(Connect connect, Connection connection, String table_transtotal, ItemTranstotal trans) {
		
		long result = -1;
		long id = trans.getId();
	
		if (id <= 0) {
			String sql = String.format(SELECT_MAX_ID, table_transtotal);
			id = getMaxID(connection, sql) + 1;
		}
		String data = getDateExpr(connect.getProvider().name(), trans.getDate());
		
		String sql = String.format(TRANSTOTAL_insert,
							table_transtotal, id, data, String.valueOf(doubleToMoney(trans.getSumma())), trans.getAccount_id(), trans.getTrans_id(), trans.getTrans_tbl());

        try {
			Statement statement = connection.createStatement();
			statement.execute(sql);
			statement.close();
			statement = null;
			result = id;
		} 
        catch (SQLException e) {
        	System.err.println("transtotalInsert.SQLException : " + e.getMessage());
		}
        return result;

	}

	/**
	 * Moves the per-transaction row identified by account, trans_id and table to the date of
	 * trans; the amount is not touched.
	 */
	protected boolean transtotalDateUpdate(Connect connect, Connection connection, String table_transtotal, ItemTranstotal trans) {
		
		boolean result = false;

		String data = getDateExpr(connect.getProvider().name(), trans.getDate());

		String sql = String.format(TRANSTOTAL_date_update,
							table_transtotal, data, trans.getAccount_id(), trans.getTrans_id(), trans.getTrans_tbl());
		
        try {
			Statement statement = connection.createStatement();
			statement.execute(sql);
			statement.close();
			statement = null;
			result = true;
		} 
        catch (SQLException e) {
        	System.err.println("transtotalTransUpdate.SQLException : " + e.getMessage());
		}
        return result;
		
	}
	
	/**
	 * This shifts only monthly total rows (trans_id = -1) of the account dated strictly after the
	 * transaction. A positive or zero amount gets an explicit "+ ", while a negative one already
	 * carries its minus. So 150 gives "summa + 150.0" and -150 gives "summa -150.0".
	 */
	protected boolean transtotalSummaUpdate(Connect connect, Connection connection, String table_transtotal, ItemTranstotal trans) {
		
		boolean result = false;
		
		String sign = "";
		if (trans.getSumma() >= 0 ) {
			sign = PLUS + " ";
		}
		String dsumma = sign + String.valueOf(doubleToMoney(trans.getSumma()));
		String data = getDateExpr(connect.getProvider().name(), trans.getDate());

		String sql = String.format(TRANSTOTAL_summa_update, 
				table_transtotal, dsumma, trans.getAccount_id(), data);

        try {
		    Statement statement = connection.createStatement();
			statement.execute(sql);
			statement.close();
			statement = null;
			result = true;
		} 
        catch (SQLException e) {
        	System.err.println("transtotalSummaUpdate.SQLException : " + e.getMessage());
		}
        return result;
		
	}

	/**
	 * Deletes the row linked to the income, then applies the negated amount, e.g. an income of 200
	 * gives "summa -200.0" on later monthly totals.
	 */
	private boolean deleteTranstotal(Connect connect, Connection connection, ItemIncome income) {
		
		boolean result = true;
		
		String tableName = getTableName(connect, TABLE_transtotal);
			
		// delete
		result = transtotalTransDelete(connection, tableName, income.getAccount_id(), TABLE_income, income.getId());

		if (result) {
			// summa update
			
			// prepare dsumma
			ItemTranstotal trans = new ItemTranstotal(-1, income.getDate(), income.getAccount_id(), -1 * income.getSumma(), income.getId(), TABLE_income);
			result = transtotalSummaUpdate(connect, connection, tableName, trans);
		}
			
		return result;
		
	}
	
	/**
	 * The row is matched on account, transaction id and source table together, so a transaction
	 * stored under another account is not removed.
	 */
	protected boolean transtotalTransDelete(Connection connection, String table_transtotal, int account_id, String table_trans, long trans_id) {
		
		boolean result = false;

		String sql = String.format(TRANSTOTAL_trans_delete,
							table_transtotal, account_id, trans_id, table_trans);

        try {
			Statement statement = connection.createStatement();
			statement.execute(sql);
			statement.close();
			statement = null;
			result = true;
		} 
        catch (SQLException e) {
        	System.err.println("transtotalTransDelete.SQLException : " + e.getMessage());
		}
        return result;
		
	}

	/**
	 * Example: a date of 17 March starts the list at 1 April, so the current month's own total is
	 * excluded. Returns whatever was read if the query fails, since the error is ignored.
	 */
	public List<ItemTranstotal> loadMonthlyAccountSaldo(Connect connect, int account_id, Date date) {
				
		List<ItemTranstotal> list = new ArrayList<ItemTranstotal>();
		String tableName = getTableName(connect, TABLE_transtotal);
			
		// monthly saldo records starting from the first day of the next month
		Date dt = getFirstMonthDay(date);
		dt = addMonth(dt);
		String dt_next = getDateExpr(connect.getProvider().name(), dt);
		String sql = null;
		sql = String.format(TRANSTOTAL_account_montly, 
				tableName, account_id, dt_next);

		Statement st = null;
		try {
		
			// trans iterator
			IDAO dao = connect.getDAO();
			Connection connection = dao.getConnection();
			st = connection.createStatement();
		    ResultSet rs = st.executeQuery(sql);

		    while (rs.next()) {
		    	ItemTranstotal trans = new ItemTranstotal();
		    	trans.setDate(rs.getDate("data"));
		    	trans.setSumma(rs.getDouble("summa"));
		    	list.add(trans);
		    }
		    
		    st.close();
		    rs.close();
		    
		} 
		catch(SQLException e) {
			
		} finally {
			closeStatement(st);
		}
		
		return list;
		
	}
	
	/**
	 * Example: for 17 March the sum is the monthly total row dated 1 March plus every transaction
	 * row from 1 March to 17 March. Query errors are ignored and leave the sum read so far,
	 * starting from 0.
	 */
	public double getTranstotalAccountSaldo(Connect connect, int account_id, Date date) {
		
		String tableName = getTableName(connect, TABLE_transtotal);
		
		String dt_1 = getDateExpr(connect.getProvider().name(), getFirstMonthDay(date));
		String dt_to = getDateExpr(connect.getProvider().name(), date);
		String sql = null;
		sql = String.format(TRANSTOTAL_account_saldo, 
				tableName, account_id, dt_1, dt_1, tableName, account_id, dt_1, dt_to);
		
		double summa = 0;
		Statement st = null;
		try {
		
			// trans iterator
			IDAO dao = connect.getDAO();
			Connection connection = dao.getConnection();
			st = connection.createStatement();
		    ResultSet rs = st.executeQuery(sql);

		    while (rs.next()) {
		    	summa += rs.getDouble("summa");
		    }
		    
		    st.close();
		    rs.close();
		    
		} catch(SQLException e) {
			
		} finally {
			closeStatement(st);
		}
		
		
		return summa;
		
	}
	
	
	/**
	 * Account and category ids of zero or less and null dates add nothing. For account 3 and a
	 * start date the result is "(i.account_id=3) and (i.data>=...)" with the provider's date
	 * expression; with no criteria an empty string is stored.
	 */
	public void createFilterCondition(Connect connect, Filter filter) {
		
		
		String where = "";
		
		if (filter.getAccount_id() > 0) {
			where = String.format(WHERE_account_id, filter.getAccount_id());
		}
		if (filter.getCategory_id() > 0) {
			if (where.length() > 0) {
				where += WHERE_and; 
			}
			where += String.format(WHERE_category_id, filter.getCategory_id());
		}
		if (filter.getDate_from() != null) {
			if (where.length() > 0) {
				where += WHERE_and; 
			}
			String dt = getDateExpr(connect.getProvider().name(), filter.getDate_from());
			String dt_from = String.format(WHERE_date_from, dt );
			where += dt_from;
		}
		if (filter.getDate_to() != null) {
			if (where.length() > 0) {
				where += WHERE_and; 
			}
			String dt = getDateExpr(connect.getProvider().name(), filter.getDate_to());
			String dt_to = String.format(WHERE_date_to, dt );
			where += dt_to;
		}
		
		filter.setWhere(where);
		
	}
	


}
