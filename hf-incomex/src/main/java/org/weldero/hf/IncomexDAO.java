/*
 * Reads, pages, inserts, updates and deletes exchange records that move an amount from one account
 * to another, each side in its account's currency, with a rate and a commission. Every write runs
 * in one transaction on the DAO's connection and also keeps two rows per exchange in the totals
 * table in step. Those rows are written by addTranstotal and reversed by deleteTranstotal or the
 * private deleteExchange. createFilterCondition builds the where text that the load and count
 * queries append. exchanges2Objects turns loaded records into table cells.
 */
package org.weldero.hf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.ItemTranstotal;
import org.weldero.widgets.gridp.PaginatorConfig;

public class IncomexDAO extends IncomebDAO {

	/**
	 * Column aliases produced by EXCHANGE_select and read back from each result row.
	 */
	private final String PARAM_currency_from_id = "currency_from_id";
	private final String PARAM_currency_from = "currency_from";
	private final String PARAM_currency_to_id = "currency_to_id";
	private final String PARAM_currency_to = "currency_to";
	private final String PARAM_summa_from = "summa_from";
	private final String PARAM_summa_to = "summa_to";
	private final String PARAM_exchange = "exchange";

	/**
	 * A filter condition is appended right after the alias t; this works because
	 * createFilterCondition starts it with " where ".
	 */
	private final String EXCHANGE_count = "select count(*) as id from %s t"; 	//table
	/**
	 * Ten %s slots in order: the exchange table, the source account table and the target account
	 * table. Then, for each side, a currency table, its language table and the language code; the
	 * where clause comes last. Each side's currency comes from its account's currency_id, and its
	 * code from the language row matching lang, so a missing translation leaves the code null
	 * through the left join.
	 */
	private final String EXCHANGE_select = "select t.id, t.data, t.summa_from, t.summa_to, t.commission, t.exchange, t.account_from_id, fa.name AS account_from, "
			+ "t.account_to_id, ta.name AS account_to,  t.note, t.uid, t.dt, cf.id AS currency_from_id, lf.charcode AS currency_from, ct.id AS currency_to_id, lt.charcode AS currency_to from %s t " //table
			+ "left join %s fa ON fa.id = t.account_from_id "
			+ "left join %s ta ON ta.id = t.account_to_id "
			+ "left join %s cf ON cf.id = fa.currency_id "
			+ "left join %s lf ON lf.pid = cf.id and lf.lang = '%s' "
			+ "left join %s ct ON ct.id = ta.currency_id "
			+ "left join %s lt ON lt.pid = ct.id and lt.lang = '%s' "
			+ "%s " //where
			+ "order by t.data DESC";

	/**
	 * Date, amounts, ids and time are written into the SQL text as already formatted expressions,
	 * while note and uid stay as ? parameters bound by the callers.
	 */
	private final String EXCHANGE_insert = "insert into %s (id, data, summa_from, summa_to, commission, exchange, account_from_id, account_to_id, note, uid, dt) "
			+ "values (%d, %s, %s, %s, %s, %s, %d, %d, ?, ?, %s)";
	/**
	 * Same split as EXCHANGE_insert: note and uid are the only bound parameters, and the row is
	 * chosen by its id.
	 */
	private final String EXCHANGE_update = "update %s set data = %s, summa_from = %s, summa_to = %s, account_from_id = %d, account_to_id = %d, commission = %s, exchange= %s, "
			+ "note = ?, uid = ?, dt = %s where id = %d"; 
	
	/**
	 * Fragments joined by createFilterCondition; each condition is wrapped in parentheses so that
	 * joining them with and stays unambiguous.
	 */
	private final String WHERE_where = " where ";
	private final String WHERE_account_from_id = "(t.account_from_id = %d)";
	private final String WHERE_account_to_id = "(t.account_to_id = %d)";
	private final String WHERE_data_from = "(t.data >= %s)";
	private final String WHERE_data_to = "(t.data <= %s)";

	public IncomexDAO() {
		super();
	}
	
	/**
	 * Builds one row of six display cells per record: the date text, the source and target account
	 * names, both amounts in MONEY_FORMAT and the rate through doubleToStr. An empty list gives an
	 * array with no rows.
	 */
	public Object[][] exchanges2Objects(List<ItemExchange> list) {
		DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
		Object o[][] = new Object[list.size()][6];
		for(int i = 0; i < list.size(); i++) {
			ItemExchange record = list.get(i);
			for(int j = 0; j < 6; j++) {
				switch(j) {
				case 0: o[i][0] = dateToString(record.getDate()); break;
				case 1: o[i][1] = record.getAccount_from(); break;
				case 2: o[i][2] = record.getAccount_to(); break;
				case 3: o[i][3] = df.format(record.getSumma_from()); break;
				case 4: o[i][4] = df.format(record.getSumma_to()); break;
				case 5: o[i][5] = doubleToStr(record.getExchange()); break;
				}
			}
		}
		return o;
	}

	/**
	 * Single-row form of exchanges2Objects, with the same six columns in the same order.
	 */
	public Object[] exchange2Objects(ItemExchange record) {
		DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
		Object o[] = new Object[6];
		o[0] = dateToString(record.getDate());
		o[1] = record.getAccount_from();
		o[2] = record.getAccount_to();
		o[3] = df.format(record.getSumma_from());
		o[4] = df.format(record.getSumma_to());
		o[5] = doubleToStr(record.getExchange());
		return o;
	}	

	/**
	 * Counts rows of the exchange table alone, without the joins. This is enough because
	 * createFilterCondition only refers to t columns. getID reads the count through its id alias.
	 */
	private int getExchangesCount(Connect connect, String condition) {
		IDAO dao = connect.getDAO();
		Connection con = dao.getConnection();
		String tablename = getTableName(connect, "jbt_hfexchange");
		String sql = String.format(EXCHANGE_count, tablename);
		if(condition != null && condition.length() > 0) {
			sql += condition;
		}
		return getID(con, sql);
	}
	
	/**
	 * Pages the list with pageconf. When on_start is true, it first recounts the filtered rows and
	 * stores the total and the page count in pageconf. Then the current page, counted from 1,
	 * becomes an offset: page 3 at 10 records per page gives offset 20 and limit 10. Without a
	 * live connection it returns an empty list.
	 */
	public List<ItemExchange> loadItemExchanges(Connect connect, String condition, String lang, PaginatorConfig pageconf, boolean on_start) {
		List<ItemExchange> list = new ArrayList<ItemExchange>();
		if(connect != null && connect.isConnected()) {
			if(on_start) { //get records count
				int count = getExchangesCount(connect, condition);
				// Page count is (count - 1) / page size + 1, so 20 records at 10 per page gives 2 pages,
				// and 0 records gives 1.
				int pages = (count - 1)/pageconf.getPage_records() + 1;
				pageconf.setRecords_max(count);
				pageconf.setPages(pages);
			}
			int offset = (pageconf.getPage() - 1)*pageconf.getPage_records();
			int limit = 	pageconf.getPage_records();
			return loadItemExchanges(connect, condition, lang, offset, limit);
		}
		return list;
	}

	/**
	 * Fills one ItemExchange per row of the joined query, newest date first, with the offset and
	 * limit added by addOffsetLimit for the database in use. On SQLException it prints the message
	 * and returns the rows read so far. It returns null, not an empty list, when there is no live
	 * connection.
	 */
	public List<ItemExchange> loadItemExchanges(Connect connect, String condition, String lang, int offset, int limit) {
		if(connect != null && connect.isConnected()) {
			List<ItemExchange> list = new ArrayList<ItemExchange>();
			
			String exchange = getTableName(connect, "jbt_hfexchange");
			String accounts_from = getTableName(connect, "jbt_hfaccounts");
			String accounts_to = getTableName(connect, "jbt_hfaccounts");
			String currencies = getTableName(connect, "jbt_currencies");
			String currencies_lang = getTableName(connect, "jbt_currencies_lang");
			String where = "";
			if(condition != null && condition.length() > 0) {
				where = condition;
			}
			
			String sql = String.format(EXCHANGE_select, 
					exchange, //table 
					accounts_from, //from account 
					accounts_to, //to account
					currencies, //currencies from
					currencies_lang, //lang 
					lang,
					currencies, //currencies to
					currencies_lang, //lang 
					lang, 
					where //where 
					);
			sql = addOffsetLimit(connect.getDAO(), offset, limit, sql);

			Statement st = null;
			try {
				IDAO dao = connect.getDAO();
				
				st = dao.getConnection().createStatement();
				ResultSet rs = st.executeQuery(sql);

				while(rs.next()) {
					ItemExchange item = new ItemExchange();
					item.setId(rs.getInt("id"));
					item.setDate(rs.getDate("data"));
					item.setAccount_from_id(rs.getInt("account_from_id"));
					item.setAccount_from(rs.getString("account_from"));
					item.setAccount_to_id(rs.getInt("account_to_id"));
					item.setAccount_to(rs.getString("account_to"));
					item.setSumma_from(rs.getDouble(PARAM_summa_from));
					item.setSumma_to(rs.getDouble(PARAM_summa_to));
					item.setCommission(rs.getDouble("commission"));
					item.setExchange(rs.getDouble(PARAM_exchange));
					item.setCurrency_from_id(rs.getInt(PARAM_currency_from_id));
					item.setCurrency_from(rs.getString(PARAM_currency_from));
					item.setCurrency_to_id(rs.getInt(PARAM_currency_to_id));
					item.setCurrency_to(rs.getString(PARAM_currency_to));
					item.setNote(rs.getString("note"));
					item.setUid(rs.getString("uid"));
					item.setDt(rs.getDate("dt"));
					list.add(item);
				}			

				st.close();
				rs.close();
			}
			catch (SQLException e) {
				System.err.println("IncomexDAO.loadItemExchanges : " + e.getMessage());
			}
			finally {
				// Closes the statement on the error path too, since the close calls inside try are
				// skipped when the query fails.
				closeStatement(st);
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Writes one account's side of an exchange into the totals table. The source side is charged
	 * the amount plus commission as a negative value, and the target side gets its amount as a
	 * positive one: summa_from 100, commission 2 and summa_to 90 give -102 and +90. The summa
	 * update runs only if the insert returned an id above zero, and any failure returns false.
	 */
	private boolean addTranstotal(Connect connect, Connection con, ItemExchange exchange, boolean account_from) {
		boolean result = true;
		long tid;
		int account_id = exchange.getAccount_from_id();
		double summa = -1*exchange.getSumma_from();
		summa -= exchange.getCommission();
		if(account_from == false) {
			account_id = exchange.getAccount_to_id();
			summa = exchange.getSumma_to();
		}
		// The totals row carries the exchange id and the name jbt_hfexchange, which is what the
		// delete path later matches on.
		ItemTranstotal trans = new ItemTranstotal(-1, exchange.getDate(), account_id, summa, exchange.getId(), "jbt_hfexchange");
		String tablename = getTableName(connect, "jbt_hftranstotal");
		tid = transtotalInsert(connect, con, tablename, trans);
		result = tid > 0;
		if(result) {
			result = transtotalSummaUpdate(connect, con, tablename, trans);
		}
		return result;
	}

	/**
	 * Inserts a new exchange and both of its totals rows in one transaction. The id is one more
	 * than the maximum read by getID, and the record passed in receives that id and the login as
	 * uid. Returns that same object on success.
	 */
	public ItemExchange addExchange(Connect connect, ItemExchange exchange) {
		ItemExchange result = exchange;
		IDAO dao = connect.getDAO();
		Connection con = dao.getConnection();
		boolean commit = true;
		try {
			// The auto-commit state is saved so that the finally block can restore it whatever
			// happens.
			commit = con.getAutoCommit();
			String tablename = getTableName(connect, "jbt_hfexchange");
			String date  = getDateExpr(dao.getConnect().getProvider().name(), exchange.getDate());
			String dt  = getCurrentDateTime(dao.getConnect().getProvider().name());
			String uid = dao.getConnect().getLogin();
			String note = exchange.getNote();
			// Single quotes in the note become double quotes before it is bound.
			if(note != null && note.indexOf("'") >= 0) {
				note = note.replaceAll("'", "\"");
			}
			String sql = String.format("select max(id) as id from %s", tablename);
			int id = getID(con, sql) + 1;

			String summa_from = doubleToStr(exchange.getSumma_from()).trim();
			String summa_to = doubleToStr(exchange.getSumma_to()).trim();
			String commission = doubleToStr(exchange.getCommission()).trim();
			String ex = doubleToStr(exchange.getExchange()).trim();

			sql = String.format(EXCHANGE_insert, 
					tablename, 
					id, 
					date, 
					summa_from,
					summa_to,
					commission,
					ex,
					exchange.getAccount_from_id(),
					exchange.getAccount_to_id(),
					dt);
			// Auto-commit is switched off only after the id lookup, so the insert and both totals
			// rows share one transaction.
			con.setAutoCommit(false);
			
			PreparedStatement ps = con.prepareStatement(sql);
			try {
				ps.setString(1, note);
				ps.setString(2, uid);
				ps.executeUpdate();
			}
			finally {
				ps.close();
			}
			// The id must be set before addTranstotal, which stores it in each totals row.
			exchange.setId(id);
			exchange.setUid(uid);
			
			// A false result is turned into an SQLException so that the catch below rolls
			// everything back.
			if(!addTranstotal(connect, con, exchange, true)) 
				throw new SQLException("");
			if(!addTranstotal(connect, con, exchange, false)) 
				throw new SQLException("");
			
			con.commit();
		}
		catch (SQLException e) {
			// A null result tells the caller the insert failed; it and its totals are rolled back.
			result = null;
			try{
				con.rollback();
			}
			catch (SQLException ex) {}
		}
		finally {
			try {
				con.setAutoCommit(commit);
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	/**
	 * Undoes one side of an exchange's totals, with signs opposite to addTranstotal. With
	 * summa_from 100, commission 2 and summa_to 90, it passes +102 for the source and -90 for the
	 * target. It first deletes the totals row matching the account, jbt_hfexchange and the
	 * exchange id. Only if that succeeds does it pass the reversed amount to
	 * transtotalSummaUpdate.
	 */
	private boolean deleteTranstotal(Connect connect, Connection con, ItemExchange exchange, boolean account_from) {
		boolean result = true;
		int account_id = exchange.getAccount_from_id();
		double summa = exchange.getSumma_from();
		summa += exchange.getCommission();
		if(account_from == false) {
			account_id = exchange.getAccount_to_id();
			summa = -1*exchange.getSumma_to();
		}
		String tablename = getTableName(connect, "jbt_hftranstotal");
		result = transtotalTransDelete(con, tablename, account_id, "jbt_hfexchange", exchange.getId());
		if(result) {
			ItemTranstotal trans = new ItemTranstotal(-1, exchange.getDate(), account_id, summa, exchange.getId(), "jbt_hfexchange");
			result = transtotalSummaUpdate(connect, con, tablename, trans);
		}
		return result;
	}
	
	/**
	 * Rewrites the exchange row and, depending on update_mode, its totals, all in one transaction.
	 * Mode 1 reverses the totals of exchange_old and adds fresh ones for exchange. Mode 0 passes
	 * the new date and amounts of both sides to transtotalDateUpdate. Any other value leaves the
	 * totals untouched. Returns true only after commit.
	 */
	public boolean updateExchange(Connect connect, ItemExchange exchange, ItemExchange exchange_old, int update_mode) {
		boolean result = false;
		boolean commit = true;
		IDAO dao = connect.getDAO();
		Connection con = dao.getConnection();
		try {
			commit = con.getAutoCommit();
			con.setAutoCommit(false);
			String tablename = getTableName(connect, "jbt_hfexchange");
			String date = getDateExpr(dao.getConnect().getProvider().name(), exchange.getDate());
			String summa_from = doubleToStr(exchange.getSumma_from()).trim();
			String summa_to = doubleToStr(exchange.getSumma_to()).trim();
			String ex = doubleToStr(exchange.getExchange()).trim();
			String commission = doubleToStr(exchange.getCommission()).trim();
			String dt  = getCurrentDateTime(dao.getConnect().getProvider().name());
			String uid = dao.getConnect().getLogin();
			String note = exchange.getNote();
			if(note != null && note.indexOf("'") >= 0) {
				note = note.replaceAll("'", "\"");
			}
			String sql = String.format(EXCHANGE_update,
					tablename,
					date,
					summa_from,
					summa_to,
					exchange.getAccount_from_id(),
					exchange.getAccount_to_id(),
					commission,
					ex,
					dt,
					exchange.getId());
			
			PreparedStatement ps = con.prepareStatement(sql);
			try {
				ps.setString(1, note);
				ps.setString(2, uid);
				ps.executeUpdate();
			}
			finally {
				ps.close();
			}
			// The old record is used here because its accounts and amounts, not the new ones,
			// identify and reverse the existing totals rows.
			if(update_mode == 1) {
				if(!deleteTranstotal(connect, con, exchange_old, true)) 
					throw new SQLException("");
				if(!deleteTranstotal(connect, con, exchange_old, false)) 
					throw new SQLException("");
				if(!addTranstotal(connect, con, exchange, true)) 
					throw new SQLException("");
				if(!addTranstotal(connect, con, exchange, false)) 
					throw new SQLException("");
			}
			else if(update_mode == 0) {
				tablename = getTableName(connect, "jbt_hftranstotal");
				// The source side goes first, with the same signed amount addTranstotal uses; the
				// same object is then reused for the target side.
				double summa = -1*exchange.getSumma_from();
				summa -= exchange.getCommission();
				ItemTranstotal trans = new ItemTranstotal(-1, exchange.getDate(), exchange.getAccount_from_id(), summa, exchange.getId(), "jbt_hfexchange");
				if(!transtotalDateUpdate(connect, con, tablename, trans)) 
					throw new SQLException("");
				trans.setSumma(exchange.getSumma_to());
				trans.setAccount_id(exchange. getAccount_to_id());
				if(!transtotalDateUpdate(connect, con, tablename, trans)) 
					throw new SQLException("");
			}
			con.commit();
			result = true;
		}
		catch (SQLException e) {
			try{
				con.rollback();
			}
			catch (SQLException ex) {}
		}
		finally {
			try {
				con.setAutoCommit(commit);
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	/**
	 * Same reversal as deleteTranstotal, with the same signs; the public deleteExchange calls it
	 * once for each side.
	 */
	private boolean deleteExchange(Connect connect, Connection con, ItemExchange exchange, boolean account_from) {
		boolean result = true;
		int account_id = exchange.getAccount_from_id();
		double summa = exchange.getSumma_from();
		summa += exchange.getCommission();
		if(account_from == false) {
			account_id = exchange.getAccount_to_id();
			summa = -1*exchange.getSumma_to();
		}
		String tablename = getTableName(connect, "jbt_hftranstotal");
		result = transtotalTransDelete(con, tablename, account_id, "jbt_hfexchange", exchange.getId());
		if(result) {
			ItemTranstotal trans = new ItemTranstotal(-1, exchange.getDate(), account_id, summa, exchange.getId(), "jbt_hfexchange");
			result = transtotalSummaUpdate(connect, con, tablename, trans);
		}
		return result;
	}	

	/**
	 * Deletes the exchange row through dao.execSQL and then reverses both totals rows. It commits
	 * only when all three steps succeed; otherwise it rolls back and returns false.
	 */
	public boolean deleteExchange(Connect connect, ItemExchange exchange) {
		boolean result = false;
		boolean commit = true;
		IDAO dao = connect.getDAO();
		Connection con = dao.getConnection();
		try {
			commit = con.getAutoCommit();
			con.setAutoCommit(false);
			String tablename = getTableName(connect, "jbt_hfexchange");
			String sql = String.format("delete from %s where id = %d", tablename, exchange.getId());
			if(!dao.execSQL(sql)) {
				throw new SQLException("");
			}
			if(!deleteExchange(connect, con, exchange, true)) 
				throw new SQLException("");
			if(!deleteExchange(connect, con, exchange, false)) 
				throw new SQLException("");
			con.commit();
			result = true;
		}
		catch (SQLException e) {
			result = false;
			try{
				con.rollback();
			}
			catch (SQLException ex) {}
		}
		finally {
			try {
				con.setAutoCommit(commit);
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	/**
	 * Builds the where clause stored in filter from the criteria that are set: account ids above
	 * zero and non-null dates, joined by and. For example, source account 3 plus an end date give
	 * " where (t.account_from_id = 3) and (t.data <= date)". With no criteria, the clause is an
	 * empty string.
	 */
	@Override
	public void createFilterCondition(Connect connect, Filter filter) {
		String where = "";
		if(filter.getAccount_from_id() > 0) {
			where = String.format(WHERE_account_from_id, filter.getAccount_from_id());
		}
		if(filter.getAccount_to_id() > 0) {
			if(where.length() > 0) {
				where += " and ";
			}
			where += String.format(WHERE_account_to_id, filter.getAccount_to_id());
		}
		if(filter.getDate_from() != null) {
			if(where.length() > 0) {
				where += " and ";
			}
			// Dates go through getDateExpr so the literal matches the connection's provider.
			String dt = getDateExpr(connect.getProvider().name(), filter.getDate_from());
			String dt_from = String.format(WHERE_data_from, dt); 
			where += dt_from;
		}
		if(filter.getDate_to() != null) {
			if(where.length() > 0) {
				where += " and ";
			}
			String dt = getDateExpr(connect.getProvider().name(), filter.getDate_to());
			String dt_to = String.format(WHERE_data_to, dt); 
			where += dt_to;
		}

		if(where.length() > 0) {
			where = WHERE_where + where;
		}
		
		filter.setWhere(where);
	}
	
}
