/*
 * Income logic that fixes the income unit to the bank variant and inherits everything else from
 * IncomebCommon.
 */
package org.weldero.hf;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

public class IncomekCommon extends IncomebCommon implements IWidgetsConstants {

	public IncomekCommon(BundleContext context) {
		super(context);
	}
	
	@Override
	protected void setIncome_unit() {
		
		INCOME_unit = INCOME_bank;
	}	
}
