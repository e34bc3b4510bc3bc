package org.weldero.jframe;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleException;
import org.osgi.framework.SynchronousBundleListener;
import org.weldero.db.DAOImpl;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.UniversalActivator;

/**
 * Activator of the frame bundle: it hosts the units and leaves in the frame's work area, starts
 * the bundle of a toolbar button, switches the language, opens the database once the frame is
 * shown, and ends the program.
 */
public class JBFrameActivator extends UniversalActivator implements BundleActivator {
	protected JBFrame frame = null;
	protected ActionListener toolbarListener = null;
	protected WindowListener windowListener = null;
	private Bundle startedBundle = null;

	// a toolbar command names its bundle by the key "<command>.bundle" of the frame's texts
	private static final String SUFFIX_bundle = ".bundle";
	private static final String TOOLBAR_language = "toolbar.language";
	private static final List<String> LANGUAGES = Arrays.asList("en", "ru");

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The start time is kept for answers to start time requests.
		setStartTime(System.currentTimeMillis());
		createStartTimeRequestSubscriber();
		// The listener is synchronous and filtered to this bundle's STARTED event, so the database
		// opens only after start has returned.
		context.addBundleListener(new SynchronousBundleListener() {
			public void bundleChanged(BundleEvent event) {
				if (event.getBundle() == context.getBundle() && event.getType() == BundleEvent.STARTED)
					connect();
			}
		});
	}

	/**
	 * Saves the frame, closes it and the database
	 */
	public void stop(BundleContext context) throws Exception {
		// The frame is saved before it is disposed, and the database closes last.
		super.stop(context);
		saveJFrameData();
		frame.getJFrame().dispose();
		new DAOImpl().disconnect();
	}

	/**
	 * Ends the program: the whole OSGi framework stops
	 */
	protected void stop() {
		// Bundle 0 is the OSGi system bundle; stopping it stops every bundle, this one included.
		// This runs off the caller's thread, such as the window's close event.
		new Thread(new Runnable() {
			public void run() {
				try {
					context.getBundle(0).stop();
				} catch (BundleException e) {
					logMessage(3, e.getMessage());
				}
			}
		}).start();
	}

	private void connect() {
		DAOImpl dao = new DAOImpl();
		if (dao.connect())
			sendConnectEvent();
		else
			logMessage(3, dao.getExceptionText());
	}

	protected void createToolbarListener() {
		toolbarListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (TOOLBAR_language.equals(event.getActionCommand()))
					switchLanguage();
				else
					startBundle(event.getActionCommand());
			}
		};
	}

	protected void createWindowListener() {
		windowListener = new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				stop();
			}
		};
	}

	/**
	 * Stops the bundle started before and starts the one of the command; a bundle that is not
	 * installed starts nothing
	 */
	private void startBundle(String command) {
		// The property is null when the command has no bundle key; then no name matches and
		// nothing starts.
		String name = new ResourcesImpl().getBundleResources(context.getBundle().getSymbolicName())
				.getProperty(command + SUFFIX_bundle);
		for (Bundle bundle : context.getBundles()) {
			// Pressing the button of the bundle already started does nothing.
			if (bundle.getSymbolicName().equals(name) && bundle != startedBundle) {
				try {
					// The previous bundle stops first, so only one hosted bundle runs. If its stop
					// throws, the new bundle is not started.
					if (startedBundle != null)
						startedBundle.stop();
					// The bundle is recorded before it starts, so one that fails to start is still
					// stopped at the next switch.
					startedBundle = bundle;
					bundle.start();
				} catch (BundleException e) {
					logMessage(3, e.getMessage());
				}
			}
		}
	}

	/**
	 * Takes the next language shipped, keeps it in hf.ini and relabels the program
	 */
	private void switchLanguage() {
		ResourcesImpl resources = new ResourcesImpl();
		// An unlisted language gives -1 and moves to index 0. Examples: "en" goes to "ru", and
		// "ru" wraps to "en".
		int idx = LANGUAGES.indexOf(resources.getLocale().getLanguage());
		Locale locale = new Locale(LANGUAGES.get((idx + 1) % LANGUAGES.size()));
		resources.setLocale(locale);
		sendLocaleEvent(locale);
	}

	public void changeLocale(Locale locale) {
		frame.changeLocale(locale);
	}

	public void saveJFrameData() {
		frame.saveJFrameData();
	}

	protected void getStartTimeRequestMessage() {
		sendStartTimeResponseEvent(getStartTime());
	}

	/**
	 * Empties the work area and hands it to the requester
	 */
	protected void getJFrameRequestMessage() {
		Container container = frame.getWorkArea();
		// The previous occupant's components are dropped before the work area is handed on.
		container.removeAll();
		sendJFrameResponseEvent(container);
	}
}
