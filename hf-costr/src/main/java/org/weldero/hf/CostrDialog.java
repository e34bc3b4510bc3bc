/*
 * Dialog that only passes the bundle context on to the base cost dialog.
 */
package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class CostrDialog extends CostbDialog {

	public CostrDialog(BundleContext context) {
		super(context);
	}

}
