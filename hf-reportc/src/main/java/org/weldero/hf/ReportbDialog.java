/*
 * Dialog that only passes its bundle context to the JBDialog constructor.
 */
package org.weldero.hf;

import org.weldero.universal.JBDialog;
import org.osgi.framework.BundleContext;

public class ReportbDialog extends JBDialog
{

    public ReportbDialog(BundleContext bundleContext)
    {
        super(bundleContext);
    }

}
