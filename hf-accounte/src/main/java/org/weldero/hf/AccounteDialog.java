/*
 * Adds nothing to AccountbDialog; it only passes on the bundle context.
 */
package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class AccounteDialog extends AccountbDialog {

	public AccounteDialog(BundleContext context) {
		super(context);
	}

}
