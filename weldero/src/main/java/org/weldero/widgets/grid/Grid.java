package org.weldero.widgets.grid;

import java.awt.Component;
import java.util.Properties;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A JTable in a scroll pane. Cells are read-only except a checkbox column; one row is selectable
 * at a time. The headers start as the column names and are translated by setLocale through the
 * column keys.
 */
public class Grid implements IGrid {

	private final Class<?>[] columnClass;
	private final String[] columnKeys;
	private final GridModel model;
	private final JTable table;
	private final JScrollPane scrollPane;

	/**
	 * @param columnClass - class of each column
	 * @param columnNames - header texts, also used as resource keys
	 */
	public Grid(Class<?>[] columnClass, String[] columnNames) {
		// The names double as keys, so setLocale looks up the initial header texts themselves.
		this(columnClass, columnNames, columnNames);
	}

	/**
	 * @param columnClass - class of each column
	 * @param columnNames - header texts until setLocale
	 * @param columnKeys - resource keys of the headers
	 */
	public Grid(Class<?>[] columnClass, String[] columnNames, String[] columnKeys) {
		this.columnClass = columnClass;
		this.columnKeys = columnKeys;
		// The model gets the display names; columnKeys are used only by setLocale.
		model = new GridModel(columnClass, columnNames);
		table = new JTable(model);
		// Only one row can be selected; checked rows are the way to mark several.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane = new JScrollPane(table);
	}

	public Component asWidget() {
		return scrollPane;
	}

	public JTable getTable() {
		return table;
	}

	/**
	 * Boolean columns keep the table's checkbox renderer.
	 */
	public void setColumnsAlign(Integer[] align) {
		for (int i = 0; i < align.length; i++) {
			// A renderer set here would replace the checkbox, so Boolean columns are skipped.
			// align may be shorter than the columns; a longer one throws.
			if (columnClass[i] != Boolean.class) {
				DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
				renderer.setHorizontalAlignment(align[i]);
				table.getColumnModel().getColumn(i).setCellRenderer(renderer);
			}
		}
	}

	public void setColumnsWidth(int[] width) {
		for (int i = 0; i < width.length; i++) {
			// Indexes go through the column model, so they are view positions: after the user
			// drags columns, values land on the moved columns.
			table.getColumnModel().getColumn(i).setPreferredWidth(width[i]);
		}
	}

	public void setReorderingAllowed(boolean allowed) {
		table.getTableHeader().setReorderingAllowed(allowed);
	}

	public void drawTableHeaderRaised() {
		table.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				// Selection and focus are passed as false so header cells never draw highlighted.
				super.getTableCellRendererComponent(table, value, false, false, row, column);
				setHorizontalAlignment(SwingConstants.CENTER);
				setBackground(UIManager.getColor("TableHeader.background"));
				setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
				return this;
			}
		});
	}

	/**
	 * A key missing from props stays as the header text.
	 */
	public void setLocale(Properties props) {
		for (int i = 0; i < columnKeys.length; i++) {
			// Looked up by key, not by the current text, so a later call with other props
			// translates again.
			table.getColumnModel().getColumn(i).setHeaderValue(props.getProperty(columnKeys[i], columnKeys[i]));
		}
		table.getTableHeader().repaint();
	}

	/**
	 * The columns of that class drop their alignment renderer, so that this one is used.
	 */
	public void setDefaultRenderer(Class<?> columnClass, TableCellRenderer renderer) {
		// Per-column renderers win over the class default, so they are cleared for this renderer
		// to show. This drops any alignment from setColumnsAlign.
		table.setDefaultRenderer(columnClass, renderer);
		for (int i = 0; i < this.columnClass.length; i++) {
			if (this.columnClass[i] == columnClass) {
				table.getColumnModel().getColumn(i).setCellRenderer(null);
			}
		}
	}

	public void addCheckBoxEditor(ICheckBoxCallback callback, int column) {
		// Makes the column editable in the model. There is only one checkbox column, so a later
		// call moves it.
		model.checkColumn = column;
		// setValueAt reports the single toggled cell
		model.addTableModelListener(e -> {
			// Only events for exactly this column count; table-wide events carry ALL_COLUMNS (-1)
			// and are skipped.
			if (e.getColumn() == column) {
				callback.onGridCheckBoxClick(e.getFirstRow());
			}
		});
	}

	public int[] getCheckedRows() {
		return IntStream.range(0, model.getRowCount())
				.filter(row -> model.checkColumn >= 0 && Boolean.TRUE.equals(model.getValueAt(row, model.checkColumn)))
				.toArray();
	}

	public void addRecord(Object[] record) {
		addRecord(model.getRowCount(), record);
	}

	/**
	 * @param row - index the record is inserted at
	 * @param record - values of the row
	 */
	public void addRecord(int row, Object[] record) {
		// row may equal the row count to append; a larger row makes the insert throw.
		model.insertRow(row, record);
	}

	public void addRecords(Object[][] records) {
		// Replaces all rows; null empties the grid.
		model.setTableData(records);
	}

	public void updateRecord(int row, Object[] record) {
		model.setRow(row, record);
	}

	public void delRecord(int row) {
		// A negative row, such as -1 from getSelectedRow with nothing selected, is ignored.
		if (row >= 0) {
			model.removeRow(row);
		}
	}
}
