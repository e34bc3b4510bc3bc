/*
 * Starts the bank-account screen through a chain of calls: start asks for the GUI mode, the mode
 * response stores it and requests a panel, and the container response builds an AccountkPanel
 * inside the given container. Locale, connection and save calls are forwarded to that panel.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class AccountkActivator extends AccountbActivator implements BundleActivator {
	
	/** Стартовая процедура: запрашивает режим работы */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		getGuiMode();
	}
	
	/** Смена подключения */
	public void changeConnect() {
		// Until the container response has built the panel, jpanel is null and these forwarding
		// calls do nothing.
		if( jpanel != null ) ( (AccountkPanel)jpanel).changeConnect();
	}

	/** Изменяем язык */
	public void changeLocale( Locale localeLoc ) {
		if( jpanel != null) ((AccountkPanel)jpanel).changeLocale(localeLoc);
	}

	/** Сохранение параметров */
	public void saveComponentParams() {
		if( jpanel != null) jpanel.saveComponentParams();
	}
	
	/** Переопределяем получение контейнера */
	@Override
	public void getPanelResponseContainer(Container container) {
		super.getPanelResponseContainer(null);
		jpanel = new AccountkPanel( this );
		((AccountkPanel)jpanel).createPanel(container);
	}

	/** Получаем режим работы и запрашиваем панель */
	@Override
	public void getGuimodeResponseMessage(String guimodeMsg) {
		super.getGuimodeResponseMessage(null);
		guimode = guimodeMsg;
		sendPanelRequestEvent();
	}
}
