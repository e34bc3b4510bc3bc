package org.weldero.hf;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.weldero.widgets.toolbuttons.ToolButtons;
import org.osgi.framework.BundleContext;

/**
 * Shared button model for the panel and the dialog: unit names, icons and the bundles they start.
 */
public class ReferencesCommon extends UnitCommon implements IWidgetsConstants {

	//the main units
	private final String UNITS_names[] = {
			"btnCurrencies",
			"btnCategories",
			};
	/**
	 * Kept in the same order as UNITS_names, so index i refers to the same unit in both arrays.
	 */
	public final String[] ICONS = { 
			"images/currencies.png",
			"images/categories.png" };
	
	/**
	 * Each row is button name, bundle symbolic name and release. The first column must match a
	 * UNITS_names entry, since startBundle receives the clicked name.
	 */
	public final String[][] BUNDLES = {
			//button names				unit bundle name					release
			{"btnCurrencies",			"org.weldero.currencies.list-currencies",		"2.0.0"},
			{"btnCategories", 			"org.weldero.hf.hf-categories",		        "1.0.0"},
	};
	
	
	public ReferencesCommon(BundleContext context) {
		super(context);
	}

	public ReferencesCommon(JPanel panel) {
		super(panel);
	}

	/**
	 * Create vertical panel of buttons that represents this OSGi bundle.
	 */
	public void createGUI(IButtonsListener listener) {
		tb = new ToolButtons(listener);
		
		//set toolbar name
		tb.addTitle("");
		//set toolbar title height
		tb.setTitleHeight(TITLE_HEIGHT);
		//set toolbar title font
		tb.setTitleFont(FONT_title);
		//set toolbar title background color
		tb.setTitleBackgroundColor(TITLE_bgColor);
		tb.setVerticalLayout(layout);
		// The same array supplies both button names and keys, so the keys match the resource keys
		// used in setLocale.
		tb.setButtonItems(UNITS_names, UNITS_names, UNITS_icons);
		panel.add(tb, BorderLayout.WEST);
	}

	/**
	 * Set locale to buttons
	 * @param rsc - ResourceBundle object containing necessary data
	 */
	public void setLocale(ResourceBundle rsc) {
		super.setLocale(rsc);
		//set title of the current bundle
		if (selected_idx >= 0) {
			// selected_idx indexes UNITS_names and must stay below its length of 2.
			String key = UNITS_names[selected_idx];
			setDeskTitle(getResourceString(key));
		}
		
	}
	
	/**
	 * Save some parameters of some component.
	 * Optionally.
	 */
	public void saveComponentParams() {
		super.saveComponentParams();
	}
}
