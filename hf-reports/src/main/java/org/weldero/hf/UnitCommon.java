/*
 * Holds the layout and state shared by the unit GUIs. It builds a main panel made of a grey title
 * strip and a component area, places a ToolButtons column to the west of it, and keeps the texts
 * of both in step with a ResourceBundle. It starts the bundle mapped to a clicked button and keeps
 * only one such bundle started. When the parameters are saved, it writes the selected button into
 * the XML document so that ReportsPanel can select it again later.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.weldero.universal.JBCommon;
import org.weldero.widgets.common.VerticalLayout;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.toolbuttons.IButtonsListener;
import org.weldero.widgets.toolbuttons.ToolButtons;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UnitCommon extends JBCommon implements IWidgetsConstants, IUnitConstants {
	protected ToolButtons tb = null;
	protected UnitDialog jdialog = null;
	protected UnitPanel jpanel = null;
	protected ImageIcon[] UNITS_icons = null;
	protected JPanel panel = null;
	protected JPanel pnlMain = null;
	protected JPanel pnlTitle = null;
	protected JPanel pnlComps = null;
	private JLabel lblTitle = null;
	protected static final int TITLE_HEIGHT = 36;
	protected static final Font FONT_title = new Font("Arial",Font.BOLD,12);
	protected static final Color TITLE_bgColor = new Color(208,208,208);
	protected static final VerticalLayout layout = new VerticalLayout(8, 10);
	
	/**
	 * The one bundle this class has started and not yet stopped; null when there is none.
	 */
	protected Bundle startedBundle = null;
	/**
	 * Row of the last BUNDLES entry that matched a click; -1 means none has matched yet.
	 */
	protected int selected_idx = -1;

	public UnitCommon(BundleContext context) {
		super(context);
	}
	
	/**
	 * Same as createMainPanel(panel), but used without a BundleContext.
	 */
	public UnitCommon(JPanel panel) {
		this.panel = panel;
		createMainPanel();
		this.panel.add(pnlMain, BorderLayout.CENTER);
	}

	public void createGUI(IButtonsListener listener)
	{
		panel.add(tb,BorderLayout.WEST);
	}

	public void setParent(UnitDialog jdialog, UnitPanel jpanel) {
		this.jdialog = jdialog;
		this.jpanel = jpanel;
	}
	
	public void setLocale(ResourceBundle rsc)
	{
        // The bundle's keys become button texts; a missing "title" key makes getString throw
        // MissingResourceException.
        Properties props = convertResourceBundleToProperties(rsc); 
        tb.setButtonItemsText(props);
        // main title
        String title = rsc.getString("title");
        tb.setTitleText(title);
        
	}
	
	protected static Properties convertResourceBundleToProperties(ResourceBundle resource) {
		// getKeys also lists keys inherited from parent bundles, so the Properties hold every key
		// the bundle can resolve.
		Properties properties = new Properties();
		Enumeration<String> keys = resource.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			properties.put(key, resource.getString(key));
		}
		return properties;
	}
	
	public void setImageIcon(ImageIcon[] icons) {
		UNITS_icons = icons;
	}

	public JPanel getPanelComps() {
		return pnlComps;
	}
	
	public void createMainPanel(JPanel panel) {
		this.panel = panel;
		createMainPanel();
		this.panel.add(pnlMain, BorderLayout.CENTER);
	}
	
	private void createMainPanel() {
		pnlMain = new JPanel();

		Border border = BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, 3, 0, 0),
				BorderFactory.createEtchedBorder());

		pnlMain.setBorder(border);
		pnlMain.setLayout(new BorderLayout());
		// The same compound border is put on both the outer panel and pnlMain.
		this.panel.setBorder(border);

		// The width is whatever the outer panel has now, which is 0 if it has not been laid out
		// yet; only the height of 36 is fixed.
		Dimension dim = new Dimension(this.panel.getWidth(), TITLE_HEIGHT);

		pnlTitle = new JPanel();
		pnlTitle.setLayout(new BorderLayout());
		pnlTitle.setBorder(BorderFactory.createEtchedBorder());
		pnlTitle.setPreferredSize(dim);
		pnlTitle.setSize(dim);
		pnlTitle.setBackground(TITLE_bgColor);

		pnlComps = new JPanel(new BorderLayout());

		pnlMain.add(pnlTitle, BorderLayout.NORTH);
		pnlMain.add(pnlComps, BorderLayout.CENTER);

		// Starts as one space rather than empty, so the label has text-line height before
		// setDeskTitle runs.
		lblTitle = new JLabel(" ");
		lblTitle.setFont(FONT_title);
		Border brd = BorderFactory.createEmptyBorder(0, 5, 0, 0);
		lblTitle.setBorder(brd);
		pnlTitle.add(lblTitle, BorderLayout.WEST);
	}

	protected void setDeskTitle(String title) {
		lblTitle.setText(title);
	}

	public String getResourceString(String key) {
		if (jpanel != null)
			return jpanel.getResourceString(key);
		return null;
	}

	public String getSelectedButtonItem() {
		return tb.getSelectedButtonItem();
	}

	public void setBundleContext(BundleContext context) {
		this.context = context;
	}

	/**
	 * At most one bundle is kept started: picking another stops the earlier one first; when
	 * stopping or starting fails, the error is shown and the button and the title are left as
	 * they were.
	 */
	public void startBundle(BundleContext context, String btnName, String[][] BUNDLES) {
		// Checks every installed bundle against every table row. A row matches when the button
		// name, symbolic name and version all equal the bundle's, ignoring case. For example,
		// "btnIncome" matches row 1 only for a bundle named "org.weldero.hf.hf-reporti" at version
		// "1.0.0", and selected_idx becomes 1.
		if (BUNDLES == null || BUNDLES.length == 0) return;
		// looking for right bundle by button name, symbolic name & version
		for (int i = 0; i < context.getBundles().length; i++) {
			Bundle bndl = context.getBundles()[i];
			for (int j = 0; j < BUNDLES.length; j++) {
				if (btnName.equalsIgnoreCase(BUNDLES[j][0])
						&& bndl.getSymbolicName().equalsIgnoreCase(BUNDLES[j][1])
						&& bndl.getVersion().toString().equalsIgnoreCase(BUNDLES[j][2])) {
					selected_idx = j;
					// If the matching bundle is already active, the button selection and the title
					// are not touched.
					if (bndl.getState() == Bundle.ACTIVE)
						break;
					if (startedBundle != null) {
						try {
							// only if startedBundle!=null
							if (startedBundle != bndl) {
								startedBundle.stop();
								startedBundle = null;
								bndl.start();
								startedBundle = bndl;
								setDeskTitle(btnName);
							}
						} catch (BundleException e) {
							dialogMessage(null, JOptionPane.ERROR_MESSAGE, getResourceString(btnName), e.getMessage());
							return;
						}
					
					} else if (startedBundle == null) {
						try {
							bndl.start();
							startedBundle = bndl;
						} catch (BundleException e) {
							dialogMessage(null, JOptionPane.ERROR_MESSAGE, getResourceString(btnName), e.getMessage());
							return;
						}
					}
					// Reached only after a successful start or reselect, because a BundleException
					// returns before this point.
					tb.selectButtonItem(btnName);
					// write button label to panel title
					setDeskTitle(getResourceString(btnName));
					// Ends only the row loop; the outer loop still checks the remaining installed
					// bundles.
					break;
				}
			}
		}
	}

	public void stopBundle() {
		if (startedBundle != null) {
			try {
				// If stop throws, the exception is swallowed and startedBundle keeps pointing at
				// that bundle.
				startedBundle.stop();
				startedBundle = null;
			} catch (BundleException e) {
			}
		}
	}

	// write button selection to xml document
	@Override
	protected void writeDocument(Document document, String path) {
		// ToolButtons selection
		String tb_selected = getSelectedButtonItem();
		// With no button selected, the document is saved unchanged.
		if (tb_selected != null) {
			Element btn = document.createElement(IUnitConstants.TAG_SelectedButtonItem);
			btn.setTextContent(tb_selected);
			
			// Every child of the document's first node is removed before the selection is
			// appended, so the saved file holds only that one element under it.
			Node root = document.getFirstChild();
			// remove all old child nodes
			while (true) {
				if (root.getLastChild() != null)
					root.removeChild(root.getLastChild());
				else
					break;
			}
			
			root.appendChild(btn);
		}
		// save document changes
		super.writeDocument(document, path);
	}

}
