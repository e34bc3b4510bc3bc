/*
 * Bundle activator for the accounts unit that builds an AccountsPanel on demand and forwards
 * lifecycle, locale and save calls to it. The panel exists only after getJFrameResponseContainer
 * runs, so stop, changeLocale and saveComponentParams check jpanel for null first. createDialogGUI
 * builds a dialog form instead. The GUI-mode and panel request subscribers are started from the
 * panel's button clicks through startRequestSubscribers.
 */
package org.weldero.hf;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JPanel;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

public class AccountsActivator extends UnitActivator implements IWidgetsConstants {

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		createLocaleSubscriber();
		getGuiMode();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (jpanel != null) ((AccountsPanel) jpanel).stopBundle();
		super.stop(context);
	}

	public void changeLocale(Locale locale) {
		// The check is on jpanel, since a GUI mode may be set before the panel is built.
		if (jpanel != null) ((AccountsPanel) jpanel).changeLocale(locale);
	}
	
	public void getJFrameResponseContainer(Container container) {
		jpanel = new AccountsPanel(this);
		((AccountsPanel) jpanel).createPanel(container);
	}
	
	protected void createDialogGUI() {
		jdialog = new AccountsDialog(context);
		// Closing the window hides the dialog and then stops this bundle, so closing it ends the
		// unit.
		jdialog.getJDialog().addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				jdialog.getJDialog().setVisible(false);
				try {
					context.getBundle().stop();
				} catch (Exception ex) {
				}
			}
		});
	}

	public void saveComponentParams() {
		if (jpanel != null) jpanel.saveComponentParams();
	}
	
	public void getGuimodeRequestMessage() {
		super.getGuimodeRequestMessage();
		// The response names the "jpanel" mode.
		sendGuimodeResponseEvent("jpanel");
	}
	
	public void getPanelRequestMessage() {
		super.getPanelRequestMessage();

		// Empty the panel before sending it in the response
		JPanel mpanel = ((AccountsPanel) jpanel).getGuiPanel();
		if (mpanel.getComponentCount() > 0) {
			// Children are removed from the last index down so each remaining child keeps its
			// index; with three children the loop removes 2, then 1, then 0.
			for (int i = mpanel.getComponentCount() - 1; i >= 0; i--) {
				mpanel.remove(i);
			}
		}
		sendPanelResponseEvent(mpanel);
	}
		
	public void startRequestSubscribers() {
		createGuimodeRequestSubscriber();
		createPanelRequestSubscriber();
	}
}
