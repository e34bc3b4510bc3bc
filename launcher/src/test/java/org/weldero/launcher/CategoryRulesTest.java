/*
 * Checks the category desk's messages and combo lists, using CategoryJobsTest's helpers. The empty
 * checks come in the order Name, Type, Unit. A name is refused only with a type and unit it
 * already has: Mom's with Bank is refused a second time, while Mom's with Cash is saved. Each type
 * brings its own unit list on the form and in the filter. The last entry of each list must survive
 * a save and a fresh session.
 */
package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.weldero.launcher.CategoryJobsTest.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The rules the category jobs rest on: the empty and duplicate checks, and the type and unit lists.
 */
public class CategoryRulesTest {

	private static final String EMPTY = "Field \"%s\" must not be empty";
	private static final String DOUBLED = "A record with this Name already exists";

	@Test
	public void emptyAndDuplicateChecks() throws Exception {
		HfSession hf = new HfSession();
		JTable table = open(hf);
		// A name of one space counts as empty.
		assertEquals(String.format(EMPTY, "Name"), add(hf, " ", 1, 2, ""));
		// The apostrophe in the name is kept through save and reload, as names and the final query
		// show.
		assertEquals(String.format(EMPTY, "Type"), add(hf, "Mom's", 0, 0, ""));
		assertEquals(String.format(EMPTY, "Unit"), add(hf, "Mom's", 1, 0, ""));
		add(hf, "Mom's", 1, 2, "");
		assertEquals(DOUBLED, add(hf, "Mom's", 1, 2, ""));
		add(hf, "Mom's", 1, 1, "");
		assertEquals(List.of("Mom's", "Mom's"), names(hf, table));

		// the same checks when a picked category is saved; the category itself is no duplicate
		pick(hf, table, 1);
		fill(hf, "Mom's", 1, 2, "");
		assertEquals(DOUBLED, press(hf, "Save"));
		fill(hf, "", 1, 1, "");
		assertEquals(String.format(EMPTY, "Name"), press(hf, "Save"));
		fill(hf, "Mom's", 1, 1, "changed");
		// The exact text carries an html prefix, which is why CategoryJobsTest checks with
		// contains.
		assertEquals("<html><span style=\"font-weight:normal\">Record updated", press(hf, "Save"));
		hf.close();
		// Worked result: row 1 is stored with unit 1 (Bank), and the edited row keeps unit 0
		// (Cash).
		assertEquals(List.of(List.of("Mom's", "1"), List.of("Mom's", "0")), hf.query("select name, unit from jbt_hfcategories order by id"));
	}

	/**
	 * The items are read inside edt and returned as their captions.
	 */
	private static List<String> items(HfSession hf, String combo) throws Exception {
		JComboBox<?> cb = hf.find(JComboBox.class, combo);
		List<String> items = new ArrayList<>();
		hf.edt(() -> {
			for (int i = 0; i < cb.getItemCount(); i++)
				items.add(String.valueOf(cb.getItemAt(i)));
		});
		return items;
	}

	@Test
	public void typeAndUnitLists() throws Exception {
		List<String> incomes = List.of("", "Cash", "Bank", "E-money", "Transfer", "Exchange");
		List<String> costs = List.of("", "Flat", "Auto", "Dacha", "Shopping", "Services", "Rest", "Other");
		HfSession hf = new HfSession();
		open(hf);
		assertEquals(List.of("", "Income", "Cost"), items(hf, "comboType"));
		assertEquals(List.of("", "Income", "Cost"), items(hf, "filterType"));
		// The form's unit list stays empty until a type is chosen.
		assertEquals(List.of(), items(hf, "comboUnit"));
		fill(hf, "x", 1, 0, "");
		assertEquals(incomes, items(hf, "comboUnit"));
		fill(hf, "x", 2, 0, "");
		assertEquals(costs, items(hf, "comboUnit"));
		JComboBox<?> filterType = hf.find(JComboBox.class, "filterType");
		hf.edt(() -> filterType.setSelectedIndex(2));
		// The filter's unit list follows the filter type in the same way; a blank filter type
		// empties it again.
		assertEquals(costs, items(hf, "filterUnit"));
		hf.edt(() -> filterType.setSelectedIndex(0));
		assertEquals(List.of(), items(hf, "filterUnit"));

		// the last entry of each list is stored as its position and read back as its name
		add(hf, "Garage", 2, 7, "car");
		add(hf, "Swap", 1, 5, "fx");
		hf.close();
		// Worked numbers: Garage, Cost, index 7 "Other" is stored as type 1, unit 6; Swap, Income,
		// index 5 "Exchange" as type 0, unit 4.
		assertEquals(List.of(List.of("1", "6"), List.of("0", "4")), hf.query("select type, unit from jbt_hfcategories order by id"));
		// A new session on the same home reads the stored positions back as names; the grid lists
		// Swap before Garage.
		HfSession again = new HfSession(hf.home);
		JTable table = open(again);
		assertEquals(List.of(List.of("Swap", "Income", "Exchange", "fx", true), List.of("Garage", "Cost", "Other", "car", true)),
				rows(again, table));
		pick(again, table, 1);
		assertEquals("Other", String.valueOf(again.find(JComboBox.class, "comboUnit").getSelectedItem()));
		again.close();
	}

	@Test
	public void addAndDeleteUnderFilter() throws Exception {
		HfSession hf = new HfSession();
		JTable table = open(hf);
		add(hf, "Petrol", 2, 2, "");
		add(hf, "Salary", 1, 2, "");
		add(hf, "Tips", 1, 1, "");
		JComboBox<?> filterType = hf.find(JComboBox.class, "filterType");
		// Under the Income filter the rows are Salary and Tips; row 0, Salary, is deleted, and the
		// two answers take the confirmation and the result box.
		hf.edt(() -> filterType.setSelectedIndex(1));
		hf.edt(hf.button("Apply filter")::doClick);
		pick(hf, table, 0);
		hf.clickLater(hf.button("Delete"));
		hf.answer(null);
		hf.answer(null);
		add(hf, "Gift", 1, 1, "");
		// The category added under the filter is left selected in row 1.
		assertEquals(1, table.getSelectedRow());

		// each remaining row picks its own category
		pick(hf, table, 0);
		assertEquals("Tips", hf.find(JTextField.class, "fldName").getText());
		pick(hf, table, 1);
		assertEquals("Gift", hf.find(JTextField.class, "fldName").getText());
		hf.clickLater(hf.button("Delete"));
		hf.answer(null);
		hf.answer(null);
		hf.close();
		// Salary and Gift are gone, and Petrol, hidden by the filter, is untouched.
		assertEquals(List.of(List.of("Petrol"), List.of("Tips")), hf.query("select name from jbt_hfcategories order by id"));
	}
}
