/*
 * Panel counterpart of the dialog without sizing or display: it resolves texts from the
 * "properties/props" bundle for its locale and turns subclass icon names into images through an
 * HfBaseCommon. The ac field stays null until a subclass sets it.
 */
package org.weldero.hf;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import org.weldero.universal.JBPanel;
import org.weldero.universal.UniversalActivator;
import org.osgi.framework.BundleContext;

public class HfBasePanel extends JBPanel {

	protected HfBaseCommon ac = null;
	protected UniversalActivator activator = null;
	
	public HfBasePanel(BundleContext context) {
		super(context);
	}
	
	public HfBasePanel(UniversalActivator activator) {
		this(activator.getBundleContext());
		this.activator = activator;
	}
	
	
	protected String[] getIcons() {
		return null;
	}
	
	/**
	 * Returns null when getIcons gives no names, otherwise one image per name in the same order.
	 */
	protected ImageIcon[] createIcons(HfBaseCommon ac) {
        ImageIcon[] icons = null;
        String[] ICONS = getIcons();
   	    if(ICONS != null) {
   	        icons = new ImageIcon[ICONS.length];
	        for(int i = 0; i < ICONS.length; i++) {
	        	icons[i] = ac.getImage(ICONS[i]);
	        }
   	    }
        return icons;
	}

	public void changeLocale(Locale locale) {
		this.locale = locale;
		if(locale != null) {
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			// Without ac only the locale changes; the toolbar texts stay as they were.
			if(rsc != null && ac != null)
			    ac.setLocale(rsc);
		}
	}

	public String getResourceString(String key) {
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
		return rsc.getString(key);
	}
}
