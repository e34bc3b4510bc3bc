package org.weldero.jfreechart;

/**
 * One value of a category dataset: the row key names the series, the column key the category.
 */
public class CategoryDataItem {

	/**
	 * The row key and column key together name a cell; a repeated pair keeps the later value when
	 * the dataset is built.
	 */
	private double value;
	private String rowKey;
	private String columnKey;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getRowKey() {
		return rowKey;
	}

	public void setRowKey(String rowKey) {
		this.rowKey = rowKey;
	}

	public String getColumnKey() {
		return columnKey;
	}

	public void setColumnKey(String columnKey) {
		this.columnKey = columnKey;
	}
}
