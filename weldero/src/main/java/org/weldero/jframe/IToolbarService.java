package org.weldero.jframe;

import java.awt.event.ActionListener;
import java.util.Properties;

/**
 * The frame's toolbar.
 */
public interface IToolbarService {
	/**
	 * Relabels the buttons: a button's command is its text key
	 */
	void changeLocale(Properties props);

	/**
	 * Adds a listener to the button of the command
	 */
	void addActionListener(String command, ActionListener listener);
}
