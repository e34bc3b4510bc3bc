package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/**
 * Bank and e-money incomes added, changed and deleted in Felix. The static helpers serve the
 * other income, transfer and exchange tests.
 */
public class IncomeTest {
	/** The opening day of the seeded accounts: the 1st of last month */
	static final LocalDate OPEN = LocalDate.now().withDayOfMonth(1).minusMonths(1);

	@Test
	public void addChangeDelete() throws Exception {
		// The session is declared before the try so its database can still be queried after the
		// program has closed.
		HfSession hf = new HfSession(seed());
		try (hf) {
			hf.click("toolbar.incomek");
			// the connect event once more: the combos keep one blank entry and the bank accounts
			AccountJobsTest.reconnect(hf);
			// One blank entry plus Card, Deposit and Dollars; the e-money Wallet is left out.
			assertEquals(4, hf.find(JComboBox.class, "cbAccount").getItemCount());
			// One blank entry plus the bank categories Salary and Bonus.
			assertEquals(3, hf.find(JComboBox.class, "cbFilter_category").getItemCount());
			fill(hf, "dtDate", ui(OPEN.plusDays(4)), "cbAccount", "Card", "cbCategory", "Salary", "fltSumma", "100.50", "taNote", "May");
			assertEquals("Record saved", press(hf, "Add", null));
			assertEquals(List.of(ui(OPEN.plusDays(4)) + " Card Salary 100.50 May"), rows(hf));

			select(hf, 0);
			fill(hf, "dtDate", ui(OPEN.plusDays(9)), "cbAccount", "Deposit", "fltSumma", "120");
			assertEquals("Record updated", press(hf, "Save", null));
			assertEquals(List.of(ui(OPEN.plusDays(9)) + " Deposit Salary 120.00 May"), rows(hf));

			select(hf, 0);
			assertEquals("Delete the record?", press(hf, "Delete", "Yes"));
			// The Yes answer opens a second box, which is only acknowledged.
			assertEquals("Record deleted", hf.answer(null));
			assertEquals(List.of(), rows(hf));

			// e-money incomes: e-money accounts and categories only
			hf.click("toolbar.incomee");
			// One blank entry plus Wallet.
			assertEquals(2, hf.find(JComboBox.class, "cbAccount").getItemCount());
			fill(hf, "dtDate", ui(OPEN.plusDays(4)), "cbAccount", "Wallet", "cbCategory", "Gift", "fltSumma", "30");
			assertEquals("Record saved", press(hf, "Add", null));
			// No note was typed, so the empty cell reads as the text null.
			assertEquals(List.of(ui(OPEN.plusDays(4)) + " Wallet Gift 30.00 null"), rows(hf));
		}
		// Only the e-money income is left: unit 2 and account 4, Wallet. The bank income was
		// deleted.
		assertEquals(List.of(List.of("2", "30.00", "4")), hf.query("select unit, summa, account_id from jbt_hfincome"));
	}

	/**
	 * Starts the program once, then seeds accounts Card (1), Deposit (2) and Dollars (3, USD) of
	 * the bank, Wallet (4) of e-money, the income categories Salary, Bonus (bank) and Gift
	 * (e-money), and the given rows; the program's next start makes the monthly balance rows.
	 * @return the home directory
	 */
	static File seed(String... sql) throws Exception {
		// The inserts follow one full start and close of the program in a fresh home.
		HfSession hf = new HfSession();
		hf.frame();
		hf.close();
		List<String> rows = new ArrayList<>();
		String[][] accounts = {{"Card", "1", "bank"}, {"Deposit", "1", "bank"}, {"Dollars", "2", "bank"}, {"Wallet", "1", "emoney"}};
		// Ids are the index plus one, so Card is 1 and Wallet is 4. Currency_id 2 is the one of
		// Dollars.
		for (int i = 0; i < accounts.length; i++)
			rows.add(String.format("insert into jbt_hfaccounts (id, name, opening, currency_id, type, active) values (%d, '%s', '%s', %s, '%s', '1')",
					i + 1, accounts[i][0], OPEN, accounts[i][1], accounts[i][2]));
		String[] categories = {"Salary", "Bonus", "Gift"};
		// Salary and Bonus get unit 1 and Gift gets unit 2, the same bank and e-money split as the
		// accounts.
		for (int i = 0; i < categories.length; i++)
			rows.add(String.format("insert into jbt_hfcategories (id, name, type, unit, active, dt) values (%d, '%s', 0, %d, '1', current_timestamp)",
					i + 1, categories[i], i < 2 ? 1 : 2));
		// The caller's rows run last, so they may refer to accounts 1 to 4 and categories 1 to 3.
		rows.addAll(List.of(sql));
		hf.update(rows.toArray(new String[0]));
		return hf.home;
	}

	/** @return the SQL of an income to the account on the day and its balance row */
	static String[] income(int id, int account, LocalDate day, double summa) {
		// The income is always category 1, Salary, in unit 1. The balance row id is 1000 + id,
		// e.g. 1001 for income 1, apart from the 2000 + range of TransferTest.transfer.
		return new String[] {
				String.format("insert into jbt_hfincome (id, unit, data, summa, account_id, category_id) values (%d, 1, '%s', %s, %d, 1)", id, day, summa, account),
				String.format("insert into jbt_hftranstotal (id, data, summa, account_id, trans_id, trans_tbl) values (%d, '%s', %s, %d, %d, 'jbt_hfincome')",
						1000 + id, day, summa, account, id)};
	}

	static String ui(LocalDate day) {
		return day.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
	}

	/** Fills the named fields, name and value in turn: a combo by its item's text, a date by its text */
	static void fill(HfSession hf, String... values) throws Exception {
		// Values come in name and value pairs; an odd count fails on values[i + 1].
		for (int i = 0; i < values.length; i += 2) {
			String value = values[i + 1];
			Component c = hf.find(Component.class, values[i]);
			hf.edt(() -> {
				if (c instanceof JComboBox) {
					JComboBox<?> combo = (JComboBox<?>) c;
					// No matching item leaves the selection as it was. With several matches the
					// last one wins.
					for (int j = 0; j < combo.getItemCount(); j++)
						if (String.valueOf(combo.getItemAt(j)).equals(value))
							combo.setSelectedIndex(j);
					return;
				}
				((JTextComponent) c).setText(value);
				// Committing makes the typed text the field's value at once. Text the formatter
				// cannot parse fails the test.
				if (c instanceof JFormattedTextField)
					try {
						((JFormattedTextField) c).commitEdit();
					} catch (ParseException e) {
						throw new IllegalStateException(e);
					}
			});
		}
	}

	/** Clicks the button of that caption and answers the message box it opens with the option */
	static String press(HfSession hf, String caption, String option) throws Exception {
		hf.clickLater(hf.button(caption));
		return hf.answer(option);
	}

	/** Clicks the grid's row, as a user picks a record */
	static void select(HfSession hf, int row) throws Exception {
		JTable table = hf.find(JTable.class, "tblIncomes");
		hf.edt(() -> {
			// The click event comes after the selection, so a listener on the click reads the new
			// row.
			table.setRowSelectionInterval(row, row);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		});
	}

	/** @return the grid's rows, each its cells joined by blanks */
	static List<String> rows(HfSession hf) throws Exception {
		JTable table = hf.find(JTable.class, "tblIncomes");
		List<String> rows = new ArrayList<>();
		hf.edt(() -> {
			for (int r = 0; r < table.getRowCount(); r++) {
				StringBuilder row = new StringBuilder();
				for (int c = 0; c < table.getColumnCount(); c++)
					row.append(c > 0 ? " " : "").append(String.valueOf(table.getValueAt(r, c)).trim());
				rows.add(row.toString());
			}
		});
		return rows;
	}

	/** @return the balance rows of the account by date, each "date summa table" (table '' for a month) */
	static List<String> balance(HfSession hf, int account) throws Exception {
		List<String> rows = new ArrayList<>();
		// Rows are ordered by date, then trans_id. A month row has an empty trans_tbl, so its text
		// ends in a blank, e.g. "... 897.50 ".
		for (List<String> row : hf.query("select data, summa, trans_tbl from jbt_hftranstotal where account_id = " + account + " order by data, trans_id"))
			rows.add(String.join(" ", row));
		return rows;
	}
}
