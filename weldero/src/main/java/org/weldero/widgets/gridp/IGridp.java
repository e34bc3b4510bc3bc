package org.weldero.widgets.gridp;

import java.awt.Component;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JTable;

/**
 * A table of records shown page by page, with a paginator below it.
 */
public interface IGridp {

	/**
	 * @return the component to put into a container
	 */
	Component asWidget();

	/**
	 * @return the table inside the widget
	 */
	JTable getTable();

	/**
	 * @param name - name of the table and of the paginator
	 */
	void setGridName(String name);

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
	 * @param locale - the current language
	 * @param props - header texts by column key
	 */
	void setLocale(Locale locale, Properties props);

	/**
	 * @return the paging state shown by the paginator
	 */
	PaginatorConfig getPaginatorConfig();

	/**
	 * Inserts the record at index row, which may run from 0 to the row count.
	 */
	void addRecord(int row, Object[] record);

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
