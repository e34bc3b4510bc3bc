/*
 * Runs the reports unit as an OSGi bundle. On start it subscribes to locale changes and asks for
 * the GUI mode. Stop, locale changes and parameter saving go to the dialog when one exists and to
 * the ReportsPanel otherwise. Asked for its mode, it answers "jpanel". Asked for a panel, it
 * empties the ReportsPanel's component area and sends that area back. ReportsPanel calls
 * startRequestSubscribers on each button click, so those two subscribers exist only after a click.
 */
package org.weldero.hf;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JPanel;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

public class ReportsActivator extends UnitActivator implements IWidgetsConstants {
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		createLocaleSubscriber();
		getGuiMode();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (jdialog != null) {
			((ReportsDialog) jdialog).stopBundle();		
		} else if (jpanel != null) 
			((ReportsPanel) jpanel).stopBundle();		
		super.stop(context);
	}
	
	public void changeLocale(Locale locale) {
		// A null mode or "jdialog" in any letter case selects the dialog; any other mode falls
		// back to the panel if one exists.
		if (guimode == null || guimode.equalsIgnoreCase("jdialog")) {
			jdialog.changeLocale(locale);
		} else if (jpanel != null)
			((ReportsPanel) jpanel).changeLocale(locale);
	}

	public void getJFrameResponseContainer(Container container) {
		// Must run before getPanelRequestMessage or saveComponentParams can reach the panel,
		// because both use the jpanel field set here.
		jpanel = new ReportsPanel(this);
		((ReportsPanel) jpanel).createPanel(container);
	}

	protected void createDialogGUI() {
		jdialog = new ReportsDialog(context);
		// Closing the window hides the dialog and then stops this bundle; any failure to stop is
		// ignored, so the dialog just stays hidden.
		jdialog.getJDialog().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				jdialog.getJDialog().setVisible(false);
				try {
					context.getBundle().stop();
				} catch (Exception e) {
				}
			}
		});
	}

	public void saveComponentParams() {
		if (jdialog != null)
			jdialog.saveComponentParams();
		else if (jpanel != null)
			jpanel.saveComponentParams();
	}
	
	@Override
	public void getGuimodeRequestMessage() {
		super.getGuimodeRequestMessage();
		sendGuimodeResponseEvent("jpanel");
	}

	@Override
	public void getPanelRequestMessage() {
		super.getPanelRequestMessage();
		// The cast expects jpanel to be the ReportsPanel created in getJFrameResponseContainer.
		JPanel panel = ((ReportsPanel) jpanel).getGuiPanel();
		if (panel.getComponentCount() > 0) {
			// Removes from the last index down to 0 so the indices still to be removed do not
			// shift; the emptied panel is then handed out for a reply to fill.
			for (int i = panel.getComponentCount() - 1; i >= 0; i--)
				panel.remove(i);
		}
		sendPanelResponseEvent(panel);
	}

	public void startRequestSubscribers() {
		createGuimodeRequestSubscriber();
		createPanelRequestSubscriber();
	}

}
