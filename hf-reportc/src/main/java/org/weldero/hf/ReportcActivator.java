/*
 * After the parent's start, the activator calls getGuiMode. The mode response stores the mode and
 * sends a panel request, and the panel response builds a ReportcPanel in the given container.
 * Connection, locale and save calls reach that panel only once it exists.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ReportcActivator extends ReportbActivator implements BundleActivator
{

    public void start(BundleContext ctx) throws Exception
    {
        super.start(ctx);
        getGuiMode();
    }

    public void changeConnect()
    {
        if (jpanel != null)
            ((ReportcPanel) jpanel).changeConnect();
    }

    public void changeLocale(Locale locale)
    {
        if (jpanel != null)
            ((ReportcPanel) jpanel).changeLocale(locale);
    }

    public void saveComponentParams()
    {
        if (jpanel != null)
            jpanel.saveComponentParams();
    }

    public void getGuimodeResponseMessage(String guimode)
    {
        super.getGuimodeResponseMessage(null);
        this.guimode = guimode;
        sendPanelRequestEvent();
    }

    public void getPanelResponseContainer(Container contin)
    {
        super.getPanelResponseContainer(null);
        // changeConnect and changeLocale cast jpanel to ReportcPanel, so it must hold one.
        jpanel = new ReportcPanel(this);
        ((ReportcPanel) jpanel).createPanel(contin);
    }
}
