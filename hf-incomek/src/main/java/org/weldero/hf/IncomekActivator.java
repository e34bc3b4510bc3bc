/*
 * Builds this bundle's panel through a chain of event replies. start asks for the GUI mode, the
 * reply stores it and requests a panel, and the panel reply creates an IncomekPanel inside the
 * given container. Connect, locale and save calls reach the panel only once it exists.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class IncomekActivator extends IncomebActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {

		super.start(context);

		// start panel creation process
		getGuiMode();
	}

	public void changeConnect() {

		if (jpanel != null)
			((IncomekPanel) jpanel).changeConnect();
	}
	
	public void changeLocale(Locale locale) {
		
		if (jpanel != null)
			((IncomekPanel) jpanel).changeLocale(locale);
	}
	
	public void saveComponentParams() {
		
		if (jpanel != null)
			jpanel.saveComponentParams();
	}

	@Override
	public void getGuimodeResponseMessage(String guimode) {

		// The parent is called with null, and the received value is stored here afterwards, so
		// guimode always holds the actual reply.
		super.getGuimodeResponseMessage(null);

		this.guimode = guimode;
		sendPanelRequestEvent();
	}

	@Override
	public void getPanelResponseContainer(Container container) {

		super.getPanelResponseContainer(null);

		// jpanel is assigned before createPanel runs, so locale and connect events that arrive
		// while the panel is being built are forwarded to it.
		jpanel = new IncomekPanel(this);
		((IncomekPanel) jpanel).createPanel(container);
	}

}
