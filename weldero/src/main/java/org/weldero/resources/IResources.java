package org.weldero.resources;

import java.awt.Image;
import java.util.Locale;
import java.util.Properties;

/**
 * The program's settings and resources.
 */
public interface IResources {
	/**
	 * @return the current language of the program
	 */
	Locale getLocale();

	/**
	 * @return the icon of the program's windows
	 */
	Image getAppIcon();

	/**
	 * @param name parameter of hf.ini
	 * @return its value, or null
	 */
	String getIniParam(String name);

	/**
	 * @param symbolicName symbolic name of an installed bundle
	 * @return the bundle's properties/props texts in the current language
	 */
	Properties getBundleResources(String symbolicName);
}
