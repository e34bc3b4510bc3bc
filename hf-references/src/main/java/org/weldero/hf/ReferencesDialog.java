package org.weldero.hf;

import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.osgi.framework.BundleContext;

/**
 * Dialog for the bundle references.
 * 
 */
public class ReferencesDialog extends UnitDialog implements IButtonsListener {
	
	/**
	 * Never assigned here; the handler below uses the inherited ac instead.
	 */
	protected ReferencesCommon rc = null; 
	
	public ReferencesDialog(BundleContext context) {
		super(context);
	}
	
	/**
	 * OSGi bundle response (start) function
	 */
	public void onButtonItemClick(String name) {
		ac.startBundle(context, name, ((ReferencesCommon)ac).BUNDLES);
	}
	
	
}
