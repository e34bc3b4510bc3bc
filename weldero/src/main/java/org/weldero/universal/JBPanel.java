package org.weldero.universal;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleContext;
import org.weldero.resources.ResourcesImpl;

/**
 * Base of a bundle's GUI shown in a container of the frame or of a unit's desk.
 */
public class JBPanel {
	protected BundleContext context = null;
	protected Locale locale = null;

	public JBPanel(BundleContext context) {
		this.context = context;
		// Starts in the locale the resources report, unlike JBDialog, whose locale stays null
		// until changeLocale.
		this.locale = new ResourcesImpl().getLocale();
	}

	protected void createPanel(Container container) {
	}

	public void saveComponentParams() {
	}
}
