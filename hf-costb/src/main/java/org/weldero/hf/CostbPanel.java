package org.weldero.hf;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.universal.JBPanel;

public class CostbPanel extends JBPanel {

	/**
	 * Set by the subclasses' createPanel; every method below except getJPanel tolerates null.
	 */
	protected CostbCommon cc = null;
	protected CostbActivator activator = null;

	/**
	 * The activator must not be null, since its bundle context is read before the field is set.
	 */
	public CostbPanel(CostbActivator activator) {

		super(activator.getBundleContext());
		this.activator = activator;
	}

	/**
	 * The locale field is stored even when it is null or cc is not built yet; only the texts need
	 * both.
	 */
	public void changeLocale(Locale locale) {

		this.locale = locale;
		if (locale != null) {
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			if (cc != null && rsc != null)
				cc.setLocale(rsc);
		}
	}

	public void changeConnect() {
		if (cc != null)
			cc.changeConnect();
	}
	
	public void saveComponentParams() {
		if (cc != null)
			cc.saveComponentParams();
	}
	
	public JPanel getJPanel() {

		// Throws if called before cc is created.
		return cc.getPnlDesk();
	}

}
