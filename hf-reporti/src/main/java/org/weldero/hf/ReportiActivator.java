package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator of the income report; it builds a ReportiPanel once the container arrives.
 */
public class ReportiActivator extends ReportbActivator implements BundleActivator {

    /**
     * After the base start, the GUI mode is requested. The panel is built only after the mode
     * response and then the container response come back.
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        getGuiMode();
    }

    public void changeConnect() {
        // jpanel stays null until getPanelResponseContainer builds the panel, so these calls do
        // nothing before then.
        if (jpanel != null)
            ((ReportiPanel) jpanel).changeConnect();
    }

    public void changeLocale(Locale locale) {
        if (jpanel != null)
            ((ReportiPanel) jpanel).changeLocale(locale);
    }

    public void saveComponentParams() {
        if (jpanel != null)
            jpanel.saveComponentParams();
    }

    @Override
    public void getGuimodeResponseMessage(String guimode) {
        // The base handler gets null; the received mode is kept only through the assignment below.
        super.getGuimodeResponseMessage(null);
        // The real mode is stored here and must be set before the panel request that follows.
        this.guimode = guimode;
        sendPanelRequestEvent();
    }

    @Override
    public void getPanelResponseContainer(Container container) {
        // Each container response builds a new ReportiPanel and replaces the earlier one.
        super.getPanelResponseContainer(null);
        jpanel = new ReportiPanel(this);
        ((ReportiPanel) jpanel).createPanel(container);
    }
}
