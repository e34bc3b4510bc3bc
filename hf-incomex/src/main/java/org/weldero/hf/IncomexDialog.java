/*
 * Adds nothing to IncomebDialog; the constructor only passes the bundle context up.
 */
package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class IncomexDialog extends IncomebDialog {

	public IncomexDialog(BundleContext context) {
		super(context);
	}

}
