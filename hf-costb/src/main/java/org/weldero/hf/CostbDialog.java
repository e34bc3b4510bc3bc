package org.weldero.hf;

import org.weldero.universal.JBDialog;
import org.osgi.framework.BundleContext;

/**
 * The bundle context goes to JBDialog unchanged; nothing else is kept here.
 */
public class CostbDialog extends JBDialog {

	/**
	 * Adds nothing to JBDialog; exists so the cost bundles have their own dialog type.
	 */
	public CostbDialog(BundleContext context) {

		super(context);

	}
	
}
