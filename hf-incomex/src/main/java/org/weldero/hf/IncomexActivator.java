/*
 * Connects the exchange panel to the OSGi bundle lifecycle. start runs the inherited start and
 * then asks for the GUI mode. The mode response stores the payload and requests a panel, and the
 * panel response builds an IncomexPanel into the given container.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class IncomexActivator extends IncomebActivator implements BundleActivator {

	public IncomexActivator() {
		super();
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		getGuiMode();
	}
	
	public void changeLocale(Locale locale) {
		if(jpanel != null) {
			((IncomexPanel)jpanel).changeLocale(locale);
		}
	}
	
	public void saveComponentParams() {
		if(jpanel != null) {
			jpanel.saveComponentParams();
		}
	}

	@Override
	public void getGuimodeResponseMessage(String payload) {
		super.getGuimodeResponseMessage(null);
		this.guimode = payload;
		sendPanelRequestEvent();
	}

	@Override
	public void getPanelResponseContainer(Container container) {
		super.getPanelResponseContainer(null);
		// Kept in jpanel, so the cast in changeLocale relies on the panel having been built here.
		jpanel = new IncomexPanel(this);
		((IncomexPanel)jpanel).createPanel(container);
	}
	
}
