/*
 * Connects this bundle's category panel to the host's event flow. start subscribes to start-time,
 * connect and locale events, requests the start time and then the GUI mode. The GUI-mode reply
 * stores the mode and requests a panel. The panel reply builds a CategoryPanel inside the supplied
 * container. Connect, locale and save calls reach the panel only once it exists.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.weldero.universal.UniversalActivator;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

public class CategoryActivator extends UniversalActivator implements IWidgetsConstants {
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
        createStartTimeResponseSubscriber(this);
        sendStartTimeRequestEvent();
		createConnectSubscriber();
        createLocaleSubscriber();
		getGuiMode();
	}

	public void changeConnect() {
		// jpanel is assigned in getPanelResponseContainer, so events that arrive before the panel
		// reply are dropped here.
		if (jpanel != null)
			((CategoryPanel)jpanel).changeConnect();		
	}

	public void changeLocale(Locale locale) {
		if (jpanel != null)
			((CategoryPanel)jpanel).changeLocale(locale);
	}

	public void saveComponentParams() {
		if (jpanel != null)
			jpanel.saveComponentParams();
	}

	@Override
	public void getPanelResponseContainer(Container container) {
		super.getPanelResponseContainer(null);
		jpanel = new CategoryPanel(this);

        ((CategoryPanel)jpanel).createPanel(container);
	}

	@Override
	public void getGuimodeResponseMessage(String guimode) {
		super.getGuimodeResponseMessage(null);
		this.guimode = guimode;
		sendPanelRequestEvent();
	}

}
