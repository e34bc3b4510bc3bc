package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.w3c.dom.Document;

/**
 * JPanel for the bundle references.
 * 
 */
public class ReferencesPanel extends UnitPanel implements IButtonsListener,
		IUnitConstants {

	protected ReferencesCommon rc = null;

	public ReferencesPanel(ReferencesActivator activator) {
		super(activator);
	}

	/**
	 * Create bundle panel.
	 */
	public void createPanel(Container container) {
		rc = new ReferencesCommon(activator.getBundleContext());
		// Must be set before readComponentParams and the other calls that use the context.
		rc.setBundleContext(context);
		// read component params
		rc.readComponentParams();
		// create toolbar desk - JPanel object
		rc.createDesk();
		// The desk stays hidden while it is built and the saved button is restored, and is shown
		// only at the end.
		rc.getPnlDesk().setVisible(false);
		rc.getPnlDesk().setLayout(new BorderLayout());
		//create main panel
		rc.createMainPanel(rc.getPnlDesk());
		//set parent frame and parent panel
		rc.setParent(null, this);
		//create icons
		rc.setImageIcon(createIcons(rc));
		// create toolbar
		rc.createGUI(this);
		// set locale object to the properties
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props",
				locale);
		// set locale
		if (rsc != null)
			rc.setLocale(rsc);
		// show the bundle
		container.add(rc.getPnlDesk());
		// Lays out the container before a saved selection may start a unit bundle inside it.
		container.doLayout();
		//refresh display button's state
		String name = null;
		// The saved document may be missing; in that case no button is preselected.
		Document doc = rc.readSavedGuiDocument();
		if (doc != null) {
			//load buttons and components state parameters, if necessary
			name = rc.getNodeValue(doc, "SelectedButtonItem");
		}
		if (name != null) {
			// Replays the saved selection exactly as if the user had clicked that button.
			onButtonItemClick(name);
		}
		//show display
		container.doLayout();
		rc.getPnlDesk().doLayout();
		rc.getPnlDesk().setVisible(true);
	}

	/*
	 * @see UnitPanel#getIcons()
	 */
	protected String[] getIcons() {
		return rc.ICONS;
	}

	public JPanel getGuiPanel() {
		return rc.getPanelComps();
	}

	public JPanel getJPanel() {
		return rc.getPnlDesk();
	}

	/**
	 * OSGi bundle response (start) function
	 */
	public void onButtonItemClick(String name) {
		((ReferencesActivator)activator).startRequestSubscribers();
		// The subscribers are started before startBundle, so the started unit can already find
		// them when it sends GUI-mode and panel requests.
		rc.startBundle(activator.getBundleContext(), name, rc.BUNDLES);
	}
	
	/**
	 * OSGi bundle's stop function
	 */
	public void stopBundle() {
		rc.stopBundle();
	}
	
	/**
	 * Save some parameters of some component.
	 * Optionally.
	 */
	public void saveComponentParams() {
		if (rc != null) rc.saveComponentParams();
	}

	/*
	 * @see UnitPanel#changeLocale(Locale)
	 */
	public void changeLocale(Locale locale) {
		super.changeLocale(locale);
		if (locale != null) {
			// set locale object to the properties
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props",
					locale);
			// rc stays null until createPanel has run, so a locale change made earlier only
			// updates the superclass.
			if (rsc != null && rc != null)
				rc.setLocale(rsc);
		}
	}
	

	
}
