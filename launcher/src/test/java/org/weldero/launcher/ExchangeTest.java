/*
 * Tests the currency exchange desk and the transfer desk against a database seeded with one income
 * of 1000. Each test runs the UI inside try-with-resources, so the program is stopped before the
 * queries after the block read the database directly. The middle test also seeds two exchanges and
 * their jbt_hftranstotal rows by hand, then checks that edits leaving an account short are
 * refused.
 */
package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.weldero.launcher.IncomeTest.OPEN;
import static org.weldero.launcher.IncomeTest.fill;
import static org.weldero.launcher.IncomeTest.press;
import static org.weldero.launcher.IncomeTest.select;
import static org.weldero.launcher.IncomeTest.ui;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A currency exchange between accounts of two currencies in Felix, and the date and currency
 * checks of the exchanges and the transfers.
 */
public class ExchangeTest {

	@Test
	public void exchangeStoresBothAmountsAndRate() throws Exception {
		HfSession hf = new HfSession(IncomeTest.seed(IncomeTest.income(1, 1, OPEN.plusDays(4), 1000)));
		try (hf) {
			hf.click("toolbar.incomex");
			// 300 from Card buys 3.50 Dollars; 300 / 3.50 = 85.714..., entered as the rate 85.71.
			fill(hf, "dtDate", ui(OPEN.plusDays(9)), "cbAccount_from", "Card", "cbAccount_to", "Dollars",
					"fltSumma_from", "300", "fltSumma_to", "3.50", "cbCommission", "1", "fltExchange", "85.71");
			assertEquals("Record saved", press(hf, "Add", null));
			assertEquals(List.of(ui(OPEN.plusDays(9)) + " Card Dollars 300.00 3.50 85.71"), IncomeTest.rows(hf));
		}

		LocalDate next = LocalDate.now().withDayOfMonth(1).plusMonths(1);
		// The rate is stored with four decimals, 85.7100; account ids 1 and 3 are Card and
		// Dollars.
		assertEquals(List.of(List.of("300.00", "3.50", "1.00", "85.7100", "1", "3")),
				hf.query("select summa_from, summa_to, commission, exchange, account_from_id, account_to_id from jbt_hfexchange"));
		// Card's 1000 less 300 and the commission of 1 leaves 699.00 from the next month on.
		assertEquals(next + " 699.00 ", IncomeTest.balance(hf, 1).get(4));
		assertEquals(next + " 3.50 ", IncomeTest.balance(hf, 3).get(3));
	}

	@Test
	public void changesCheckedOnTheAccountsAndMonthsThatLose() throws Exception {
		// last month 300 of the card's 1000 bought 3.50 dollars, and 2 of them were sold again
		String row = "insert into jbt_hftranstotal (id, data, summa, account_id, trans_id, trans_tbl) values (%d, '%s', %s, %d, %d, 'jbt_hfexchange')";
		// Each exchange gets two total rows sharing its trans_id: a negative one on the source
		// account and a positive one on the target.
		String exchange = "insert into jbt_hfexchange (id, data, summa_from, summa_to, commission, exchange, account_from_id, account_to_id) values (%d, '%s', %s, %s, 0, 0, %d, %d)";
		String[] income = IncomeTest.income(1, 1, OPEN.plusDays(4), 1000);
		// Exchange 1 turns 300 of account 1 into 3.5 on account 3 on day 9; exchange 2 sells 2 of
		// them for 170 on day 14.
		HfSession hf = new HfSession(IncomeTest.seed(income[0], income[1],
				String.format(exchange, 1, OPEN.plusDays(9), 300, 3.5, 1, 3),
				String.format(row, 3001, OPEN.plusDays(9), -300, 1, 1), String.format(row, 3002, OPEN.plusDays(9), 3.5, 3, 1),
				String.format(exchange, 2, OPEN.plusDays(14), 2, 170, 3, 1),
				String.format(row, 3003, OPEN.plusDays(14), -2, 3, 2), String.format(row, 3004, OPEN.plusDays(14), 170, 1, 2)));
		try (hf) {
			hf.click("toolbar.incomex");
			// the 300 taken from the deposit, which had nothing
			select(hf, 1);
			fill(hf, "cbAccount_from", "Deposit");
			assertEquals("Insufficient funds on the account", press(hf, "Save", null));
			// the dollars bought a month later: 2 of them were sold before
			select(hf, 1);
			// Moved a month later, exchange 1 no longer covers the sale on day 14, so account 3
			// would fall to 0 - 2 = -2.
			fill(hf, "dtDate", ui(OPEN.plusMonths(1).plusDays(3)));
			assertEquals("Insufficient funds on the account", press(hf, "Save", null));
			// a filter applied and reset again
			hf.edt(hf.button("Apply filter")::doClick);
			hf.edt(hf.button("Reset filter")::doClick);
			assertEquals(2, IncomeTest.rows(hf).size());
		}
		// Both refused saves leave the two exchanges exactly as seeded.
		assertEquals(List.of(List.of("1", OPEN.plusDays(9).toString(), "1", "3"), List.of("2", OPEN.plusDays(14).toString(), "3", "1")),
				hf.query("select id, data, account_from_id, account_to_id from jbt_hfexchange order by id"));
	}

	@Test
	public void dateAndCurrenciesChecked() throws Exception {
		HfSession hf = new HfSession(IncomeTest.seed(IncomeTest.income(1, 1, OPEN.plusDays(4), 1000)));
		try (hf) {
			// With no date the date check fires first, and only then is the currency rule applied.
			hf.click("toolbar.incomet");
			fill(hf, "cbAccount_from", "Card", "cbAccount_to", "Dollars", "fltSumma", "100");
			assertEquals("Field \"Date\" must not be empty", press(hf, "Add", null));
			fill(hf, "dtDate", ui(OPEN.plusDays(9)));
			// A transfer needs one currency on both sides, and Card and Dollars differ.
			assertEquals("The accounts have different currencies", press(hf, "Add", null));
			hf.click("toolbar.incomex");
			fill(hf, "cbAccount_from", "Card", "cbAccount_to", "Deposit", "fltSumma_from", "100", "fltSumma_to", "100");
			assertEquals("Field \"Date\" must not be empty", press(hf, "Add", null));
			fill(hf, "dtDate", ui(OPEN.plusDays(9)));
			// An exchange needs two currencies, and Card and Deposit share one.
			assertEquals("The accounts have the same currency", press(hf, "Add", null));
		}
		// sysibm.sysdummy1 is Derby's one-row table, so a single row holds both counts; zeros show
		// that no refused Add was stored.
		assertEquals(List.of(List.of("0", "0")), hf.query("select (select count(*) from jbt_hftransfer), (select count(*) from jbt_hfexchange) from sysibm.sysdummy1"));
	}
}
