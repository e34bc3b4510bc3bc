package org.weldero.universal;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JPanel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

/**
 * Base activator of the program's bundles. Bundles talk by messages: a subscriber is the
 * activator registered as a service with the topic as property, so that the subscriptions go
 * with the bundle. All messages are delivered synchronously on the calling thread.
 */
public class UniversalActivator implements BundleActivator {
	protected BundleContext context = null;
	protected JBPanel jpanel = null;
	protected JBDialog jdialog = null;
	protected String guimode = null;

	protected static final String TOPIC_locale = "locale";
	protected static final String TOPIC_connect = "connect";
	protected static final String TOPIC_starttime_request = "starttime.request";
	protected static final String TOPIC_starttime_response = "starttime.response";
	protected static final String TOPIC_guimode_request = "guimode.request";
	protected static final String TOPIC_panel_request = "panel.request";
	protected static final String TOPIC_jframe_request = "jframe.request";
	protected static final String GUIMODE_jframe = "jframe";
	private static final String PROPERTY_topic = "org.weldero.topic";

	// the activator whose request is being answered
	private static UniversalActivator requester = null;
	private long startTime = 0;
	private final Map<String, ServiceRegistration<UniversalActivator>> subscriptions = new HashMap<>();

	public void start(BundleContext context) throws Exception {
		this.context = context;
	}

	/**
	 * Saves the components' values; the subscriptions are removed with the bundle
	 */
	public void stop(BundleContext context) throws Exception {
		saveComponentParams();
		// Only forgets the registrations. The framework unregisters the services themselves when
		// the bundle stops.
		subscriptions.clear();
	}

	public BundleContext getBundleContext() {
		return context;
	}

	/**
	 * @return the program's start time in ms, as the frame answered it
	 */
	public long getStartTime() {
		// Stays 0 until a starttime response reaches this activator.
		return startTime;
	}

	protected void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Writes a line to the program's log
	 * @param level importance
	 * @param message text
	 */
	public void logMessage(int level, String message) {
		// Goes to standard output. The level is only printed, never used to filter.
		System.out.println("[" + level + "] " + message);
	}

	// subscriptions

	private void subscribe(UniversalActivator subscriber, String topic) {
		// One registration per topic and activator. A repeated subscribe is ignored, even with
		// another subscriber.
		if (subscriptions.containsKey(topic))
			return;
		Dictionary<String, Object> props = new Hashtable<>();
		props.put(PROPERTY_topic, topic);
		// The topic property is what getSubscribers filters on; the service is registered in this
		// bundle's context.
		subscriptions.put(topic, context.registerService(UniversalActivator.class, subscriber, props));
	}

	private List<UniversalActivator> getSubscribers(String topic) {
		List<UniversalActivator> subscribers = new ArrayList<>();
		try {
			// A topic with filter special characters, such as parentheses, makes the filter
			// invalid, and then no subscribers are returned.
			String filter = "(" + PROPERTY_topic + "=" + topic + ")";
			for (ServiceReference<UniversalActivator> ref : context.getServiceReferences(UniversalActivator.class, filter)) {
				UniversalActivator subscriber = context.getService(ref);
				context.ungetService(ref);
				if (subscriber != null)
					subscribers.add(subscriber);
			}
		} catch (InvalidSyntaxException e) {
		}
		return subscribers;
	}

	protected void createLocaleSubscriber() {
		subscribe(this, TOPIC_locale);
	}

	protected void createConnectSubscriber() {
		subscribe(this, TOPIC_connect);
	}

	protected void createStartTimeRequestSubscriber() {
		subscribe(this, TOPIC_starttime_request);
	}

	/**
	 * Registers the given activator, not this one, so the answer can go to another object.
	 */
	protected void createStartTimeResponseSubscriber(UniversalActivator activator) {
		subscribe(activator, TOPIC_starttime_response);
	}

	protected void createGuimodeRequestSubscriber() {
		subscribe(this, TOPIC_guimode_request);
	}

	protected void createPanelRequestSubscriber() {
		subscribe(this, TOPIC_panel_request);
	}

	protected void createJFrameSubscriber() {
		subscribe(this, TOPIC_jframe_request);
	}

	// events

	protected void sendLocaleEvent(Locale locale) {
		// Every send calls each subscriber in turn on this thread; a handler that throws stops the
		// remaining ones.
		for (UniversalActivator subscriber : getSubscribers(TOPIC_locale))
			subscriber.changeLocale(locale);
	}

	protected void sendConnectEvent() {
		for (UniversalActivator subscriber : getSubscribers(TOPIC_connect))
			subscriber.changeConnect();
	}

	protected void sendStartTimeRequestEvent() {
		for (UniversalActivator subscriber : getSubscribers(TOPIC_starttime_request))
			subscriber.getStartTimeRequestMessage();
	}

	protected void sendStartTimeResponseEvent(long startTime) {
		for (UniversalActivator subscriber : getSubscribers(TOPIC_starttime_response))
			subscriber.setStartTime(startTime);
	}

	/**
	 * Asks where to show the GUI: in a unit's desk, else in the frame, else in a dialog
	 */
	protected void getGuiMode() {
		// The answer goes to the last activator that asked. The field is static, so only one
		// request can be answered at a time.
		requester = this;
		List<UniversalActivator> units = getSubscribers(TOPIC_guimode_request);
		List<UniversalActivator> frames = getSubscribers(TOPIC_jframe_request);
		// A unit's desk wins over the frame. Only when there is neither does the bundle build its
		// own dialog, before this method returns.
		if (units.size() > 0) {
			for (UniversalActivator unit : units)
				unit.getGuimodeRequestMessage();
		} else if (frames.size() > 0) {
			for (UniversalActivator frame : frames)
				frame.getJFrameRequestMessage();
		} else
			createDialogGUI();
	}

	protected void sendGuimodeResponseEvent(String guimode) {
		// Valid only while a request is being answered; before any getGuiMode or
		// sendPanelRequestEvent, requester is null.
		requester.getGuimodeResponseMessage(guimode);
	}

	protected void sendPanelRequestEvent() {
		requester = this;
		for (UniversalActivator unit : getSubscribers(TOPIC_panel_request))
			unit.getPanelRequestMessage();
	}

	protected void sendPanelResponseEvent(JPanel panel) {
		requester.getPanelResponseContainer(panel);
		// Validated and repainted after the requester has filled the panel.
		panel.revalidate();
		panel.repaint();
	}

	protected void sendJFrameResponseEvent(Container container) {
		// Set before the handler runs, so the requester already sees jframe mode while it builds.
		requester.guimode = GUIMODE_jframe;
		requester.getJFrameResponseContainer(container);
		container.revalidate();
		container.repaint();
	}

	// handlers, overridden by the bundles

	public void changeLocale(Locale locale) {
	}

	public void changeConnect() {
	}

	public void saveComponentParams() {
	}

	protected void getStartTimeRequestMessage() {
	}

	protected void getGuimodeRequestMessage() {
	}

	protected void getGuimodeResponseMessage(String guimode) {
	}

	protected void getPanelRequestMessage() {
	}

	protected void getPanelResponseContainer(Container container) {
	}

	protected void getJFrameRequestMessage() {
	}

	/**
	 * The frame hands its work area; a leaf builds its panel in it
	 */
	public void getJFrameResponseContainer(Container container) {
		// By default the frame's work area is treated like a panel handed over by a unit.
		getPanelResponseContainer(container);
	}

	protected void createDialogGUI() {
	}
}
