/*
 * Keeps the parent's income handling, but the setIncome_unit override sets the income unit to the
 * emoney value.
 */
package org.weldero.hf;

import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

public class IncomeeCommon extends IncomebCommon implements IWidgetsConstants {
	
	public IncomeeCommon(BundleContext bc) {
		super(bc);
	}

	@Override
	protected void setIncome_unit() {
		INCOME_unit = INCOME_emoney;
	}
}
