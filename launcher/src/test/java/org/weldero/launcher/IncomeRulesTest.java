package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.weldero.launcher.IncomeTest.OPEN;
import static org.weldero.launcher.IncomeTest.fill;
import static org.weldero.launcher.IncomeTest.press;
import static org.weldero.launcher.IncomeTest.select;
import static org.weldero.launcher.IncomeTest.ui;

import java.time.LocalDate;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/**
 * The rules under the bank incomes: the balance rows, the empty fields, the opening date and the
 * funds left on the account.
 */
public class IncomeRulesTest {

	/**
	 * Three incomes: 100 to the card on the 4th day of last month, then 50 to the card and 70 to
	 * the deposit today.
	 */
	@Test
	public void balanceRowsFollowAddChangeDelete() throws Exception {
		HfSession hf = new HfSession(IncomeTest.seed());
		LocalDate today = LocalDate.now();
		try (hf) {
			hf.click("toolbar.incomek");
			fill(hf, "dtDate", ui(OPEN.plusDays(4)), "cbAccount", "Card", "cbCategory", "Salary", "fltSumma", "100");
			assertEquals("Record saved", press(hf, "Add", null));
			fill(hf, "dtDate", ui(today), "fltSumma", "50");
			assertEquals("Record saved", press(hf, "Add", null));
			fill(hf, "cbAccount", "Deposit", "fltSumma", "70");
			assertEquals("Record saved", press(hf, "Add", null));
			// the first income moves to the other account, another day and amount
			select(hf, 2);
			// Row 2 is the oldest income, the 100.
			fill(hf, "dtDate", ui(OPEN.plusDays(9)), "cbAccount", "Deposit", "fltSumma", "200");
			assertEquals("Record updated", press(hf, "Save", null));
			// the last one goes
			select(hf, 0);
			// Row 0 is today's 70 on the deposit.
			press(hf, "Delete", "Yes");
			assertEquals("Record deleted", hf.answer(null));
		}
		LocalDate month = today.withDayOfMonth(1), next = month.plusMonths(1);
		// sorted: today may be the 1st, whose income stays out of that month's row
		assertEquals(List.of(OPEN + " 0.00 ", month + " 0.00 ", next + " 50.00 ", today + " 50.00 jbt_hfincome").stream().sorted().toList(),
				IncomeTest.balance(hf, 1).stream().sorted().toList());
		// The deposit gets the moved income's own row plus the 200 in this and next month's rows.
		assertEquals(List.of(OPEN + " 0.00 ", OPEN.plusDays(9) + " 200.00 jbt_hfincome", month + " 200.00 ", next + " 200.00 "),
				IncomeTest.balance(hf, 2));
	}

	@Test
	public void emptyFieldsOpeningDateAndFundsRefused() throws Exception {
		// 100 came to the card last month and 80 went on to the deposit: 20 are left
		String[] income = IncomeTest.income(1, 1, OPEN.plusDays(4), 100);
		// The card keeps 100 - 80 = 20.
		String day = "'" + OPEN.plusDays(9) + "'";
		HfSession hf = new HfSession(IncomeTest.seed(income[0], income[1],
				"insert into jbt_hftransfer (id, data, summa, commission, account_from_id, account_to_id) values (1, " + day + ", 80, 0, 1, 2)",
				"insert into jbt_hftranstotal (id, data, summa, account_id, trans_id, trans_tbl) values (2001, " + day + ", -80, 1, 1, 'jbt_hftransfer')",
				"insert into jbt_hftranstotal (id, data, summa, account_id, trans_id, trans_tbl) values (2002, " + day + ", 80, 2, 1, 'jbt_hftransfer')"));
		try (hf) {
			hf.click("toolbar.incomek");
			fill(hf, "cbAccount", "Card");
			assertEquals("Field \"Date\" must not be empty", press(hf, "Add", null));
			fill(hf, "cbAccount", "");
			// The date is reported before the account, even with both empty.
			assertEquals("Field \"Date\" must not be empty", press(hf, "Add", null));
			fill(hf, "dtDate", ui(OPEN.minusDays(1)));
			// A date before the opening is not reported while a field is empty.
			assertEquals("Field \"Account\" must not be empty", press(hf, "Add", null));
			// text typed into the account combo is no account
			JComboBox<?> account = hf.find(JComboBox.class, "cbAccount");
			// An item that is not in the list selects no account.
			hf.edt(() -> account.setSelectedItem("Cash"));
			assertEquals("Field \"Account\" must not be empty", press(hf, "Add", null));
			fill(hf, "cbAccount", "Card");
			assertEquals("Field \"Category\" must not be empty", press(hf, "Add", null));
			fill(hf, "cbCategory", "Salary", "fltSumma", "10");
			assertEquals("The date is earlier than the account opening date", press(hf, "Add", null));

			// taking the 100 away, or 90 of it, would leave this month's balance below zero
			select(hf, 0);
			// Deleting the 100 would leave the card at 20 - 100 = -80. With the amount at 10 it
			// would be -70.
			assertEquals("Insufficient funds on the account", press(hf, "Delete", null));
			fill(hf, "fltSumma", "10");
			assertEquals("Insufficient funds on the account", press(hf, "Save", null));
			// moved to the deposit, the income would leave the card 80 short
			fill(hf, "fltSumma", "100", "cbAccount", "Deposit");
			assertEquals("Insufficient funds on the account", press(hf, "Save", null));
			// a change is checked with the values edited, not the ones stored
			JComboBox<?> category = hf.find(JComboBox.class, "cbCategory");
			hf.edt(() -> category.setSelectedIndex(0));
			assertEquals("Field \"Category\" must not be empty", press(hf, "Save", null));
		}
		// Every refused change left the stored income as it was.
		assertEquals(List.of(List.of("1", "100.00", "1")), hf.query("select id, summa, account_id from jbt_hfincome"));
	}

	@Test
	public void incomeMovedMonthsLaterCheckedInEveryMonth() throws Exception {
		// 10 and 100 came to the card last month, and 80 went on to the deposit this month
		LocalDate month = OPEN.plusMonths(1);
		// Income ids 1 and 2.
		String[] small = IncomeTest.income(1, 1, OPEN.plusDays(2), 10), big = IncomeTest.income(2, 1, OPEN.plusDays(4), 100);
		String[] transfer = TransferTest.transfer(1, 1, 2, month.plusDays(5), 80);
		HfSession hf = new HfSession(IncomeTest.seed(small[0], small[1], big[0], big[1], transfer[0], transfer[1], transfer[2]));
		try (hf) {
			hf.click("toolbar.incomek");
			// the 100 next month: this month's transfer would leave the card short
			select(hf, 0);
			// On the card this month, 10 in and 80 out would leave -70 until the moved 100
			// arrives.
			fill(hf, "dtDate", ui(month.plusMonths(1).plusDays(3)));
			assertEquals("Insufficient funds on the account", press(hf, "Save", null));
			// On the 2nd day, before the transfer on the 5th, the card holds 110 and keeps 30
			// afterwards.
			fill(hf, "dtDate", ui(month.plusDays(2)));
			assertEquals("Record updated", press(hf, "Save", null));
		}
		assertEquals(List.of(List.of("2", month.plusDays(2).toString())), hf.query("select id, data from jbt_hfincome where id = 2"));
	}
}
