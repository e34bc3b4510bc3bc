/*
 * Builds the emoney income desk for the activator. The constructor fixes the account type, and
 * createPanel creates the shared IncomeeCommon, loads accounts, categories and incomes, applies
 * the locale, and may restore saved component values. The other overrides forward to ic and are
 * skipped while ic is null.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

public class IncomeePanel extends IncomebPanel {
	
	public IncomeePanel(IncomeeActivator incomeeActivator) {
		super(incomeeActivator);
		ACCOUNT_type = ACCOUNT_emoney;
	}

	public void createPanel(Container container) {		
		ic = new IncomeeCommon(context);
		ic.readComponentParams();
		ic.createDesk();
		container.add(ic.getPnlDesk());
		// The desk stays hidden while it is filled and is shown only after the final layout.
		ic.getPnlDesk().setVisible(false);
		ic.loadActiveAccounts(ACCOUNT_type);
		ic.loadActiveCategories();
		ic.createGUI(ic.getPnlDesk());
		changeLocale(locale);
		ic.loadIncomes();
		Date saveDate = null;
		// A failure reading the save time is swallowed, so saveDate stays null and nothing is
		// restored.
		try {saveDate = ic.getSaveDateTime();} catch (Exception e) {}
		if(saveDate != null) {
			long diffTime = saveDate.getTime()-activator.getStartTime();
			Connect cnctDB = new DAOImpl().getConnect();
			// Values are restored only if they were saved after the activator started and the
			// database connection is live; for example, a save at 1000 ms with a start at 900 ms
			// gives 100 > 0.
			if(diffTime > 0 && cnctDB != null && cnctDB.isConnected()) ic.restoreComponentsValue();
		}
		container.doLayout();
		ic.getPnlDesk().doLayout();
		ic.getPnlDesk().setVisible(true);
	}


	@Override
	public void changeLocale(Locale value) {
		locale = value;
		ResourceBundle rsc;
		if (value != null) {
			rsc = ResourceBundle.getBundle("properties/props", value);
			if (rsc != null) ic.setLocale(rsc);
		}
	}

	@Override
	public void changeConnect() {
		if (ic != null) ic.changeConnect(ACCOUNT_type);
	}
	
	@Override
	public void saveComponentParams() {
		if (ic != null) ic.saveComponentParams();
	}

	@Override
	public JPanel getJPanel() {
		return ic.getPnlDesk();
	}
}
