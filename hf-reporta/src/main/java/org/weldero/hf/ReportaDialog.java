/*
 * Report dialog with all behaviour inherited from ReportbDialog, built from the bundle context.
 */
package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class ReportaDialog extends ReportbDialog {
	public ReportaDialog(BundleContext context) {
		super(context);
	}
}
