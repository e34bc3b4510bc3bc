package org.weldero.widgets.grid;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A table of records with localized headers.
 */
public interface IGrid {

	/**
	 * @return the component to put into a container
	 */
	Component asWidget();

	/**
	 * @return the table inside the widget
	 */
	JTable getTable();

	/**
	 * @param align - SwingConstants alignment per column
	 */
	void setColumnsAlign(Integer[] align);

	/**
	 * @param width - preferred width per column
	 */
	void setColumnsWidth(int[] width);

	/**
	 * Whether the user may drag columns to new positions.
	 */
	void setReorderingAllowed(boolean allowed);

	/**
	 * Draws the header cells with a raised border.
	 */
	void drawTableHeaderRaised();

	/**
	 * @param props - header texts by column key
	 */
	void setLocale(Properties props);

	/**
	 * Sets the renderer for all columns of that class, replacing their per-column renderers.
	 */
	void setDefaultRenderer(Class<?> columnClass, TableCellRenderer renderer);

	/**
	 * Makes a Boolean column clickable.
	 * @param callback - told about every toggled row
	 * @param column - index of the checkbox column
	 */
	void addCheckBoxEditor(ICheckBoxCallback callback, int column);

	/**
	 * @return indexes of the rows whose checkbox is set
	 */
	int[] getCheckedRows();

	/**
	 * Appends the record as the last row.
	 */
	void addRecord(Object[] record);

	/**
	 * @param records - the new rows, replacing all present ones (null empties the grid)
	 */
	void addRecords(Object[][] records);

	/**
	 * Replaces the values of the row at that index.
	 */
	void updateRecord(int row, Object[] record);

	/**
	 * A negative row is ignored.
	 */
	void delRecord(int row);
}
