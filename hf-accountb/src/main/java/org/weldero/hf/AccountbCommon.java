/*
 * Builds the shared Swing screen for editing accounts: a split pane with an account grid on the
 * left and a record form with Add, Save and Delete buttons on the right. The subclass sets the
 * account type through setAccountType, which the constructor calls first; the constructor then
 * loads the locale, the resource bundle and the date format. loadLists fills the accounts and
 * currencies lists through AccountbDAO, and changeConnect reloads them and refills the grid and
 * currency combo. Grid row i and accounts index i must stay aligned, because row clicks, edits and
 * deletes look up accounts by the selected row. Bank, condition and kind fields stay null here,
 * and each use checks tfBank or lblBank before touching them.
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
import javax.swing.JCheckBox;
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
import javax.swing.border.EtchedBorder;

import org.weldero.db.DAOImpl;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.Account;
import org.weldero.hf.data.Currency;
import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.ComponentParams;
import org.weldero.universal.JBCommon;
import org.weldero.universal.Reference;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.grid.Grid;
import org.weldero.widgets.grid.IGrid;
import org.jdatepicker.DateLabelFormatter;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;
import org.osgi.framework.BundleContext;

/**
 * Subclasses supply setAccountType; createGUI builds the screen, and the record actions read the
 * form through updateAccount(Account), check it, call AccountbDAO, then update the accounts list
 * and grid in step.
 */
public abstract class AccountbCommon extends JBCommon implements IWidgetsConstants {

    /**
     * Used only for logMessage after a successful add, update or delete; while it is null nothing
     * is logged.
     */
    protected AccountbActivator activator = null;

    protected AccountbDialog jdialog = null;
    protected AccountbPanel jpanel = null;

    protected JPanel panel = null;

    /**
     * setLocale uses this label as its switch: the bank, condition and kind labels and the kind
     * combo are relocalized only when it is non-null, so a subclass that sets it must also set
     * lblCondition, lblAccountKind and cbAccountKind.
     */
    protected JLabel lblBank = null;
    protected JLabel lblCondition = null; // условия по счёту
    protected JLabel lblAccount = null;
    protected JLabel lblCurrency  = null;
    protected JLabel lblNote  = null;
    protected JLabel lblOpening  = null;
    protected JLabel lblAccountKind = null;

    /**
     * When null, drawAccount, updateAccount(Account) and isEmptyAnyField skip the bank, condition
     * and kind fields entirely.
     */
    protected JTextField tfBank = null;
    protected JTextField tfName = null;
    protected JComboBox<Reference> cbCurrencies = null;
    protected JTextArea taNote = null;
    protected JTextArea taCondition = null;
    protected JDatePickerImpl dtOpening = null;

    protected JCheckBox chkActive = null;

    protected JComboBox<Reference> cbAccountKind = null;

    protected final Font FONT_arial12 = new Font("Arial", Font.PLAIN, 12);

    /**
     * These names are given to components with setName and passed to restoreComponentsValue, so a
     * saved value is matched to its component by name.
     */
    protected final String COMP_NAME_bank = "tfBank";
    protected final String COMP_NAME_name = "tfName";
    protected final String COMP_NAME_summa = "fltSumma";
    protected final String COMP_NAME_currencies = "cbCurrencies";
    protected final String COMP_NAME_note = "taNote";
    protected final String COMP_NAME_condition = "taCondition";
    protected final String COMP_NAME_opening = "dtOpening";
    protected final String COMP_NAME_active = "chkActive";
    protected final String COMP_NAME_accountKind = "cbAccountKind";

    protected final String TAG_value = "value";

    protected JButton btnAdd = null;
    protected JButton btnSave = null;
    protected JButton btnDelete = null;

    /**
     * Index i matches grid row i; recordAccount appends to both, and deleteAccount removes from
     * both, to keep that alignment.
     */
    protected List<Account> accounts = null; // счета
    protected List<Currency> currencies = null; // валюты

    // Таблица
    protected IGrid grid = null;
    protected final String TABLE_accounts = "tblAccounts";
    /**
     * The five column arrays are parallel, one entry per grid column; columnNames holds resource
     * keys that grid.setLocale translates.
     */
    protected final Class<?>[] columnClass = {String.class, String.class, String.class, String.class, Boolean.class};
    protected final String[] columnNames = {"grid.opening", "label.account", "label.currency", "label.note", "label.active"};
    protected final Integer[] columnAlign = {SwingConstants.CENTER, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.CENTER};
    /**
     * The array is final but its entries are overwritten in createGrid by saved widths when their
     * count matches the column count.
     */
    protected final int[] COLUMN_width = {80, 90, 90, 120, 90};

    // Ресурсы
    protected ResourceBundle resources = null;
    /**
     * Indexes into RESOURCES; createItemPanel first shows the raw key as label text, and setLocale
     * later replaces it with the bundle string for that key.
     */
    protected final int RESOURCES_account = 0;
    protected final int RESOURCES_summa = 1;
    protected final int RESOURCES_currency = 2;
    protected final int RESOURCES_note = 3;
    protected final int RESOURCES_date_opening = 4;
    protected final int RESOURCES_active = 5;
    protected final int RESOURCES_bank = 6;
    protected final int RESOURCES_account_cond = 7;
    protected final int RESOURCES_account_kind = 8;
    protected final String[] RESOURCES = {"label.account", "label.summa", "label.currency", "label.note",
    		"label.opening", "label.active" , "label.bank", "account.cond", "account.kind"};
    protected final String RESOURCES_yes = "btn.yes";
    protected final String RESOURCES_no = "btn.no";
    protected final String RESOURCES_error = "error";
    protected final String RESOURCES_trans = "err.trans";
    protected final String RESOURCES_unpossible = "err.unpossible";
    protected final String RESOURCES_empty = "err.empty";
    protected final String RESOURCES_doubled_field = "err.doubled";
    protected final String RESOURCES_saving = "saving";
    protected final String RESOURCES_saved = "saved";
    protected final String RESOURCES_updating = "updating";
    protected final String RESOURCES_updated = "updated";
    protected final String RESOURCES_deleting = "deleting";
    protected final String RESOURCES_deleted = "deleted";
    protected final String RESOURCES_delete = "delete";
    protected final String RESOURCES_used = "account.used";
    protected final String RESOURCES_doubled_account = "err.account.doubled";

    private final String PREFFIX_account = "account.";
    /**
     * Kind combo index i+1 holds kind i because index 0 is an empty placeholder; the stored kind
     * is the text after "account.", e.g. "account.card" is stored as "card".
     */
    protected final String[] RESOURCES_account_kinds = { 
    		PREFFIX_account + "current", PREFFIX_account + "card", PREFFIX_account + "deposit",
    };

    // Тип счёта
    protected String ACCOUNT_type = null;

    /**
     * Width kept for the right-hand record pane: the divider starts at panel width minus 400, e.g.
     * a 1000-pixel panel puts it at 600 unless a saved position overrides it.
     */
    protected final int DIVIDER_width = 400;
    // Формат отображения даты
    protected String DATE_FORMAT = "dd.MM.yyyy";
    /**
     * Only these patterns are accepted; checkDateFormat compares the configured value with them
     * ignoring case.
     */
    private String[] DATE_FORMAT_variants = {
    		"dd.MM.yyyy", "yyyy.MM.dd", "dd-MM-yyyy", "yyyy-MM-dd", "dd MMM yyyy",
    };

    protected final String RESOURCES_add = "btnAdd";
    protected final String RESOURCES_save = "btnSave";
    protected final String RESOURCES_del = "btnDelete";

    // LOG

    protected final String LOG_MSG_insert = "New record in the table '%s' (%s) was added";
    /**
     * Each log message gets the real table name and "id, name" of the record.
     */
    protected final String LOG_MSG_update = "Record in the table '%s' (%s) was updated";
    protected final String LOG_MSG_delete = "Record in the table '%s' (%s) was removed";

    // Реализуется в дочернем классе
    protected abstract void setAccountType(); // задать тип счёта
    /**
     * setAccountType is called before the subclass's own field initializers run, as Java runs the
     * superclass constructor first, so it must not rely on subclass fields.
     */
    public AccountbCommon(BundleContext context) {
        super(context);
        setAccountType();
        IResources rsc = new ResourcesImpl();
        locale = rsc.getLocale();
        resources = ResourceBundle.getBundle("properties/props", locale);
        // Проверка формата даты
 		checkDateFormat(rsc.getIniParam("date.format"));
	}

	/**
	 * Two separate reads; each keeps its previous list when no connection is available.
	 */
	public void loadLists() { // прочитать списки
		loadAccounts();  // Считываем данные
		loadCurrencies();  // Считываем данные
	}

	// Проверка формата даты
	 private void checkDateFormat(String date_format) {
		 // A case-insensitive match keeps the list's own spelling, e.g. "YYYY-MM-DD" becomes
		 // "yyyy-MM-dd"; a null or unknown value matches nothing and falls back to "dd.MM.yyyy".
		 int idx = -1;
		 for (int i=0; i < DATE_FORMAT_variants.length; i++) {
			 String variant = DATE_FORMAT_variants[i];
			 if ( variant.equalsIgnoreCase(date_format) ) {
				 idx = i;
				 break;
			 }
		 } // for
		 if (idx >= 0) {
			 DATE_FORMAT = DATE_FORMAT_variants[idx]; // из списка
		 }
		 else {
			 DATE_FORMAT = DATE_FORMAT_variants[0];
		 }		
	 }

    public void setBundleContext(final BundleContext context) {
        this.context = context;
    }

    /**
     * Stores the owning dialog and panel.
     */
    public void setParent(AccountbDialog jdialog, AccountbPanel jpanel) {
        this.jdialog = jdialog;
        this.jpanel = jpanel;
    }

    public void setActivator(AccountbActivator activator) {
        this.activator = activator;
    }

    /**
     * Rereads the locale and bundle so the screen uses the current language, then builds split
     * pane, grid, record panel and buttons in that order before placing the split pane in the
     * given panel.
     */
    protected void createGUI(final JPanel panel) {
    	IResources rsc = new ResourcesImpl();
        locale = rsc.getLocale();
        resources = ResourceBundle.getBundle("properties/props", locale);

        int div_pos = (int)(panel.getSize().getWidth() - DIVIDER_width);
        if (cparams != null && cparams.size() > 0) {
        	ComponentParams cp = null;
        	// Saved split pane parameters are looked up with the class simple name as both type
        	// and name, matching the name given to splitDesk just below.
        	cp = extractComponentParams(JSplitPane.class.getSimpleName(), JSplitPane.class.getSimpleName());
        	if (cp != null) {
        		div_pos = cp.getLocation();
        	}        	
        }

        // Создаём SplitPane
        createSplitDesk(div_pos); // sets the splitDesk object
        splitDesk.setName(JSplitPane.class.getSimpleName());
        splitDesk.setEnabled(true);

        // Список
        createGrid();

        // Панель записи
        JPanel pnlRecord = new JPanel(new BorderLayout());
        pnlRecord.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

        // Размещаем стороны сплит-панели
        splitDesk.setLeftComponent(grid.asWidget());
        // The right side is the record panel, filled by createItemPanel and createButtonsPanel
        // after it is attached.
        splitDesk.setRightComponent(pnlRecord);

        // Правая сторона
        createItemPanel(pnlRecord);

        // Кнопки
        pnlRecord.add(createButtonsPanel(), BorderLayout.SOUTH);

        panel.setLayout(new BorderLayout());
        panel.add(splitDesk,BorderLayout.CENTER);

        splitDesk.doLayout();
        splitDesk.setVisible(true);
    }

    /**
     * Creates the grid with fixed column types and header keys, applies saved widths if any, and
     * wires row clicks to drawAccount.
     */
    protected void createGrid() {
    	grid = new Grid(columnClass, columnNames);
        grid.getTable().setName(TABLE_accounts);
        grid.setColumnsAlign(columnAlign);
        grid.setReorderingAllowed(false);
        grid.drawTableHeaderRaised();

        if (cparams != null && cparams.size() > 0) {
        	ComponentParams cp = extractComponentParams(JTable.class.getSimpleName(), TABLE_accounts);
        	if (cp != null) {
        		String columns = cp.getColumns();
        		// Saved widths are one ";"-separated string, e.g. "80;120;90;120;60"; they are
        		// used only when there are exactly as many values as table columns.
        		String[] cols = columns.split(";");
        		if (grid.getTable().getColumnCount() == cols.length) {
        			try {
        				for (int i=0; i < cols.length; i++) {
        					// A non-numeric value ends the loop through the caught exception, with
        					// earlier values already copied into COLUMN_width.
        					COLUMN_width[i] = Integer.valueOf(cols[i]);
        				}
        			}
        			catch(Exception e) {}
        		}
        	}
        }

        grid.setColumnsWidth(COLUMN_width);

        // Выбор строки
        grid.getTable().addMouseListener(new MouseListener() {

		    @Override
		    public void mouseClicked(MouseEvent event) {
		    	// The selected row indexes accounts directly, so this depends on the grid and list
		    	// having the same order and size.
		    	int row = grid.getTable().getSelectedRow();
		        if (row >= 0) {
		        	drawAccount(accounts.get(row));
		        }
		    }

		    @Override public void mouseEntered(MouseEvent event) {}
		    @Override public void mouseExited(MouseEvent event) {}
		    @Override public void mousePressed(MouseEvent event) {}
		    @Override public void mouseReleased(MouseEvent event) {}
		});
    }

    /**
     * Labels start with raw resource keys until setLocale translates them; the date picker formats
     * dates with DATE_FORMAT; the currency combo is filled from the currencies already loaded.
     */
    public void createItemPanel(final JPanel pnlRecord) {

    	// Создаём компоненты
        lblAccount = new JLabel(RESOURCES[RESOURCES_account]);
        lblCurrency  = new JLabel(RESOURCES[RESOURCES_currency]);
        lblNote  = new JLabel(RESOURCES[RESOURCES_note]);
        lblOpening  = new JLabel(RESOURCES[RESOURCES_date_opening]);

        tfName = new JTextField(15);
        chkActive = new JCheckBox();

        cbCurrencies = new JComboBox<Reference>();
        cbCurrencies.setFont(FONT_arial12);
        cbCurrencies.setPreferredSize(new Dimension(112, 20));

        taNote = new JTextArea(5, 24); 
        taNote.setLineWrap(false);
        taNote.setWrapStyleWord(true);

        // Дата, свойства даты
        UtilDateModel model = new UtilDateModel();
        JDatePanelImpl datePanel = new JDatePanelImpl(model, getDatePanelText(locale));
        dtOpening = new JDatePickerImpl(datePanel, new DateLabelFormatter(DATE_FORMAT));
        dtOpening.getJFormattedTextField().setPreferredSize(new Dimension(145, 27));
        dtOpening.getJFormattedTextField().setSize(new Dimension(145, 27));
        dtOpening.getJFormattedTextField().setBackground(Color.WHITE); 

        tfName.setName(COMP_NAME_name);
        chkActive.setName(COMP_NAME_active);
        cbCurrencies.setName(COMP_NAME_currencies);
        taNote.setName(COMP_NAME_note);
        // The inner formatted text field of the picker carries the name, so restoreComponentsValue
        // looks it up as a JFormattedTextField.
        dtOpening.getJFormattedTextField().setName(COMP_NAME_opening);

        // Размещаем компоненты
        GridBagLayout layout = new GridBagLayout();
        JPanel pnl = new JPanel(layout);
        pnl.setLayout(layout);
        pnl.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        GridBagConstraints constraints = new GridBagConstraints();
        // GridBagLayout keeps a copy of the constraints on each add, so one object is reused, but
        // any value set stays in force for later adds.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5;
        constraints.insets = new Insets(3, 4, 3, 4);
        constraints.ipady = 6;
        constraints.gridy = 0;
        constraints.gridx = 0;
        pnl.add(lblAccount, constraints);
        constraints.gridx = 1;
        pnl.add(tfName, constraints);
        constraints.gridy = 1;
        constraints.gridx = 0;
        pnl.add(lblCurrency, constraints);
        constraints.gridx = 1;
        pnl.add(cbCurrencies, constraints);
        constraints.gridy = 2;
        constraints.gridx = 0;
        pnl.add(lblOpening, constraints);
        constraints.gridx = 1;
        pnl.add(dtOpening, constraints);
        constraints.gridy = 3;
        constraints.gridx = 0;  
        pnl.add(lblNote, constraints);
        constraints.gridy = 4;
        constraints.gridx = 0;  
        // The note area spans two columns and rows 4 to 6; gridwidth and gridheight stay set, so
        // the checkbox on row 7 spans the same.
        constraints.gridwidth = 2;
        constraints.gridheight = 3;
        pnl.add(new JScrollPane(taNote), constraints);
        constraints.gridy = 7;
        constraints.gridx = 0; 
        pnl.add(chkActive, constraints);

        pnlRecord.add(pnl,BorderLayout.NORTH);

        pnlRecord.doLayout();
        pnlRecord.repaint();

        // Данные
        showCurrencies();
        dtOpening.setTextEditable(true);
    }

    protected void showCurrencies() {
    	// The items of an earlier call go first, so a reload lists each currency once.
    	cbCurrencies.removeAllItems();
    	// With no currencies the combo stays empty; otherwise index 0 is a placeholder with id -1
    	// and an empty name, which isEmptyAnyField reports as a missing currency.
    	if (currencies != null && currencies.size() > 0) {
        	cbCurrencies.addItem(new Reference(-1,""));
        	for (int i=0; i < currencies.size(); i++) {
        		cbCurrencies.addItem(new Reference(currencies.get(i).getId(), currencies.get(i).getCharcode()));
        	}
        	// Index 1 holds the first currency, after the placeholder.
        	cbCurrencies.setSelectedIndex(1); 
        }
    }

    /**
     * The three buttons sit in a one-row grid inside a right-aligned flow panel, so they keep
     * their preferred size; each caption falls back to its key when no bundle is loaded.
     */
    protected JPanel createButtonsPanel() {
        pnlButtons = new JPanel(new GridLayout(1, 4, HGAP, 0));
        JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        flow.add(pnlButtons);

        String caption;
        if (resources != null) caption = resources.getString(RESOURCES_add);
        else caption = RESOURCES_add;
        // The HTML span makes the caption render in normal weight rather than bold.
        btnAdd = new JButton("<html><span style=\"font-weight:normal\">" + caption);
        btnAdd.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));

        if (resources != null) caption = resources.getString(RESOURCES_save);
        else caption = RESOURCES_save;
        btnSave = new JButton("<html><span style=\"font-weight:normal\">" + caption);
        btnSave.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));

        if (resources != null) caption = resources.getString(RESOURCES_del);
        else caption = RESOURCES_del;
        btnDelete = new JButton("<html><span style=\"font-weight:normal\">" + caption);
        btnDelete.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));

        // Add creates a new account, Save edits the selected one, and Delete removes the selected
        // one.
        btnAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordAccount();
            }
        });

        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateAccount(); 
            }
        });

        btnDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteAccount(); 
            }
        });

        pnlButtons.add(btnAdd);
        pnlButtons.add(btnSave);
        pnlButtons.add(btnDelete);

        return flow;
    }

    /*
     * После изменения локали входящим аргументом получаем новую локаль, ресурсы, свойства.
     * Из ресурсов сделать свойства, поданные дочерней таблице
     */
    public void setLocale(final ResourceBundle resources) {
        // Needs createGUI to have run first, since labels, buttons and grid are used without null
        // checks.
        if (resources == null) return;

        // Поля записи
        lblAccount.setText(resources.getString(RESOURCES[RESOURCES_account]));
        lblCurrency.setText(resources.getString(RESOURCES[RESOURCES_currency]));

        lblNote.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_note]));
        lblOpening.setText(resources.getString(RESOURCES[RESOURCES_date_opening]));
        chkActive.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_active]));

        btnAdd.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES_add));
        btnSave.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES_save));
        btnDelete.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES_del));

        if (lblBank != null) {
        	lblCondition.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_account_cond]));
        	lblAccountKind.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_account_kind]));
        	lblBank.setText(resources.getString(RESOURCES[RESOURCES_bank]));

        	// Вид счёта
        	if (cbAccountKind.getItemCount() > 0) cbAccountKind.removeAllItems();
        	cbAccountKind.addItem(new Reference(-1,""));
        	for (int i=0; i < RESOURCES_account_kinds.length; i++) {
        		cbAccountKind.addItem(new Reference(i, resources.getString(RESOURCES_account_kinds[i])));
        	}	
        }

        // Локализация таблицы
        Properties props = this.convertResourceBundleToProperties(resources);
        grid.setLocale(props); 
    }

    /**
     * A null account clears every field and selects the placeholders; otherwise fields are filled
     * from the account.
     */
    protected void drawAccount(final Account account) {
    	if (account == null) {
    		tfName.setText("");
            taNote.setText("");
            chkActive.setSelected(false);
            dtOpening.getModel().setValue(null);
            // Index 0 is the empty placeholder that showCurrencies adds first.
            if (cbCurrencies.getItemCount() > 0) cbCurrencies.setSelectedIndex(0);

            if (tfBank != null) {
            	tfBank.setText("");
            	taCondition.setText("");

            	if (cbAccountKind.getItemCount() > 0) cbAccountKind.setSelectedIndex(0);
            }
    	}
    	else {
    		tfName.setText(account.getName());
		    taNote.setText(account.getNote());
		    chkActive.setSelected(account.isActive());

		    // The opening date is split through Calendar; Calendar.MONTH is zero-based and goes to
		    // the date model unchanged.
		    Calendar calendar = Calendar.getInstance();
		    calendar.setTime(account.getOpening());
		    int year = calendar.get(Calendar.YEAR);
		    int month = calendar.get(Calendar.MONTH);
		    int day = calendar.get(Calendar.DAY_OF_MONTH);
		    dtOpening.getModel().setDate(year, month, day);
		    // Marking the model selected makes the picker show the date, and its getValue returns
		    // it later in updateAccount(Account) and isEmptyAnyField.
		    dtOpening.getModel().setSelected(true);

		    // Валюта
		    if (cbCurrencies.getItemCount() > 0) {
		    	for (int i=0; i < cbCurrencies.getItemCount(); i++) {
		    		// Matches by currency id; if no item matches, the previous selection stays.
		    		if (cbCurrencies.getItemAt(i).getId() == account.getCurrency_id()) {
		    			cbCurrencies.setSelectedIndex(i);
		    			break;
		    		} // if
		    	} // for
		    } // if

		    if (tfBank != null) {
			    // Банк
			    tfBank.setText(account.getBank());
			    taCondition.setText(account.getBank_cond());

			    // Вид счёта
			    if (cbAccountKind.getItemCount() > 0) {
			    	// E.g. kind "deposit" becomes "account.deposit", found at index 2, so combo
			    	// index 3 is selected after the placeholder.
			    	String kind = PREFFIX_account + account.getKind();
			    	for (int i=0; i < RESOURCES_account_kinds.length; i++) {
			    		if (RESOURCES_account_kinds[i].equalsIgnoreCase(kind)) {
			    			cbAccountKind.setSelectedIndex(i+1);
			    			break;
			    		}
			    	} // for
			    } // if 			    
		    } // if 
    	} // if
    }

    /**
     * Each DAO gets the current DATE_FORMAT, so dateToString in updateAccount uses the same
     * pattern as the picker.
     */
    protected AccountbDAO createAccountbDAO() {
    	AccountbDAO adao = new AccountbDAO();
		adao.DATE_FORMAT = DATE_FORMAT;
		return adao;
    }

    protected Connect getConnect() {
        IDAO dao = new DAOImpl();
        return dao.getConnect();
    }

    /**
     * Runs only with a live connection: reloads both lists, clears the form, refills the grid and
     * rebuilds the currency combo.
     */
    public void changeConnect() {
    	 Connect connect = getConnect();
         if (connect != null && connect.isConnected() == true) {
        	
             // Считываем данные
        	 loadLists();

             // Выводим счета в grid
        	 drawAccount(null);
             if (accounts != null && accounts.size() > 0) {
            	 AccountbDAO adao = createAccountbDAO();
            	 // The DAO converts each account into one grid row of five values in column order.
            	 Object[][] data = adao.accounts2Objects(accounts);
            	 grid.addRecords(data);
            }
             else {
            	 // An empty reload empties the grid too, so no row of the former list stays.
            	 grid.addRecords(null);
             }

             // Список валют
            showCurrencies();
        }
    }

    /**
     * Loads only accounts of ACCOUNT_type; without a connection the list keeps its previous value,
     * which may be null.
     */
    protected void loadAccounts() { // считать счета
    	Connect connect = new DAOImpl().getConnect();
        if (connect != null) {
            AccountbDAO adao = createAccountbDAO();
            accounts = adao.loadAccounts(connect, locale, ACCOUNT_type); // читаем данные
        }
    }

    protected void loadCurrencies()  { // считать валюты
    	Connect connect = new DAOImpl().getConnect();
        if (connect != null) {
            AccountbDAO adao = createAccountbDAO();
            currencies = adao.loadCurrencies(connect, locale); // читаем данные    	
        }
    }

    /**
     * Copies every bundle key and its string into a Properties object.
     */
    protected Properties convertResourceBundleToProperties(final ResourceBundle resource) {
		Properties properties = new Properties();
		Enumeration<String> keys =resource.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			properties.put(key, resource.getString(key));
		}
		return properties;
	}

    /**
     * Copies form values into the given record; the currency is stored as both id and code, and a
     * null selection gives id -1 and a null code.
     */
    protected void updateAccount(Account record) {
	       record.setName(tfName.getText());
	       record.setNote(taNote.getText());
	       record.setActive(chkActive.isSelected());
	       record.setOpening((Date) dtOpening.getModel().getValue());

	       // Валюта (в 2 видах)
	       Reference currency = (Reference)(cbCurrencies.getSelectedItem());
	       if (currency != null) {
	    	   record.setCurrency_id( currency.getId() );
	    	   record.setCurrency(currency.getName()); 
	       }
	       else {
	    	   record.setCurrency_id(-1);
		       record.setCurrency(null);
	       }

	       if (tfBank != null) {
		       record.setBank(tfBank.getText());
		       record.setBank_cond(taCondition.getText());

		       int idx = cbAccountKind.getSelectedIndex();
		       // Index 0 is the placeholder and -1 means no selection; in both cases the record's
		       // kind is left unchanged. E.g. index 2 maps to "account.card" and stores "card".
		       if (idx > 0) {
		    	   String tmp = RESOURCES_account_kinds[idx-1];
		    	   int pnt = tmp.indexOf(".");
		    	   record.setKind(RESOURCES_account_kinds[idx-1].substring(pnt+1));
		       }
	       } // if
    }

    /**
     * The literal keys match RESOURCES_deleting, RESOURCES_delete and the yes/no keys; without a
     * bundle they are shown as raw text.
     */
    protected boolean confirmDelete() {
    	String title = "deleting";
        String text = "delete";
        String yes = "btn.yes";
        String no = "btn.no";

        if (resources != null) {
        	title = resources.getString(title);
            text = resources.getString(text);
            yes = resources.getString(yes);
            no = resources.getString(no);
        }

        return dialogConfirm(null, title, text, yes, no);
    }

    // Счёт не мог быть удалён или изменён, т.к. связан с записями транзакций
    private boolean isRecordUsed(Connect connect, AccountbDAO adao, Account account) {
    	// Asks the DAO whether the account id appears in the transaction totals table, using the
    	// real table name it resolves; if so, shows an error and returns true.
    	boolean used = false;
		// имя таблицы
    	String table_name = adao.getTableName(connect, "jbt_hftranstotal");
    	if (adao.accountIsUsed(connect, table_name, account.getId())) {
    		String title = RESOURCES_error;
			String text1 = RESOURCES_unpossible;
			String text2 = RESOURCES_used; 

    		if (resources != null) {
    			title = resources.getString(title);
    			text1 = resources.getString(text1);
    			text2 = resources.getString(text2);
    		}
    		String text = text1 + " " + "\n" + text2;

    		JOptionPane.showMessageDialog(null, text,
    				title, JOptionPane.ERROR_MESSAGE);

    		used = true;
    	}
    	return used;
    }

    // Ошибка транзакции
    protected void transFailed() {
		// Adds the DAO's last exception text on a new line when there is any.
		String title = RESOURCES_error;
    	String text = RESOURCES_trans; 
    	if (resources != null) {
    		title = resources.getString(title);
    		text = resources.getString(text);
    	}

        IDAO dao = new DAOImpl();
        String error = dao.getExceptionText();
        if (error != null && error.length() > 0) {
        	text = text + "\n" + error; // уточняем причину ошибки
        }

		JOptionPane.showMessageDialog(null, text,
				title, JOptionPane.ERROR_MESSAGE);
    }

    protected void showMessage(String title, String text) {
		// Both arguments are resource keys; they are translated only when a bundle is loaded.
		if (resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}
        dialogMessage(null, JOptionPane.INFORMATION_MESSAGE,
                title, text);
    }

    // Сообщение о дублировании значения
    protected void showMessageDoubled(String field, boolean single) {
    	// With single set, the localized field name is formatted into the duplicate message;
    	// otherwise field itself becomes the message text, but only when a bundle is loaded.
    	String title = RESOURCES_error;
    	String text = RESOURCES_doubled_field; 
    	String fld;
    	if (resources != null) {
    		title = resources.getString(title);
    		if (single) {
    			text = resources.getString(text);
    			fld = resources.getString(field);
    			text = String.format(text, fld);
    		}
    		else {
    			text = field;
    		}
    	} // if

        dialogMessage(null, JOptionPane.ERROR_MESSAGE,
                title, text);
    }

    // Пусто ли поле?
    protected boolean isEmpty(String field, String value) {
    	// A null or whitespace-only value counts as empty, e.g. "   " gives true and shows an
    	// error naming the field, whose key is translated and formatted into the message.
    	boolean result = value == null || value.trim().length() == 0;
    	if (result) {
    		String title = RESOURCES_error;
    		String text = RESOURCES_empty;
    		if (resources != null) {
    			title = resources.getString(title);
    			text = resources.getString(text);
    			text = String.format(text, resources.getString(field));
    		}
    		dialogMessage(null, JOptionPane.ERROR_MESSAGE,
    				title, text);
    	}
    	return result;
    }

    // Проверка на пустые поля
    protected boolean isEmptyAnyField(Account record) {
    	// The date text only serves the empty check, since the model returns null when no date is
    	// selected.
    	String date = null;
    	if (dtOpening.getModel().getValue() != null) { 
    		date = "" +  dtOpening.getModel().getValue().toString();
    	}
    	Reference selected = (Reference)(cbCurrencies.getSelectedItem());
    	String currency = (selected != null) ? selected.getName() : null;

    	// The || chain stops at the first empty field, so the user sees at most one message.
    	boolean result = isEmpty(RESOURCES[RESOURCES_account], record.getName()) ||
    			isEmpty(RESOURCES[RESOURCES_currency], currency) ||
    			isEmpty(RESOURCES[RESOURCES_date_opening], date);

    	// The bank is checked only when the record carries a non-null bank, which
    	// updateAccount(Account) sets only when tfBank exists.
    	if (!result && record.getBank() != null) {
    		result =  isEmpty(RESOURCES[RESOURCES_bank], record.getBank());
    	}

    	return result;
    }

    // Ввод счёта
    public void recordAccount() {

    	// Формируем запись
    	Account record = new Account();
    	// Id -1 marks a new record; the same -1 is passed to isNameDoubled so no existing record
    	// is excluded from the name check.
    	record.setId(-1);
    	record.setType(ACCOUNT_type);
    	updateAccount(record);

    	Connect connect = new DAOImpl().getConnect();
    	AccountbDAO adao = createAccountbDAO();
    	if ( !isEmptyAnyField(record) ) {

    		// Есть ли запись с аналогичными данными?
        	if (adao.isNameDoubled(connect, record.getName(), -1)) { // ID записи = -1

        		showMessageDoubled(RESOURCES[RESOURCES_account], true);
        		return;
        	}

        	// A null result from addAccount means the insert failed; only on success are the list,
        	// grid and log updated.
        	if (adao.addAccount(connect, record) != null) {

        		// Обновляем системные списки
        		accounts.add(record);
        		// Built after addAccount, so it holds whatever id the record has after the insert.
        		String rec = record.getId() + "," + " " + record.getName(); // для Activator'а

        		// Добавляем в таблицу
        	    grid.addRecord(adao.account2Objects(record));
        		grid.getTable().getSelectionModel().clearSelection();
        		// The new record was appended to both list and grid, so its row is the last index,
        		// size minus one.
        		int row = accounts.size() - 1;
                grid.getTable().getSelectionModel().setSelectionInterval(row, row);

        	    if (activator != null) {
        			activator.logMessage(6,
        					String.format(LOG_MSG_insert, adao.getTableName(connect, TABLE_accounts),
        							rec));
        	    }
        	    // Ответ пользователю
        	    showMessage(RESOURCES_saving, RESOURCES_saved);

        	} // if addAccount != null
        	else { 
        		transFailed();
        	}

        } // if ( !isEmptyAnyField(record) )
    }

    // Редактирование параметров счёта
    public void updateAccount() {
    	// Проверить выбор записи в таблице
		if (grid.getTable().getSelectedRow() == -1) return;
		// The row is kept to refresh and reselect the same grid row after the update.
		int row = grid.getTable().getSelectedRow(); // запомнили

		Connect connect = new DAOImpl().getConnect();
		AccountbDAO adao = createAccountbDAO();
		Account record = accounts.get(grid.getTable().getSelectedRow());  // запись из справочника

		// Формируем временную запись
		Account temp = new Account();
		// The temporary record carries the form values with the stored id, so the cached record is
		// untouched until the database accepts the change.
		temp.setId(record.getId());
		updateAccount(temp);

		// Проверка на пустые поля и дублированные значения
    	if ( !isEmptyAnyField(temp) ) {

        	// Имя находили?
        	if (adao.isNameDoubled(connect, temp.getName(), temp.getId()) ) {

        		showMessageDoubled(RESOURCES[RESOURCES_account], true);
        		return;
        	}

        	// Если изменено значение даты (открытие), или изменена валюта счёта,
    		// проверить на возможность редактирования связанной записи в списке транзакций
    		String dt_temp = adao.dateToString(temp.getOpening());
			String dt_rec = adao.dateToString(record.getOpening());
    		// Dates are compared as strings in DATE_FORMAT, so only a change of the shown day
    		// counts; e.g. a currency id change from 3 to 5 also sets update_total.
    		boolean changed_data = !dt_temp.equalsIgnoreCase(dt_rec);
    		boolean changed_currency = (temp.getCurrency_id() != record.getCurrency_id());
    		boolean update_total = changed_data || changed_currency;
    		// A date or currency change is refused for an account already used in transactions;
    		// other edits go through.
    		if ( update_total && isRecordUsed(connect, adao, record) ) return;

    		// Собственно редактирование
        	temp = adao.updateAccount(connect, temp, update_total);

        	if (temp != null) {

        		// Only after a successful update is the cached record refilled from the form,
        		// keeping list and grid in step with the database.
        		updateAccount(record); // из полей формы

        		// Выводим в таблицу
        		grid.updateRecord(row, adao.account2Objects(record));
        		grid.getTable().getSelectionModel().setSelectionInterval(row, row);

        		if (activator != null) {
        				String rec = record.getId() + "," + " " + record.getName();
        				activator.logMessage(6,
        						String.format(LOG_MSG_update, adao.getTableName(connect, TABLE_accounts),
        								rec));
        		}
        		// Ответ пользователю
  	        	showMessage(RESOURCES_updating, RESOURCES_updated);

        	} // if temp != null (!)
        	else { 
        		transFailed();
        	}

    	} // if isEmptyAnyField

    }

    // Удаление счёта
    public void deleteAccount() {
    	// Проверить выбор записи в таблице
		if (grid.getTable().getSelectedRow() == -1) return;
		Connect connect = new DAOImpl().getConnect();
		AccountbDAO adao = createAccountbDAO();
		Account record = accounts.get(grid.getTable().getSelectedRow());
		if (isRecordUsed(connect, adao, record) ) return;
		if (confirmDelete() == false) return;

		// Удаляем из справочника (БД)
        boolean del = adao.deleteAccount(connect, record);

        if (del) {

        	// Устанавливаем список в первоначальное состояние
        	accounts.remove(record);
            // The list entry and the grid row at the same index are both removed, keeping them
            // aligned.
            grid.delRecord(grid.getTable().getSelectedRow());

            // Убираем из компонентов прежние значения
            drawAccount(null);

            String rec = record.getId() + "," + " " + record.getName();
            if (activator != null) {
            		activator.logMessage(6,
            				String.format(LOG_MSG_delete, adao.getTableName(connect, TABLE_accounts),
            						rec));
            }
            // Ответ пользователю
            showMessage(RESOURCES_deleting, RESOURCES_deleted);

        } // if del == true (!)
        else { 
        	transFailed();
        }

    }

 // Восстановить значения компонентов
 	protected void restoreComponentsValue() {
 		restoreComponentsValue(tfName, "JTextField", COMP_NAME_name);
 		restoreComponentsValue(taNote, "JTextArea", COMP_NAME_note);
 		restoreComponentsValue(chkActive, "JCheckBox", COMP_NAME_active);
 		restoreComponentsValue(cbCurrencies, "JComboBox", COMP_NAME_currencies);

 		restoreComponentsValue(dtOpening, JFormattedTextField.class.getSimpleName(), COMP_NAME_opening);

 		restoreComponentsValue(grid.getTable(), JTable.class.getSimpleName(), TABLE_accounts);
 	}

}
