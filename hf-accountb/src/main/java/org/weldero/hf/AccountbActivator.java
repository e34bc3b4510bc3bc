/*
 * Bundle activator whose start first runs the inherited start with the bundle context, then calls
 * inherited helpers in a fixed order to set up subscribers and send a start-time request event.
 */
package org.weldero.hf;

import org.weldero.universal.UniversalActivator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/*
 * The OSGi Activator class. It's started in bundle loading time.
 */
public class AccountbActivator extends UniversalActivator implements BundleActivator {

	public AccountbActivator() {
	}

    public void start(BundleContext context) throws Exception {
    	super.start(context);
        
        // The start-time response subscriber is set up before the request event is sent on the
        // next line.
        createStartTimeResponseSubscriber(this);
    	sendStartTimeRequestEvent();
        createConnectSubscriber();
        createLocaleSubscriber();
    }
}
