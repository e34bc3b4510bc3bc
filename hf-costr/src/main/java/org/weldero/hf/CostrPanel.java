/*
 * Builds the cost desk in a container from the activator: it creates a CostrCommon, loads accounts
 * and categories, then restores saved component values or loads costs fresh. Locale changes reload
 * the properties bundle for the common object, and saving params is passed to it when it exists.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

public class CostrPanel extends CostbPanel {
	
	public CostrPanel(CostrActivator costrActivator) {
		super(costrActivator);
	}

	/** 
	 * Método llamado desde el Activator, para dibujar el escritorio.
	 * @param container
	 */
	public void createPanel(Container container) {

		cc = new CostrCommon(context);
		cc.readComponentParams();
		cc.createDesk();
		container.add(cc.getPnlDesk());
		// The desk stays hidden while it is filled and is shown only after layout at the end.
		cc.getPnlDesk().setVisible(false);
		
		cc.loadActiveAccounts();
		cc.loadActiveCategories();
		cc.createGUI(cc.getPnlDesk());
		cc.changeLocale(locale);
		
		Date saveDateTime = null;
		// A failing read leaves saveDateTime null, so costs are loaded fresh.
		try {
			saveDateTime = cc.getSaveDateTime();
		} catch (Exception e) {}

		// Restaura los valores guardados si son posteriores al arranque y hay conexión
		if ( saveDateTime != null ) {
			// Positive when the save happened after the activator's start time.
			long delta = saveDateTime.getTime() - activator.getStartTime(); 
			Connect conn = new DAOImpl().getConnect();
			if ( delta > 0 && conn!= null && conn.isConnected()) {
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
	public void changeLocale(Locale locale)  {
		this.locale = locale;
		ResourceBundle rsc = null;
		if (locale != null){
			rsc = ResourceBundle.getBundle("properties/props", locale);
			if ( rsc!= null) {
				cc.setLocale(rsc);
			}
		}
	}
	
	public String getResourceString(String parametro) {
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
		return rsc.getString(parametro);
	}

	@Override
	public void saveComponentParams()  {
		// cc is null until createPanel has run.
		if (cc != null) {
			cc.saveComponentParams();
		}
	}

}
