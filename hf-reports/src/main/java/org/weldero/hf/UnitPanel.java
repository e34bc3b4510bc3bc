/*
 * Base panel that keeps the unit's activator. Subclasses give icon file paths through getIcons,
 * and createIcons loads them into images using UnitCommon.getImage. Resource strings are looked up
 * in "properties/props" for the locale last passed to changeLocale.
 */
package org.weldero.hf;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import org.weldero.universal.JBPanel;
import org.weldero.universal.UniversalActivator;

public class UnitPanel extends JBPanel {
	protected UniversalActivator activator = null;
	
	public UnitPanel(UniversalActivator activator) {
		super(activator.getBundleContext());
		this.activator = activator;
	}

	protected String[] getIcons() {
		return null;
	}

	// create icons for 'UnitCommon' using icons files path
	protected ImageIcon[] createIcons(UnitCommon ac) {
		String[] ICONS = getIcons();
		ImageIcon[] icons = null;
		// Returns null when the subclass gives no paths, and the tool buttons then get no icons.
		if (ICONS != null) {
			icons = new ImageIcon[ICONS.length];
			for (int i = 0; i < ICONS.length; i++)
				icons[i] = ac.getImage(ICONS[i]);
		}
		return icons;
	}
	
	public void changeLocale(Locale locale) {
		this.locale = locale;
	}

	
	public String getResourceString(String key)
	{
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props",locale);
		// getString throws MissingResourceException when the key is absent, rather than returning
		// null.
		return rsc.getString(key);
	}
}
