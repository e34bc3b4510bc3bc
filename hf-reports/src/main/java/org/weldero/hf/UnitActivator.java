/*
 * Subclass of UniversalActivator that only adds the widget constants; ReportsActivator builds on
 * it.
 */
package org.weldero.hf;

import org.weldero.universal.UniversalActivator;
import org.weldero.widgets.constants.IWidgetsConstants;

public class UnitActivator extends UniversalActivator implements IWidgetsConstants {
	
}
