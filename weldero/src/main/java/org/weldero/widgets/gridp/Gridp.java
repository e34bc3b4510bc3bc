package org.weldero.widgets.gridp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JPanel;

import org.weldero.widgets.grid.Grid;

/**
 * A Grid with a Paginator below it.
 */
public class Gridp extends Grid implements IGridp {

	/**
	 * Created before the paginator, which is handed this object. Callers change the paging through
	 * getPaginatorConfig.
	 */
	private final PaginatorConfig config = new PaginatorConfig();
	private final Paginator paginator;
	private final JPanel panel = new JPanel(new BorderLayout());

	/**
	 * @param callback - receives the page requests
	 * @param columnClass - class of each column
	 * @param columnNames - header texts until setLocale
	 * @param columnKeys - resource keys of the headers
	 */
	public Gridp(IPaginator callback, Class<?>[] columnClass, String[] columnNames, String[] columnKeys) {
		super(columnClass, columnNames, columnKeys);
		paginator = new Paginator(callback, config);
		// super.asWidget() is Grid's scroll pane. This class's asWidget returns the panel, so the
		// call must go to super.
		panel.add(super.asWidget(), BorderLayout.CENTER);
		panel.add(paginator, BorderLayout.SOUTH);
	}

	@Override
	public Component asWidget() {
		return panel;
	}

	public void setGridName(String name) {
		getTable().setName(name);
		paginator.setName(name);
	}

	/**
	 * Also shows the page of the config on the paginator.
	 */
	@Override
	public void addRecords(Object[][] records) {
		super.addRecords(records);
		// Refreshed only after the new rows are in the model.
		paginator.refresh();
	}

	/**
	 * The headers are taken from props as in setLocale(Properties).
	 */
	public void setLocale(Locale locale, Properties props) {
		// locale is not used; the headers come from props only.
		setLocale(props);
	}

	public PaginatorConfig getPaginatorConfig() {
		return config;
	}
}
