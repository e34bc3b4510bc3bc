/*
 * Exposes ReportbDialog as it is, passing the bundle context to its constructor.
 */
package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class ReportcDialog extends ReportbDialog
{
  public ReportcDialog(BundleContext context)
  {
    super (context);
  }
}
