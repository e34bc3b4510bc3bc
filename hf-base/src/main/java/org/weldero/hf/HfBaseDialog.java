/*
 * Builds a dialog that reads saved component parameters through an HfBaseCommon, sizes itself to
 * 420 by 315 unless saved dimensions exist, calls the createGUI hook, then centres and shows
 * itself always on top. Subclasses supply the GUI and icon names through createGUI and getIcons.
 * Texts come from the "properties/props" bundle for the current locale.
 */
package org.weldero.hf;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.JBDialog;
import org.osgi.framework.BundleContext;

public class HfBaseDialog extends JBDialog {

	protected HfBaseCommon ac = null;
	private int DEFAULT_WIDTH = 420;
	private int DEFAULT_HEIGHT = 315;
	
	public HfBaseDialog(BundleContext context) {
		super(context);
		IResources rsc = new ResourcesImpl();
		locale = rsc.getLocale();
		if(rsc != null)
			getJDialog().setIconImage(rsc.getAppIcon());
		getJDialog().setVisible(false);
		ac = new HfBaseCommon(context);
		ac.readComponentParams();
		if(ac.form_dim != null) {
		    DEFAULT_WIDTH = ac.form_dim.width;
		    DEFAULT_HEIGHT = ac.form_dim.height;
		}
		getJDialog().setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		// Runs during construction, so a subclass override sees its own fields before their
		// initializers have run.
		createGUI();	
		getJDialog().setAlwaysOnTop(true);
		formCentering(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		getJDialog().setVisible(true);
	}
	
   protected void createGUI() {
	}

	protected String[] getIcons() {
		return null;
	}
	
	/**
	 * getIcons must return a non-null array of at most three names; the result always has three
	 * slots.
	 */
	protected ImageIcon[] createIcons(HfBaseCommon ac) {
   	    ImageIcon[] icons = new ImageIcon[3];
        String[] ICONS = getIcons();
        for(int i = 0; i < ICONS.length; i++) {
        	icons[i] = ac.getImage(ICONS[i]);
        }
        return icons;
	}
	
	public void changeLocale(Locale locale) {
		this.locale = locale;
		if(locale != null) {
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			getJDialog().setTitle(rsc.getString("title"));
			ac.setLocale(rsc);
		}
	}
	
	public String getResourceString(String key) {
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
		return rsc.getString(key);
	}
}
