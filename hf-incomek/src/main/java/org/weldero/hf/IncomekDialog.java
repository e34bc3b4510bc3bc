/*
 * Dialog for this bundle that only passes the bundle context upward.
 */
package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class IncomekDialog extends IncomebDialog {

	public IncomekDialog(BundleContext context) {

		super(context);

	}

}
