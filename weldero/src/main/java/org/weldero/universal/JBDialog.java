package org.weldero.universal;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Locale;

import javax.swing.JDialog;

import org.osgi.framework.BundleContext;

/**
 * Base of a bundle's GUI shown in its own dialog, when no frame hosts it.
 */
public class JBDialog {
	protected BundleContext context = null;
	protected Locale locale = null;
	private JDialog jdialog = null;

	public JBDialog(BundleContext context) {
		this.context = context;
		jdialog = new JDialog();
	}

	/**
	 * Always the dialog created in the constructor; never null.
	 */
	public JDialog getJDialog() {
		return jdialog;
	}

	/**
	 * Places the dialog in the middle of the screen
	 */
	protected void formCentering(int width, int height) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers on the primary screen, e.g. a 400x300 dialog on a 1920x1080 screen goes to (760,
		// 390).
		jdialog.setLocation((screen.width - width) / 2, (screen.height - height) / 2);
	}

	public void changeLocale(Locale locale) {
		this.locale = locale;
	}

	public void saveComponentParams() {
	}
}
