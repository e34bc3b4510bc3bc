package org.weldero.widgets.grid;

/**
 * Receives the clicks on the checkbox column of a grid.
 */
public interface ICheckBoxCallback {

	/**
	 * Called after the checkbox of a row has toggled.
	 * @param row - model index of the row
	 */
	void onGridCheckBoxClick(int row);
}
