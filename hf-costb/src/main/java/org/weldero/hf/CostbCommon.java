/*
 * Builds and drives a Swing screen for cost records: a split pane holds a paged grid of costs on
 * the left and, on the right, an edit form, a filter form and Add, Save and Delete buttons.
 * Accounts, categories and the current page of costs are loaded through CostbDAO into the
 * accounts, categories and costs lists, and costs is kept in the same order as the grid rows, so a
 * selected row index is used directly as an index into costs. Edits are copied from the form into
 * an ItemCost, checked for empty fields, the account opening date and the account saldo, then
 * written through CostbDAO and mirrored into both costs and the grid. The constructor must run
 * first because it sets the locale, the page size and the date and money formats; createGUI must
 * run before changeConnect, setLocale or restoreComponentsValue, since those touch the widgets it
 * creates.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.weldero.db.DAOImpl;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.Account;
import org.weldero.hf.data.ItemTranstotal;
import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.ComponentParams;
import org.weldero.universal.JBCommon;
import org.weldero.universal.Reference;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.gridp.Gridp;
import org.weldero.widgets.gridp.IGridp;
import org.weldero.widgets.gridp.IPaginator;
import org.weldero.widgets.gridp.Paginator;
import org.weldero.widgets.gridp.PaginatorConfig;
import org.weldero.widgets.numberfields.DoubleField;
import org.jdatepicker.DateLabelFormatter;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;
import org.osgi.framework.BundleContext;

/**
 * Passes itself to Gridp in createGrid, so the grid holds this object as its IPaginator, and the
 * select* methods move pageconf and reload the page.
 */
public class CostbCommon extends JBCommon implements IWidgetsConstants, IPaginator{

	protected CostbActivator activator = null;
	/**
	 * Stays null until the first filterOn; its where string is the condition that loadCosts and
	 * reloadItemCosts send to the DAO, and filterOff clears it.
	 */
	protected Filter filter = null;

	protected JButton btnAdd = null;
	protected JButton btnSave = null;
	protected JButton btnDelete = null;
	protected JButton btnFilter_on = null;
	protected JButton btnFilter_off = null;
	
	protected JLabel lblDate = null;	
	protected JLabel lblAccount = null;
	protected JLabel lblCurrency = null;
	protected JLabel lblSumma = null;
	protected JLabel lblCategory = null;
	protected JLabel lblNote = null;

	/**
	 * Edit form widgets; their names (COMP_NAME_*) are the keys restoreComponentsValue uses to
	 * find stored values.
	 */
	protected JDatePickerImpl dtDate = null;
	protected JComboBox<Reference> cbAccount = null;
	protected DoubleField fltSumma = null;
	protected JTextField tfCurrency = null;
	protected JComboBox<Reference> cbCategory = null;
	protected JTextArea taNote = null;

	protected JLabel lblFilter = null;
	protected JLabel lblFilter_account = null;
	protected JLabel lblFilter_category = null;	
	protected JLabel lblFilter_from = null;
	protected JLabel lblFilter_to = null;

	/**
	 * Filter widgets; both combos hold a blank Reference at index 0 followed by the same lists as
	 * the edit combos.
	 */
	protected JComboBox<Reference> cbFilter_account = null;
	protected JComboBox<Reference> cbFilter_category = null;	
	protected JDatePickerImpl dtDate_from = null;
	protected JDatePickerImpl dtDate_to = null;

	protected final Font FONT_arial12 = new Font("Arial", Font.PLAIN, 12);

	/**
	 * Component names set with setName, used by the base class restore to match stored values to
	 * widgets.
	 */
	protected final String COMP_NAME_date = "dtDate";
	protected final String COMP_NAME_account = "cbAccount";
	protected final String COMP_NAME_summa = "fltSumma";
	protected final String COMP_NAME_currency = "tfCurrency";
	protected final String COMP_NAME_note = "taNote";
	protected final String COMP_NAME_category = "cbCategory";
	
	protected final String COMP_NAME_fltr_acc = "cbFilter_account";
	protected final String COMP_NAME_fltr_cat = "cbFilter_category";
	protected final String COMP_NAME_fltr_dt1 = "dtFilter_from";
	protected final String COMP_NAME_fltr_dt2 = "dtFilter_to";

	/**
	 * Created in createGrid; everything that reads or changes rows relies on its row order
	 * matching costs.
	 */
	protected IGridp grid = null;
	/**
	 * Taken from the grid in resetPageConfig, so it is the grid's own config object, not a copy
	 * made here.
	 */
	protected PaginatorConfig pageconf = null;
	/**
	 * Default page size; the constructor replaces it with the ini value page.records when that
	 * parses as an integer.
	 */
	protected int RECORDS_ON_PAGE = 18;
	protected final String TABLE_costs = "tblCosts";

	/**
	 * Three parallel arrays, one entry per grid column in the order date, account, category,
	 * summa, note; columnNames holds resource keys and is passed to Gridp twice.
	 */
	protected final Class<?>[]	columnClass = {String.class, String.class, String.class, Double.class, String.class};
	protected final String[]	columnNames = {"label.date", "label.account", "label.category", "label.summa", "label.note"};
	protected final Integer[]   columnAlign = {SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.LEFT};

	/**
	 * Default widths per column; createGrid overwrites the entries in place from stored params
	 * when the stored count equals the column count.
	 */
	protected final int COLUMN_width[] = {60, 80, 80, 60, 120};	
	
	/**
	 * Indexes into RESOURCES; summa comes before currency here, unlike the form layout, so always
	 * index through these constants.
	 */
	protected final int RESOURCES_date = 0;
	protected final int RESOURCES_account = 1;
	protected final int RESOURCES_summa = 2;
	protected final int RESOURCES_currency = 3;
	protected final int RESOURCES_category = 4;
	protected final int RESOURCES_note = 5;
	
	protected final int RESOURCES_fltr = 6;
	protected final int RESOURCES_fltr_on = 7;
	protected final int RESOURCES_fltr_off = 8;
	protected final int RESOURCES_fltr_dt1 = 9;
	protected final int RESOURCES_fltr_dt2 = 10;

	/**
	 * Resource keys; they are also the first texts on labels and buttons, until setLocale replaces
	 * them with the bundle values.
	 */
	protected final String RESOURCES[] = {"label.date",
			"label.account",
			"label.summa",
			"label.currency",
			"label.category",
			"label.note",
			"label.filter",
			"btn.filter.on",
			"btn.filter.off",
			"label.date.from",
			"label.date.to"};

	/**
	 * Combo items 1..n of both account combos come from this list in order, so combo index i maps
	 * to accounts.get(i - 1).
	 */
	protected List<Account> accounts = null;
	protected List<Reference> categories = null;
	/**
	 * Mirror of the grid rows on the current page; every add, update and delete changes this list
	 * and the grid at the same index.
	 */
	protected List<ItemCost> costs = null;
	
	/**
	 * Loaded once in the constructor; where it is null, the dialog methods show the raw keys as
	 * text.
	 */
	protected ResourceBundle resources = null;
	
	protected final String RESOURCES_yes = "btn.yes";
	protected final String RESOURCES_no = "btn.no";
	
	protected final String RESOURCES_error = "error";
	protected final String RESOURCES_trans = "err.trans";
	protected final String RESOURCES_unpossible = "err.unpossible";	
	protected final String RESOURCES_empty = "err.empty";
	protected final String RESOURCES_doubled_field = "err.doubled";
	protected final String RESOURCES_opening_date = "err.account.opening";
	protected final String RESOURCES_saldo_small = "err.saldo.small";	
	protected final String RESOURCES_saving = "saving";
	protected final String RESOURCES_saved = "saved";
	protected final String RESOURCES_updating = "updating";
	protected final String RESOURCES_updated = "updated";
	protected final String RESOURCES_deleting = "deleting";
	protected final String RESOURCES_deleted = "deleted";
	protected final String RESOURCES_delete = "delete";
	
	/**
	 * Passed to loadActiveCategories together with COST_unit to pick which categories are listed.
	 */
	protected final int COST_type = 1;//Расходы	
	protected final int COST_flat = 0;//Квартира
	protected final int COST_auto = 1;//Авто 
	protected final int COST_dacha = 2;//Дача
	protected final int COST_shopping = 3;//Покупки
	protected final int COST_service = 4;//Услуги
	protected final int COST_rest = 5;//Отдых
	protected final int COST_other = 6;//Другое		
	/**
	 * Sent to loadActiveCategories and loadItemCosts, and stored into each cost by updateItemCost.
	 */
	protected int COST_unit = -1;//-1:Все, COST_flat:Квартира, COST_auto:Авто, 
	                             //COST_dacha:Дача, COST_shopping:Покупки , COST_service:Услуги
	
	protected int DIVIDER_position = 1290;
	
	/**
	 * Replaced in the constructor by checkDateFormat; used by every date picker and passed to each
	 * CostbDAO.
	 */
	protected String DATE_FORMAT = "dd.MM.yyyy";
	/**
	 * Only these patterns are accepted from the ini file; index 0 is the fallback.
	 */
	private final String[] DATE_FORMAT_variants = {"dd.MM.yyyy", "yyyy.MM.dd", "dd-MM-yyyy", "yyyy-MM-dd", "dd MMM yyyy"};
	
	protected String MONEY_FORMAT = "#,##0.00";
	/**
	 * Accepted money patterns; index 0 is the fallback and is handed to each CostbDAO.
	 */
	private final String[] MONEY_FORMAT_variants = {"#,##0.00", "#,##0", "###0.00", "###0"};
	
	/**
	 * Bundle keys for the three action buttons, looked up in createButtonsPanel and setLocale.
	 */
	protected final String RESOURCES_add = "btnAdd";
	protected final String RESOURCES_save = "btnSave";
	protected final String RESOURCES_del = "btnDelete";

	public CostbCommon() {
		super();
	}
	
	/**
	 * The locale has to be set before the bundle is loaded, and the formats before createGUI,
	 * because the date pickers read DATE_FORMAT when they are built.
	 */
	public CostbCommon(BundleContext context) {
		super(context);
		
		//setup initial parameters
		IResources rsc = new ResourcesImpl();
		locale = rsc.getLocale();
		
		resources = ResourceBundle.getBundle("properties/props", locale);
		
		// A value that does not parse as an integer leaves RECORDS_ON_PAGE at 18; any integer that
		// does parse is taken as it is.
		String pr = rsc.getIniParam("page.records");		
		if(pr != null && pr.length() > 0) {
			try {
				RECORDS_ON_PAGE = Integer.valueOf(pr);
			}catch(Exception e) {
			}
		}
		checkDateFormat(rsc.getIniParam("date.format"));
		checkMoneyFormat(rsc.getIniParam("money.format"));
	}
	
	/**
	 * Matches case-insensitively and stores the variant's own spelling, e.g. "YYYY-MM-DD" becomes
	 * "yyyy-MM-dd"; null or an unknown pattern gives "dd.MM.yyyy", since equalsIgnoreCase(null) is
	 * false.
	 */
	private void checkDateFormat(String date_format) {
		int idx = -1;
		
		for(int i = 0; i < DATE_FORMAT_variants.length; i++) {
			String variant = DATE_FORMAT_variants[i];
			if(variant.equalsIgnoreCase(date_format)) {
				idx = i;
				break;
			}
		}
		
		if(idx >= 0) {
			DATE_FORMAT = DATE_FORMAT_variants[idx];
		}else {
			DATE_FORMAT = DATE_FORMAT_variants[0];
		}
	}

	/**
	 * Same matching as checkDateFormat: "#,##0" is kept, while an unlisted pattern such as "0.00"
	 * or a null value falls back to "#,##0.00".
	 */
	private void checkMoneyFormat(String money_format) {
		int idx = -1;
		
		for(int i = 0; i < MONEY_FORMAT_variants.length; i++) {
			String variant = MONEY_FORMAT_variants[i];
			if(variant.equalsIgnoreCase(money_format)) {
				idx = i;
				break;
			}
		}
		
		if(idx >= 0) {
			MONEY_FORMAT = MONEY_FORMAT_variants[idx];
		}else {
			MONEY_FORMAT = MONEY_FORMAT_variants[0];
		}
	}
	
	public void setBundleContext (BundleContext context) {
		this.context = context;
	}
	
	public void setActivator(CostbActivator activator) {
		this.activator = activator;
	}
	
	/**
	 * The steps depend on each other: the grid must exist before it is put into the split pane,
	 * createFilter must run before createItemPanel because that method ends by filling the filter
	 * combos, and setLocale needs every label and button to exist, so it runs last.
	 */
	protected void createGUI(JPanel panel) {
		
		int div_pos = DIVIDER_position;
		// The divider position comes from stored params keyed by the JSplitPane simple name;
		// without them it is DIVIDER_position (1290).
		if(cparams != null && cparams.size() > 0) {
			ComponentParams cp = null;
			cp = extractComponentParams(JSplitPane.class.getSimpleName(), JSplitPane.class.getSimpleName());
			if(cp != null) {
				div_pos = cp.getLocation(); 
			}
		}
		
		createSplitDesk(div_pos);
		splitDesk.setName(JSplitPane.class.getSimpleName());
		splitDesk.setEnabled(true);
		splitDesk.setDividerSize(6);
		splitDesk.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		
		createGrid();
		
		//create panel fot user input
		JPanel pnlRecord = new JPanel(new BorderLayout());
		pnlRecord.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		
		//create filter
		JPanel pnlFilter = new JPanel(new BorderLayout());
		// Only builds the filter widgets here; the panel is placed in pnlRecord after
		// createItemPanel has put the form at NORTH.
		createFilter(pnlFilter);
		
		//draw enteties
		splitDesk.setLeftComponent(grid.asWidget());
		splitDesk.setRightComponent(pnlRecord);
		createItemPanel(pnlRecord);
		pnlRecord.add(pnlFilter, BorderLayout.CENTER);
		pnlRecord.add(createButtonsPanel(), BorderLayout.SOUTH);
		
	
		// The bundle is loaded again with the current locale; when it exists, setLocale swaps the
		// key texts for localized ones.
		ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
		if(rsc != null) {
			setLocale(rsc);//initialize all string resources contained in gui
		}
		
		panel.setLayout(new BorderLayout());
		panel.add(splitDesk, BorderLayout.CENTER);	
		splitDesk.doLayout();		
		splitDesk.setVisible(true);
		panel.doLayout();
		panel.setVisible(true);
	}
	
	protected void  createGrid() {
		// resetPageConfig below reads the paginator config from this grid, so it must come after
		// the grid is built.
		grid = new Gridp(this, columnClass, columnNames, columnNames);
		grid.setColumnsAlign(columnAlign);
		grid.setReorderingAllowed(false);
		grid.drawTableHeaderRaised();
		grid.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		grid.setGridName(TABLE_costs);		
		resetPageConfig();
		
		// Stored widths are a semicolon list, e.g. "70;90;90;60;150", applied only when it has
		// exactly as many entries as the table has columns; a non-number stops the loop, and the
		// entries before it keep their new values.
		if(cparams != null && cparams.size() > 0) {
			ComponentParams cp = extractComponentParams(JTable.class.getSimpleName(), TABLE_costs);			
			if(cp != null) {
				String columns = cp.getColumns();
				String[] cols = columns.split(";");
				if(grid.getTable().getColumnCount() == cols.length) {
					try {
						for(int i = 0; i < cols.length; i++) {
							COLUMN_width[i] = Integer.valueOf(cols[i]);
						}
					}catch(Exception e) {
					}
				}
			}
		}
		grid.setColumnsWidth(COLUMN_width);
		// Only the click handler does anything: the selected row indexes costs directly, and that
		// record is shown in the form.
		grid.getTable().addMouseListener(new MouseListener() {			
			@Override
			public void mouseReleased(MouseEvent e) {
				
			}			
			@Override
			public void mousePressed(MouseEvent e) {
				
			}			
			@Override
			public void mouseExited(MouseEvent e) {
				
			}			
			@Override
			public void mouseEntered(MouseEvent e) {
				
			}			
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = grid.getTable().getSelectedRow();
				if(row >= 0) {
					drawCost(costs.get(row));
				}				
			}
		});		
	}
	
	/**
	 * Builds the filter form in a GridBagLayout: a title row, account and category combos, from
	 * and to date pickers, and a row with the Off and On buttons spanning both columns.
	 */
	protected void createFilter(JPanel pnlFilter) {
		lblFilter = new JLabel(RESOURCES[RESOURCES_fltr]);
		// The opening HTML span shows the label in normal weight; setLocale later rebuilds the
		// text with the same prefix.
		lblFilter_account = new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_account]);
		lblFilter_category = new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_category]);		
		lblFilter_from = new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_dt1]);
		lblFilter_to = new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_dt2]);
		
		
		cbFilter_account = new JComboBox<Reference>();
		cbFilter_category = new JComboBox<Reference>();
		cbFilter_account.setEditable(true);
		cbFilter_category.setEditable(true);
		cbFilter_account.setFont(FONT_arial12);
		cbFilter_category.setFont(FONT_arial12);
		
		
		// Each picker gets its own model, so the from and to dates stay independent; typed text is
		// allowed and parsed with DATE_FORMAT.
		UtilDateModel modelDate_from = new UtilDateModel();
		JDatePanelImpl datePanelDate_from = new JDatePanelImpl(modelDate_from, getDatePanelText(locale));
		dtDate_from = new JDatePickerImpl(datePanelDate_from, new DateLabelFormatter(DATE_FORMAT));
		dtDate_from.setShowYearButtons(false);
		dtDate_from.setTextEditable(true);
		dtDate_from.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dtDate_from.getJFormattedTextField().setSize(new Dimension(120, 24));
		dtDate_from.getJFormattedTextField().setBackground(Color.WHITE);
		
		UtilDateModel modelDate_to = new UtilDateModel();
		JDatePanelImpl datePanelDate_to = new JDatePanelImpl(modelDate_to, getDatePanelText(locale));
		dtDate_to = new JDatePickerImpl(datePanelDate_to, new DateLabelFormatter(DATE_FORMAT));
		dtDate_to.setShowYearButtons(false);
		dtDate_to.setTextEditable(true);
		dtDate_to.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dtDate_to.getJFormattedTextField().setSize(new Dimension(120, 24));
		dtDate_to.getJFormattedTextField().setBackground(Color.WHITE);
		
				
		cbFilter_account.setName(COMP_NAME_fltr_acc); 
		cbFilter_category.setName(COMP_NAME_fltr_cat);
		
		// The name goes on the picker's text field, not on the picker, and restoreComponentsValue
		// looks it up under the JFormattedTextField simple name.
		dtDate_from.getJFormattedTextField().setName(COMP_NAME_fltr_dt1);
		dtDate_to.getJFormattedTextField().setName(COMP_NAME_fltr_dt2);
		
		//create panel and add buttons
		JPanel pnlButtons = new JPanel();
		btnFilter_off = new JButton("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_off]);
		btnFilter_on = new JButton("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_on]);
		pnlButtons.add(btnFilter_off);
		pnlButtons.add(btnFilter_on);
		
		//adjust parameters
		btnFilter_off.setPreferredSize(new Dimension(164, BUTTON_height));
		btnFilter_on.setPreferredSize(new Dimension(164, BUTTON_height));
		
		// A 35 pixel top margin inside an etched frame separates the filter from the record form
		// above it.
		Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(35, 10, 5, 10), BorderFactory.createEtchedBorder());
		
		
		GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel(layout);
        panel.setBorder(border);
        panel.setSize(100, 245);
        panel.setPreferredSize(new Dimension(100, 245));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.8;
        constraints.insets = new Insets(2, 8, 0, 8);
        constraints.ipady = 5;
        constraints.gridy = 0;
        constraints.gridx = 0;
        panel.add(lblFilter, constraints);
        
        constraints.gridy = 1;
        constraints.gridx = 0;
        panel.add(lblFilter_account, constraints);
        constraints.gridx = 1;
        panel.add(cbFilter_account, constraints);
        
        constraints.gridy = 2;
        constraints.gridx = 0;
        panel.add(lblFilter_category, constraints);
        constraints.gridx = 1;
        panel.add(cbFilter_category, constraints);
        
        constraints.gridy = 3;
        constraints.gridx = 0;
        panel.add(lblFilter_from, constraints);
        constraints.gridx = 1;
        panel.add(dtDate_from, constraints);
        
        constraints.gridy = 4;
        constraints.gridx = 0;
        panel.add(lblFilter_to, constraints);
        constraints.gridx = 1;
        panel.add(dtDate_to, constraints);
        
        constraints.gridy = 5;
        constraints.gridx = 0;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(10, 8, 0, 8);
        panel.add(pnlButtons, constraints);
        
        pnlFilter.add(panel, BorderLayout.NORTH);
        
        btnFilter_off.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				filterOff();
			}
		});
        
        btnFilter_on.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				filterOn();
			}
		});
	}
	
	/**
	 * Puts the grid paginator back to page 1 with no pages and no records, using the current page
	 * size; loadCosts calls it before each full load.
	 */
	protected void resetPageConfig() {
		int pages = 0;
		pageconf = grid.getPaginatorConfig();
		pageconf.setRecords_max(0);
		pageconf.setPages(pages);
		pageconf.setPage(1);
		pageconf.setPage_records(RECORDS_ON_PAGE);
	}
	
	/**
	 * Clears the form and sets both filter combos to their blank item and both dates to empty;
	 * when no filter has ever been applied the method stops there without reloading.
	 */
	protected void filterOff() {
		drawCost(null);
		cbFilter_account.setSelectedIndex(0);
		cbFilter_category.setSelectedIndex(0);
		dtDate_from.getModel().setValue(null);
		dtDate_to.getModel().setValue(null);
		
		if(filter == null) {
			return;
		}
		filter.setAccount_id(-1);
		filter.setCategory_id(-1);
		filter.setDate_from(null);
		filter.setDate_to(null);
		// Clearing where makes loadCosts send a null condition, which loads the costs unfiltered.
		filter.setWhere(null);
		
		loadCosts();//all filters is OFF
	}
	
	/**
	 * Rebuilds the filter from scratch on each call, so a blank combo or an empty date always
	 * clears that part of any earlier filter.
	 */
	protected void filterOn() {
		drawCost(null);
		
		if(filter == null) {
			filter = new Filter();
		}
		filter.setAccount_id(-1);
		filter.setCategory_id(-1);
		filter.setDate_from(null);
		filter.setDate_to(null);
		
		// Index 0 is the blank item, so index 3 picks accounts.get(2); the blank item leaves
		// account_id at -1.
		if(accounts != null && accounts.size() > 0 && cbFilter_account.getSelectedIndex() > 0) {
			Account account = accounts.get(cbFilter_account.getSelectedIndex() - 1);//0: ...
			filter.setAccount_id(account.getId());
		}
		
		// The category id is taken from the selected Reference itself; the blank item carries id
		// -1.
		if(categories != null && categories.size() > 0 && cbFilter_category.getSelectedIndex() >= 0) {
			Reference ref = (Reference)cbFilter_category.getSelectedItem();
			if(ref != null) {
				filter.setCategory_id(ref.getId());
			}
		}
		
		filter.setDate_from((Date)dtDate_from.getModel().getValue());
		filter.setDate_to((Date)dtDate_to.getModel().getValue());
		
		// The DAO receives the filter with its ids and dates; loadCosts then reads the filter's
		// where string as the condition for the query.
		CostbDAO cdao = createCostbDAO();
		Connect connect = new DAOImpl().getConnect();
		cdao.createFilterCondition(connect, filter);
		loadCosts();
	}
	
	/**
	 * Builds the edit form, fills its combos from accounts and categories, links the account combo
	 * to the currency field and finally fills the filter combos.
	 */
	protected void createItemPanel(JPanel pnlRecord) {		
		//create labels
		lblDate = new JLabel(RESOURCES[RESOURCES_date]);
		lblAccount = new JLabel(RESOURCES[RESOURCES_account]);
		lblCurrency = new JLabel(RESOURCES[RESOURCES_currency]);		
		lblCategory = new JLabel(RESOURCES[RESOURCES_category]);
		lblSumma = new JLabel(RESOURCES[RESOURCES_summa]);
		lblNote = new JLabel(RESOURCES[RESOURCES_note]);
		
		//create fields		
		UtilDateModel modelDate = new UtilDateModel();
		JDatePanelImpl datePanelDate = new JDatePanelImpl(modelDate, getDatePanelText(locale));
		dtDate = new JDatePickerImpl(datePanelDate, new DateLabelFormatter(DATE_FORMAT));
		dtDate.setShowYearButtons(false);
		dtDate.setTextEditable(true);
		dtDate.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dtDate.getJFormattedTextField().setSize(new Dimension(120, 24));
		dtDate.getJFormattedTextField().setBackground(Color.WHITE);
		
		fltSumma = new DoubleField();
		fltSumma.setColumns(10);
		cbAccount = new JComboBox<Reference>();
		// Read-only: its text comes only from the account chosen in cbAccount, through the
		// listener added below.
		tfCurrency = new JTextField(14);
		cbCategory = new JComboBox<Reference>();
		tfCurrency.setEditable(false);
		taNote = new JTextArea(3, 24);		
		taNote.setLineWrap(true);
		taNote.setWrapStyleWord(false);//false:letter to letter, true: word to word
		
		//set component names (for rstore values)
		dtDate.getJFormattedTextField().setName(COMP_NAME_date);
		cbAccount.setName(COMP_NAME_account);
		tfCurrency.setName(COMP_NAME_currency);
		cbCategory.setName(COMP_NAME_category);
		fltSumma.setName(COMP_NAME_summa);
		taNote.setName(COMP_NAME_note);
		
		//adjust parameters
		cbAccount.setEditable(true);
		cbCategory.setEditable(true);
		cbAccount.setFont(FONT_arial12);
		cbCategory.setFont(FONT_arial12);
		
		
		
		GridBagLayout layout = new GridBagLayout();
        JPanel pnl = new JPanel(layout);
        pnl.setLayout(layout);
        pnl.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5;
        constraints.insets = new Insets(3, 4, 3, 4);
        constraints.ipady = 6;
        constraints.gridy = 0;
        pnl.add(lblDate, constraints);
        constraints.gridx = 1;
        pnl.add(dtDate, constraints);
        
        constraints.gridy = 1;
        constraints.gridx = 0;
        pnl.add(lblAccount, constraints);
        constraints.gridx = 1;
        pnl.add(cbAccount, constraints);
        
        constraints.gridy = 2;
        constraints.gridx = 0;
        pnl.add(lblCurrency, constraints);
        constraints.gridx = 1;
        pnl.add(tfCurrency, constraints);
        
        constraints.gridy = 3;
        constraints.gridx = 0;
        pnl.add(lblSumma, constraints);
        constraints.gridx = 1;
        pnl.add(fltSumma, constraints);
        
        constraints.gridy = 4;
        constraints.gridx = 0;
        pnl.add(lblCategory, constraints);
        constraints.gridx = 1;
        pnl.add(cbCategory, constraints);
        
        constraints.gridy = 5;
        constraints.gridx = 0;
        pnl.add(lblNote, constraints);
        // The note area starts on its own row under its label and spans both columns and three
        // rows.
        constraints.gridy = 6;
        constraints.gridx = 0;
        constraints.gridwidth = 2;
        constraints.gridheight = 3;
        pnl.add(new JScrollPane(taNote), constraints);

		pnlRecord.add(pnl, BorderLayout.NORTH);
		pnlRecord.doLayout();
		pnlRecord.repaint();		
		
		// Categories are added as they are; accounts below are wrapped into new References
		// carrying id and name.
		if(categories != null && categories.size() > 0) {
			Reference ref = new Reference(-1, "");
			cbCategory.addItem(ref);
        	for(int i = 0; i < categories.size(); i++) {
        		cbCategory.addItem(categories.get(i));
        	}
		}
		
		if(accounts != null && accounts.size() > 0) {
			Reference ref = new Reference(-1, "");
			cbAccount.addItem(ref);
        	for(int i = 0; i < accounts.size(); i++) {
        		ref = new Reference(accounts.get(i).getId(), accounts.get(i).getName());
        		cbAccount.addItem(ref);
        	}
		}
        
        // Fires on every selection change, including the ones drawCost makes, so showing a record
        // also shows its currency; index 0 or -1 clears the field.
        cbAccount.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				int idx = cbAccount.getSelectedIndex();
				if(idx > 0) {
					Account account = accounts.get(idx - 1);//index 0 is the empty item
					tfCurrency.setText(account.getCurrency());
				}else {
					tfCurrency.setText("");
				}
			}
		});
        
        loadFilterComponents();//filter components are filled after record components
        
        
	}
	
	/**
	 * The combos are emptied first, so each call leaves one copy of the lists.
	 */
	protected void loadRecordComponents() {
		// Both edit combos are emptied and refilled in the same layout as in createItemPanel, so
		// the index - 1 mapping to accounts still holds after a reload.
		cbCategory.removeAllItems();
		cbAccount.removeAllItems();
		if(categories != null && categories.size() > 0) {
			Reference ref = new Reference(-1, "");
			cbCategory.addItem(ref);
        	for(int i = 0; i < categories.size(); i++) {
        		cbCategory.addItem(categories.get(i));
        	}
		}
		
		if(accounts != null && accounts.size() > 0) {
			Reference ref = new Reference(-1, "");
			cbAccount.addItem(ref);
        	for(int i = 0; i < accounts.size(); i++) {
        		ref = new Reference(accounts.get(i).getId(), accounts.get(i).getName());
        		cbAccount.addItem(ref);
        	}
		}
	}
	
	protected void loadFilterComponents() {
		// Fills the filter combos in the same layout as the edit combos: a blank item at index 0,
		// then the lists in their stored order.
		cbFilter_category.removeAllItems();
		cbFilter_account.removeAllItems();
		if(categories != null && categories.size() > 0) {
			Reference ref = new Reference(-1, "");
			cbFilter_category.addItem(ref);
        	for(int i = 0; i < categories.size(); i++) {
        		cbFilter_category.addItem(categories.get(i));
        	}
		}
		
		if(accounts != null && accounts.size() > 0) {
			Reference ref = new Reference(-1, "");
			cbFilter_account.addItem(ref);
        	for(int i = 0; i < accounts.size(); i++) {
        		ref = new Reference(accounts.get(i).getId(), accounts.get(i).getName());
        		cbFilter_account.addItem(ref);
        	}
		}
	}
	
	/**
	 * Builds a one-row GridLayout with three buttons wrapped in a right-aligned FlowLayout panel,
	 * and returns the wrapper; each button calls its private add, save or delete method.
	 */
	protected JPanel createButtonsPanel() {
		
		pnlButtons = new JPanel(new GridLayout(1, 4, HGAP, 0));
		 
		JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        flow.add(pnlButtons);		
		
		String caption = null;	
		// Without a bundle the caption is the raw key, e.g. "btnAdd".
		if(resources != null) {
			caption = resources.getString(RESOURCES_add);
		}else {
			caption = RESOURCES_add;
		}
		btnAdd = new JButton("<html><span style=\"font-weight:normal\">" + caption);
		btnAdd.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
		
		if(resources != null) {
			caption = resources.getString(RESOURCES_save);
		}else {
			caption = RESOURCES_save;
		}
		btnSave = new JButton("<html><span style=\"font-weight:normal\">" + caption);
		btnSave.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
		
		if(resources != null) {
			caption = resources.getString(RESOURCES_del);
		}else {
			caption = RESOURCES_del;
		}
		btnDelete = new JButton("<html><span style=\"font-weight:normal\">" + caption);
		btnDelete.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
		
		btnAdd.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent arg0) {
				addCost();
			}
		});
		
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				updateCost();
			}
		});
		
		btnDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				deleteCost();
			}
		});
		
		pnlButtons.add(btnAdd);
		pnlButtons.add(btnSave);
		pnlButtons.add(btnDelete);
        
		return flow;
	}
	
	protected Connect getConnect(){
		//get connection
		IDAO dao = new DAOImpl();
		return dao.getConnect();
	}
	
	/**
	 * Does nothing unless the connection reports connected; the lists must be loaded before the
	 * combos are filled from them, and accounts must be there before loadCosts results are shown
	 * in the form.
	 */
	public void changeConnect() {
		Connect connect = getConnect();
		if(connect != null && connect.isConnected()) {
			//database is connected
			loadActiveAccounts();
			loadActiveCategories();
			loadRecordComponents();
			loadFilterComponents();
			loadCosts();
		}
	}
	
	/**
	 * Replaces every label and button text with the bundle value for its key, passes a Properties
	 * copy of the bundle to the grid, and relocalizes the three date pickers.
	 */
	public void setLocale(ResourceBundle resources) {
		if(resources == null) {
			return;
		}
		
		lblDate.setText(resources.getString(RESOURCES[RESOURCES_date]));
		lblAccount.setText(resources.getString(RESOURCES[RESOURCES_account]));
		lblSumma.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_summa]));
		lblCurrency.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_currency]));		
		lblCategory.setText(resources.getString(RESOURCES[RESOURCES_category]));
		lblNote.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_note]));
		
		lblFilter.setText(resources.getString(RESOURCES[RESOURCES_fltr]));
		lblFilter_account.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_account]));
		lblFilter_category.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_category]));
		lblFilter_from.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_fltr_dt1]));
		lblFilter_to.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_fltr_dt2]));
		
		btnFilter_on.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_fltr_on]));
		btnFilter_off.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_fltr_off]));
		
		btnAdd.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES_add));
		btnSave.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES_save));
		btnDelete.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES_del));
		
		Properties props = convertResourceBundleToProperties(resources);
		IResources rsc = new ResourcesImpl();
		// The locale for the grid and pickers is read again from ResourcesImpl, not taken from the
		// bundle passed in.
		locale = rsc.getLocale();
		grid.setLocale(locale, props);
		dtDate.setLocale(locale);
		dtDate_from.setLocale(locale);
		dtDate_to.setLocale(locale);
	}
	
	/**
	 * Each operation gets a new DAO set to the current date and money formats, so none of them
	 * keeps DAO state between calls.
	 */
	private CostbDAO createCostbDAO() {//private = only for internal operations
		CostbDAO cdao = new CostbDAO();
		cdao.DATE_FORMAT = DATE_FORMAT;
		cdao.MONEY_FORMAT = MONEY_FORMAT;
		return cdao;
	}
	
	protected void loadActiveAccounts() {
		
		CostbDAO cdao = createCostbDAO();
		//get connection
		IDAO dao = new DAOImpl();
		Connect connect = dao.getConnect();
		//load accounts
		accounts = cdao.loadActiveAccounts(connect, locale);
	}
	
	protected void loadActiveCategories() {
		
		IDAO dao = new DAOImpl();
		Connect connect = dao.getConnect();
		
		CostbDAO cdao = createCostbDAO();
		categories = cdao.loadActiveCategories(connect, COST_type, COST_unit);	
	}
	
	/**
	 * Reloads from page 1: the page config is reset and the previous costs list is emptied and
	 * then replaced by the DAO result for the current filter condition and language.
	 */
	protected void loadCosts() {
		IDAO dao = new DAOImpl();
		Connect connect = dao.getConnect();
		
		CostbDAO cdao = createCostbDAO();
		String condition = null;
		// An empty where string is treated like no filter.
		if(filter != null && (filter.getWhere() != null && filter.getWhere().length() > 0)) {
			condition = filter.getWhere(); 
		}
		if(costs != null && costs.size() > 0) {
			costs.clear();
		}
		resetPageConfig();
		// The last argument is true here and false in reloadItemCosts, which keeps the page config
		// the select* methods set.
		costs = cdao.loadItemCosts(connect, COST_unit, condition, locale.getLanguage(), pageconf, true);
		grid.addRecords(cdao.costs2Objects(costs));
	}
	
	/**
	 * Fills the edit form from a cost record, or clears every form field when given null.
	 */
	protected void drawCost(ItemCost cost) {
		if(cost != null) {
			//set date of the cost record
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(cost.getDate());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			dtDate.getModel().setDate(year, month, day);
			dtDate.getModel().setSelected(true);
			
			//set account of the cost record
			for(int i = 0; i < accounts.size(); i++) {
				if(accounts.get(i).getId() == cost.getAccount_id()) {
					cbAccount.setSelectedIndex(i + 1);//0:general list
					break;
				}
			}
			
			//set category of the cost record
			for(int i = 0; i < categories.size(); i++) {
				if(categories.get(i).getId() == cost.getCategory_id()) {
					cbCategory.setSelectedIndex(i + 1);//0:general list
					break;
				}
			}
			
			//set summa of the cost record
			fltSumma.setValue(cost.getSumma());
			
			//set note of the cost record
			taNote.setText(cost.getNote());
		}else {//clear all fields
			// Index 0 is the blank item, so this also empties the currency through the account
			// listener, and the line below clears it again.
			dtDate.getModel().setValue(null);
			cbAccount.setSelectedIndex(0);
			fltSumma.setValue(null);
			tfCurrency.setText("");
			cbCategory.setSelectedIndex(0);
			taNote.setText("");
		}
	}
	
	/**
	 * Copies every key of the bundle with its string value, so the grid gets the same texts as a
	 * Properties object.
	 */
	protected Properties convertResourceBundleToProperties(ResourceBundle resource) {
	    Properties properties = new Properties();
	    
	    Enumeration<String> keys = resource.getKeys();
	    while(keys.hasMoreElements()) {
	        String key = keys.nextElement();
	        properties.put(key, resource.getString(key));
	    }
	    return properties;
	}
	
	protected int getHeight() {
		return 0;
	}
	
	protected int getWidth() {
		return 0;
	}
	
	/**
	 * Asks for a yes or no on delete, using localized title, text and button captions when the
	 * bundle is loaded and the raw keys otherwise.
	 */
	protected boolean confirmDelete() {
		String title = "deleting";
		String text = "delete";
		String yes = RESOURCES_yes;
		String no = RESOURCES_no;
		
		if(resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
			yes = resources.getString(yes);
			no = resources.getString(no);
		}
		return dialogConfirm(null, title, text, yes, no);
	}
	
	/**
	 * Shows an error dialog for a failed DAO call; when the DAO reports exception text, it is
	 * added on a new line under the localized message.
	 */
	protected void transFailed() {		
		String title = RESOURCES_error;
		String text = RESOURCES_trans;
		if(resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}
		
		IDAO dao = new DAOImpl();
		String error = dao.getExceptionText();
		if(error != null && error.length() > 0) {
			text = text + "\n" + error;
		}
		
		JOptionPane.showMessageDialog(null, text, title, JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Both arguments are bundle keys, translated here when the bundle is loaded.
	 */
	protected void showMessage(String title, String text) {		
		if(resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}
		dialogMessage(null, JOptionPane.INFORMATION_MESSAGE, title, text);
	}
	
	protected void showDialogSmallMoney() {		
		String title = RESOURCES_error;
		String text = RESOURCES_saldo_small;
		if(resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}
		dialogMessage(null, JOptionPane.ERROR_MESSAGE, title, text);
	}
		
	/**
	 * Whitespace-only counts as empty, e.g. "  " is empty; on empty it shows an error dialog whose
	 * text is formatted with the localized field label, so callers only need the boolean.
	 */
	protected boolean isEmpty(String field, String value) {
		boolean result = (value == null || value.trim().length() == 0);
		if(result) {
			String title = RESOURCES_error;
			String text = RESOURCES_empty;
			if(resources != null) {
				title = resources.getString(title);
				text = resources.getString(text);
				text = String.format(text, resources.getString(field));
			}
			dialogMessage(null, JOptionPane.ERROR_MESSAGE, title, text);
		}
		return result;
	}
	
	/**
	 * Finds the account with this id and passes only when its opening time is strictly earlier
	 * than the date in the form; when no account matches, the result stays false.
	 */
	protected boolean checkAccountDate(int account_id) {
		boolean result = false;
		Date date = (Date)dtDate.getModel().getValue();
		Account account = null;
		for(int i = 0; i < accounts.size(); i++) {
			if(account_id == accounts.get(i).getId()) {
				account = accounts.get(i);
			}
			if(account != null) {
				// Compares milliseconds, so an opening and a cost date at the same instant fail
				// the check.
				result = account.getOpening().getTime() < date.getTime();
				break;
			}
		}
		return result;
	}
	
	/**
	 * Wraps the id check and shows the opening-date error dialog when it fails.
	 */
	protected boolean checkAccountDate(ItemCost record) {
		boolean result = checkAccountDate(record.getAccount_id());
		if(!result) {
			String title = RESOURCES_error;
			String text = RESOURCES_opening_date;
			if (resources != null) {
				title = resources.getString(title);
				text = resources.getString(text);
			}
			dialogMessage(null, JOptionPane.ERROR_MESSAGE, title, text);
		}
		return result;
	}
	
	/**
	 * The date is turned into a string only to test it for emptiness; || stops at the first empty
	 * field, so only one error dialog is shown.
	 */
	protected boolean isEmptyAnyField(ItemCost record) {
		String date = null;
		if(dtDate.getModel().getValue() != null) {
			date = "" + dtDate.getModel().getValue().toString();
		}
		
		return (isEmpty(RESOURCES[RESOURCES_date], date) 
				|| isEmpty(RESOURCES[RESOURCES_account], record.getAccount())
				|| isEmpty(RESOURCES[RESOURCES_category], record.getCategory()));
	}
	
	/**
	 * Compares by calendar day and ignores the time, returning -1, 0 or 1; e.g. 5 May 23:00
	 * against 5 May 01:00 gives 0, and 4 May against 5 May gives -1.
	 */
	protected int compareDate(Date date1, Date date2) {
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		
		calendar1.setTime(date1);
		calendar2.setTime(date2);
		
		int yyyy1 = calendar1.get(Calendar.YEAR);
		int mm1 = calendar1.get(Calendar.MONTH);
		int dd1 = calendar1.get(Calendar.DAY_OF_MONTH); 
		int yyyy2 = calendar2.get(Calendar.YEAR);
		int mm2 = calendar2.get(Calendar.MONTH);
		int dd2 = calendar2.get(Calendar.DAY_OF_MONTH); 
		int result = -2;
		if(yyyy1 == yyyy2) {
			if(mm1 == mm2) {
				if(dd1 == dd2) {
					result = 0;
				}else if(dd1 > dd2){
					result = 1;
				}else {
					result = -1;
				}
			}else if(mm1 > mm2){
				result = 1;
			}else {
				result = -1;
			}
		}else if(yyyy1 > yyyy2){
			result = 1;
		}else {
			result = -1;
		}
		return result;
	}
	
	//check that the account saldo covers the changed cost
	private boolean checkSaldo(int account_id, Date date_old, Date date_new, double summa_old, double summa_new) {
		// A date moved earlier needs the saldo on date_new to cover the whole new sum, then each
		// monthly saldo from date_new; if a month after date_old falls short, it is checked again
		// from date_old with only the difference. E.g. old 10 May 100, new 2 May 120: saldo on 2
		// May must be at least 120, and a shortfall found on 15 June is then checked from 10 May
		// against 20.
		boolean result = true;
		
		double summ_diff = summa_new - summa_old;//update
		int date_diff = compareDate(date_new, date_old);
		if(date_diff < 0) {//date_new < date_old
			//check saldo of account_id on the date_new
			result = checkAccountSaldo(account_id, date_new, summa_new);//if possible
			if(result) {//check than summa_new is increased month to month
				//...and if account saldo is not more than in the days  
				Date date = checkMonthlyAccountSaldo(account_id, date_new, summa_new);//on date_new month to month no more than in days
				result = date == null;
				//...days saldo changed
				if(!result) {
					int dt_diff = compareDate(date, date_old);
					if(dt_diff >= 1) {//date_old < date
						//check that the summ_diff is not more by month to month
						date = checkMonthlyAccountSaldo(account_id, date_old, summ_diff);//on date_old month to month no more than in days
						result = date == null;
					}
				}
			}
		}else if(date_diff >= 0 && summ_diff > 0) {//date_new >= date_old (summa_new > summa_old)
			//check that the summ_diff is not more by month to month
			Date date = checkMonthlyAccountSaldo(account_id, date_new, summ_diff);//on date_new month to month no more than in days
			result = date == null;
		}
		return result;
	}
	
	private boolean checkAccountSaldo(ItemCost cost_old, ItemCost cost_new) {
		//check summa
		Date date_old = cost_old.getDate();
		Date date_new = cost_new.getDate();
		int account_id = cost_old.getAccount_id();
		double summa_old = cost_old.getSumma();
		double summa_new = cost_new.getSumma();
		// a cost moved to another account is checked there as a new one
		if(cost_new.getAccount_id() != account_id) {
			return checkAccountSaldo(cost_new.getAccount_id(), date_new, summa_new)
					&& checkMonthlyAccountSaldo(cost_new.getAccount_id(), date_new, summa_new) == null;
		}
		// On the same account only the change is checked, through checkSaldo.
		return checkSaldo(account_id, date_old, date_new, summa_old, summa_new); 
	}
	
	/**
	 * Passes when the account saldo on that date covers the sum; an equal saldo passes.
	 */
	private boolean checkAccountSaldo(int account_id, Date date, double summa) {
		Connect connect = new DAOImpl().getConnect();
		CostbDAO cdao = createCostbDAO();
		double summa_account = cdao.getTranstotalAccountSaldo(connect, account_id, date);
		return summa_account >= summa;
	}
	
	//return null if every monthly saldo covers the summa, otherwise the date of the first one below it
	protected Date checkMonthlyAccountSaldo(int account_id, Date date, double summa) {
		// Scans the monthly saldos in the order the DAO returns them and returns the date of the
		// first one below the sum; an equal saldo passes.
		Date result = null;
		Connect connect = new DAOImpl().getConnect();
		CostbDAO cdao = createCostbDAO();
		List<ItemTranstotal> list = cdao.loadMonthlyAccountSaldo(connect, account_id, date);
		for(int i = 0; i < list.size(); i++) {
			ItemTranstotal item = list.get(i);
			if(item.getSumma() < summa) {
				result = item.getDate();
				break;
			}
		}
		return result;
	}	
	
	//simple update
	protected void updateItemCost(ItemCost cost) {
		// Copies the form into the given cost, which may be a new record or a temporary one used
		// for comparison.
		cost.setDate((Date)dtDate.getModel().getValue());
		cost.setUnit(COST_unit);
		// a typed text that is no item of the list counts as no account chosen
		Reference ref = cbAccount.getSelectedItem() instanceof Reference ? (Reference)cbAccount.getSelectedItem() : new Reference(-1, "");
		cost.setAccount_id(ref.getId());
		cost.setAccount(ref.getName());
		// Currency is set only for a real account; with the blank item the cost keeps the currency
		// it already had.
		if(cbAccount.getSelectedIndex() > 0) {
			Account account = accounts.get(cbAccount.getSelectedIndex() - 1);
			cost.setCurrency(account.getCurrency());
			cost.setCurrency_id(account.getCurrency_id());
		}
		// Typed text that is not a list item leaves the cost's earlier category unchanged.
		ref = cbCategory.getSelectedItem() instanceof Reference ? (Reference)cbCategory.getSelectedItem() : null;
		if(ref != null) {
			cost.setCategory(ref.getName());
			cost.setCategory_id(ref.getId());
		}
		
		// An empty sum field becomes 0.0, and a blank note is stored as null.
		if(fltSumma.getValue() != null) {
			cost.setSumma(fltSumma.getValue());
		}else {
			cost.setSumma(0d);
		}
		
		if(taNote.getText().trim().length() == 0) {
			cost.setNote(null);
		}else{
			cost.setNote(taNote.getText().trim());
		}
	
	}
	
	/**
	 * True only when year and month both match, e.g. 31 Jan and 1 Feb of the same year give false.
	 */
	protected boolean isYearMonthEquals(Date dt_old, Date dt_new) {
		Calendar calendar = Calendar.getInstance();
		
		calendar.setTime(dt_old);
		int yyyy_old = calendar.get(Calendar.YEAR);
		int mm_old = calendar.get(Calendar.MONTH);
		
		calendar.setTime(dt_new);
		int yyyy_new = calendar.get(Calendar.YEAR);
		int mm_new = calendar.get(Calendar.MONTH);
		
		return yyyy_old == yyyy_new && mm_old == mm_new;
	}
	
	//add one row		
	protected void addItemCost(Connect connect, ItemCost record) {
		// A non-null result from addCost means success; the record goes to index 0 of both costs
		// and the grid so they keep matching row for row, and that row is selected.
		CostbDAO cdao = createCostbDAO();
		if(cdao.addCost(connect, record) != null) {
			//show results in the table
			costs.add(0, record);
			grid.addRecord(0, cdao.cost2Objects(record));
			grid.getTable().getSelectionModel().clearSelection();
			grid.getTable().getSelectionModel().setSelectionInterval(0, 0);
			showMessage(RESOURCES_saving, RESOURCES_saved);
		}else {
			transFailed();
		}
	}
	
	/**
	 * Id -1 marks the record as new; the checks run in order empty fields, opening date, saldo on
	 * the date, monthly saldos, and each failing check shows its own dialog before returning.
	 */
	private void addCost() {
		
		//record      
		ItemCost record = new ItemCost();
		record.setId(-1);
		updateItemCost(record);
		
		//get connection
		Connect connect = new DAOImpl().getConnect();//get connection
		
		//check	
		if(isEmptyAnyField(record) || !checkAccountDate(record)) {
			return;
		}
		if(!checkAccountSaldo(record.getAccount_id(), record.getDate(), record.getSumma())
		|| checkMonthlyAccountSaldo(record.getAccount_id(), record.getDate(), record.getSumma()) != null) {
			showDialogSmallMoney();
			return;
		}
		
		addItemCost(connect, record);
	}
	
	protected void updateItemCost(Connect connect, ItemCost temp, ItemCost record, int update_mode) {
		//update record
		CostbDAO cdao = createCostbDAO();
		if(cdao.updateCost(connect, temp, record, update_mode)) {
			//show results in the table
			updateItemCost(record);
			
			int row = grid.getTable().getSelectedRow();
			grid.updateRecord(row, cdao.cost2Objects(record));
			
			grid.getTable().getSelectionModel().setSelectionInterval(row, row);
			showMessage(RESOURCES_updating, RESOURCES_updated);
		}else {
			transFailed();
		}
	}
	
	/**
	 * The form is read into a temporary cost carrying the selected record's id, so the validation
	 * below compares new values against the unchanged original.
	 */
	private void updateCost() {		
		int row = grid.getTable().getSelectedRow();
		if(row == -1) {//no selection
			return;
		}
		
		//record	
		Connect connect = new DAOImpl().getConnect();//get connection
		ItemCost record = costs.get(row);
		ItemCost temp = new ItemCost();
		temp.setId(record.getId());
		updateItemCost(temp);
				
		//check
		if(isEmptyAnyField(temp) || !checkAccountDate(temp)) {
			return;
		}
		if(!checkAccountSaldo(record, temp)) {
			showDialogSmallMoney();
			return;
		}
				
		boolean changed_account = temp.getAccount_id() != record.getAccount_id();
		// Sums are compared as whole cents after truncation: 12.50 against 12.75 gives 1250 and
		// 1275, a change, while 12.501 against 12.509 both give 1250, no change.
		boolean changed_summa = (int)(temp.getSumma()*100) != (int)(record.getSumma()*100);//2 DECIMALS
		boolean changed_data = temp.getDate().getTime() != record.getDate().getTime();
		
		//check what was changed	
		boolean update_total = changed_account || changed_summa;//change account and summa
		// Mode 1 when the account or sum changes or the date moves to another month, mode 0 when
		// only the date changes within the same month, and -1 when none of these changed, e.g.
		// only the note or category.
		int update_mode = -1;
		if(update_total) {
			update_mode = 1;
		}
		if(update_mode == -1 && changed_data) {
			if(isYearMonthEquals(record.getDate(), temp.getDate())) {
				update_mode = 0;//same month: date only
			}else {
				update_mode = 1;
			}
		}
				
		updateItemCost(connect, temp, record, update_mode);
	}
	
	protected void deleteItemCost(Connect connect, ItemCost record) {
		CostbDAO cdao = createCostbDAO();
		// The record is removed from costs by identity and from the grid by the selected row; both
		// point at the same index because costs came from that row.
		if(cdao.deleteCost(connect, record)) {
			//show results in the table
			costs.remove(record);
			grid.delRecord(grid.getTable().getSelectedRow());
			drawCost(null);//clear all input fields
			showMessage(RESOURCES_deleting, RESOURCES_deleted);
		}else {
			transFailed();
		}
	}
		
	/**
	 * Reads the record at the selected row first, and deletes only after the user confirms.
	 */
	private void deleteCost() {
		//get selected row number
		if(grid.getTable().getSelectedRow() == -1) {
			return;
		}
		
		Connect connect = new DAOImpl().getConnect();//get connection
		ItemCost record = costs.get(grid.getTable().getSelectedRow());
		
		if(confirmDelete()) {
			deleteItemCost(connect, record);
		}
	}
	
	//load the current page of the grid
	private void reloadItemCosts() {
		
		// Loads the page that a select* method has already put in pageconf, without resetting the
		// config, and replaces costs with that page's rows.
		Connect connect = new DAOImpl().getConnect();//get connection
		CostbDAO cdao = createCostbDAO();
		
		String condition = null;
		if(filter != null && (filter.getWhere() != null && filter.getWhere().length() > 0)) {
			condition = filter.getWhere(); 
		}
		
		// The selection is reapplied and the form cleared before the new rows arrive, so no record
		// from the old page stays in the form.
		int row = grid.getTable().getSelectedRow();
		grid.getTable().getSelectionModel().setSelectionInterval(row, row);
		drawCost(null);
		
		costs = cdao.loadItemCosts(connect, COST_unit, condition, locale.getLanguage(), pageconf, false);
		grid.addRecords(cdao.costs2Objects(costs));
	}
	
	/**
	 * Each paging method returns early when the page would not change, so no needless reload runs.
	 */
	public void selectFirst() {
		if(pageconf.getPage() == 1) {
			return;
		}
		
		pageconf.setPage(1);
		reloadItemCosts();
	}
	
	public void selectPrev() {
		if(pageconf.getPage() == 1) {
			return;
		}
		
		pageconf.setPage(pageconf.getPage() - 1);
		reloadItemCosts();
	}	
	
	public void selectNext() {
		if(pageconf.getPage() == pageconf.getPages()) {
			return;
		}
		
		pageconf.setPage(pageconf.getPage() + 1);
		reloadItemCosts();
	}
	
	public void selectLast() {
		if(pageconf.getPage() == pageconf.getPages()) {
			return;
		}
		
		pageconf.setPage(pageconf.getPages());
		reloadItemCosts();
	}
	
	public void selectPage(int page) {
		// Pages outside 1..pages and the current page are ignored, e.g. with 5 pages a request for
		// 0, 6 or the current page does nothing.
		if(page < 1 || page > pageconf.getPages() || pageconf.getPage() == page) {
			return;
		}
		
		pageconf.setPage(page);
		reloadItemCosts();
	}
	
	/**
	 * The order matters: the filter widgets are restored first, then the rows are loaded with or
	 * without the filter, then the stored page and table selection are applied, and the form
	 * fields are restored last, so stored form values replace the ones drawCost just showed.
	 */
	public void restoreComponentsValue() {
		
		restoreComponentsValue(cbFilter_account, cbFilter_account.getClass().getSimpleName(), cbFilter_account.getName());
		restoreComponentsValue(cbFilter_category, cbFilter_category.getClass().getSimpleName(), cbFilter_category.getName());
		restoreComponentsValue(dtDate_from, JFormattedTextField.class.getSimpleName(), dtDate_from.getJFormattedTextField().getName());
		restoreComponentsValue(dtDate_to, JFormattedTextField.class.getSimpleName(), dtDate_to.getJFormattedTextField().getName());
		
		// A blank or missing combo selection (index 0 or -1) and empty dates count as no filter.
		if(dtDate_from.getModel().getValue() == null && dtDate_to.getModel().getValue() == null &&
				cbFilter_account.getSelectedIndex() <= 0 && cbFilter_category.getSelectedIndex() <= 0) {
			loadCosts();//all filters from stored components is OFF
		}else {
			filterOn();
		}
		
		//restore the stored page
		ComponentParams cp = extractComponentParams(Paginator.class.getSimpleName(), grid.getTable().getName());
		if(cp != null) {
			int page = 1;
			
			try {
				page = Integer.valueOf(cp.getValue());
				if(page > 1) {
					selectPage(page);
				}
			}catch(Exception e) {
			}			
		}
				
		restoreComponentsValue(grid.getTable(), grid.getTable().getClass().getSimpleName(), grid.getTable().getName());
		
		// The restored selection indexes costs of the restored page, so the record is drawn only
		// after that page is loaded.
		int row = grid.getTable().getSelectedRow();
		if(row >= 0) {
			drawCost(costs.get(row));
		}
		
		restoreComponentsValue(dtDate, JFormattedTextField.class.getSimpleName(), dtDate.getJFormattedTextField().getName());
		restoreComponentsValue(cbAccount, cbAccount.getClass().getSimpleName(), cbAccount.getName());
		restoreComponentsValue(fltSumma, fltSumma.getClass().getSimpleName(), fltSumma.getName());
		restoreComponentsValue(tfCurrency, tfCurrency.getClass().getSimpleName(), tfCurrency.getName());
		restoreComponentsValue(cbCategory, cbCategory.getClass().getSimpleName(), cbCategory.getName());
		restoreComponentsValue(taNote, taNote.getClass().getSimpleName(), taNote.getName());
	}
}
