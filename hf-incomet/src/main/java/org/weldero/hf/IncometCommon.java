/*
 * Manages the screen for money transfers between two accounts: a record editor, a filter panel and
 * a paged grid, with add, save and delete going through IncometDAO. Loaded transfers are kept in
 * transfers in grid row order, so a selected row index picks its ItemTransfer, and every account
 * combo holds a blank entry at index 0 and then the inherited accounts in order, so combo index i
 * maps to accounts.get(i - 1). Add and save first check required fields, account opening dates and
 * matching currencies; add, save and delete then check that the account losing money does not go
 * short, at the transfer date and month by month. createFilter has to run before createItemPanel,
 * which fills the filter combos it creates, and setLocale needs every panel built.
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
 * Fields such as accounts, filter, pageconf, grid, locale and resources are not declared in this
 * class and are used here as inherited state shared with the base screen.
 */
public class IncometCommon extends IncomebCommon implements IWidgetsConstants {
    
    /**
     * Holds the transfers shown on the current grid page in the same order as the table rows. The
     * key and mouse listeners and updateTransfer and deleteTransfer index it by the selected row.
     * addTransfer inserts at 0 to keep that match.
     */
    private List<ItemTransfer> transfers = null;
    
    private JLabel lblAccount_from = null;
    private JLabel lblAccount_to = null;
    private JLabel lblCommission = null;

    private JLabel lblFilter_account_from = null;
    private JLabel lblFilter_account_to = null;

    private JComboBox<Reference> cbAccount_from = null;
    private JComboBox<Reference> cbAccount_to = null;

    private DoubleField fltCommission = null;

    private JComboBox<Reference> cbFilter_account_from = null;
    private JComboBox<Reference> cbFilter_account_to = null;
    
    /**
     * Names given to the record components; restoreComponentsValue looks up saved values by
     * component name, so renaming one orphans its saved value.
     */
    private final String COMP_NAME_account_from = "cbAccount_from";
    private final String COMP_NAME_account_to = "cbAccount_to";
    private final String COMP_NAME_commission = "cbCommission";
    
    /**
     * Names for the filter combos, used the same way when the filter state is restored.
     */
    private final String COMP_FLTR_account_from = "cbFltrAcc_from";
    private final String COMP_FLTR_account_to = "cbFltrAcc_to";
    
    /**
     * Positions in RESOURCES below; each index must match the order of the keys in that array.
     */
    private final int RESOURCES_date = 0;
    private final int RESOURCES_account_from = 1;
    private final int RESOURCES_account_to = 2;
    private final int RESOURCES_commission = 3;
    private final int RESOURCES_summa = 4;
    private final int RESOURCES_currency = 5;
    private final int RESOURCES_note = 6;
    private final int RESOURCES_fltr = 7;
    private final int RESOURCES_fltr_on = 8;
    private final int RESOURCES_fltr_off = 9;
    private final int RESOURCES_fltr_dt1 = 10;
    private final int RESOURCES_fltr_dt2 = 11;
    
    /**
     * Resource keys. Labels and buttons are first built with these keys as their text, and
     * setLocale later replaces them with the translated strings.
     */
    private final String[] RESOURCES =
        {"label.date",
        "label.account.from",
        "label.account.to",
        "label.commission",
        "label.summa",
        "label.currency",
        "label.note",
        "label.filter",
        "btn.filter.on",
        "btn.filter.off",
        "label.date.from",
        "label.date.to",};

    /**
     * columnClass, columnNames, columnAlign and COLUMN_width describe the same five grid columns
     * by position, so they must keep the same length and order as transfers2Objects builds rows.
     */
    private final Class<?>[] columnClass =
        {String.class,
        String.class,
        String.class,
        Double.class,
        String.class };

    private final String[] columnNames =
        {"label.date",
        "label.account.from",
        "label.account.to",
        "label.summa", 
        "label.note"};

    private final Integer[] columnAlign =
        {SwingConstants.CENTER,
        SwingConstants.LEFT,
        SwingConstants.LEFT,
        SwingConstants.RIGHT,
        SwingConstants.LEFT};
    
    /**
     * Default widths in pixels. createGrid overwrites them with saved widths when a saved layout
     * with exactly five columns is found.
     */
    private final int[] COLUMN_width = {60, 80, 80, 60, 120};
    
    /**
     * Resource key for the error shown when the two accounts use different currencies.
     */
    private final String RESOURCES_currency_diff = "err.currency.different";

    
    public IncometCommon(BundleContext context) {
        super(context);
    }

    @Override
    protected void setIncome_unit() {
        INCOME_unit = INCOME_transfer;
    }

    @Override
    protected JPanel createButtonsPanel() {
        // One row of equal cells spaced by HGAP. The right-aligned FlowLayout wrapper keeps that
        // row at its preferred size against the right edge instead of stretching it.
        pnlButtons = new JPanel(new GridLayout(1, 4, HGAP, 0));
        JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        flow.add(pnlButtons);
        
        // Falls back to the raw key as caption when no resource bundle is loaded yet; setLocale
        // sets the translated text later.
        String caption = "btnAdd";
        if (resources != null) {
            caption = resources.getString("btnAdd");
        }
        // The HTML span makes Swing render the caption in normal weight instead of the
        // look-and-feel default.
        btnAdd = new JButton("<html><span style=\"font-weight:normal\">" + caption);
        btnAdd.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
        caption = "btnSave";
        if (resources != null) {
            caption = resources.getString("btnSave");
        }
        btnSave = new JButton("<html><span style=\"font-weight:normal\">" + caption);
        btnSave.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
        caption = "btnDelete";
        if (resources != null) {
            caption = resources.getString("btnDelete");
        }
        btnDelete = new JButton("<html><span style=\"font-weight:normal\">" + caption);
        btnDelete.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));
        // Each button only forwards to its action; all checks and dialogs live in addTransfer,
        // updateTransfer and deleteTransfer.
        btnAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addTransfer();
            }
        });
        btnSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateTransfer();
            }
        });
        btnDelete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteTransfer();
            }
        });
        pnlButtons.add(btnAdd);
        pnlButtons.add(btnSave);
        pnlButtons.add(btnDelete);
        return flow;
    }
    
    @Override
    protected void createFilter(JPanel pnlFilter) {
        // The labels show raw keys until setLocale runs.
        lblFilter = new JLabel(RESOURCES[RESOURCES_fltr]);
        
        lblFilter_account_from = new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_account_from]);
        lblFilter_account_to = new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_account_to]);
        lblFilter_from = new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_dt1]);
        lblFilter_to = new JLabel("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_dt2]);

        cbFilter_account_from = new JComboBox<Reference>();
        cbFilter_account_to = new JComboBox<Reference>();

        // The combos are editable, so typed text does not select an item; filterOn uses only
        // getSelectedIndex, so a typed name that matches no item sets no account criterion.
        cbFilter_account_from.setEditable(true);
        cbFilter_account_to.setEditable(true);

        cbFilter_account_from.setFont(FONT_arial12);
        cbFilter_account_to.setFont(FONT_arial12);

        // Each date picker starts with an empty model, whose value is null; filterOn passes that
        // null on as an open bound of the date range.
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
        
        // These names key the saved filter values that restoreComponentsValue reads back on
        // startup.
        cbFilter_account_from.setName(COMP_FLTR_account_from);
        cbFilter_account_to.setName(COMP_FLTR_account_to);
        dtDate_from.getJFormattedTextField().setName("dtFilter_from");
        dtDate_to.getJFormattedTextField().setName("dtFilter_to");

        JPanel pnlButtons = new JPanel();
        btnFilter_off = new JButton("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_off]);
        btnFilter_on = new JButton("<html><span style=\"font-weight:normal\">" + RESOURCES[RESOURCES_fltr_on]);
        pnlButtons.add(btnFilter_off);
        pnlButtons.add(btnFilter_on);
        
        btnFilter_off.setPreferredSize(new Dimension(164, BUTTON_height));
        btnFilter_on.setPreferredSize(new Dimension(164, BUTTON_height));

        // The empty outer border leaves 35 pixels of space above the etched frame around the
        // filter fields.
        Border border = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(35, 10, 5, 10), BorderFactory.createEtchedBorder());

        GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel(layout);
        panel.setBorder(border);
        panel.setSize(100, 260);
        panel.setPreferredSize(new Dimension(100, 260));

        // One constraints object is reused for every cell and only gridx and gridy change per row;
        // gridwidth is set to 2 only at the last row, so no earlier cell inherits the wider span.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.8;
        constraints.insets = new Insets(3, 8, 3, 8);
        constraints.ipady = 5;

        //--- 0 ---
        constraints.gridy = 0;
        constraints.gridx = 0;
        panel.add(lblFilter, constraints);

        //--- 1 ---
        constraints.gridy = 1;
        constraints.gridx = 0;
        panel.add(lblFilter_account_from, constraints);
        constraints.gridx = 1;
        panel.add(cbFilter_account_from, constraints);

        //--- 2 ---
        constraints.gridy = 2;
        constraints.gridx = 0;
        panel.add(lblFilter_account_to, constraints);
        constraints.gridx = 1;
        panel.add(cbFilter_account_to, constraints);

        //--- 3 ---
        constraints.gridy = 3;
        constraints.gridx = 0;
        panel.add(lblFilter_from, constraints);
        constraints.gridx = 1;
        panel.add(dtDate_from, constraints);

        //--- 4 ---
        constraints.gridy = 4;
        constraints.gridx = 0;
        panel.add(lblFilter_to, constraints);
        constraints.gridx = 1;
        panel.add(dtDate_to, constraints);

        //--- 5 ---
        constraints.gridy = 5;
        constraints.gridx = 0;
        constraints.gridwidth = 2;
        panel.add(pnlButtons, constraints);

        // Anchoring the panel at NORTH keeps it at its preferred height at the top of pnlFilter.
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
     * Copies this screen's date and money formats into each new DAO so that grid rows it builds
     * use the same formats as the editor.
     */
    private IncometDAO createIncometDAO() {
        IncometDAO idao = new IncometDAO();
        idao.DATE_FORMAT = DATE_FORMAT;
        idao.MONEY_FORMAT = MONEY_FORMAT;
        return idao;
    }

    @Override
    protected void filterOff() {
        // Index 0 is the blank entry, present once the combos are filled with the accounts.
        if (cbFilter_account_from.getItemCount() > 0) {
            cbFilter_account_from.setSelectedIndex(0);
            cbFilter_account_to.setSelectedIndex(0);
        }
        // The pickers are cleared even when no filter has been applied yet.
        dtDate_from.getModel().setValue(null);
        dtDate_to.getModel().setValue(null);
        
        // A null filter means filterOn never ran, so the grid already shows the unfiltered list
        // and no reload is done.
        if (filter == null) {
            return;
        }

        // -1 marks an unused account criterion and a null where clause removes the condition, so
        // the load below uses no filter.
        filter.setAccount_from_id(-1);
        filter.setAccount_to_id(-1);
        filter.setDate_from(null);
        filter.setDate_to(null);
        filter.setWhere(null);

        IncometDAO idao = createIncometDAO();
        Connect connect = (new DAOImpl()).getConnect();

        // Starts the paging again from the beginning, because the unfiltered result can have a
        // different number of pages.
        resetPageConfig();
        
        transfers = idao.loadItemTransfers(connect, filter.getWhere(), locale.getLanguage(), pageconf, true);
        grid.addRecords(idao.transfers2Objects(transfers));
        // The editor is cleared, since the rows were replaced and no row is selected.
        drawTransfer(null);
    }

    @Override
    protected void filterOn() {
        // The filter is created on first use and kept afterwards, so loadTransfers and
        // reloadTransfers keep using its where clause across page changes.
        if (filter == null) {
            filter = new Filter();
        }
        
        // Every criterion is cleared before reading the components, so a value from an earlier
        // filter never lingers when its component is now empty.
        filter.setAccount_from_id(-1);
        filter.setAccount_to_id(-1);
        filter.setDate_from(null);
        filter.setDate_to(null);
        
        if (accounts != null && accounts.size() > 0) {
            // Index 0 is the blank entry, so selecting index 3 picks accounts.get(2); index 0 or
            // -1 leaves the criterion at -1.
            if (cbFilter_account_from.getSelectedIndex() > 0) {
                Account account = accounts.get(cbFilter_account_from.getSelectedIndex() - 1);
                filter.setAccount_from_id(account.getId());
            }
            if (cbFilter_account_to.getSelectedIndex() > 0) {
                Account account = accounts.get(cbFilter_account_to.getSelectedIndex() - 1);
                filter.setAccount_to_id(account.getId());
            }
        }
        
        // An empty picker gives null, leaving that end of the date range open.
        filter.setDate_from((Date) dtDate_from.getModel().getValue());
        filter.setDate_to((Date) dtDate_to.getModel().getValue());
        
        IncometDAO idao = createIncometDAO();
        Connect connect = (new DAOImpl()).getConnect();
        // The DAO is given the filled filter before filter.getWhere() is read for the query.
        idao.createFilterCondition(connect, filter);

        resetPageConfig();
        
        // The editor is left as it is here, unlike in filterOff.
        transfers = idao.loadItemTransfers(connect, filter.getWhere(), locale.getLanguage(), pageconf, true);
        grid.addRecords(idao.transfers2Objects(transfers));
    }

    @Override
    protected void loadRecordComponents() {
        // The combos are emptied first because changeConnect calls this again with freshly loaded
        // accounts; with no accounts they stay empty.
        cbAccount_from.removeAllItems();
        cbAccount_to.removeAllItems();
        if (accounts != null && accounts.size() > 0) {
            // The blank Reference with id -1 takes index 0, which keeps combo index i matched to
            // accounts.get(i - 1) everywhere else.
            Reference ref = new Reference(-1, "");
            cbAccount_from.addItem(ref);
            cbAccount_to.addItem(ref);
            for (int i = 0; i < accounts.size(); i++) {
                ref = new Reference(accounts.get(i).getId(), accounts.get(i).getName());
                cbAccount_from.addItem(ref);
                cbAccount_to.addItem(ref);
            }
        }
    }
    
    @Override
    protected void loadFilterComponents() {
        // Same fill as loadRecordComponents, but for the filter combos; they must already exist,
        // so createFilter has to have run.
        cbFilter_account_from.removeAllItems();
        cbFilter_account_to.removeAllItems();
        if (accounts != null && accounts.size() > 0) {
            Reference ref = new Reference(-1, "");
            cbFilter_account_from.addItem(ref);
            cbFilter_account_to.addItem(ref);
            for (int i = 0; i < accounts.size(); i++) {
                ref = new Reference(accounts.get(i).getId(), accounts.get(i).getName());
                cbFilter_account_from.addItem(ref);
                cbFilter_account_to.addItem(ref);
            }
        }
    }
    
    @Override
    protected void createItemPanel(JPanel pnlRecord) {
        // As in createFilter, these labels show raw keys until setLocale.
        lblDate = new JLabel(RESOURCES[RESOURCES_date]);
        lblAccount_from = new JLabel(RESOURCES[RESOURCES_account_from]);
        lblAccount_to = new JLabel(RESOURCES[RESOURCES_account_to]);
        lblCurrency = new JLabel(RESOURCES[RESOURCES_currency]);
        lblSumma = new JLabel(RESOURCES[RESOURCES_summa]);
        lblCommission = new JLabel(RESOURCES[RESOURCES_commission]);
        lblNote = new JLabel(RESOURCES[RESOURCES_note]);

        UtilDateModel modelDate = new UtilDateModel();
        JDatePanelImpl datePanelDate = new JDatePanelImpl(modelDate, getDatePanelText(locale));
        dtDate = new JDatePickerImpl(datePanelDate, new DateLabelFormatter(DATE_FORMAT));
        dtDate.setShowYearButtons(false);
        dtDate.setTextEditable(true);
        dtDate.getJFormattedTextField().setPreferredSize(new Dimension(140, 24));
        dtDate.getJFormattedTextField().setSize(new Dimension(140, 24));
        dtDate.getJFormattedTextField().setBackground(Color.WHITE);

        // DoubleField values are read in updateItemTransfer, where an empty field counts as 0.00.
        fltSumma = new DoubleField();
        fltSumma.setColumns(10);

        fltCommission = new DoubleField();
        fltCommission.setColumns(10);

        cbAccount_from = new JComboBox<Reference>();
        cbAccount_to = new JComboBox<Reference>();

        // The currency is never typed; the source account listener below and drawTransfer fill it.
        tfCurrency = new JTextField(14);
        tfCurrency.setEditable(false);

        // The trimmed note is stored, and an all-blank note becomes null in updateItemTransfer.
        taNote = new JTextArea(3, 24);
        taNote.setLineWrap(false);
        taNote.setWrapStyleWord(true);
        
        // These names key the saved editor values read back at the end of restoreComponentsValue.
        dtDate.getJFormattedTextField().setName("dtDate");
        cbAccount_from.setName(COMP_NAME_account_from);
        cbAccount_to.setName(COMP_NAME_account_to);
        tfCurrency.setName("tfCurrency");
        fltSumma.setName("fltSumma");
        fltCommission.setName(COMP_NAME_commission);
        taNote.setName("taNote");
        
        cbAccount_from.setEditable(true);
        cbAccount_to.setEditable(true);
        
        cbAccount_from.setFont(FONT_arial12);
        cbAccount_to.setFont(FONT_arial12);

        // The constraints follow the same reuse pattern as the filter panel: only gridx and gridy
        // change until the final note row.
        GridBagLayout layout = new GridBagLayout();
        JPanel pnl = new JPanel(layout);

        pnl.setLayout(layout);
        pnl.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.5;
        constraints.insets = new Insets(3, 4, 3, 4);
        constraints.ipady = 6;

        //--- 0 ---
        constraints.gridy = 0;
        constraints.gridx = 0;
        pnl.add(lblDate, constraints);
        constraints.gridy = 0;
        pnl.add(lblDate, constraints);
        constraints.gridx = 1;
        pnl.add(dtDate, constraints);

        //--- 1 ---
        constraints.gridy = 1;
        constraints.gridx = 0;
        pnl.add(lblAccount_from, constraints);
        constraints.gridx = 1;
        pnl.add(cbAccount_from, constraints);

        //--- 2 ---
        constraints.gridy = 2;
        constraints.gridx = 0;
        pnl.add(lblCurrency, constraints);
        constraints.gridx = 1;
        pnl.add(tfCurrency, constraints);

        //--- 3 ---
        constraints.gridy = 3;
        constraints.gridx = 0;
        pnl.add(lblAccount_to, constraints);
        constraints.gridx = 1;
        pnl.add(cbAccount_to, constraints);

        //--- 4 ---
        constraints.gridy = 4;
        constraints.gridx = 0;
        pnl.add(lblSumma, constraints);
        constraints.gridx = 1;
        pnl.add(fltSumma, constraints);
        
        //--- 5 ---
        constraints.gridy = 5;
        constraints.gridx = 0;
        pnl.add(lblCommission, constraints);
        constraints.gridx = 1;
        pnl.add(fltCommission, constraints);
        
        //--- 6 ---
        constraints.gridy = 6;
        constraints.gridx = 0;
        pnl.add(lblNote, constraints);
        //--- 7 ---
        constraints.gridy = 7;
        constraints.gridx = 0;
        // The note area takes the full width of both columns under its label.
        constraints.gridwidth = 2;
        constraints.gridheight = 2;
        pnl.add(new JScrollPane(taNote), constraints);
        
        // doLayout and repaint are requested right away so the newly added panel is shown at once.
        pnlRecord.add(pnl, BorderLayout.NORTH);
        
        pnlRecord.doLayout();
        pnlRecord.repaint();

        // Fills the record combos with a blank entry and then each account, as
        // loadRecordComponents does after emptying them.
        if (accounts != null && accounts.size() > 0) {
            cbAccount_from.addItem(new Reference(-1, ""));
            cbAccount_to.addItem(new Reference(-1, ""));
            for (int i = 0; i < accounts.size(); i++) {
                cbAccount_from.addItem(new Reference(accounts.get(i).getId(), accounts.get(i).getName()));
                cbAccount_to.addItem(new Reference(accounts.get(i).getId(), accounts.get(i).getName()));
            }
        }
        // Showing the source account's currency keeps the editor in step with updateItemTransfer,
        // which takes the transfer currency from that same account; index 0 or none clears it.
        cbAccount_from.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int idx = cbAccount_from.getSelectedIndex();
                if (idx > 0) {
                    final Account account = accounts.get(idx - 1);
                    tfCurrency.setText(account.getCurrency());
                } else {
                    tfCurrency.setText("");
                }
            }
        });
        // This reaches the filter combos, so createFilter must have built them before
        // createItemPanel is called.
        loadFilterComponents();
    }

    @Override
    protected void createGrid() {
        // The same key array is passed twice to the grid constructor.
        grid = new Gridp(this, columnClass, columnNames, columnNames);
        grid.setGridName("tblIncomes");
        grid.setColumnsAlign(columnAlign);
        grid.setReorderingAllowed(false);
        grid.drawTableHeaderRaised();
        grid.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // The paging state is reset before any rows are loaded into the new grid.
        resetPageConfig();

        if (cparams != null && cparams.size() > 0) {
           ComponentParams cp = extractComponentParams(JTable.class.getSimpleName(), "tblIncomes");
           if (cp != null) {
              String columns = cp.getColumns();
              // A saved value such as "70;90;90;60;150" is applied only when it has exactly as
              // many parts as the table has columns.
              String[] cols = columns.split(";");
              if (grid.getTable().getColumnCount() == cols.length) {
                 try {
                     // Widths are written one by one, so if the second part is not a number the
                     // first width is already replaced and the rest keep their defaults.
                     for (int i = 0; i < cols.length; i++) {
                        COLUMN_width[i] = Integer.valueOf(cols[i]);
                     }
                 } catch (Exception ex) {}
              }
           }
        }
        grid.setColumnsWidth(COLUMN_width);

        // keyReleased is used so that arrow keys have already moved the selection when the editor
        // is refilled from the new row.
        grid.getTable().addKeyListener(new KeyListener() {
            @Override public void keyTyped(KeyEvent e) { }
            @Override public void keyPressed(KeyEvent e) { }
            @Override
            public void keyReleased(KeyEvent e) {
                int row = grid.getTable().getSelectedRow();
                if (row >= 0) {
                    drawTransfer(transfers.get(row));
                }
            }
        });
        // A click refills the editor from the row selected at that moment; the row index goes
        // straight into transfers.
        grid.getTable().addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent event) {
                int row = grid.getTable().getSelectedRow();
                if (row >= 0) {
                    drawTransfer(transfers.get(row));
                }
            }
            @Override public void mousePressed(MouseEvent event) { }
            @Override public void mouseReleased(MouseEvent event) { }
            @Override public void mouseEntered(MouseEvent event) { }
            @Override public void mouseExited(MouseEvent event) { }
        });
    }

    @Override
    public void setLocale(ResourceBundle resources) {
        // With no bundle, every caption keeps its raw key or earlier text.
        if (resources == null) {
            return;
        }
        // Needs both the record and the filter components, so it can only run once createItemPanel
        // and createFilter have finished.
        lblDate.setText(resources.getString(RESOURCES[RESOURCES_date]));
        lblAccount_from.setText(resources.getString(RESOURCES[RESOURCES_account_from]));
        lblAccount_to.setText(resources.getString(RESOURCES[RESOURCES_account_to]));
        lblSumma.setText(resources.getString(RESOURCES[RESOURCES_summa]));
        lblCurrency.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_currency]));
        lblCommission.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_commission]));
        lblNote.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_note]));

        lblFilter.setText(resources.getString(RESOURCES[RESOURCES_fltr]));
        lblFilter_account_from.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_account_from]));
        lblFilter_account_to.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_account_to]));
        lblFilter_from.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_fltr_dt1]));
        lblFilter_to.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_fltr_dt2]));
        btnFilter_on.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_fltr_on]));
        btnFilter_off.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RESOURCES[RESOURCES_fltr_off]));

        btnAdd.setText("<html><span style=\"font-weight:normal\">" + resources.getString("btnAdd"));
        btnSave.setText("<html><span style=\"font-weight:normal\">" + resources.getString("btnSave"));
        btnDelete.setText("<html><span style=\"font-weight:normal\">" + resources.getString("btnDelete"));
        
        // The grid takes its column captions from Properties rather than the bundle itself.
        final Properties props = convertResourceBundleToProperties(resources);
        IResources rsc = new ResourcesImpl();
        // The locale is taken from ResourcesImpl, not from the bundle passed in, and then given to
        // the grid and every date picker.
        locale = rsc.getLocale();
        grid.setLocale(locale, props);
        dtDate.setLocale(locale);
        dtDate_from.setLocale(locale);
        dtDate_to.setLocale(locale);
    }

    protected void drawTransfer(ItemTransfer transfer) {
        if (transfer != null) {
            // The date is split through Calendar because the picker model is set by year, month
            // and day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(transfer.getDate());
            
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            
            // Calendar.MONTH counts from 0 (January is 0), the same base the picker model's
            // setDate is given here.
            dtDate.getModel().setDate(year, month, day);
            dtDate.getModel().setSelected(true);
            
            // Combo position is list index plus 1 for the blank entry. If the stored account id is
            // not in accounts, the combo keeps its previous selection.
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).getId() == transfer.getAccount_from_id()) {
                    cbAccount_from.setSelectedIndex(i + 1);
                    break;
                }
            }
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).getId() == transfer.getAccount_to_id()) {
                    cbAccount_to.setSelectedIndex(i + 1);
                    break;
                }
            }
            // The currency is set after the account combos, because selecting a source account
            // makes its listener write that account's currency; the stored transfer currency then
            // replaces it.
            fltSumma.setValue(transfer.getSumma());
            fltCommission.setValue(transfer.getCommission());
            tfCurrency.setText(transfer.getCurrency());
            taNote.setText(transfer.getNote());
        } else {
            // A null transfer clears the whole editor and puts both account combos back on the
            // blank entry.
            dtDate.getModel().setValue(null);
            cbAccount_from.setSelectedIndex(0);
            cbAccount_to.setSelectedIndex(0);
            tfCurrency.setText("");
            fltSumma.setValue(null);
            fltCommission.setValue(null);
            taNote.setText("");
        }
    }
    
    protected boolean isEmptyAnyField(ItemTransfer transfer) {
        // The date is turned into text only so the shared isEmpty check can be used; an empty
        // picker leaves it null.
        String date = null;
        if (dtDate.getModel().getValue() != null) {
            date = "" + dtDate.getModel().getValue().toString();
        }
        // Source account, target account and date are required, checked in that order and stopping
        // at the first empty one; the sum is not checked here, so 0.00 passes.
        return isEmpty(RESOURCES[RESOURCES_account_from], transfer.getAccount_from()) ||
                         isEmpty(RESOURCES[RESOURCES_account_to], transfer.getAccount_to()) ||
                         isEmpty(RESOURCES[RESOURCES_date], date);
    }

    private boolean checkAccountsCurrencies(ItemTransfer transfer) {
        // Starts false, so the dialog is shown unless both accounts are found with the same
        // currency id.
        boolean result = false;
        
        Account account_from = null;
        Account account_to = null;
        
        // The else-if means a transfer from an account to itself only sets account_from, so
        // account_to stays null and the check fails with the currency message.
        for (int i = 0; i < accounts.size(); i++) {
            if (transfer.getAccount_from_id() == accounts.get(i).getId()) {
                account_from = accounts.get(i);
            } else if (transfer.getAccount_to_id() == accounts.get(i).getId()) {
                account_to = accounts.get(i);
            }
            
            if (account_from != null && account_to != null) {
                // The loop stops once both accounts are found; an id missing from accounts also
                // leaves the result false.
                result = (account_from.getCurrency_id() == account_to.getCurrency_id());
                break;
            }
        }
        // Titles and texts fall back to their raw keys when no bundle is loaded.
        if (!result) {
            String title = "error";
            String text = RESOURCES_currency_diff;
            
            if (resources != null) {
                title = resources.getString(title);
                text = resources.getString(text);
            }
            dialogMessage(null, JOptionPane.ERROR_MESSAGE, title, text);
        }
        
        return result;
    }

    /**
     * Checks whether an edited transfer leaves enough money on one account. `from` marks the
     * source account, which loses money; otherwise it is the target, which loses money when the
     * sum drops or the date moves later. Example for a source account: old amount 100, new amount
     * 130 on the same or a later date, so only the extra 30 is checked. If the date moves earlier,
     * the full new amount is checked at the new date, because earlier balances never saw the old
     * debit.
     */
    private boolean checkSaldo(int account_id, final Date date_new, final Date date_old, double summa_new, double summa_old, boolean from) {
        boolean result = true;

        // Example: old 100, new 130 gives 30; old 100, new 70 gives -30.
        double summ_diff = summa_new - summa_old;
        
        // compareDate gives a negative value when the new date is earlier than the old one, zero
        // when equal and positive when later.
        int date_diff = compareDate(date_new, date_old);
        // A target moved earlier gains money sooner, so nothing is checked for it here.
        if (date_diff < 0) {
            if (from) {
                result = checkSaldo(account_id, date_new, summa_new);
            }
        } else {
            if (date_diff >= 0) {
                // Source on the same or a later date: only an increase takes more money, so a
                // lower or equal amount needs no check.
                if (from) {
                    if (summ_diff > 0) {
                        result = checkSaldo(account_id, date_new, summ_diff);
                    }
                } else {
                    // Target on the same or a later date: a lower sum, for example 100 down to 70,
                    // leaves it 30 short from the new date, so 30 is checked.
                    if (summ_diff < 0) {
                        result = checkSaldo(account_id, date_new, summ_diff * -1);
                    }
                    // moved to a later date, the target lacks the whole old sum from the old date
                    if (result && date_diff > 0) {
                        result = checkSaldo(account_id, date_old, summa_old);
                    }
                }
            }
        }
        // A failed point check ends here, so the monthly check below runs only when the
        // single-date checks passed.
        if (!result) {
            return result;
        }
        
        // The monthly check runs only when the account loses money. A non-null date from
        // checkMonthlyAccountSaldo means some month would go short. A source moved to an earlier
        // date lacks the whole new sum in the months up to the old date, a target moved to a later
        // date the whole old sum in the months up to the new date.
        if (from && date_diff < 0) {
            result = checkMonthlySaldo(account_id, date_new, summa_new, date_old, summ_diff);
        } else if (!from && date_diff > 0) {
            result = checkMonthlySaldo(account_id, date_old, summa_old, date_new, summ_diff * -1);
        } else if (result && from && summ_diff > 0) {
            Date date = checkMonthlyAccountSaldo(account_id, date_new, summ_diff);
            result = (date == null);
        } else if (result && !from && summ_diff < 0) {
            Date date = checkMonthlyAccountSaldo(account_id, date_new, summ_diff * -1);
            result = (date == null);
        }
        return result;
    }

    /**
     * The source side counts sum plus commission, since both are debited from it. The target side
     * receives only the sum. The account id is taken from the old record; a new source account is
     * checked as for a new transfer, and an old target account left as for a deleted one.
     */
    private boolean checkAccountSaldo(ItemTransfer transfer_old,
                                      ItemTransfer transfer_new,
                                      boolean from) {
        // Both dates are taken once so the source and target branches compare the same pair.
        final Date date_new = transfer_new.getDate();
        final Date date_old = transfer_old.getDate();
        
        int account_id;
        double summa_old, summa_new;
        
        // Example: sum 100 with commission 2 gives 102 leaving the source account.
        if (from) {
            account_id = transfer_old.getAccount_from_id();
            summa_old = transfer_old.getSumma() + transfer_old.getCommission();
            summa_new = transfer_new.getSumma() + transfer_new.getCommission();
            // A new source account is charged the full new amount at the new date; the old source
            // only gets money back, so it needs no check.
            if (transfer_new.getAccount_from_id() != account_id) {
                return checkSaldo(transfer_new.getAccount_from_id(), date_new, summa_new) &&
                       checkMonthlyAccountSaldo(transfer_new.getAccount_from_id(), date_new, summa_new) == null;
            }
        } else {
            account_id = transfer_old.getAccount_to_id();
            summa_old = transfer_old.getSumma();
            summa_new = transfer_new.getSumma();
            // The old target loses its whole old sum at the old date when the target changes; the
            // new target only gains, so it is not checked.
            if (transfer_new.getAccount_to_id() != account_id) {
                return checkSaldo(account_id, date_old, summa_old) &&
                       checkMonthlyAccountSaldo(account_id, date_old, summa_old) == null;
            }
        }
        // Same account on this side: the old and new amounts and dates are compared in the
        // six-argument checkSaldo.
        return checkSaldo(account_id, date_new, date_old, summa_new, summa_old, from);
    }
    
    protected boolean checkAccountDate(ItemTransfer transfer) {
        // Both accounts are checked through the single-account overload, and one shared error
        // dialog covers either failure.
        boolean result = (checkAccountDate(transfer.getAccount_from_id()) &&
                          checkAccountDate(transfer.getAccount_to_id()));
        if (!result) {
            String title = "error";
            String text = "err.account.opening";
            
            if (resources != null) {
                title = resources.getString(title);
                text = resources.getString(text);
            }
            dialogMessage(null, JOptionPane.ERROR_MESSAGE, title, text);
        }
        return result;
    }
    
    protected void updateItemTransfer(ItemTransfer transfer) {
        // The date may be null when the picker is empty; isEmptyAnyField catches that before any
        // write.
        transfer.setDate((Date) dtDate.getModel().getValue());
        
        // With the blank entry selected, the transfer's account fields are not touched, so a new
        // ItemTransfer keeps its defaults and fails the required-field check.
        if (cbAccount_from.getSelectedIndex() > 0) {
            Reference ref = (Reference) cbAccount_from.getSelectedItem();
            transfer.setAccount_from_id(ref.getId());
            transfer.setAccount_from(ref.getName());
        
            // Currency and currency id always follow the source account, matching what the editor
            // shows.
            Account account = accounts.get(cbAccount_from.getSelectedIndex() - 1);
            transfer.setCurrency(account.getCurrency());
            transfer.setCurrency_id(account.getCurrency_id());
        }
        if (cbAccount_to.getSelectedIndex() > 0) {
            Reference ref = (Reference) cbAccount_to.getSelectedItem();
            transfer.setAccount_to_id(ref.getId());
            transfer.setAccount_to(ref.getName());
        }
        // An empty sum or commission field is stored as 0.00, so the balance checks never see a
        // null amount.
        if (fltSumma.getValue() != null) {
            transfer.setSumma(fltSumma.getValue());
        } else {
            transfer.setSumma(0.00);
        }
        if (fltCommission.getValue() != null) {
            transfer.setCommission(fltCommission.getValue());
        } else {
            transfer.setCommission(0.00);
        }

        // The note is trimmed before storing; an all-blank note is stored as null.
        if (taNote.getText().trim().length() == 0) {
            transfer.setNote(null);
        } else {
            transfer.setNote(taNote.getText().trim());
        }
   }
    
    /**
     * Reloads the reference data and the transfers only when the connection is open. The combos
     * are emptied and filled again.
     */
    public void changeConnect() {
        // Accounts and categories are loaded first because the combos are built from them, and
        // transfers last so rows can be matched to the refilled combos.
        Connect connect = getConnect();
        if (connect != null && connect.isConnected()) {
            loadActiveAccounts();
            loadActiveCategories();
            loadRecordComponents();
            loadFilterComponents();
            loadTransfers();
        }
    }

    protected void loadTransfers() {
        Connect connect = (new DAOImpl()).getConnect();
        IncometDAO idao = createIncometDAO();
        String condition = null;
        
        // Only a non-empty where clause is passed on, so an applied filter stays in effect after
        // reconnecting.
        if (filter != null && filter.getWhere() != null && filter.getWhere().length() > 0) {
            condition = filter.getWhere();
        }
        // The old rows are cleared before the list is replaced by the DAO's result.
        if (transfers != null && transfers.size() > 0) {
            transfers.clear();
        }

        // With count 0, pages = 0 / RECORDS_ON_PAGE + 1 = 1, so paging starts at page 1 of 1
        // before loading.
        int count = 0;
        pageconf.setRecords_max(count);
        
        int pages = count / RECORDS_ON_PAGE + 1;
        pageconf.setPages(pages);
        pageconf.setPage(1);
        pageconf.setPage_records(RECORDS_ON_PAGE);
        
        // Passes true, while page changes in reloadTransfers pass false.
        transfers = idao.loadItemTransfers(connect, condition, locale.getLanguage(), pageconf, true);
        grid.addRecords(idao.transfers2Objects(transfers));
    }

    private void addTransfer() {
        // The id -1 marks a record not yet stored.
        ItemTransfer record = new ItemTransfer();
        record.setId(-1);
        updateItemTransfer(record);
        
        Connect connect = (new DAOImpl()).getConnect();
        IncometDAO idao = createIncometDAO();
        // The source account pays both sum and commission, so both are checked against its
        // balance.
        double summa = record.getSumma() + record.getCommission();

        // The checks short-circuit in this order, so at most one of the account-date or currency
        // dialogs appears.
        if (!isEmptyAnyField(record) &&
            checkAccountDate(record) &&
            checkAccountsCurrencies(record)) {
            
            // The point check at the transfer date runs first; the monthly check runs only if it
            // passes.
            if (!checkSaldo(record.getAccount_from_id(),
                            record.getDate(),
                            summa)) {
                showDialogSmallMoney();
                return;
            }
            
            // A non-null date from the monthly check means some month would go short.
            Date date = checkMonthlyAccountSaldo(record.getAccount_from_id(),
                                                 record.getDate(),
                                                 summa);
            if (date != null) {
                showDialogSmallMoney();
                return;
            }
            // A null result from addTransfer means the insert failed.
            if (idao.addTransfer(connect, record) != null) {
                if (transfers == null) {
                    transfers = new  ArrayList<ItemTransfer>();
                }
                // The new record goes to index 0 of both the list and the grid so row indexes keep
                // matching transfers.
                transfers.add(0, record);
                grid.addRecord(0, idao.transfer2Objects(record));
                // The selection is cleared and then set so row 0 ends up as the only selected row.
                grid.getTable().getSelectionModel().clearSelection();
                grid.getTable().getSelectionModel().setSelectionInterval(0, 0);
                showMessage("saving", "saved");
            } else {
                transFailed();
            }
        }
    }
    
    private void updateTransfer() {
        // Nothing happens without a selected row.
        int row = grid.getTable().getSelectedRow();
        if (row == -1) {
            return;
        }
        
        Connect connect = (new DAOImpl()).getConnect();
        IncometDAO idao = createIncometDAO();
        
        // temp carries the edited values with the stored id, while record keeps the old values for
        // the balance checks and the DAO until the write succeeds.
        ItemTransfer record = transfers.get(row);
        ItemTransfer temp = new ItemTransfer();
        temp.setId(record.getId());
        updateItemTransfer(temp);
        
        if (!isEmptyAnyField(temp) &&
            checkAccountDate(temp) &&
            checkAccountsCurrencies(temp)) {

            // Both sides of the old and new transfer are checked; either failure stops the save
            // with the small-money dialog.
            if (!checkAccountSaldo(record, temp, true) ||
                !checkAccountSaldo(record, temp, false)) {
                showDialogSmallMoney();
                return;
            }
            
            boolean changed_account_from  = (temp.getAccount_from_id() != record.getAccount_from_id());
            boolean changed_account_to = (temp.getAccount_to_id() != record.getAccount_to_id());
            // Amounts are compared in whole cents after truncation: 10.00 and 10.004 both give
            // 1000 and count as unchanged.
            boolean changed_summa = ( ((int) (temp.getSumma() * 100)) != ((int) (record.getSumma() * 100)));
            boolean changed_commission = ( ((int) (temp.getCommission() * 100)) != ((int) (record.getCommission() * 100)));
            boolean changed_data  = !(temp.getDate().getTime() == record.getDate().getTime());
            
            boolean update_total  = (changed_account_from || changed_account_to || changed_summa || changed_commission);
            // Mode 1 when an account, sum or commission changed, or the date moved to another
            // month; 0 when only the date moved within the same month; -1 otherwise, such as a
            // changed note alone.
            int update_mode = -1;
            if (update_total) {
                update_mode = 1;
            }
            
            if (update_mode == -1 && changed_data) {
                if (isYearMonthEquals(record.getDate(), temp.getDate())) {
                    update_mode = 0;
                } else {
                    update_mode = 1;
                }
            }
            
            // record is refreshed from the editor only after the DAO reports success, so a failed
            // update leaves list and grid unchanged.
            if (idao.updateTransfer(connect, temp, record, update_mode)) {
                updateItemTransfer(record);
                grid.updateRecord(row, idao.transfer2Objects(record));
                grid.getTable().getSelectionModel().setSelectionInterval(row, row);
                showMessage("updating", "updated");
            } else {
                transFailed();
            }
        }
    }
    
    private void deleteTransfer() {
        // Needs a loaded list and a selected row.
        if (transfers == null || transfers.size() == 0 || grid.getTable().getSelectedRow() == -1) {
            return;
        }
        Connect connect = (new DAOImpl()).getConnect();
        IncometDAO idao = createIncometDAO();

        ItemTransfer record = transfers.get(grid.getTable().getSelectedRow());

        // Deleting reverses the transfer: the target account loses the sum at the transfer date,
        // so only it is checked; the source gets sum and commission back.
        if (!checkSaldo(record.getAccount_to_id(),
                        record.getDate(),
                        record.getSumma())) {
            showDialogSmallMoney();
            return;
        }

        Date date = checkMonthlyAccountSaldo(record.getAccount_to_id(),
                                             record.getDate(),
                                             record.getSumma());
        if (date != null) {
            showDialogSmallMoney();
            return;
        }
        
        // The confirmation is asked only after the balance checks pass.
        if (confirmDelete()) {
            if (idao.deleteTransfer(connect, record)) {
                // The record is removed by object from the list and by the still-selected row from
                // the grid, so both stay in step.
                transfers.remove(record);
                grid.delRecord(grid.getTable().getSelectedRow());
                drawTransfer(null);
                showMessage("deleting", "deleted");
            } else {
                transFailed();
            }
        }
    }

    protected void reloadTransfers() {
        Connect connect = (new DAOImpl()).getConnect();
        IncometDAO idao = createIncometDAO();
        
        String condition = null;
        if (filter != null && filter.getWhere() != null && filter.getWhere().length() > 0) {
            condition = filter.getWhere();
        }
        
        // The page set in pageconf by the caller is kept; the editor is cleared because the rows
        // are about to be replaced.
        int row = grid.getTable().getSelectedRow();
        grid.getTable().getSelectionModel().setSelectionInterval(row, row);
        drawTransfer(null);
        
        // The current filter condition is kept across page changes.
        transfers = idao.loadItemTransfers(connect, condition, locale.getLanguage(), pageconf, false);
        grid.addRecords(idao.transfers2Objects(transfers));
    }

    @Override
    public void selectFirst() {
        // Each move returns early when already on the target page, so no reload happens.
        if (pageconf.getPage() == 1) {
            return;
        }
        pageconf.setPage(1);
        reloadTransfers();
    }

    @Override
    public void selectPrev() {
        if (pageconf.getPage() == 1) {
            return;
        }
        pageconf.setPage(pageconf.getPage() - 1);
        reloadTransfers();
    }

    @Override
    public void selectNext() {
        if (pageconf.getPage() == pageconf.getPages()) {
            return;
        }
        pageconf.setPage(pageconf.getPage() + 1);
        reloadTransfers();
    }

    @Override
    public void selectLast() {
        if (pageconf.getPage() == pageconf.getPages()) {
            return;
        }
        pageconf.setPage(pageconf.getPages());
        reloadTransfers();
    }

    @Override
    public void selectPage(int page) {
        // A page outside 1 to the page count, or the current page, is ignored.
        if (page >= 1 && page <= pageconf.getPages() && pageconf.getPage() != page) {
            pageconf.setPage(page);
            reloadTransfers();
        }
    }
    
    @Override
    protected void restoreComponentsValue() {
        // Filter values are restored first because they decide below whether the list is loaded
        // filtered or not.
        restoreComponentsValue(dtDate_from, JFormattedTextField.class.getSimpleName(), dtDate_from.getJFormattedTextField().getName());
        restoreComponentsValue(dtDate_to, JFormattedTextField.class.getSimpleName(), dtDate_to.getJFormattedTextField().getName());
        restoreComponentsValue(cbFilter_account_from, cbFilter_account_from.getClass().getSimpleName(), cbFilter_account_from.getName());
        restoreComponentsValue(cbFilter_account_to, cbFilter_account_to.getClass().getSimpleName(), cbFilter_account_to.getName());
        
        Reference ref_from = (Reference) cbFilter_account_from.getSelectedItem();
        Reference ref_to = (Reference) cbFilter_account_to.getSelectedItem();
        
        // The blank entry has id -1, so any restored account with a positive id or any restored
        // date turns the filter on.
        if ((ref_from != null && ref_from.getId() > 0) ||
            (ref_to != null && ref_to.getId() > 0) ||
            (dtDate_from.getModel().getValue() != null) ||
            (dtDate_to.getModel().getValue() != null)) {
            filterOn();
        } else {
            loadTransfers();
        }
        
        // A saved page number that is not a number keeps page 1; only a page above 1 needs a move,
        // since loadTransfers sets page 1 and filterOn resets the page configuration.
        ComponentParams cp = extractComponentParams(Paginator.class.getSimpleName(), "tblIncomes");
        if (cp != null) {
           int page = 1;
           try {
              page = Integer.valueOf(cp.getValue());
              if (page > 1)
                 selectPage(page);
           } catch (Exception ex) {
           }
        }
        // The table state is restored after its rows and page are loaded.
        restoreComponentsValue(grid.getTable(), grid.getTable().getClass().getSimpleName(), "tblIncomes");

        // Editor values are restored last, after the account combos have been filled and the grid
        // loaded.
        restoreComponentsValue(fltSumma, fltSumma.getClass().getSimpleName(), fltSumma.getName());
        restoreComponentsValue(taNote, taNote.getClass().getSimpleName(), taNote.getName());
        restoreComponentsValue(fltCommission, fltCommission.getClass().getSimpleName(), fltCommission.getName());
        restoreComponentsValue(dtDate, JFormattedTextField.class.getSimpleName(), dtDate.getJFormattedTextField().getName());
        restoreComponentsValue(cbAccount_from, cbAccount_from.getClass().getSimpleName(), cbAccount_from.getName());
        restoreComponentsValue(cbAccount_to, cbAccount_to.getClass().getSimpleName(), cbAccount_to.getName());
    }
    
}
