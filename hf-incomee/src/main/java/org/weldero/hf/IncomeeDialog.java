/*
 * Reuses the parent dialog unchanged and only passes the bundle context through.
 */
package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class IncomeeDialog extends IncomebDialog {	
	
	public IncomeeDialog(BundleContext bc) {
		super(bc);
	}

}
