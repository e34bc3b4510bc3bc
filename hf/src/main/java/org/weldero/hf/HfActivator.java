package org.weldero.hf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.weldero.jframe.JBFrameActivator;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator implementation for the bundles in the framework.
 * @see org.osgi.framework.BundleActivator
 */
public class HfActivator extends JBFrameActivator
									implements BundleActivator {
	private final String TOOLBAR_exit = "toolbar.exit";
	
	/**
	 * Starts the bundle: creates subscribers, listeners and the frame
	 * @param context the execution context of the bundle being started
	 * @throws Exception if the superclass start fails
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		createLocaleSubscriber();
		createConnectSubscriber();
		createJFrameSubscriber();
		createToolbarListener();
		createWindowListener();
		// Only after the subscribers and listeners above exist is the frame built, because the
		// toolbar listener is handed to createJFrame; no menu listener is passed.
		frame = new HfFrame(this, context);
		((HfFrame) frame).createJFrame(null, toolbarListener);
		
		// The toolbar service may be absent, so the exit action is wired only when it exists.
		if (frame.getToolbarService() != null)
			frame.getToolbarService().addActionListener(TOOLBAR_exit, new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// The toolbar exit button stops the whole program through the no-argument stop.
					stop();
				}
			});

		// The window listener is attached last, once the frame has built its JFrame.
		frame.getJFrame().addWindowListener(windowListener);
	}

	/**
	 * Method notifies frame about changing connect
	 */
	public void changeConnect() {
		frame.changeConnect();
	}
	
	/**
	 * Saves frame data
	 */
	public void saveJFrameData() {
		frame.saveJFrameData();
	}
}
