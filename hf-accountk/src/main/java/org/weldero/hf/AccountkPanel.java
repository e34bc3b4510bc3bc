package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

public class AccountkPanel extends AccountbPanel {

	/**
	 * @param aActivator -- активатор
	 * */
	public AccountkPanel(AccountkActivator aActivator) {
		super(aActivator);
	}
	
	/**
	 * Метод создает панель в окне и начальные установки
	 * @param container -- контейнер 
	 * */
	public void createPanel(Container container) {
		// The steps are ordered: parameters are read before the desk is created, and the desk
		// stays hidden while lists, GUI, locale and data are loaded.
		ac = new AccountkCommon(context);
		ac.readComponentParams();
		ac.createDesk();
		container.add(ac.getPnlDesk());
		ac.getPnlDesk().setVisible(false);
		ac.loadLists();
		ac.createGUI(ac.getPnlDesk());
		// установить локаль
		changeLocale( locale );
		// отобразить все элементы БД
		((AccountkCommon)ac).showAccounts( activator.getStartTime() );
		//
		Date saved = null;
		// An error while reading the save time is ignored and counts as no saved state.
		try { saved = ac.getSaveDateTime(); } catch (Exception e) {}
		if( saved != null ) {
			// showAccounts has already done this same check, so values may be restored twice.
			long diff = saved.getTime() - activator.getStartTime();
			Connect connect = new DAOImpl().getConnect();
			if( diff > 0 && connect.isConnected() ) ac.restoreComponentsValue();
		}
		// рисуем десктоп
		container.doLayout();
		ac.getPnlDesk().doLayout();
		// делаем его видимым
		ac.getPnlDesk().setVisible(true);
	}

	/** Меняем локаль */
	@Override
	public void changeLocale(Locale locale) {
		this.locale = locale;
		ResourceBundle rsc = null;
		// A null locale is still stored, but the texts are not changed.
		if( locale != null ) {
			rsc = ResourceBundle.getBundle("properties/props", locale);
			if( rsc != null ) ac.setLocale(rsc);
		}
	}
	
	/** Смена подключения к БД */
	@Override
	public void changeConnect() {
		// This assumes createPanel has already set ac; otherwise it is null here.
		ac.changeConnect();
	}
	
	/** Сохранение значений полей */
	@Override
	public void saveComponentParams() {
		if( ac != null ) ac.saveComponentParams();
	}
	
	/** Отдаем жавапанель родителю */
	@Override
	public JPanel getJPanel() {
		return( ac.getPnlDesk() );
	}		
}
