/*
 * Dialog form of the Costs GUI: hands the bundle context to UnitDialog, while its button, panel
 * and stop callbacks do nothing.
 */
package org.weldero.hf;

import javax.swing.JPanel;

import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.osgi.framework.BundleContext;

/**
 * Creates Costs GUI as modal dialog window.
 *
 */

public class CostsDialog extends UnitDialog implements IButtonsListener {

    public CostsDialog(BundleContext context){
    	super(context);
    }

	public void onButtonItemClick(String btnName){}

	/**
	 * Callers get null here, not a panel.
	 */
	public JPanel getGuiPanel(){return null;}

	public void stopBundle(){}
}
