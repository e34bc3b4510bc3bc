package org.weldero.widgets.constants;

/**
 * Sizes and prefixes shared by the widgets of the bundles.
 */
public interface IWidgetsConstants {
	/**
	 * Button sizes in pixels. HGAP is a gap in pixels.
	 */
	public static final int BUTTON_width = 90;
	public static final int BUTTON_height = 24;
	public static final int HGAP = 3;
	/** Prefix of an HTML caption */
	public static final String HTML_SPAN = "<html><span>";
}
