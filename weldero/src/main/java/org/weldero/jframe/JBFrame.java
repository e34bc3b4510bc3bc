package org.weldero.jframe;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.JBCommon;

/**
 * The program's main window: a toolbar and a work area where the bundles show their GUI.
 */
public class JBFrame {
	protected BundleContext context = null;
	protected JFrame jframe = null;
	protected IMenuService menuService = null;
	protected IToolbarService tbService = null;
	private JPanel pnlWork = null;

	private static final String ATTR_x = "x";
	private static final String ATTR_y = "y";
	private static final String ATTR_width = "width";
	private static final String ATTR_height = "height";
	private static final int DEFAULT_WIDTH = 1000;
	private static final int DEFAULT_HEIGHT = 700;

	public JBFrame(BundleContext context) {
		this.context = context;
	}

	/**
	 * Creates the window with its saved size and position
	 * @param menuListener listener of the menu; the frame has no menu service of its own
	 * @param toolbarListener listener of the toolbar buttons
	 */
	protected void createJFrame(ActionListener menuListener, ActionListener toolbarListener) {
		IResources resources = new ResourcesImpl();
		Properties props = resources.getBundleResources(context.getBundle().getSymbolicName());

		jframe = new JFrame();
		// Closing the window does not dispose it; the close is left to a window listener.
		jframe.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		jframe.setIconImage(resources.getAppIcon());
		// The button texts come from the frame bundle's texts in the current language.
		ToolbarService toolbar = new ToolbarService(props, toolbarListener);
		tbService = toolbar;
		jframe.add(toolbar.getToolBar(), BorderLayout.NORTH);
		pnlWork = new JPanel(new BorderLayout());
		jframe.add(pnlWork, BorderLayout.CENTER);

		// This centred default size is what a maximized first-start window returns to when it is
		// restored.
		jframe.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		jframe.setLocationRelativeTo(null);
		// The frame bundle's saved GUI file holds the window bounds as attributes of its root
		// element.
		Document doc = JBCommon.readDocument(JBCommon.getSavedGuiPath(context));
		// the desks are laid out for a large window, so the first start fills the screen
		if (doc == null)
			jframe.setExtendedState(JFrame.MAXIMIZED_BOTH);
		else {
			Element e = doc.getDocumentElement();
			// The saved bounds replace the default size and position. Each of the four attributes
			// must hold an integer; an empty one throws NumberFormatException.
			jframe.setBounds(Integer.parseInt(e.getAttribute(ATTR_x)), Integer.parseInt(e.getAttribute(ATTR_y)),
					Integer.parseInt(e.getAttribute(ATTR_width)), Integer.parseInt(e.getAttribute(ATTR_height)));
		}
	}

	public JFrame getJFrame() {
		return jframe;
	}

	public IToolbarService getToolbarService() {
		return tbService;
	}

	/**
	 * @return the work area, where a unit or a leaf shows its GUI
	 */
	public Container getWorkArea() {
		return pnlWork;
	}

	public void changeLocale(Locale locale) {
	}

	public void changeConnect() {
	}

	/**
	 * Saves the window's size and position
	 */
	public void saveJFrameData() {
		// The file is rewritten whole, and its root holds only the bounds. A maximized window
		// saves its maximized bounds, which come back as plain bounds.
		Document doc = JBCommon.createDocument();
		Element e = doc.getDocumentElement();
		e.setAttribute(ATTR_x, String.valueOf(jframe.getX()));
		e.setAttribute(ATTR_y, String.valueOf(jframe.getY()));
		e.setAttribute(ATTR_width, String.valueOf(jframe.getWidth()));
		e.setAttribute(ATTR_height, String.valueOf(jframe.getHeight()));
		JBCommon.storeDocument(doc, JBCommon.getSavedGuiPath(context));
	}
}
