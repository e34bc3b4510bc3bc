/*
 * Panel that forwards locale, connection and parameter-saving requests to an optional
 * AccountbCommon held in ac, skipping each call while ac is null.
 */
package org.weldero.hf;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.universal.JBPanel;

public class AccountbPanel extends JBPanel {

	protected AccountbCommon ac = null;
	protected AccountbActivator activator = null;
	
	public AccountbPanel(AccountbActivator activator) {
		super(activator.getBundleContext());
		
		this.activator = activator;
	}

	// publics

	public void changeLocale(Locale locale) {
		// The locale field is stored even when null, but resources are reloaded only for a
		// non-null locale.
		this.locale = locale;
		if (locale != null) {
			// Resources come from the properties/props bundle for the given locale.
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			if (ac != null && rsc != null) {
				ac.setLocale(rsc);
			}		    
		}
	}
	
	public void changeConnect() {
		if (ac != null) ac.changeConnect();
	}

	public void saveComponentParams() {
		if (ac != null) ac.saveComponentParams();
	}

	public JPanel getJPanel() {
		// Unlike the forwarding methods, this reads ac without a null guard, so ac must be set
		// first.
		return ac.getPnlDesk();
	}
	
}
