package org.weldero.widgets.numberfields;

import javax.swing.JTextField;

/**
 * Right-aligned text field for a whole number.
 */
public class IntegerField extends JTextField {

	private static final long serialVersionUID = 1L;

	public IntegerField() {
		setHorizontalAlignment(RIGHT);
	}

	/**
	 * @return the number typed, or null when the text is blank or no number
	 */
	public Integer getValue() {
		try {
			// Decimals, "1,5" and numbers beyond int range fail the parse and yield null, like
			// blank text.
			return Integer.valueOf(getText().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @param value - the number to show; null clears the field
	 */
	public void setValue(Integer value) {
		setText(value == null ? "" : String.valueOf(value));
	}
}
