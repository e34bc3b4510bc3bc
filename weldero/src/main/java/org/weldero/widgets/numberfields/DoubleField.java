package org.weldero.widgets.numberfields;

import java.util.Locale;

import javax.swing.JTextField;

/**
 * Right-aligned text field for an amount; a comma is taken as the decimal separator.
 */
public class DoubleField extends JTextField {

	private static final long serialVersionUID = 1L;

	public DoubleField() {
		setHorizontalAlignment(RIGHT);
	}

	/**
	 * @return the number typed, or null when the text is blank or no number
	 */
	public Double getValue() {
		try {
			// Trimmed so padding does not fail the parse; "1,5" reads as 1.5. Blank or other text
			// fails and yields null.
			return Double.valueOf(getText().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @param value - shown with two decimals; null clears the field
	 */
	public void setValue(Double value) {
		// Locale.ROOT writes a dot, which getValue reads back; 3.14159 shows as "3.14".
		setText(value == null ? "" : String.format(Locale.ROOT, "%.2f", value));
	}
}
