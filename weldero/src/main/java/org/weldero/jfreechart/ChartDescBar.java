package org.weldero.jfreechart;

import org.jfree.data.category.CategoryDataset;

/**
 * Description of a vertical bar chart.
 */
public class ChartDescBar {

	/**
	 * Title, labels and dataset are fixed at construction.
	 */
	private final String title;
	private final String xAxisLabel;
	private final String yAxisLabel;
	private final CategoryDataset dataset;
	/**
	 * The subtitle is the only field that can change; null adds no subtitle to the chart.
	 */
	private String subtitle;

	/**
	 * @param title - title of the chart
	 * @param xAxisLabel - label of the category axis (may be null)
	 * @param yAxisLabel - label of the value axis (may be null)
	 * @param dataset - the bars
	 */
	public ChartDescBar(String title, String xAxisLabel, String yAxisLabel, CategoryDataset dataset) {
		this.title = title;
		this.xAxisLabel = xAxisLabel;
		this.yAxisLabel = yAxisLabel;
		this.dataset = dataset;
	}

	public String getTitle() {
		return title;
	}

	public String getXAxisLabel() {
		return xAxisLabel;
	}

	public String getYAxisLabel() {
		return yAxisLabel;
	}

	public CategoryDataset getDataset() {
		return dataset;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
