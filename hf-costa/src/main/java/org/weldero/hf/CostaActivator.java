/*
 * Adds the cost-a panel to the OSGi bundle. On start it asks for the GUI mode. When the mode reply
 * arrives it requests a panel container. When the container arrives it builds a CostaPanel into
 * it. Connection, locale and save events go to that panel.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class CostaActivator extends CostbActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		getGuiMode();
	}
	/**
	 * Connection and locale changes and saves arriving while no panel exists are ignored.
	 */
	public void changeConnect() {
		if(jpanel != null)	((CostaPanel)jpanel).changeConnect();
	}
	public void changeLocale(Locale locale) {
		if(jpanel != null)	((CostaPanel)jpanel).changeLocale(locale);
	}
	public void saveComponentParams() {
		if(jpanel != null)	jpanel.saveComponentParams();
	}

	@Override
	public void getGuimodeResponseMessage(String guimode) {
		// The superclass gets null here, and the real mode is stored just after, before the panel
		// request goes out.
		super.getGuimodeResponseMessage(null);
		this.guimode=guimode;
		sendPanelRequestEvent();
	}
	@Override
	public void getPanelResponseContainer(Container container) {
		// The panel is made only after the superclass call, so the handlers above see a null
		// jpanel until this point.
		super.getPanelResponseContainer(null);
		this.jpanel = new CostaPanel(this);
		((CostaPanel)this.jpanel).createPanel(container);
	}
}
