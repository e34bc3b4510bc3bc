/*
 * Builds a panel with a title strip over a component area and a toolbar to its west, and lets
 * toolbar buttons switch which OSGi bundle runs. startBundle looks a button up in a table of
 * bundle name and version, starts that bundle, stops the one it started before and tracks it in
 * startedBundle, then shows the button's localized text as the title. Resource strings come from
 * whichever parent dialog or panel setParent supplied. The toolbar field must be set before
 * createGUI, setLocale, startBundle or writeDocument run, and the main panel must be built before
 * any title is set.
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

public class HfBaseCommon extends JBCommon
implements IWidgetsConstants, IHfConstants {
	
	protected ToolButtons tb = null;
	protected HfBaseDialog jdialog  = null;
	protected HfBasePanel jpanel  = null;
	protected ImageIcon[] UNITS_icons = null;
	protected JPanel panel = null;
	protected JPanel pnlMain = null;
	protected JPanel pnlTitle = null;
	protected JPanel pnlComps = null;
	private JLabel lblTitle = null;
	protected static final int TITLE_HEIGHT = 36;
	protected final static Font FONT_title = new Font("Arial", Font.BOLD, 12);
	protected final static Color TITLE_bgColor = new Color(208, 208, 208);
	protected final static VerticalLayout layout = new VerticalLayout(8, 10);
	/**
	 * Bundle this object last started, which it stops when another button's bundle is started;
	 * null when none.
	 */
	protected Bundle startedBundle = null;
	/**
	 * Row of the bundle table last matched by startBundle, or -1 before any match; set even when
	 * the matched bundle was already active.
	 */
	protected int selected_idx = -1;
	
	
	public HfBaseCommon(BundleContext context) {
		this.context = context;
	}

	
	/**
	 * Builds the title and component panels and puts them in the centre of the given panel; the
	 * constraints used assume that panel has a BorderLayout.
	 */
	public HfBaseCommon(JPanel panel) {
		this.panel = panel;
		createMainPanel();
		this.panel.add(pnlMain, BorderLayout.CENTER);
	}

	
	public void createGUI(IButtonsListener listener) {
		panel.add(tb, BorderLayout.WEST);
	}

	public void setParent(HfBaseDialog jdialog, HfBasePanel jpanel) {
		this.jdialog = jdialog;
		this.jpanel = jpanel;
	}
	
	/**
	 * Pushes every resource entry into the toolbar's button texts and takes the toolbar title from
	 * the key "title", which must exist in the bundle.
	 */
	public void setLocale(ResourceBundle rsc) {
		Properties props = convertResourceBundleToProperties(rsc);
		tb.setButtonItemsText(props);
    	String title = rsc.getString("title");
		tb.setTitleText(title);
	}
	
	/**
	 * Copies each key reachable through the bundle, parent bundle keys included, into a Properties
	 * map with its string value.
	 */
	protected static Properties convertResourceBundleToProperties(
			ResourceBundle resource) {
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
	
	/**
	 * The same compound border, a 3-pixel left gap plus an etched line, goes on both the outer
	 * panel and pnlMain. The title strip is TITLE_HEIGHT (36) pixels tall and as wide as the outer
	 * panel is right now, which is 0 before layout; BorderLayout still stretches it across.
	 */
	private void createMainPanel() {
		pnlMain = new JPanel();
		Border border = BorderFactory.createCompoundBorder(
        		BorderFactory.createEmptyBorder(0,3,0,0),
        		BorderFactory.createEtchedBorder());
		pnlMain.setBorder(border);
		pnlMain.setLayout(new BorderLayout());

        panel.setBorder(border);
        Dimension dim = new Dimension(panel.getWidth(), TITLE_HEIGHT);
		pnlTitle = new JPanel();
		pnlTitle.setLayout(new BorderLayout());
		pnlTitle.setBorder(BorderFactory.createEtchedBorder());
		pnlTitle.setPreferredSize(dim);
		pnlTitle.setSize(dim);
        pnlTitle.setBackground(TITLE_bgColor);

        pnlComps = new JPanel(new BorderLayout());
        pnlMain.add(pnlTitle, BorderLayout.NORTH);
        pnlMain.add(pnlComps, BorderLayout.CENTER);

		lblTitle = new JLabel(" ");
        lblTitle.setFont(FONT_title);
        Border brd = BorderFactory.createEmptyBorder(0,5,0,0);
        lblTitle.setBorder(brd);
        pnlTitle.add(lblTitle, BorderLayout.WEST);
	}
	
	protected void setDeskTitle(String title) {
		lblTitle.setText(title);
	}
	
	/**
	 * Prefers the dialog's bundle over the panel's and returns null when setParent was never given
	 * either.
	 */
	public String getResourceString(String key) {
		if(jdialog != null)
			return jdialog.getResourceString(key);
		else if(jpanel != null)
			return jpanel.getResourceString(key);
		else
			return null;
	}
	
	public String getSelectedButtonItem() {
		return tb.getSelectedButtonItem();
	}
	
	public void setBundleContext(BundleContext context) {
		this.context = context;
	}
	
	// Starts the bundle mapped to the button, stopping the previously started one
	public void startBundle(BundleContext context, String btnName, String[][] BUNDLES) {
		// Each BUNDLES row is {button name, symbolic name, version}, all compared ignoring case.
		// For example, with row {"a", "b.one", "1.0.0"} and btnName "A", an installed b.one at
		// version 1.0.0 matches; if it is not active, the bundle started earlier is stopped and
		// this one started.
		if (BUNDLES == null || BUNDLES.length == 0)
			return;
		for (int i = 0; i < context.getBundles().length; i++) {
			Bundle bndl = context.getBundles()[i];
			for (int j = 0; j < BUNDLES.length; j++) {
				if (btnName.equalsIgnoreCase(BUNDLES[j][0]))
					if (bndl.getSymbolicName().equalsIgnoreCase(BUNDLES[j][1]))
						if (bndl.getVersion().toString().equalsIgnoreCase(BUNDLES[j][2])) {
							// Recorded before the state check, so an already active match only
							// updates this index and changes nothing else.
							selected_idx = j;

							if (bndl.getState() != Bundle.ACTIVE) {
								if (startedBundle != null) {
						            try {
										// When the match is already the tracked bundle, nothing is
										// stopped or started, but the button and title below are
										// still refreshed.
										if (startedBundle != bndl) {
											// The old bundle is stopped and the field cleared
											// first, so if the new start fails the field is null
											// rather than pointing at a stopped bundle.
											startedBundle.stop();
											startedBundle = null;
				                            bndl.start();
											startedBundle = bndl;
											setDeskTitle(btnName);
										}
									} catch (BundleException e) {
										// A bundle that did not stop or start shows the error and
										// leaves the toolbar selection and the title as they are.
										dialogMessage(null, JOptionPane.ERROR_MESSAGE, getResourceString(btnName), e.getMessage());
										return;
									}
					            }
								else if (startedBundle == null) {
						            try {
						            	bndl.start();
										startedBundle = bndl;
									} catch (BundleException e) {
										dialogMessage(null, JOptionPane.ERROR_MESSAGE, getResourceString(btnName), e.getMessage());
										return;
									}
						        }
								tb.selectButtonItem(btnName);
								setDeskTitle(getResourceString(btnName));
							}
							// Leaves only the table loop; the outer loop goes on over the
							// remaining installed bundles.
							break;
						}
			}
		}
	}
	
	public void stopBundle() {
        // A failed stop is ignored and leaves startedBundle set, so a later call tries again.
        if (startedBundle != null) {
            try {
            	startedBundle.stop();
    			startedBundle = null;
    		} catch (BundleException e) {
    		}
		}
	}


	@Override
	protected void writeDocument(Document document, String path) {
		System.out.println("HfBaseCommon.writeDocument : ENTER");
		String tb_selected = getSelectedButtonItem();
		// With a selected button, every child of the document's first node is removed and replaced
		// by one SelectedButtonItem element holding the button name; with none, the document goes
		// to the parent unchanged.
		if(tb_selected != null) {
	        Element btn = document.createElement(TAG_SelectedButtonItem);
	        btn.setTextContent(tb_selected);
			Node root = document.getFirstChild();
			while( root.getLastChild() != null ) {
				root.removeChild(root.getLastChild());	
			}
	        root.appendChild(btn);
		}
		
		super.writeDocument(document, path);
		System.out.println("HfBaseCommon.writeDocument : EXIT");
	}

}
