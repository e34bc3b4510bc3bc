/*
 * Stores money transfers between two accounts and keeps a per-account transtotal table in step
 * with them. Loading builds a count query and a joined select from the same filter string, which
 * createFilterCondition makes from the user's filter. loadItemTransfers uses the count to size the
 * paginator and then fetches one page, which transfers2Objects turns into table rows. Adding,
 * updating and deleting each run on the DAO's connection with auto-commit off. Each writes the
 * transfer row and then one transtotal row for the source account and one for the target, and
 * rolls back if any step fails.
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

/**
 * IncometDAO class contains methods for working with DB.
 * 
 */
public class IncometDAO extends IncomebDAO {

	// SQL
	private final String TRANSFER_count = 
		"select count(*) as id from %s t";

	/**
	 * The %s slots take, in order, the transfer table, the accounts table twice (for source and
	 * target), the currencies table, its language table, the language code and an optional where
	 * clause. The where clause comes after the joins, and the currency is taken from the source
	 * account.
	 */
	private final String TRANSFER_select = 
		"select t.id, t.data, t.summa, t.commission, " +
		"t.account_from_id, fa.name AS account_from, " +
		"t.account_to_id, ta.name AS account_to, " +
		"t.note, t.uid, t.dt, " +
		"c.id AS currency_id, " +
		"l.charcode AS currency " +
		"from %s t " +
		"left join %s fa ON fa.id = t.account_from_id " +
		"left join %s ta ON ta.id = t.account_to_id " +
		"left join %s c ON c.id = fa.currency_id " +
		"left join %s l ON l.pid = c.id and l.lang = '%s' %s " +
		"order by t.data DESC";

	/**
	 * Note and uid are the two ? parameters, in that order, because execTransferSQL binds note to
	 * 1 and uid to 2; every other value is formatted into the text, with dates as
	 * provider-specific expressions.
	 */
	private final String TRANSFER_insert = 
		"insert into %s (id, data, summa, commission, " +
		"account_from_id, account_to_id, " +
		"note, uid, dt) values (%d, %s, %s, %s, %d, %d, ?, ?, %s)";

	/**
	 * Uses the same parameter order as the insert, note first and uid second, so both statements
	 * can share execTransferSQL.
	 */
	private final String TRANSFER_update = 
		"update %s set data = %s, summa = %s, commission = %s, " +
		"account_from_id = %d, account_to_id = %d, " +
		"note = ?, uid = ?, dt = %s where id = %d";

	/**
	 * The leading and trailing spaces let the built clause be appended straight after the table
	 * alias t in both the count and the select query.
	 */
	private final String WHERE_where = " where ";
	/**
	 * Every filter piece refers only to columns of alias t, because the count query has no joins
	 * and must accept the same clause as the select.
	 */
	private final String WHERE_account_from_id = "(t.account_from_id = %d)";
	private final String WHERE_account_to_id = "(t.account_to_id = %d)";
	private final String WHERE_data_from = "(t.data >= %s)";
	private final String WHERE_data_to = "(t.data <= %s)";

	/**
	 * Executes transfer insert/update statement with note and uid
	 * bound as parameters.
	 */
	private boolean execTransferSQL(Connection connection, String sql, String note, String uid) throws SQLException {
		// The statement is closed in finally whether executeUpdate succeeds or throws; a failure
		// reaches the caller as SQLException, so the method either returns true or throws.
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			ps.setString(1, note);
			ps.setString(2, uid);
			ps.executeUpdate();
			return true;
		} finally {
			ps.close();
		}
	}

	/**
	 * Converts transfers list to two-dimensional array of objects
	 * used in GUI.
	 * 
	 * @param transfers
	 * 
	 * @return Object[][] transfers_objects
	 */
	public Object[][] transfers2Objects(List<ItemTransfer> transfers){
		DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
		// The column order is date, source account name, target account name, formatted amount,
		// note; transfer2Objects uses the same order for a single row, so both must change
		// together.
		Object[][] transfers_objects = new Object[transfers.size()][5];
		for(int i = 0; i < transfers.size(); i++){
			ItemTransfer record = transfers.get(i);
			for(int j = 0; j < 6; j++){
				switch(j){
				case 0:
					transfers_objects[i][0] = dateToString(record.getDate());
					break;
				case 1:
					transfers_objects[i][1] = record.getAccount_from();
					break;
				case 2:
					transfers_objects[i][2] = record.getAccount_to();
					break;
				case 3:
					// The amount is stored as text formatted with MONEY_FORMAT, not as a number.
					transfers_objects[i][3] = df.format(record.getSumma());
					break;
				case 4:
					transfers_objects[i][4] = record.getNote();
					break;
				}
			}
		}
		return transfers_objects;
	}

	/**
	 * Converts transfer to one-dimensional array of objects
	 * used in GUI.
	 * 
	 * @param transfer
	 * 
	 * @return Object[] transfer_objects
	 */
	public Object[] transfer2Objects(ItemTransfer record){
		DecimalFormat df = new DecimalFormat(MONEY_FORMAT);
		// Produces one row in the same five-column order as transfers2Objects.
		Object[] transfer_objects = new Object[5];
		transfer_objects[0] = dateToString(record.getDate());
		transfer_objects[1] = record.getAccount_from();
		transfer_objects[2] = record.getAccount_to();
		transfer_objects[3] = df.format(record.getSumma());
		transfer_objects[4] = record.getNote();
		return transfer_objects;
	}

	/**
	 * Gets transfers count.
	 * 
	 * @param Connect connect
	 * @param String where
	 * 
	 * @return int count
	 */
	private int getTransfersCount(Connect connect, String where) {
		IDAO idao = connect.getDAO();
		Connection con = idao.getConnection();

		String jbt_hftransfer = getTableName(connect, "jbt_hftransfer");
		// Counts rows of the transfer table alone, so the appended where clause may use only alias
		// t columns; the number is read back through getID.
		String sql = String.format(TRANSFER_count, jbt_hftransfer);
		if(where != null && where.length() > 0){
			sql += where;
		}
		return getID(con,sql);
	}

	/**
	 * Loads transfer items from hf tables in DB
	 * according to some condition and language,
	 * returns items list, limited by paginator window.
	 * 
	 * @param Connect connect
	 * @param String condition
	 * @param String lang
	 * @param PaginatorConfig pageconf
	 * @param boolean on_start
	 * 
	 * @return List<ItemTransfer>
	 */
	public List<ItemTransfer> loadItemTransfers(Connect connect, String condition, String lang, PaginatorConfig pageconf, boolean on_start){
		List<ItemTransfer> transfers = new ArrayList<ItemTransfer>();
		// Returns an empty list when there is no live connection, whereas the offset/limit
		// overload returns null in that case.
		if(connect != null && connect.isConnected()){
			// Totals are recomputed only on the first load; later page changes reuse the
			// records_max and pages already stored in pageconf.
			if(on_start){
				int count = getTransfersCount(connect, condition);
				// Rounds up: 25 records at 10 per page give (24/10)+1 = 3 pages. 0 records give
				// (-1/10)+1 = 1 page, because Java integer division truncates toward zero.
				int pages = ((count - 1)/pageconf.getPage_records()) + 1;
				pageconf.setRecords_max(count);
				pageconf.setPages(pages);
			}
			// Pages are 1-based: page 3 at 10 per page gives offset 20.
			int offset = (pageconf.getPage() - 1)*pageconf.getPage_records();
			transfers = loadItemTransfers(connect, condition, lang, offset, pageconf.getPage_records());
		}
		return transfers;
	}

	/**
	 * Loads transfer items from hf tables in DB
	 * according to some condition and language,
	 * returns items list, limited by offset, limit.
	 * 
	 * @param Connect connect
	 * @param String condition
	 * @param String lang
	 * @param int offset
	 * @param int limit
	 * 
	 * @return List<ItemTransfer> transfers
	 */
	public List<ItemTransfer> loadItemTransfers(Connect connect, String condition, String lang, int offset, int limit){
		if(connect != null && connect.isConnected()){
			List<ItemTransfer> transfers = new ArrayList<ItemTransfer>();

			String jbt_hftransfer = getTableName(connect, "jbt_hftransfer");
			String jbt_hfaccounts_from = getTableName(connect, "jbt_hfaccounts");
			String jbt_hfaccounts_to = getTableName(connect, "jbt_hfaccounts");
			String jbt_currencies = getTableName(connect, "jbt_currencies");
			String jbt_currencies_lang = getTableName(connect, "jbt_currencies_lang");
			String where = ""; 
			// A null or empty condition leaves the last %s slot blank, so the query runs
			// unfiltered.
			if(condition != null && condition.length() > 0){
				where = condition;
			}
			String sql = String.format(TRANSFER_select, jbt_hftransfer, jbt_hfaccounts_from, jbt_hfaccounts_to, jbt_currencies, jbt_currencies_lang, lang, where);
			// Offset and limit are applied to the finished query text by addOffsetLimit.
			sql = addOffsetLimit(connect.getDAO(), offset, limit, sql);
			Statement st = null;
			try {
				IDAO idao = connect.getDAO();
				Connection con = idao.getConnection();
				st = con.createStatement();
				ResultSet rs = st.executeQuery(sql);
				// Each result row becomes one ItemTransfer; an SQLException stops reading, and the
				// items read so far are returned.
				while(rs.next()){
					ItemTransfer item = new ItemTransfer();
					item.setId(rs.getInt("id"));
					item.setDate(rs.getDate("data"));
					item.setAccount_from_id(rs.getInt("account_from_id"));
					item.setAccount_from(rs.getString("account_from"));
					item.setAccount_to_id(rs.getInt("account_to_id"));
					item.setAccount_to(rs.getString("account_to"));
					item.setSumma(rs.getDouble("summa"));
					item.setCommission(rs.getDouble("commission"));
					item.setCurrency_id(rs.getInt("currency_id"));
					item.setCurrency(rs.getString("currency"));
					item.setNote(rs.getString("note"));
					item.setUid(rs.getString("uid"));
					item.setDt(rs.getDate("dt"));
					transfers.add(item);
				}
				st.close();
				rs.close();
			} catch (SQLException e) {
			} finally {
				// closeStatement in finally also covers a query that fails before the explicit
				// close.
				closeStatement(st);
			}
			return transfers;
		}else{
			return null;
		}
	}

	/**
	 * Adds transaction to transtotal table.
	 * For accounts set as transfer accounts.
	 * 
	 * @param Connect connect
	 * @param Connection connection
	 * @param ItemTransfer transfer
	 * @param boolean account_from
	 * 
	 * @return boolean result
	 */
	private boolean addTranstotal(Connect connect, Connection connection, ItemTransfer transfer, boolean account_from){
		boolean result = true;
		// The source account is charged the amount plus commission and the target is credited the
		// amount alone: amount 100 with commission 2 gives -102 for the source and +100 for the
		// target.
		int account_id = transfer.getAccount_from_id();
		double summa = -1*transfer.getSumma();
		summa -= transfer.getCommission();
		if(!account_from){
			account_id = transfer.getAccount_to_id();
			summa = transfer.getSumma();
		}
		// The transtotal row points back to the transfer through its id and the table name
		// jbt_hftransfer, so the transfer id must already be set.
		ItemTranstotal trans = new ItemTranstotal(-1L, transfer.getDate(), account_id, summa, transfer.getId(), "jbt_hftransfer");
		String jbt_hftranstotal = getTableName(connect, "jbt_hftranstotal");
		long tid = transtotalInsert(connect, connection, jbt_hftranstotal, trans);
		// A non-positive id from transtotalInsert counts as failure and skips the summa update.
		result = (tid > 0);
		if(result){
			result = transtotalSummaUpdate(connect, connection, jbt_hftranstotal, trans);
		}
		return result;
	}

	/**
	 * Inserts new transfer into DB.
	 * 
	 * @param Connect connect
	 * @param ItemTransfer transfer
	 * 
	 * @return ItemTransfer transfer
	 */
	public ItemTransfer addTransfer(Connect connect, ItemTransfer transfer){
		IDAO idao = connect.getDAO();
		Connection connection = idao.getConnection();
		boolean autoCommit = true;

		try{
			// Auto-commit is read before it is switched off so that the finally block can restore
			// the caller's setting.
			autoCommit = connection.getAutoCommit();
			String jbt_hftransfer = getTableName(connect, "jbt_hftransfer");
			String date = getDateExpr(idao.getConnect().getProvider().name(), transfer.getDate()); 
			String dt = getCurrentDateTime(idao.getConnect().getProvider().name());
			String uid = idao.getConnect().getLogin();
			String note = transfer.getNote();

			String sql = String.format("select max(id) as id from %s", jbt_hftransfer);
			// The new id is the current maximum plus one, so a maximum of 41 gives 42; it is read
			// before auto-commit is turned off.
			int id = getID(connection, sql);
			id++;
			String summa = doubleToStr(transfer.getSumma()).trim();
			String commission = doubleToStr(transfer.getCommission()).trim();
			sql = String.format(TRANSFER_insert, 
					jbt_hftransfer, id, date, summa, commission,	
					transfer.getAccount_from_id(), transfer.getAccount_to_id(),
					dt);
			connection.setAutoCommit(false);
			if(execTransferSQL(connection, sql, note, uid)){
				// Id and uid are set on the object before the transtotal rows are written, because
				// addTranstotal copies transfer.getId() into each row.
				transfer.setId(id);
				transfer.setUid(uid);
				// Any failing step throws, so the catch block rolls back the transfer row and any
				// transtotal row already written, and the method returns null.
				if(addTranstotal(connect, connection, transfer, true)){
					if(!addTranstotal(connect, connection, transfer, false)){
						throw new SQLException("");
					}
				}else{
					throw new SQLException("");
				}
			}else{
				throw new SQLException("");
			}
			connection.commit();
			return transfer;
		} catch (SQLException e) {
			try {
				connection.rollback();
				return null;
			} catch (SQLException ex) {
			}
		}finally{
			try {
				connection.setAutoCommit(autoCommit);
			} catch (SQLException e) {
			}
		}
		// reached only when the rollback failed as well
		return null;
	}

	/**
	 * Updates transfer in DB and updates transtotal table
	 * according to option of summa or date update.
	 * 
	 * @param Connect conncet
	 * @param ItemTransfer transfer
	 * @param ItemTransfer transfer_old
	 * @param int update_mode
	 * 
	 * @return boolean result
	 */
	public boolean updateTransfer(Connect connect, ItemTransfer transfer, ItemTransfer transfer_old, int update_mode){
		boolean result = false;
		boolean autoCommit = true;
		IDAO idao = connect.getDAO();
		Connection connection = idao.getConnection();
		try{
			autoCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);

			String jbt_hftransfer = getTableName(connect, "jbt_hftransfer");
			String date = getDateExpr(idao.getConnect().getProvider().name(), transfer.getDate());
			String summa = doubleToStr(transfer.getSumma()).trim();
			String commission = doubleToStr(transfer.getCommission()).trim();
			String dt = getCurrentDateTime(idao.getConnect().getProvider().name());
			String uid = idao.getConnect().getLogin();
			String note = transfer.getNote();
			// The record to change is chosen by transfer.getId(); note and uid are bound later by
			// execTransferSQL.
			String sql = String.format(TRANSFER_update,
					jbt_hftransfer, date, summa, commission, 
					transfer.getAccount_from_id(), transfer.getAccount_to_id(), 
					dt, transfer.getId());
			if(execTransferSQL(connection, sql, note, uid)){
				// Mode 1 reverses the old transfer's transtotal rows using transfer_old, then
				// writes new rows from transfer, so a changed amount, commission or account is
				// reflected; old and new are passed separately because their accounts may differ.
				if(update_mode == 1){
					if(deleteTranstotal(connect, connection, transfer_old, true)){
						if(!deleteTranstotal(connect, connection, transfer_old, false)){
							throw new SQLException("");
						}
					}else{
						throw new SQLException("");
					}
					if(addTranstotal(connect, connection, transfer, true)){
						if(!addTranstotal(connect, connection, transfer, false)){
							throw new SQLException("");
						}
					}else{
						throw new SQLException("");
					}
				}else if(update_mode == 0){
					String jbt_hftranstotal = getTableName(connect, "jbt_hftranstotal");
					ItemTranstotal trans = new ItemTranstotal(-1L, transfer.getDate(), transfer.getAccount_from_id(), transfer.getSumma(), transfer.getId(), "jbt_hftransfer");
					if(transtotalDateUpdate(connect, connection, jbt_hftranstotal, trans)){
						// The same ItemTranstotal is reused with only the account switched, so the
						// second call targets the target account's row.
						trans.setAccount_id(transfer.getAccount_to_id());
						if(!transtotalDateUpdate(connect, connection, jbt_hftranstotal, trans)){
							throw new SQLException("");
						}
					}else{
						throw new SQLException("");
					}
				}
			}else{
				throw new SQLException("");
			}
			// Commit and result = true are reached only if every step above succeeded; otherwise
			// the rollback leaves result false.
			connection.commit();
			result = true;
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (SQLException ex) {
			}
		} finally{
			try {
				connection.setAutoCommit(autoCommit);
			} catch (SQLException e) {
			}
		}
		return result;
	}

	/**
	 * Deletes transaction from transtotal table
	 * for accounts set as transfer accounts and updates 
	 * total account summa.
	 * 
	 * @param Connect connect
	 * @param Connection connection
	 * @param ItemTransfer transfer
	 * @param boolean account_from
	 * 
	 * @return boolean result
	 */
	private boolean deleteTranstotal(Connect connect, Connection connection, ItemTransfer transfer, boolean account_from){
		boolean result = true;
		// The amounts are the negation of addTranstotal's: amount 100 with commission 2 gives +102
		// for the source and -100 for the target, handed to transtotalSummaUpdate after the row is
		// deleted.
		int account_id = transfer.getAccount_from_id();
		double summa = transfer.getSumma();
		summa += transfer.getCommission();
		if(!account_from){
			account_id = transfer.getAccount_to_id();
			summa = -1*transfer.getSumma();
		}
		String table_name = getTableName(connect, "jbt_hftranstotal");
		// The row is found by account, the source table name jbt_hftransfer and the transfer id;
		// the summa update runs only if this delete reports success.
		result = transtotalTransDelete(connection, table_name, account_id, "jbt_hftransfer", transfer.getId());
		if(result){
			ItemTranstotal trans = new ItemTranstotal(-1L, transfer.getDate(), account_id, summa, transfer.getId(), "jbt_hftransfer");
			result = transtotalSummaUpdate(connect, connection, table_name, trans);
		}
		return result;
	}

	/**
	 * Deletes transfer and corresponding transaction from transtotal table.
	 * 
	 * @param connect
	 * @param transfer
	 * 
	 * @return boolean result
	 */
	public boolean deleteTransfer(Connect connect, ItemTransfer transfer){
		boolean result = false;
		boolean autoCommit = true;
		IDAO idao = connect.getDAO();
		Connection connection = idao.getConnection();
		try{
			autoCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);

			String jbt_hftransfer = getTableName(connect, "jbt_hftransfer");
			String sql = String.format("delete from %s where id = %d", 
					jbt_hftransfer, transfer.getId());
			// The transfer row is deleted first, then the source and target transtotal rows; a
			// failure in any of the three throws and rolls back, leaving result false.
			if(idao.execSQL(sql)){
				if(!deleteTranstotal(connect, connection, transfer, true)){
					throw new SQLException("");
				}else{
					if(!deleteTranstotal(connect, connection, transfer, false)){
						throw new SQLException("");
					}
				}
			}else{
				throw new SQLException("");
			}
			connection.commit();
			result = true;
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (SQLException ex) {
			}
		} finally{
			try {
				connection.setAutoCommit(autoCommit);
			} catch (SQLException e) {
			}
		}
		return result;
	}

	/**
	 * Creates filter by some condition according to dialogue params
	 * given by user.
	 * 
	 * @param connect
	 * @param filter
	 */
	@Override
	public void createFilterCondition(Connect connect, Filter filter){
		// Each criterion that is set adds one parenthesised test, joined by and; account ids of
		// zero or less and null dates are ignored.
		String where = "";
		if(filter.getAccount_from_id() > 0){
			where = String.format(WHERE_account_from_id, filter.getAccount_from_id());
		} 
		if(filter.getAccount_to_id() > 0){
			if(where.length() > 0){
				where += " and ";
			}
			where += String.format(WHERE_account_to_id, filter.getAccount_to_id());
		} 
		if(filter.getDate_from() != null){
			if(where.length() > 0){
				where += " and ";
			}
			// Dates go through getDateExpr with the provider name, as in the insert and update
			// statements.
			String dt = getDateExpr(connect.getProvider().name(), filter.getDate_from());
			String dt_from = String.format(WHERE_data_from, dt);
			where += dt_from;
		} 
		if(filter.getDate_to() != null){
			if(where.length() > 0){
				where += " and ";
			}
			String dt = getDateExpr(connect.getProvider().name(), filter.getDate_to());
			String dt_to = String.format(WHERE_data_to, dt);
			where += dt_to;
		} 
		// Example: source account 3 and a start date give " where (t.account_from_id = 3) and
		// (t.data >= d)", with d the provider's date expression; with no criteria the clause stays
		// empty.
		if(where.length() > 0){
			where = WHERE_where + where;
		} 
		filter.setWhere(where);
	}
}
