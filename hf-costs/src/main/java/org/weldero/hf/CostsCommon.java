package org.weldero.hf;

import java.util.ResourceBundle;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.weldero.widgets.toolbuttons.ToolButtons;
import org.osgi.framework.BundleContext;

/**
 * Costs bundle common tasks.
 *
 */


public class CostsCommon extends UnitCommon implements IWidgetsConstants {

	/**
	 * Button names and bundle icons.
	 */

	private final String[] UNITS_names = { "btnShopping", "btnService", "btnFlat", "btnAuto", "btnRest", "btnDatcha", "btnOther"};

	/**
	 * Icons follow the same order as UNITS_names, one per button: seven entries each.
	 */
	public final String[] ICONS = { "images/shopping.png", "images/service.png", "images/flat.png", "images/car.png",
		"images/leisure.png", "images/dacha.png", "images/other.png" };

	/**
	 * List of bundles for starting/stopping.
	 */

	public final String[][] BUNDLES = {
		{ "btnShopping", "org.weldero.hf.hf-costp", "1.0.0" },
		{ "btnService", "org.weldero.hf.hf-coste", "1.0.0" },
		{ "btnFlat", "org.weldero.hf.hf-costf", "1.0.0" },
		{ "btnAuto", "org.weldero.hf.hf-costa", "1.0.0" },
		{ "btnRest", "org.weldero.hf.hf-costr", "1.0.0" },
		{ "btnDatcha", "org.weldero.hf.hf-costd", "1.0.0" },
		{ "btnOther", "org.weldero.hf.hf-costo", "1.0.0" },
	};


	/**
	 * Creates a new instance of CostsCommon.
	 * <br>
	 * @param context
	 * 		bundle context
	 */

    public CostsCommon(BundleContext context){
    	super(context);
    }


    /**
     * Creates bundle GUI.
     * <br>
     * @param btnListener
     * 		buttons listener
     */

    public void createGUI(IButtonsListener btnListener){
		tb = new ToolButtons(btnListener);
		tb.addTitle("");
		tb.setTitleHeight(TITLE_HEIGHT);
		tb.setTitleFont(FONT_title);
		tb.setTitleBackgroundColor(TITLE_bgColor);
		tb.setVerticalLayout(layout);
		// The same names serve as both button identifiers and resource keys for the labels.
		tb.setButtonItems(UNITS_names, UNITS_names, UNITS_icons);
		panel.add(tb, "West");
    }


	/**
	 * Sets locale for resource bundle.
	 * <br>
	 * @param rsc
	 * 		resource bundle
	 */

    public void setLocale(ResourceBundle rsc){
    	super.setLocale(rsc);

    	// A negative selected_idx means no button is selected, and the desk title is then left
    	// unchanged.
    	if ( selected_idx >= 0 ) {
	    	// The selected index maps into UNITS_names, so it must stay below seven.
	    	String key = UNITS_names[selected_idx];
			setDeskTitle(getResourceString(key));
    	}
	}


    /**
     * Saves component parameters.
     */

    public void saveComponentParams(){
    	super.saveComponentParams();
    }
}
