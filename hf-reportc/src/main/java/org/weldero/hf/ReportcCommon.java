/*
 * Builds a report screen of account expenses. The left panel holds an accounts grid, a currency
 * field, a period selector, a current-period checkbox and a bar or pie choice. The work panel is a
 * split pane with a chart above a data grid. createCondPanel and createWorkPanel must run before
 * setLocale, which touches the labels, combo items and gridData they create. drawPeriod keeps
 * date_from and date_to in step with the period controls. onButtonChooseClick reads those dates,
 * rebuilds gridData through setGridModel when the chart type changed, loads rows through the
 * overridable loadDataBar or loadDataPie, and swaps in a new chart.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;
import org.weldero.jfreechart.CategoryDataItem;
import org.weldero.jfreechart.ChartDescBar;
import org.weldero.jfreechart.ChartDescPie;
import org.weldero.jfreechart.JFreeChartImpl;
import org.weldero.jfreechart.PieDataItem;
import org.weldero.universal.ComponentParams;
import org.weldero.universal.Reference;
import org.weldero.widgets.common.VerticalLayout;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.grid.Grid;
import org.weldero.widgets.grid.GridModel;
import org.weldero.widgets.grid.IGrid;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.osgi.framework.BundleContext;

/**
 * REPORT_C.
 */
public class ReportcCommon extends ReportbCommon implements IWidgetsConstants {
    private JLabel lblPeriod = null;
    private JLabel lblPeriod_text = null;
    private JRadioButton radioHisto = null;
    private JRadioButton radioPie = null;
    private JComboBox<Reference> cbPeriod = null;
    private JCheckBox chkCurrent = null;
    private Date date_from = null;
    private Date date_to = null;
    private JPanel pnlDiagram = null;
    private JPanel pnlGrid = null;
    private JSplitPane splitPane = null;
    /**
     * Default divider position of the split pane, replaced in createWorkPanel by a saved location
     * when component parameters hold one for NAME_splitPane.
     */
    private int splitPaneLocation = 400;
    private final String NAME_currency = "tfCurrency";
    private final String NAME_period = "cbPeriod";
    private final String NAME_current = "chkCurrent";
    private final String NAME_histogram = "radioHist";
    private final String NAME_pie = "radioPie";
    private final String NAME_splitPane = "splitWork";
    /**
     * Format with two %s slots, filled with the formatted start and end dates in drawPeriod;
     * setLocale replaces it with the localized pattern.
     */
    private String PERIOD_text = "Период с %s по %s";
    /**
     * Each row is a resource key and a default name; row i means i+1 years back. setLocale renames
     * combo item i from row i, so rows and combo items must stay in the same order.
     */
    private String[][] PERIODS = {{"year.1", "Последний 1 год"}, {"year.2", "Последние 2 года"},
            {"year.3", "Последние 3 года"}, {"year.4", "Последние 4 года"}, {"year.5", "Последние 5 лет"}};
    // RESOURCES
    private final int RSC_account = 0;
    /**
     * Each RSC_ constant is an index into RESOURCES, so the two lists must stay aligned when a key
     * is added or removed.
     */
    private final int RSC_currency = 1;
    private final int RSC_choose = 2;
    private final int RSC_period = 3;
    private final int RSC_current = 4;
    private final int RSC_period_txt = 5;
    private final int RSC_histogram = 6;
    private final int RSC_pie = 7;
    private final int RSC_error = 8;
    private final int RSC_choose_account = 9;
    private final int RSC_currency_diff = 10;
    private final int RSC_summa = 11;
    private final int RSC_costs = 12;
    private final int RSC_cost_bar = 13;
    private final int RSC_cost_pie = 14;
    /**
     * Resource keys; until setLocale runs, the raw keys themselves are shown as label and button
     * texts.
     */
    private final String[] RESOURCES = {
            "label.account", "label.currency", "label.choose", "label.period", "label.current", "label.period.text",
            "label.histogram", "label.pie", "error", "choose.account", "different.currencies", "column.summa",
            "title.costs", "title.cost.bar", "title.cost.pie"};
    // GridData
    private IGrid gridData = null;
    /**
     * Bar-mode grid has four columns: year, month, sum and color. The empty result in
     * onButtonChooseClick builds rows of the same width.
     */
    private final Class<?>[] columnClass_histo = new Class[]{Integer.class, String.class, Double.class, String.class};
    private final String[] columnNames_histo = new String[]{"column.year", "column.month", "column.summa",
            "column.color"};
    private final Integer[] columnAlign_histo = new Integer[]{DefaultTableCellRenderer.CENTER,
            DefaultTableCellRenderer.LEFT, DefaultTableCellRenderer.RIGHT, DefaultTableCellRenderer.CENTER};
    private final int[] COLUMN_width_histo = new int[]{180, 180, 180, 180};
    /**
     * Pie-mode grid has three columns. setGridModel tells the two layouts apart only by this count
     * differing from the bar layout's four.
     */
    private final Class<?>[] columnClass_pie = new Class[]{String.class, Double.class, String.class};
    private final String[] columnNames_pie = new String[]{"column.category", "column.summa", "column.color"};
    private final Integer[] columnAlign_pie = new Integer[]{DefaultTableCellRenderer.LEFT,
            DefaultTableCellRenderer.RIGHT, DefaultTableCellRenderer.CENTER};
    private final int[] COLUMN_width_pie = new int[]{180, 180, 180};
    /**
     * Prefix of each bar series key, so every series reads as this word plus a year.
     */
    private String DIAGRAMS = "Расходы";
    /**
     * Index 0 is the bar chart title and index 1 the pie chart title.
     */
    private String[] DIAGRAM_titles = {"Диаграмма расходов", "Диаграмма категорий расходов"};

    public ReportcCommon(BundleContext context) {
        super(context);
    }

    public void setLocale(ResourceBundle resources) {
        // A null bundle leaves every text as it is, including the raw keys set in createCondPanel.
        if (resources == null) {
            return;
        }
        // Set label texts
        lblAccounts.setText(resources.getString(RESOURCES[RSC_account]));
        // The HTML prefix makes Swing render the label through its HTML view, where the span drops
        // the bold weight of the default label font.
        lblCurrency.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RSC_currency]));
        lblPeriod.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RSC_period]));
        radioHisto.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RSC_histogram]));
        radioPie.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RSC_pie]));
        chkCurrent.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RSC_current]));
        btnChoose.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RSC_choose]));
        // title diagrams, grid
        DIAGRAM_titles[0] = resources.getString(RESOURCES[RSC_cost_bar]);
        DIAGRAM_titles[1] = resources.getString(RESOURCES[RSC_cost_pie]);
        DIAGRAMS = resources.getString(RESOURCES[RSC_costs]);
        PERIOD_text = resources.getString(RESOURCES[RSC_period_txt]);
        // Set locale to grid
        Properties props = convertResourceBundleToProperties(resources);
        gridAccounts.setLocale(props);
        gridData.setLocale(props);
        // Assumes loadPeriods already filled the combo with exactly PERIODS.length items;
        // getItemAt returns null for a missing index, and setName would then fail.
        for (int i = 0; i < PERIODS.length; i++) {
            Reference ref = cbPeriod.getItemAt(i);
            ref.setName(resources.getString(PERIODS[i][0]));
        }
        // Redraws the period label so the newly localized PERIOD_text pattern takes effect at
        // once.
        drawPeriod();
    }

    /**
     * Create workPanel.
     */
    protected void createWorkPanel() {
        // The first grid uses the bar layout, which matches radioHisto being selected by default
        // in createCondPanel.
        createGridData_histo();
        pnlDiagram = new JPanel(new BorderLayout());
        pnlGrid = new JPanel(new BorderLayout());
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        splitPane.setTopComponent(pnlDiagram);
        splitPane.setBottomComponent(pnlGrid);
        splitPane.setName(NAME_splitPane);
        // A saved divider location from the component parameters takes precedence over the
        // 400-pixel default.
        if (cparams != null && cparams.size() > 0) {
            ComponentParams cp = extractComponentParams(JSplitPane.class.getSimpleName(), NAME_splitPane);
            if (cp != null) {
                splitPaneLocation = cp.getLocation();
            }
        }
        pnlGrid.add(gridData.asWidget());
        // The divider location is applied once both halves are in place.
        splitPane.setDividerLocation(splitPaneLocation);

        workPanel.add(splitPane, BorderLayout.CENTER);
    }

    private void createGridData_histo() {
        gridData = new Grid(columnClass_histo, columnNames_histo, columnNames_histo);
        gridData.setColumnsAlign(columnAlign_histo);
        gridData.setReorderingAllowed(false);
        // drawTableHeaderRaised - методы используются вместе
        gridData.drawTableHeaderRaised();
        gridData.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        gridData.setColumnsWidth(COLUMN_width_histo);

        // Only the bar layout has an Integer column (the year), so only it gets the integer
        // renderer.
        gridData.setDefaultRenderer(Integer.class, new IntegerRenderer());
    }

    private void createGridData_pie() {
        gridData = new Grid(columnClass_pie, columnNames_pie, columnNames_pie);
        gridData.setColumnsAlign(columnAlign_pie);
        gridData.setReorderingAllowed(false);
        // drawTableHeaderRaised - методы используются вместе
        gridData.drawTableHeaderRaised();
        gridData.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        gridData.setColumnsWidth(COLUMN_width_pie);
    }

    protected void createCondPanel() {
        condPanel.setLayout(new VerticalLayout(10, 8));
        // Create tables
        createGridAccounts();
        // labels - inherited lblAccounts lblCurrency
        lblAccounts = new JLabel(RESOURCES[RSC_account]);
        lblCurrency = new JLabel(RESOURCES[RSC_currency]);
        lblPeriod = new JLabel(RESOURCES[RSC_period]);
        lblPeriod_text = new JLabel("");
        // textFields - inherited tfCurrency
        tfCurrency = new JTextField(14);
        // comboBox and checkBox
        cbPeriod = new JComboBox<Reference>();
        chkCurrent = new JCheckBox(RESOURCES[RSC_current]);
        radioHisto = new JRadioButton(RESOURCES[RSC_histogram]);
        radioPie = new JRadioButton(RESOURCES[RSC_pie]);

        cbPeriod.setFont(FONT_arial12);
        lblPeriod_text.setFont(FONT_arial13);
        lblPeriod_text.setForeground(Color.BLUE);

        tfCurrency.setEditable(false);
        // Checked by default, so the period ends today rather than at the end of the previous
        // year.
        chkCurrent.setSelected(true);
        tfCurrency.setName(NAME_currency);
        cbPeriod.setName(NAME_period);
        chkCurrent.setName(NAME_current);
        radioHisto.setName(NAME_histogram);
        radioPie.setName(NAME_pie);

        //BOTTOM RadioButton
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(radioHisto);
        radioGroup.add(radioPie);
        radioHisto.setSelected(true);
        // Buttons - inherited button
        btnChoose = new JButton("<html><span style=\"font-weight:normal\">" + RESOURCES[RSC_choose]);
        btnChoose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                onButtonChooseClick();
            }
        });
        // Fills the combo before drawPeriod runs. The first item added to an empty JComboBox
        // becomes selected, so the initial index is 0, meaning one year.
        loadPeriods();
        //PANEL - tables
        JPanel pnlAccounts = new JPanel(new BorderLayout());
        java.awt.Dimension dim = new java.awt.Dimension(GRID_ACCOUNTS_WIDTH, GRID_ACCOUNTS_HEIGHT);
        pnlAccounts.setPreferredSize(dim);
        pnlAccounts.setSize(dim);
        pnlAccounts.add(gridAccounts.asWidget());
        //PANEL - labels etc.
        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        dim = new java.awt.Dimension(360, 240);
        JPanel pnlComponents = new JPanel(layout);
        pnlComponents.setPreferredSize(dim);
        pnlComponents.setSize(dim);
        pnlComponents.setBorder(BorderFactory.createEtchedBorder());
        java.awt.GridBagConstraints constraints = new java.awt.GridBagConstraints();
        constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.80D;
        constraints.insets = new Insets(3, 8, 3, 8);
        constraints.ipady = 5;
        //LINE 0
        constraints.gridy = 0;
        constraints.gridx = 0;
        pnlComponents.add(lblCurrency, constraints);
        constraints.gridx = 1;
        pnlComponents.add(tfCurrency, constraints);
        //LINE 1
        constraints.gridy = 1;
        constraints.gridx = 0;
        pnlComponents.add(lblPeriod, constraints);
        constraints.gridx = 1;
        pnlComponents.add(cbPeriod, constraints);
        //LINE 2
        constraints.gridy = 2;
        constraints.gridx = 0;
        constraints.gridwidth = 2;
        pnlComponents.add(chkCurrent, constraints);
        //LINE 3
        constraints.gridy = 3;
        constraints.gridx = 0;
        constraints.ipady = 10;
        pnlComponents.add(lblPeriod_text, constraints);
        //LINE 4
        constraints.gridy = 4;
        constraints.gridx = 0;
        constraints.gridwidth = 1;
        pnlComponents.add(radioHisto, constraints);
        constraints.gridx = 1;
        pnlComponents.add(radioPie, constraints);
        //LINE 5
        constraints.gridy = 5;
        constraints.gridx = 0;
        constraints.ipady = 20;
        constraints.gridwidth = 2;
        pnlComponents.add(btnChoose, constraints);
        // condPanel
        condPanel.add(lblAccounts);
        condPanel.add(pnlAccounts);
        condPanel.add(pnlComponents);
        // Fills the accounts grid only when the inherited account list is already loaded and
        // non-empty.
        if (accounts != null && accounts.size() > 0) {
            drawAccounts();
        }
        drawPeriod();
        //ActionListeners
        chkCurrent.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                drawPeriod();
            }
        });
        cbPeriod.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                drawPeriod();
            }
        });
    }

    private void loadPeriods() {
        for (int i = 0; i < PERIODS.length; i++) {
            // The Reference id is i+1, the year count, but drawPeriod derives years from the
            // selected index, not from this id.
            Reference ref = new Reference(i + 1, PERIODS[i][1]);
            cbPeriod.addItem(ref);
        }
    }

    private void drawPeriod() {
        // Selected index 0 gives one year back and index 4 gives five.
        int years = cbPeriod.getSelectedIndex() + 1;
        date_to = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date_to);
        // Example: with index 1 and current year Y, the start becomes 1 January of Y-2.
        calendar.add(Calendar.YEAR, -years);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        date_from = calendar.getTime();
        // Resets to now, because the calendar was moved back to the start date above.
        calendar.setTime(date_to);
        // When unchecked, the end moves to 31 December of the previous year. With index 1 the
        // range then covers Y-2 and Y-1 in full. When checked, the end stays at the present
        // moment.
        if (!chkCurrent.isSelected()) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            // Calendar is lenient by default, so day 0 rolls back into the last day of the
            // previous month, here 31 December of the previous year.
            calendar.set(Calendar.DAY_OF_MONTH, 0);
        }
        date_to = calendar.getTime();
        // DATE_FORMAT comes from the parent class, and the same pattern is passed to the DAO in
        // createReportcDAO.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String period = String.format(PERIOD_text, sdf.format(date_from), sdf.format(date_to));
        lblPeriod_text.setText(period);
    }

    private void showDialog(String text) {
        // Title and text arrive as resource keys. They are translated only when a bundle is
        // loaded; otherwise the raw keys are shown.
        String title = RESOURCES[RSC_error];
        if (resources != null) {
            title = resources.getString(title);
            text = resources.getString(text);
        }
        dialogMessage(null, JOptionPane.ERROR_MESSAGE, title, text);
    }

    private ReportcDAO createReportcDAO() {
        // A new DAO is built for each call and given the parent's date and money formats before
        // use.
        ReportcDAO rdao = new ReportcDAO();
        rdao.DATE_FORMAT = DATE_FORMAT;
        rdao.MONEY_FORMAT = MONEY_FORMAT;
        return rdao;
    }

    /**
     * Monthly sums of the bar chart; the income report overrides this and loadDataPie.
     */
    protected List<DataBarItem> loadDataBar(Connect connect, String accounts, Date from, Date to) {
        return createReportcDAO().loadDataBar(connect, accounts, from, to);
    }

    /**
     * Same source and date range as loadDataBar, but the rows are sums per category for the pie
     * view.
     */
    protected List<DataPieItem> loadDataPie(Connect connect, String accounts, Date from, Date to) {
        return createReportcDAO().loadDataPie(connect, accounts, from, to);
    }

    protected void onButtonChooseClick() {
        int[] rows = gridAccounts.getCheckedRows();
        // No checked account stops the report with an error dialog.
        if (rows.length == 0) {
            showDialog(RESOURCES[RSC_choose_account]);
        } else if (rows.length > 0 && tfCurrency.getText().length() == 0) {
            showDialog(RESOURCES[RSC_currency_diff]);
        } else {
            // Rebuilds gridData first when the chart type changed, so the records added below
            // match the column layout.
            setGridModel();
            ReportcDAO rdao = createReportcDAO();
            // A connection is obtained from a new DAOImpl on every click.
            Connect connect = new DAOImpl().getConnect();
            // Stored in the inherited field as well as passed to the load calls.
            selectedAccounts = getSelectedAccounts();
            if (radioHisto.isSelected()) {
                List<DataBarItem> list = loadDataBar(connect, selectedAccounts, date_from, date_to);
                if (list != null && list.size() > 0) {
                    String[][] month = getMonthLang();
                    for (int i = 0; i < list.size(); i++) {
                        // The month arrives as a number string from 1 to 12 and is turned into a
                        // zero-based index into the getMonthLang table. Example: "3" gives index
                        // 2. Column 0 fills month and column 1 fills Mm, which becomes the bar
                        // column key.
                        int mmm = Integer.valueOf(list.get(i).getMonth());
                        list.get(i).setMonth(int2Month(month, 0, mmm - 1));
                        list.get(i).setMm(int2Month(month, 1, mmm - 1));
                    }
                    // Rows are built with COLORS_hex, the same palette used for the chart series.
                    Object[][] data = rdao.dataBar2Objects(list, COLORS_hex);
                    gridData.addRecords(data);
                    // Set diagram
                    pnlDiagram.setVisible(false);
                    ChartPanel chart = createBarChart(list);
                    pnlDiagram.removeAll();
                    pnlDiagram.add(chart);
                    pnlDiagram.setVisible(true);
                } else {
                    // An empty result still replaces the grid contents with zero rows of four
                    // columns, and the chart is rebuilt from the empty list.
                    Object[][] data = new Object[0][4];
                    gridData.addRecords(data);
                    // Set diagram
                    pnlDiagram.setVisible(false);
                    ChartPanel chart = createBarChart(list);
                    pnlDiagram.removeAll();
                    pnlDiagram.add(chart);
                    pnlDiagram.setVisible(true);
                }
            } else {
                // The pie branch has no empty-list check; it converts and charts whatever the
                // loader returns.
                List<DataPieItem> list = loadDataPie(connect, selectedAccounts, date_from, date_to);
                Object[][] data = rdao.dataPie2Objects(list, COLORS_hex);
                gridData.addRecords(data);
                // Set diagram
                pnlDiagram.setVisible(false);
                ChartPanel chart = createPieChart(list);
                pnlDiagram.removeAll();
                pnlDiagram.add(chart);
                pnlDiagram.setVisible(true);
            }
        }
    }

    private ChartPanel createBarChart(List<DataBarItem> data) {
        CategoryDataset dataset = createBarDataset(data);
        String title = DIAGRAM_titles[0];
        // Reads the resources field directly, so a bundle must already be loaded; in
        // onButtonChooseClick, setGridModel loads it when the grid layout changes.
        String y_axis = resources.getString(RESOURCES[RSC_summa]);
        return createBarChart(title, y_axis, dataset);
    }

    public ChartPanel createPieChart(List<DataPieItem> data) {
        ChartDescPie cdp = new ChartDescPie();
        cdp.setTitle(DIAGRAM_titles[1]);
        // The subtitle repeats the period label text, so the chart shows the same range that was
        // queried.
        cdp.setSubtitle(lblPeriod_text.getText());
        cdp.setDataset(createPieDataset(data));
        cdp.setLegend(false);
        cdp.setTooltips(true);

        return createPieChart(data, cdp);
    }

    private void setSeriesColor(BarRenderer r) {
        // Series i gets COLORS[i]. Series beyond the palette length keep the renderer's own paint.
        for (int i = 0; i < COLORS.length; i++) {
            Color color = new Color(COLORS[i][0], COLORS[i][1], COLORS[i][2]);
            r.setSeriesPaint(i, color);
        }
    }

    private ChartPanel createBarChart(ChartDescBar cdb) {
        JFreeChartImpl fci = new JFreeChartImpl();
        JFreeChart chart = fci.createBarChart(cdb);
        // The cast expects the chart built by JFreeChartImpl from a ChartDescBar to use a
        // BarRenderer on its category plot.
        BarRenderer br = (BarRenderer) chart.getCategoryPlot().getRenderer();

        setSeriesColor(br);

        fci.hideAxisLineX(chart.getCategoryPlot());
        fci.hideAxisLineY(chart.getCategoryPlot());

        return new ChartPanel(chart);
    }

    private ChartPanel createBarChart(String title, String y_axis, CategoryDataset dataset) {
        // The category axis label is null, so only the value axis gets a label.
        ChartDescBar cdb = new ChartDescBar(title, null, y_axis, dataset);
        cdb.setSubtitle(lblPeriod_text.getText());
        return createBarChart(cdb);
    }

    private CategoryDataset createBarDataset(List<DataBarItem> data) {
        List<CategoryDataItem> list = new ArrayList<CategoryDataItem>();
        for (int i = 0; i < data.size(); i++) {
            DataBarItem dbi = data.get(i);
            CategoryDataItem rc = new CategoryDataItem();
            rc.setValue(dbi.getSumma());
            // The month from column 1 of the getMonthLang table is the column key, so bars group
            // by month.
            rc.setColumnKey(dbi.getMm());
            // Шаманство замены - DIAGRAMS и номер года в диаграмму
            rc.setRowKey(DIAGRAMS + " " + dbi.getYear());

            list.add(rc);
        }
        JFreeChartImpl fci = new JFreeChartImpl();
        return fci.createCategoryDataset(list);
    }

    private PieDataset createPieDataset(List<DataPieItem> data) {
        List<PieDataItem> data_pie = new ArrayList<PieDataItem>();
        for (int i = 0; i < data.size(); i++) {
            DataPieItem dpi = data.get(i);
            // The sum is turned into a double, as the pie dataset needs a numeric value.
            double value = Double.valueOf(dpi.getSumma());
            PieDataItem pdi = new PieDataItem(dpi.getCategory(), value);
            data_pie.add(pdi);
        }
        JFreeChartImpl fci = new JFreeChartImpl();
        return fci.createPieDataset(data_pie);
    }

    private ChartPanel createPieChart(List<DataPieItem> data, ChartDescPie cdp) {
        JFreeChartImpl fci = new JFreeChartImpl();
        JFreeChart chart = fci.createPieChart(cdp);
        PiePlot plot = (PiePlot) chart.getPlot();

        for (int i = 0; i < data.size(); i++) {
            // Colors cycle through the palette. With a palette of n colors, item n reuses color 0.
            int cidx = i % COLORS.length;
            Color color = new Color(COLORS[cidx][0], COLORS[cidx][1], COLORS[cidx][2]);
            // Sections are keyed by category name, so two items with the same category share one
            // section, and the last color set wins.
            plot.setSectionPaint(data.get(i).getCategory(), color);
        }
        return new ChartPanel(chart);
    }

    private void setGridModel() {
        // -1 means the current grid already has the column count of the selected chart type, and
        // nothing is rebuilt.
        int idx = -1;
        if (radioHisto.isSelected()) {
            // Bar mode needs four columns; a three-column pie grid triggers a rebuild.
            if (gridData.getTable().getModel().getColumnCount() != columnNames_histo.length) {
                idx = 0;
            }
        } else if (radioPie.isSelected()) {
            if (gridData.getTable().getModel().getColumnCount() != columnNames_pie.length) {
                idx = 1;
            }
        }
        if (idx >= 0) {
            if (resources == null) {
                // Loads the bundle for the current locale when none is set yet, so the new grid
                // can be localized.
                resources = ResourceBundle.getBundle("properties/props", locale);
            }
            Properties props = convertResourceBundleToProperties(resources);
            GridModel model = (GridModel) gridData.getTable().getModel();
            // The old model's data is dropped before the grid reference is replaced.
            model.setTableData(null);
            gridData = null;
            pnlGrid.removeAll();
            // The panel is hidden while the grid widget is swapped and shown again after
            // localization.
            pnlGrid.setVisible(false);
            if (idx == 0) {
                createGridData_histo();
            } else {
                createGridData_pie();
            }
            pnlGrid.add(gridData.asWidget());
            // The new grid is localized after it is added, because a fresh Grid starts with the
            // raw column keys.
            gridData.setLocale(props);
            pnlGrid.setVisible(true);
        }
    }

    protected void restoreComponentsValue() {
        // Each component is restored from saved parameters looked up by its class simple name and
        // component name. The split pane, period, checkbox and radio buttons are restored before
        // the accounts.
        restoreComponentsValue(splitPane, splitPane.getClass().getSimpleName(), splitPane.getName());
        restoreComponentsValue(cbPeriod, cbPeriod.getClass().getSimpleName(), cbPeriod.getName());
        restoreComponentsValue(chkCurrent, chkCurrent.getClass().getSimpleName(), chkCurrent.getName());
        restoreComponentsValue(radioHisto, radioHisto.getClass().getSimpleName(), radioHisto.getName());
        restoreComponentsValue(radioPie, radioPie.getClass().getSimpleName(), radioPie.getName());
        restoreComponentsValue(gridAccounts.getTable(), gridAccounts.getTable().getClass().getSimpleName(), gridAccounts.getTable().getName());
        // If the restored accounts grid has checked rows, the report runs at once with the
        // restored period and chart type.
        if (gridAccounts.getCheckedRows().length > 0) {
            onButtonChooseClick();
        }
    }
}
