package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.weldero.launcher.CostJobsTest.OPEN;
import static org.weldero.launcher.CostJobsTest.add;
import static org.weldero.launcher.CostJobsTest.clickRow;
import static org.weldero.launcher.CostJobsTest.months;
import static org.weldero.launcher.CostJobsTest.press;
import static org.weldero.launcher.CostJobsTest.set;
import static org.weldero.launcher.CostJobsTest.start;
import static org.weldero.launcher.CostJobsTest.text;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The rules the cost jobs rest on: the balance rows of jbt_hftranstotal, the fuel row of an auto
 * cost, and the checks of the fields, the opening date and the funds.
 */
public class CostRulesTest {

	/** A cost moved to another month, within its month and to another account keeps every balance */
	@ParameterizedTest
	@ValueSource(strings = { "btnAuto", "btnRest" })
	public void balanceRows(String unit) throws Exception {
		// One balance row per cost, rewritten on every save: a move to another month, a later day
		// or another account changes that row and adds none.
		HfSession hf = start(unit);
		add(hf, unit, OPEN.plusMonths(1).plusDays(5), "Card", "100");
		save(hf, 0, "dtDate", text(OPEN.plusDays(5)));
		save(hf, 0, "dtDate", text(OPEN.plusDays(9)));
		save(hf, 0, "cbAccount", "Wallet");
		hf.close();

		// The row follows the last save: the day, the amount as a negative, and the wallet as
		// account 2.
		assertEquals(List.of(List.of(OPEN.plusDays(9).toString(), "-100.00", "2")),
				hf.query("select data, summa, account_id from jbt_hftranstotal where trans_tbl = 'jbt_hfcost'"));
		// The card gets its 1000.00 back in every month. The wallet is 100 lower in every month
		// after the opening row.
		assertEquals(List.of("0.00", "1000.00", "1000.00", "1000.00"), months(hf, 1));
		assertEquals(List.of("0.00", "900.00", "900.00", "900.00"), months(hf, 2));
	}

	/** The fuel row has the id of its cost, stays through a change of the cost and goes with it */
	@Test
	public void fuelRow() throws Exception {
		HfSession hf = start("btnAuto");
		set(hf, "dblOil_price", "50", "dblOil_value", "20", "intOdometer", "1000");
		// Only this first cost carries fuel fields. The second is added with them emptied, so it
		// has no fuel row.
		add(hf, "btnAuto", OPEN.plusDays(5), "Card", "100");
		set(hf, "dblOil_price", "", "dblOil_value", "", "intOdometer", "");
		add(hf, "btnAuto", OPEN.plusDays(6), "Card", "30");
		// Row 1 is the cost added first, so the grid lists the newer cost above it.
		clickRow(hf, 1);
		assertEquals("20.00", hf.find(JTextComponent.class, "dblOil_value").getText());
		// A change of the amount alone must keep the fuel row.
		save(hf, 1, "fltSumma", "110");
		clickRow(hf, 0);
		// Row 0 shows empty fuel fields, so nothing is carried over from the row shown before.
		assertEquals("", hf.find(JTextComponent.class, "intOdometer").getText());
		clickRow(hf, 1);
		assertEquals("1000", hf.find(JTextComponent.class, "intOdometer").getText());
		hf.clickLater(hf.button("Delete"));
		hf.answer("Yes");
		assertEquals("Record deleted", hf.answer(null));
		hf.close();

		// Deleting the cost took its fuel row from jbt_hfcosta with it.
		assertEquals("0", hf.query("select count(*) from jbt_hfcosta").get(0).get(0));
		assertEquals(List.of(List.of("2", "30.00")), hf.query("select id, summa from jbt_hfcost"));
	}

	/** Empty fields, a date before the opening and a cost beyond the funds are refused */
	@Test
	public void checks() throws Exception {
		HfSession hf = start("btnRest");
		// With every field empty the date is reported first.
		assertEquals("Field \"Date\" must not be empty", refused(hf, "Add"));
		set(hf, "dtDate", text(OPEN.plusDays(5)));
		assertEquals("Field \"Account\" must not be empty", refused(hf, "Add"));
		// a typed text is no account
		type(hf, "cbAccount", "Nowhere");
		// Text typed into the combo without picking an item still counts as no account.
		assertEquals("Field \"Account\" must not be empty", refused(hf, "Add"));
		set(hf, "cbAccount", "Card");
		assertEquals("Field \"Category\" must not be empty", refused(hf, "Add"));
		// the fields emptied, an account chosen and no date
		press(hf, "Reset filter");
		set(hf, "cbAccount", "Card");
		// After the reset the date is reported again, although an account is chosen.
		assertEquals("Field \"Date\" must not be empty", refused(hf, "Add"));
		set(hf, "cbCategory", "Hotel", "dtDate", text(OPEN.minusDays(1)));
		// The opening date is checked only once every field is filled.
		assertEquals("The date is earlier than the account opening date", refused(hf, "Add"));

		// 1000.00 in each account: 1000.01 is too much, and so is 200.00 before 900.00 next month
		String funds = "Insufficient funds on the account";
		set(hf, "dtDate", text(OPEN.plusDays(5)), "fltSumma", "1000.01");
		// 1000.01 is one cent over the card's 1000.00.
		assertEquals(funds, refused(hf, "Add"));
		add(hf, "btnRest", OPEN.plusMonths(1).plusDays(5), "Card", "900");
		set(hf, "dtDate", text(OPEN.plusDays(5)), "fltSumma", "200");
		// 200 now and 900 next month would leave the card at 1000 - 200 - 900 = -100.
		assertEquals(funds, refused(hf, "Add"));
		add(hf, "btnRest", OPEN.plusDays(5), "Wallet", "200");
		clickRow(hf, 1);
		set(hf, "fltSumma", "1000.01");
		// Row 1 is the 900 on the card. Raising it to 1000.01 overdraws the card.
		assertEquals(funds, refused(hf, "Save"));
		clickRow(hf, 1);
		set(hf, "cbAccount", "Wallet");
		// Moving the 900 to the wallet, which has 1000 - 200 = 800, overdraws the wallet.
		assertEquals(funds, refused(hf, "Save"));
		clickRow(hf, 1);
		set(hf, "cbCategory", "");
		assertEquals("Field \"Category\" must not be empty", refused(hf, "Save"));
		// two equal costs of one day both count: 800.00 next month less 2 x 300.00 leaves too little for a third
		add(hf, "btnRest", OPEN.plusMonths(3).plusDays(4), "Wallet", "300");
		// Two costs with the same day, account and amount are both stored.
		add(hf, "btnRest", OPEN.plusMonths(3).plusDays(4), "Wallet", "300");
		set(hf, "fltSumma", "300");
		// 800 - 2 x 300 = 200 is left, too little for a third 300.
		assertEquals(funds, refused(hf, "Add"));
		hf.close();

		assertEquals(List.of(List.of("900.00", "1"), List.of("200.00", "2"), List.of("300.00", "2"), List.of("300.00", "2")),
				hf.query("select summa, account_id from jbt_hfcost order by id"));
		assertEquals(List.of("0.00", "1000.00", "100.00", "100.00"), months(hf, 1));
		assertEquals(List.of("0.00", "800.00", "800.00", "800.00"), months(hf, 2));
	}

	/** Changes the field of the selected cost and saves it */
	private static void save(HfSession hf, int row, String field, String value) throws Exception {
		// Clicking the row loads its stored values into the fields before the one field is
		// changed.
		clickRow(hf, row);
		set(hf, field, value);
		// Clicked later, because Save opens a modal message box that would block a click made
		// through edt.
		hf.clickLater(hf.button("Save"));
		assertEquals("Record updated", hf.answer(null));
	}

	/** Types the text into the editable combo and leaves it, as Enter or a click elsewhere does */
	private static void type(HfSession hf, String name, String text) throws Exception {
		// Setting the editor text alone selects nothing. The action event commits the text the way
		// Enter does.
		JComboBox<?> box = hf.find(JComboBox.class, name);
		hf.edt(() -> {
			((JTextComponent) box.getEditor().getEditorComponent()).setText(text);
			box.actionPerformed(new ActionEvent(box.getEditor(), ActionEvent.ACTION_PERFORMED, ""));
		});
	}

	/**
	 * Returns the message of the box that the click opens, and closes the box with its first
	 * option.
	 */
	private static String refused(HfSession hf, String button) throws Exception {
		hf.clickLater(hf.button(button));
		return hf.answer(null);
	}
}
