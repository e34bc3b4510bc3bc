/*
 * Mutable holder of a time series chart's title, dataset and its legend, tooltip and date-axis
 * flags, filled through setters; it carries no subtitle or axis labels.
 */
package org.weldero.jfreechart;

import org.jfree.data.xy.XYDataset;

/**
 * Description of a time series chart.
 */
public class ChartDescTime {

	private String title;
	private XYDataset dataset;
	private boolean legend;
	private boolean tooltips;
	/**
	 * Unlike the other flags, which start false, the date axis is shown unless it is turned off.
	 */
	private boolean axisDateVisible = true;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public XYDataset getDataset() {
		return dataset;
	}

	public void setDataset(XYDataset dataset) {
		this.dataset = dataset;
	}

	public boolean isLegend() {
		return legend;
	}

	public void setLegend(boolean legend) {
		this.legend = legend;
	}

	public boolean isTooltips() {
		return tooltips;
	}

	public void setTooltips(boolean tooltips) {
		this.tooltips = tooltips;
	}

	public boolean isAxisDateVisible() {
		return axisDateVisible;
	}

	/**
	 * @param axisDateVisible - false hides the date (domain) axis
	 */
	public void setAxisDateVisible(boolean axisDateVisible) {
		this.axisDateVisible = axisDateVisible;
	}
}
