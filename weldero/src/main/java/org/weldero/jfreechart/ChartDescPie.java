/*
 * Mutable holder of what a pie chart needs: title, subtitle, dataset and the legend and tooltip
 * flags, all filled through setters before the chart is built; any field left unset stays null or
 * false.
 */
package org.weldero.jfreechart;

import org.jfree.data.general.PieDataset;

/**
 * Description of a pie chart.
 */
public class ChartDescPie {

	private String title;
	private String subtitle;
	private PieDataset dataset;
	/**
	 * Both flags start false, so a chart has no legend or tooltips unless they are set.
	 */
	private boolean legend;
	private boolean tooltips;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public PieDataset getDataset() {
		return dataset;
	}

	public void setDataset(PieDataset dataset) {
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
}
