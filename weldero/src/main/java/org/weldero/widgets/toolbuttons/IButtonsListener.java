package org.weldero.widgets.toolbuttons;

/**
 * Listener of the tool buttons.
 */
public interface IButtonsListener {
	/**
	 * @param btnName name of the button clicked
	 */
	void onButtonItemClick(String btnName);
}
