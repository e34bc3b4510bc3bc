/*
 * Builds the reports UI inside a host container through a ReportsCommon. It then reads the saved
 * GUI document and replays the last selected button, which starts that button's bundle. Later
 * button clicks, locale changes, parameter saving and bundle stopping are all passed on to the
 * same ReportsCommon.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.w3c.dom.Document;

public class ReportsPanel extends UnitPanel implements IButtonsListener, IUnitConstants {
	protected ReportsCommon rc = null;

	public ReportsPanel(ReportsActivator activator) {
		super(activator);
	}

	public void createPanel(Container container) {
		rc = new ReportsCommon(activator.getBundleContext());
		rc.setBundleContext(context);
		rc.readComponentParams();
		// The desk is created and given a BorderLayout before createMainPanel, which adds the main
		// panel to its CENTER.
		rc.createDesk();
		rc.getPnlDesk().setLayout(new BorderLayout());
		rc.createMainPanel(rc.getPnlDesk());
		// Registering this panel as parent must come before setLocale, because
		// UnitCommon.getResourceString reads button labels through it.
		rc.setParent(null,this);
		// The icons are set before createGUI, which passes them to the tool buttons.
		rc.setImageIcon(createIcons(rc));
		rc.createGUI(this);
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
		if (rsc != null)
			rc.setLocale(rsc);

		container.add(rc.getPnlDesk());
		container.doLayout();

		String btnName = null;
		// If there is no saved document, or it has no SelectedButtonItem, no bundle starts and the
		// desk shows only the buttons.
		Document doc = rc.readSavedGuiDocument();
		if (doc != null) 
			btnName = rc.getNodeValue(doc, IUnitConstants.TAG_SelectedButtonItem);
		if (btnName != null) 
			onButtonItemClick(btnName);
		container.doLayout();
		rc.getPnlDesk().doLayout();
		rc.getPnlDesk().setVisible(true);
	}

	@Override
	protected String[] getIcons() {
		return rc.ICONS;
	}

	public JPanel getGuiPanel() {
		return rc.getPanelComps();
	}

	@Override
	public void onButtonItemClick(String btnName) {
		((ReportsActivator) activator).startRequestSubscribers();
		rc.startBundle(activator.getBundleContext(), btnName, rc.BUNDLES);
	}

	public void stopBundle() {
		rc.stopBundle();
	}

	@Override
	public void saveComponentParams() {
		// rc is still null until createPanel has run, so saving before that does nothing.
		if (rc != null)
			rc.saveComponentParams();
	}
	public JPanel getJPanel() {
		return rc.getPnlDesk();
	}
	
	@Override
	public void changeLocale(Locale locale) {
		super.changeLocale(locale);
		if (locale != null) 
		{
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			if (rsc != null && rc != null) 
				rc.setLocale(rsc);
		}
	}

}
