/*
 * Extends the shared cost form with three extra fields: oil price, oil value and odometer. The
 * fields are shown, saved and restored alongside each cost record. createItemPanel builds the form
 * and must run first. setLocale labels the extra fields. drawCost loads their values through
 * CostaDAO for the chosen cost. The add and update methods gather them with createItemOil and hand
 * them to CostaDAO with the base record. The in-memory costs list and the grid change only when
 * the DAO call succeeds.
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
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;
import org.weldero.hf.data.Account;
import org.weldero.universal.Reference;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.numberfields.DoubleField;
import org.weldero.widgets.numberfields.IntegerField;
import org.jdatepicker.DateLabelFormatter;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;
import org.osgi.framework.BundleContext;

public class CostaCommon extends CostbCommon implements IWidgetsConstants {

	
	/**
	 * These labels and fields are created only in createOilPanel. So setLocale, drawCost,
	 * createItemOil and restoreComponentsValue all depend on createItemPanel having run.
	 */
	private JLabel lblOil_price = null;
	private JLabel lblOil_value = null;
	private JLabel lblOdometer = null;
	
	private DoubleField dblOil_price = null;
	private DoubleField dblOil_value = null;
	private IntegerField intOdometer = null;

	/**
	 * Component names, given to the oil fields and passed with them to restoreComponentsValue.
	 */
	private final String CMPT_NAME_oil_price = "dblOil_price";
	private final String CMPT_NAME_oil_value = "dblOil_value";
	private final String CMPT_NAME_odometer = "intOdometer";

	/**
	 * Indexes into RSCS; setLocale looks up each key with the matching index.
	 */
	private final int RSC_oil_price = 0;
	private final int RSC_oil_value = 1;
	private final int RSC_odometer = 2;
	private final String[] RSCS = {
		"label.oil.price",	//RSC_oil_price		
		"label.oil.value",	//RSC_oil_value		
		"label.odometer"	//RSC_odometer		
	};

	public CostaCommon(BundleContext context) {
		super(context);
		// Marks every record handled by this form with the auto cost unit, overriding whatever the
		// superclass constructor set.
		COST_unit = COST_auto;
	}
	@Override
	protected void createItemPanel(JPanel pnlRecord) {
		JPanel pnlItem = new JPanel(new BorderLayout());
		lblDate = new JLabel(RESOURCES[RESOURCES_date]);
		lblAccount = new JLabel(RESOURCES[RESOURCES_account]);
		lblCurrency = new JLabel(RESOURCES[RESOURCES_currency]);
		lblCategory = new JLabel(RESOURCES[RESOURCES_category]);
		lblSumma = new JLabel(RESOURCES[RESOURCES_summa]);
		lblNote = new JLabel(RESOURCES[RESOURCES_note]);

		UtilDateModel modelDate = new UtilDateModel();
		JDatePanelImpl datePanelDate = new JDatePanelImpl(modelDate, getDatePanelText(locale));
		dtDate = new JDatePickerImpl(datePanelDate, new DateLabelFormatter(DATE_FORMAT));
		dtDate.setShowYearButtons(false);
		dtDate.setTextEditable(true);
		dtDate.getJFormattedTextField().setPreferredSize(new Dimension(120,24));
		dtDate.getJFormattedTextField().setSize(new Dimension(120,24));
		dtDate.getJFormattedTextField().setBackground(Color.WHITE);

		fltSumma = new DoubleField();
		fltSumma.setColumns(10);// ширина текстового поля

		cbAccount = new JComboBox<Reference>();
		// Read-only; its text comes only from the account listener below.
		tfCurrency = new JTextField(14);
		cbCategory = new JComboBox<Reference>();
		tfCurrency.setEditable(false);

		taNote = new JTextArea(3, 24);
		taNote.setLineWrap(true);
		taNote.setWrapStyleWord(false);// перенос слов
		// These names identify the components when their saved values are restored.
		dtDate.getJFormattedTextField().setName("dtDate");
		cbAccount.setName("cbAccount");
		tfCurrency.setName("tfCurrency");
		cbCategory.setName("cbCategory");
		fltSumma.setName("fltSumma");
		taNote.setName("taNote");

		cbAccount.setEditable(true);
		cbCategory.setEditable(true);

		cbAccount.setFont(FONT_arial12);
		cbCategory.setFont(FONT_arial12);

		GridBagLayout layout = new GridBagLayout();
		JPanel pnl = new JPanel(layout);
		pnl.setLayout(layout);
		pnl.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL; // размеры по горизонтали
		constraints.weightx = 0.5; // вес
		// отступ
		// сверху-снизу и
		// справа-слева
		constraints.insets = new Insets(3, 8, 0, 8);
		constraints.ipady = 6; // высота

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
		// панель даты, счета, валюты, суммы, категории
		pnlItem.add(pnl, BorderLayout.NORTH);
		
		pnlItem.add(createOilPanel(), BorderLayout.CENTER);
		
		// панель примечания
		pnlItem.add(createNotePanel(), BorderLayout.SOUTH);

		pnlRecord.add(pnlItem, BorderLayout.NORTH);
		pnlRecord.doLayout();
		pnlRecord.repaint();
		

		// A blank Reference(-1, "") goes first in each combo, so combo index i matches list index
		// i-1. No combo is filled if its list is null or empty.
		if(categories!=null&&categories.size()>0) {
			Reference ref = new Reference(-1, "");
			cbCategory.addItem(ref);
			for(int i=0;i<categories.size();i++) {
				cbCategory.addItem(categories.get(i));
			}
		}
		
		if(accounts!=null&&accounts.size()>0) {
			Reference ref = new Reference(-1, "");
			cbAccount.addItem(ref);
			for(int i=0;i<accounts.size();i++) {
				// Accounts are turned into Reference items from their id and name; categories are
				// added as they are.
				ref = new Reference(accounts.get(i).getId(),accounts.get(i).getName());
				cbAccount.addItem(ref);
			}
		}
		cbAccount.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Index 0 is the blank row. With an editable combo, typed text that matches no
				// item gives -1, so both cases clear the currency. Example: index 3 reads
				// accounts.get(2).
				int idx = cbAccount.getSelectedIndex();
				if(idx>0) {
					Account account = accounts.get(idx-1);
					tfCurrency.setText(account.getCurrency());
				} else {
					tfCurrency.setText("");
				}
			}
		});
		// Called only after the combos are filled and the listener is attached.
		loadFilterComponents();
	}
	/**
	 * Puts the note label in row 0 and the scrollable text area below it, spanning two columns and
	 * three rows.
	 */
	private JPanel createNotePanel() {
		GridBagLayout layout = new GridBagLayout();
		JPanel pnl = new JPanel(layout);
		pnl.setLayout(layout);
		pnl.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL; // размеры по горизонтали
		constraints.weightx = 0.5; // вес
		// отступ
		// сверху-снизу и
		// справа-слева
		constraints.insets = new Insets(3, 4, 3, 4);
		constraints.ipady = 6; // высота

		constraints.gridy = 0;
		constraints.gridx = 0;
		pnl.add(lblNote, constraints);
		constraints.gridy = 1;
		constraints.gridx = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 3;
		JScrollPane jscp = new JScrollPane(taNote);
		pnl.add(jscp, constraints);
		return pnl;
	}

	/**
	 * The labels start empty and get their text in setLocale. The compound border adds an outer
	 * margin around an etched frame.
	 */
	private JPanel createOilPanel() {
		JPanel pnlOil = new JPanel(new BorderLayout());
		Border border = BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 5, 10),
				BorderFactory.createEtchedBorder());
		pnlOil.setBorder(border);
		
		lblOil_price = new JLabel("");
		lblOil_value = new JLabel("");
		lblOdometer = new JLabel("");
		
		dblOil_price = new DoubleField();
		dblOil_price.setColumns(10);
		dblOil_value = new DoubleField();
		dblOil_value.setColumns(10);
		intOdometer = new IntegerField();
		intOdometer.setColumns(10);
		
		dblOil_price.setName(CMPT_NAME_oil_price);
		dblOil_value.setName(CMPT_NAME_oil_value);
		intOdometer.setName(CMPT_NAME_odometer);

		GridBagLayout layout = new GridBagLayout();
		JPanel pnl = new JPanel(layout);
		pnl.setLayout(layout);
		pnl.setBorder(BorderFactory.createEmptyBorder(3, 8, 0, 8));

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL; // размеры по горизонтали
		constraints.weightx = 0.5; // вес
		// отступ
		// сверху-снизу и
		// справа-слева
		constraints.insets = new Insets(3, 4, 3, 4);
		constraints.ipady = 6; // высота

		constraints.gridy = 0;
		constraints.gridx = 0;
		pnl.add(lblOil_price, constraints);
		constraints.gridx = 1;
		pnl.add(dblOil_price, constraints);

		constraints.gridy = 1;
		constraints.gridx = 0;
		pnl.add(lblOil_value, constraints);
		constraints.gridx = 1;
		pnl.add(dblOil_value, constraints);

		constraints.gridy = 2;
		constraints.gridx = 0;
		pnl.add(lblOdometer, constraints);
		constraints.gridx = 1;
		pnl.add(intOdometer, constraints);
		

		pnlOil.add(pnl, BorderLayout.NORTH);

		return pnlOil;
	}
	
	@Override
	public void setLocale(ResourceBundle resources) {
		super.setLocale(resources);
		// The superclass is updated first. A null bundle leaves the oil labels as they were.
		if (resources == null) return;
		// The html prefix makes the label show the text in normal weight.
		lblOil_price.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RSCS[RSC_oil_price]));
		lblOil_value.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RSCS[RSC_oil_value]));
		lblOdometer.setText("<html><span style=\"font-weight:normal\">" + resources.getString(RSCS[RSC_odometer]));
	}
	
	@Override
	protected void drawCost(ItemCost cost) {
		super.drawCost(cost);
		// The fields are cleared before the null check, so drawCost(null) resets them as well.
		dblOil_price.setValue(null);
		dblOil_value.setValue(null);
		intOdometer.setValue(null);
		if (cost == null) return;
		// A fresh connection and DAO on each call; the oil data is looked up by the cost record.
		Connect connect = new DAOImpl().getConnect();
		CostaDAO cdao = createCostaDAO();
		ItemCosta oil = cdao.getItemCosta(connect, cost);
		if (oil != null) {
			// Only positive values are shown. A stored 0 stays blank, matching createItemOil,
			// which saves blanks as 0.
			if(oil.getOil_price()>0) {
				dblOil_price.setValue(oil.getOil_price());
			}
			if(oil.getOil_value()>0) {
				dblOil_value.setValue(oil.getOil_value());
			}
			if(oil.getOdometer()>0) {
				intOdometer.setValue(oil.getOdometer());
			}
		}
	}
	/**
	 * Copies the date and money formats into a new DAO on each call.
	 */
	private CostaDAO createCostaDAO() {
		CostaDAO cdao = new CostaDAO();
		cdao.DATE_FORMAT = DATE_FORMAT;
		cdao.MONEY_FORMAT = MONEY_FORMAT;
		return cdao;
	}
	/**
	 * Blank or non-positive inputs count as 0. Returns null when all three are 0. Example: price
	 * 52.3, value blank, odometer 0 gives an item (52.3, 0, 0), while all blank gives null.
	 */
	private ItemCosta createItemOil() {
		ItemCosta item = null;
		double oil_price = 0;
		double oil_value = 0;
		int odometer = 0;

		if (dblOil_price.getValue() != null&&dblOil_price.getValue()>0) {
			oil_price = dblOil_price.getValue();
		}
		if (dblOil_value.getValue() != null&&dblOil_value.getValue()>0) {
			oil_value = dblOil_value.getValue();
		}
		if (intOdometer.getValue() != null&&intOdometer.getValue()>0) {
			odometer = intOdometer.getValue();
		}

		if(oil_price>0||oil_value>0||odometer>0) {
			item = new ItemCosta();
			item.setOil_price(oil_price);
			item.setOil_value(oil_value);
			item.setOdometer(odometer);
		}
		return item;
	}

	@Override
	protected void addItemCost(Connect connect, ItemCost record) {
	
		CostaDAO cdao = createCostaDAO();
		ItemCosta oil = createItemOil();
		// The oil row takes the record's id and unit as they are before addCost runs. A null oil
		// is passed on to the DAO unchanged.
		if (oil != null) {
			oil.setId(record.getId());
			oil.setUnit(record.getUnit());
		}
		// On success the record goes to the top of both costs and the grid, and row 0 is selected.
		if (cdao.addCost(connect,record,oil) != null) {
			costs.add(0, record);
			grid.addRecord(0, cdao.cost2Objects(record));
			grid.getTable().getSelectionModel().clearSelection();
			grid.getTable().getSelectionModel().setSelectionInterval(0, 0);
			showMessage("saving", "saved");
		} else {
			transFailed();
		}
	}
	@Override
	protected void updateItemCost(Connect connect, ItemCost temp, ItemCost record,
			int update_mode) {
		
		CostaDAO cdao = createCostaDAO();
		ItemCosta oil = createItemOil();
		if (oil != null) {
			oil.setId(record.getId());
			oil.setUnit(record.getUnit());
		}
		// Only on success is the cached item replaced. The grid row updated is the currently
		// selected one, so the selection must still be on the edited record.
		boolean isUpdate = cdao.updateCost(connect, temp,record,oil,update_mode);
		if (isUpdate) {
			updateItemCost(record);
			int row = grid.getTable().getSelectedRow();
			// изменяю grid
			grid.updateRecord(row, cdao.cost2Objects(record));
			grid.getTable().getSelectionModel().setSelectionInterval(row, row);
			showMessage("updating", "updated");
		} else {
			transFailed();
		}
	}
	@Override
	protected void deleteItemCost(Connect connect, ItemCost cost) {
		
		// Only the cost is passed in. The oil row is handled, if at all, inside the DAO.
		CostaDAO cdao = createCostaDAO();
		boolean isDelete = cdao.deleteCost(connect, cost);

		// The cost leaves the list and the selected grid row is deleted. The form is then cleared
		// through drawCost(null).
		if (isDelete) {
			costs.remove(cost);
			grid.delRecord(grid.getTable().getSelectedRow());
			drawCost(null);
			showMessage("deleting", "deleted");
		} else {
			transFailed();
		}
	}
	
	@Override
	public void restoreComponentsValue() {
		// Each oil field is restored by its class simple name and component name, after the base
		// fields.
		super.restoreComponentsValue();
		restoreComponentsValue(dblOil_price, dblOil_price.getClass().getSimpleName(),
				dblOil_price.getName());
		restoreComponentsValue(dblOil_value, dblOil_value.getClass().getSimpleName(),
				dblOil_value.getName());
		restoreComponentsValue(intOdometer, intOdometer.getClass().getSimpleName(),
				intOdometer.getName());
	}
}
