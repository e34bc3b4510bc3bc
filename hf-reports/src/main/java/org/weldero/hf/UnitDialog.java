/*
 * Base dialog that stays hidden while it is set up. It sizes itself from the saved parameters,
 * falling back to 420 by 315, and calls the createGUI hook. It then centres itself and shows as
 * always-on-top. Subclasses add their content by overriding createGUI.
 */
package org.weldero.hf;

import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.JBDialog;
import org.osgi.framework.BundleContext;

public class UnitDialog extends JBDialog {
	protected UnitCommon ac = null;
	private int DEFAULT_WIDTH = 420;
	private int DEFAULT_HEIGHT = 315;

	public UnitDialog(BundleContext context) {
		super(context);

		IResources rsc = new ResourcesImpl();
		// The dialog takes its locale from ResourcesImpl, not from the caller.
		locale = rsc.getLocale();
		if (rsc != null)
			getJDialog().setIconImage(rsc.getAppIcon());

		getJDialog().setVisible(false);

		ac = new UnitCommon(context);
		ac.readComponentParams();

		// form_dim is null when no saved size was read, so the defaults stay in use.
		if (ac.form_dim != null) {
			DEFAULT_WIDTH = ac.form_dim.width;
			DEFAULT_HEIGHT = ac.form_dim.height;
		}
		getJDialog().setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

		// Runs from the constructor, so a subclass override executes before that subclass's own
		// field initialisers and constructor body.
		createGUI();

		getJDialog().setAlwaysOnTop(true);
		formCentering(DEFAULT_WIDTH,DEFAULT_HEIGHT);
		getJDialog().setVisible(true);
	}

	protected void createGUI() {
	}
}
