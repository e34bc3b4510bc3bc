package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.w3c.dom.Document;

/**
 * Creates Costs GUI as a panel.
 *
 */

public class CostsPanel extends UnitPanel implements IButtonsListener, IUnitConstants {

	private CostsCommon cc = null;


	/**
	 * Creates a new instance of CostsPanel.
	 * <br>
	 * @param activator
	 * 		instance of CostsActivator
	 */

    public CostsPanel(CostsActivator activator){
        super(activator);
    }


    /**
     * Creates panel with common component and sets its components.
     * <br>
     * @param container
     * 		container for adding component
     */

    public void createPanel(Container container){
    	// Must run before anything else here, because getIcons and the other methods read cc and
    	// fail while it is null.
    	cc = new CostsCommon(activator.getBundleContext());
        cc.setBundleContext(context);
        cc.readComponentParams();
        cc.createDesk();
        cc.getPnlDesk().setLayout(new BorderLayout());
        cc.createMainPanel(cc.getPnlDesk());
        cc.setParent(null, this);
        cc.setImageIcon(createIcons(cc));
        cc.createGUI(this);
        // Labels are set only after createGUI, because setLocale may update the title that
        // createGUI built.
        ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
        if ( rsc != null )
        	cc.setLocale(rsc);
        container.add(cc.getPnlDesk());
        container.doLayout();

		// Restores the button saved in the GUI document, which starts its bundle as if it had been
		// clicked. Nothing is restored when the document or the node is missing.
		String btnName = null;
        Document doc = cc.readSavedGuiDocument();
        if ( doc != null )
        	btnName = cc.getNodeValue(doc, "SelectedButtonItem");
        if ( btnName != null )
        	onButtonItemClick(btnName);

        // Layout is run again because restoring the selection may have added components to the
        // desk.
        container.doLayout();
		cc.getPnlDesk().doLayout();
		cc.getPnlDesk().setVisible(true);
    }


    /**
     * Gets all the bundle icons.
     * <br>
     * @return array of all bundle icons
     */

    protected String[] getIcons(){
    	return cc.ICONS;
    }


    /**
     * Gets Costs panel components in order to transfer it to the main menu
     * for creating a popup window.
     * <br>
     * @return Costs panel with all components
     */


    public JPanel getGuiPanel(){
    	return cc.getPanelComps();
    }


    /**
     * Receives input data about which button is pressed. Starts and stops a
     * corresponding bundle.
     * <br>
     * @param btnName
     * 		the name of the pressed button
     */

    public void onButtonItemClick(String btnName){
    	((CostsActivator)activator).startRequestSubscribers();
   		// The click is resolved through the BUNDLES table, whose first column holds the button
   		// names.
   		cc.startBundle(activator.getBundleContext(), btnName, cc.BUNDLES);
  	}


    /**
     * Stops current working bundle.
     */

   	public void stopBundle(){
   		cc.stopBundle();
   	}


    /**
     * Saves the values of all components of the working bundle.
     */

   	public void saveComponentParams(){
   		if ( cc != null )
   			cc.saveComponentParams();
   	}


   	/**
     * Gets current value of the panel.
     * <br>
     * @return panel with all components
     */

	public JPanel getJPanel(){
   		return cc.getPnlDesk();
   	}


	/**
	 * Changes locale in all GUI components.
	 * <br>
	 * @param loc
	 * 		current locale
	 */

   	public void changeLocale(Locale loc){
    	super.changeLocale(loc);
    	// A null locale only reaches the base class, and the labels keep their current language.
    	if ( loc != null ) {
		    ResourceBundle rsc = ResourceBundle.getBundle("properties/props", loc);
		    if ( rsc != null && cc != null )
		    	cc.setLocale(rsc);
    	}
    }
}
