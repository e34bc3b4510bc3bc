/*
 * Panel that forwards locale, connection and save requests to the ReportbCommon held in rptc, and
 * skips each of them while rptc is null.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.universal.JBPanel;
import org.weldero.universal.UniversalActivator;

public class ReportbPanel extends JBPanel
{

    /**
     * Not assigned in this class; getJPanel dereferences it without a null check.
     */
    protected ReportbCommon rptc = null;
    protected UniversalActivator activator = null;

    public ReportbPanel(UniversalActivator activator)
    {
        super(activator.getBundleContext());
        this.activator = activator;
    }

    public void createPanel(Container contin)
    {
        super.createPanel(contin);
    }

    public void changeLocale(Locale locale)
    {
        // The locale is stored even when it is null, but a bundle is loaded only for a non-null
        // locale.
        this.locale = locale;
        if (locale != null) {
            // getBundle throws MissingResourceException if no properties/props bundle matches.
            ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
            if (rsc != null && rptc != null)
                rptc.setLocale(rsc);
        }
    }

    public void changeConnect()
    {
        if (rptc != null)
            rptc.changeConnect();
    }

    public void saveComponentParams()
    {
        if (rptc != null)
            rptc.saveComponentParams();
    }

    public JPanel getJPanel()
    {
        return rptc.getPnlDesk();
    }
}
