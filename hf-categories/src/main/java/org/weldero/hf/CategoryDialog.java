/*
 * Dialog that only passes the bundle context on to JBDialog.
 */
package org.weldero.hf;

import org.weldero.universal.JBDialog;
import org.osgi.framework.BundleContext;

public class CategoryDialog extends JBDialog {

	public CategoryDialog(BundleContext context)
	{
		super(context);
	}
	
}
