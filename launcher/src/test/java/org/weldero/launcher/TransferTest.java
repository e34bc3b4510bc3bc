package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.weldero.launcher.IncomeTest.OPEN;
import static org.weldero.launcher.IncomeTest.fill;
import static org.weldero.launcher.IncomeTest.press;
import static org.weldero.launcher.IncomeTest.ui;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A transfer between two accounts of one currency in Felix.
 */
public class TransferTest {

	@Test
	public void transferMovesAmountAndCommission() throws Exception {
		HfSession hf = new HfSession(IncomeTest.seed(IncomeTest.income(1, 1, OPEN.plusDays(4), 1000)));
		try (hf) {
			hf.click("toolbar.incomet");
			fill(hf, "dtDate", ui(OPEN.plusDays(9)), "cbAccount_from", "Card", "cbAccount_to", "Deposit", "fltSumma", "100", "cbCommission", "2.50", "taNote", "Rent");
			assertEquals("Record saved", press(hf, "Add", null));
			assertEquals(List.of(ui(OPEN.plusDays(9)) + " Card Deposit 100.00 Rent"), IncomeTest.rows(hf));
		}

		LocalDate next = LocalDate.now().withDayOfMonth(1).plusMonths(1);
		assertEquals(List.of(List.of("100.00", "2.50", "1", "2")), hf.query("select summa, commission, account_from_id, account_to_id from jbt_hftransfer"));
		assertEquals(OPEN.plusDays(9) + " -102.50 jbt_hftransfer", IncomeTest.balance(hf, 1).get(2));
		assertEquals(next + " 897.50 ", IncomeTest.balance(hf, 1).get(4));
		assertEquals(List.of(OPEN + " 0.00 ", OPEN.plusDays(9) + " 100.00 jbt_hftransfer", OPEN.plusMonths(1) + " 100.00 ", next + " 100.00 "),
				IncomeTest.balance(hf, 2));
	}
}
