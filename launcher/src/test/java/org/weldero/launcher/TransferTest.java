package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.weldero.launcher.IncomeTest.OPEN;
import static org.weldero.launcher.IncomeTest.fill;
import static org.weldero.launcher.IncomeTest.press;
import static org.weldero.launcher.IncomeTest.select;
import static org.weldero.launcher.IncomeTest.ui;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * A transfer between two accounts of one currency in Felix.
 */
public class TransferTest {

	@Test
	public void transferMovesAmountAndCommission() throws Exception {
		// Card starts with a 1000 income on OPEN plus 4 days.
		HfSession hf = new HfSession(IncomeTest.seed(IncomeTest.income(1, 1, OPEN.plusDays(4), 1000)));
		try (hf) {
			hf.click("toolbar.incomet");
			// the connect event once more: the combos keep one blank entry and the four accounts
			AccountJobsTest.reconnect(hf);
			// One blank entry plus all four accounts, Wallet included.
			assertEquals(5, hf.find(JComboBox.class, "cbAccount_from").getItemCount());
			assertEquals(5, hf.find(JComboBox.class, "cbFltrAcc_to").getItemCount());
			fill(hf, "dtDate", ui(OPEN.plusDays(9)), "cbAccount_from", "Card", "cbAccount_to", "Deposit", "fltSumma", "100", "cbCommission", "2.50", "taNote", "Rent");
			assertEquals("Record saved", press(hf, "Add", null));
			assertEquals(List.of(ui(OPEN.plusDays(9)) + " Card Deposit 100.00 Rent"), IncomeTest.rows(hf));
		}

		LocalDate next = LocalDate.now().withDayOfMonth(1).plusMonths(1);
		assertEquals(List.of(List.of("100.00", "2.50", "1", "2")), hf.query("select summa, commission, account_from_id, account_to_id from jbt_hftransfer"));
		// Card's rows are the month opening, the 1000 income, then the transfer. The sender pays
		// the 100 plus the 2.50 commission.
		assertEquals(OPEN.plusDays(9) + " -102.50 jbt_hftransfer", IncomeTest.balance(hf, 1).get(2));
		// Card at next month's start: 1000 - 100 - 2.50 = 897.50. A month row ends in a blank
		// because its trans_tbl is empty.
		assertEquals(next + " 897.50 ", IncomeTest.balance(hf, 1).get(4));
		// Deposit receives the 100 without the commission.
		assertEquals(List.of(OPEN + " 0.00 ", OPEN.plusDays(9) + " 100.00 jbt_hftransfer", OPEN.plusMonths(1) + " 100.00 ", next + " 100.00 "),
				IncomeTest.balance(hf, 2));
	}

	@Test
	public void changesCheckedOnTheAccountsAndMonthsThatLose() throws Exception {
		// last month 100 came to the card, 80 went on to the deposit and 50 of them to the wallet;
		// this month 50 came to the card and 30 went to the wallet
		LocalDate month = OPEN.plusMonths(1);
		List<String> sql = new ArrayList<>();
		sql.addAll(List.of(IncomeTest.income(1, 1, OPEN.plusDays(4), 100)));
		sql.addAll(List.of(IncomeTest.income(2, 1, month.plusDays(2), 50)));
		sql.addAll(List.of(transfer(1, 1, 2, OPEN.plusDays(9), 80)));
		sql.addAll(List.of(transfer(2, 2, 4, OPEN.plusDays(14), 50)));
		sql.addAll(List.of(transfer(3, 1, 4, month.plusDays(4), 30)));
		HfSession hf = new HfSession(IncomeTest.seed(sql.toArray(new String[0])));
		try (hf) {
			hf.click("toolbar.incomet");
			// the 80 taken from the wallet, which had nothing
			select(hf, 2);
			fill(hf, "cbAccount_from", "Wallet");
			assertEquals("Insufficient funds on the account", press(hf, "Save", null));
			// the 80 sent to the wallet, or a month later: the deposit had passed 50 on
			select(hf, 2);
			fill(hf, "cbAccount_to", "Wallet");
			// Without the 80, the deposit still passes 50 on at OPEN + 14: 0 - 50 = -50.
			assertEquals("Insufficient funds on the account", press(hf, "Save", null));
			select(hf, 2);
			fill(hf, "dtDate", ui(month.plusDays(6)));
			// Moved past OPEN + 14, the 80 arrives only after the deposit has already sent 50.
			assertEquals("Insufficient funds on the account", press(hf, "Save", null));
			// the 30 taken a month earlier: the card had 20 left at the turn of the month
			select(hf, 0);
			fill(hf, "dtDate", ui(OPEN.plusDays(5)));
			// At OPEN + 5: 100 - 30 = 70, and the 80 at OPEN + 9 then leaves -10.
			assertEquals("Insufficient funds on the account", press(hf, "Save", null));
			// The refused record stays in the form, so no new select is needed. Card on this day:
			// 20 + 50 - 30 = 40.
			fill(hf, "dtDate", ui(month.plusDays(3)));
			assertEquals("Record updated", press(hf, "Save", null));
		}
		// Only transfer 3 moved; every refused change left its row as seeded.
		assertEquals(List.of(List.of("1", OPEN.plusDays(9).toString(), "1", "2"), List.of("2", OPEN.plusDays(14).toString(), "2", "4"),
				List.of("3", month.plusDays(3).toString(), "1", "4")),
				hf.query("select id, data, account_from_id, account_to_id from jbt_hftransfer order by id"));
	}

	/** @return the SQL of a transfer on the day with no commission and its two balance rows */
	static String[] transfer(int id, int from, int to, LocalDate day, double summa) {
		// Balance ids are 2000 + 2 × id for the sender and 2001 + 2 × id for the receiver.
		// Transfer 1 gets 2002 and 2003, and transfer 2 gets 2004 and 2005, so they never overlap.
		String row = "insert into jbt_hftranstotal (id, data, summa, account_id, trans_id, trans_tbl) values (%d, '%s', %s, %d, %d, 'jbt_hftransfer')";
		return new String[] {
				String.format("insert into jbt_hftransfer (id, data, summa, commission, account_from_id, account_to_id) values (%d, '%s', %s, 0, %d, %d)",
						id, day, summa, from, to),
				String.format(row, 2000 + 2 * id, day, -summa, from, id),
				String.format(row, 2001 + 2 * id, day, summa, to, id)};
	}
}
