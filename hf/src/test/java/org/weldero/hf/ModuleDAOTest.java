package org.weldero.hf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

/**
 * The table creation codes and the monthly roll-forward, on a Derby database of its own.
 */
public class ModuleDAOTest {
	/**
	 * Static, so both tests share one database. They create different tables, so either test order
	 * works.
	 */
	private static DAOImpl dao = new DAOImpl();
	private static Connect connect;
	private final ModuleDAO mdao = new ModuleDAO();

	@BeforeAll
	public static void open() throws Exception {
		// Points hf.home at a fresh temporary folder before the connection is opened.
		System.setProperty("hf.home", Files.createTempDirectory("hf-module").toString());
		dao.connect();
		connect = dao.getConnect();
	}

	@AfterAll
	public static void close() {
		dao.disconnect();
	}

	@Test
	public void createsATableOnlyWhenAbsent() {
		assertEquals(1, mdao.createIncome(connect));
		assertEquals(0, mdao.createIncome(connect));
		// a view holding the name makes the creation fail
		dao.execSQL("create view jbt_hfcost as select * from jbt_hfincome");
		assertEquals(-1, mdao.createCost(connect));
	}

	@Test
	public void rollsTheMonthlyRowsForward() throws SQLException {
		assertEquals(1, mdao.createTableAccounts(connect));
		assertEquals(1, mdao.createTableTranstotal(connect));
		// monthly rows up to three months ago, an income of 100 two months ago
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// days[0] to days[5] run from four months ago to the 1st of next month.
		month.add(Calendar.MONTH, -4);
		String[] days = new String[6];
		for (int i = 0; i < days.length; i++, month.add(Calendar.MONTH, 1))
			days[i] = new SimpleDateFormat("yyyy-MM-dd").format(month.getTime());
		// Account 7 has no jbt_hfaccounts row, so only the roll-forward from its last monthly row
		// applies.
		dao.execSQL("insert into jbt_hftranstotal values (1, '" + days[0] + "', 0, 7, -1, '')");
		dao.execSQL("insert into jbt_hftranstotal values (2, '" + days[1] + "', 0, 7, -1, '')");
		// trans_id 5 is above 0, so this row counts as a transaction dated days[2]. It is added
		// into the days[3] total.
		dao.execSQL("insert into jbt_hftranstotal values (3, '" + days[2] + "', 100, 7, 5, 'jbt_hfincome')");

		mdao.updateTranstotalLastMonth(connect);

		List<String> rows = new ArrayList<>();
		try (Statement stmt = dao.getConnection().createStatement(); ResultSet rset = stmt.executeQuery(
				"select data, summa from jbt_hftranstotal where account_id = 7 and trans_id = -1 order by data")) {
			while (rset.next())
				rows.add(rset.getString(1) + " " + rset.getString(2));
		}
		// up to the 1st of next month; the income counts from the month after its own
		assertEquals(List.of(days[0] + " 0.00", days[1] + " 0.00", days[2] + " 0.00", days[3] + " 100.00",
				days[4] + " 100.00", days[5] + " 100.00"), rows);
	}
}
