/*
 * Serves as the OSGi activator that puts the references unit into either a panel or a desk dialog.
 * It answers GUI-mode requests with "jpanel" and panel requests with an emptied component panel.
 * Locale changes go to the dialog if one exists, otherwise to a built panel.
 */
package org.weldero.hf;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JPanel;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

/**
 * OSGi bundle references
 * 
 */
public class ReferencesActivator extends UnitActivator implements IWidgetsConstants{

	/**
	 * Constructor.
	 */
	public ReferencesActivator() {
		super();
	}

	public void start(BundleContext context) throws Exception {
		
		super.start(context);
		
		createLocaleSubscriber();

		getGuiMode();
    }

    public void stop(BundleContext context) throws Exception {
    	// jpanel is set by getJFrameResponseContainer, so a bundle that never built its panel
    	// skips the panel stop.
    	if (jpanel != null) ((ReferencesPanel)jpanel).stopBundle();
    	super.stop(context);
    }

    /*
     * @see UnitActivator#changeLocale(Locale)
     */
	public void changeLocale(Locale l) {
		// The dialog takes precedence; in panel mode only a panel already built by
		// getJFrameResponseContainer changes.
		if (jdialog != null) jdialog.changeLocale(l);
		else if (jpanel != null) ((ReferencesPanel)jpanel).changeLocale(l);
	}

	/*
	 * @see UnitActivator#getJFrameResponseContainer(Container)
	 */
	public void getJFrameResponseContainer(Container container) {
		// Each call replaces jpanel with a new ReferencesPanel, which the casts in other methods
		// depend on.
		jpanel = new ReferencesPanel(this);
		((ReferencesPanel)jpanel).createPanel(container);
	}

	/**
	 * Creates a desk dialog window.
	 * @see UnitActivator#createDialogGUI()
	 */
	protected void createDialogGUI() {
		jdialog = new ReferencesDialog(context);
		jdialog.getJDialog().addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
            	// Closing the dialog hides it and then stops this whole bundle; any stop exception
            	// is swallowed.
            	jdialog.getJDialog().setVisible(false);
            	//close bundle...
				try {
					context.getBundle().stop();
				}
				catch (Exception e) {}
            }
        });
	}

	/**
	 * Save component's parameters, if necessary.
	 */
	public void saveComponentParams() {
		if (jpanel != null) jpanel.saveComponentParams();
    }

	/*
	 * @see UnitActivator#getGuimodeRequestMessage()
	 */
	public void getGuimodeRequestMessage() {		
		super.getGuimodeRequestMessage();
		sendGuimodeResponseEvent("jpanel");
	}

	/*
	 * @see UnitActivator#getPanelRequestMessage()
	 */
	public void getPanelRequestMessage() {	
		super.getPanelRequestMessage();
		JPanel panel = ((ReferencesPanel)jpanel).getGuiPanel();
		//remove old components
		if (panel.getComponentCount() > 0) {
			// Removing from the last index down keeps the lower indexes valid, e.g. with 3
			// children it removes 2, 1, then 0.
			for (int i = panel.getComponentCount()-1; i >= 0; i--) {
				panel.remove(i);
			}
		}
		sendPanelResponseEvent(panel);
    }
	
	/**
	 * ReferencesPanel calls this on every button click, before it starts the chosen unit bundle.
	 */
	public void startRequestSubscribers() {
		createGuimodeRequestSubscriber();
		createPanelRequestSubscriber();		
	}
	

}
