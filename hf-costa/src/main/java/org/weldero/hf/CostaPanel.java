/*
 * Swing panel that builds a CostaCommon desk into a container and forwards locale, connection and
 * save events to it. cc is set only by createPanel; changeConnect and saveComponentParams skip
 * their work while it is null, but getJPanel does not check.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

public class CostaPanel extends CostbPanel {

	public CostaPanel(CostaActivator activator) {
		super(activator);
	}

	public void createPanel(Container container) {
		// The desk stays hidden from here until layout is done at the end of the method.
		cc = new CostaCommon(context);
		cc.readComponentParams();
		cc.createDesk();
		container.add(cc.getPnlDesk());
		cc.getPnlDesk().setVisible(false);		
		cc.loadActiveAccounts();
		cc.loadActiveCategories();
		cc.createGUI(cc.getPnlDesk());		
		cc.changeLocale(locale);
		Date saved = null;
		// Any exception while reading the save time is ignored and treated as no saved state,
		// which falls back to loadCosts.
		try {
			saved = cc.getSaveDateTime();
		} catch (Exception e){			
		}		
		// restore saved component values only if they were saved after start and a connection is active
		if (saved != null) {
			// Example: a save made 5000 ms after start gives a diff of 5000, and with a live
			// connection the saved values are restored instead of reloading the costs.
			long diff = saved.getTime()-activator.getStartTime();
			Connect connect = new DAOImpl().getConnect();
			if (diff > 0 && connect != null && connect.isConnected()) {
				cc.restoreComponentsValue();
			} else {
				cc.loadCosts();
			}
		} else {
			cc.loadCosts();
		}
		container.doLayout();		
		cc.getPnlDesk().doLayout();		
		cc.getPnlDesk().setVisible(true);		
	}	

	@Override
	public void changeLocale(Locale locale) {
		this.locale = locale;
		
		if (locale != null) {
			// The texts come from the properties/props bundle for the given locale; a null locale
			// leaves the current texts in place.
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			if (rsc != null)
				cc.setLocale(rsc);
		}		
	}	

	@Override
	public void changeConnect() {
		if (cc != null)
			cc.changeConnect();
	}	
	
	@Override
	public void saveComponentParams() {
		if (cc != null) {
			cc.saveComponentParams();
		}
	}

	@Override
	public JPanel getJPanel() {
		return cc.getPnlDesk();
	}	
}
