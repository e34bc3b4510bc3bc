/*
 * Dialog whose only behaviour is handing the OSGi bundle context to JBDialog.
 */
package org.weldero.hf;

import org.weldero.universal.JBDialog;
import org.osgi.framework.BundleContext;

public class AccountbDialog extends JBDialog {

	public AccountbDialog(BundleContext context) {
		super(context);
	}
}
