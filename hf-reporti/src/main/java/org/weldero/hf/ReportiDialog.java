/*
 * Adds nothing to the inherited dialog; its constructor only forwards the bundle context.
 */
package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class ReportiDialog extends ReportbDialog {

    public ReportiDialog(BundleContext context) {
        super(context);
    }

}
