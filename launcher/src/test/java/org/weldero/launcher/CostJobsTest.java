/*
 * Runs every test once on the Auto desk and once on the Rest desk. start copies a seeded home,
 * built once by seed and kept in a static field, into a fresh folder, appends ini lines and opens
 * the desk. set fills fields only once they are visible, and add saves one cost. After close, the
 * tests check jbt_hfcost, jbt_hfcosta, which only Auto fills, and the balances that months reads
 * from the monthly rows. Worked baseline: four monthly rows per account, 0.00 on the 1st of OPEN
 * and 1000.00 on each later 1st.
 */
package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The jobs of the cost desks Auto and Rest (Costs in the toolbar), as a user does them in Felix.
 * The accounts Card and Wallet, opened on the 1st two months ago, hold an income of 1000.00 each
 * since the 2nd; Auto has the categories Fuel and Repair, Rest Hotel and Tickets.
 */
public class CostJobsTest {
	/**
	 * The 1st of the month two months back; seeded incomes fall on the 2nd, and test costs on the
	 * 6th or later.
	 */
	static final LocalDate OPEN = LocalDate.now().minusMonths(2).withDayOfMonth(1);

	@ParameterizedTest
	@ValueSource(strings = { "btnAuto", "btnRest" })
	public void add(String unit) throws Exception {
		HfSession hf = start(unit);
		set(hf, "dtDate", text(OPEN.plusDays(5)), "cbAccount", "Card", "cbCategory", category(unit, 0), "fltSumma", "100.5",
				"taNote", "first");
		// Auto alone has the oil and odometer fields.
		if (auto(unit))
			set(hf, "dblOil_price", "50.25", "dblOil_value", "2", "intOdometer", "12345");
		hf.clickLater(hf.button("Add"));
		assertEquals("Record saved", hf.answer(null));
		// The typed 100.5 shows with two decimals.
		assertEquals(List.of(text(OPEN.plusDays(5)), "Card", category(unit, 0), "100.50", "first"), row(hf, 0));
		hf.close();

		// The unit comes from the desk: 1 for Auto and 5 for Rest, the same unit seed gives Fuel
		// and Hotel.
		assertEquals(List.of(List.of(auto(unit) ? "1" : "5", OPEN.plusDays(5).toString(), "100.50", "1", "first")),
				hf.query("select unit, data, summa, account_id, note from jbt_hfcost"));
		assertEquals(auto(unit) ? List.of(List.of("1", "1", "50.25", "2.00", "12345")) : List.of(),
				hf.query("select * from jbt_hfcosta"));
		// Worked balance: 100.50 spent on the 6th of OPEN's month leaves the 0.00 on OPEN's 1st as
		// it was, and each later 1st drops from 1000.00 to 899.50.
		assertEquals(List.of("0.00", "899.50", "899.50", "899.50"), months(hf, 1));
	}

	@ParameterizedTest
	@ValueSource(strings = { "btnAuto", "btnRest" })
	public void change(String unit) throws Exception {
		HfSession hf = start(unit);
		add(hf, unit, OPEN.plusDays(5), "Card", "100");
		clickRow(hf, 0);
		assertEquals("100.00", hf.find(JTextComponent.class, "fltSumma").getText());
		set(hf, "fltSumma", "150", "cbCategory", category(unit, 1), "taNote", "changed");
		if (auto(unit))
			set(hf, "intOdometer", "12400");
		hf.clickLater(hf.button("Save"));
		assertEquals("Record updated", hf.answer(null));
		assertEquals(List.of(text(OPEN.plusDays(5)), "Card", category(unit, 1), "150.00", "changed"), row(hf, 0));
		hf.close();

		assertEquals(List.of(List.of("150.00", "changed")), hf.query("select summa, note from jbt_hfcost"));
		if (auto(unit))
			assertEquals(List.of(List.of("12400")), hf.query("select odometer from jbt_hfcosta"));
		// 1000.00 minus the changed 150 gives 850.00 on each 1st after OPEN.
		assertEquals(List.of("0.00", "850.00", "850.00", "850.00"), months(hf, 1));
	}

	@ParameterizedTest
	@ValueSource(strings = { "btnAuto", "btnRest" })
	public void delete(String unit) throws Exception {
		HfSession hf = start(unit);
		add(hf, unit, OPEN.plusDays(5), "Card", "100");
		clickRow(hf, 0);
		hf.clickLater(hf.button("Delete"));
		// Answering No keeps the cost in the grid.
		assertEquals("Delete the record?", hf.answer("No"));
		assertEquals(1, hf.find(JTable.class, "tblCosts").getRowCount());
		hf.clickLater(hf.button("Delete"));
		assertEquals("Delete the record?", hf.answer("Yes"));
		assertEquals("Record deleted", hf.answer(null));
		assertEquals(0, hf.find(JTable.class, "tblCosts").getRowCount());
		hf.close();

		assertEquals("0", hf.query("select count(*) from jbt_hfcost").get(0).get(0));
		assertEquals("0", hf.query("select count(*) from jbt_hfcosta").get(0).get(0));
		// The cost's own row in jbt_hftranstotal goes with it, so the balances return to the
		// seeded 1000.00.
		assertEquals("0", hf.query("select count(*) from jbt_hftranstotal where trans_tbl = 'jbt_hfcost'").get(0).get(0));
		assertEquals(List.of("0.00", "1000.00", "1000.00", "1000.00"), months(hf, 1));
	}

	@ParameterizedTest
	@ValueSource(strings = { "btnAuto", "btnRest" })
	public void filter(String unit) throws Exception {
		// page.records=2 is appended to hf.ini, so the grid shows pages of two rows.
		HfSession hf = start(unit, "page.records=2");
		add(hf, unit, OPEN.plusDays(5), "Card", "10");
		add(hf, unit, OPEN.plusMonths(1).plusDays(5), "Wallet", "20");
		set(hf, "cbCategory", category(unit, 1));
		// Worked setup: 10 on Card on the 6th of OPEN's month, then 20 on Wallet on the 6th and 30
		// on Card on the 7th of the next month. The category picked above stays for the third add,
		// because its index is above 0.
		add(hf, unit, OPEN.plusMonths(1).plusDays(6), "Card", "30");
		JTable table = hf.find(JTable.class, "tblCosts");

		// three costs on pages of two, the newest first
		press(hf, "Apply filter");
		assertEquals(List.of("30.00", "20.00"), amounts(table));
		press(hf, ">");
		assertEquals(List.of("10.00"), amounts(table));

		set(hf, "cbFilter_account", "Card");
		press(hf, "Apply filter");
		// The Card filter keeps 30 and 10, newest first.
		assertEquals(List.of("30.00", "10.00"), amounts(table));
		set(hf, "cbFilter_category", category(unit, 0));
		press(hf, "Apply filter");
		// Card with the first category leaves 10, since 30 carries the second category.
		assertEquals(List.of("10.00"), amounts(table));
		press(hf, "Reset filter");
		set(hf, "dtFilter_from", text(OPEN.plusMonths(1).plusDays(1)), "dtFilter_to", text(OPEN.plusMonths(1).plusDays(5)));
		press(hf, "Apply filter");
		assertEquals(List.of("20.00"), amounts(table));
		press(hf, "Reset filter");
		// Reset shows the first page of every cost again.
		assertEquals(List.of("30.00", "20.00"), amounts(table));
		hf.close();
	}

	/**
	 * Built on the first call to start and reused by every test. Each test copies it, so no test
	 * sees another's rows.
	 */
	static File seeded;

	/** A new user's program: the accounts, categories and incomes, the desk of the unit open */
	static HfSession start(String unit, String... ini) throws Exception {
		if (seeded == null)
			seeded = seed();
		File home = Files.createTempDirectory("hf-home").toFile();
		// Files.walk gives each folder before its contents, so copied folders exist before their
		// files. The root maps to home itself, which already exists and is skipped by the exists
		// check.
		try (Stream<Path> files = Files.walk(seeded.toPath())) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = home.toPath().resolve(seeded.toPath().relativize(file).toString());
				if (!Files.exists(copy))
					Files.copy(file, copy);
			}
		}
		// APPEND needs hf.ini to exist in the copied home. Each ini argument is written as one
		// line, and no arguments add nothing.
		Files.write(home.toPath().resolve("hf.ini"), List.of(ini), StandardOpenOption.APPEND);
		HfSession hf = new HfSession(home);
		hf.click("toolbar.costs");
		hf.click(unit);
		return hf;
	}

	private static File seed() throws Exception {
		HfSession hf = new HfSession();
		hf.frame();
		hf.close();
		// Worked units: type 1 is cost, and cost units 1 (Auto) and 5 (Rest) match the Auto and
		// Rest desks; Salary, type 0, is the income category.
		hf.update("insert into jbt_hfcategories (id, name, type, unit, active, dt) values (1, 'Fuel', 1, 1, '1', CURRENT_TIMESTAMP),"
				+ " (2, 'Repair', 1, 1, '1', CURRENT_TIMESTAMP), (3, 'Hotel', 1, 5, '1', CURRENT_TIMESTAMP),"
				+ " (4, 'Tickets', 1, 5, '1', CURRENT_TIMESTAMP), (5, 'Salary', 0, 1, '1', CURRENT_TIMESTAMP)");
		// One counter numbers the monthly rows of both accounts: for account 1 the income row is 1
		// and its months 2 to 5; for account 2 the income row is 6 and its months 7 to 10.
		int id = 1;
		for (int account = 1; account <= 2; account++) {
			hf.update(String.format("insert into jbt_hfaccounts (id, name, opening, currency_id, type, kind, active)"
					+ " values (%d, '%s', '%s', 1, 'bank', 'card', '1')", account, account == 1 ? "Card" : "Wallet", OPEN),
					String.format("insert into jbt_hfincome (id, unit, data, summa, account_id, category_id)"
							+ " values (%d, 1, '%s', 1000, %d, 5)", account, OPEN.plusDays(1), account),
					String.format("insert into jbt_hftranstotal values (%d, '%s', 1000, %d, %d, 'jbt_hfincome')", id++,
							OPEN.plusDays(1), account, account));
			// The months run from OPEN up to, but not including, the 1st of the month after next:
			// four rows. OPEN's row is 0, because the income on the 2nd counts from the next month
			// on.
			for (LocalDate month = OPEN; month.isBefore(LocalDate.now().plusMonths(2).withDayOfMonth(1)); month = month.plusMonths(1))
				hf.update(String.format("insert into jbt_hftranstotal values (%d, '%s', %d, %d, -1, '')", id++, month,
						month.equals(OPEN) ? 0 : 1000, account));
		}
		return hf.home;
	}

	static boolean auto(String unit) {
		return unit.equals("btnAuto");
	}

	static String category(String unit, int i) {
		// Only 0 and 1 are valid for i.
		return auto(unit) ? new String[] { "Fuel", "Repair" }[i] : new String[] { "Hotel", "Tickets" }[i];
	}

	static String text(LocalDate date) {
		return date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
	}

	/** Adds a cost on that date, of the unit's first category or of the one chosen before */
	static void add(HfSession hf, String unit, LocalDate date, String account, String amount) throws Exception {
		// An index of 0 or below covers both no selection (-1) and the blank entry; in either case
		// the desk's first category is picked.
		if (hf.find(JComboBox.class, "cbCategory").getSelectedIndex() <= 0)
			set(hf, "cbCategory", category(unit, 0));
		set(hf, "dtDate", text(date), "cbAccount", account, "fltSumma", amount);
		hf.clickLater(hf.button("Add"));
		assertEquals("Record saved", hf.answer(null));
	}

	/** Fills the named fields as a user types or picks: pairs of name and value */
	static void set(HfSession hf, String... fields) throws Exception {
		for (int i = 0; i < fields.length; i += 2) {
			String name = fields[i], value = fields[i + 1];
			// in sight of the user, once the desk is laid out
			Component c = HfSession.waitFor(() -> {
				JComponent field = hf.find(JComponent.class, name);
				return field.getVisibleRect().isEmpty() ? null : field;
			});
			hf.edt(() -> {
				// A combo is set by caption, the last match winning. Any other field must be a
				// text component, and a formatted one is committed so its value follows the text.
				if (c instanceof JComboBox) {
					JComboBox<?> box = (JComboBox<?>) c;
					for (int j = 0; j < box.getItemCount(); j++)
						if (String.valueOf(box.getItemAt(j)).equals(value))
							box.setSelectedIndex(j);
				} else {
					((JTextComponent) c).setText(value);
					if (c instanceof JFormattedTextField)
						try {
							((JFormattedTextField) c).commitEdit();
						} catch (ParseException e) {
							throw new AssertionError(e);
						}
				}
			});
		}
	}

	static void press(HfSession hf, String caption) throws Exception {
		// No answer is awaited, so it serves the filter and paging buttons, while Add, Save and
		// Delete go through clickLater and answer.
		hf.edt(hf.button(caption)::doClick);
	}

	/** Clicks the row of the grid with the mouse */
	static void clickRow(HfSession hf, int row) throws Exception {
		JTable table = hf.find(JTable.class, "tblCosts");
		hf.edt(() -> {
			Rectangle r = table.getCellRect(row, 0, true);
			// Press, release and click arrive in that order, 2 pixels inside the row's first cell,
			// with the button-1 mask on the press only, as a real click arrives.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(),
						id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	static List<String> row(HfSession hf, int row) {
		JTable table = hf.find(JTable.class, "tblCosts");
		List<String> cells = new ArrayList<>();
		for (int i = 0; i < table.getColumnCount(); i++)
			cells.add(String.valueOf(table.getValueAt(row, i)));
		return cells;
	}

	static List<String> amounts(JTable table) {
		List<String> amounts = new ArrayList<>();
		for (int i = 0; i < table.getRowCount(); i++)
			amounts.add(String.valueOf(table.getValueAt(i, 3)));
		return amounts;
	}

	/** @return the account's balances on the 1st of each month, from its opening month on */
	static List<String> months(HfSession hf, int account) throws Exception {
		List<String> months = new ArrayList<>();
		// Ordered by date, so the list starts with the opening month's 1st.
		for (List<String> row : hf.query("select summa from jbt_hftranstotal where trans_id = -1 and account_id = " + account + " order by data"))
			months.add(row.get(0));
		return months;
	}
}
