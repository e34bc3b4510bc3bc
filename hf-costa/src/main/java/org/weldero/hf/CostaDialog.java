/*
 * A dialog that takes all of its behaviour from CostbDialog, passing the bundle context.
 */
package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class CostaDialog extends CostbDialog {
	
	public CostaDialog(BundleContext context) {
		super(context);
	}

}
