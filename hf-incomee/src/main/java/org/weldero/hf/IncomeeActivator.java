/*
 * Starts the bundle through the parent, then requests the GUI mode. The response handlers form a
 * chain: the mode response stores the mode and sends a panel request, and the container response
 * builds an IncomeePanel inside that container.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class IncomeeActivator extends IncomebActivator implements BundleActivator {
	
	public void start(BundleContext context) throws Exception {
		super.start(context);
		getGuiMode();
	}

	public void changeConnect() {
		// jpanel stays null until a container response arrives, so these forwarding calls do
		// nothing before that.
		if(jpanel != null) ((IncomeePanel) jpanel).changeConnect();
	}

	public void changeLocale(Locale locale) {
		if(jpanel != null) ((IncomeePanel) jpanel).changeLocale(locale);
	}

	public void saveComponentParams() {
		if(jpanel != null) jpanel.saveComponentParams();
	}

	@Override
	public void getGuimodeResponseMessage(String guimodeMessage) {
		super.getGuimodeResponseMessage(null);
		guimode = guimodeMessage;
		sendPanelRequestEvent();
	}

	@Override
	public void getPanelResponseContainer(Container container) {
		super.getPanelResponseContainer(null);
		jpanel = new IncomeePanel(this);
		((IncomeePanel) jpanel).createPanel(container);
	}

}
