/*
 * Drives References -> Categories in a running session. open shows the desk, and fill sets the
 * whole form in one edt step. press and add click a button and return the message shown, and pick
 * selects a grid row and dispatches a mouse click on it. The tests compare the grid, and after
 * close the jbt_hfcategories table. Type index 1 is Income and 2 is Cost, stored as 0 and 1. Units
 * count from a blank entry, so the stored unit is the index minus one: Salary's unit 2, Bank, is
 * stored as 1.
 */
package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The jobs of References -> Categories (009), through the desk in Felix.
 */
public class CategoryJobsTest {

	/** Opens References -> Categories */
	static JTable open(HfSession hf) throws Exception {
		hf.click("toolbar.references");
		hf.click("btnCategories");
		return hf.find(JTable.class, "tblCategories");
	}

	/**
	 * Fills the record fields; type and unit are combo indexes (0 is the blank entry)
	 */
	static void fill(HfSession hf, String name, int type, int unit, String note) throws Exception {
		// The components are looked up first and then set together in one edt call.
		JTextField fldName = hf.find(JTextField.class, "fldName");
		JComboBox<?> comboType = hf.find(JComboBox.class, "comboType");
		JComboBox<?> comboUnit = hf.find(JComboBox.class, "comboUnit");
		JTextArea taNote = hf.find(JTextArea.class, "taNote");
		JCheckBox chkActive = hf.find(JCheckBox.class, "chkActive");
		hf.edt(() -> {
			fldName.setText(name);
			comboType.setSelectedIndex(type);
			// The unit list follows the chosen type and is empty with no type. A unit index past
			// the list is skipped and leaves the old selection: type 0 with unit 0 has 0 items,
			// and 0 > 0 is false.
			if (comboUnit.getItemCount() > unit)
				comboUnit.setSelectedIndex(unit);
			taNote.setText(note);
			chkActive.setSelected(true);
		});
	}

	/** Clicks the button of that caption and answers the message box it opens */
	static String press(HfSession hf, String button) throws Exception {
		hf.clickLater(hf.button(button));
		return hf.answer(null);
	}

	/** Adds a category through the form and the Add button; returns the message shown */
	static String add(HfSession hf, String name, int type, int unit, String note) throws Exception {
		fill(hf, name, type, unit, note);
		return press(hf, "Add");
	}

	/** Clicks a grid row, as the user picks a category */
	static void pick(HfSession hf, JTable table, int row) throws Exception {
		hf.edt(() -> {
			// The row is selected first, then a single click is dispatched 5 pixels in and 2
			// pixels below the top of the row's first cell.
			table.setRowSelectionInterval(row, row);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					5, table.getCellRect(row, 0, true).y + 2, 1, false));
		});
	}

	/** @return the grid's rows: name, type, unit, note, active */
	static List<List<Object>> rows(HfSession hf, JTable table) throws Exception {
		List<List<Object>> rows = new ArrayList<>();
		// Cells are read inside edt into a list the lambda fills. Values stay objects, so the
		// active column compares as Boolean true.
		hf.edt(() -> {
			for (int r = 0; r < table.getRowCount(); r++) {
				List<Object> row = new ArrayList<>();
				for (int c = 0; c < table.getColumnCount(); c++)
					row.add(table.getValueAt(r, c));
				rows.add(row);
			}
		});
		return rows;
	}

	/** @return the names in the grid */
	static List<Object> names(HfSession hf, JTable table) throws Exception {
		return rows(hf, table).stream().map(row -> row.get(0)).toList();
	}

	@Test
	public void add() throws Exception {
		HfSession hf = new HfSession();
		JTable table = open(hf);
		// The check uses contains, because the message carries an html prefix, as
		// CategoryRulesTest's exact "Record updated" shows.
		assertTrue(add(hf, "Salary", 1, 2, "monthly").contains("Record saved"));
		assertTrue(add(hf, "Petrol", 2, 2, "").contains("Record saved"));
		assertEquals(List.of(List.of("Salary", "Income", "Bank", "monthly", true), List.of("Petrol", "Cost", "Auto", "", true)),
				rows(hf, table));
		hf.close();
		// Petrol's empty note is stored as null. Its unit index 2 in the cost list, Auto, is
		// stored as 1.
		assertEquals(List.of(List.of("1", "Salary", "0", "1", "monthly", "1"), Arrays.asList("2", "Petrol", "1", "1", null, "1")),
				hf.query("select id, name, type, unit, note, active from jbt_hfcategories order by id"));
	}

	@Test
	public void change() throws Exception {
		HfSession hf = new HfSession();
		JTable table = open(hf);
		add(hf, "Salary", 1, 2, "monthly");
		add(hf, "Petrol", 2, 2, "");
		pick(hf, table, 0);
		assertEquals("Salary", hf.find(JTextField.class, "fldName").getText());
		assertEquals("Bank", String.valueOf(hf.find(JComboBox.class, "comboUnit").getSelectedItem()));
		// Unit index 3 of the income list is E-money, stored as 2.
		fill(hf, "Bonus", 1, 3, "yearly");
		assertTrue(press(hf, "Save").contains("Record updated"));
		assertEquals(List.of("Bonus", "Income", "E-money", "yearly", true), rows(hf, table).get(0));
		hf.close();
		assertEquals(List.of(List.of("Bonus", "0", "2", "yearly")),
				hf.query("select name, type, unit, note from jbt_hfcategories where id = 1"));
	}

	@Test
	public void delete() throws Exception {
		HfSession hf = new HfSession();
		JTable table = open(hf);
		add(hf, "Salary", 1, 2, "");
		add(hf, "Petrol", 2, 2, "");
		pick(hf, table, 0);
		hf.clickLater(hf.button("Delete"));
		// The No caption is passed in full, html prefix included, and the grid must keep both
		// rows.
		assertEquals("Delete the record?", hf.answer("<html><span style=\"font-weight:normal\">No"));
		assertEquals(List.of("Salary", "Petrol"), names(hf, table));
		hf.clickLater(hf.button("Delete"));
		// This time the confirmation is answered with null and the deletion goes ahead; the next
		// answer reads the result box.
		assertEquals("Delete the record?", hf.answer(null));
		assertTrue(hf.answer(null).contains("Record deleted"));
		assertEquals(List.of("Petrol"), names(hf, table));
		hf.close();
		assertEquals(List.of(List.of("Petrol")), hf.query("select name from jbt_hfcategories"));
	}

	@Test
	public void filter() throws Exception {
		HfSession hf = new HfSession();
		JTable table = open(hf);
		add(hf, "Salary", 1, 2, "");
		add(hf, "Tips", 1, 1, "");
		add(hf, "Petrol", 2, 2, "");
		JComboBox<?> type = hf.find(JComboBox.class, "filterType");
		JComboBox<?> unit = hf.find(JComboBox.class, "filterUnit");
		// Type index 1 (Income) keeps Salary and Tips; adding unit index 2 (Bank) narrows the list
		// to Salary.
		hf.edt(() -> type.setSelectedIndex(1));
		hf.edt(hf.button("Apply filter")::doClick);
		assertEquals(List.of("Salary", "Tips"), names(hf, table));
		hf.edt(() -> unit.setSelectedIndex(2));
		hf.edt(hf.button("Apply filter")::doClick);
		assertEquals(List.of("Salary"), names(hf, table));
		pick(hf, table, 0);
		assertEquals("Salary", hf.find(JTextField.class, "fldName").getText());
		// Reset shows every category again, sets the type filter back to blank and empties the
		// form.
		hf.edt(hf.button("Reset filter")::doClick);
		assertEquals(List.of("Salary", "Tips", "Petrol"), names(hf, table));
		assertEquals(0, type.getSelectedIndex());
		assertEquals("", hf.find(JTextField.class, "fldName").getText());

		// the connect event again under a filter: the reloaded list is shown whole, and each row
		// picks its own category; a reload that finds no category leaves no row
		hf.edt(() -> type.setSelectedIndex(1));
		hf.edt(hf.button("Apply filter")::doClick);
		AccountJobsTest.reconnect(hf);
		assertEquals(List.of("Tips", "Salary", "Petrol"), names(hf, table));
		pick(hf, table, 0);
		assertEquals("Tips", hf.find(JTextField.class, "fldName").getText());
		AccountJobsTest.reconnect(hf, "delete from jbt_hfcategories");
		assertEquals(List.of(), names(hf, table));
		hf.close();
	}
}
