/*
 * Starts the base activator, then subscribes for the start-time reply before sending the request
 * for it, and subscribes to connect and locale updates from other bundles.
 */
package org.weldero.hf;

import org.weldero.universal.UniversalActivator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class IncomebActivator extends UniversalActivator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {

		super.start(context);

		createStartTimeResponseSubscriber(this);
		sendStartTimeRequestEvent();
		
		// update events from other bundles
		createConnectSubscriber();
		createLocaleSubscriber();

	}
	
}
