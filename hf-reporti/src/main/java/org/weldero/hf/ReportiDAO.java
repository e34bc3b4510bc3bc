package org.weldero.hf;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;

public class ReportiDAO extends ReportbDAO {

	/**
	 * Placeholders are filled in order: income table, comma-separated account ids, first date
	 * expression, last date expression. Both date bounds are inclusive.
	 */
	private final String REPORT_income_bar =
		"select YEAR(data) as yyyy, MONTH(data) as mmmm, sum(summa) as summa " +
		"from %s " +
		"where (account_id in (%s)) and (data >= %s) and (data <= %s) " +
		"group by YEAR(data), MONTH(data) " +
		"order by YEAR(data), MONTH(data)";

	/**
	 * Placeholders are filled in order: income table, categories table, account ids, first date,
	 * last date. The result is sorted by summa, largest first.
	 */
	private final String REPORT_income_pie =
		"select c.name as category, sum(summa) as summa " +
		"from %s i, %s c " +
		"where (i.account_id in (%s)) and (i.data >= %s) and (i.data <= %s) and c.id = i.category_id " +
		"group by c.name order by summa desc";

	/**
	 * Загрузка данных для бар-диаграммы, функция получения данных из БД
	 * @param connect класс соединения
	 * @param accounts идентификаторы счетов через запятую
	 * @param date_from начальная дата
	 * @param date_to	конечная дата
	 * @return список ДТО для построения бар-диаграммы
	 */
	public List<DataBarItem> loadDataBar(Connect connect, String accounts, Date date_from, Date date_to) {
		List<DataBarItem> list = new ArrayList<DataBarItem>();

		// The table name is resolved through the connection, so the same query text works for each
		// provider.
		String tbl_income = getTableName(connect, "jbt_hfincome");
		// The date literal syntax depends on the provider name, so it is built per provider
		// instead of being written into the SQL.
		String dt_first = getDateExpr(connect.getProvider().name(), date_from);
		String dt_last = getDateExpr(connect.getProvider().name(), date_to);

		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();

		// The accounts string goes into the IN list as given. An empty string produces "in ()",
		// which fails, and the method then returns an empty list.
		String sql = String.format(REPORT_income_bar, tbl_income, accounts, dt_first, dt_last);
		// Any SQLException is swallowed, so the caller gets whatever rows were read before the
		// failure. The statement is closed on every path.
		try (Statement stmt = connection.createStatement()) {
			ResultSet rset = stmt.executeQuery(sql);
			while (rset.next()) {
				DataBarItem item = new DataBarItem();
				item.setYear(rset.getInt("yyyy"));
				item.setMonth(rset.getString("mmmm"));
				item.setSumma(rset.getDouble("summa"));
				list.add(item);
			}
			stmt.close();
		} catch (SQLException ex) {}

		// checkMonthItems runs on the list even when the query failed or returned no rows.
		return checkMonthItems(list);
	}

	/**
	 * Загрузка данных для пай-диаграммы, функция получения данных из БД
	 * @param connect класс соединения
	 * @param accounts идентификаторы счетов через запятую
	 * @param date_from начальная дата
	 * @param date_to	конечная дата
	 * @return список ДТО для построения пай-диаграммы
	 */
	public List<DataPieItem> loadDataPie(Connect connect, String accounts, Date date_from, Date date_to) {
		List<DataPieItem> list = new ArrayList<DataPieItem>();

		String tbl_income = getTableName(connect, "jbt_hfincome");
		String tbl_categ = getTableName(connect, "jbt_hfcategories");
		String dt_first = getDateExpr(connect.getProvider().name(), date_from);
		String dt_last = getDateExpr(connect.getProvider().name(), date_to);

		IDAO dao = connect.getDAO();
		Connection connection = dao.getConnection();

		// The income rows have no category name, so the category table is joined to supply it.
		String sql = String.format(REPORT_income_pie, tbl_income, tbl_categ, accounts, dt_first, dt_last);
		try (Statement stmt = connection.createStatement()) {
			ResultSet rset = stmt.executeQuery(sql);
			while (rset.next()) {
				DataPieItem item = new DataPieItem();
				item.setCategory(rset.getString("category"));
				item.setSumma(rset.getDouble("summa"));
				list.add(item);
			}
			stmt.close();
		} catch (SQLException ex) {}
		return list;
	}

}
