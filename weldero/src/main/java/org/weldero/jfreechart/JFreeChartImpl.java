package org.weldero.jfreechart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.xy.XYDataset;

/**
 * Builds JFreeChart charts and datasets from the chart descriptions.
 */
public class JFreeChartImpl {

	/**
	 * @param desc - title, axis labels, subtitle and dataset
	 * @return vertical bar chart with legend and tooltips
	 */
	public JFreeChart createBarChart(ChartDescBar desc) {
		// Null axis labels draw no axis titles.
		JFreeChart chart = ChartFactory.createBarChart(desc.getTitle(), desc.getXAxisLabel(), desc.getYAxisLabel(),
				desc.getDataset());
		addSubtitle(chart, desc.getSubtitle());
		return chart;
	}

	/**
	 * @param desc - title, subtitle, dataset and flags
	 * @return pie chart
	 */
	public JFreeChart createPieChart(ChartDescPie desc) {
		// The final false turns off URL generation.
		JFreeChart chart = ChartFactory.createPieChart(desc.getTitle(), desc.getDataset(), desc.isLegend(),
				desc.isTooltips(), false);
		addSubtitle(chart, desc.getSubtitle());
		return chart;
	}

	/**
	 * @param desc - title, dataset and flags
	 * @return time series chart without axis labels
	 */
	public JFreeChart createTimeSeriesChart(ChartDescTime desc) {
		// Both axis labels are null, and the final false turns off URLs.
		JFreeChart chart = ChartFactory.createTimeSeriesChart(desc.getTitle(), null, null, desc.getDataset(),
				desc.isLegend(), desc.isTooltips(), false);
		// Only the date axis is hidden; the plot and its data still show.
		chart.getXYPlot().getDomainAxis().setVisible(desc.isAxisDateVisible());
		return chart;
	}

	/**
	 * @param items - values with their row (series) and column (category) keys
	 */
	public CategoryDataset createCategoryDataset(List<CategoryDataItem> items) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for (CategoryDataItem item : items) {
			// An existing row and column pair has its value replaced.
			dataset.addValue(item.getValue(), item.getRowKey(), item.getColumnKey());
		}
		return dataset;
	}

	/**
	 * @param items - sections of the pie
	 */
	public PieDataset createPieDataset(List<PieDataItem> items) {
		DefaultPieDataset dataset = new DefaultPieDataset();
		for (PieDataItem item : items) {
			// An existing key gets the new value.
			dataset.setValue(item.getKey(), item.getValue());
		}
		return dataset;
	}

	/**
	 * @param name - name of the series
	 * @param items - values by period; a repeated period keeps the last value
	 */
	public TimeSeries createTimeSeries(String name, List<TimeSeriesDataItem> items) {
		TimeSeries series = new TimeSeries(name);
		for (TimeSeriesDataItem item : items) {
			series.addOrUpdate(item);
		}
		return series;
	}

	public XYDataset createXYDataset(TimeSeries series) {
		// The collection holds exactly this one series, so its index is 0 for setSeriesPaint.
		return new TimeSeriesCollection(series);
	}

	/**
	 * Hides the line of the category (X) axis.
	 */
	public void hideAxisLineX(CategoryPlot plot) {
		// The plot is that of a category chart, such as the bar chart built here.
		plot.getDomainAxis().setAxisLineVisible(false);
	}

	/**
	 * Hides the line of the value (Y) axis.
	 */
	public void hideAxisLineY(CategoryPlot plot) {
		plot.getRangeAxis().setAxisLineVisible(false);
	}

	/**
	 * @param chart - a chart with an XY plot
	 * @param series - index of the series
	 * @param color - paint of the series
	 * @param width - width of the series line
	 */
	public void setSeriesPaint(JFreeChart chart, int series, Color color, int width) {
		// This needs an XY plot, such as the time series chart built here; getXYPlot fails for bar
		// and pie charts.
		XYItemRenderer renderer = chart.getXYPlot().getRenderer();
		renderer.setSeriesPaint(series, color);
		// The int width becomes the float width of a solid stroke.
		renderer.setSeriesStroke(series, new BasicStroke(width));
	}

	private void addSubtitle(JFreeChart chart, String subtitle) {
		// Only null is skipped; an empty string still adds an empty title.
		if (subtitle != null) {
			chart.addSubtitle(new TextTitle(subtitle));
		}
	}
}
