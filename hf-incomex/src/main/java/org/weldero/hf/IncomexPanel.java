/*
 * Builds the exchange desk in a container supplied by IncomexActivator and hands the work to an
 * IncomexCommon object kept in ic. createPanel creates ic. changeConnect and saveComponentParams
 * do nothing until that has happened.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

public class IncomexPanel extends IncomebPanel {

	public IncomexPanel(IncomexActivator activator) {
		super(activator);
	}

	/**
	 * The desk stays hidden while accounts, categories and the GUI are built, and is shown after
	 * layout. Saved values are restored only when they were saved after the activator's start time
	 * and a connection is live: a save 5000 ms after start gives diff 5000 and restores. Otherwise
	 * exchanges are loaded from the database, including when reading the save time fails.
	 */
	public void createPanel(Container container) {
		ic = new IncomexCommon(context);
		ic.readComponentParams();
		ic.createDesk();
	    container.add(ic.getPnlDesk());
	    ic.getPnlDesk().setVisible(false);
	    ic.loadActiveAccounts();
	    ic.loadActiveCategories();
		ic.createGUI(ic.getPnlDesk());
		changeLocale(locale);
		Date saved = null;
		try {
			saved = ic.getSaveDateTime();
		}catch(Exception e) {}
		if(saved != null) {
			long diff = saved.getTime() - activator.getStartTime();
			DAOImpl dao = new DAOImpl();
			Connect connect = dao.getConnect();
			if(diff > 0 && connect != null && connect.isConnected()) {
				ic.restoreComponentsValue();
			}
			else{
				((IncomexCommon)ic).loadExchanges();
			}
		} 
		else {
			((IncomexCommon)ic).loadExchanges();
		}
	    container.doLayout();
	    ic.getPnlDesk().doLayout();
	    ic.getPnlDesk().setVisible(true);
	}

	@Override
	public void changeLocale(Locale locale) {
		this.locale = locale;
		// A null locale leaves the resources already set on ic unchanged.
		if(this.locale != null) {
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale); 
			if(rsc != null) {
				ic.setLocale(rsc);
			}
		}
	}
 
	@Override
	public void changeConnect() {
		if(ic != null) {
			((IncomexCommon)ic).changeConnect();
		}
	}  
	
	public String getResourceString(String key) {
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale); 
		return rsc.getString(key); 
	}

	
	@Override
	public void saveComponentParams() {
		if(ic != null) {
			ic.saveComponentParams();
		}
	}	

}
