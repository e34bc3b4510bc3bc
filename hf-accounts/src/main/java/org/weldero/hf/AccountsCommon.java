/*
 * Holds the accounts unit's button bar and the table that maps each button to the bundle it
 * starts. createGUI places a vertical ToolButtons bar on the panel's west side, with one item per
 * entry in UNITS_names.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.weldero.widgets.toolbuttons.ToolButtons;
import org.osgi.framework.BundleContext;

public class AccountsCommon extends UnitCommon implements IWidgetsConstants {
	/**
	 * The same strings serve as item names and labels in createGUI and as resource keys in
	 * setLocale, and they match the first column of BUNDLES.
	 */
	private final String[] UNITS_names = new String[] { "btnCash", "btnBank", "btnEmoney" };
	public final String[] ICONS = new String[] {"images/coins.png", "images/bank.png", "images/paypal.png"};

	// Names of bundles to start
	public final String[][] BUNDLES = new String[][] {
		{"btnCash", "org.weldero.hf.hf-accountc", "1.0.0"}, 
		{"btnBank", "org.weldero.hf.hf-accountk", "1.0.0"},
		{"btnEmoney", "org.weldero.hf.hf-accounte", "1.0.0"}};
	
	public AccountsCommon(BundleContext context) {
		super(context);
	}

	public void createGUI(IButtonsListener iButtonsListener) {
		tb = new ToolButtons(iButtonsListener);
		tb.addTitle("");
		tb.setTitleHeight(TITLE_HEIGHT);
		tb.setTitleFont(FONT_title);
		tb.setTitleBackgroundColor(TITLE_bgColor);
		tb.setVerticalLayout(layout);
		tb.setButtonItems(UNITS_names, UNITS_names, UNITS_icons);

		panel.add(tb, BorderLayout.WEST);
	}
	
	public void setLocale(ResourceBundle rsc) {
		super.setLocale(rsc);
		// A negative selected_idx means no button is selected, so the desk title is left
		// unchanged.
		if (selected_idx >= 0) {
			String key = UNITS_names[selected_idx];
			setDeskTitle(getResourceString(key));
		}
	}

	public void saveComponentParams() {
		super.saveComponentParams();
	}
}
