/*
 * Builds the bank variant of the account screen on top of the base common class, with the account
 * type fixed to "bank". showAccounts draws the list, turns stored accounts into grid rows through
 * the DAO, and restores saved field values only when they were saved after the program start and
 * the database is connected. restoreComponentsValue reads tfBank, taCondition and cbAccountKind,
 * which createItemPanel creates, so the form has to exist before values are restored.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;
import org.weldero.universal.Reference;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.jdatepicker.DateLabelFormatter;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;
import org.osgi.framework.BundleContext;

public class AccountkCommon extends AccountbCommon implements IWidgetsConstants {

	public AccountkCommon(BundleContext aContext) {
		super(aContext);
	}
	
	/** Установка аббревиатуры типа счета для запросов к БД */
	@Override
	protected void setAccountType() {
		ACCOUNT_type = "bank";
	}
	
	/**
	 * Отображение списка счетов 
	 * @param start_time -- время старта программы 
	 * */
	@SuppressWarnings("deprecation")
	public void showAccounts(long start_time) {
		// список счетов
		drawAccount(null);
		// заполняем его ресурсом из БД
		if(accounts != null && accounts.size() > 0) {
			// заполняем DAO счетами из списка
			AccountbDAO adao = createAccountbDAO();
			// Each account becomes one row of the Object[][] the grid receives; a null or empty
			// list skips this, leaving the grid as drawAccount left it.
			Object[][] data = adao.accounts2Objects(accounts);
			// помещаем записи в список (грид)
			grid.addRecords(data);
		}
		// восстанавливаем отображение записи, если время сохранения больше времени старта
		Date saved = getSaveDateTime();
		// A positive difference means the values were saved after this start: a start at 5000 ms
		// and a save at 7000 ms give 2000, so restoring is allowed, while a save at or before the
		// start is ignored.
		long diff = saved.getTime() - start_time;
		Connect connect = new DAOImpl().getConnect();
		// Restoring also needs a live connection; if either check fails the form keeps its
		// defaults.
		if(diff > 0 && connect.isConnected() ) restoreComponentsValue();
	}
	
	/** Создание страницы с элементами БД */
	@SuppressWarnings("unchecked")
	@Override
	public void createItemPanel(JPanel pnlRecord) {

		// создаем компоненты
		lblAccount = new JLabel(RESOURCES[RESOURCES_account]);
		lblCurrency = new JLabel(RESOURCES[RESOURCES_currency]);
		lblNote = new JLabel(RESOURCES[RESOURCES_note]);
		lblOpening = new JLabel(RESOURCES[RESOURCES_date_opening]);
		lblBank = new JLabel(RESOURCES[RESOURCES_bank]);
		lblCondition = new JLabel(RESOURCES[RESOURCES_account_cond]);
		lblAccountKind = new JLabel(RESOURCES[RESOURCES_account_kind]);
		//
		tfName = new JTextField(15);
		chkActive = new JCheckBox();
		cbCurrencies = new JComboBox();
		cbCurrencies.setPreferredSize(new Dimension(112, 20));
		taNote = new JTextArea(5, 24);
		taNote.setLineWrap(false);
		// Breaking at word boundaries only applies when line wrap is on, which it is not here, so
		// long lines stay unbroken.
		taNote.setWrapStyleWord(true);
		//
		UtilDateModel model = new UtilDateModel();
		JDatePanelImpl datePanel = new JDatePanelImpl(model, getDatePanelText(locale));
		dtOpening = new JDatePickerImpl(datePanel, new DateLabelFormatter(DATE_FORMAT));
		dtOpening.getJFormattedTextField().setPreferredSize(new Dimension(145,27));
		dtOpening.getJFormattedTextField().setSize(new Dimension(145,27));
		dtOpening.getJFormattedTextField().setBackground(Color.WHITE);
		//
		tfBank = new JTextField(15);
		taCondition = new JTextArea(5, 24);
		taCondition.setLineWrap(false);
		taCondition.setWrapStyleWord(true);
		cbAccountKind = new JComboBox();
		cbAccountKind.setPreferredSize(new Dimension(112, 20));
		
		// устанавливаем имена
		tfName.setName("tfName");
		// These names, together with each component's class simple name, are what
		// restoreComponentsValue receives, so renaming a component changes the arguments it
		// restores with.
		chkActive.setName("chkActive");
		cbCurrencies.setName("cbCurrencies");
		taNote.setName("taNote");
		dtOpening.setName("dtOpening");
		
		tfBank.setName("tfBank");
		taCondition.setName("taCondition");
		cbAccountKind.setName("cbAccountKind");
		
		dtOpening.getJFormattedTextField().setName("dtOpening");
		
		// шрифты
		cbCurrencies.setFont(FONT_arial12);
		cbAccountKind.setFont(FONT_arial12);
		
		// лэйаут для панели ввода записи
		GridBagLayout layout = new GridBagLayout();
		JPanel pnl = new JPanel(layout);
		pnl.setLayout(layout);
		pnl.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));  
		// ограничитель компонентов
		GridBagConstraints constraints = new GridBagConstraints();
		// One constraints object is reused for every add, so each value set below stays in force
		// until it is changed again.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.5;
		constraints.insets = new Insets(3, 4, 3, 4);
		constraints.ipady = 6;
		
		constraints.gridy = 0;
		constraints.gridx = 0;
		pnl.add(lblAccount, constraints);
		constraints.gridx = 1;
		pnl.add(tfName, constraints);
		//
		constraints.gridy = 1;
		constraints.gridx = 0;
		pnl.add(lblBank, constraints);
		constraints.gridx = 1;
		pnl.add(tfBank, constraints);
		//
		constraints.gridy = 2;
		constraints.gridx = 0;
		pnl.add(lblAccountKind, constraints);
		constraints.gridx = 1;
		pnl.add(cbAccountKind, constraints);
		//
		constraints.gridy = 3;
		constraints.gridx = 0;
		pnl.add(lblCurrency, constraints);
		constraints.gridx = 1;
		pnl.add(cbCurrencies, constraints);
		//
		constraints.gridy = 4;
		constraints.gridx = 0;
		pnl.add(lblOpening, constraints);
		constraints.gridx = 1;
		pnl.add(dtOpening, constraints);
		//
		constraints.gridy = 5;
		constraints.gridx = 0;
		pnl.add(lblCondition, constraints);
		//
		constraints.gridy = 6;
		constraints.gridx = 0;
		// From here gridwidth stays 2, so the condition area, the note label, the note area and
		// the checkbox all span both columns.
		constraints.gridwidth = 2;
		constraints.gridheight = 3;
		// With gridheight 3 the condition area fills rows 6 to 8, so the next item starts at row
		// 9.
		pnl.add(new JScrollPane(taCondition), constraints);
		//
		constraints.gridy = 9;
		constraints.gridx = 0;
		constraints.gridheight = 1;
		pnl.add(lblNote, constraints);
		//
		constraints.gridy = 10;
		constraints.gridx = 0;
		// The note area takes rows 10 to 12; the checkbox at row 13 keeps this height of 3.
		constraints.gridheight = 3;
		pnl.add(new JScrollPane(taNote), constraints);
		//
		constraints.gridy = 13;
		constraints.gridx = 0;
		pnl.add(chkActive, constraints);
		
		// добавляем верхнюю панель на десктоп
		pnlRecord.add(pnl, BorderLayout.NORTH);
		pnlRecord.doLayout();
		pnlRecord.repaint();
		
		// Визуализация списков
		if( currencies != null && currencies.size() > 0 ) {
			// A blank entry with id -1 goes first, then one entry per currency with its id and
			// char code; with no currencies the box stays empty and nothing is selected.
			cbCurrencies.addItem( new Reference(-1, "") );
			for( int i = 0; i < currencies.size(); i++ ) cbCurrencies.addItem( new Reference( currencies.get(i).getId(), currencies.get(i).getCharcode() ) );
			// Index 1 holds the first currency, after the empty entry.
			cbCurrencies.setSelectedIndex( 1 );
		}
		// свойства компонента выбора даты
		dtOpening.setTextEditable(true);
	}
	
	/** Восстановление значений компонентов */
	@Override
	protected void restoreComponentsValue() {
		// The base class restores its own fields first; the bank name, condition text and account
		// kind then follow the same way.
		super.restoreComponentsValue();
		//
		restoreComponentsValue( tfBank, tfBank.getClass().getSimpleName(), tfBank.getName() );
		restoreComponentsValue( taCondition, taCondition.getClass().getSimpleName(), taCondition.getName() );
		restoreComponentsValue( cbAccountKind, cbAccountKind.getClass().getSimpleName(), cbAccountKind.getName() );
	}
}
