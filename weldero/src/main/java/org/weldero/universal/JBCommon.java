package org.weldero.universal;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jdatepicker.impl.JDatePickerImpl;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.weldero.resources.ResourcesImpl;
import org.weldero.widgets.gridp.Paginator;
import org.weldero.widgets.numberfields.DoubleField;
import org.weldero.widgets.numberfields.IntegerField;

/**
 * Base of the bundles' GUI logic: the desk, the saved values of its named components, images
 * and message boxes.
 */
public class JBCommon {
	protected BundleContext context = null;
	protected Locale locale = null;
	/**
	 * This is null until readComponentParams runs, and then nothing restores.
	 */
	protected List<ComponentParams> cparams = null;
	public Dimension form_dim = null;
	protected JSplitPane splitDesk = null;
	protected JPanel pnlButtons = null;
	private JPanel pnlDesk = null;
	/**
	 * The start of the epoch means the values were never saved.
	 */
	private Date saveDateTime = new Date(0);

	// XML of the saved components
	private static final String TAG_root = "params";
	private static final String TAG_component = "component";
	private static final String ATTR_saved = "saved";
	private static final String ATTR_type = "type";
	private static final String ATTR_name = "name";
	private static final String ATTR_value = "value";
	private static final String ATTR_location = "location";
	private static final String ATTR_columns = "columns";
	private static final String ATTR_checked = "checked";

	// the component types that are saved, the subclasses first
	private static final Class<?>[] SAVED_types = { Paginator.class, DoubleField.class, IntegerField.class,
			JFormattedTextField.class, JTextField.class, JTextArea.class, JCheckBox.class, JRadioButton.class,
			JComboBox.class, JSplitPane.class, JTable.class, JTabbedPane.class };

	/**
	 * The base name of the date picker library's resource bundle.
	 */
	private static final String DATEPICKER_text = "org.jdatepicker.i18n.Text";

	public JBCommon() {
	}

	public JBCommon(BundleContext context) {
		this.context = context;
	}

	public void changeLocale(Locale locale) {
		this.locale = locale;
	}

	public void createDesk() {
		pnlDesk = new JPanel(new BorderLayout());
	}

	public JPanel getPnlDesk() {
		return pnlDesk;
	}

	/**
	 * A location beyond a narrower desk gives way, so that the right component keeps its
	 * preferred width
	 */
	protected void createSplitDesk(int dividerLocation) {
		splitDesk = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitDesk.setDividerLocation(dividerLocation);
		// a location counted back from the width of a desk not laid out yet is negative, and the
		// defaults are for a wide desk: the location is fitted to the width the split pane gets, so
		// that the right side keeps its preferred width
		splitDesk.addComponentListener(new ComponentAdapter() {
			private int location = dividerLocation;

			@Override
			public void componentResized(ComponentEvent e) {
				if (location < 0) {
					// Example: -300 on a first width of 1200 gives 900. The field then holds 900,
					// so the conversion happens only once.
					location = splitDesk.getWidth() + location;
					splitDesk.setDividerLocation(location);
				}
				// Example: width 1200, divider 5 and a right preferred width of 400 give a max of
				// 795. The right component must be set before the first resize.
				int max = splitDesk.getWidth() - splitDesk.getDividerSize() - splitDesk.getRightComponent().getPreferredSize().width;
				if (splitDesk.getDividerLocation() > max)
					splitDesk.setDividerLocation(Math.max(max, 0));
			}
		});
	}

	// saved GUI document

	/**
	 * @return the file of the bundle's saved GUI state in the home directory
	 */
	public static String getSavedGuiPath(BundleContext context) {
		// There is one file per bundle, named after its symbolic name; each save replaces the
		// whole file.
		return new File(ResourcesImpl.getHome(), context.getBundle().getSymbolicName() + ".xml").getPath();
	}

	/**
	 * @return the bundle's saved GUI document, or null when there is none
	 */
	public Document readSavedGuiDocument() {
		return readDocument(getSavedGuiPath(context));
	}

	/**
	 * @return the text of the first node of that name, or null
	 */
	public String getNodeValue(Document doc, String node) {
		// The search covers the whole document, and the first match in document order wins.
		NodeList nodes = doc.getElementsByTagName(node);
		if (nodes.getLength() == 0)
			return null;
		return nodes.item(0).getTextContent();
	}

	protected void writeDocument(Document document, String path) {
		storeDocument(document, path);
	}

	/**
	 * @return the XML document of the file, or null when it is absent or unreadable
	 */
	public static Document readDocument(String path) {
		File file = new File(path);
		if (!file.exists())
			return null;
		try {
			// A file that fails to parse gives null, just like a missing file.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return a new document with an empty root element
	 */
	public static Document createDocument() {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement(TAG_root));
			return document;
		} catch (Exception e) {
			// The default factory is not expected to fail; if it does, the failure surfaces
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes the XML document to the file
	 */
	public static void storeDocument(Document document, String path) {
		try {
			// Errors are printed, not thrown, so callers cannot tell that a save failed.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
					new StreamResult(new File(path)));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	// component params

	/**
	 * Reads the saved values of the components and the time they were saved
	 */
	public void readComponentParams() {
		// The values are reset first, so a missing file leaves no values from an earlier read.
		cparams = new ArrayList<>();
		saveDateTime = new Date(0);
		Document doc = readSavedGuiDocument();
		if (doc == null)
			return;
		Element root = doc.getDocumentElement();
		if (root.hasAttribute(ATTR_saved))
			saveDateTime = new Date(Long.parseLong(root.getAttribute(ATTR_saved)));
		NodeList nodes = root.getElementsByTagName(TAG_component);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			// A DOM attribute that is absent reads as "", never null, so a missing location
			// becomes 0.
			String location = e.getAttribute(ATTR_location);
			cparams.add(new ComponentParams(e.getAttribute(ATTR_type), e.getAttribute(ATTR_name),
					e.getAttribute(ATTR_value), location.isEmpty() ? 0 : Integer.parseInt(location),
					e.getAttribute(ATTR_columns), e.getAttribute(ATTR_checked)));
		}
	}

	/**
	 * Saves the values of the desk's named components and the time
	 */
	public void saveComponentParams() {
		if (pnlDesk == null)
			return;
		Document doc = createDocument();
		// This is the time getSaveDateTime reports after the next read.
		doc.getDocumentElement().setAttribute(ATTR_saved, String.valueOf(System.currentTimeMillis()));
		addComponentParams(doc, pnlDesk);
		writeDocument(doc, getSavedGuiPath(context));
	}

	private void addComponentParams(Document doc, Container container) {
		for (Component c : container.getComponents()) {
			String type = getSavedType(c);
			// Only named components of a saved type are written; unnamed ones are skipped, but
			// their children are still walked.
			if (type != null && c.getName() != null) {
				Element e = doc.createElement(TAG_component);
				e.setAttribute(ATTR_type, type);
				e.setAttribute(ATTR_name, c.getName());
				// The first matching branch sets the value, so each component stores one kind of
				// value.
				if (c instanceof Paginator)
					e.setAttribute(ATTR_value, String.valueOf(((Paginator) c).getPage()));
				else if (c instanceof JTextComponent)
					e.setAttribute(ATTR_value, ((JTextComponent) c).getText());
				else if (c instanceof AbstractButton)
					e.setAttribute(ATTR_value, String.valueOf(((AbstractButton) c).isSelected()));
				else if (c instanceof JComboBox)
					e.setAttribute(ATTR_value, String.valueOf(((JComboBox<?>) c).getSelectedIndex()));
				else if (c instanceof JTabbedPane)
					e.setAttribute(ATTR_value, String.valueOf(((JTabbedPane) c).getSelectedIndex()));
				else if (c instanceof JSplitPane)
					e.setAttribute(ATTR_location, String.valueOf(((JSplitPane) c).getDividerLocation()));
				else if (c instanceof JTable) {
					JTable table = (JTable) c;
					// The value is -1 when no row is selected.
					e.setAttribute(ATTR_value, String.valueOf(table.getSelectedRow()));
					String columns = "";
					for (int i = 0; i < table.getColumnCount(); i++)
						columns += (i > 0 ? ";" : "") + table.getColumnModel().getColumn(i).getWidth();
					e.setAttribute(ATTR_columns, columns);
					// the ticked cells of the checkbox columns the user can click
					String checked = "";
					// Only editable cells holding Boolean.TRUE are kept, for example "0,2;3,2".
					for (int row = 0; row < table.getRowCount(); row++)
						for (int col = 0; col < table.getColumnCount(); col++)
							if (table.isCellEditable(row, col) && Boolean.TRUE.equals(table.getValueAt(row, col)))
								checked += (checked.isEmpty() ? "" : ";") + row + "," + col;
					e.setAttribute(ATTR_checked, checked);
				}
				doc.getDocumentElement().appendChild(e);
			}
			// Saved components are walked into too, so named fields inside a split pane or a tab
			// are kept.
			if (c instanceof Container)
				addComponentParams(doc, (Container) c);
		}
	}

	/**
	 * The first listed type the component is an instance of names it, so the list order decides
	 * the saved type name.
	 */
	private static String getSavedType(Component c) {
		for (Class<?> type : SAVED_types) {
			if (type.isInstance(c))
				return type.getSimpleName();
		}
		return null;
	}

	/**
	 * @return the saved params of the component, or null when nothing was saved
	 */
	protected ComponentParams extractComponentParams(String type, String name) {
		if (cparams == null)
			return null;
		for (ComponentParams cp : cparams) {
			// A component is found by type and name; with duplicates, the first one saved wins.
			if (cp.type.equals(type) && cp.name.equals(name))
				return cp;
		}
		return null;
	}

	/**
	 * Gives the component its saved value
	 * @param component the component, or the date picker of a saved text field
	 * @param type saved type
	 * @param name saved name
	 */
	protected void restoreComponentsValue(JComponent component, String type, String name) {
		// The type must be the same simple name that saving wrote, as chosen by getSavedType.
		ComponentParams cp = extractComponentParams(type, name);
		if (cp == null)
			return;
		String value = cp.getValue();
		// One failure ends the restore of this component; the steps already done stay.
		try {
			if (component instanceof JDatePickerImpl) {
				JDatePickerImpl picker = (JDatePickerImpl) component;
				// The saved text of the picker's field is parsed back with that field's own
				// formatter.
				Calendar cal = (Calendar) picker.getJFormattedTextField().getFormatter().stringToValue(value);
				if (cal == null)
					picker.getModel().setValue(null);
				else {
					// Only the date is restored; the time of day is not.
					picker.getModel().setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
					// The date shows in the picker only once the model is selected.
					picker.getModel().setSelected(true);
				}
			} else if (component instanceof JTextComponent)
				((JTextComponent) component).setText(value);
			else if (component instanceof AbstractButton)
				((AbstractButton) component).setSelected(Boolean.parseBoolean(value));
			else if (component instanceof JComboBox) {
				JComboBox<?> combo = (JComboBox<?>) component;
				int index = Integer.parseInt(value);
				// An index past the current items is skipped; a saved -1 clears the selection.
				if (index < combo.getItemCount())
					combo.setSelectedIndex(index);
			} else if (component instanceof JTabbedPane)
				((JTabbedPane) component).setSelectedIndex(Integer.parseInt(value));
			else if (component instanceof JSplitPane)
				((JSplitPane) component).setDividerLocation(cp.getLocation());
			else if (component instanceof JTable) {
				JTable table = (JTable) component;
				String[] cols = cp.getColumns().split(";");
				for (int i = 0; i < cols.length && i < table.getColumnCount(); i++)
					table.getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(cols[i]));
				// An empty checked string splits to [""], which is skipped by the length check;
				// rows past the current row count are skipped as well.
				for (String cell : cp.checked.split(";")) {
					String[] rc = cell.split(",");
					if (rc.length == 2 && Integer.parseInt(rc[0]) < table.getRowCount())
						table.setValueAt(Boolean.TRUE, Integer.parseInt(rc[0]), Integer.parseInt(rc[1]));
				}
				// A saved -1, meaning no selection, is skipped.
				int row = Integer.parseInt(value);
				if (row >= 0 && row < table.getRowCount())
					table.setRowSelectionInterval(row, row);
			}
		} catch (Exception e) {
			// a value that does not fit the component is left out
		}
	}

	/**
	 * @return the time the components' values were saved; the start of the epoch when never
	 */
	public Date getSaveDateTime() {
		return saveDateTime;
	}

	// resources and messages

	/**
	 * @param path image path in the bundle's jar, as "images/x.png"
	 * @return the image, or null when absent
	 */
	public ImageIcon getImage(String path) {
		// The class loader is the runtime subclass's, so the image comes from that subclass's
		// bundle.
		URL url = getClass().getClassLoader().getResource(path);
		return url == null ? null : new ImageIcon(url);
	}

	/**
	 * @return the captions of the date picker's panel in the language
	 */
	protected Properties getDatePanelText(Locale locale) {
		// The bundle falls back along the usual ResourceBundle locale chain.
		ResourceBundle rsc = ResourceBundle.getBundle(DATEPICKER_text, locale);
		Properties props = new Properties();
		for (String key : rsc.keySet())
			props.setProperty(key, rsc.getString(key));
		return props;
	}

	protected void dialogMessage(Component parent, int type, String title, String text) {
		JOptionPane.showMessageDialog(parent, text, title, type);
	}

	/**
	 * @return true when the user answered yes
	 */
	protected boolean dialogConfirm(Component parent, String title, String text, String yes, String no) {
		Object[] options = { yes, no };
		// The result is the index of the chosen option. Yes comes first, at index 0, which equals
		// YES_OPTION; closing the dialog gives -1 and counts as no.
		return JOptionPane.showOptionDialog(parent, text, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, yes) == JOptionPane.YES_OPTION;
	}
}
