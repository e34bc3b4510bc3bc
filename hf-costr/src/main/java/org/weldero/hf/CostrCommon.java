/*
 * Sets the inherited cost unit to the rest value once the base constructor has run.
 */
package org.weldero.hf;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

public class CostrCommon extends CostbCommon  implements IWidgetsConstants {

	public CostrCommon(BundleContext context) {
		super(context);
		
		COST_unit = COST_rest; 
	}
	
}
