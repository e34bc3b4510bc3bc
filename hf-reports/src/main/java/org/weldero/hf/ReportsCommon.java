/*
 * Sets up the tool-button column for the reports unit. It defines three buttons, their icon files,
 * and a table that pairs each button with the bundle symbolic name and version that
 * UnitCommon.startBundle starts when the button is clicked. It also keeps the desk title in step
 * with the selected button when the locale changes.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.weldero.widgets.toolbuttons.ToolButtons;
import org.osgi.framework.BundleContext;

public class ReportsCommon extends UnitCommon implements IWidgetsConstants {
	// buttons names
	private final String[] UNITS_names = new String[] { "btnSummary", "btnIncome", "btnCosts" };
	// icons files
	public final String[] ICONS = new String[] { "images/table.png", "images/chart-bar.png", "images/chart-bar.png" };
	// bundles info (button name, bundle symbolic name, bundle version)
	public final String[][] BUNDLES = new String[][] {
			{ UNITS_names[0], "org.weldero.hf.hf-reporta", "1.0.0" },
			{ UNITS_names[1], "org.weldero.hf.hf-reporti", "1.0.0" },
			{ UNITS_names[2], "org.weldero.hf.hf-reportc", "1.0.0" } };

	public ReportsCommon(BundleContext context) {
		super(context);
	}

	@Override
	public void createGUI(IButtonsListener listener) {
		tb = new ToolButtons(listener);
		tb.addTitle("");
		tb.setTitleHeight(TITLE_HEIGHT);
		tb.setTitleFont(FONT_title);
		tb.setTitleBackgroundColor(TITLE_bgColor);
		tb.setVerticalLayout(layout);
		// The button names are also their text keys; UNITS_icons comes from setImageIcon, so that
		// call has to come before this one.
		tb.setButtonItems(UNITS_names, UNITS_names, UNITS_icons);
		panel.add(tb, BorderLayout.WEST);
	}

	@Override
	public void setLocale(ResourceBundle rsc) {
		super.setLocale(rsc);
		// selected_idx stays -1 until startBundle matches a row, so the title is left alone before
		// any button has been picked.
		if (selected_idx >= 0) {
			String key = UNITS_names[selected_idx];
			setDeskTitle(getResourceString(key));
		}
	}

	@Override
	public void saveComponentParams() {
		super.saveComponentParams();
	}
}
