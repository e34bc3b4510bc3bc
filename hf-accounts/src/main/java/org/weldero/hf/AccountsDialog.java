/*
 * Dialog form of the accounts unit in which button clicks and stop do nothing and getGuiPanel
 * returns null.
 */
package org.weldero.hf;

import javax.swing.JPanel;

import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.osgi.framework.BundleContext;

public class AccountsDialog extends UnitDialog implements IButtonsListener {

	public AccountsDialog(BundleContext context) {
		super(context);
	}

	public void onButtonItemClick(String btnName) {
	}

	public JPanel getGuiPanel() {
		return null;
	}

	public void stopBundle() {
	}
}
