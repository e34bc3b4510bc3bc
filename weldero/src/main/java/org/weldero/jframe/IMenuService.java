package org.weldero.jframe;

import java.util.Properties;

/**
 * The frame's menu.
 */
public interface IMenuService {
	/**
	 * Relabels the menu items: an item's command is its text key
	 */
	void changeLocale(Properties props);
}
