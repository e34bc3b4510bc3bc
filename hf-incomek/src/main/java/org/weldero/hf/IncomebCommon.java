/*
 * Builds and drives a Swing screen for the income records of one unit: a paged table on the left
 * of a split pane, and on the right an edit form, a filter box and add, save and delete buttons.
 * The constructor fixes the unit, locale, page size and date and money formats; createGUI then
 * builds the widgets, and changeConnect fills the account and category lists and loads the first
 * page of incomes through IncomebDAO. Selecting a table row copies that income into the form
 * through drawIncome, and the buttons read the form back through updateItemIncome before writing.
 * The code reads incomes.get(row) for a selected table row, so the incomes list and the grid rows
 * are kept in the same order, and in each combo index i + 1 stands for list item i because slot 0
 * holds a blank entry. Updates and deletions are refused when a monthly balance of the account
 * would fall below the amount the change takes from it.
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
 * Subclasses supply INCOME_unit through setIncome_unit; that value goes into every income and
 * category query here, so one instance only ever shows incomes of one unit.
 */
public abstract class IncomebCommon extends JBCommon  implements IWidgetsConstants, IPaginator {
	protected IncomebActivator 		activator = null;
	/**
	 * Stays null until the filter is first applied; while it is null, filterOff only clears the
	 * widgets and loadIncomes loads with no condition.
	 */
	protected Filter 				filter = null;
	
	protected JButton				btnAdd			= null;
	protected JButton				btnSave			= null;
	protected JButton				btnDelete		= null;
	protected JButton				btnFilter_on	= null;
	protected JButton				btnFilter_off	= null;
	protected JLabel				lblDate		= null;
	protected JLabel				lblAccount 	= null;
	protected JLabel				lblCurrency	= null;
	protected JLabel				lblSumma 	= null;
	protected JLabel				lblCategory	= null;
	protected JLabel				lblNote 	= null;
	
	protected JDatePickerImpl 		dtDate		= null;
	protected JComboBox<Reference>	cbAccount	= null;
	protected DoubleField 			fltSumma 	= null;
	protected JTextField			tfCurrency	= null;
	protected JComboBox<Reference>	cbCategory	= null;
	protected JTextArea 			taNote 		= null;

	protected JLabel				lblFilter 				= null;
	protected JLabel				lblFilter_account	 	= null;
	protected JLabel				lblFilter_category 		= null;
	protected JLabel				lblFilter_from 			= null;
	protected JLabel				lblFilter_to 			= null;
	protected JComboBox<Reference> 	cbFilter_account 		= null;
	protected JComboBox<Reference> 	cbFilter_category 		= null;
	protected JDatePickerImpl 		dtDate_from				= null;
	protected JDatePickerImpl 		dtDate_to				= null;
	
	protected final Font 			   FONT_arial12  		= new Font("Arial", Font.PLAIN, 12);

	protected final String COMP_NAME_date 		= "dtDate";
	protected final String COMP_NAME_account 	= "cbAccount";
	protected final String COMP_NAME_summa 		= "fltSumma";
	protected final String COMP_NAME_currency 	= "tfCurrency";
	protected final String COMP_NAME_note 		= "taNote";
	protected final String COMP_NAME_category 	= "cbCategory";
	protected final String COMP_NAME_fltr_acc 	= "cbFilter_account";
	protected final String COMP_NAME_fltr_cat 	= "cbFilter_category";
	protected final String COMP_NAME_fltr_dt1 	= "dtFilter_from";
	protected final String COMP_NAME_fltr_dt2 	= "dtFilter_to";

	protected IGridp						grid = null;
	protected PaginatorConfig 				pageconf = null;
	/**
	 * Default page size, replaced in the constructor by the page.records ini value when that
	 * parses as an integer; resetPageConfig copies it into pageconf before each fresh load.
	 */
	protected int 							RECORDS_ON_PAGE = 18;
	protected final String 					TABLE_incomes 	= "tblIncomes";
	/**
	 * The four column arrays are parallel, one entry per grid column in the order date, account,
	 * category, sum, note; columnNames holds the same resource keys as RESOURCES, not captions.
	 */
	protected final Class<?>[] 				columnClass 	= {String.class, String.class, String.class, Double.class, String.class};
	protected final String[] 				columnNames		= {"label.date", "label.account", "label.category", "label.summa", "label.note"}; 
	protected final Integer[] 				columnAlign     = {SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.RIGHT, SwingConstants.LEFT};
	/**
	 * Overwritten in createGrid with saved widths, but only when the saved list has exactly as
	 * many entries as the table has columns.
	 */
	protected final int[] 					COLUMN_width	= {60, 80, 80, 60, 120};
	
	/**
	 * Indexes into RESOURCES below; the labels and buttons are first created with the raw key
	 * text, and setLocale later swaps in the bundle's text for the same keys.
	 */
	protected final int RESOURCES_date 			= 0;
	protected final int RESOURCES_account 		= 1;
	protected final int RESOURCES_summa 		= 2;
	protected final int RESOURCES_currency 		= 3;
	protected final int RESOURCES_category		= 4;
	protected final int RESOURCES_note 			= 5;

	protected final int RESOURCES_fltr			= 6;
	protected final int RESOURCES_fltr_on		= 7;
	protected final int RESOURCES_fltr_off		= 8;
	protected final int RESOURCES_fltr_dt1		= 9;
	protected final int RESOURCES_fltr_dt2		= 10;
	protected final String RESOURCES[] = {
		"label.date", 
		"label.account", 
		"label.summa", 
		"label.currency", 
		"label.category", 
		"label.note", 
		"label.filter", 
		"btn.filter.on", 
		"btn.filter.off", 
		"label.date.from", 
		"label.date.to"
	};

	protected List<Account> 				accounts 		= null;
	protected List<Reference> 				categories 		= null;
	protected List<ItemIncome>				incomes 		= null;
	protected ResourceBundle				resources 		= null;
	
	protected final String RESOURCES_yes 			= "btn.yes";
	protected final String RESOURCES_no 			= "btn.no";
	protected final String RESOURCES_error 			= "error";
	protected final String RESOURCES_trans 			= "err.trans";
	protected final String RESOURCES_unpossible 	= "err.unpossible";
	protected final String RESOURCES_empty 			= "err.empty";
	protected final String RESOURCES_doubled_field 	= "err.doubled";
	protected final String RESOURCES_opening_date 	= "err.account.opening";
	protected final String RESOURCES_saldo_small 	= "err.saldo.small";
	protected final String RESOURCES_saving 		= "saving";
	protected final String RESOURCES_saved 			= "saved";
	protected final String RESOURCES_updating 		= "updating";
	protected final String RESOURCES_updated 		= "updated";
	protected final String RESOURCES_deleting 		= "deleting";
	protected final String RESOURCES_deleted 		= "deleted";
	protected final String RESOURCES_delete 		= "delete";
	
	/**
	 * Passed to loadActiveCategories and assigned nowhere else in this class, so it stays 0 unless
	 * a subclass changes it.
	 */
	protected int INCOME_type = 0;
	protected final int INCOME_cash 	= 0;
	protected final int INCOME_bank 	= 1;
	protected final int INCOME_emoney 	= 2;
	protected final int INCOME_transfer = 3;
	protected final int INCOME_exchange = 4;
	/**
	 * Stays -1 until setIncome_unit runs at the start of the constructor.
	 */
	protected int INCOME_unit 			= -1;
	
	protected int DIVIDER_position = 1290; 	// положение разделителя главной панели по умолчанию
	
	/**
	 * After the constructor this holds one of DATE_FORMAT_variants; it is copied into every
	 * IncomebDAO and into the formatter of each date picker.
	 */
	protected String DATE_FORMAT = "dd.MM.yyyy";
	private String[] DATE_FORMAT_variants = {
		"dd.MM.yyyy",
		"yyyy.MM.dd",
		"dd-MM-yyyy",
		"yyyy-MM-dd",
		"dd MMM yyyy"
	};
	/**
	 * After the constructor this holds one of MONEY_FORMAT_variants and is copied into every
	 * IncomebDAO created by createIncomebDAO.
	 */
	protected String MONEY_FORMAT = "#,##0.00";
	private final String[] MONEY_FORMAT_variants = {
		"#,##0.00",
		"#,##0",
		"###0.00",
		"###0"
	};

	protected final String RESOURCES_add 	= "btnAdd";
	protected final String RESOURCES_save 	= "btnSave";
	protected final String RESOURCES_del 	= "btnDelete";
	
	/**
	 * Runs first in the constructor, before the resources and formats are read, and must assign
	 * INCOME_unit, which every later query uses.
	 */
	protected abstract void setIncome_unit();
	
	/**
	 * The order matters: the unit is fixed first, then the locale and the props bundle, then page
	 * size and formats, because createGUI reads locale, DATE_FORMAT and RECORDS_ON_PAGE when it
	 * builds the widgets.
	 */
	public IncomebCommon(BundleContext context) {
		super(context);
		setIncome_unit();
		
		IResources rsc = new ResourcesImpl();
		locale = rsc.getLocale();
		resources = ResourceBundle.getBundle("properties/props", locale);
		
		String pr = rsc.getIniParam("page.records");
		if(pr != null && pr.length() > 0) {
			try {
				// A value that is not a number throws here and is ignored, leaving 18; zero or
				// negative numbers are taken as they are.
				RECORDS_ON_PAGE = Integer.valueOf(pr);
			}catch(Exception e) {
			}
		}
		// A null or unknown ini value falls back to the first variant of each list, as
		// equalsIgnoreCase returns false for null.
		checkDateFormat(rsc.getIniParam("date.format"));
		checkMoneyFormat(rsc.getIniParam("money.format"));
	}
	/**
	 * Matches case-insensitively but keeps the variant's own spelling, e.g. an ini value
	 * "DD.MM.YYYY" selects "dd.MM.yyyy"; this matters because date pattern letters are
	 * case-sensitive.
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
	 * Same rule as for dates: "###0" keeps that pattern, while "#,##0.000" matches no variant and
	 * gives "#,##0.00".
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
	public void setBundleContext(BundleContext context) {
		this.context = context;
	}
	public void setActivator(IncomebActivator activator) {
		this.activator = activator;
	}
	/**
	 * Takes the divider position from saved component params of the split pane when there are any,
	 * else DIVIDER_position. createGrid must come before the split pane takes grid.asWidget(), and
	 * createFilter before createItemPanel; setLocale runs last because it sets text on labels and
	 * buttons that all the earlier steps create.
	 */
	protected void createGUI(JPanel panel) {
		int div_pos = DIVIDER_position;
		if(cparams != null && cparams.size() > 0) {
			ComponentParams cp = null;
			// The saved entry is looked up under the split pane's simple class name for both type
			// and name, the same name splitDesk is given below.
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
		JPanel pnlRecord = new JPanel(new BorderLayout());
		pnlRecord.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

		JPanel pnlFilter = new JPanel(new BorderLayout());
		createFilter(pnlFilter);
		
		splitDesk.setLeftComponent(grid.asWidget());
		splitDesk.setRightComponent(pnlRecord);
		
		// Must follow createFilter: it ends by calling loadFilterComponents, which fills the
		// filter combos created there.
		createItemPanel(pnlRecord);
		
		// The item fields sit at the north of pnlRecord, so the filter box in the center appears
		// below them and the buttons at the south.
		pnlRecord.add(pnlFilter, BorderLayout.CENTER);
		pnlRecord.add(createButtonsPanel(), BorderLayout.SOUTH);
		
		ResourceBundle rsc;
		rsc = ResourceBundle.getBundle("properties/props", locale);
		if(rsc != null) {
			setLocale(rsc);
		}
		panel.setLayout(new BorderLayout());
		panel.add(splitDesk, BorderLayout.CENTER);
		splitDesk.doLayout();
		splitDesk.setVisible(true);
		panel.doLayout();
		panel.setVisible(true);
	}
	/**
	 * Builds the table widget with this instance as its paginator, then restores saved column
	 * widths and hooks key and mouse events so the selected row is drawn into the form.
	 * resetPageConfig reads the grid's paginator config, so it can only run once the grid exists.
	 */
	protected void createGrid() {
	    grid = new Gridp(this, columnClass, columnNames, columnNames);
	    grid.setGridName(TABLE_incomes);
	    grid.setColumnsAlign(columnAlign);
	    grid.setReorderingAllowed(false);
	    grid.drawTableHeaderRaised();
	    grid.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    resetPageConfig();
	    
		if(cparams != null && cparams.size() > 0) {
			ComponentParams cp = extractComponentParams(JTable.class.getSimpleName(), TABLE_incomes);
			if(cp != null) {
				String columns = cp.getColumns();
				// Saved widths are a semicolon list such as "60;80;80;60;120"; a list of another
				// length is skipped, and a bad number ends the loop with the entries before it
				// already replaced.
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
	    // By key release the table has already moved its selection, so the row read here is the
	    // new one; that row indexes incomes directly.
	    grid.getTable().addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				int row = grid.getTable().getSelectedRow();
				if(row >= 0) {
					drawIncome(incomes.get(row));
				}
			}
			@Override
			public void keyPressed(KeyEvent e) {
			}
			@Override
			public void keyTyped(KeyEvent e) {
			}
	    });
	    // Any click that leaves a selected row redraws the form from incomes at that row index.
	    grid.getTable().addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent event) {
				int row = grid.getTable().getSelectedRow();
				if(row >= 0) {
					drawIncome(incomes.get(row));
				}
			}
			@Override
			public void mouseEntered(MouseEvent event) {
			}
			@Override
			public void mouseExited(MouseEvent event) {
			}
			@Override
			public void mousePressed(MouseEvent event) {
			}
			@Override
			public void mouseReleased(MouseEvent event) {
			}
	    });
	}
	/**
	 * Builds the filter box: account and category combos, a from and a to date picker, and buttons
	 * that clear or apply the filter. The names set on these widgets are the keys
	 * restoreComponentsValue uses to bring back saved values.
	 */
	protected void createFilter(JPanel pnlFilter) {
		lblFilter 			= new JLabel(RESOURCES[RESOURCES_fltr]);
		lblFilter_account 	= new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_account]);
		lblFilter_category 	= new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_category]); 
		lblFilter_from		= new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_dt1]);
		lblFilter_to		= new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_dt2]);
		
		cbFilter_account  	= new JComboBox<Reference>();  
		cbFilter_category  	= new JComboBox<Reference>();
		cbFilter_account.setEditable(true);
		cbFilter_category.setEditable(true);
		cbFilter_account.setFont(FONT_arial12);
		cbFilter_category.setFont(FONT_arial12);
		
		// Each picker has its own model; filterOn reads the model value, which is null when no
		// date is picked.
		UtilDateModel modelDate_from = new UtilDateModel();
		JDatePanelImpl datePanelDate_from = new JDatePanelImpl(modelDate_from, getDatePanelText(locale));
		dtDate_from = new JDatePickerImpl(datePanelDate_from, new DateLabelFormatter(DATE_FORMAT));
		dtDate_from.setShowYearButtons(false);
		dtDate_from.setTextEditable(true);
		dtDate_from.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dtDate_from.getJFormattedTextField().setSize(new Dimension(120, 24));
		dtDate_from.getJFormattedTextField().setBackground(Color.white);
		
		UtilDateModel modelDate_to = new UtilDateModel();
		JDatePanelImpl datePanelDate_to = new JDatePanelImpl(modelDate_to, getDatePanelText(locale));
		dtDate_to = new JDatePickerImpl(datePanelDate_to, new DateLabelFormatter(DATE_FORMAT));
		dtDate_to.setShowYearButtons(false);
		dtDate_to.setTextEditable(true);
		dtDate_to.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dtDate_to.getJFormattedTextField().setSize(new Dimension(120, 24));
		dtDate_to.getJFormattedTextField().setBackground(Color.white);
		
		cbFilter_account.setName(COMP_NAME_fltr_acc);
		cbFilter_category.setName(COMP_NAME_fltr_cat);
		dtDate_from.getJFormattedTextField().setName(COMP_NAME_fltr_dt1);
		dtDate_to.getJFormattedTextField().setName(COMP_NAME_fltr_dt2);
		
		JPanel pnlButtons = new JPanel();
		btnFilter_off = new JButton("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_off]);
		btnFilter_on = new JButton("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_on]);
		pnlButtons.add(btnFilter_off);
		pnlButtons.add(btnFilter_on);
		btnFilter_off.setPreferredSize(new Dimension(164, BUTTON_height));
		btnFilter_on.setPreferredSize(new Dimension(164, BUTTON_height));
		
		// The compound border adds 35 pixels of empty space above the etched frame, separating the
		// filter box from the item fields.
		Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(35, 10, 5, 10), BorderFactory.createEtchedBorder());
		GridBagLayout layout = new GridBagLayout();
		JPanel panel = new JPanel(layout);
		panel.setBorder(border);
		panel.setSize(100, 260);
		panel.setPreferredSize(new Dimension(100, 260));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.8;
		constraints.insets = new Insets(3, 8, 3, 8);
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
		// The button row spans both grid columns, under the labels and the fields.
		constraints.gridwidth = 2;
		panel.add(pnlButtons, constraints);

		pnlFilter.add(panel, BorderLayout.NORTH);

		btnFilter_off.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterOff();
			}
		});
		btnFilter_on.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterOn();
			}
		});
	}
	/**
	 * Sends paging back to page 1 with no known total or page count, and refreshes pageconf from
	 * the grid; each fresh load calls it first, so a new result is shown from its first page.
	 */
	protected void resetPageConfig() {
		pageconf = grid.getPaginatorConfig();
		pageconf.setRecords_max(0);
		pageconf.setPages(0);
		pageconf.setPage(1);
		pageconf.setPage_records(RECORDS_ON_PAGE);
	}
	/**
	 * Every operation gets a fresh DAO that carries the current date and money formats, so callers
	 * never set these themselves.
	 */
	private IncomebDAO createIncomebDAO() {
		IncomebDAO idao = new IncomebDAO();
		idao.DATE_FORMAT = DATE_FORMAT;
		idao.MONEY_FORMAT = MONEY_FORMAT;
		return idao;
	}
	/**
	 * Index 0 is the blank entry added by loadFilterComponents, when there is anything to list.
	 * With no filter yet, only the widgets are cleared and nothing is reloaded.
	 */
	protected void filterOff() {
		if(cbFilter_account.getItemCount() > 0) {
			cbFilter_account.setSelectedIndex(0);
		}
		if(cbFilter_category.getItemCount() > 0) {
			cbFilter_category.setSelectedIndex(0);
		}
		dtDate_from.getModel().setValue(null);
		dtDate_to.getModel().setValue(null);
		if(filter == null) {
			return;
		}
		// The value -1 means no account or no category in the filter, the same id the blank combo
		// entry carries.
		filter.setAccount_id(-1);
		filter.setCategory_id(-1);
		filter.setDate_from(null);
		filter.setDate_to(null);
		filter.setWhere(null);
		
		IncomebDAO idao = createIncomebDAO();
		Connect connect = new DAOImpl().getConnect();
		resetPageConfig();
		// Passes true for the last argument, as filterOn and loadIncomes do, while
		// reloadItemIncomes passes false.
		incomes = idao.loadItemIncomes(connect, INCOME_unit, filter.getWhere(), locale.getLanguage(), pageconf, true);
		grid.addRecords(idao.incomes2Objects(incomes));
		drawIncome(null);
	}
	/**
	 * Rebuilds the filter from the widgets on each call, starting from cleared values so an option
	 * left blank drops out. The account comes by combo index, while the category is the selected
	 * Reference itself, whose id is -1 for the blank entry. createFilterCondition gets the filter
	 * before its where text is read for the load of page 1.
	 */
	protected void filterOn() {
		if(filter == null) {
			filter = new Filter();
		}
		filter.setAccount_id(-1);
		filter.setCategory_id(-1);
		filter.setDate_from(null);
		filter.setDate_to(null);
		if(accounts != null && accounts.size() > 0) {
			// Index 0 is the blank entry, so e.g. combo index 3 selects accounts.get(2).
			if(cbFilter_account.getSelectedIndex() > 0) {
				Account account = accounts.get(cbFilter_account.getSelectedIndex() - 1);
				filter.setAccount_id(account.getId());
			}
		}
		if(categories != null && categories.size() > 0) {
			if(cbFilter_category.getSelectedIndex() >= 0) {
				// In an editable combo, typed text that matches no item gives index -1, so the
				// cast below only ever sees list items.
				Reference ref = (Reference)cbFilter_category.getSelectedItem();
				if(ref != null) {
					filter.setCategory_id(ref.getId());
				}
			}
		}
		// Either date may be null, which leaves that end of the range open in the filter.
		filter.setDate_from((java.util.Date)dtDate_from.getModel().getValue());
		filter.setDate_to((java.util.Date)dtDate_to.getModel().getValue());
			
		IncomebDAO idao = createIncomebDAO();
    	Connect connect = new DAOImpl().getConnect();
    	idao.createFilterCondition(connect, filter);
		resetPageConfig();
    	incomes = idao.loadItemIncomes(connect, INCOME_unit, filter.getWhere(), locale.getLanguage(), pageconf, true);
		grid.addRecords(idao.incomes2Objects(incomes));
	}
	/**
	 * Builds the edit form as label and field rows in a grid bag, fills the account and category
	 * combos from the lists already loaded, and ties the currency field to the account choice. It
	 * ends by filling the filter combos, which must already exist.
	 */
	protected void createItemPanel(JPanel pnlRecord) {
		lblDate 		= new JLabel(RESOURCES[RESOURCES_date]);
		lblAccount 		= new JLabel(RESOURCES[RESOURCES_account]);
		lblCurrency 	= new JLabel(RESOURCES[RESOURCES_currency]);
		lblCategory  	= new JLabel(RESOURCES[RESOURCES_category]); 
		lblSumma  		= new JLabel(RESOURCES[RESOURCES_summa]);
		lblNote			= new JLabel(RESOURCES[RESOURCES_note]);
		
		UtilDateModel modelDate = new UtilDateModel();
		JDatePanelImpl datePanelDate = new JDatePanelImpl(modelDate, getDatePanelText(locale));
		dtDate = new JDatePickerImpl(datePanelDate, new DateLabelFormatter(DATE_FORMAT));
		dtDate.setShowYearButtons(false);
		dtDate.setTextEditable(true);
		dtDate.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dtDate.getJFormattedTextField().setSize(new Dimension(120, 24));
		dtDate.getJFormattedTextField().setBackground(Color.white);
		fltSumma   		= new DoubleField();
		fltSumma.setColumns(10);

		cbAccount 		= new JComboBox<Reference>();
		tfCurrency  	= new JTextField(14);
		cbCategory 		= new JComboBox<Reference>();
		// Read-only: the account listener below fills it from the chosen account.
		tfCurrency.setEditable(false);
		taNote  		= new JTextArea(3, 24);
		taNote.setLineWrap(false);
		taNote.setWrapStyleWord(true);
		
		dtDate.getJFormattedTextField().setName(COMP_NAME_date);
		cbAccount.setName(COMP_NAME_account);
		tfCurrency.setName(COMP_NAME_currency);
		cbCategory.setName(COMP_NAME_category);
		fltSumma.setName(COMP_NAME_summa);
		taNote.setName(COMP_NAME_note);
		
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
		constraints.gridx = 0;
		pnl.add(lblDate, constraints);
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
		pnl.add(lblCategory, constraints);
		constraints.gridx = 1;
		pnl.add(cbCategory, constraints);
		constraints.gridy = 4;
		constraints.gridx = 0;
		pnl.add(lblSumma, constraints);
		constraints.gridx = 1;
		pnl.add(fltSumma, constraints);
		constraints.gridy = 5;
		constraints.gridx = 0;
		pnl.add(lblNote, constraints);
		constraints.gridy = 6;
		constraints.gridx = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 2;
		// The note's scroll pane spans both columns and two rows under its label.
		pnl.add(new JScrollPane(taNote), constraints);
		
		pnlRecord.add(pnl, BorderLayout.NORTH);
		
		pnlRecord.doLayout();
		pnlRecord.repaint();
		
		// The blank entry goes first only when the list has items, so combo index i + 1 is list
		// item i, which drawIncome and the account listener rely on.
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
		// Index 0 (the blank entry) and -1 (typed text) clear the currency; e.g. index 2 shows the
		// currency of accounts.get(1).
		cbAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int idx = cbAccount.getSelectedIndex();
				if(idx > 0) {
					Account account = accounts.get(idx - 1);
					tfCurrency.setText(account.getCurrency());
				}else {
					tfCurrency.setText("");
				}
			}
		});
	    loadFilterComponents();
	}
	/**
	 * The combos are emptied first, so a second call does not append duplicates.
	 */
	protected void loadRecordComponents() {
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
	/**
	 * Built like the record combos: a blank Reference with id -1 first, then the categories as
	 * they are and each account wrapped as an id and name Reference. Emptying first lets
	 * changeConnect call it again after a reconnect.
	 */
	protected void loadFilterComponents() {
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
	 * Each caption comes from the props bundle when it is loaded, else the raw key. The grid
	 * layout gives the buttons equal width, and the right-aligned flow panel around it keeps them
	 * at the right edge.
	 */
	protected JPanel createButtonsPanel() {
		String caption;
		pnlButtons = new JPanel(new GridLayout(1, 4, HGAP, 0));
		JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		flow.add(pnlButtons);
		if(resources != null) {
			caption = resources.getString("btnAdd");
		}else {
			caption = "btnAdd";
		}
		btnAdd = new JButton("<html><span style=\"font-weight:normal\">" + caption);
		btnAdd.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
		if(resources != null) {
			caption = resources.getString("btnSave");
		}else {
			caption = "btnSave";
		}
		btnSave = new JButton("<html><span style=\"font-weight:normal\">" + caption);
		btnSave.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
		if(resources != null) {
			caption = resources.getString("btnDelete");
		}else {
			caption = "btnDelete";
		}
		btnDelete = new JButton("<html><span style=\"font-weight:normal\">" + caption);
		btnDelete.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				addIncome();
			}
		});
		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateIncome();
			}
		});
		btnDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteIncome();
			}
		});
		pnlButtons.add(btnAdd);
		pnlButtons.add(btnSave);
		pnlButtons.add(btnDelete);
		
		return flow;
	}
	/**
	 * Replaces the key placeholders with the bundle's texts; it must run after createItemPanel,
	 * createFilter and createButtonsPanel, since it sets text on their widgets. Several captions
	 * are wrapped in an html span so they draw at normal weight.
	 */
	public void setLocale(ResourceBundle resources) {
		if(resources == null) return;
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

		btnAdd.setText("<html><span style=\"font-weight:normal\">" + resources.getString("btnAdd"));
		btnSave.setText("<html><span style=\"font-weight:normal\">" + resources.getString("btnSave"));
		btnDelete.setText("<html><span style=\"font-weight:normal\">" + resources.getString("btnDelete"));
	    
		// передача properties для виджета таблицы
	    Properties props = convertResourceBundleToProperties(resources);
	    // The locale field is read again from the resources here, so that value, not the locale of
	    // the bundle passed in, reaches the grid and the three date pickers.
	    IResources rsc = new ResourcesImpl();
	    locale = rsc.getLocale();
	    grid.setLocale(locale, props);
	    
	    dtDate.setLocale(locale);
	    dtDate_from.setLocale(locale);
	    dtDate_to.setLocale(locale);
	}
	protected Connect getConnect() {
		IDAO dao = new DAOImpl();
		return dao.getConnect();
	}
	/**
	 * Does nothing unless the connection is open. Accounts and categories load first because both
	 * combo sets are built from those lists, and the incomes load last.
	 */
	public void changeConnect(String account_type) {
		Connect connect = getConnect();
		if(connect != null && connect.isConnected()) {
			loadActiveAccounts(account_type);
			loadActiveCategories();
			loadRecordComponents();
		    loadFilterComponents();
		    loadIncomes();
		}
	}
	/**
	 * This overload passes account_type to the DAO, limiting the accounts to that type; the other
	 * overload loads without it.
	 */
	protected void loadActiveAccounts(String account_type) {
		IncomebDAO idao = createIncomebDAO();
	    Connect connect = new DAOImpl().getConnect();
	    accounts = idao.loadActiveAccounts(connect, locale, account_type);		
	}
	protected void loadActiveAccounts() {
		IncomebDAO idao = createIncomebDAO();
	    Connect connect = new DAOImpl().getConnect();
	    accounts = idao.loadActiveAccounts(connect, locale);		
	}
	/**
	 * Categories are chosen by INCOME_type and INCOME_unit, so INCOME_unit must be set before this
	 * runs.
	 */
	protected void loadActiveCategories() {
		Connect connect = new DAOImpl().getConnect();
		IncomebDAO idao = createIncomebDAO();
		categories = idao.loadActiveCategories(connect, INCOME_type, INCOME_unit);
	}
	/**
	 * Keeps a non-empty condition from an applied filter, so a reload after a reconnect still
	 * shows the filtered result, and starts again from page 1.
	 */
	protected void loadIncomes() {
		Connect connect = new DAOImpl().getConnect();
		IncomebDAO idao = createIncomebDAO();
		String condition = null;
		if(filter != null && 
			filter.getWhere() != null && 
			filter.getWhere().length() > 0) {
			condition = filter.getWhere();
		}
		if(incomes != null && incomes.size() > 0) {
			incomes.clear();
		}
		resetPageConfig();
		incomes = idao.loadItemIncomes(connect, INCOME_unit, condition, locale.getLanguage(), pageconf, true);
		grid.addRecords(idao.incomes2Objects(incomes));
	}
	/**
	 * Copies an income into the form, or clears the form for null. Account and category are found
	 * by id and selected at list index + 1 to skip the blank entry; e.g. an account id matching
	 * accounts.get(0) selects combo index 1. If no id matches, that combo keeps its previous
	 * selection. Selecting the account fires the combo listener, which fills the currency field.
	 */
	protected void drawIncome(ItemIncome income) {
		if(income != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(income.getDate());
		    int year = calendar.get(Calendar.YEAR);
		    int month = calendar.get(Calendar.MONTH);
		    int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, and the value goes to the model as read, e.g. March
			// passes 2.
			dtDate.getModel().setDate(year, month, day);
			dtDate.getModel().setSelected(true);
			for(int i = 0; i < accounts.size(); i++) {
				if(accounts.get(i).getId() == income.getAccount_id()) {
					cbAccount.setSelectedIndex(i + 1);
					break;
				}
			}
			for(int i = 0; i < categories.size(); i++) {
				if(categories.get(i).getId() == income.getCategory_id()) {
					cbCategory.setSelectedIndex(i + 1);
					break;
				}
			}
			fltSumma.setValue(income.getSumma());
			taNote.setText(income.getNote());
		}else {
			dtDate.getModel().setValue(null);
			cbAccount.setSelectedIndex(0);
			fltSumma.setValue(null);
			tfCurrency.setText("");
			cbCategory.setSelectedIndex(0);
			taNote.setText("");
		}
	}
	/**
	 * Copies every key the bundle reports, including keys from its parent bundles, into a
	 * Properties object for the grid.
	 */
	protected Properties convertResourceBundleToProperties(ResourceBundle resource) {
	    Properties properties = new Properties();
	    Enumeration<String> keys = resource.getKeys();
	    while (keys.hasMoreElements()) {
	      String key = keys.nextElement();
	      properties.put(key, resource.getString(key));
	    }
	    return properties;
	}
	/**
	 * With no bundle loaded, the keys themselves serve as title, text and button captions.
	 */
	protected boolean confirmDelete() {
		String title = "deleting";
		String text = "delete";
		String yes = "btn.yes";
		String no = "btn.no";
		if(resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
			yes = resources.getString(yes);
			no = resources.getString(no);
		}
		return dialogConfirm(null, title, text, yes, no);
	}
	/**
	 * Adds the DAO's last exception text, when there is one, on a new line under the translated
	 * error text.
	 */
	protected void transFailed() {
		String title = "error";
		String text = "err.trans";
		if(resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}
		IDAO dao = new DAOImpl();
		String error = dao.getExceptionText();
		if(error != null && error.length() > 0) {
			text += "\n" + error;
		}
	    JOptionPane.showMessageDialog(null, text, title, JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Both arguments are resource keys, e.g. RESOURCES_saving and RESOURCES_saved, translated here
	 * when the bundle exists.
	 */
	protected void showMessage(String title, String text) {
		if(resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}
		dialogMessage(null, JOptionPane.INFORMATION_MESSAGE, title, text);			
	}
	/**
	 * Null or blank text counts as empty and shows the error at once. The err.empty text is used
	 * as a String.format pattern that receives the translated field name, so the message names the
	 * missing field.
	 */
	protected boolean isEmpty(String field, String value) {
		boolean result = value == null || value.trim().length() == 0;
		if(result) {
			String title = "error";
			String text = "err.empty";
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
	 * Finds the account by id and passes only if its opening time is strictly before the form's
	 * date, so equal timestamps fail. An id found in no account, e.g. the blank entry's -1, leaves
	 * the result false.
	 */
	protected boolean checkAccountDate(int account_id) {
		boolean result = false;
		java.util.Date date = (java.util.Date)dtDate.getModel().getValue();
		Account account = null;
		for(int i = 0; i < accounts.size(); i++) {
			if(account_id == accounts.get(i).getId()) {
				account = accounts.get(i);
			}
			if(account != null) {
				result = account.getOpening().getTime() < date.getTime();
				break;
			}
		}
		return result;
	}
	protected boolean checkAccountDate(ItemIncome record) {
		boolean result = checkAccountDate(record.getAccount_id());
		if(!result) {
			String title = "error";
			String text = "err.account.opening";
			if(resources != null) {
				title = resources.getString(title);
				text = resources.getString(text);
			}
			dialogMessage(null, JOptionPane.ERROR_MESSAGE, title, text);
		}
		return result;
	}
	/**
	 * Checks date, account and category in that order; the || stops at the first blank, so only
	 * one error dialog appears. The blank combo entry's empty name counts as missing.
	 */
	protected boolean isEmptyAnyField(ItemIncome record) {
		String date = null;
		if(dtDate.getModel().getValue() != null) {
			date = ("" + dtDate.getModel().getValue().toString());
		}
		return isEmpty(RESOURCES[RESOURCES_date], date) ||
			isEmpty(RESOURCES[RESOURCES_account], record.getAccount()) || 
			isEmpty(RESOURCES[RESOURCES_category], record.getCategory());
	}
	/**
	 * Reads the form into the given income. Currency is set only for a real account at index above
	 * 0; with typed category text the old category stays; an empty sum becomes 0.0 and a blank
	 * note null.
	 */
	protected void updateItemIncome(ItemIncome income) {
		income.setDate((java.util.Date)dtDate.getModel().getValue());
		income.setUnit(INCOME_unit);
		// Text typed into the combo is no item of it, and counts as no account chosen.
		Reference ref = cbAccount.getSelectedIndex() >= 0 ? (Reference)cbAccount.getSelectedItem() : new Reference(-1, "");
		income.setAccount_id(ref.getId());
		income.setAccount(ref.getName());
		if(cbAccount.getSelectedIndex() > 0) {
			Account account = accounts.get(cbAccount.getSelectedIndex() - 1);
			income.setCurrency(account.getCurrency());
			income.setCurrency_id(account.getCurrency_id());
		}
		ref = cbCategory.getSelectedIndex() >= 0 ? (Reference)cbCategory.getSelectedItem() : null;
		if(ref != null) {
			income.setCategory(ref.getName());
			income.setCategory_id(ref.getId());
		}
		if(fltSumma.getValue() != null) {
			income.setSumma(fltSumma.getValue());
		}else {
			income.setSumma(0.0d);
		}
		if(taNote.getText().trim().length() == 0) {
			income.setNote(null);
		}else {
			income.setNote(taNote.getText().trim());
		}
	}
	/**
	 * Equal when year and month match, days ignored; e.g. the 3rd and the 28th of one month give
	 * true.
	 */
	protected boolean isYearMonthEquals(java.util.Date dt_old, java.util.Date dt_new) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt_old);
		int yyyy_old = calendar.get(Calendar.YEAR);
		int mm_old = calendar.get(Calendar.MONTH);
		calendar.setTime(dt_new);
		int yyyy_new = calendar.get(Calendar.YEAR);
		int mm_new = calendar.get(Calendar.MONTH);
		return yyyy_old == yyyy_new && mm_old == mm_new;
	}
	/**
	 * Returns the account balance the DAO reports for the given date; checkSaldo and the
	 * later-month branch compare it with an amount.
	 */
	protected double getAccountSaldo(int account_id, java.util.Date date) {
	    Connect connect = new DAOImpl().getConnect();
	    IncomebDAO idao = createIncomebDAO();
	    return idao.getTranstotalAccountSaldo(connect, account_id, date);
	}
	/**
	 * Returns the date of the first monthly total, in the DAO's list order, whose sum is below
	 * summa, or null when every total covers it; null therefore means the account can lose summa.
	 * E.g. totals of 500 and 80 with summa 100 return the date of the second.
	 */
	protected java.util.Date checkMonthlyAccountSaldo(int account_id, java.util.Date date, double summa) {
		java.util.Date result = null;
	    Connect connect = new DAOImpl().getConnect();
	    IncomebDAO idao = createIncomebDAO();
	    List<ItemTranstotal> list = idao.loadMonthlyAccountSaldo(connect, account_id, date);
	    for(int i = 0; i < list.size(); i++) {
	    	ItemTranstotal item = list.get(i);
	    	if(item.getSumma() < summa) {
	    		result = item.getDate();
	    		break;
	    	}
	    }		
	    return result;
	}
	/**
	 * Compares calendar days only, ignoring time of day, and returns -1, 0 or 1; every branch
	 * replaces the initial -2. E.g. 10:00 and 18:00 on the same day give 0, and any day in a later
	 * year gives 1.
	 */
	protected int compareDate(java.util.Date date1, java.util.Date date2) {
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
				}else
				if(dd1 > dd2) {
					result = 1;
				}else {
					result = -1;
				}
			}else
			if(mm1 > mm2) {
				result = 1;
			}else {
				result = -1;
			}
		}else
		if(yyyy1 > yyyy2) {
			result = 1;
		}else {
			result = -1;
		}
		return result;
	}
	protected boolean checkSaldo(int account_id, java.util.Date date, double summa) {
		double summa_account = getAccountSaldo(account_id, date);
		return summa_account >= summa;
	}
	/**
	 * True when every monthly balance from date on covers summa, or, in the months after
	 * date_after, covers summa_after: an amount that leaves the account at date and of which only
	 * summa_after stays missing after date_after, e.g. a debit moved to an earlier date.
	 */
	protected boolean checkMonthlySaldo(int account_id, java.util.Date date, double summa, java.util.Date date_after, double summa_after) {
		java.util.Date found = checkMonthlyAccountSaldo(account_id, date, summa);
		// E.g. date in January, date_after in March and a failing month in April: the check is
		// redone from March with the smaller summa_after. A failing month before date_after is
		// final.
		if(found != null && compareDate(found, date_after) >= 1) {
			found = checkMonthlyAccountSaldo(account_id, date_after, summa_after);
		}
		return found == null;
	}
	/**
	 * Checks whether editing an income from (date_old, summa_old) to (date_new, summa_new) keeps
	 * the monthly balances of the account from going below what they need. If the amount shrinks,
	 * the shortfall must be covered in every month from date_new onward. If it grows and the
	 * record moves to a later day, the growth is checked from date_new onward. In both cases a
	 * found month means failure. Moved to a later month, the whole old amount is checked in the
	 * months up to date_new.
	 */
	private boolean checkSaldo(int account_id, 
			java.util.Date date_old, java.util.Date date_new, 
			double summa_old, double summa_new) {
		boolean result = true;
		// E.g. an income of 300 edited to 200 gives -100, so every month from date_new must still
		// hold 100.
		double summ_diff = summa_new - summa_old;
		java.util.Date date;
		int date_diff = compareDate(date_new, date_old);
		if(summ_diff < 0.0d) {
			date = checkMonthlyAccountSaldo(account_id, date_new, summ_diff * -1.0d);
			result = date == null;
		}else
		if(summ_diff > 0.0d && date_diff > 0) {
			date = checkMonthlyAccountSaldo(account_id, date_new, summ_diff);
			result = date == null;
		}
		// проверка сальдо при переносе записи на более поздний месяц
		if(result) {
			IncomebDAO idao = createIncomebDAO();
			java.util.Date dt_old = idao.getFirstMonthDay(date_old);
			java.util.Date dt_new = idao.getFirstMonthDay(date_new);
			dt_old = idao.addMonth(dt_old);
			dt_new = idao.addMonth(dt_new);
			date_diff = compareDate(dt_new, dt_old);
			if(date_diff >= 1) {
				double summa_account = getAccountSaldo(account_id, dt_old);
				// Strictly greater: a balance exactly equal to the old income fails.
				result = summa_account > summa_old;
				// every month up to the new date lacks the whole old income, not only the first
				result = result && checkMonthlySaldo(account_id, date_old, summa_old, date_new, summa_old - summa_new);
			}
		}
	    return result;
	}
	/**
	 * The stored record is income_old, so the account id and old values come from it, and the
	 * form's values from income_new.
	 */
	private boolean checkAccountSaldo(ItemIncome income_old, ItemIncome income_new) {
		java.util.Date date_old = income_old.getDate();
		java.util.Date date_new = income_new.getDate();
		int account_id = income_old.getAccount_id();
		double summa_old = income_old.getSumma();
		double summa_new = income_new.getSumma();
		// an income moved to another account leaves the old one as if it were deleted
		if(income_new.getAccount_id() != account_id) {
			return checkMonthlyAccountSaldo(account_id, date_old, summa_old) == null;
		}
		return checkSaldo(account_id, date_old, date_new, summa_old, summa_new);
	}
	/**
	 * Shown when a balance check fails; the update or delete then stops without touching the
	 * database.
	 */
	protected void showDialogSmallMoney() {
		String title = "error";
		String text = "err.saldo.small";
		if(resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}
		dialogMessage(null, JOptionPane.ERROR_MESSAGE, title, text);
	}
	/**
	 * An id of -1 marks a record not yet stored. On success the record is put at the front of both
	 * incomes and the grid, keeping table row i equal to incomes.get(i), and row 0 is selected. No
	 * balance check runs here.
	 */
	private void addIncome() {
		ItemIncome record = new ItemIncome();
		record.setId(-1);
		updateItemIncome(record);
	    Connect connect = new DAOImpl().getConnect();
    	IncomebDAO idao = createIncomebDAO();
    	// The empty fields are checked before the opening date, which needs the date and account.
    	if(!isEmptyAnyField(record) && checkAccountDate(record)) {
	    	if(idao.addIncome(connect, record) != null) {
		    	incomes.add(0, record);
				grid.addRecord(0, idao.income2Objects(record));
				grid.getTable().getSelectionModel().clearSelection();
				grid.getTable().getSelectionModel().setSelectionInterval(0, 0);
				showMessage(RESOURCES_saving, RESOURCES_saved);
	    	}else {
	    		transFailed();
	    	}
    	}
	}
	private void updateIncome() {
		int row = grid.getTable().getSelectedRow();
		if(row == -1) return;
	    Connect connect = new DAOImpl().getConnect();
		ItemIncome record = incomes.get(row);
    	IncomebDAO idao = createIncomebDAO();
    	// temp carries the stored id together with the form's values, so the DAO receives both the
    	// new and the stored version.
    	ItemIncome temp = new ItemIncome();
    	temp.setId(record.getId());
    	updateItemIncome(temp);
    	// The empty-field and opening date checks are run against the form values read into temp.
    	// The saldo check compares stored with new values on the stored record's account, which
    	// loses the whole stored income when the account changes.
    	if(!isEmptyAnyField(temp) && checkAccountDate(temp)) {
    		if(!checkAccountSaldo(record, temp)) {
    			showDialogSmallMoney();
    			return;
    		}
    		boolean changed_account = temp.getAccount_id() != record.getAccount_id();
    		// The amounts are compared as whole hundredths, so a difference below one hundredth
    		// does not count as a change. For example, 12.345 and 12.349 both give 1234. The cast
    		// to int drops the fraction rather than rounding.
    		boolean changed_summa = ((int)(temp.getSumma() * 100)) != ((int)(record.getSumma() * 100)); 
    		// Dates are compared to the millisecond, so a different time of day also counts as a
    		// change.
    		boolean changed_data = temp.getDate().getTime() != record.getDate().getTime();
    		// False when the edit touches only the category or the note; the DAO receives this
    		// flag with both records.
    		boolean update_total = changed_account || changed_summa || changed_data;
    		if(idao.updateIncome(connect, temp, record, update_total)) {
    	    	// Only after the DAO accepts is the cached record overwritten from the form, so
    	    	// the list and the grid row match what was written.
    	    	updateItemIncome(record);
    	    	grid.updateRecord(row, idao.income2Objects(record));
    	    	grid.getTable().getSelectionModel().setSelectionInterval(row, row);
    	    	showMessage(RESOURCES_updating, RESOURCES_updated);
    		}else {
    			transFailed();
    		}
    	}
	}
	/**
	 * The balance check runs before the confirmation dialog: if some monthly total of the account
	 * is below the income's amount, the user is never asked.
	 */
	private void deleteIncome() {
		if(grid.getTable().getSelectedRow() == -1) return;
	    Connect connect = new DAOImpl().getConnect();
		ItemIncome record = incomes.get(grid.getTable().getSelectedRow());
    	IncomebDAO idao = createIncomebDAO();
    	boolean result = false;
		java.util.Date date = checkMonthlyAccountSaldo(record.getAccount_id(), record.getDate(), record.getSumma());
		result = date == null;
		if(!result) {
			showDialogSmallMoney();
			return;
		}
	    if(confirmDelete()) {
	    	if(idao.deleteIncome(connect, record)) {
	    	    // The record is removed by object and the grid row by the selected index; both sit
	    	    // at the same position, so the two stay aligned.
	    	    incomes.remove(record);
	    	    grid.delRecord(grid.getTable().getSelectedRow());
				drawIncome(null);
	    	    showMessage(RESOURCES_deleting, RESOURCES_deleted);
	    	}else {
	    		transFailed();
	    	}
	    }
	}
    /**
     * Loads the page pageconf currently points to with the filter's condition, without resetting
     * paging, and clears the form, since the selection will point into the new page's rows.
     */
    private void reloadItemIncomes() {
	    Connect connect = new DAOImpl().getConnect();
		IncomebDAO idao = createIncomebDAO();
		String condition = null;
		if(filter != null && filter.getWhere() != null && filter.getWhere().length() > 0) {
			condition = filter.getWhere();
		}
	    int row = grid.getTable().getSelectedRow();
	    grid.getTable().getSelectionModel().setSelectionInterval(row, row);
	    drawIncome(null);
	    incomes = idao.loadItemIncomes(connect, INCOME_unit, condition, locale.getLanguage(), pageconf, false);
		grid.addRecords(idao.incomes2Objects(incomes));
	}
    /**
     * Does nothing on page 1; otherwise jumps to page 1 and reloads.
     */
    public void selectFirst() {
    	if(pageconf.getPage() == 1) return;
    	pageconf.setPage(1);
    	reloadItemIncomes();
    }
    /**
     * Does nothing on page 1; otherwise steps one page back.
     */
    public void selectPrev() {
    	if(pageconf.getPage() == 1) return;
    	pageconf.setPage(pageconf.getPage() - 1);
    	reloadItemIncomes();
    }
    /**
     * Stops at the page count held in pageconf; otherwise steps one page forward.
     */
    public void selectNext() {
    	if(pageconf.getPage() == pageconf.getPages()) return;
    	pageconf.setPage(pageconf.getPage() + 1);
    	reloadItemIncomes();
    }
    /**
     * Does nothing when already on the last page counted by pageconf.
     */
    public void selectLast() {
    	if(pageconf.getPage() == pageconf.getPages()) return;
    	pageconf.setPage(pageconf.getPages());
    	reloadItemIncomes();
    }
    /**
     * Ignores pages outside 1 to the page count and the current page; e.g. with 5 pages, 0, 6 and
     * the current page cause no reload.
     */
    public void selectPage(int page) {
    	if(page >= 1 &&
    		page <= pageconf.getPages() &&
    		pageconf.getPage() != page) {
    		pageconf.setPage(page);
    		reloadItemIncomes();
    	}
    }
    /**
     * The order matters: filter widgets first, then the incomes are loaded, filtered if any filter
     * value came back, then the saved page, and only then the table selection and form fields,
     * since loading and page changes clear the form.
     */
    protected void restoreComponentsValue() {
    	// восстановление значений компонентов фильтра
		restoreComponentsValue(
			dtDate_from,
			JFormattedTextField.class.getSimpleName(), 
			dtDate_from.getJFormattedTextField().getName());
		restoreComponentsValue(
			dtDate_to,
			JFormattedTextField.class.getSimpleName(), 
			dtDate_to.getJFormattedTextField().getName());
		restoreComponentsValue(
				cbFilter_account,
				cbFilter_account.getClass().getSimpleName(), 
				cbFilter_account.getName());
		restoreComponentsValue(
				cbFilter_category,
				cbFilter_category.getClass().getSimpleName(), 
				cbFilter_category.getName());
		Reference ref_account = (Reference)cbFilter_account.getSelectedItem();
		Reference ref_categor = (Reference)cbFilter_category.getSelectedItem();
		// An account or category id above 0, or either date, counts as a restored filter; the
		// blank entries carry -1.
		if(
			(ref_account != null && ref_account.getId() > 0) ||
			(ref_categor != null && ref_categor.getId() > 0) ||
			dtDate_from.getModel().getValue() != null ||
			dtDate_to.getModel().getValue() != null
		) {
			filterOn();
		}else {
			loadIncomes();
		}
		// восстановление страницы, на которой находились записи
		ComponentParams cp = extractComponentParams(Paginator.class.getSimpleName(), TABLE_incomes);
		if(cp != null) {
			int page = 1;
			try {
				// A saved page that is not a number leaves page 1 shown; page 1 itself needs no
				// call, as the load above already shows it.
				page = Integer.valueOf(cp.getValue());
				if(page > 1) {
					selectPage(page);
				}
			}catch(Exception e) {
			}
		}
    	
		restoreComponentsValue(
				grid.getTable(),
				grid.getTable().getClass().getSimpleName(), 
				grid.getTable().getName());
		restoreComponentsValue(
				fltSumma,
				fltSumma.getClass().getSimpleName(), 
				fltSumma.getName());
		restoreComponentsValue(
				taNote,
				taNote.getClass().getSimpleName(), 
				taNote.getName());
		restoreComponentsValue(
				dtDate,
				JFormattedTextField.class.getSimpleName(), 
				dtDate.getJFormattedTextField().getName());
		restoreComponentsValue(
				cbAccount,
				cbAccount.getClass().getSimpleName(), 
				cbAccount.getName());
		restoreComponentsValue(
				cbCategory,
				cbCategory.getClass().getSimpleName(), 
				cbCategory.getName());
    }
}
