/*
 * Presses Add or Save on the Bank and E-money leaves and reads the message each refusal shows,
 * using AccountJobsTest's helpers and its NOW. The empty checks run in the order Account,
 * Currency, Opening date, Bank, and each field is filled only after its message appears. After
 * close, the database must hold only what was saved.
 */
package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.weldero.launcher.AccountJobsTest.NOW;
import static org.weldero.launcher.AccountJobsTest.SHOWN;
import static org.weldero.launcher.AccountJobsTest.fill;
import static org.weldero.launcher.AccountJobsTest.pick;
import static org.weldero.launcher.AccountJobsTest.type;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules of the Bank and E-money leaves in Felix: the checks before an account is saved, and
 * the refusals for an account that transactions use.
 */
public class AccountRulesTest {
	/**
	 * Must match exactly, including the space and newline between its two sentences.
	 */
	private static final String USED = "The operation is impossible \nThe account is used in transactions (it cannot be changed or deleted)";

	@Test
	public void emptyAndDoubledFieldsSaveNothing() throws Exception {
		HfSession hf = new HfSession();
		hf.click("toolbar.accounts");
		hf.click("btnBank");
		// Each Add is refused until the next field is filled, which shows the order in which the
		// checks run.
		assertEquals("Field \"Account\" must not be empty", add(hf));
		type(hf, "tfName", "Salary");
		assertEquals("Field \"Currency\" must not be empty", add(hf));
		pick(hf, "cbCurrencies", "USD");
		assertEquals("Field \"Opening date\" must not be empty", add(hf));
		type(hf, "dtOpening", NOW.format(SHOWN));
		assertEquals("Field \"Bank\" must not be empty", add(hf));
		type(hf, "tfBank", "First bank");
		assertEquals("Record saved", add(hf));
		// A second Add of the same form is refused, since Salary now exists.
		assertEquals("A record with this Account already exists", add(hf));

		// e-money has no bank field, and the names of all kinds of accounts are one list
		hf.click("btnEmoney");
		fill(hf, "Salary", "USD", NOW, "");
		assertEquals("A record with this Account already exists", add(hf));
		hf.close();

		// The refused adds leave one account and its two monthly rows, this month and next.
		assertEquals(List.of(List.of("1")), hf.query("select count(*) from jbt_hfaccounts"));
		assertEquals(AccountJobsTest.months("Salary", NOW), AccountJobsTest.monthRows(hf));
		assertEquals(List.of(List.of("2")), hf.query("select count(*) from jbt_hftranstotal"));
	}

	@Test
	public void usedAccountKeepsCurrencyAndOpening() throws Exception {
		LocalDate opened = NOW.minusMonths(1);
		// The second statement records an income on the account (trans_id 1, trans_tbl
		// jbt_hfincome), and from then on changes to currency and opening are refused.
		HfSession hf = AccountJobsTest.seeded(AccountJobsTest.account(1, "Salary", "bank", 2, opened),
				new String[] { "insert into jbt_hftranstotal values (1, '" + NOW + "', 100, 1, 1, 'jbt_hfincome')" });
		hf.click("toolbar.accounts");
		hf.click("btnBank");
		hf.clickRow("tblAccounts", 0);
		pick(hf, "cbCurrencies", "EUR");
		assertEquals(USED, save(hf));
		pick(hf, "cbCurrencies", "USD");
		// An earlier opening is refused as well. Once currency and opening are back to their
		// stored values, the note alone is saved.
		type(hf, "dtOpening", opened.minusMonths(1).format(SHOWN));
		assertEquals(USED, save(hf));
		type(hf, "dtOpening", opened.format(SHOWN));
		type(hf, "taNote", "still mine");
		assertEquals("Record updated", save(hf));
		hf.clickLater(hf.button("Delete"));
		assertEquals(USED, hf.answer(null));
		hf.close();

		assertEquals(List.of(List.of("Salary", opened.toString(), "2", "still mine")),
				hf.query("select name, opening, currency_id, note from jbt_hfaccounts"));
		// Worked count: three monthly rows (last month, this month, next month) plus the income
		// row make 4.
		assertEquals(List.of(List.of("4")), hf.query("select count(*) from jbt_hftranstotal"));
	}

	private static String add(HfSession hf) throws Exception {
		hf.clickLater(hf.button("Add"));
		return hf.answer(null);
	}

	private static String save(HfSession hf) throws Exception {
		hf.clickLater(hf.button("Save"));
		return hf.answer(null);
	}
}
