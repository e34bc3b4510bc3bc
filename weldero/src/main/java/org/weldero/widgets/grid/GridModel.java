/*
 * Holds a grid's rows as Object arrays, with the column classes and names fixed at construction.
 * Every change goes through a method that fires the matching table event, so the JTable repaints
 * only the affected rows. checkColumn, set from the same package, picks the one editable column,
 * and setValueAt writes edits straight into the stored row array.
 */
package org.weldero.widgets.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model holding the rows of a grid; only the checkbox column is editable.
 */
public class GridModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final Class<?>[] columnClass;
	private final String[] columnNames;
	/**
	 * Each element is one row; getValueAt indexes it directly, so an array shorter than the column
	 * count throws for the missing columns.
	 */
	private final List<Object[]> rows = new ArrayList<Object[]>();
	// index of the checkbox column, -1 = none
	int checkColumn = -1;

	GridModel(Class<?>[] columnClass, String[] columnNames) {
		this.columnClass = columnClass;
		this.columnNames = columnNames;
	}

	/**
	 * @param data - the new rows; null clears the model
	 */
	public void setTableData(Object[][] data) {
		rows.clear();
		if (data != null) {
			rows.addAll(Arrays.asList(data));
		}
		fireTableDataChanged();
	}

	void insertRow(int row, Object[] record) {
		// Valid indexes run from 0 to the row count; with 3 rows, inserting at 3 appends.
		rows.add(row, record);
		fireTableRowsInserted(row, row);
	}

	void setRow(int row, Object[] record) {
		rows.set(row, record);
		fireTableRowsUpdated(row, row);
	}

	void removeRow(int row) {
		rows.remove(row);
		fireTableRowsDeleted(row, row);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return columnClass[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		return rows.get(row)[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == checkColumn;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		rows.get(row)[column] = value;
		// The event names this single row and column, which a listener can read to see which cell
		// changed.
		fireTableCellUpdated(row, column);
	}
}
