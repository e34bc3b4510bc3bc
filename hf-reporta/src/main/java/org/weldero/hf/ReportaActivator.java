/*
 * Starts the bundle, then builds its panel in two request-response steps. start asks for the GUI
 * mode, the mode response stores it and requests a panel container, and the container response
 * creates a ReportaPanel on that container. The change and save methods forward to that panel and
 * do nothing until it exists.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ReportaActivator extends ReportbActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		getGuiMode();
	}

	public void changeConnect() {
		if (jpanel != null) {
			((ReportaPanel) jpanel).changeConnect();
		}
	}

	public void changeLocale(final Locale locale) {
		if (jpanel != null) {
			((ReportaPanel) jpanel).changeLocale(locale);
		}
	}

	public void saveComponentParams() {
		if (jpanel != null) {
			jpanel.saveComponentParams();
		}
	}

	@Override
	public void getGuimodeResponseMessage(String guimode) {
		super.getGuimodeResponseMessage(null);
		this.guimode = guimode;
		sendPanelRequestEvent();
	}

	@Override
	public void getPanelResponseContainer(Container container) {
		super.getPanelResponseContainer(null);
		jpanel = new ReportaPanel(this);
		((ReportaPanel) jpanel).createPanel(container);
	}
}
