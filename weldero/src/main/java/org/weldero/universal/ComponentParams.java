package org.weldero.universal;

/**
 * The saved state of one named component.
 */
public class ComponentParams {
	/**
	 * These fields are package-private so JBCommon can match type and name directly.
	 */
	final String type;
	final String name;
	private final String value;
	/**
	 * The location is 0 when none was saved.
	 */
	private final int location;
	private final String columns;
	/**
	 * The checked string is empty when nothing is ticked.
	 */
	final String checked;

	/**
	 * @param type simple name of the component's class
	 * @param name component's name
	 * @param value text, selection, index or page
	 * @param location divider location of a split pane
	 * @param columns column widths of a table, separated by ';'
	 * @param checked the ticked checkbox cells of a table, as "row,column" separated by ';'
	 */
	public ComponentParams(String type, String name, String value, int location, String columns, String checked) {
		this.type = type;
		this.name = name;
		this.value = value;
		this.location = location;
		this.columns = columns;
		this.checked = checked;
	}

	public int getLocation() {
		return location;
	}

	public String getColumns() {
		return columns;
	}

	public String getValue() {
		return value;
	}
}
