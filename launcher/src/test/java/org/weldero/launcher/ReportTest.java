/*
 * Seeds one home directory with three accounts, five categories, incomes, costs and their
 * transaction rows, plus a total row for the 1st of each month. Every test then opens the Reports
 * desk on that home and checks grids, pagination and JFreeChart datasets against numbers worked
 * out from the seed. The charts are reached by reflection through call, because their classes come
 * from the bundles' own class loaders. showing and search walk the visible component tree, so only
 * what is on screen can match. check and period set the inputs each report reads before "Show" is
 * pressed.
 */
package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JFormattedTextField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Reports desk in Felix: Summary, Incomes and Costs, over accounts, incomes and costs seeded
 * over the last months of last year and the 1st of this year.
 */
public class ReportTest {

	/**
	 * The seed spans last year and January 1st of this year, so the reports cover two calendar
	 * years.
	 */
	static final int Y = LocalDate.now().getYear() - 1;
	static File home;

	/**
	 * Accounts Card and Cash (RUB) and Dollars (USD), opened on 1 January of last year; their
	 * incomes and costs with the transaction rows, and the monthly totals up to next month.
	 */
	@BeforeAll
	static void seed() throws Exception {
		HfSession hf = new HfSession();
		hf.frame();
		hf.close();
		home = hf.home;
		// Each account row holds id, name, an opening of 1 January of last year, currency id,
		// type, active flag, uid and timestamp.
		String row = "(%d, '%s', '" + LocalDate.of(Y, 1, 1) + "', %d, 'bank', '1', 'u', current_timestamp)";
		// The third value is the category type: 0 for the incomes Salary and Bonus, 1 for the
		// costs Cinema, Travel and Fuel.
		String cat = "(%d, '%s', %d, 1, '1', 'u', current_timestamp)";
		hf.update("insert into jbt_hfaccounts (id, name, opening, currency_id, type, active, uid, dt) values "
				+ String.format(row, 1, "Card", 1) + ", " + String.format(row, 2, "Cash", 1) + ", "
				+ String.format(row, 3, "Dollars", 2),
				"insert into jbt_hfcategories (id, name, type, unit, active, uid, dt) values " + String.format(cat, 1, "Salary", 0)
						+ ", " + String.format(cat, 2, "Bonus", 0) + ", " + String.format(cat, 3, "Cinema", 1) + ", "
						+ String.format(cat, 4, "Travel", 1) + ", " + String.format(cat, 5, "Fuel", 1));
		// table, date, amount, account, category, note
		List<Object[]> trans = new ArrayList<>();
		trans.add(new Object[] { "jbt_hfincome", LocalDate.of(Y, 11, 5), 1000, 1, 1, "'November salary'" });
		trans.add(new Object[] { "jbt_hfincome", LocalDate.of(Y, 12, 5), 1000, 1, 1, "'December salary'" });
		trans.add(new Object[] { "jbt_hfincome", LocalDate.of(Y, 12, 20), 300, 1, 2, null });
		trans.add(new Object[] { "jbt_hfincome", LocalDate.of(Y, 12, 5), 500, 3, 1, null });
		trans.add(new Object[] { "jbt_hfcost", LocalDate.of(Y, 11, 10), 200, 1, 3, null });
		trans.add(new Object[] { "jbt_hfcost", LocalDate.of(Y, 12, 10), 150, 1, 4, "'Trip'" });
		// January 1st is both a movement of this year and the first day of January's total, which
		// summaryOpeningBalance relies on.
		trans.add(new Object[] { "jbt_hfcost", LocalDate.of(Y + 1, 1, 1), 50, 1, 3, null });
		trans.add(new Object[] { "jbt_hfcost", LocalDate.of(Y, 12, 31), 25, 2, 5, null });
		// Twenty Cash costs of 10 on 1 to 20 October give October 200 and fill more than one
		// summary page.
		for (int day = 1; day <= 20; day++)
			trans.add(new Object[] { "jbt_hfcost", LocalDate.of(Y, 10, day), 10, 2, 5, null });
		// A zero cost the day before October, used to show that such a day yields no row.
		trans.add(new Object[] { "jbt_hfcost", LocalDate.of(Y, 9, 30), 0, 2, 5, null });
		List<String> sqls = new ArrayList<>();
		String totals = "insert into jbt_hftranstotal values ";
		int id = 0;
		for (Object[] t : trans) {
			// The insert has no column list and relies on the table's column order; unit is always
			// 1, and a null note becomes SQL null through %s.
			sqls.add(String.format("insert into %s values (%d, 1, '%s', %d, %d, %d, %s, 'u', current_timestamp)", t[0], ++id,
					t[1], t[2], t[3], t[4], t[5]));
			// The transaction row reuses the record's id as both its own id and trans_id, with
			// costs negated by signed.
			totals += String.format("(%d, '%s', %d, %d, %d, '%s'), ", id, t[1], signed(t), t[3], id, t[0]);
		}
		LocalDate next = LocalDate.now().withDayOfMonth(1).plusMonths(1);
		for (int account = 1; account <= 3; account++)
			for (LocalDate month = LocalDate.of(Y, 1, 1); !month.isAfter(next); month = month.plusMonths(1)) {
				int summa = 0;
				for (Object[] t : trans)
					if ((Integer) t[3] == account && ((LocalDate) t[1]).isBefore(month))
						summa += signed(t);
				// Month rows take ids after the transaction ids, with trans_id -1 and an empty
				// table name.
				totals += String.format("(%d, '%s', %d, %d, -1, ''), ", ++id, month, summa, account);
			}
		// Removes the trailing ", " so the single multi-row insert ends cleanly.
		sqls.add(totals.substring(0, totals.length() - 2));
		hf.update(sqls.toArray(new String[0]));
	}

	static int signed(Object[] t) {
		// Costs count negative and incomes positive, for both the transaction rows and the month
		// sums.
		return t[0].equals("jbt_hfcost") ? -(Integer) t[2] : (Integer) t[2];
	}

	@Test
	public void costsByMonthAndByCategory() throws Exception {
		try (HfSession hf = open("btnCosts")) {
			// Card and Cash share RUB, so the currency field shows it.
			check(hf, true, 0, 1);
			assertEquals("RUB", hf.find(JTextField.class, "tfCurrency").getText());
			hf.edt(hf.button("Show")::doClick);
			// last year and this year, each filled to twelve months
			List<List<String>> rows = rows(grid(hf));
			// Costs fall in both years, and each year is padded to twelve months.
			assertEquals(24, rows.size());
			// October's 200 is Cash's twenty costs of 10, and December's 175 is Card's 150 plus
			// Cash's 25.
			assertEquals(List.of(String.valueOf(Y), "October", money(200)), rows.get(9).subList(0, 3));
			assertEquals(List.of(String.valueOf(Y), "December", money(175)), rows.get(11).subList(0, 3));
			assertEquals(List.of(String.valueOf(Y + 1), "January", money(50)), rows.get(12).subList(0, 3));
			// The fourth cell carries the colour as hex, the same magenta that the pie paints for
			// its section.
			assertTrue(rows.get(12).get(3).contains("#ff00ff"));
			Object bar = chart(hf);
			assertEquals("Cost chart", call(call(bar, "getTitle"), "getText"));
			// The bar dataset is keyed by the series "Costs <year>" and the month abbreviation.
			assertEquals(200.0, call(call(call(bar, "getCategoryPlot"), "getDataset"), "getValue", "Costs " + Y, "Oct"));

			hf.click("radioPie");
			hf.edt(hf.button("Show")::doClick);
			rows = rows(grid(hf));
			assertEquals(3, rows.size());
			// Cinema 250 is 200 in November plus 50 on January 1st; Fuel 225 is 200 + 25 + the
			// zero cost.
			assertEquals(List.of("Cinema", money(250)), rows.get(0).subList(0, 2));
			assertEquals(List.of("Fuel", money(225)), rows.get(1).subList(0, 2));
			assertTrue(rows.get(1).get(2).contains("#ff00ff"));
			Object pie = chart(hf);
			assertEquals("Cost categories chart", call(call(pie, "getTitle"), "getText"));
			assertEquals(new Color(255, 0, 255), call(call(pie, "getPlot"), "getSectionPaint", "Fuel"));

			// another report and back: the ticked accounts come back, and the report with them
			hf.click("btnSummary");
			hf.click("btnCosts");
			// The pie's three rows are back without another press of "Show".
			assertEquals(3, rows(grid(hf)).size());
		}
	}

	@Test
	public void incomesByMonthAndByCategory() throws Exception {
		try (HfSession hf = open("btnIncome")) {
			check(hf, true, 0, 1);
			hf.edt(hf.button("Show")::doClick);
			List<List<String>> rows = rows(grid(hf));
			// Incomes fall only in last year, so one year of twelve rows.
			assertEquals(12, rows.size());
			assertEquals(List.of(String.valueOf(Y), "November", money(1000)), rows.get(10).subList(0, 3));
			// December is 1000 + 300 on Card; the Dollars income is left out because that account
			// is not ticked.
			assertEquals(money(1300), rows.get(11).get(2));
			assertEquals("Income chart", call(call(chart(hf), "getTitle"), "getText"));

			hf.click("radioPie");
			hf.edt(hf.button("Show")::doClick);
			rows = rows(grid(hf));
			assertEquals(List.of(List.of("Salary", money(2000)), List.of("Bonus", money(300))),
					List.of(rows.get(0).subList(0, 2), rows.get(1).subList(0, 2)));
			assertEquals("Income categories chart", call(call(chart(hf), "getTitle"), "getText"));
		}
	}

	@Test
	public void summaryByDayWithDetailDiagramAndPages() throws Exception {
		try (HfSession hf = open("btnSummary")) {
			check(hf, true, 0);
			period(hf, "01.12." + Y, "31.12." + Y);
			hf.edt(hf.button("Show")::doClick);
			JTable summary = hf.find(JTable.class, "tblSummary");
			// The first row carries the opening balance of 800; each later row adds the day's
			// income and subtracts its costs.
			assertEquals(List.of(List.of("01.12." + Y, money(0), money(0), money(800)),
					List.of("05.12." + Y, money(1000), money(0), money(1800)),
					List.of("10.12." + Y, money(0), money(150), money(1650)),
					List.of("20.12." + Y, money(300), money(0), money(1950))), rows(summary));
			JTabbedPane tabs = hf.find(JTabbedPane.class, "JTabbedPane");
			hf.edt(() -> tabs.setSelectedIndex(1));
			assertEquals(List.of(List.of("05.12." + Y, "Card", money(1000), "December salary"),
					List.of("10.12." + Y, "Card", money(-150), "Trip"),
					List.of("20.12." + Y, "Card", money(300), "null")), rows(hf.find(JTable.class, "tblDetail")));
			hf.edt(() -> tabs.setSelectedIndex(2));
			assertEquals("Incomes", call(call(chart(hf), "getTitle"), "getText"));
			// the days of the period: total, income and costs, each in its colour
			assertEquals(List.of("Total " + Color.MAGENTA, "Income " + Color.BLUE, "Costs " + Color.RED), legend(chart(hf)));
			// The diagram plots only the days with movements, not the opening row.
			assertEquals(List.of(1800.0, 1650.0, 1950.0), series(chart(hf), "Total"));
			assertEquals(List.of(1000.0, 300.0), series(chart(hf), "Income"));
			assertEquals(List.of(-150.0), series(chart(hf), "Costs"));

			// 20 days of costs, 15 days a page
			hf.edt(() -> tabs.setSelectedIndex(0));
			check(hf, false, 0);
			check(hf, true, 1);
			period(hf, "01.10." + Y, "31.10." + Y);
			hf.edt(hf.button("Show")::doClick);
			// The 16 rows are the opening row plus 1 to 15 October.
			assertEquals(16, summary.getRowCount());
			assertEquals("1 / 2", pages(hf));
			hf.edt(hf.button(">")::doClick);
			assertEquals("2 / 2", pages(hf));
			// Page 2 opens with a carried row holding the balance after 15 days, -150, followed by
			// the 16th to 20th.
			assertEquals(List.of("16.10." + Y, money(0), money(0), money(-150)), rows(summary).get(0));
			assertEquals(List.of("20.10." + Y, money(0), money(10), money(-200)), rows(summary).get(5));
			// the diagram follows the page
			hf.edt(() -> tabs.setSelectedIndex(2));
			assertEquals(List.of(-160.0, -170.0, -180.0, -190.0, -200.0), series(chart(hf), "Total"));
			hf.edt(() -> tabs.setSelectedIndex(0));
			hf.edt(hf.button(">")::doClick);
			// ">" on the last page stays there.
			assertEquals("2 / 2", pages(hf));
			hf.edt(hf.button("<<")::doClick);
			// "<<" returns to page 1, where row 0 is the opening row and row 1 is 1 October.
			assertEquals(List.of("01.10." + Y, money(0), money(10), money(-10)), rows(summary).get(1));
			period(hf, "01.10." + Y, "15.10." + Y);
			hf.edt(hf.button("Show")::doClick);
			assertEquals("1 / 1", pages(hf));
			// a day of only a zero amount is no day of the report, nor of its page count
			period(hf, "30.09." + Y, "15.10." + Y);
			hf.edt(hf.button("Show")::doClick);
			assertEquals(16, summary.getRowCount());
			// The zero cost of 30 September is dropped, leaving the opening row plus 15 days on
			// one page.
			assertEquals("1 / 1", pages(hf));
		}
	}

	/**
	 * Twelve months of the year, zero where nothing was spent; without "Up to today" last year's
	 * period ends on 31 December.
	 */
	@Test
	public void barDataFilledToTwelveMonths() throws Exception {
		try (HfSession hf = open("btnCosts")) {
			check(hf, true, 0, 1);
			// Clearing "Up to today" ends last year's period on 31 December, so January's cost of
			// 50 drops out.
			hf.click("chkCurrent");
			hf.edt(hf.button("Show")::doClick);
			List<String> months = new ArrayList<>();
			for (List<String> row : rows(grid(hf)))
				months.add(row.get(1) + " " + row.get(2));
			assertEquals(List.of("January " + money(0), "February " + money(0), "March " + money(0), "April " + money(0),
					"May " + money(0), "June " + money(0), "July " + money(0), "August " + money(0), "September " + money(0),
					"October " + money(200), "November " + money(200), "December " + money(175)), months);
		}
	}

	/**
	 * The first row's balance: the month's opening total plus the movements of the month before the
	 * period's first day.
	 */
	@Test
	public void summaryOpeningBalance() throws Exception {
		try (HfSession hf = open("btnSummary")) {
			check(hf, true, 0);
			JTable summary = hf.find(JTable.class, "tblSummary");
			period(hf, "05.12." + Y, "31.12." + Y);
			hf.edt(hf.button("Show")::doClick);
			// Before the 5th no December movement happened, so the first row holds December's
			// total of 800.
			assertEquals(money(800), summary.getValueAt(0, 3));
			assertEquals(money(1800), summary.getValueAt(1, 3));
			period(hf, "07.12." + Y, "31.12." + Y);
			hf.edt(hf.button("Show")::doClick);
			// Starting on the 7th, the 1000 of the 5th is already inside the opening: 800 + 1000.
			assertEquals(money(1800), summary.getValueAt(0, 3));
			// the cost of 1 January is not in January's total, yet it is before the 15th
			period(hf, "15.01." + (Y + 1), "31.01." + (Y + 1));
			hf.edt(hf.button("Show")::doClick);
			// January's total of 1950 less the 50 spent on the 1st gives 1900, in a single row
			// because nothing moves after the 15th.
			assertEquals(List.of(List.of("15.01." + (Y + 1), money(0), money(0), money(1900))), rows(summary));
		}
	}

	@Test
	public void accountsOfOneCurrencyMustBeChosen() throws Exception {
		try (HfSession hf = open("btnCosts")) {
			JTextField currency = hf.find(JTextField.class, "tfCurrency");
			hf.clickLater(hf.button("Show"));
			assertEquals("Choose at least one account", hf.answer(null));
			check(hf, true, 0, 2);
			// Mixed currencies leave the currency field empty.
			assertEquals("", currency.getText());
			hf.clickLater(hf.button("Show"));
			assertEquals("The selected accounts have different currencies", hf.answer(null));
			check(hf, false, 0);
			// Dollars alone leaves USD.
			assertEquals("USD", currency.getText());

			hf.click("btnSummary");
			hf.clickLater(hf.button("Show"));
			// The summary desk keeps its own ticks, so nothing is chosen there yet.
			assertEquals("Choose at least one account", hf.answer(null));
			check(hf, true, 1, 2);
			hf.clickLater(hf.button("Show"));
			assertEquals("The selected accounts have different currencies", hf.answer(null));
		}
	}

	/** Starts the program on the seeded home and opens the report of that desk button */
	static HfSession open(String report) throws Exception {
		HfSession hf = new HfSession(home);
		hf.click("toolbar.reports");
		hf.click(report);
		return hf;
	}

	/** Ticks or clears the accounts of those rows (Card, Cash, Dollars) */
	static void check(HfSession hf, boolean value, int... rows) throws Exception {
		JTable accounts = hf.find(JTable.class, "tblAccounts");
		// Column 1 holds the tick box; each change is made on the event thread.
		for (int row : rows)
			hf.edt(() -> accounts.setValueAt(value, row, 1));
	}

	/** Types the summary's period */
	static void period(HfSession hf, String from, String to) throws Exception {
		JFormattedTextField fieldFrom = hf.find(JFormattedTextField.class, "dpDate_from");
		JFormattedTextField fieldTo = hf.find(JFormattedTextField.class, "dpDate_to");
		hf.edt(() -> {
			try {
				fieldFrom.setText(from);
				// commitEdit pushes the typed text into the field's value; a text that fails to
				// parse ends the test with IllegalArgumentException.
				fieldFrom.commitEdit();
				fieldTo.setText(to);
				fieldTo.commitEdit();
			} catch (java.text.ParseException e) {
				throw new IllegalArgumentException(e);
			}
		});
	}

	static String money(double value) {
		// Uses the default locale's separators, matching what the grid's cells are compared
		// against.
		return new DecimalFormat("#,##0.00").format(value);
	}

	/** @return the unnamed grid of the report's data */
	static JTable grid(HfSession hf) {
		// The named tables (tblAccounts, tblSummary, tblDetail) are skipped, so this finds the
		// report's own grid.
		return (JTable) showing(hf, c -> c instanceof JTable && c.getName() == null);
	}

	/** @return the JFreeChart shown (the bundles have their own JFreeChart classes) */
	static Object chart(HfSession hf) throws Exception {
		// Matched by class name because instanceof would test against another class loader's
		// class.
		return call(showing(hf, c -> c.getClass().getName().equals("org.jfree.chart.ChartPanel")), "getChart");
	}

	/** @return "label paint" of each legend item of a time series chart */
	static List<String> legend(Object chart) throws Exception {
		List<String> legend = new ArrayList<>();
		for (Iterator<?> it = (Iterator<?>) call(call(call(chart, "getXYPlot"), "getLegendItems"), "iterator"); it.hasNext();) {
			Object item = it.next();
			// Each entry is the item's label and its line paint as Color.toString.
			legend.add(call(item, "getLabel") + " " + call(item, "getLinePaint"));
		}
		return legend;
	}

	/** @return the values of that series of a time series chart */
	static List<Double> series(Object chart, String name) throws Exception {
		List<Double> values = new ArrayList<>();
		Object dataset = call(call(chart, "getXYPlot"), "getDataset");
		// The items of the named series in dataset order, each reduced to a double.
		for (Object item : (List<?>) call(call(dataset, "getSeries", name), "getItems"))
			values.add(((Number) call(item, "getValue")).doubleValue());
		return values;
	}

	/** @return the "page / pages" text of the paginator */
	static String pages(HfSession hf) {
		// String.valueOf turns a null label text into "null", so the pattern can be tested on
		// every label.
		return ((javax.swing.JLabel) showing(hf, c -> c instanceof javax.swing.JLabel
				&& String.valueOf(((javax.swing.JLabel) c).getText()).matches("\\d+ / \\d+"))).getText();
	}

	static List<List<String>> rows(JTable table) {
		List<List<String>> rows = new ArrayList<>();
		for (int r = 0; r < table.getRowCount(); r++) {
			List<String> row = new ArrayList<>();
			for (int c = 0; c < table.getColumnCount(); c++)
				row.add(String.valueOf(table.getValueAt(r, c)));
			rows.add(row);
		}
		return rows;
	}

	static Component showing(HfSession hf, Predicate<Component> test) {
		// search is handed to HfSession.waitFor as the lookup to repeat against the frame.
		return HfSession.waitFor(() -> search(hf.frame(), test));
	}

	static Component search(Component c, Predicate<Component> test) {
		// Depth-first and parent first; a component that is not showing can still lead to showing
		// children, but never matches itself.
		if (c.isShowing() && test.test(c))
			return c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				Component found = search(child, test);
				if (found != null)
					return found;
			}
		return null;
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length
					&& (args.length == 0 || m.getParameterTypes()[0].isInstance(args[0])))
				return m.invoke(target, args);
		// No method matched by name and argument.
		throw new NoSuchMethodException(name);
	}
}
