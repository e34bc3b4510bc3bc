package org.weldero.hf;

import org.weldero.universal.UniversalActivator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class ReportbActivator extends UniversalActivator implements
		BundleActivator {

	/**
	 * This method is invoked by OSGi framework when bundle is started
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		// The parent start must run first so the bundle context is available to the subscribers
		// created below.
		super.start(bundleContext);
		// The response subscriber is registered before the request is sent so the reply cannot
		// arrive unheard.
		createStartTimeResponseSubscriber(this);
		sendStartTimeRequestEvent();

		// Создаем подписчика для обработки событий соединения,
		// сообщения об ошибках и предупреждения об ошибках
		createConnectSubscriber();
		
		// Создаем подписчика для обработки сообщений установки языка
		createLocaleSubscriber();

	}

}
