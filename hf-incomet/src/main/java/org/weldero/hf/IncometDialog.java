/*
 * Behaves as IncomebDialog; the constructor only forwards the bundle context.
 */
package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class IncometDialog extends IncomebDialog {

	public IncometDialog(BundleContext context) {
		super(context);
	}

}
