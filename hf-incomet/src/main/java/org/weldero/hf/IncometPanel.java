package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

/**
 * IncometPanel class extends IncomebPanel class.
 *
 */
public class IncometPanel extends IncomebPanel {

	public IncometPanel(IncometActivator activator){
		super(activator);
	}

	/**
	 * Method for creation of GUI for IncometPanel.
	 * This method creates new IncometCommon,
	 * creates its GUI and either restores saved component
	 * values (if they were saved after start and the DB is connected)
	 * or loads transfers from DB.
	 * 
	 * @param container
	 */
	public void createPanel(Container container){
		ic = new IncometCommon(context);
		ic.readComponentParams();
		ic.createDesk();
		container.add(ic.getPnlDesk());
		ic.getPnlDesk().setVisible(false);

		ic.loadActiveAccounts();
		ic.loadActiveCategories();
		ic.createGUI(ic.getPnlDesk());
		// Applies the current locale to the new components before any data is shown.
		changeLocale(locale);

		Date saved = null;
		try {
			saved = ic.getSaveDateTime();
		} catch(Exception ex){
		}
		// Saved values are restored only if they were saved after this bundle started and a
		// connection is open. Otherwise transfers are reloaded from the database.
		if(saved != null){
			long diff = saved.getTime() - activator.getStartTime();
			Connect connect = new DAOImpl().getConnect();
			if(diff > 0 && (connect != null && connect.isConnected())){
				ic.restoreComponentsValue();
			}else{
				((IncometCommon)ic).loadTransfers();
			}
		}else{
			((IncometCommon)ic).loadTransfers();
		}

		container.doLayout();
		ic.getPnlDesk().doLayout();
		ic.getPnlDesk().setVisible(true);
	}

	@Override
	public void changeLocale(Locale locale){
		// The locale is stored even when null; text resources are applied only for a non-null
		// locale.
		this.locale = locale;
		if(locale != null){
			ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
			if(rsc != null){
				ic.setLocale(rsc);
			}
		}
	}

	@Override
	public void changeConnect(){
		if(ic != null){
			((IncometCommon)ic).changeConnect();
		}
	}

	@Override
	public void saveComponentParams(){
		if(ic != null){
			ic.saveComponentParams();
		}
	}

	@Override
	public JPanel getJPanel(){
		return ic.getPnlDesk();
	}

}
