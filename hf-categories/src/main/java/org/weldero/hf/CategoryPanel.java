/*
 * Builds the category GUI inside a container given by the activator and forwards locale, connect
 * and save calls to a CategoryCommon instance. createPanel must run first, because it creates cc,
 * which changeLocale, changeConnect and getJPanel use without a null check.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;
import org.weldero.universal.JBPanel;

public class CategoryPanel extends JBPanel {
	
	protected CategoryCommon cc = null;
	protected CategoryActivator activator; 

	public CategoryPanel(CategoryActivator activator) 
	{
		super(activator.getBundleContext());
		this.activator = activator;
	}	
	
	public void createPanel(Container container)
	{
		cc = new CategoryCommon(context);
    	cc.readComponentParams();
    	cc.createDesk();
    	container.add(cc.getPnlDesk());
    	// The desk stays hidden while the GUI is built and laid out, and is shown only at the end.
    	cc.getPnlDesk().setVisible(false);
    	cc.createGUI(cc.getPnlDesk());
    	
    	Date saved = null;
    	// A failure while reading the save time counts as having no saved state.
    	try {
        	saved = cc.getSaveDateTime();
        	}
        catch (Exception e)
        {
        	saved = null;
        	}
        if (saved != null)
        {
        	// Values are restored only if they were saved after this start time and a connection
        	// is live; for example, saved 1000 and start 900 give a diff of 100, so they are
        	// restored.
        	long diff = saved.getTime() - activator.getStartTime();
        	Connect connect = new DAOImpl().getConnect();
        	if ((diff > 0) && (connect.isConnected()))
        		cc.restoreComponentsValue();
    	}
    	
    	container.doLayout();
    	cc.getPnlDesk().doLayout();
    	cc.getPnlDesk().setVisible(true);		
	}
	
	public void changeLocale(Locale locale)
	{
	    // The locale is stored even when null, but cc is updated only for a non-null locale.
	    this.locale = locale;
		if (locale != null)
			cc.changeLocale(locale);			
	}	
	
	public void changeConnect()
	{
		cc.changeConnect();
	}
	
	public void saveComponentParams()
	{
		if (cc != null)
		   cc.saveComponentParams();
	}	
	
    public JPanel getJPanel() {
		return cc.getPnlDesk();
	}
	
}
