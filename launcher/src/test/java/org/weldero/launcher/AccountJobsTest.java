/*
 * Drives the Accounts desk through a running session and checks both the grid and the database.
 * Form fields are set on the event thread through edt. A button that opens a message box is
 * clicked with clickLater, and answer then returns the box's text. The static helpers (seeded,
 * account, reconnect, fill, type, pick, rows, monthRows and months) are also used by
 * AccountRulesTest and CategoryJobsTest. Every test that queries the database closes its session
 * first. Expected monthly rows are built from NOW: one zero-sum row with trans_id -1 for the 1st
 * of each month, from the opening month through next month.
 */
package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The jobs of the Accounts desk's Bank and E-money leaves in Felix: add, change and delete an
 * account, and the form kept over a visit to another desk button.
 */
public class AccountJobsTest {
	/**
	 * The pattern of the form's date fields and the grid's date column; database dates are
	 * compared through LocalDate.toString, as yyyy-MM-dd.
	 */
	static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	/**
	 * Read once when the class loads and imported by AccountRulesTest, so every expected date in
	 * both classes comes from the same reading of the clock.
	 */
	static final LocalDate NOW = LocalDate.now();

	@Test
	public void add() throws Exception {
		HfSession hf = new HfSession();
		hf.click("toolbar.accounts");
		hf.click("btnBank");
		// Opened two months back, so Salary must also get monthly rows for the two earlier months,
		// which months checks at the end.
		LocalDate opened = NOW.minusMonths(2);
		fill(hf, "Salary", "USD", opened, "main card");
		fillBank(hf, "First bank", "Card", "no fee");
		hf.clickLater(hf.button("Add"));
		assertEquals("Record saved", hf.answer(null));
		fill(hf, "Savings", "EUR", NOW, "");
		fillBank(hf, "Second bank", "Deposit", "5 %");
		hf.clickLater(hf.button("Add"));
		assertEquals("Record saved", hf.answer(null));
		// The grid shows date, name, currency code, note and active. The empty note of Savings
		// shows as "" because rows maps a null cell to "", while the database stores it as null.
		assertEquals(List.of(List.of(opened.format(SHOWN), "Salary", "USD", "main card", "true"),
				List.of(NOW.format(SHOWN), "Savings", "EUR", "", "true")), rows(hf));

		// The E-money leaf lists only e-money accounts, so after Wallet is added the grid holds
		// one row although three accounts exist.
		hf.click("btnEmoney");
		fill(hf, "Wallet", "RUB", NOW.minusYears(1), "web");
		hf.clickLater(hf.button("Add"));
		assertEquals("Record saved", hf.answer(null));
		assertEquals(1, hf.find(JTable.class, "tblAccounts").getRowCount());
		hf.close();

		// Currencies are stored as ids (USD 2, EUR 3, RUB 1 here). The picked kind is stored in
		// lower case ("Card" becomes "card"). An e-money account keeps bank, kind and condition
		// null.
		assertEquals(List.of(Arrays.asList("Salary", opened.toString(), "2", "main card", "bank", "First bank", "card", "no fee", "1"),
				Arrays.asList("Savings", NOW.toString(), "3", null, "bank", "Second bank", "deposit", "5 %", "1"),
				Arrays.asList("Wallet", NOW.minusYears(1).toString(), "1", "web", "emoney", null, null, null, "1")),
				hf.query("select name, opening, currency_id, note, type, bank, kind, bank_cond, active from jbt_hfaccounts order by id"));
		// Worked count: Salary opened two months back gets 4 rows (two months ago, last month,
		// this month, next month), Savings 2 and Wallet 14.
		assertEquals(months("Salary", opened, "Savings", NOW, "Wallet", NOW.minusYears(1)), monthRows(hf));
	}

	@Test
	public void change() throws Exception {
		LocalDate opened = NOW.minusMonths(1);
		// One bank account in currency 2 with its monthly rows; account gives it bank "B", which
		// the form must show.
		HfSession hf = seeded(account(1, "Salary", "bank", 2, opened));
		hf.click("toolbar.accounts");
		hf.click("btnBank");
		hf.clickRow("tblAccounts", 0);
		assertEquals("Salary", hf.find(JTextComponent.class, "tfName").getText());
		assertEquals(opened.format(SHOWN), hf.find(JFormattedTextField.class, "dtOpening").getText());
		// Currency id 2 reads back as USD, the same mapping the add test stores.
		assertEquals("USD", hf.find(JComboBox.class, "cbCurrencies").getSelectedItem().toString());
		assertEquals("B", hf.find(JTextComponent.class, "tfBank").getText());

		// Moving the opening four months back means the saved change must add the missing months:
		// months("Wages", earlier) expects 6 rows, four back through next month.
		LocalDate earlier = NOW.minusMonths(4);
		fill(hf, "Wages", "EUR", earlier, "changed");
		fillBank(hf, "Other bank", "Current account", "none");
		hf.clickLater(hf.button("Save"));
		assertEquals("Record updated", hf.answer(null));
		assertEquals(List.of(List.of(earlier.format(SHOWN), "Wages", "EUR", "changed", "true")), rows(hf));
		hf.close();

		// The kind "Current account" is stored as "current".
		assertEquals(List.of(List.of("Wages", earlier.toString(), "3", "changed", "Other bank", "current", "none")),
				hf.query("select name, opening, currency_id, note, bank, kind, bank_cond from jbt_hfaccounts"));
		assertEquals(months("Wages", earlier), monthRows(hf));
	}

	@Test
	public void delete() throws Exception {
		// Row 0 is Wallet: after it is deleted only Card remains, both in the grid and in the
		// table.
		HfSession hf = seeded(account(1, "Wallet", "emoney", 1, NOW), account(2, "Card", "emoney", 2, NOW));
		hf.click("toolbar.accounts");
		hf.click("btnEmoney");
		hf.clickRow("tblAccounts", 0);
		hf.clickLater(hf.button("Delete"));
		// The confirmation is answered "Yes"; the second answer reads the result box.
		assertEquals("Delete the record?", hf.answer("Yes"));
		assertEquals("Record deleted", hf.answer(null));
		assertEquals(List.of(List.of(NOW.format(SHOWN), "Card", "USD", "", "true")), rows(hf));
		hf.close();

		assertEquals(List.of(List.of("Card")), hf.query("select name from jbt_hfaccounts"));
		// The deleted account's monthly rows go with it, and only Card's two months remain.
		assertEquals(months("Card", NOW), monthRows(hf));
	}

	@Test
	public void valuesComeBack() throws Exception {
		HfSession hf = new HfSession();
		hf.click("toolbar.accounts");
		hf.click("btnBank");
		fill(hf, "Unsaved", "EUR", NOW, "typed");
		fillBank(hf, "Some bank", "Card", "cond");
		// A visit to E-money and back without saving must leave every typed field in place,
		// including the bank-only ones.
		hf.click("btnEmoney");
		hf.click("btnBank");
		assertEquals("Unsaved", hf.find(JTextComponent.class, "tfName").getText());
		assertEquals("EUR", hf.find(JComboBox.class, "cbCurrencies").getSelectedItem().toString());
		assertEquals(NOW.format(SHOWN), hf.find(JFormattedTextField.class, "dtOpening").getText());
		assertEquals("typed", hf.find(JTextComponent.class, "taNote").getText());
		assertEquals("Some bank", hf.find(JTextComponent.class, "tfBank").getText());
		assertEquals("Card", hf.find(JComboBox.class, "cbAccountKind").getSelectedItem().toString());
		assertEquals("cond", hf.find(JTextComponent.class, "taCondition").getText());
		hf.close();
	}

	@Test
	public void reconnect() throws Exception {
		HfSession hf = new HfSession();
		hf.click("toolbar.accounts");
		hf.click("btnBank");
		fill(hf, "Salary", "USD", NOW, "");
		fillBank(hf, "First bank", "Card", "");
		hf.clickLater(hf.button("Add"));
		assertEquals("Record saved", hf.answer(null));
		// With no statements, reconnect only resends the connect event, and the grid must reload
		// the saved account.
		reconnect(hf);
		assertEquals(List.of(List.of(NOW.format(SHOWN), "Salary", "USD", "", "true")), rows(hf));
		// a reload that finds no account leaves no row
		reconnect(hf, "delete from jbt_hftranstotal", "delete from jbt_hfaccounts");
		assertEquals(List.of(), rows(hf));
		hf.close();
	}

	/**
	 * Runs the statements on the program's connection, then sends the connect event again, as the
	 * framework does once the database is open
	 */
	static void reconnect(HfSession hf, String... sqls) throws Exception {
		// OSGi returns null when no service has the topic property, so these tests need at least
		// one connect subscriber. The first one's bundle supplies DAOImpl through its own class
		// loader.
		BundleContext context = hf.framework.getBundleContext();
		ServiceReference<?>[] subscribers = context.getAllServiceReferences(null, "(org.weldero.topic=connect)");
		// Reflection is needed because DAOImpl comes from the bundle's class loader, not the
		// test's. Each execSQL must return true, or the test stops before the event is sent.
		Object dao = subscribers[0].getBundle().loadClass("org.weldero.db.DAOImpl").getConstructor().newInstance();
		for (String sql : sqls)
			assertEquals(true, dao.getClass().getMethod("execSQL", String.class).invoke(dao, sql));
		// changeConnect is called on every subscriber through edt. A reflection failure is wrapped
		// in AssertionError because the lambda cannot throw checked exceptions.
		hf.edt(() -> {
			for (ServiceReference<?> subscriber : subscribers) {
				Object activator = context.getService(subscriber);
				try {
					activator.getClass().getMethod("changeConnect").invoke(activator);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}
		});
	}

	/** Starts the program on a database where the statements have run */
	static HfSession seeded(String[]... statements) throws Exception {
		// The first session opens the frame and closes, so the database exists in a fresh home.
		// The statements then run on it, and a second session starts on the same home.
		HfSession first = new HfSession();
		first.frame();
		first.close();
		for (String[] sqls : statements)
			first.update(sqls);
		return new HfSession(first.home);
	}

	/** @return the statements that seed an account (a bank account at bank "B") with its monthly rows */
	static String[] account(int id, String name, String type, int currency, LocalDate opening) {
		List<String> sqls = new ArrayList<>(List.of(String.format("insert into jbt_hfaccounts (id, name, opening, currency_id, type, bank, active) "
				+ "values (%d, '%s', '%s', %d, '%s', %s, '1')", id, name, opening, currency, type, type.equals("bank") ? "'B'" : "null")));
		// Monthly row ids are 100 times the account id plus the number of statements already
		// listed. For account 1 the first month gets 101, because the account insert is already in
		// the list, and the next month 102. The range is the same one that months expects.
		for (LocalDate month = opening.withDayOfMonth(1); !month.isAfter(NOW.plusMonths(1)); month = month.plusMonths(1))
			sqls.add(String.format("insert into jbt_hftranstotal values (%d, '%s', 0, %d, -1, '')", 100 * id + sqls.size(), month, id));
		return sqls.toArray(new String[0]);
	}

	/** Fills the account's fields as a user does: types, picks the currency, enters the date */
	static void fill(HfSession hf, String name, String currency, LocalDate opening, String note) throws Exception {
		type(hf, "tfName", name);
		pick(hf, "cbCurrencies", currency);
		type(hf, "dtOpening", opening.format(SHOWN));
		type(hf, "taNote", note);
		// Active is always ticked, which is why the expected grid rows end in "true".
		JCheckBox active = hf.find(JCheckBox.class, "chkActive");
		hf.edt(() -> active.setSelected(true));
	}

	static void fillBank(HfSession hf, String bank, String kind, String condition) throws Exception {
		type(hf, "tfBank", bank);
		pick(hf, "cbAccountKind", kind);
		type(hf, "taCondition", condition);
	}

	/** Types the text into the named field; a date field takes it as on Enter */
	static void type(HfSession hf, String name, String text) throws Exception {
		// setText alone leaves a JFormattedTextField's value unchanged. commitEdit makes the typed
		// date the value, and a text that fails to parse becomes AssertionError.
		JTextComponent field = hf.find(JTextComponent.class, name);
		hf.edt(() -> {
			field.setText(text);
			if (field instanceof JFormattedTextField)
				try {
					((JFormattedTextField) field).commitEdit();
				} catch (ParseException e) {
					throw new AssertionError(e);
				}
		});
	}

	/** Picks the item of that caption in the named combo box */
	static void pick(HfSession hf, String name, String item) throws Exception {
		// Every index with a matching caption is selected, so the last duplicate wins. A caption
		// that is absent leaves the selection as it was.
		JComboBox<?> combo = hf.find(JComboBox.class, name);
		hf.edt(() -> {
			for (int i = 0; i < combo.getItemCount(); i++)
				if (String.valueOf(combo.getItemAt(i)).equals(item))
					combo.setSelectedIndex(i);
		});
	}

	/** @return the rows of the accounts grid, each cell as text */
	static List<List<String>> rows(HfSession hf) {
		// Cells go through String.valueOf, so a Boolean active column reads "true", and a null
		// cell reads "".
		JTable table = hf.find(JTable.class, "tblAccounts");
		List<List<String>> rows = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			List<String> cells = new ArrayList<>();
			for (int column = 0; column < table.getColumnCount(); column++)
				cells.add(table.getValueAt(row, column) == null ? "" : String.valueOf(table.getValueAt(row, column)));
			rows.add(cells);
		}
		return rows;
	}

	/** @return the monthly rows of the accounts: name and month, by account id and month */
	static List<List<String>> monthRows(HfSession hf) throws Exception {
		// Only zero-sum rows with trans_id -1 and an empty trans_tbl count, so a monthly row
		// carrying a balance is left out.
		return hf.query("select a.name, t.data from jbt_hftranstotal t, jbt_hfaccounts a where t.account_id = a.id "
				+ "and t.trans_id = -1 and t.trans_tbl = '' and t.summa = 0 order by a.id, t.data");
	}

	/** @return the monthly rows expected of the account names and opening dates given in turn */
	static List<List<String>> months(Object... accounts) {
		// The arguments alternate name and LocalDate; an odd count makes accounts[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < accounts.length; i += 2)
			for (LocalDate month = ((LocalDate) accounts[i + 1]).withDayOfMonth(1); !month.isAfter(NOW.plusMonths(1)); month = month.plusMonths(1))
				rows.add(List.of((String) accounts[i], month.toString()));
		return rows;
	}
}
