/*
 * Builds and drives the bank-income panel. createPanel creates IncomekCommon, reads saved
 * parameters, builds the hidden desk, loads accounts, categories and incomes, then shows it.
 * Locale, connect and save calls go to that same common object.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

public class IncomekPanel extends IncomebPanel {

	public IncomekPanel(IncomekActivator activator) {

		super(activator);
		
		// Limits loaded accounts and connection refreshes to bank accounts.
		ACCOUNT_type = ACCOUNT_bank;
	}

	public void createPanel(Container container) {

		ic = new IncomekCommon(context);
		// read saved component parameters
		ic.readComponentParams();

		ic.createDesk();

		container.add(ic.getPnlDesk());
		// The desk stays hidden while it is filled and is shown after layout.
		ic.getPnlDesk().setVisible(false);

		// read data from database
		ic.loadActiveAccounts(ACCOUNT_type);
		ic.loadActiveCategories();

		ic.createGUI(ic.getPnlDesk());

		// Applied after createGUI so the components exist to take the new labels.
		changeLocale(locale);

		ic.loadIncomes();

		// restore component values if they were saved after the start time
		Date saved = null;
		try {
			// A failure here leaves saved null, so no values are restored.
			saved = ic.getSaveDateTime();
		} catch (Exception e) {
		}
		if (saved != null) {
			// Restores only values saved after this start. For example, saved 5000 ms after start
			// gives diff 5000, so values are restored if the database is connected. A negative
			// diff skips the restore.
			long diff = saved.getTime() - activator.getStartTime();
			Connect connect = new DAOImpl().getConnect();
			if (diff > 0L && connect != null && connect.isConnected())
				ic.restoreComponentsValue();
		}

		container.doLayout();
		ic.getPnlDesk().doLayout();
		ic.getPnlDesk().setVisible(true);
	}

	@Override
	public void changeLocale(Locale locale) {

		this.locale = locale;
		if (locale != null) {
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			if (rsc != null)
				ic.setLocale(rsc);
		}
	}

	@Override
	public void changeConnect() {
		if (ic != null)
			ic.changeConnect(ACCOUNT_type);
	}

	@Override
	public void saveComponentParams() {
		if (ic != null)
			ic.saveComponentParams();
	}

	@Override
	public JPanel getJPanel() {

		return ic.getPnlDesk();
	}

}
