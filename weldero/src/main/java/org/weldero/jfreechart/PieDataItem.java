package org.weldero.jfreechart;

/**
 * One section of a pie dataset.
 */
public class PieDataItem {

	private final String key;
	private final double value;

	/**
	 * @param key - name of the section
	 * @param value - size of the section
	 */
	public PieDataItem(String key, double value) {
		// The key names the section; a repeated key replaces the earlier value when the dataset is
		// built.
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public double getValue() {
		return value;
	}
}
