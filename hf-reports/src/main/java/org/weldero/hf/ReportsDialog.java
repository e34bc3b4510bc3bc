/*
 * Dialog form of the reports unit. Button clicks do nothing here, it has no GUI panel (returns
 * null), and stopping its bundle has no effect.
 */
package org.weldero.hf;

import javax.swing.JPanel;

import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.osgi.framework.BundleContext;

public class ReportsDialog extends UnitDialog implements IButtonsListener {
	
	public ReportsDialog(BundleContext context) {
		super(context);
	}

	@Override
	public void onButtonItemClick(String btnName) {
	}

	public JPanel getGuiPanel() {
		return null;
	}

	public void stopBundle() {
	}
	
}
