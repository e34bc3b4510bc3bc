/*
 * Builds an account report screen with a condition panel and a tabbed work panel. The condition
 * panel holds an accounts grid, a read-only currency field, two date pickers and a choose button.
 * The tabs show a paged summary grid, a detail grid and a chart. Choosing, or restoring saved
 * state, checks the selection, loads one summary page and its details through ReportaDAO, and
 * redraws the chart from that page. The paging methods move the shared PaginatorConfig and reload
 * through reloadSummary. createCondPanel and createWorkPanel must run before setLocale or any
 * load, which use their components without null checks.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.ItemTranstotal;
import org.weldero.jfreechart.ChartDescTime;
import org.weldero.jfreechart.JFreeChartImpl;
import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.ComponentParams;
import org.weldero.widgets.common.VerticalLayout;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.grid.Grid;
import org.weldero.widgets.grid.IGrid;
import org.weldero.widgets.gridp.Gridp;
import org.weldero.widgets.gridp.IGridp;
import org.weldero.widgets.gridp.IPaginator;
import org.weldero.widgets.gridp.Paginator;
import org.weldero.widgets.gridp.PaginatorConfig;
import org.jdatepicker.DateLabelFormatter;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.osgi.framework.BundleContext;

public class ReportaCommon extends ReportbCommon implements IWidgetsConstants, IPaginator {

	private JLabel lblDate_from = null, lblDate_to = null;
	private JDatePickerImpl dpDate_from = null, dpDate_to = null;
	/**
	 * The names given to the date fields are the keys restoreComponentsValue finds their saved
	 * values by.
	 */
	private final String COMP_NAME_dt_from = "dpDate_from";
	private final String COMP_NAME_dt_to = "dpDate_to";
	private final String COMP_tfCurrency = "tfCurrency";
	// summary
	private IGridp gridSummary = null;
	private PaginatorConfig pageconf = null;
	private final String TABLE_summary = "tblSummary";
	/**
	 * The column classes, resource keys, alignments and widths match by index: date, income, cost,
	 * balance.
	 */
	private final Class<?>[] columnClass_summary = new Class<?>[] { String.class, Double.class, Double.class,
			Double.class };
	private final String[] columnNames_summary = new String[] { "column.data", "column.income", "column.cost",
			"column.balance" };
	private final Integer[] columnAlign_summary = new Integer[] { SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT };
	/**
	 * These are the default widths; createGridSummary writes saved widths into this array before
	 * applying it.
	 */
	private final int[] COLUMN_width_summary = new int[] { 80, 100, 100, 100 };
	// detail
	private IGrid gridDetail = null;
	private final String TABLE_detail = "tblDetail";
	private final Class<?>[] columnClass_detail = new Class<?>[] { String.class, String.class, Double.class,
			String.class };
	private final String[] columnNames_detail = new String[] { "column.data", "column.account", "column.summa",
			"column.note" };
	private final Integer[] columnAlign_detail = new Integer[] { SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.LEFT };
	private final int[] COLS_width_detail = new int[] { 80, 100, 80, 220 };
	private List<ItemSummary> summary = null;
	private List<ItemTranstotal> details = null;
	/**
	 * Rows per summary page; the constructor may replace this value from the page.records setting.
	 */
	private int RECORDS_ON_PAGE = 18;
	private String RSC_error = "error";
	private String RSC_choose = "choose.account";
	private String RSC_different = "different.currencies";
	private String RSC_title_incomes = "title.incomes";
	private String RSC_title_total = "title.total";

	private JTabbedPane tabs = null;
	private JPanel pnlDiagram = null;
	
	/**
	 * Name of the tab pane, used as its key when its selected tab is restored.
	 */
	private String COMPONENT_tab = "JTabbedPane";
	// tabs
	private final String[] TABS_title = new String[] { "tab.saldo", "tab.detail", "tab.diagram" };

	public ReportaCommon(BundleContext context) {
		super(context);
		IResources rsc = new ResourcesImpl();
		String pr = rsc.getIniParam("page.records");
		// A setting of "21" gives 18 rows, three fewer than configured. A non-numeric value is
		// swallowed and keeps the default 18, without the subtraction.
		if (pr != null && pr.length() > 0) {
			try {
				RECORDS_ON_PAGE = Integer.valueOf(pr);
				RECORDS_ON_PAGE -= 3;
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void createWorkPanel() {

		// Tabs get resource keys as titles at first; setLocale replaces them with translations by
		// index 0 to 2.
		tabs = new JTabbedPane(SwingConstants.TOP);
		tabs.setName(COMPONENT_tab);

		JPanel pnlSummary = new JPanel(new BorderLayout());
		JPanel pnlDetail = new JPanel(new BorderLayout());
		pnlDiagram = new JPanel(new BorderLayout());
		tabs.addTab(TABS_title[0], pnlSummary);
		tabs.addTab(TABS_title[1], pnlDetail);
		tabs.addTab(TABS_title[2], pnlDiagram);

		workPanel.add(tabs, BorderLayout.CENTER);

		// Both grids must exist before their widgets are added. createGridSummary also resets the
		// paginator config, which is taken from the summary grid.
		createGridSummary();
		createGridDetail();

		pnlSummary.add(gridSummary.asWidget());
		pnlDetail.add(gridDetail.asWidget());
	}

	private void createGridSummary() {

		// This object is handed to the paged grid; it implements IPaginator through the select
		// methods below.
		gridSummary = new Gridp(this, columnClass_summary, columnNames_summary, columnNames_summary);

		gridSummary.setGridName(TABLE_summary);
		gridSummary.setColumnsAlign(columnAlign_summary);
		gridSummary.setReorderingAllowed(false);
		gridSummary.drawTableHeaderRaised();
		gridSummary.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// Needs gridSummary assigned, since the config object comes from that grid.
		resetPageConfig();

		// restore saved column widths
		if (cparams != null && cparams.size() > 0) {
			// Saved widths look like "90;120;100;100" and are used only when their count equals
			// the table's column count. Entries go straight into the array, so if the second one
			// is not a number, the first width is already replaced and the rest keep their
			// defaults.
			ComponentParams cp = extractComponentParams(JTable.class.getSimpleName(), TABLE_summary);
			if (cp != null) {
				String columns = cp.getColumns();
				String[] cols = columns.split(";");
				if (gridSummary.getTable().getColumnCount() == cols.length) {
					try {
						for (int i = 0; i < cols.length; i++) {
							COLUMN_width_summary[i] = Integer.valueOf(cols[i]);
						}
					} catch (Exception e) {
						// IGNORE
					}
				}
			}
		}
		gridSummary.setColumnsWidth(COLUMN_width_summary);
	}

	private void createGridDetail() {
		// This is a plain grid without paging. Its Double columns are drawn by DoubleRenderer,
		// right-aligned and red when negative.
		gridDetail = new Grid(columnClass_detail, columnNames_detail);
		gridDetail.getTable().setName(TABLE_detail);

		gridDetail.setColumnsAlign(columnAlign_detail);
		gridDetail.setReorderingAllowed(false); // unable reordering of
												// columns
		gridDetail.drawTableHeaderRaised(); // table header
		// set specific render
		gridDetail.setDefaultRenderer(Double.class, new DoubleRenderer());

		// restore saved column widths
		if (cparams != null && cparams.size() > 0) {
			// Restores widths the same way as the summary grid, checked against the detail grid's
			// column count.
			ComponentParams cp = extractComponentParams(JTable.class.getSimpleName(), TABLE_detail);
			if (cp != null) {
				String columns = cp.getColumns();
				String[] cols = columns.split(";");
				if (gridDetail.getTable().getColumnCount() == cols.length) {
					try {
						for (int i = 0; i < cols.length; i++) {
							COLS_width_detail[i] = Integer.valueOf(cols[i]);
						}
					} catch (Exception e) {
						// IGNORE
					}
				}
			}
		}
		gridDetail.setColumnsWidth(COLS_width_detail);
	}

	private JFreeChart createTabDiagram() {
		JFreeChart chart = null;

		// Without data there is no chart, and the caller leaves the diagram tab empty.
		if (summary == null || summary.size() == 0) {
			return chart;
		}

		TimeSeriesDataItem tsdiTotal = null, tsdiIncome = null, tsdiCosts = null;
		List<TimeSeriesDataItem> dataTotal = new ArrayList<TimeSeriesDataItem>();
		List<TimeSeriesDataItem> dataIncome = new ArrayList<TimeSeriesDataItem>();
		List<TimeSeriesDataItem> dataCosts = new ArrayList<TimeSeriesDataItem>();

		// Starts at index 1, so the first summary item is not plotted; with a single item all
		// three series stay empty.
		for (int i = 1; i < summary.size(); i++) {

			ItemSummary item = summary.get(i);

			Day day = new Day(item.getDate());
			tsdiTotal = new TimeSeriesDataItem(day, item.getTotal());
			dataTotal.add(tsdiTotal);

			// Income gets a point only when it is positive, so a day without income has no point
			// rather than a zero.
			if (item.getIncome() > 0) {
				tsdiIncome = new TimeSeriesDataItem(day, item.getIncome());
				dataIncome.add(tsdiIncome);
			}

			if (item.getCosts() != 0) {
				// Costs are plotted negated, so costs of 30 appear as -30 below the axis.
				tsdiCosts = new TimeSeriesDataItem(day, -item.getCosts());
				dataCosts.add(tsdiCosts);
			}

		}

		JFreeChartImpl fci = new JFreeChartImpl();

		// series
		TimeSeries seriesTotal = fci.createTimeSeries(resources.getString(RSC_title_total), dataTotal);
		TimeSeries seriesIncome = fci.createTimeSeries(resources.getString(columnNames_summary[1]), dataIncome);
		TimeSeries seriesCosts = fci.createTimeSeries(resources.getString(columnNames_summary[2]), dataCosts);

		// dataset: total, income and costs, in the order of the colours below
		TimeSeriesCollection dataset = (TimeSeriesCollection) fci.createXYDataset(seriesTotal);
		dataset.addSeries(seriesIncome);
		dataset.addSeries(seriesCosts);

		ChartDescTime cdt = new ChartDescTime();
		cdt.setTitle(resources.getString(RSC_title_incomes));
		cdt.setDataset(dataset);
		// flags
		cdt.setLegend(true);
		cdt.setTooltips(true);
		cdt.setAxisDateVisible(false);

		chart = fci.createTimeSeriesChart(cdt);
		// set plot params
		XYPlot plot = chart.getXYPlot();
		DateAxis axis = (DateAxis) plot.getDomainAxis();

		axis.setVisible(false);

		// series options
		fci.setSeriesPaint(chart, 0, Color.MAGENTA, 2);
		fci.setSeriesPaint(chart, 1, Color.BLUE, 2);
		fci.setSeriesPaint(chart, 2, Color.RED, 2);

		return chart;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void createCondPanel() {

		condPanel.setLayout(new VerticalLayout(10, 8));

		// create accounts
		createGridAccounts();

		// The labels start out holding resource keys; setLocale turns the date labels into
		// translated text.
		lblAccounts = new JLabel(RESOURCES[RESOURCES_account]);
		lblCurrency = new JLabel(RESOURCES[RESOURCES_currency]);
		lblDate_from = new JLabel(RESOURCES[RESOURCES_dt_from]);
		lblDate_to = new JLabel(RESOURCES[RESOURCES_dt_to]);

		tfCurrency = new JTextField(14);
		tfCurrency.setName(COMP_tfCurrency);
		// Users cannot edit this field, and onButtonChooseClick refuses to load while it is empty.
		tfCurrency.setEditable(false);

		UtilDateModel modelDate_from = new UtilDateModel();
		JDatePanelImpl datePanelDate_from = new JDatePanelImpl(modelDate_from, getDatePanelText(locale));
		dpDate_from = new JDatePickerImpl(datePanelDate_from, new DateLabelFormatter(DATE_FORMAT));
		dpDate_from.setShowYearButtons(false);
		// Dates can be typed as well as picked; DATE_FORMAT is used to format and parse them.
		dpDate_from.setTextEditable(true);
		dpDate_from.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dpDate_from.getJFormattedTextField().setSize(new Dimension(120, 24));
		dpDate_from.getJFormattedTextField().setBackground(Color.WHITE);

		UtilDateModel modelDate_to = new UtilDateModel();
		JDatePanelImpl datePanelDate_to = new JDatePanelImpl(modelDate_to, getDatePanelText(locale));
		dpDate_to = new JDatePickerImpl(datePanelDate_to, new DateLabelFormatter(DATE_FORMAT));
		dpDate_to.setShowYearButtons(false);
		dpDate_to.setTextEditable(true);
		dpDate_to.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dpDate_to.getJFormattedTextField().setSize(new Dimension(120, 24));
		dpDate_to.getJFormattedTextField().setBackground(Color.WHITE);

		dpDate_from.getJFormattedTextField().setName(COMP_NAME_dt_from);
		dpDate_to.getJFormattedTextField().setName(COMP_NAME_dt_to);

		// The HTML prefix draws the caption in normal rather than bold weight.
		btnChoose = new JButton("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_choose]);
		btnChoose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				onButtonChooseClick();
			}
		});

		JPanel pnlAccounts = new JPanel(new BorderLayout());
		Dimension dim = new Dimension(GRID_ACCOUNTS_WIDTH, GRID_ACCOUNTS_HEIGHT);
		pnlAccounts.setPreferredSize(dim);
		pnlAccounts.setSize(dim);
		pnlAccounts.add(gridAccounts.asWidget());

		GridBagLayout layout = new GridBagLayout();
		dim = new Dimension(360, 155);
		JPanel pnlComponents = new JPanel(layout);
		pnlComponents.setPreferredSize(dim);
		pnlComponents.setSize(dim);
		pnlComponents.setBorder(BorderFactory.createEtchedBorder());
		// One constraints object is reused. Each row changes only gridy and gridx, so fill, weight
		// and insets carry over. The fourth row adds gridwidth 2 and a taller ipady so the button
		// spans both columns.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.8;
		constraints.insets = new Insets(3, 8, 3, 8);

		// #1st row
		constraints.ipady = 5;
		constraints.gridy = 0;

		constraints.gridx = 0;
		pnlComponents.add(lblCurrency, constraints);
		constraints.gridx = 1;
		pnlComponents.add(tfCurrency, constraints);

		// #2nd row
		constraints.gridy = 1;
		constraints.gridx = 0;
		pnlComponents.add(lblDate_from, constraints);
		constraints.gridx = 1;
		pnlComponents.add(dpDate_from, constraints);

		// #3rd row
		constraints.gridy = 2;
		constraints.gridx = 0;
		pnlComponents.add(lblDate_to, constraints);
		constraints.gridx = 1;
		pnlComponents.add(dpDate_to, constraints);

		// #4th row
		constraints.gridy = 3;
		constraints.gridx = 0;
		constraints.gridwidth = 2;
		constraints.ipady = 10;
		pnlComponents.add(btnChoose, constraints);

		condPanel.add(lblAccounts);
		condPanel.add(pnlAccounts);
		condPanel.add(pnlComponents);

		// Accounts that are already loaded are drawn now; otherwise the grid stays empty here.
		if (accounts != null && accounts.size() > 0) {
			drawAccounts();
		}
	}

	@Override
	public void setLocale(ResourceBundle resources) {

		// A null bundle leaves every text unchanged.
		if (resources == null) {
			return;
		}

		// The labels, tabs, grids and pickers used below must already exist, since they are not
		// null-checked.
		super.setLocale(resources);

		lblDate_from.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_dt_from]));
		lblDate_to.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_dt_to]));

		tabs.setTitleAt(0, "<html><span style=\"font-weight:normal\">" + resources.getString(TABS_title[0]));
		tabs.setTitleAt(1, "<html><span style=\"font-weight:normal\">" + resources.getString(TABS_title[1]));
		tabs.setTitleAt(2, "<html><span style=\"font-weight:normal\">" + resources.getString(TABS_title[2]));

		// The grids take Properties, so the bundle is converted once and shared by both.
		Properties props = convertResourceBundleToProperties(resources);
		gridSummary.setLocale(props);
		gridDetail.setLocale(props);

		dpDate_from.setLocale(locale);
		dpDate_to.setLocale(locale);
	}

	private void showDialog(String text) {
		// Without a bundle, the raw resource keys are shown as the title and text.
		String title = RSC_error;
		if (resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}

		dialogMessage(null, JOptionPane.ERROR_MESSAGE, title, text);
	}

	/*
	 * fill grid-summary, grid-details and diagram
	 */
	@SuppressWarnings("deprecation")
	public void onButtonChooseClick() {

		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// default period: from the first day of the current month to today
		if (dpDate_to.getModel().getValue() == null) {
			dpDate_to.getModel().setDate(year, month, day);
			dpDate_to.getModel().setSelected(true);
		}
		if (dpDate_from.getModel().getValue() == null) {
			calendar.setTime(date);
			// Only the day of month changes, so the period starts on day 1 of the current month
			// and year.
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			dpDate_from.getModel().setDate(year, month, day);
			dpDate_from.getModel().setSelected(true);
		}

		int[] rows = gridAccounts.getCheckedRows();
		// With no account checked, the choose-account message appears. With accounts checked but
		// an empty currency field, the different-currencies message appears. Nothing is loaded in
		// either case.
		if (rows.length == 0) {
			showDialog(RSC_choose);
		} else if (rows.length > 0 && tfCurrency.getText().length() == 0) {
			showDialog(RSC_different);
		} else {

			// A new choice always starts from page 1.
			resetPageConfig();

			ReportaDAO rdao = createReportaDAO();
			Connect connect = new DAOImpl().getConnect();

			// Kept so that reloadSummary can tell whether the checked accounts changed since this
			// load.
			selectedAccounts = getSelectedAccounts();

			// The final argument is the on_start flag. reloadSummary passes true only when the
			// accounts changed, and false when just the page moves.
			summary = rdao.loadTranstotal(connect, (Date) dpDate_from.getModel().getValue(),
					(Date) dpDate_to.getModel().getValue(), selectedAccounts, pageconf, true);
			Object[][] data = rdao.summary2Objects(summary);
			gridSummary.addRecords(data);

			// Takes only the connection, and is called on the same DAO instance right after
			// loadTranstotal, with no period or accounts of its own.
			details = rdao.loadTranstotalDetail(connect);
			data = rdao.detail2Objects(details);
			gridDetail.addRecords(data);

			// The panel is hidden while its content is swapped; with no chart, the tab is shown
			// empty.
			pnlDiagram.setVisible(false);
			pnlDiagram.removeAll();
			
			JFreeChart chart = createTabDiagram();
			if (chart != null) {
				pnlDiagram.add(new ChartPanel(chart));
			}
			pnlDiagram.setVisible(true);
		}
	}

	private void resetPageConfig() {
		// Reuses the summary grid's config object and puts it back to page 1, with the record and
		// page counts at zero.
		pageconf = gridSummary.getPaginatorConfig();
		pageconf.setRecords_max(0);
		pageconf.setPages(0);
		pageconf.setPage(1);
		pageconf.setPage_records(RECORDS_ON_PAGE);
	}

	private ReportaDAO createReportaDAO() {
		ReportaDAO rdao = new ReportaDAO();
		// The DAO gets this screen's date and money formats for the rows it converts.
		rdao.DATE_FORMAT = DATE_FORMAT;
		rdao.MONEY_FORMAT = MONEY_FORMAT;

		return rdao;
	}

	/**
	 * reread data summary when change page
	 */
	private void reloadSummary() {

		Connect connect = new DAOImpl().getConnect();
		ReportaDAO rdao = createReportaDAO();

		// The previous lists are cleared in place before the new ones are loaded.
		if (summary != null) {
			summary.clear();
		}
		if (details != null) {
			details.clear();
		}

		boolean on_start = false;
		String accs = getSelectedAccounts();
		// Accounts are compared as text, ignoring case. A different selection starts over at page
		// 1 with on_start true; otherwise the requested page loads with on_start false.
		if (!accs.equalsIgnoreCase(selectedAccounts)) {
			resetPageConfig();
			on_start = true;
		}

		summary = rdao.loadTranstotal(connect, (Date) dpDate_from.getModel().getValue(),
				(Date) dpDate_to.getModel().getValue(), accs, pageconf, on_start);

		details = rdao.loadTranstotalDetail(connect);

		Object[][] data = rdao.summary2Objects(summary);
		gridSummary.addRecords(data);

		data = rdao.detail2Objects(details);
		gridDetail.addRecords(data);

		// the diagram follows the page, as the summary and the detail do
		pnlDiagram.setVisible(false);
		pnlDiagram.removeAll();
		JFreeChart chart = createTabDiagram();
		if (chart != null) {
			pnlDiagram.add(new ChartPanel(chart));
		}
		pnlDiagram.setVisible(true);
	}

	public void selectFirst() {
		// Already on the first page, so nothing is reloaded.
		if (pageconf.getPage() == 1) {
			return;
		}
		pageconf.setPage(1);
		reloadSummary();
	}

	public void selectPrev() {
		if (pageconf.getPage() == 1) {
			return;
		}
		pageconf.setPage(pageconf.getPage() - 1);
		reloadSummary();
	}

	public void selectNext() {
		// On the last page, as counted by pageconf, nothing is reloaded.
		if (pageconf.getPage() == pageconf.getPages()) {
			return;
		}
		pageconf.setPage(pageconf.getPage() + 1);
		reloadSummary();
	}

	public void selectLast() {
		if (pageconf.getPage() == pageconf.getPages()) {
			return;
		}
		pageconf.setPage(pageconf.getPages());
		reloadSummary();
	}

	public void selectPage(int page) {
		// Pages outside 1 to getPages() and the current page are ignored, so with 5 pages both
		// selectPage(7) and selectPage(0) do nothing.
		if (page >= 1 && page <= pageconf.getPages()) {
			if (pageconf.getPage() != page) {
				pageconf.setPage(page);
				reloadSummary();
			}
		}
	}

	public void restoreComponentsValue() {

		// Dates and the tab are restored first, then the accounts table, so the automatic report
		// below sees the saved selection.
		restoreComponentsValue(dpDate_from, JFormattedTextField.class.getSimpleName(), dpDate_from
				.getJFormattedTextField().getName());
		restoreComponentsValue(dpDate_to, JFormattedTextField.class.getSimpleName(), dpDate_to.getJFormattedTextField()
				.getName());

		// JTabbedPane
		restoreComponentsValue(tabs, tabs.getClass().getSimpleName(), tabs.getName());

		restoreComponentsValue(gridAccounts.getTable(), gridAccounts.getTable().getClass().getSimpleName(),
				gridAccounts.getTable().getName());

		// A report loads only when a date was restored and an account is checked;
		// onButtonChooseClick fills the other date with the default period.
		if ((dpDate_from.getModel().getValue() != null || dpDate_to.getModel().getValue() != null)
				&& gridAccounts.getCheckedRows().length > 0) {
			onButtonChooseClick();
		}

		restoreComponentsValue(gridSummary.getTable(), gridSummary.getTable().getClass().getSimpleName(), TABLE_summary);

		// restore saved page of the summary grid
		ComponentParams cp = extractComponentParams(Paginator.class.getSimpleName(), TABLE_summary);
		// selectPage accepts pages only up to pageconf's page count, which resetPageConfig sets to
		// 0, so a saved page can take effect only after the report load above. A non-numeric saved
		// value is ignored.
		if (cp != null) {
			int page = 1;
			try {
				page = Integer.valueOf(cp.getValue());
				if (page > 1) {
					selectPage(page);
				}
			} catch (Exception e) {
				// IGNORE
			}
		}

	}

}
