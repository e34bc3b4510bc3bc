/*
 * Builds the e-money accounts desk inside a host container. It creates an AccounteCommon and reads
 * its parameters, then adds the desk to the container. It loads the lists and the GUI, applies the
 * locale, fills the accounts and may restore saved values. Later calls are passed on to that
 * common object.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

public class AccountePanel extends AccountbPanel {

	public AccountePanel(AccounteActivator _activator) {
		super(_activator);
	}

	public void createPanel(Container container){

		// A new common object replaces any earlier one, so each later call acts on this desk.
		ac = new AccounteCommon(context);
		ac.readComponentParams();
		ac.createDesk();

		container.add(ac.getPnlDesk());
		// The desk stays hidden while it is filled and is shown only after layout.
		ac.getPnlDesk().setVisible(false);

		ac.loadLists();
		ac.createGUI(ac.getPnlDesk());

		// Applies the stored locale to the newly created common object before any accounts are
		// drawn.
		changeLocale(locale);
		((AccounteCommon)ac).showAccounts(activator.getStartTime());

		Date saved = null;
		try{
			// Any failure here leaves saved null, so no values are restored.
			saved = ac.getSaveDateTime();
		}catch (Exception e) {}

		// Restore saved values only if they were saved after the start time
		if(saved!=null){
			long diff = saved.getTime()-this.activator.getStartTime();
			Connect connect = new DAOImpl().getConnect();
			if(diff>0&&connect.isConnected()) ac.restoreComponentsValue();
		}
		container.doLayout();
		ac.getPnlDesk().doLayout();
		ac.getPnlDesk().setVisible(true);
	}

	@Override
	public void changeLocale(Locale locale){
		this.locale = locale;
		// A null locale is stored, but the resources stay unchanged.
		if(locale!=null) {
			ResourceBundle rsc = ResourceBundle.getBundle(
					"properties/props",locale);
			if(rsc!=null) ac.setLocale(rsc);
		}
	}
	@Override
	public void changeConnect() {
		ac.changeConnect();
	}
	@Override
	public void saveComponentParams(){
		// ac is null until createPanel runs.
		if (ac!=null) ac.saveComponentParams();
	}

	@Override
	public JPanel getJPanel(){
		return ac.getPnlDesk();
	}

}
