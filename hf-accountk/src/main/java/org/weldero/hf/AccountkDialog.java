package org.weldero.hf;

import org.osgi.framework.BundleContext;

public class AccountkDialog extends AccountbDialog {

	/** Конструктор диалога
	 * @param context -- контекст
	 * */
	public AccountkDialog(BundleContext context) {
		// All behavior comes from the parent dialog.
		super(context);
	}

}
