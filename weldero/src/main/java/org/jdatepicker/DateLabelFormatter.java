package org.jdatepicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFormattedTextField.AbstractFormatter;

/**
 * Formatter of a date picker's text field: text in the given pattern, value a Calendar.
 */
public class DateLabelFormatter extends AbstractFormatter {

	private static final long serialVersionUID = 1L;

	private final SimpleDateFormat format;

	/**
	 * @param pattern - SimpleDateFormat pattern, e.g. "dd.MM.yyyy"
	 */
	public DateLabelFormatter(String pattern) {
		// SimpleDateFormat is not thread-safe, and each formatter holds its own instance.
		format = new SimpleDateFormat(pattern);
	}

	/**
	 * @return the Calendar of the text, or null for blank text
	 */
	@Override
	public Object stringToValue(String text) throws ParseException {
		// Blank text clears the value instead of failing the parse.
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		// Text that does not fit the pattern throws ParseException. The default time zone applies.
		calendar.setTime(format.parse(text));
		return calendar;
	}

	/**
	 * @return the Calendar or Date as text, "" for anything else
	 */
	@Override
	public String valueToString(Object value) throws ParseException {
		if (value instanceof Calendar) {
			return format.format(((Calendar) value).getTime());
		}
		if (value instanceof Date) {
			return format.format((Date) value);
		}
		// A null value also becomes an empty field.
		return "";
	}
}
