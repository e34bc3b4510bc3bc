package org.weldero.hf;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JPanel;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

/**
 * Activates Costs bundle.
 *
 */

public class CostsActivator extends UnitActivator implements IWidgetsConstants {

	/**
	 * Creates GUI and starts Costs bundle.
	 * <br>
	 * @param context
	 * 		bundle context
	 */

	public void start(BundleContext context) throws Exception {
		// The base start runs first so the context and shared state exist before the locale
		// subscriber and GUI mode lookup use them.
		super.start(context);
		createLocaleSubscriber();
		getGuiMode();
	}


	/**
	 * Stops bundle and releases resources.
	 * <br>
	 * @param context
	 * 		bundle context
	 */

	public void stop(BundleContext context) throws Exception {
		// The panel exists only once the frame container was requested, so in dialog mode or
		// before any request there is nothing to stop here.
		if ( jpanel != null )
			((CostsPanel)jpanel).stopBundle();
		super.stop(context);
	}


	/**
	 * Changes locale in all GUI components.
	 * <br>
	 * @param loc
	 * 		current locale
	 */

	public void changeLocale(Locale loc) {
		// The check is on jpanel, since a GUI mode may be set before the panel is built, and
		// dialog mode builds none.
		if ( jpanel != null )
			((CostsPanel)jpanel).changeLocale(loc);
	}


	/**
	 * Creates bundle GUI.
	 * <br>
	 * @param container
	 * 		container for adding component
	 */

	public void getJFrameResponseContainer(Container container) {
        jpanel = new CostsPanel(this);
        ((CostsPanel)jpanel).createPanel(container);
	}


	/**
	 * Creates costs GUI as modal dialog window.
	 */

	protected void createDialogGUI(){
    	// Closing the dialog window hides it and then stops this whole bundle; any failure while
    	// stopping is ignored.
    	jdialog = new CostsDialog(context);
    	jdialog.getJDialog().addWindowListener( new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                jdialog.getJDialog().setVisible(false);
                try { context.getBundle().stop(); }
                catch(Exception e) {}
            }
        } );
	}


	/**
	 * Saves Costs parameters from the dialog window at the stop.
	 */

	public void saveComponentParams(){
		if ( jpanel != null ) jpanel.saveComponentParams();
	}


	/**
	 * Sends current GUI mode in response to the request from the main menu.
	 */

	public void getGuimodeRequestMessage(){
		super.getGuimodeRequestMessage();
		// Always answers "jpanel", so the main menu is told this bundle works as a panel.
		sendGuimodeResponseEvent("jpanel");
	}


	/**
	 * Gets GUI elements and sends a response with this elements to the
	 * main menu.
	 */


	public void getPanelRequestMessage(){
		super.getPanelRequestMessage();
		JPanel pnl = ((CostsPanel)jpanel).getGuiPanel();
		// Components are removed from the last index down so removing one does not shift the
		// indexes still to be visited.
		if ( pnl.getComponentCount() > 0 )
			for (int i=pnl.getComponentCount()-1; i>=0; i--) pnl.remove(i);
		sendPanelResponseEvent(pnl);
	}


	/**
	 * Starts Costs bundle subscribers.
	 */

	public void startRequestSubscribers(){
		// Both subscribers are created on every button click, since the panel calls this before
		// starting a bundle.
		createGuimodeRequestSubscriber();
		createPanelRequestSubscriber();
	}
}
