/*
 * Bundle activator for the e-money accounts view. On start it calls getGuiMode(); the GUI-mode
 * response stores the mode and requests a panel, and the panel response builds an AccountePanel
 * into the given container. Later connection, locale and save calls go to that panel.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class AccounteActivator extends AccountbActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		getGuiMode();
	}

	public void changeConnect() {
		// jpanel stays null until getPanelResponseContainer runs, so calls made before then do
		// nothing.
		if(jpanel!=null) ((AccountePanel)jpanel).changeConnect();
	}

	public void changeLocale(Locale locale){
		if(jpanel!=null) ((AccountePanel)jpanel).changeLocale(locale);
	}

	public void saveComponentParams(){
		if(jpanel!=null) jpanel.saveComponentParams();
	}

	@Override
	public void getPanelResponseContainer(Container container) {
		super.getPanelResponseContainer(null);
		jpanel = new AccountePanel(this);
		((AccountePanel)jpanel).createPanel(container);
	}

	@Override
	public void getGuimodeResponseMessage(String guimode) {
		super.getGuimodeResponseMessage(null);
		// The mode is stored before the panel request so that it is set by the time the panel is
		// built.
		this.guimode=guimode;
		sendPanelRequestEvent();
	}

}
