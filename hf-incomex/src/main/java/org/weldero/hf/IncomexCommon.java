/*
 * Drives a Swing screen for currency exchanges between two accounts, made of a record form, a
 * filter panel, action buttons and a paged grid, each built by an overridden hook of
 * IncomebCommon. Rows come from IncomexDAO into the exchanges list, whose indices match the grid
 * rows, so a key release or click on row n shows exchanges.get(n) in the form through
 * drawExchange. Add, save and delete copy the form into an ItemExchange with updateItemExchange
 * and run checks that stop at the first failure with a dialog. Only then do they write through the
 * DAO and patch the list and grid together. Each filled account combo puts a blank entry at index
 * 0, so combo index i+1 stands for accounts.get(i), and the account list must keep its order
 * between filling the combos and reading them.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.Account;
import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.ComponentParams;
import org.weldero.universal.Reference;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.gridp.Gridp;
import org.weldero.widgets.gridp.Paginator;
import org.weldero.widgets.numberfields.DoubleField;
import org.jdatepicker.DateLabelFormatter;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;
import org.osgi.framework.BundleContext;

/**
 * Exchange screen built on the base screen's hooks: widget builders, filter on and off, combo
 * loading, paging and restoring saved widget values. Inherited state such as accounts, filter,
 * pageconf, grid and resources is shared across these methods.
 */
public class IncomexCommon extends IncomebCommon implements IWidgetsConstants  {

	/**
	 * Holds the loaded page of exchanges in grid row order, so a grid row index is used directly
	 * as a list index. Each load replaces it, addExchange inserts at 0 in both list and grid, and
	 * deleteExchange removes from both.
	 */
	private List<ItemExchange> exchanges = null;
	
	private JLabel lblAccount_from= null;
	private JLabel lblAccount_to= null;
	private JLabel lblCommission = null;
	private JLabel lblCurrency_from = null;
	private JLabel lblCurrency_to = null;
	private JLabel lblSumma_from = null;
	private JLabel lblSumma_to = null;
	private JLabel lblExchange = null;

	private JLabel lblFilter_account_from = null;
	private JLabel lblFilter_account_to = null;

	/**
	 * Record form account combos. After filling, index 0 holds Reference(-1, "") and index i+1
	 * holds accounts.get(i), which the selection listeners and updateItemExchange rely on when
	 * they subtract one.
	 */
	private JComboBox<Reference> cbAccount_from = null;
	private JComboBox<Reference> cbAccount_to = null;
	private DoubleField fltCommission = null;
	private JTextField tfCurrency_from = null;
	private JTextField tfCurrency_to = null;
	private DoubleField fltExchange = null;
	private DoubleField fltSumma_from = null;
	private DoubleField fltSumma_to = null;
	
	/**
	 * Filter account combos, filled with the same layout as the record combos; filterOn maps their
	 * selected index back into accounts by subtracting one.
	 */
	private JComboBox<Reference> cbFilter_account_from = null;
	private JComboBox<Reference> cbFilter_account_to = null;


	/**
	 * Names set on the widgets with setName; restoreComponentsValue receives each widget's
	 * getName() to find its saved value, so renaming one detaches it from values stored under the
	 * old name.
	 */
	private final String COMP_NAME_account_from = "cbAccount_from";
	private final String COMP_NAME_account_to = "cbAccount_to";
	private final String COMP_NAME_currency_from = "tfCurrency_from";
	private final String COMP_NAME_currency_to = "tfCurrency_to";
	private final String COMP_NAME_commission = "cbCommission";
	private final String COMP_NAME_summa_from = "fltSumma_from";
	private final String COMP_NAME_summa_to = "fltSumma_to";
	private final String COMP_NAME_exchange = "fltExchange";

	/**
	 * Names for the two filter combos, passed to restoreComponentsValue the same way.
	 */
	private final String COMP_FLTR_account_from = "cbFltrAcc_from";
	private final String COMP_FLTR_account_to = "cbFltrAcc_to";


	/**
	 * Positions in RESOURCES; each constant must match the order of the array, e.g.
	 * RESOURCES_fltr_on is 11, which selects "btn.filter.on".
	 */
	private final int RESOURCES_date = 0;
	private final int RESOURCES_account_from = 1;
	private final int RESOURCES_account_to = 2;
	private final int RESOURCES_commission = 3;
	private final int RESOURCES_summa_from = 4;
	private final int RESOURCES_summa_to = 5;
	private final int RESOURCES_currency_from = 6;
	private final int RESOURCES_currency_to = 7;
	private final int RESOURCES_exchange = 8;
	private final int RESOURCES_note = 9;
	private final int RESOURCES_fltr = 10;
	private final int RESOURCES_fltr_on = 11;
	private final int RESOURCES_fltr_off = 12;
	private final int RESOURCES_fltr_dt1 = 13;
	private final int RESOURCES_fltr_dt2 = 14;

	/**
	 * Bundle keys for labels and buttons. Widgets are first created showing the raw key text, and
	 * setLocale later replaces it with the bundle's text for the same key.
	 */
	private final String[] RESOURCES ={
		"label.date",
		"label.account.from",
		"label.account.to",
		"label.commission",
		"label.summa.from",
		"label.summa.to",
		"label.currency.from",
		"label.currency.to",
		"label.exchange",
		"label.note",
		"label.filter",
		"btn.filter.on",
		"btn.filter.off",
		"label.date.from",
		"label.date.to",
	};

	/**
	 * Column value types for the grid, in display order; the first three columns hold text and the
	 * last three hold Double values.
	 */
	private final Class<?>[] columnClass = new Class<?>[] {
			String.class,
			String.class,
			String.class,
			Double.class,
			Double.class,
			Double.class
		};

	/**
	 * Column header keys, passed to Gridp twice at creation; setLocale later gives the grid the
	 * bundle as Properties to translate them.
	 */
	private final String[] columnNames = new String[] {
			"label.date",
			"label.account.from",
			"label.account.to",
			"label.summa.from",
			"label.summa.to",
			"label.exchange"
		};
	
	/**
	 * Horizontal alignment for each of the six columns, matching columnClass and columnNames by
	 * index.
	 */
	private final Integer[] columnAlign = new Integer[] {
			SwingConstants.CENTER,
			SwingConstants.LEFT,
			SwingConstants.LEFT,
			SwingConstants.RIGHT,
			SwingConstants.RIGHT,
			SwingConstants.RIGHT
		};
	
	/**
	 * Default column widths in pixels, one per column. createGrid overwrites entries in place with
	 * saved widths before applying them to the grid.
	 */
	private final int[] COLUMN_width = new int[] {
			60, 80, 80, 60, 60, 120
		};
	
	/**
	 * Bundle key of the error text shown when the two accounts share a currency or cannot both be
	 * found.
	 */
	private final String RESOURCES_currency_diff = "err.currency.equal";
	

	public IncomexCommon(BundleContext context) {
		super(context);
	}

	@Override
	protected void setIncome_unit() {
		INCOME_unit = 3;
	}

	@Override
	protected JPanel createButtonsPanel() {
		pnlButtons = new JPanel(new GridLayout(1,4,HGAP,0));
		JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		flow.add(pnlButtons);
		String caption;
		if(resources!=null)
			caption = resources.getString("btnAdd");
		else
			caption="btnAdd";
		
		// Swing renders text that begins with <html> as HTML, so the span shows the caption in
		// normal rather than bold weight.
		btnAdd = new JButton("<html><span style=\"font-weight:normal\">"+caption);
		btnAdd.setPreferredSize(new Dimension(BUTTON_width,BUTTON_height));
		
		if(resources!=null)
			caption = resources.getString("btnSave");
		else
			caption="btnSave";
		
		btnSave = new JButton("<html><span style=\"font-weight:normal\">"+caption);
		btnSave.setPreferredSize(new Dimension(BUTTON_width,BUTTON_height));
		
		if(resources!=null)
			caption = resources.getString("btnDelete");
		else
			caption="btnDelete";
		
		btnDelete = new JButton("<html><span style=\"font-weight:normal\">"+caption);
		btnDelete.setPreferredSize(new Dimension(BUTTON_width,BUTTON_height));
		
		// Each button runs its exchange operation directly on the event thread; none of them
		// disables the button while the DAO works.
		btnAdd.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				addExchange();
			}
		});
		
		btnSave.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				updateExchange();
			}
		});
		
		btnDelete.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				deleteExchange();
			}
		});
		
		pnlButtons.add(btnAdd);
		pnlButtons.add(btnSave);
		pnlButtons.add(btnDelete);
		return flow;
	}

	@Override
	protected void createFilter(JPanel pnlFilter) {
		lblFilter = new JLabel(RESOURCES[RESOURCES_fltr]);
		
		lblFilter_account_from = new JLabel("<html><span style=\"font-weight:normal\">"+RESOURCES[RESOURCES_account_from]);
		lblFilter_account_to = new JLabel("<html><span style=\"font-weight:normal\">"+RESOURCES[RESOURCES_account_to]);
		lblFilter_from = new JLabel("<html><span style=\"font-weight:normal\">"+RESOURCES[RESOURCES_fltr_dt1]);
		lblFilter_to = new JLabel("<html><span style=\"font-weight:normal\">"+RESOURCES[RESOURCES_fltr_dt2]);

		cbFilter_account_from = new JComboBox<Reference>();
		cbFilter_account_to = new JComboBox<Reference>();
		
		cbFilter_account_from.setEditable(true);
		cbFilter_account_to.setEditable(true);
		
		cbFilter_account_from.setFont(FONT_arial12);
		cbFilter_account_to.setFont(FONT_arial12);
		
		// create filter transaction date from
		UtilDateModel modelDate_from = new UtilDateModel();
		// The picker's model value stays null until a date is chosen or typed, and filterOn copies
		// that value, null included, straight into the filter.
		JDatePanelImpl datePanelDate_from = new JDatePanelImpl(modelDate_from, getDatePanelText(locale));
		dtDate_from = new JDatePickerImpl(datePanelDate_from, new DateLabelFormatter(DATE_FORMAT));
		dtDate_from.setShowYearButtons(false);
		dtDate_from.setTextEditable(true);
		dtDate_from.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dtDate_from.getJFormattedTextField().setSize(new Dimension(120, 24));
		dtDate_from.getJFormattedTextField().setBackground(Color.WHITE);
		
		// create filter transaction date to
		UtilDateModel modelDate_to = new UtilDateModel();
		JDatePanelImpl datePanelDate_to = new JDatePanelImpl(modelDate_to, getDatePanelText(locale));
		dtDate_to = new JDatePickerImpl(datePanelDate_to, new DateLabelFormatter(DATE_FORMAT));
		dtDate_to.setShowYearButtons(false);
		dtDate_to.setTextEditable(true);
		dtDate_to.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dtDate_to.getJFormattedTextField().setSize(new Dimension(120, 24));
		dtDate_to.getJFormattedTextField().setBackground(Color.WHITE);
		
		
		cbFilter_account_from.setName(COMP_FLTR_account_from);
		cbFilter_account_to.setName(COMP_FLTR_account_to);
		// Names under which restoreComponentsValue looks up the saved filter dates.
		dtDate_from.getJFormattedTextField().setName("dtFilter_from");
		dtDate_to.getJFormattedTextField().setName("dtFilter_to");
		
		JPanel pnlButtons = new JPanel();
		btnFilter_off = new JButton("<html><span style=\"font-weight:normal\">"+RESOURCES[RESOURCES_fltr_off]);
		btnFilter_on = new JButton("<html><span style=\"font-weight:normal\">"+RESOURCES[RESOURCES_fltr_on]);
		pnlButtons.add(btnFilter_off);
		pnlButtons.add(btnFilter_on);

		btnFilter_off.setPreferredSize(new Dimension(164,BUTTON_height));
		btnFilter_on.setPreferredSize(new Dimension(164,BUTTON_height));
		
		// The 35-pixel top padding leaves space above the etched frame inside the filter box.
		Border border = BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(35,10,5,10), // padding
				BorderFactory.createEtchedBorder());
		
		GridBagLayout layout = new GridBagLayout();
		JPanel panel = new JPanel(layout);
		panel.setBorder(border);
		
		panel.setSize(100, 260);
		panel.setPreferredSize(new Dimension(100,260));
		
		GridBagConstraints constraints = new GridBagConstraints(); 
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.8;
		constraints.insets = new Insets(3,8,3,8);
		constraints.ipady = 5;
		
		// Grid bag rows: 0 holds the title, 1 and 2 the account combos, 3 and 4 the dates, and 5
		// the buttons.
		constraints.gridy = 0;
		constraints.gridx = 0;
		panel.add(lblFilter, constraints);
		

		constraints.gridy = 1;
		constraints.gridx = 0;
		panel.add(lblFilter_account_from, constraints);
		constraints.gridx = 1;
		panel.add(cbFilter_account_from, constraints);
		
		constraints.gridy = 2;
		constraints.gridx = 0;
		panel.add(lblFilter_account_to, constraints);
		constraints.gridx = 1;
		panel.add(cbFilter_account_to, constraints);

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
		// A grid width of two makes the button row span both the label and the field columns.
		constraints.gridwidth = 2;
		panel.add(pnlButtons, constraints);
		pnlFilter.add(panel, BorderLayout.NORTH);
		
		 // выключить фильтр данных
		btnFilter_off.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				filterOff();
			}
		});
		
		// включить фильтр данных
		btnFilter_on.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				filterOn();
			}
		});
	}
	
	/**
	 * Создает DAO операций обмена валют с текущими форматами даты и суммы
	 */
	private IncomexDAO createIncomexDAO(){
		// A new DAO is built for each operation with the screen's current date and money formats,
		// so a format change takes effect at the next call.
		IncomexDAO idao = new IncomexDAO();
		idao.DATE_FORMAT = DATE_FORMAT;
		idao.MONEY_FORMAT = MONEY_FORMAT;
		return idao;
	}
	
	// Выключить фильтр данных
	@Override
	protected void filterOff(){
		// Index 0 is the blank entry, present once the combos are filled with the accounts.
		if(cbFilter_account_from.getItemCount()>0){
			cbFilter_account_from.setSelectedIndex(0);
			cbFilter_account_to.setSelectedIndex(0);
		}
		dtDate_from.getModel().setValue(null);
		dtDate_to.getModel().setValue(null);
		if(filter==null)
			return;

		// An account id of -1 marks the account criterion as unset, the same value filterOn starts
		// from before applying a selection.
		filter.setAccount_from_id(-1);
		filter.setAccount_to_id(-1);

		filter.setDate_from(null);
		filter.setDate_to(null);
		filter.setWhere(null);

		IncomexDAO idao = createIncomexDAO();
		Connect connect = new DAOImpl().getConnect();
		// The page settings are reset before the load because loadItemExchanges reads pageconf.
		resetPageConfig();
		// loadItemExchanges gets true here, as in loadExchanges and filterOn, while page turns in
		// reloadExchanges pass false.
		exchanges = idao.loadItemExchanges(connect,filter.getWhere(),locale.getLanguage(), pageconf,true);
		grid.addRecords(idao.exchanges2Objects(exchanges));
		
		// After the reload no row is selected, so the form is cleared rather than left showing a
		// row that may no longer be listed.
		drawExchange(null);
	}
	
	// Включить фильтр данных
	@Override
	protected void filterOn(){
		if(filter==null)
			filter = new Filter(); // инициализация фильтра
		
		filter.setAccount_from_id(-1);
		filter.setAccount_to_id(-1);
		filter.setDate_from(null);
		filter.setDate_to(null);

		// фильтр по id счета
		if(accounts!=null && accounts.size()>0){
			if(cbFilter_account_from.getSelectedIndex()>0){
				Account account = accounts.get(cbFilter_account_from.getSelectedIndex()-1);
				filter.setAccount_from_id(account.getId());
			}
			if(cbFilter_account_to.getSelectedIndex()>0){
				Account account = accounts.get(cbFilter_account_to.getSelectedIndex()-1);
				filter.setAccount_to_id(account.getId());
			}
		}

		// фильтр по дате
		filter.setDate_from((Date) dtDate_from.getModel().getValue());
		filter.setDate_to((Date) dtDate_to.getModel().getValue());

		IncomexDAO idao = createIncomexDAO();
		Connect connect = new DAOImpl().getConnect();
		idao.createFilterCondition(connect, filter);

		resetPageConfig();
		exchanges = idao.loadItemExchanges(connect,filter.getWhere(),locale.getLanguage(), pageconf,true);
		grid.addRecords(idao.exchanges2Objects(exchanges));
	}
	
	@Override
	protected void loadRecordComponents(){
		cbAccount_from.removeAllItems();
		cbAccount_to.removeAllItems();
		if(accounts!=null && accounts.size()>0){
			Reference ref = new Reference(-1, "");
			cbAccount_from.addItem(ref);
			cbAccount_to.addItem(ref);
			for(int i=0;i<accounts.size();i++){
				ref = new Reference(accounts.get(i).getId(),accounts.get(i).getName());
				cbAccount_from.addItem(ref);
				cbAccount_to.addItem(ref);
			}
		}
	}
	
	@Override
	protected void loadFilterComponents(){
		// фильтр по счетам
		cbFilter_account_from.removeAllItems();
		cbFilter_account_to.removeAllItems();
		if(accounts!=null && accounts.size()>0){
			Reference ref = new Reference(-1, "");
			cbFilter_account_from.addItem(ref);
			cbFilter_account_to.addItem(ref);
			for(int i=0;i<accounts.size();i++){
				ref = new Reference(accounts.get(i).getId(),accounts.get(i).getName());
				cbFilter_account_from.addItem(ref);
				cbFilter_account_to.addItem(ref);
			}
		}
	}
	
	@Override
	protected void createItemPanel(JPanel pnlRecord) {
		lblDate = new JLabel(RESOURCES[RESOURCES_date]);
		lblAccount_from = new JLabel(RESOURCES[RESOURCES_account_from]);
		lblAccount_to = new JLabel(RESOURCES[RESOURCES_account_to]);
		lblCurrency_from = new JLabel(RESOURCES[RESOURCES_currency_from]);
		lblCurrency_to = new JLabel(RESOURCES[RESOURCES_currency_to]);
		lblSumma_from = new JLabel(RESOURCES[RESOURCES_summa_from]);
		lblSumma_to = new JLabel(RESOURCES[RESOURCES_summa_to]);
		lblExchange = new JLabel(RESOURCES[RESOURCES_exchange]);
		lblCommission = new JLabel(RESOURCES[RESOURCES_commission]);
		lblNote = new JLabel(RESOURCES[RESOURCES_note]);
		
		UtilDateModel modelDate = new UtilDateModel();
		JDatePanelImpl datePanelDate = new JDatePanelImpl(modelDate, getDatePanelText(locale));
		dtDate = new JDatePickerImpl(datePanelDate, new DateLabelFormatter(DATE_FORMAT));
		dtDate.setShowYearButtons(false);
		dtDate.setTextEditable(true);
		dtDate.getJFormattedTextField().setPreferredSize(new Dimension(120, 24));
		dtDate.getJFormattedTextField().setSize(new Dimension(120, 24));
		dtDate.getJFormattedTextField().setBackground(Color.WHITE);
		
		cbAccount_from = new JComboBox<Reference>();
		cbAccount_to = new JComboBox<Reference>();

		tfCurrency_from = new JTextField(14);
		tfCurrency_to = new JTextField(14);

		fltSumma_from = new DoubleField();
		fltSumma_to = new DoubleField();
		fltExchange = new DoubleField();
		fltCommission = new DoubleField();

		fltSumma_from.setColumns(10);
		fltSumma_to.setColumns(10);
		fltCommission.setColumns(10);

		// Currency fields are read-only; they are filled from the selected account by the combo
		// listeners and from the record by drawExchange.
		tfCurrency_from.setEditable(false);
		tfCurrency_to.setEditable(false);

		taNote = new JTextArea(3,24);
		taNote.setLineWrap(false);
		taNote.setWrapStyleWord(true);
		
		dtDate.getJFormattedTextField().setName("dtDate");
		cbAccount_from.setName(COMP_NAME_account_from);
		cbAccount_to.setName(COMP_NAME_account_to);
		tfCurrency_from.setName(COMP_NAME_currency_from);
		tfCurrency_to.setName(COMP_NAME_currency_to);
		fltSumma_from.setName(COMP_NAME_summa_from);
		fltSumma_to.setName(COMP_NAME_summa_to);
		fltCommission.setName(COMP_NAME_commission);
		fltExchange.setName(COMP_NAME_exchange);
		taNote.setName("taNote");

		cbAccount_from.setName(COMP_NAME_account_from);
		cbAccount_to.setName(COMP_NAME_account_to);
		
		cbAccount_from.setEditable(true);
		cbAccount_to.setEditable(true);

		cbAccount_from.setFont(FONT_arial12);
		cbAccount_to.setFont(FONT_arial12);
		
		GridBagLayout layout = new GridBagLayout();
		JPanel pnl = new JPanel(layout);
		pnl.setLayout(layout);
		pnl.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		
		GridBagConstraints constraints = new GridBagConstraints(); 
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.5;
		constraints.insets = new Insets(3,4,3,4);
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
		pnl.add(lblAccount_from, constraints);
		constraints.gridx = 1;
		pnl.add(cbAccount_from, constraints);

		constraints.gridy = 2;
		constraints.gridx = 0;
		pnl.add(lblCurrency_from, constraints);
		constraints.gridx = 1;
		pnl.add(tfCurrency_from, constraints);

		constraints.gridy = 3;
		constraints.gridx = 0;
		pnl.add(lblSumma_from, constraints);
		constraints.gridx = 1;
		pnl.add(fltSumma_from, constraints);

		constraints.gridy = 4;
		constraints.gridx = 0;
		pnl.add(lblCommission, constraints);
		constraints.gridx = 1;
		pnl.add(fltCommission, constraints);

		constraints.gridy = 5;
		constraints.gridx = 0;
		pnl.add(lblAccount_to, constraints);
		constraints.gridx = 1;
		pnl.add(cbAccount_to, constraints);

		constraints.gridy = 6;
		constraints.gridx = 0;
		pnl.add(lblCurrency_to, constraints);
		constraints.gridx = 1;
		pnl.add(tfCurrency_to, constraints);

		constraints.gridy = 7;
		constraints.gridx = 0;
		pnl.add(lblSumma_to, constraints);
		constraints.gridx = 1;
		pnl.add(fltSumma_to, constraints);

		constraints.gridy = 8;
		constraints.gridx = 0;
		pnl.add(lblExchange, constraints);
		constraints.gridx = 1;
		pnl.add(fltExchange, constraints);

		constraints.gridy = 9;
		constraints.gridx = 0;
		pnl.add(lblNote, constraints);
		// The note label sits in row 9, and the scrolled note area starts at row 10, spanning both
		// columns and two rows.
		constraints.gridy = 10;
		constraints.gridx = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 2;
		pnl.add(new JScrollPane(taNote), constraints);
		
		pnlRecord.add(pnl, BorderLayout.NORTH);
		pnlRecord.doLayout();
		pnlRecord.repaint();

		// заносим счета в комбобоксы
		if(accounts!=null && accounts.size()>0){
			cbAccount_from.addItem(new Reference(-1, ""));
			cbAccount_to.addItem(new Reference(-1, ""));
			
			for(int i=0;i<accounts.size();i++){
				cbAccount_from.addItem(new Reference(accounts.get(i).getId(),accounts.get(i).getName()));
				cbAccount_to.addItem(new Reference(accounts.get(i).getId(),accounts.get(i).getName()));
			}
		}
		
		// обработчики выбора счета
		cbAccount_from.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int idx = cbAccount_from.getSelectedIndex();
				if(idx>0){
					Account account = accounts.get(idx-1);
					tfCurrency_from.setText(account.getCurrency());
				}
				else
					tfCurrency_from.setText("");
			}
		});
		
		cbAccount_to.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int idx = cbAccount_to.getSelectedIndex();
				if(idx>0){
					Account account = accounts.get(idx-1);
					tfCurrency_to.setText(account.getCurrency());
				}
				else
					tfCurrency_to.setText("");
			}
		});
		
		// заносим счета в аналогичные комбобоксы фильтра
		loadFilterComponents();
	}

	@Override
	protected void createGrid() {
		grid = new Gridp(this, columnClass, columnNames,columnNames);
		grid.setGridName("tblIncomes");
		grid.setColumnsAlign(columnAlign);

		grid.setReorderingAllowed(false);
		grid.drawTableHeaderRaised();
		grid.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		resetPageConfig();

		// Saved widths come from the "tblIncomes" parameters as a semicolon list and are used only
		// when their count equals the table's column count. They are written one by one, so a
		// failed parse keeps those already replaced: "70;90;90;x;60;120" changes only the first
		// three widths.
		if(cparams!=null && cparams.size()>0){
			ComponentParams cp = extractComponentParams(JTable.class.getSimpleName(), "tblIncomes");
			if(cp!=null){ // таблица
				String columns = cp.getColumns();
				String[] cols = columns.split(";");
				
				if (grid.getTable().getColumnCount() == cols.length) { // столбцы
					try{
						for(int i=0; i<cols.length;i++)
							COLUMN_width[i] = Integer.valueOf(cols[i]);
					}
					catch(Exception e){}
				}
			}
		}
		grid.setColumnsWidth(COLUMN_width);
		
		grid.getTable().addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent e) {
				// The selected row indexes exchanges directly, so the grid rows must stay in the
				// same order as the list.
				int row = grid.getTable().getSelectedRow();
				if(row>=0)
					drawExchange(exchanges.get(row));
			}
			public void keyPressed(KeyEvent e) {}
			public void keyTyped(KeyEvent e) {}
		});
		
		grid.getTable().addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent event) {
				int row = grid.getTable().getSelectedRow();
				if(row>=0)
					drawExchange(exchanges.get(row));
			}
			public void mouseEntered(MouseEvent event) {}
			public void mouseExited(MouseEvent event) {}
			public void mousePressed(MouseEvent event) {}
			public void mouseReleased(MouseEvent event) {}
		});
	}
	
	@Override
	public void setLocale(ResourceBundle resources) {
		if(resources==null)
			return;
		
		lblDate.setText(resources.getString(RESOURCES[RESOURCES_date]));
		lblAccount_from.setText(resources.getString(RESOURCES[RESOURCES_account_from]));
		lblAccount_to.setText(resources.getString(RESOURCES[RESOURCES_account_to]));
		
		lblCurrency_from.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_currency_from]));
		lblCurrency_to.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_currency_to]));
		
		lblSumma_from.setText(resources.getString(RESOURCES[RESOURCES_summa_from]));
		lblSumma_to.setText(resources.getString(RESOURCES[RESOURCES_summa_to]));
		lblCommission.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_commission]));
		lblExchange.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_exchange]));
		lblNote.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_note]));

		lblFilter.setText(resources.getString(RESOURCES[RESOURCES_fltr]));
		lblFilter_account_from.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_account_from]));
		lblFilter_account_to.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_account_to]));
		lblFilter_from.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_fltr_dt1]));
		lblFilter_to.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_fltr_dt2]));
		
		btnFilter_on.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_fltr_on]));
		btnFilter_off.setText("<html><span style=\"font-weight:normal\">"+resources.getString(RESOURCES[RESOURCES_fltr_off]));
		
		btnAdd.setText("<html><span style=\"font-weight:normal\">"+resources.getString("btnAdd"));
		btnSave.setText("<html><span style=\"font-weight:normal\">"+resources.getString("btnSave"));
		btnDelete.setText("<html><span style=\"font-weight:normal\">"+resources.getString("btnDelete"));
		
		// преобразование ResourceBundle в свойства для передачи в grid
		Properties props = convertResourceBundleToProperties(resources);
		
		IResources rsc = new ResourcesImpl();
		// The locale used for the grid and date pickers comes from a new ResourcesImpl, not from
		// the bundle passed in.
		locale = rsc.getLocale();
		
		grid.setLocale(locale,props);
		
		dtDate.setLocale(locale);
		dtDate_from.setLocale(locale);
		dtDate_to.setLocale(locale);
	}
	
	// вывод на экран объекта валютообменной операции
	protected void drawExchange(ItemExchange exchange){
		if(exchange!=null){
			// дата операции
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(exchange.getDate());
			int year = calendar.get(Calendar.YEAR);
			// Calendar months are zero-based (March gives 2) and are passed unchanged to the
			// model's setDate, which uses the same numbering.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			dtDate.getModel().setDate(year, month, day);
			dtDate.getModel().setSelected(true);

			//счет и валюта
			
			for(int i=0;i<accounts.size();i++)
				if(accounts.get(i).getId()==exchange.getAccount_from_id()){
					cbAccount_from.setSelectedIndex(i+1);
					break;
				}
			
			for(int i=0;i<accounts.size();i++)
				if(accounts.get(i).getId()==exchange.getAccount_to_id()){
					cbAccount_to.setSelectedIndex(i+1);
					break;
				}
			
			// Selecting the accounts above lets the listeners fill the currency fields, and the
			// two setText calls below then overwrite them with the currencies stored on the
			// record.
			fltSumma_from.setValue(exchange.getSumma_from());
			fltSumma_to.setValue(exchange.getSumma_to());
			fltExchange.setValue(exchange.getExchange());
			fltCommission.setValue(exchange.getCommission());
			tfCurrency_from.setText(exchange.getCurrency_from());
			tfCurrency_to.setText(exchange.getCurrency_to());

			// комментарий
			taNote.setText(exchange.getNote());
		}
		else{
			// очищаем поля записи
			dtDate.getModel().setValue(null); // date
			cbAccount_from.setSelectedIndex(0);
			cbAccount_to.setSelectedIndex(0);
			tfCurrency_from.setText("");
			tfCurrency_to.setText("");
			fltSumma_from.setValue(null);
			fltSumma_to.setValue(null);
			fltExchange.setValue(null);
			fltCommission.setValue(null);

			taNote.setText("");
		}
	}
	
	// Проверка на непустоту
	protected boolean isEmptyAnyField(ItemExchange exchange){
		String date = null;
		if(dtDate.getModel().getValue()!=null)
			date = ""+dtDate.getModel().getValue().toString();

		String summa_from = null;
		String summa_to = null;
		if(fltSumma_from.getValue()!=null)
			summa_from = String.valueOf(fltSumma_from.getValue());
		if(fltSumma_to.getValue()!=null)
			summa_to = String.valueOf(fltSumma_to.getValue());
			
		return isEmpty(RESOURCES[RESOURCES_date], date)||
				isEmpty(RESOURCES[RESOURCES_account_from], exchange.getAccount_from())||
				isEmpty(RESOURCES[RESOURCES_account_to], exchange.getAccount_to())||
				isEmpty(RESOURCES[RESOURCES_summa_from], summa_from)||
				isEmpty(RESOURCES[RESOURCES_summa_to], summa_to)
				;
	}	
	
	// проверка валют исходного и целевого счетов
	protected boolean checkAccountsCurrencies(ItemExchange exchange){
		boolean result = false;
		
		Account account_from = null;
		Account account_to = null;
		for(int i=0; i<accounts.size();i++){
			if(exchange.getAccount_from_id()==accounts.get(i).getId())
				account_from=accounts.get(i);
			else if(exchange.getAccount_to_id()==accounts.get(i).getId())
				account_to=accounts.get(i);
			if(account_from!=null && account_to!=null){
				result = (account_from.getCurrency_id()!=account_to.getCurrency_id());
				break;
			}
		}
		if(!result){
			String title = "error";
			String text = RESOURCES_currency_diff;
			if(resources!=null){
				title = resources.getString(title);
				text = resources.getString(text);
			}
			dialogMessage(null,JOptionPane.ERROR_MESSAGE,title,text);
		}
		return result;
	}
	
	// Хватает ли свободного остатка на счете, если были изменения по операции обмена валют
	private boolean checkSaldo(int account_id, Date date_old, Date date_new, double summa_old, double summa_new, boolean from){
		boolean result = true; // не выявлено отрицательного остатка
		
		double summ_diff = summa_new-summa_old;
		int date_diff = compareDate(date_new, date_old);
		
		// A source moved earlier is checked for its whole new sum at the new date. A target moved
		// earlier gains money sooner, so no balance check runs for it in this branch.
		if(date_diff<0){ // новая дата раньше прежней
			if(from)
				result = checkSaldo(account_id, date_new, summa_new);
		}
		else if(date_diff>=0){ // новая дата позже или равна прежней
			if(from && summ_diff>0)
				result = checkSaldo(account_id, date_new, summ_diff); // дополнительное снятие
			else if(!from && summ_diff<0)
				result = checkSaldo(account_id, date_new, summ_diff*-1); // уменьшают поступление
			// moved to a later date, the target lacks the whole old sum from the old date
			if(result && !from && date_diff>0)
				result = checkSaldo(account_id, date_old, summa_old);
		}
		// The balance result is returned before the monthly stage, so a failed balance check skips
		// the monthly limit checks.
		if(!result)
			return result;
		
		// The monthly limit is checked only for the extra withdrawal or the reduced credit; a
		// non-null date from checkMonthlyAccountSaldo means a month where the limit is broken. A
		// source moved to an earlier date lacks the whole new sum in the months up to the old date,
		// a target moved to a later date the whole old sum in the months up to the new date.
		if(from && date_diff<0)
			result = checkMonthlySaldo(account_id, date_new, summa_new, date_old, summ_diff);
		else if(!from && date_diff>0)
			result = checkMonthlySaldo(account_id, date_old, summa_old, date_new, summ_diff*-1);
		else if(result && from && summ_diff>0){ // дополнительное снятие - проверка помесячного ограничения
			Date date = checkMonthlyAccountSaldo(account_id, date_new, summ_diff);
			result = (date==null);
		}
		else if(result && !from && summ_diff<0){ // уменьшают поступление - проверка помесячного ограничения
			Date date = checkMonthlyAccountSaldo(account_id, date_new, summ_diff*-1);
			result = (date==null);
		}
		
		return result;
	}
	
	// Изменился ли свободный остаток на счете в данный момент, если были изменения по операции обмена валют
	private boolean checkAccountSaldo(ItemExchange exchange_old, ItemExchange exchange_new, boolean from){
		Date date_old = exchange_old.getDate();
		Date date_new = exchange_new.getDate();
		int account_id;
		double summa_old;
		double summa_new;
		if(from){
			account_id = exchange_old.getAccount_from_id();
			summa_old = exchange_old.getSumma_from()+exchange_old.getCommission();
			summa_new = exchange_new.getSumma_from()+exchange_new.getCommission();
			// a new source account is checked as for a new exchange
			if(exchange_new.getAccount_from_id()!=account_id)
				return checkSaldo(exchange_new.getAccount_from_id(), date_new, summa_new) &&
						checkMonthlyAccountSaldo(exchange_new.getAccount_from_id(), date_new, summa_new)==null;
		}
		else{
			account_id = exchange_old.getAccount_to_id();
			summa_old = exchange_old.getSumma_to();
			summa_new = exchange_new.getSumma_to();
			// an old target account is left as for a deleted exchange
			if(exchange_new.getAccount_to_id()!=account_id)
				return checkSaldo(account_id, date_old, summa_old) &&
						checkMonthlyAccountSaldo(account_id, date_old, summa_old)==null;
		}
		return checkSaldo(account_id, date_old, date_new, summa_old, summa_new, from);
	}
	
	/**
	 * Checks both accounts with the one-argument base method; the && skips the target when the
	 * source fails, and a single error dialog covers either failure.
	 */
	protected boolean checkAccountDate(ItemExchange exchange){
		boolean result = checkAccountDate(exchange.getAccount_from_id()) &&
				checkAccountDate(exchange.getAccount_to_id());
		
		if(!result){
			String title = "error";
			String text = "err.account.opening";
			if(resources!=null){
				title = resources.getString(title);
				text = resources.getString(text);
			}
			dialogMessage(null,JOptionPane.ERROR_MESSAGE,title,text);
		}
		return result;
	}
	
	/**
	 * Copies the form into the given record. A blank combo entry leaves that side's account, name
	 * and currency fields as they were. Empty numeric fields become 0.0, and a note that is blank
	 * after trimming becomes null.
	 */
	protected void updateItemExchange(ItemExchange exchange){
		exchange.setDate((Date) dtDate.getModel().getValue()); // дата операции обмена валют
		
		// исходный счет
		if(cbAccount_from.getSelectedIndex()>0){
			Reference ref = (Reference)cbAccount_from.getSelectedItem();
			exchange.setAccount_from_id(ref.getId());
			exchange.setAccount_from(ref.getName());
			Account account = accounts.get(cbAccount_from.getSelectedIndex()-1);
			exchange.setCurrency_from(account.getCurrency());
			exchange.setCurrency_from_id(account.getCurrency_id());
		}
		
		// целевой счет
		if(cbAccount_to.getSelectedIndex()>0){
			Reference ref = (Reference)cbAccount_to.getSelectedItem();
			exchange.setAccount_to_id(ref.getId());
			exchange.setAccount_to(ref.getName());
			Account account = accounts.get(cbAccount_to.getSelectedIndex()-1);
			exchange.setCurrency_to(account.getCurrency());
			exchange.setCurrency_to_id(account.getCurrency_id());
		}
		
		// сумма исходного счета		
		if(fltSumma_from.getValue()!=null)
			exchange.setSumma_from(fltSumma_from.getValue());
		else
			exchange.setSumma_from(0.0);
		
		// сумма целевого счета		
		if(fltSumma_to.getValue()!=null)
			exchange.setSumma_to(fltSumma_to.getValue());
		else
			exchange.setSumma_to(0.0);
		
		// комиссия		
		if(fltCommission.getValue()!=null)
			exchange.setCommission(fltCommission.getValue());
		else
			exchange.setCommission(0.0);
		
		// обменный курс
		if(fltExchange.getValue()!=null)
			exchange.setExchange(fltExchange.getValue());
		else
			exchange.setExchange(0.0);

		// заметка
		if(taNote.getText().trim().length()>0)
			exchange.setNote(taNote.getText().trim());
		else
			exchange.setNote(null);
	}
	
	/**
	 * Reloads only when a connection exists and is connected. Accounts are loaded before the
	 * combos are refilled, since combo positions are derived from the account list, and exchanges
	 * are loaded last.
	 */
	public void changeConnect() {
		Connect connect = getConnect();
		if(connect!=null && connect.isConnected()){
			loadActiveAccounts();
			loadActiveCategories();
			loadRecordComponents();
			loadFilterComponents();
			loadExchanges();
		}
	}
	
	// Загрузка текущих операций по обмену валют
	protected void loadExchanges(){
		Connect connect = new DAOImpl().getConnect();
		IncomexDAO idao = createIncomexDAO();

		String condition = null;
		if(filter!=null && filter.getWhere()!=null && filter.getWhere().length()>0)
			condition = filter.getWhere();
		
		if(exchanges!=null && exchanges.size()>0)
			exchanges.clear();
		
		int count = 0;
		
		pageconf.setRecords_max(count);
		int pages = (count/RECORDS_ON_PAGE) + 1;
		pageconf.setPages(pages);
		pageconf.setPage(1);
		pageconf.setPage_records(RECORDS_ON_PAGE);
		
		exchanges = idao.loadItemExchanges(connect, condition, locale.getLanguage(), pageconf, true);
		grid.addRecords(idao.exchanges2Objects(exchanges));
	}
	
	/**
	 * Adds a new exchange from the form, with id -1 on the record before saving. The amount
	 * checked on the source is the sum plus commission, e.g. 100 plus 1.5 gives 101.5, first as a
	 * balance at the exchange date and then against the monthly limit. On success the record is
	 * put at the top of both the list and the grid, and row 0 is selected.
	 */
	private void addExchange() {
		ItemExchange record = new ItemExchange();
		record.setId(-1);
		updateItemExchange(record);

		Connect connect = new DAOImpl().getConnect();
		IncomexDAO idao = createIncomexDAO();

		// сумма списания с исходного счета вместе с комиссией
		double summa = record.getSumma_from()+record.getCommission();
		
		// Validation runs in this order: required fields, opening dates, then distinct currencies.
		// Each shows its own error dialog, and the evaluation stops at the first failure.
		if(isEmptyAnyField(record)||!checkAccountDate(record)||!checkAccountsCurrencies(record))
			return;

		// хватает ли средств на счете
		if(!checkSaldo(record.getAccount_from_id(), record.getDate(), summa)){
			showDialogSmallMoney();
			return;
		}
		
		// проверка по месячному лимиту
		Date date = checkMonthlyAccountSaldo(record.getAccount_from_id(), record.getDate(), summa);
		if(date!=null){
			showDialogSmallMoney();
			return;
		}

		// A null result from addExchange is treated as a failed write, and the list and grid are
		// left unchanged.
		if(idao.addExchange(connect,record)!=null){ // записать проводку
			if(exchanges==null)
				exchanges = new ArrayList<ItemExchange>();
			
			exchanges.add(0,record);
			grid.addRecord(0, idao.exchange2Objects(record));
			grid.getTable().getSelectionModel().clearSelection();
			grid.getTable().getSelectionModel().setSelectionInterval(0, 0);
			
			showMessage("saving", "saved");
		}
		else
			transFailed();
	}
	
	// Обновляет текущую запись
	private void updateExchange(){
		int row = grid.getTable().getSelectedRow();
		if(row==-1)
			return;

		Connect connect = new DAOImpl().getConnect();
		IncomexDAO idao = createIncomexDAO();

		ItemExchange record = exchanges.get(row);
		ItemExchange temp = new ItemExchange();
		temp.setId(record.getId());
		updateItemExchange(temp);
		
		// проверить, заполнены ли обязательные поля
		if(isEmptyAnyField(temp))
			return;

		// проверить даты открытия / закрытия
		if(!checkAccountDate(temp))
			return;
		
		// проверить валюты счетов
		if(!checkAccountsCurrencies(temp))
			return;

		// проверить остатки исходного и целевого счетов
		if(!checkAccountSaldo(record,temp,true)||!checkAccountSaldo(record,temp,false)){
			showDialogSmallMoney();
			return;
		}
		
		// проверка изменений отдельно по каждому параметру
		boolean changed_account_from = temp.getAccount_from_id()!=record.getAccount_from_id();
		boolean changed_account_to = temp.getAccount_to_id()!=record.getAccount_to_id();
		// Amounts are compared after truncating to whole hundredths, so 12.341 and 12.349 both
		// give 1234 and do not count as a change.
		boolean changed_summa_from = ((int)(temp.getSumma_from()*100))!=((int)(record.getSumma_from()*100));
		boolean changed_summa_to = ((int)(temp.getSumma_to()*100))!=((int)(record.getSumma_to()*100));
		boolean changed_commission = ((int)(temp.getCommission()*100))!=((int)(record.getCommission()*100));
		// isEmptyAnyField has already rejected a missing date, so both dates are non-null here.
		boolean changed_data = temp.getDate().getTime()!=record.getDate().getTime();
		
		// режим обновления записи
		boolean update_total = changed_account_from || changed_account_to ||
				changed_summa_from || changed_summa_to || changed_commission;
		int update_mode = -1;
		
		if(update_total)
			update_mode = 1;
		
		if(update_mode==-1 && changed_data){ // были ли изменения в дате проведения операции
			// принадлежат ли к одному месяцу старая и новая даты
			if(isYearMonthEquals(record.getDate(),temp.getDate()))
				update_mode=0;
			else
				update_mode=1;
		}
		
		// обновить проводку обмена валют
		if(idao.updateExchange(connect,temp,record,update_mode)){
			// After the database update succeeds, the form values are copied into the listed
			// record and its grid row is redrawn.
			updateItemExchange(record);
			grid.updateRecord(row, idao.exchange2Objects(record));
			grid.getTable().getSelectionModel().setSelectionInterval(row,row);
			showMessage("updating", "updated");
		}
		else
			transFailed();
	}
	
	/**
	 * Deleting removes the credit to the target, so the target must cover summa_to at the exchange
	 * date and within its monthly limit. Both checks run before the confirmation dialog, and the
	 * row is removed from the list and the grid only after the DAO delete succeeds.
	 */
	private void deleteExchange(){
		if(exchanges==null || exchanges.size()==0 || grid.getTable().getSelectedRow()==-1)
			return;

		Connect connect = new DAOImpl().getConnect();
		IncomexDAO idao = createIncomexDAO();

		ItemExchange record = exchanges.get(grid.getTable().getSelectedRow());
		
		// хватает ли средств на целевом счете для возврата обмена валют
		if(!checkSaldo(record.getAccount_to_id(), record.getDate(), record.getSumma_to())){
			showDialogSmallMoney();
			return;
		}
		
		// проверка помесячного ограничения
		Date date = checkMonthlyAccountSaldo(record.getAccount_to_id(), record.getDate(), record.getSumma_to());
		if(date!=null){
			showDialogSmallMoney();
			return;
		}

		if(!confirmDelete())
			return;

		if(idao.deleteExchange(connect, record)){
			exchanges.remove(record);
			grid.delRecord(grid.getTable().getSelectedRow());
			drawExchange(null);
			showMessage("deleting", "deleted");
		}
		else
			transFailed();
	}
	
	/**
	 * Reloads the current page (pageconf.getPage()) with the active condition and clears the form,
	 * so no stale row remains displayed after a page turn.
	 */
	protected void reloadExchanges(){
		Connect connect = new DAOImpl().getConnect();
		IncomexDAO idao = createIncomexDAO();

		String condition = null;
		if(filter!=null && filter.getWhere()!=null && filter.getWhere().length()>0)
			condition = filter.getWhere();
		
		int row = grid.getTable().getSelectedRow();
		grid.getTable().getSelectionModel().setSelectionInterval(row, row);
		drawExchange(null);
		
		exchanges = idao.loadItemExchanges(connect, condition, locale.getLanguage(), pageconf, false);
		grid.addRecords(idao.exchanges2Objects(exchanges));
	}
	
	@Override
	public void selectFirst() {
		if(pageconf.getPage()==1)
			return;
		pageconf.setPage(1);
		reloadExchanges();
	}

	@Override
	public void selectPrev() {
		if(pageconf.getPage()==1)
			return;
		pageconf.setPage(pageconf.getPage()-1);
		reloadExchanges();
	}

	@Override
	public void selectNext() {
		if(pageconf.getPage()==pageconf.getPages())
			return;
		pageconf.setPage(pageconf.getPage()+1);
		reloadExchanges();
	}

	@Override
	public void selectLast() {
		if(pageconf.getPage()==pageconf.getPages())
			return;
		pageconf.setPage(pageconf.getPages());
		reloadExchanges();
	}
	
	@Override
	public void selectPage(int page) {
		if(page>=1 && page<=pageconf.getPages() && pageconf.getPage()!=page){
			pageconf.setPage(page);
			reloadExchanges();
		}
	}
	
	@Override
	protected void restoreComponentsValue() {
		restoreComponentsValue(dtDate_from, JFormattedTextField.class.getSimpleName(), dtDate_from.getJFormattedTextField().getName());
		restoreComponentsValue(dtDate_to, JFormattedTextField.class.getSimpleName(), dtDate_to.getJFormattedTextField().getName());
		restoreComponentsValue(cbFilter_account_from, cbFilter_account_from.getClass().getSimpleName(), cbFilter_account_from.getName());
		restoreComponentsValue(cbFilter_account_to, cbFilter_account_to.getClass().getSimpleName(), cbFilter_account_to.getName());
		
		// Once the filter combos hold items the blank entry is selected, so getSelectedItem is not
		// null and filterOn runs. With blank entries and no dates it sets both account ids to -1
		// and both dates to null.
		if(cbFilter_account_from.getSelectedItem()==null && cbFilter_account_to.getSelectedItem()==null
				&& dtDate_from.getModel().getValue()==null && dtDate_to.getModel().getValue()==null ){
			loadExchanges(); // все операции
		}
		else{
			filterOn(); // загружаем только те проводки, которые должны быть
		}

		// текущая страница данных грида
		ComponentParams cp = extractComponentParams(Paginator.class.getSimpleName(), "tblIncomes");
		if(cp!=null){
			int page = 1;
			try{
				// A saved page value that is not a number is ignored, leaving page 1; page 1
				// itself needs no reload.
				page = Integer.valueOf(cp.getValue());
				if(page>1)
					selectPage(page);
			}
			catch(Exception e){}
		}

		restoreComponentsValue(grid.getTable(), grid.getTable().getClass().getSimpleName(), "tblIncomes");
		
		restoreComponentsValue(cbAccount_from, cbAccount_from.getClass().getSimpleName(), cbAccount_from.getName());
		restoreComponentsValue(cbAccount_to, cbAccount_to.getClass().getSimpleName(), cbAccount_to.getName());

		restoreComponentsValue(fltSumma_from, fltSumma_from.getClass().getSimpleName(), fltSumma_from.getName());
		restoreComponentsValue(fltSumma_to, fltSumma_to.getClass().getSimpleName(), fltSumma_to.getName());
		restoreComponentsValue(taNote, taNote.getClass().getSimpleName(), taNote.getName());
		restoreComponentsValue(fltExchange, fltExchange.getClass().getSimpleName(), fltExchange.getName());
		restoreComponentsValue(fltCommission, fltCommission.getClass().getSimpleName(), fltCommission.getName());
		restoreComponentsValue(dtDate, JFormattedTextField.class.getSimpleName(), dtDate.getJFormattedTextField().getName());
	}
}
