/*
 * Builds the accounts desk inside a given container and starts the bundle mapped to each clicked
 * button. createPanel must run first, because it creates the AccountsCommon that the other methods
 * use. It then reads saved parameters, lays out the desk, applies the locale's strings and replays
 * the last selected button from the saved GUI document.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.w3c.dom.Document;

public class AccountsPanel extends UnitPanel implements IButtonsListener, IUnitConstants {
	private AccountsCommon ac = null;

	public AccountsPanel(AccountsActivator activator) {
		super(activator);
	}

	public void createPanel(Container container) {
		ac = new AccountsCommon(activator.getBundleContext());
		ac.setBundleContext(context);
		ac.readComponentParams();

		ac.createDesk();
		ac.getPnlDesk().setLayout(new BorderLayout());
		ac.createMainPanel(ac.getPnlDesk());
		ac.setParent(null, this);
		ac.setImageIcon(createIcons(ac));
		ac.createGUI(this);

		// If no properties/props bundle is found, getBundle throws MissingResourceException rather
		// than returning null.
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
		if (rsc != null)
			ac.setLocale(rsc);

		container.add(ac.getPnlDesk());
		String btnName = null;
		Document doc = ac.readSavedGuiDocument();
		if (doc != null) {
			btnName = ac.getNodeValue(doc, "SelectedButtonItem");
		}

		// Restoring the selection goes through the click handler, so a saved button starts its
		// bundle as soon as the panel is created.
		if (btnName != null)
			onButtonItemClick(btnName);

		container.doLayout();
		ac.getPnlDesk().doLayout();
		ac.getPnlDesk().setVisible(true);
	}

	@Override
	protected String[] getIcons() {
		return ac.ICONS;
	}
	
	public JPanel getGuiPanel() {
		return ac.getPanelComps();
	}

	public void onButtonItemClick(String btnName) {
		((AccountsActivator) activator).startRequestSubscribers();
		ac.startBundle(activator.getBundleContext(), btnName, ac.BUNDLES);
	}

	public void stopBundle() {
		ac.stopBundle();
	}

	public void saveComponentParams() {
		if (ac != null)
			ac.saveComponentParams();
	}
	
	public JPanel getJPanel() {
		return ac.getPnlDesk();
	}

	@Override
	public void changeLocale(Locale locale) {
		super.changeLocale(locale);
		// A null locale updates only the superclass, and ac is null until createPanel has run.
		if (locale != null) {
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			if (rsc != null && ac != null) {
				ac.setLocale(rsc);
			}
		}
	}
}
