/*
 * Dialog type for this bundle that only passes its bundle context to JBDialog.
 */
package org.weldero.hf;

import org.weldero.universal.JBDialog;
import org.osgi.framework.BundleContext;

public class IncomebDialog extends JBDialog {

	public IncomebDialog(BundleContext context) {

		super(context);

	}
	
}
