/*
 * Lists bank incomes a page at a time and narrows them by account, category and date, checked
 * through the Felix UI against seeded rows. The session shrinks the page size to two records so
 * that five incomes fill three pages. It then drives the filter controls with IncomeTest's
 * helpers, one condition after another. The filtered helper presses "Apply filter" before it reads
 * the grid, and pages reads the paginator's label from the incomes panel.
 */
package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.weldero.launcher.IncomeTest.OPEN;
import static org.weldero.launcher.IncomeTest.fill;
import static org.weldero.launcher.IncomeTest.rows;
import static org.weldero.launcher.IncomeTest.ui;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The bank incomes' filter and paging in Felix.
 */
public class IncomeFilterTest {

	@Test
	public void filterNarrowsAndResetsPagesTurn() throws Exception {
		// five incomes on the 2nd to 6th of last month, to Deposit and Card in turn, Salary then Bonus
		List<String> sql = new ArrayList<>();
		// Income i falls on OPEN plus i days with amount i*10, on account i%2+1 (Deposit for odd
		// i, Card for even i) and category Salary for i up to 3, Bonus for 4 and 5.
		for (int i = 1; i <= 5; i++)
			sql.add(String.format("insert into jbt_hfincome (id, unit, data, summa, account_id, category_id) values (%d, 1, '%s', %d, %d, %d)",
					i, OPEN.plusDays(i), i * 10, i % 2 + 1, i < 4 ? 1 : 2));
		File home = IncomeTest.seed(sql.toArray(new String[0]));
		Path ini = home.toPath().resolve("hf.ini");
		// Cutting the page to two records spreads the five incomes over three pages; this relies
		// on the ini file holding "page.records=18" as written.
		Files.writeString(ini, Files.readString(ini).replace("page.records=18", "page.records=2"));
		HfSession hf = new HfSession(home);
		try (hf) {
			hf.click("toolbar.incomek");
			// The grid lists the newest income first, so page 1 holds the 6th and 5th, as the next
			// assertion shows.
			assertEquals("1 / 3", pages(hf));
			assertEquals(List.of(ui(OPEN.plusDays(5)) + " Deposit Bonus 50.00 null", ui(OPEN.plusDays(4)) + " Card Bonus 40.00 null"), rows(hf));
			hf.edt(hf.button(">")::doClick);
			assertEquals(List.of(ui(OPEN.plusDays(3)) + " Deposit Salary 30.00 null", ui(OPEN.plusDays(2)) + " Card Salary 20.00 null"), rows(hf));
			hf.edt(hf.button(">>")::doClick);
			assertEquals("3 / 3", pages(hf));
			assertEquals(List.of(ui(OPEN.plusDays(1)) + " Deposit Salary 10.00 null"), rows(hf));

			// Filtering from page 3 leaves Card's two incomes on a single page, so the filter also
			// sends the grid back to page 1.
			fill(hf, "cbFilter_account", "Card");
			assertEquals(List.of("40.00", "20.00"), filtered(hf));
			assertEquals("1 / 1", pages(hf));
			// The empty string picks the combo's blank entry, which clears that condition.
			fill(hf, "cbFilter_account", "", "cbFilter_category", "Bonus");
			assertEquals(List.of("50.00", "40.00"), filtered(hf));
			// The date bounds are inclusive, so the 3rd and 4th both stay in.
			fill(hf, "cbFilter_category", "", "dtFilter_from", ui(OPEN.plusDays(2)), "dtFilter_to", ui(OPEN.plusDays(3)));
			assertEquals(List.of("30.00", "20.00"), filtered(hf));
			// The date fields from the step before still apply, so Deposit narrows them to the
			// single income of 30.
			fill(hf, "cbFilter_account", "Deposit");
			assertEquals(List.of("30.00"), filtered(hf));

			hf.edt(hf.button("Reset filter")::doClick);
			assertEquals("1 / 3", pages(hf));
			assertEquals(2, rows(hf).size());
		}
	}

	/** @return the amounts of the grid once the filter is applied */
	private static List<String> filtered(HfSession hf) throws Exception {
		hf.edt(hf.button("Apply filter")::doClick);
		List<String> amounts = new ArrayList<>();
		for (String row : rows(hf))
			amounts.add(row.split(" ")[3]);
		return amounts;
	}

	/** @return the paginator's "page / pages" */
	private static String pages(HfSession hf) {
		// The paginator's "page / pages" label is the third child of the incomes panel.
		return ((JLabel) hf.find(JPanel.class, "tblIncomes").getComponent(2)).getText();
	}
}
