/*
 * Base panel that forwards locale, connection and save calls to the shared IncomebCommon held in
 * ic. Subclasses create ic and set ACCOUNT_type, so until then the null-checked calls do nothing.
 * The account constants name the kinds of account a subclass can pick.
 */
package org.weldero.hf;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.universal.JBPanel;

public class IncomebPanel extends JBPanel {

	protected IncomebCommon ic = null;
	protected IncomebActivator activator = null;

	protected final String ACCOUNT_cash = "cash";
	protected final String ACCOUNT_bank = "bank";
	protected final String ACCOUNT_emoney = "emoney";
	/**
	 * Left null here, so the base changeConnect passes no account type; subclasses set it in their
	 * constructor.
	 */
	protected String ACCOUNT_type = null;

	public IncomebPanel(IncomebActivator activator) {

		super(activator.getBundleContext());
		this.activator = activator;
	}

	public void changeLocale(Locale locale) {

		this.locale = locale;
		if (locale != null) {
			// Loads the "properties/props" bundle for the new locale and hands it to ic to relabel
			// the GUI.
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			if (rsc != null)
				ic.setLocale(rsc);
		}
	}

	public void changeConnect() {
		if (ic != null)
			ic.changeConnect(null);
	}
	
	public void saveComponentParams() {
		if (ic != null)
			ic.saveComponentParams();
	}
	
	public JPanel getJPanel() {

		return ic.getPnlDesk();
	}

}
