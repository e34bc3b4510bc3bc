/*
 * Swing panel for the period report. createPanel builds the ReportaCommon desk, localises it,
 * loads the accounts and may restore saved values. The other overrides delegate to that object, so
 * createPanel has to run before changeLocale, changeConnect or getJPanel.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

public class ReportaPanel extends ReportbPanel {
    
	public ReportaPanel(ReportaActivator activator) {
		super(activator);
	}

	@Override
	public void createPanel(Container container) {
        
	    // The common part is created before locale and data, because changeLocale and getJPanel
	    // both use it.
	    rptc = new ReportaCommon(context);
	    rptc.readComponentParams();
	    rptc.createDesk();
	    container.add(rptc.getPnlDesk());
	    // The desk stays hidden while it is built and filled, and is shown only after layout at
	    // the end.
	    rptc.getPnlDesk().setVisible(false);

	    rptc.createGUI(rptc.getPnlDesk());
	    
  	    changeLocale(locale);
  	    
  	    rptc.loadActiveAccounts();
	    
        Date saved = null;
		// Any failure reading the save time is ignored and leaves saved null, which skips the
		// restore.
		try {
			saved = rptc.getSaveDateTime();
		} catch (Exception e) {}
        
        if (saved != null) {
    	    long diff = saved.getTime() - activator.getStartTime();
    	    Connect connect = new DAOImpl().getConnect();
    	    // Values are restored only when they were saved after the activator's start time and a
    	    // live connection exists.
    	    if (diff > 0 && connect != null && connect.isConnected() == true) {
    	      ((ReportaCommon)rptc).restoreComponentsValue();
			}
        }
	    
		container.doLayout();
		rptc.getPnlDesk().doLayout();

	    rptc.getPnlDesk().setVisible(true);
	}

	@Override
	public void changeLocale(Locale locale) {
		this.locale = locale;
		// A null locale is stored but leaves the texts unchanged.
		if (locale != null) {
		      ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
		      if (rsc != null) {
		    	  rptc.setLocale(rsc);
		      }
		}
	}

	@Override
	public void changeConnect() {
		rptc.changeConnect();
	}

	@Override
	public void saveComponentParams() {
		// Does nothing when createPanel has not yet set rptc.
		if (rptc != null) {
			rptc.saveComponentParams();
		}
	}

	@Override
	public JPanel getJPanel() {
		return rptc.getPnlDesk();
	}
	
}
