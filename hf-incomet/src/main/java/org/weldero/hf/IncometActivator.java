/*
 * Makes the bundle show an IncometPanel. start runs the base start and then getGuiMode; the
 * GUI-mode reply stores the mode and sends a panel request; the panel reply builds the panel in
 * the given container. Connect, locale and save calls reach the panel only once it exists.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * 
 * IncometActivator class extends IncomebActivator class in order to show IncometPanel GUI.
 * 
 */
public class IncometActivator extends IncomebActivator implements BundleActivator{

	public IncometActivator() {
		super();
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		getGuiMode();
	}

	public void changeConnect() {
		if(jpanel != null){
			((IncometPanel)jpanel).changeConnect();
		}
	}

	public void changeLocale(Locale locale) {
		if(jpanel != null){
			((IncometPanel)jpanel).changeLocale(locale);
		}
	}

	public void saveComponentParams(){
		if(jpanel != null) {
			jpanel.saveComponentParams();
		}
	}

	@Override
	public void getGuimodeResponseMessage(String guimode){
		super.getGuimodeResponseMessage(null);
		this.guimode = guimode;
		sendPanelRequestEvent();
	}

	@Override
	public void getPanelResponseContainer(Container container){
		super.getPanelResponseContainer(null);
		// Each panel reply replaces jpanel with a new IncometPanel.
		jpanel = new IncometPanel(this);
		((IncometPanel)jpanel).createPanel(container);
	}
}
