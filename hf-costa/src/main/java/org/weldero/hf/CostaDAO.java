/*
 * Stores the oil details of a cost (price, value and odometer) in a side table keyed by the cost's
 * id and unit. It also wraps adding, updating and deleting a cost so that the cost row, the oil
 * row and the running totals change in one transaction. addCost, updateCost and deleteCost each
 * save the connection's auto-commit flag, turn it off and run their writes. They commit on
 * success, roll back on any SQLException and restore the flag in finally. The helpers signal
 * failure by returning false, which the callers turn into an SQLException to reach the rollback. A
 * stored zero in an oil column means unset: getItemCosta reports it as -1, and inserts and updates
 * write 0 for any value not above zero.
 */
package org.weldero.hf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.ItemTranstotal;

public class CostaDAO extends CostbDAO {

	/**
	 * The id and unit together pick the oil row, and the first %s takes the table name resolved by
	 * getTableName.
	 */
	private final String COSTA_select = "select oil_price, oil_value, odometer from %s where id = %d and unit = %d";
	private final String SELECT_ID =  "select id from %s where id = %d and unit = %d";
	
	/**
	 * The three values go in as preformatted text, either TEXT_zero or a doubleToStr result, so
	 * they are not quoted.
	 */
	private final String COSTSA_insert = "insert into %s (id, unit, oil_price, oil_value, odometer)values(%d, %d, %s, %s, %s)";
	private final String COSTSA_update = "update %s set oil_price = %s, oil_value = %s, odometer = %s where id = %d and unit = %d";
	private final String COSTSA_delete = "delete from %s where id = %d and unit = %d";
	
	/**
	 * Written for any oil field that is not above zero, so the -1 that means unset and any
	 * negative value are stored as 0.
	 */
	private final String TEXT_zero = "0";

	/**
	 * Binds the note and the user login as parameters 1 and 2 of SQL that holds them as ?
	 * placeholders, the only free-text values in the cost statements. It either returns true or
	 * throws, and it closes the statement in finally.
	 */
	private boolean execNoteUid(Connection connection, String sql, String note, String uid) throws SQLException {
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
	 * Runs two queries: an existence check through getCostaID, then the select. Returns null when
	 * no oil row matches the cost's id and unit or when the query fails.
	 */
	public ItemCosta getItemCosta(Connect connect, ItemCost cost) {
		ItemCosta item = null;
		
		int id = getCostaID(connect, cost);
		if (id > 0) {
			String tableName = getTableName(connect, "jbt_hfcosta");
			String sql = String.format(COSTA_select, tableName, cost.getId(), cost.getUnit());

			Statement st = null;
			try {
				IDAO dao = connect.getDAO();
				st = dao.getConnection().createStatement();
				ResultSet rs = st.executeQuery(sql);
				if (rs.next()) {
					item = new ItemCosta();
					item.setId(cost.getId());
					item.setUnit(cost.getUnit());
					item.setOil_price(rs.getDouble("oil_price"));
					item.setOil_value(rs.getDouble("oil_value"));
					item.setOdometer(rs.getInt("odometer"));
					// zero values stored in the table are reported as -1 (not set)
					if (item.getOil_price() == 0)
						item.setOil_price(-1);
					if (item.getOil_value() == 0)
						item.setOil_value(-1);
					if (item.getOdometer() == 0)
						item.setOdometer(-1);
				}
				st.close();
				rs.close();
			} catch (SQLException e) {
				// The error is printed and swallowed, so the caller only sees a null item.
				System.err.println("loadItemCosts.SQLException : "+e.getMessage());
			} finally {
				closeStatement(st);
			}
		}
		return item;
	}

	/**
	 * Delegates to the inherited getID, and the callers treat any result above zero as an existing
	 * row.
	 */
	private int getCostaID(Connect connect, ItemCost cost) {
		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		String tableName = getTableName(connect, "jbt_hfcosta"); 
		String sql = String.format(SELECT_ID, tableName, cost.getId(), cost.getUnit());		
		return getID(connection, sql);
	}

	/**
	 * Upsert: updates when a row already exists for the cost's id and unit, otherwise inserts.
	 */
	private boolean saveCosta(Connect connect, ItemCost cost, ItemCosta itemOil) {
		int id = getCostaID(connect, cost);
		if (id > 0) {
			return updateCosta(connect, itemOil);
		} else {
			return insertCosta(connect, itemOil);
		}
	}
	
	private boolean insertCosta(Connect connect, ItemCosta itemOil) {
		boolean result = false;

		String oil_price = TEXT_zero; 
		String oil_value = TEXT_zero; 
		String odometer = TEXT_zero;
		
		// Example: a price of 45.5 is written as its doubleToStr text, while the -1 set by
		// getItemCosta becomes "0", so an unset value stays unset when saved again.
		if (itemOil.getOil_price() > 0)
			oil_price = doubleToStr(itemOil.getOil_price());		
		if (itemOil.getOil_value() > 0)
			oil_value = doubleToStr(itemOil.getOil_value());		
		if (itemOil.getOdometer() > 0)
			odometer = String.valueOf(itemOil.getOdometer());		
		
		try {
			String tableName = getTableName(connect, "jbt_hfcosta");
			String sql = String.format(COSTSA_insert, tableName, itemOil.getId(), itemOil.getUnit(), 
					oil_price, oil_value, odometer);
			IDAO dao = connect.getDAO();
			// A false result from execSQL becomes an exception, so the single catch turns it into
			// a false return.
			if (!dao.execSQL(sql))
				throw new SQLException("");
			result = true;
		} catch (SQLException e) {
		}
		return result;
	}	

	private boolean updateCosta(Connect connect, ItemCosta itemOil) {
		boolean result = false;

		String oil_price = TEXT_zero; 
		String oil_value = TEXT_zero; 
		String odometer = TEXT_zero;
		
		if (itemOil.getOil_price() > 0)
			oil_price = doubleToStr(itemOil.getOil_price());		
		if (itemOil.getOil_value() > 0)
			oil_value = doubleToStr(itemOil.getOil_value());		
		if (itemOil.getOdometer() > 0)
			odometer = String.valueOf(itemOil.getOdometer());		

		try {
			String tableName = getTableName(connect, "jbt_hfcosta");
			String sql = String.format(COSTSA_update, tableName, oil_price, oil_value, 
					odometer, itemOil.getId(), itemOil.getUnit());		
			IDAO dao = connect.getDAO();
			if (!dao.execSQL(sql))
				throw new SQLException("");
			result = true;
		} catch (SQLException e) {
		}
		return result;
	}	
	
	/**
	 * Returns the same cost with its new id and login uid set, or null if any step fails.
	 */
	public ItemCost addCost(Connect connect, ItemCost cost, ItemCosta itemOil) {
		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		boolean commit = true;
		try {
			// Keeps the caller's auto-commit state so that finally can restore it.
			commit = connection.getAutoCommit();

			String tableName = getTableName(connect, "jbt_hfcost");
			String date = getDateExpr(dao.getConnect().getProvider().name(), cost.getDate());
			String dt = getCurrentDateTime(dao.getConnect().getProvider().name());
			String note = cost.getNote();
			String uid = dao.getConnect().getLogin();
			
			String sql = String.format("select max(id) as id from %s", tableName);
			// The new id is max(id)+1 from the cost table; for example, a current maximum of 41
			// gives 42.
			int id = getID(connection, sql)+1;

			String summa = doubleToStr(cost.getSumma()).trim();			
			sql = String.format("insert into %s (id, unit, data, summa, account_id, category_id, note, uid, dt) values (%d, %d, %s, %s, %d, %d, ?, ?, %s)",
					tableName, id, cost.getUnit(), date, summa, 
					cost.getAccount_id(), cost.getCategory_id(), 
					dt);

			// Auto-commit is switched off only now, so the cost insert, the oil insert and the
			// total insert form one transaction.
			connection.setAutoCommit(false);
			
			if (!execNoteUid(connection, sql, note, uid))
				throw new SQLException("");
			
			// From here cost carries the new id and uid, and addTranstotal receives this updated
			// object.
			cost.setId(id);
			cost.setUid(uid);
			
			// The oil row is optional and, when present, takes the new cost's id and unit.
			if (itemOil != null) {
				itemOil.setId(id);
				itemOil.setUnit(cost.getUnit());
				if (!insertCosta(connect, itemOil))
					throw new SQLException("");				
			}
			
			// Commits only after all the writes have succeeded.
			if (addTranstotal(connect, connection, cost) ) {
				connection.commit();
			} else {
				throw new SQLException("");
			}
			
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (SQLException e2) {				
			}
			// Null is returned whether or not the rollback succeeds, so a failed insert is never
			// taken for a saved cost.
			return null;
		} finally {
			try {
				connection.setAutoCommit(commit);
			} catch (SQLException e2) {				
			}
		}
		

		return cost;
	}

	/**
	 * update_mode sets how the running totals follow the change. TRANSTOTAL_UPDATE_total removes
	 * the entry built from cost_old and adds one from cost, TRANSTOTAL_UPDATE_date only rewrites
	 * the date, and any other value leaves the totals alone. Returns true only after a commit.
	 */
	public boolean updateCost(Connect connect, ItemCost cost, ItemCost cost_old, ItemCosta itemOil,
			int update_mode) {
		boolean result = false;
		boolean commit = true;
		
		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		
		try {
			commit = connection.getAutoCommit();
			
			String tableName = getTableName(connect, "jbt_hfcost");
			String date = getDateExpr(dao.getConnect().getProvider().name(), cost.getDate());
			String summa = doubleToStr(cost.getSumma()).trim();			
			String dt = getCurrentDateTime(dao.getConnect().getProvider().name());
			String note = cost.getNote();
			String uid = dao.getConnect().getLogin();
			
			String sql = String.format("update %s set data = %s, summa = %s, account_id = %d, category_id = %d, note = ?, uid = ?, dt = %s where id = %d",
					tableName, date, summa, cost.getAccount_id(), cost.getCategory_id(), 
					dt ,cost.getId());

			connection.setAutoCommit(false);
			
			if (!execNoteUid(connection, sql, note, uid))
				throw new SQLException("");
			
			// A null itemOil leaves any existing oil row untouched; otherwise the row is upserted.
			if (itemOil != null) {
				if (!saveCosta(connect, cost, itemOil))
					throw new SQLException("");				
			}
			
			if (update_mode == TRANSTOTAL_UPDATE_total) {				
				if (!deleteTranstotal(connect, connection, cost_old) ) 
					throw new SQLException("");				
				if (!addTranstotal(connect, connection, cost)) 
					throw new SQLException("");				
			} else if (update_mode == TRANSTOTAL_UPDATE_date) {
				tableName = getTableName(connect, "jbt_hftranstotal");
				// Built as a lookup key: -1 as its own id, the cost's date, account and sum, and
				// the cost id with the cost table name as the source reference.
				ItemTranstotal trans = new ItemTranstotal(-1L, cost.getDate(), 
						cost.getAccount_id(), cost.getSumma(), cost.getId(), "jbt_hfcost");
				if (!transtotalDateUpdate(connect, connection, tableName, trans))
					throw new SQLException("");				
			}			
			connection.commit();
			result = true;
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (SQLException e2) {				
			}
		} finally {
			try {
				connection.setAutoCommit(commit);
			} catch (SQLException e2) {				
			}		
		}
		return result;
	}	
	
	private boolean deleteCosta(Connect connect, IDAO dao, ItemCost cost) {
		boolean result = false;

		try {
			String tableName = getTableName(connect, "jbt_hfcosta");
			String sql = String.format(COSTSA_delete, tableName, cost.getId(), cost.getUnit());
			if (!dao.execSQL(sql))
				throw new SQLException("");
			result = true;
		} catch (SQLException e) {
		}
		return result;
	}

	/**
	 * Extends the inherited delete by removing the oil row first. The order is oil row, then cost
	 * row, then total, and any failure rolls back all three.
	 */
	@Override
	public boolean deleteCost(Connect connect, ItemCost cost) {
		boolean result = false;
		boolean commit = true;
		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();
		try {
			
			commit = connection.getAutoCommit();
			
			connection.setAutoCommit(false);
			
			if (!deleteCosta(connect, dao, cost))
				throw new SQLException("");
				
			String tableName = getTableName(connect, "jbt_hfcost");			
			// The inherited TRANS_delete template is filled with the cost table name and the cost
			// id.
			String sql = String.format(TRANS_delete, tableName, cost.getId());
			if (!dao.execSQL(sql))
				throw new SQLException("");
				
			if (!deleteTranstotal(connect, connection, cost))
				throw new SQLException("");
			
			connection.commit();
			result = true;
		} catch (SQLException e) {
			try {
				connection.rollback();
			} catch (SQLException e2) {				
			}
		} finally {
			try {
				connection.setAutoCommit(commit);
			} catch (SQLException e2) {				
			}		
		}
		return result;
	}
}
