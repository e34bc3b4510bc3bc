/*
 * Inherits all behavior from UniversalActivator and adds only the widget constants.
 */
package org.weldero.hf;

import org.weldero.universal.UniversalActivator;
import org.weldero.widgets.constants.IWidgetsConstants;

public class HfBaseActivator extends UniversalActivator 
implements IWidgetsConstants {

}
