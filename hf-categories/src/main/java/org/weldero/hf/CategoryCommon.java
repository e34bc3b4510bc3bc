/*
 * Builds and drives a Swing screen for editing categories, each with a name, a type, a unit, a
 * note and an active flag: a grid of categories on the left of a split pane and, on the right, an
 * edit form, a filter box and Add/Save/Delete buttons. createGUI(JPanel) first builds the
 * components. changeLocale then fills the captions and the type and unit combos from the resource
 * bundle, and only after that does loadCategories read the rows through CategoryDAO, because it
 * labels each category with those localized names. The grid rows mirror one list in order:
 * categories, or filterData while a filter is set, and getSelectedCategory maps a grid row back
 * through that same list. Add, save and delete go to the database first and change the lists and
 * the grid only on success.
 */
package org.weldero.hf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.weldero.db.DAOImpl;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.weldero.universal.ComponentParams;
import org.weldero.universal.JBCommon;
import org.weldero.universal.Reference;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.weldero.widgets.grid.Grid;
import org.weldero.widgets.grid.IGrid;
import org.osgi.framework.BundleContext;

public class CategoryCommon extends JBCommon implements IWidgetsConstants {

	/**
	 * Every category read by the last loadCategories, plus those added since, in grid order while
	 * no filter is active; null until the first load.
	 */
	private List<Category> categories = null;

	private IGrid grid = null;

	private JLabel lblName = null;
	private JLabel lblType = null;
	private JLabel lblUnit = null;
	private JLabel lblNote = null;

	private JTextField fldName = null;
	private JTextArea taNote = null;
	private JCheckBox chkActive = null;

	private JComboBox<Reference> cbType = null;
	private JComboBox<Reference> cbUnit = null;

	private JLabel lblFilter = null;
	private JLabel lblFilter_type = null;
	private JLabel lblFilter_unit = null;

	private JComboBox<Reference> cbFilter_type = null;
	private JComboBox<Reference> cbFilter_unit = null;

	private JButton btnFilter_on = null;
	private JButton btnFilter_off = null;

	/**
	 * Null while no filter is active; otherwise the subset the grid shows, so a grid row index is
	 * then an index into this list instead of categories.
	 */
	private List<Category> filterData = null;

	private JButton btnAdd = null;
	private JButton btnSave = null;
	private JButton btnDelete = null;

	private ResourceBundle resources = null;

	/**
	 * Default width left for the right-hand form: the divider starts at the panel width minus
	 * this, unless a saved divider position is found.
	 */
	final int DIVIDER_width = 400;

	private int HGAP = 3;
	private int BUTTON_width = 90;
	private int BUTTON_height = 24;

	/**
	 * Indexes into colNames, colCaption and the other column arrays; 0 to 3 match the first four
	 * grid columns.
	 */
	private final int RSC_name = 0;
	private final int RSC_type = 1;
	private final int RSC_unit = 2;
	private final int RSC_note = 3;

	private final String TABLE_categories = "tblCategories";
	private final String COMP_NAME_name = "fldName";
	private final String COMP_NAME_note = "taNote";
	private final String COMP_NAME_type = "comboType";
	private final String COMP_NAME_unit = "comboUnit";
	private final String COMP_NAME_active = "chkActive";

	private final String COMP_FILTER_type = "filterType";
	private final String COMP_FILTER_unit = "filterUnit";
	private final String COMP_FILTER_panel = "pnlFilter";

	/**
	 * Type table indexed by type id (0 or 1): column 0 holds the resource key and column 1 the
	 * localized name, which stays null until changeLocale fills it.
	 */
	private final String RSC_types[][] = { 
		{ "income.type", null }, 
		{ "cost.type", null } 
	};
	
	/**
	 * Unit resource keys, one row per type id with the unit id as column, so type 0 has units 0 to
	 * 4 and type 1 has units 0 to 6.
	 */
	private final String RSC_units[][] = { 
			{ "income.cash", "income.bank", "income.emoney", "income.transfer", "income.exchange" }, 
			{ "costs.flat", "costs.auto", "costs.datcha", "costs.shopping", "costs.service", "costs.rest", "costs.other" } 
	};
	
	/**
	 * Localized unit names in the same shape as RSC_units, filled by changeLocale; loadCategories
	 * and both unit combos read names from here.
	 */
	private final String RSC_units_loc[][] = { 
		{ null, null, null, null, null },
		{ null, null, null, null, null, null, null } 
	};

	private final String RSC_label_filter = "label.filter";
	private final String RSC_filter_on = "btn.filter.on";
	private final String RSC_filter_off = "btn.filter.off";

	/**
	 * Grid column names, also used as resource keys for the form labels and for the field named in
	 * error messages.
	 */
	private final String[] colNames = new String[] { "name", "type", "unit", "note", "active" };
	/**
	 * Initial label captions, replaced by localized text in changeLocale.
	 */
	private final String[] colCaption = new String[] { "", "", "", "", "" };
	
	/**
	 * colAlign, colClass and COLUMN_width run parallel to colNames, one entry per column in the
	 * same order.
	 */
	private final Integer[] colAlign = new Integer[] { SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT,
			SwingConstants.LEFT, SwingConstants.CENTER };
	
	private final Class<?>[] colClass = new Class<?>[] { String.class, String.class, String.class, String.class, Boolean.class}; 
	
	/**
	 * Default column widths; createGrid overwrites the elements with saved widths when they are
	 * found.
	 */
	private final int[] COLUMN_width = new int[] { 140, 80, 80, 80, 80 };
	private final String FONT_Arial = "Arial";
	
	private final String BUTTON_OK = "OK";
	private final String RESOURCES_add = "btn.add";
	private final String RESOURCES_save = "btn.save";
	private final String RESOURCES_del = "btn.del";
	private final String RESOURCE_active = "active";
	private final String RESOURCES_error = "error";
	private final String RESOURCES_empty = "err.empty";
	private final String RESOURCES_doubled = "err.doubled";
	private final String RESOURCES_trans = "err.trans";
	private final String RESOURCES_saving = "saving";
	private final String RESOURCES_saved = "saved";
	private final String RESOURCES_updating = "updating";
	private final String RESOURCES_updated = "updated";
	private final String RESOURCES_deleting = "deleting";
	private final String RESOURCES_deleted = "deleted";
	private final String RESOURCES_confirm = "confirm";
	private final String RESOURCES_btn_yes = "btn.yes";
	private final String RESOURCES_btn_no = "btn.no";

	public CategoryCommon(BundleContext context) {
		super(context);
	}
	
	/**
	 * Order matters here: the split pane must exist before createGUI() puts the grid and form into
	 * it, the components must exist before changeLocale sets their texts, and changeLocale must
	 * fill RSC_types and RSC_units_loc before loadCategories labels each category with them. A
	 * panel 1000 pixels wide gives a divider at 600 unless a saved JSplitPane location replaces
	 * it.
	 */
	public void createGUI(JPanel panel) {
		IResources rsc = new ResourcesImpl();
		locale = rsc.getLocale();
		resources = ResourceBundle.getBundle("properties/props", locale);

		int div_pos = (int) (panel.getSize().getWidth() - DIVIDER_width);

		// Saved component parameters, when there are any, supply the divider location stored under
		// the JSplitPane name.
		if (cparams != null && cparams.size() > 0) {
			ComponentParams cp = null;
			cp = extractComponentParams(JSplitPane.class.getSimpleName(), JSplitPane.class.getSimpleName());

			if (cp != null) {
				div_pos = cp.getLocation();
			}
		}

		createSplitDesk(div_pos);
		splitDesk.setName(JSplitPane.class.getSimpleName());
		splitDesk.setEnabled(true);

		createGUI();
		changeLocale(locale);

		// create composite structure
		panel.setLayout(new BorderLayout());
		panel.add(splitDesk, BorderLayout.CENTER);

		// make all parts visible
		splitDesk.doLayout();
		splitDesk.setVisible(true);

		loadCategories();
	}

	/**
	 * Puts the grid on the left and the record panel on the right, with the edit form at the top,
	 * the filter box in the centre and the buttons at the bottom.
	 */
	private void createGUI() {
		createGrid();

		JPanel pnlRecord = new JPanel(new BorderLayout());

		createComponents(pnlRecord);

		splitDesk.setLeftComponent(grid.asWidget());
		splitDesk.setRightComponent(pnlRecord);

		JPanel pnlFilter = new JPanel(new BorderLayout());
		pnlFilter.setName(COMP_FILTER_panel);

		createFilter(pnlFilter);

		pnlRecord.add(pnlFilter, BorderLayout.CENTER);
		pnlRecord.add(createButtonsPanel(), BorderLayout.SOUTH);
	}

	/**
	 * The buttons go into a one-row GridLayout panel with HGAP pixels between cells, wrapped in a
	 * right-aligned FlowLayout panel; the wrapper is what gets returned and laid out. Each caption
	 * comes from the resource bundle, or falls back to the bare key when no bundle is loaded.
	 */
	protected JPanel createButtonsPanel() {
		pnlButtons = new JPanel(new GridLayout(1, 4, HGAP, 0));
		
		JPanel flow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		flow.add(pnlButtons);

		String caption;
		if (resources != null) {
			caption = resources.getString(RESOURCES_add);
		} else {
			caption = RESOURCES_add;
		}

		btnAdd = new JButton(HTML_SPAN + caption);
		btnAdd.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));

		if (resources != null) {
			caption = resources.getString(RESOURCES_save);
		} else {
			caption = RESOURCES_save;
		}

		btnSave = new JButton(HTML_SPAN + caption);
		btnSave.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));

		if (resources != null) {
			caption = resources.getString(RESOURCES_del);
		} else {
			caption = RESOURCES_del;
		}

		btnDelete = new JButton(HTML_SPAN + caption);
		btnDelete.setPreferredSize(new Dimension(BUTTON_width, BUTTON_height));

		// Each button only forwards to its record method; validation and database work happen
		// there.
		btnAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				recordAdd();
			}
		});

		btnSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				recordSave();
			}
		});

		btnDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				recordDel();
			}
		});

		pnlButtons.add(btnAdd);
		pnlButtons.add(btnSave);
		pnlButtons.add(btnDelete);

		return flow;
	}

	/**
	 * Builds the filter box: a caption row, a type row, a unit row and a row with the two buttons
	 * spanning both columns. The captions set here are replaced by localized text in changeLocale.
	 */
	private void createFilter(JPanel pnlFilter) {
		// labels
		lblFilter = new JLabel();
		lblFilter_type = new JLabel();
		lblFilter_unit = new JLabel();

		lblFilter.setText("Фильтр");
		lblFilter_type.setText(HTML_SPAN + colNames[RSC_type]);
		lblFilter_unit.setText(HTML_SPAN + colNames[RSC_unit]);

		// combos
		cbFilter_type = new JComboBox<Reference>();
		cbFilter_unit = new JComboBox<Reference>();

		cbFilter_type.setPreferredSize(new Dimension(112, 20));
		cbFilter_unit.setPreferredSize(new Dimension(112, 20));

		cbFilter_type.setName(COMP_FILTER_type);
		cbFilter_unit.setName(COMP_FILTER_unit);

		Font font = new Font(FONT_Arial, Font.PLAIN, 12);

		cbFilter_type.setFont(font);
		cbFilter_unit.setFont(font);

		// buttons
		JPanel pnlButtons = new JPanel();

		btnFilter_off = new JButton(HTML_SPAN + "Сброс фильтра");
		btnFilter_on = new JButton(HTML_SPAN + "Фильтр");

		pnlButtons.add(btnFilter_off);
		pnlButtons.add(btnFilter_on);

		btnFilter_off.setPreferredSize(new Dimension(164, BUTTON_height));
		btnFilter_on.setPreferredSize(new Dimension(164, BUTTON_height));
		
		// group panel borders
		Border border1 = BorderFactory.createEmptyBorder(35, 10, 5, 10);
		Border border2 = BorderFactory.createEtchedBorder();

		Border border = BorderFactory.createCompoundBorder(border1, border2);

		GridBagLayout layout = new GridBagLayout();
		
		JPanel panel = new JPanel(layout);
		panel.setBorder(border);
        panel.setSize(100, 180);
        panel.setPreferredSize(new Dimension(100, 180));
		
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.8;
		constraints.insets = new Insets(3, 8, 3, 8);
		constraints.ipady = 5;

		constraints.gridy = 0;
		constraints.gridx = 0;
		panel.add(lblFilter, constraints);

		constraints.gridy = 1;
		constraints.gridx = 0;
		panel.add(lblFilter_type, constraints);

		constraints.gridx = 1;
		panel.add(cbFilter_type, constraints);

		constraints.gridy = 2;
		constraints.gridx = 0;
		panel.add(lblFilter_unit, constraints);

		constraints.gridx = 1;
		panel.add(cbFilter_unit, constraints);

		constraints.gridy = 3;
		constraints.gridx = 0;
		constraints.gridwidth = 2;
		panel.add(pnlButtons, constraints);

		pnlFilter.add(panel, BorderLayout.NORTH);

		btnFilter_off.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterOff();
			}
		});

		btnFilter_on.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filterOn();
			}
		});

		// Only the type combo has a listener: index 0 is the blank entry, so subtracting 1 turns
		// the selected index into a type id, and the blank gives -1. The unit combo is read only
		// when filterOn runs.
		cbFilter_type.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				changeComboFilter_type(cbFilter_type.getSelectedIndex() - 1);
			}
		});
	}

	/**
	 * Resets both filter combos to their blank first entry, shows every loaded category again and
	 * sets filterData to null, so getSelectedCategory reads grid rows from categories again. The
	 * count checks matter because setSelectedIndex(0) throws on an empty combo, and the unit combo
	 * is empty whenever no filter type is chosen.
	 */
	private void filterOff() {
		if (cbFilter_type.getItemCount() > 0) {
			cbFilter_type.setSelectedIndex(0);
		}

		if (cbFilter_unit.getItemCount() > 0) {
			cbFilter_unit.setSelectedIndex(0);
		}

		CategoryDAO cdao = new CategoryDAO();

		Object[][] objects = cdao.categories2Objects(categories);
		grid.addRecords(objects);

		clearForm();

		if (filterData != null) {
			filterData.clear();
		}
		filterData = null;
	}

	/**
	 * Builds filterData from categories and shows it in the grid. A type must be chosen, otherwise
	 * nothing changes; the unit is optional. With type 1 and the blank unit, every category of
	 * type 1 is kept; with type 1 and unit 2, only those whose unit id is also 2.
	 */
	private void filterOn() {
		Reference type = (Reference) cbFilter_type.getSelectedItem();
		Reference unit = (Reference) cbFilter_unit.getSelectedItem();

		if (type == null || type.getId() < 0) {
			return;
		}

		// The list object is reused when a filter is already on, so getSelectedCategory keeps
		// reading rows from filterData.
		if (filterData == null) {
			filterData = new ArrayList<>();
		} else {
			filterData.clear();
		}

		for (int i = 0; i < categories.size(); i++) {
			Category c = categories.get(i);

			if (c.getType_id() == type.getId()) {
				if (unit != null && unit.getId() >= 0) {
					if ((unit != null && unit.getId() >= 0) && (c.getType_id() == type.getId()) && (c.getUnit_id() == unit.getId())) {
						filterData.add(c);
					}
				} else {
					filterData.add(c);
				}
			}
		}
		
		CategoryDAO cdao = new CategoryDAO();

		Object[][] objects = cdao.categories2Objects(filterData);
		grid.addRecords(objects);
	}

	/**
	 * Rebuilds the filter unit combo for a type id. The combo is emptied from the last item down
	 * and left empty for -1; otherwise it gets a blank Reference(-1, "") followed by one entry per
	 * localized unit, so item i + 1 carries unit id i. For type 0 that gives six items: the blank
	 * and units 0 to 4.
	 */
	private void changeComboFilter_type(int type_id) {
		if (cbFilter_unit != null && cbFilter_unit.getItemCount() > 0) {
			for (int i = cbFilter_unit.getItemCount() - 1; i >= 0; i--) {
				cbFilter_unit.removeItem(cbFilter_unit.getItemAt(i));
			}
		}

		if (type_id == -1) {
			return;
		}

		Reference ref = new Reference(-1, "");
		cbFilter_unit.addItem(ref);

		for (int i = 0; i < RSC_units_loc[type_id].length; i++) {
			cbFilter_unit.addItem(new Reference(i, RSC_units_loc[type_id][i]));
		}
	}

	/**
	 * Empties the edit form. Setting cbType to its blank entry fires the type listener, which
	 * empties cbUnit when the selection changes, so cbUnit is checked for items before its own
	 * reset.
	 */
	private void clearForm() {
		fldName.setText("");
		taNote.setText("");

		chkActive.setSelected(Boolean.FALSE);
		
		if (cbType.getItemCount() > 0) {
			cbType.setSelectedIndex(0);
		}

		if (cbUnit.getItemCount() > 0) {
			cbUnit.setSelectedIndex(0);
		}
	}

	/**
	 * Fills the form from a category, or leaves it cleared for null. Type and unit are chosen by
	 * comparing each combo entry's id with the category's type and unit ids, so the blank entry
	 * with id -1 never matches a stored value.
	 */
	private void showCategory(Category category) {
		clearForm();

		if (category == null) {
			return;
		}
		
		fldName.setText(category.getName());
		taNote.setText(category.getNote());
		chkActive.setSelected(category.isActive());

		if (cbType.getItemCount() > 0) {
			for (int i = 0; i < cbType.getItemCount(); i++) {
				if (cbType.getItemAt(i).getId() == category.getType_id()) {
					cbType.setSelectedIndex(i);
					break;
				}
			}
		}

		// cbUnit must hold the units of the category's type before the unit search below, so it is
		// rebuilt here for that type.
		changeComboType(category.getType_id());

		if (cbUnit.getItemCount() > 0) {
			for (int i = 0; i < cbUnit.getItemCount(); i++) {
				if (cbUnit.getItemAt(i).getId() == category.getUnit_id()) {
					cbUnit.setSelectedIndex(i);
					break;
				}
			}
		}
		
	}

	/**
	 * Creates the grid.
	 */
	private void createGrid() {
		grid = new Grid(colClass, colNames);
		
		JTable table = grid.getTable();
		table.setName(TABLE_categories);

		// Saved widths are stored as one string of integers separated by ';' and are used only
		// when their count equals the table's column count, five here. A value that is not an
		// integer ends the loop: widths already read stay in COLUMN_width and the rest keep their
		// defaults, so "150;90;x;80;80" sets only the first two columns.
		if (cparams != null && cparams.size() > 0) {
			// restore saved column widths
			ComponentParams cp = extractComponentParams(JTable.class.getSimpleName(), TABLE_categories);

			if (cp != null) {
				String columns = cp.getColumns();
				String[] cols = columns.split(";");
				
				if (grid.getTable().getColumnCount() == cols.length) {
					try {
						for (int i = 0; i < cols.length; i++) {
							COLUMN_width[i] = Integer.valueOf(cols[i]);
						}
					}
					catch (Exception e) {
					}
				}
			}
		}

		grid.setColumnsAlign(colAlign);
		grid.setReorderingAllowed(false);
		grid.setColumnsWidth(COLUMN_width);

		grid.drawTableHeaderRaised();

		// Only clicks are handled: a click on a row shows that row's category in the form. The
		// other mouse methods stay empty because MouseListener requires them.
		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent event) {
				int row = grid.getTable().getSelectedRow();
				
				if (row >= 0) {
					showCategory(getSelectedCategory(row));
				}
			}

			@Override
			public void mouseEntered(MouseEvent event) {
			}

			@Override
			public void mouseExited(MouseEvent event) {
			}

			@Override
			public void mousePressed(MouseEvent event) {
			}

			@Override
			public void mouseReleased(MouseEvent event) {
			}
		});
	}

	/**
	 * Maps a grid row to its category through the list the grid is showing: filterData while a
	 * filter is active, categories otherwise. The row must lie within that list, and the grid and
	 * the list are kept in the same order for the mapping to hold.
	 */
	private Category getSelectedCategory(int row) {		
		Category category = null;

		if (filterData == null) {
			category = categories.get(row);
		} else {
			category = filterData.get(row);
		}

		return category;
	}

	/**
	 * Copies every key the bundle returns, with its string, into a Properties object, the form
	 * grid.setLocale takes.
	 */
	private Properties convertResourceBundleToProperties(ResourceBundle resource) {
		Properties properties = new Properties();

		Enumeration<String> keys = resource.getKeys();

		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			properties.put(key, resource.getString(key));
		}

		return properties;
	}
	
	/**
	 * Switches every caption, both type combos and the localized unit names to a new locale, then
	 * reloads loaded categories so their type and unit text follow it. It needs the components
	 * built by createGUI(), and it ends by clearing the form and the grid selection.
	 */
	public void changeLocale(Locale locale) {
		this.locale = locale;
		resources = ResourceBundle.getBundle("properties/props", locale);

		if (resources != null) {
			// buttons
			btnAdd.setText(HTML_SPAN + resources.getString(RESOURCES_add));
			btnSave.setText(HTML_SPAN + resources.getString(RESOURCES_save));
			btnDelete.setText(HTML_SPAN + resources.getString(RESOURCES_del));

			// labels
			lblName.setText(resources.getString(colNames[RSC_name]));
			lblType.setText(resources.getString(colNames[RSC_type]));
			lblUnit.setText(resources.getString(colNames[RSC_unit]));
			lblNote.setText(HTML_SPAN + resources.getString(colNames[RSC_note]));
			
			// checkboxes
			chkActive.setText(HTML_SPAN + resources.getString(RESOURCE_active));

			// filter
			lblFilter.setText(resources.getString(RSC_label_filter));
			lblFilter_type.setText(HTML_SPAN + resources.getString(colNames[RSC_type]));
			lblFilter_unit.setText(HTML_SPAN + resources.getString(colNames[RSC_unit]));

			btnFilter_on.setText(HTML_SPAN + resources.getString(RSC_filter_on));
			btnFilter_off.setText(HTML_SPAN + resources.getString(RSC_filter_off));

			// Column 1 of RSC_types receives the localized type names that the combos below and
			// loadCategories read.
			RSC_types[0][1] = resources.getString(RSC_types[0][0]);
			RSC_types[1][1] = resources.getString(RSC_types[1][0]);

			// The first call adds the blank entry and both types. Later calls remove the entries
			// at index 2 and then 1, an order that keeps index 1 valid after the first removal,
			// and add the relabelled types. The blank stays at index 0, so the index minus 1 still
			// gives the type id.
			if (cbType.getItemCount() == 0) {
				Reference ref = new Reference(-1, "");
				cbType.addItem(ref);
				
				if (RSC_types[0][1] != null) {
					cbType.addItem(new Reference(0, RSC_types[0][1]));
					cbType.addItem(new Reference(1, RSC_types[1][1]));
				}

				cbType.setSelectedItem(ref);
			} else {
				cbType.removeItem(cbType.getItemAt(2));
				cbType.removeItem(cbType.getItemAt(1));

				if (RSC_types[0][1] != null) {
					cbType.addItem(new Reference(0, RSC_types[0][1]));
					cbType.addItem(new Reference(1, RSC_types[1][1]));
				}
			}

			// Fills RSC_units_loc before loadCategories, which reads each category's unit name
			// from it.
			for (int i = 0; i < RSC_types.length; i++) {
				for (int j = 0; j < RSC_units[i].length; j++) {
					RSC_units_loc[i][j] = resources.getString(RSC_units[i][j]);
				}
			}

			// Categories already loaded take the type and unit names of the new language.
			if (categories != null) {
				loadCategories();
			}

			// The filter type combo is rebuilt with the same steps as cbType above.
			if (cbFilter_type.getItemCount() == 0) {
				Reference ref = new Reference(-1, "");
				cbFilter_type.addItem(ref);
				
				if (RSC_types[0][1] != null) {
					cbFilter_type.addItem(new Reference(0, RSC_types[0][1]));
					cbFilter_type.addItem(new Reference(1, RSC_types[1][1]));
				}
				
				cbFilter_type.setSelectedItem(ref);
			} else {
				cbFilter_type.removeItem(cbFilter_type.getItemAt(2));
				cbFilter_type.removeItem(cbFilter_type.getItemAt(1));

				if (RSC_types[0][1] != null) {
					cbFilter_type.addItem(new Reference(0, RSC_types[0][1]));
					cbFilter_type.addItem(new Reference(1, RSC_types[1][1]));
				}
			}

			// The grid receives the whole bundle as Properties to localize its own texts.
			Properties props = convertResourceBundleToProperties(resources);
			grid.setLocale(props);
		}

		clearForm();
		showCategory(null);

		if (categories != null && categories.size() > 0) {
			grid.getTable().getSelectionModel().clearSelection();
		}
	}

	/**
	 * Lays out the edit form in a GridBagLayout: name, type and unit rows of label and field, the
	 * note label, a wrapping note area three rows high across both columns, and the active check
	 * box below it.
	 */
	private void createComponents(JPanel pnlRecord) {
		lblName = new JLabel();
		lblType = new JLabel();
		lblUnit = new JLabel();
		lblNote = new JLabel();

		lblName.setText(HTML_SPAN + colCaption[RSC_name]);
		lblType.setText(HTML_SPAN + colCaption[RSC_type]);
		lblUnit.setText(HTML_SPAN + colCaption[RSC_unit]);
		lblNote.setText(HTML_SPAN + colCaption[RSC_note]);

		fldName = new JTextField(16);
		fldName.setName(COMP_NAME_name);

		cbType = new JComboBox<Reference>();
		cbType.setPreferredSize(new Dimension(112, 20));
		cbType.setName(COMP_NAME_type);
		
		cbUnit = new JComboBox<Reference>();
		cbUnit.setPreferredSize(new Dimension(112, 20));
		cbUnit.setName(COMP_NAME_unit);
		
		taNote = new JTextArea(5, 24);
		taNote.setName(COMP_NAME_note);
		taNote.setLineWrap(true);
		taNote.setWrapStyleWord(true);
		
		chkActive = new JCheckBox();
		chkActive.setText(HTML_SPAN + RESOURCE_active);
		chkActive.setName(COMP_NAME_active);
		
		Font font = new Font(FONT_Arial, Font.PLAIN, 12);
		
		fldName.setFont(font);
		cbType.setFont(font);
		cbUnit.setFont(font);
		taNote.setFont(font);

		GridBagLayout layout = new GridBagLayout();

		JPanel pnl = new JPanel(layout);
		pnl.setLayout(layout);
		pnl.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 0.5;
		constraints.insets = new Insets(3, 4, 3, 4);
		constraints.ipady = 6;

		constraints.gridy = 0;
		constraints.gridx = 0;
		pnl.add(lblName, constraints);

		constraints.gridx = 1;
		pnl.add(fldName, constraints);

		constraints.gridy = 1;
		constraints.gridx = 0;
		pnl.add(lblType, constraints);

		constraints.gridx = 1;
		pnl.add(cbType, constraints);
		
		constraints.gridy = 2;
		constraints.gridx = 0;
		pnl.add(lblUnit, constraints);
		
		constraints.gridx = 1;
		pnl.add(cbUnit, constraints);

		constraints.gridy = 3;
		constraints.gridx = 0;
		pnl.add(lblNote, constraints);

		constraints.gridy = 4;
		constraints.gridx = 0;
		constraints.gridwidth = 2;
		constraints.gridheight = 3;
		pnl.add(new JScrollPane(taNote), constraints);

		constraints.gridy = 7;
		constraints.gridx = 0;
		pnl.add(chkActive, constraints);

		pnlRecord.setBorder(new EtchedBorder());
		pnlRecord.add(pnl, BorderLayout.NORTH);
				
		// The selected index minus 1 is the type id, since index 0 holds the blank entry; choosing
		// the blank gives -1 and empties cbUnit. A JComboBox sends an ItemEvent for the deselected
		// item as well as the selected one, so this can run twice for one change, and
		// changeComboType rebuilds the list from scratch so the repeat does no harm.
		cbType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				changeComboType(cbType.getSelectedIndex() - 1);
			}
		});
	}
	
	/**
	 * Same rebuild as changeComboFilter_type, but for the form's cbUnit: item i + 1 carries unit
	 * id i, so a type-1 category with unit id 3 sits at index 4.
	 */
	private void changeComboType(int type_id) {
		if (cbUnit != null && cbUnit.getItemCount() > 0) {
			for (int i = cbUnit.getItemCount() - 1; i >= 0; i--) {
				cbUnit.removeItem(cbUnit.getItemAt(i));
			}
		}

		if (type_id == -1) {
			return;
		}

		Reference ref = new Reference(-1, "");
		cbUnit.addItem(ref);

		for (int i = 0; i < RSC_units_loc[type_id].length; i++) {
			cbUnit.addItem(new Reference(i, RSC_units_loc[type_id][i]));
		}
	}

	/**
	 * A new DAOImpl is created on each call and its connection returned; callers pass it straight
	 * to CategoryDAO.
	 */
	private Connect getConnect() {
		IDAO dao = new DAOImpl();
		
		return dao.getConnect();
	}

	/**
	 * With a live connection the categories are reloaded; otherwise the form is cleared and the
	 * grid gets an empty record set.
	 */
	public void changeConnect() {
		Connect connect = getConnect();
		
		if (connect != null && connect.isConnected() == true) {
			loadCategories();
		} else {
			showCategory(null);
			
			Object[][] objects = new Object[0][0];
			grid.addRecords(objects);
		}
	}

	/**
	 * title and text are resource keys, looked up when a bundle is loaded. UIManager.put changes
	 * the OK caption in the look-and-feel defaults, so the caption also applies to option panes
	 * shown later in the same application.
	 */
	private void showMessage(String title, String text) {
		if (resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}
		
	    UIManager.put("OptionPane.okButtonText", "<html><span style=\"font-weight:normal\">" + BUTTON_OK);
		
		JOptionPane.showMessageDialog(null,
				  "<html><span style=\"font-weight:normal\">" + text,
				  title,
				  JOptionPane.INFORMATION_MESSAGE);
    }
	
	/**
	 * field is a resource key, and its localized name is inserted into the localized message with
	 * String.format. Without a bundle the dialog shows the bare keys.
	 */
	protected void showMessageDoubled(String field) {
		String title = RESOURCES_error;
		String text = RESOURCES_doubled;
		
		if (resources != null) {			
			title = resources.getString(title);
			text = resources.getString(text);
			String fld = resources.getString(field);
			
			text = String.format(text, fld);
		}
		
		JOptionPane.showMessageDialog(
				  null,
				  text,
				  title,
				  JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Reloads the bundle for the current locale, then adds the DAO's exception text, when there is
	 * any, on a new line below the message.
	 */
	private void transFailed() {
		String title = RESOURCES_error;
		String text = RESOURCES_trans;

		resources = ResourceBundle.getBundle("properties/props", locale);
		
		if (resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}
		
		IDAO dao = new DAOImpl();
		String error = dao.getExceptionText();
		
		if (error != null && error.length() > 0) {
			text += "\n" + error;
		}

		JOptionPane.showMessageDialog(null, text, title, JOptionPane.ERROR_MESSAGE);
	}
		
	/**
	 * Returns true for null or blank text, and then shows an error naming the field, whose key is
	 * looked up in the bundle. Callers chain calls with ||, so only the first empty field of a
	 * form is reported.
	 */
	protected boolean isEmpty(String field, String value) {
		boolean result = (value == null) || (value.trim().length() == 0);
		
		if (result == true) {
			String title = RESOURCES_error;
			String text = RESOURCES_empty;
			
			if (resources != null) {			
				title = resources.getString(title);
				text = resources.getString(text);
				text = String.format(text, resources.getString(field));
			}

			JOptionPane.showMessageDialog(null,
					  text,
					  title,
					  JOptionPane.ERROR_MESSAGE);
		}
		
		return result;
	}

	/**
	 * Reads every category through CategoryDAO and labels each one with its localized type and
	 * unit names, using the type id as row and the unit id as column of RSC_types and
	 * RSC_units_loc. Stored ids must fit those tables: type 0 or 1, and unit 0 to 4 for type 0 or
	 * 0 to 6 for type 1. changeLocale fills the tables, so it must have run first.
	 */
	private void loadCategories() {
		CategoryDAO cdao = new CategoryDAO();
		
		categories = cdao.loadCategories(getConnect());
		// The grid shows the reloaded list alone: the rows of the former list go, and with them a
		// filter applied to it, also when the reload is empty.
		filterData = null;
		grid.addRecords(null);
		
		if (categories != null && categories.size() > 0) {
			for (int i = 0; i < categories.size(); i++) {
				Category category = categories.get(i);
				category.setType(RSC_types[category.getType_id()][1]);
				category.setUnit(RSC_units_loc[category.getType_id()][category.getUnit_id()]);
			}
			
			Object[][] objects = cdao.categories2Objects(categories);
			grid.addRecords(objects);
		}
	}

	/**
	 * Adds a new category from the form. A blank type or unit entry has the name "", so isEmpty
	 * rejects it just like a missing selection. The trimmed name is checked against the database
	 * for duplicates, and the record is added there before the lists and grid change; a null
	 * result from addCategory shows the transaction error.
	 */
	private void recordAdd() {
		Reference type = (Reference) cbType.getSelectedItem();
		Reference unit = (Reference) cbUnit.getSelectedItem();
		
		String type_text = type != null ? type.getName() : null;
		String unit_text = unit != null ? unit.getName() : null;
		
		boolean result = isEmpty(colNames[RSC_name], fldName.getText().trim())
				|| isEmpty(colNames[RSC_type], type_text)
				|| isEmpty(colNames[RSC_unit], unit_text);
		
		if (result == true) {
			return;
		}
		
		Category category = new Category();

		category.setName(fldName.getText().trim());
		category.setType_id(type.getId());
		category.setType(type.getName());
		category.setUnit_id(unit.getId());
		category.setUnit(unit.getName());
		category.setNote(taNote.getText());
		category.setActive(chkActive.isSelected());	
		
		CategoryDAO cdao = new CategoryDAO();

		if (cdao.isCategoryDoubled(getConnect(), category) == true) {
			showMessageDoubled(colNames[RSC_name]);
			return;
		}
		
		Category ctgr = cdao.addCategory(getConnect(), category);

		if (ctgr != null) {
			// The object addCategory returns is the one kept in the lists and shown in the grid.
			categories.add(ctgr);
			if (filterData != null)
				filterData.add(ctgr);
			grid.addRecord(cdao.category2Objects(ctgr));
			
			grid.getTable().getSelectionModel().clearSelection();
			// The new record is appended to the grid and to the list it shows (categories, and
			// filterData while a filter is active), so its row is the grid's last row.
			int row = grid.getTable().getRowCount() - 1;
			
			grid.getTable().getSelectionModel().setSelectionInterval(row, row);

			showMessage(RESOURCES_saving, RESOURCES_saved);
		} else {
			transFailed();
		}
	}

	/**
	 * Saves the form over the selected category. Edits go into temp first, carrying the selected
	 * category's id, so the duplicate check and the database update run before the listed object
	 * changes; only when updateCategory returns non-null are the same values copied into that
	 * object and its grid row. The name is stored as typed, and only the empty check uses the
	 * trimmed text.
	 */
	private void recordSave() {
		int row = grid.getTable().getSelectedRow();

		if (row == -1) {
			return;
		}

		Reference type = (Reference) cbType.getSelectedItem();
		Reference unit = (Reference) cbUnit.getSelectedItem();
		
		String type_text = type != null ? type.getName() : null;
		String unit_text = unit != null ? unit.getName() : null;

		boolean result = isEmpty(colNames[RSC_name], fldName.getText().trim())
				|| isEmpty(colNames[RSC_type], type_text)
				|| isEmpty(colNames[RSC_unit], unit_text);
		
		if (result == true) {
			return;
		}

		Category category = getSelectedCategory(row);
		
		Category temp = new Category();
		temp.setId(category.getId());
		temp.setName(fldName.getText());
		temp.setNote(taNote.getText());
		temp.setActive(chkActive.isSelected());
		
		temp.setType_id(type.getId());
		temp.setType(type.getName());
		temp.setUnit_id(unit.getId());
		temp.setUnit(unit.getName());
		
		CategoryDAO cdao = new CategoryDAO();
		
		if (cdao.isCategoryDoubled(getConnect(), temp) == true) {
			showMessageDoubled(colNames[RSC_name]);
			return;
		}
		
		temp = cdao.updateCategory(getConnect(), temp);

		if (temp != null) {
			category.setName(fldName.getText());
			category.setNote(taNote.getText());
			
			category.setType_id(type.getId());
			category.setType(type.getName());
			category.setUnit_id(unit.getId());
			category.setUnit(unit.getName());
			
			category.setActive(chkActive.isSelected());
			
			grid.updateRecord(grid.getTable().getSelectedRow(), cdao.category2Objects(category));
			grid.getTable().getSelectionModel().setSelectionInterval(row, row);

			showMessage(RESOURCES_updating, RESOURCES_updated);
		} else {
			transFailed();
		}
	}

	/**
	 * Asks for confirmation with localized Yes/No captions, set in the UIManager defaults and so
	 * kept for later dialogs. Only the Yes button returns true; No or closing the dialog returns
	 * false.
	 */
	private boolean confirmDelete() {
		String title = RESOURCES_deleting;
		String text = RESOURCES_confirm;
		String yes = RESOURCES_btn_yes;
		String no = RESOURCES_btn_no;
		
		resources = ResourceBundle.getBundle("properties/props", locale);
		
		if (resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
			yes = resources.getString(yes);
			no = resources.getString(no);
		}
		
	    UIManager.put("OptionPane.yesButtonText", "<html><span style=\"font-weight:normal\">" + yes);
	    UIManager.put("OptionPane.noButtonText", "<html><span style=\"font-weight:normal\">" + no);
		
	    int result = JOptionPane.showConfirmDialog(
	    		null,
	    		text,
	    		title,
	    		JOptionPane.YES_NO_OPTION,
	    		JOptionPane.WARNING_MESSAGE);
	    
		return result == JOptionPane.YES_OPTION;
	}

	/**
	 * Deletes the selected category after confirmation. The database delete must succeed before
	 * the lists and the grid change; if it fails, the transaction error is shown and nothing else
	 * changes.
	 */
	private void recordDel() {
		if (grid.getTable().getSelectedRow() == -1) {
			return;
		}

		Category category = getSelectedCategory(grid.getTable().getSelectedRow());

		if (confirmDelete()) {
			CategoryDAO cdb = new CategoryDAO();

			if (cdb.deleteCategory(getConnect(), category)) {
				// The category is removed by identity from categories and, with a filter active,
				// from filterData, so the grid rows keep matching the list they show.
				categories.remove(category);
				if (filterData != null)
					filterData.remove(category);
				grid.delRecord(grid.getTable().getSelectedRow());
				showCategory(null);

				showMessage(RESOURCES_deleting, RESOURCES_deleted);
			} else {
				transFailed();
			}
		}
	}

	/**
	 * Restores the saved values of the form, the filter combos and the table from the saved
	 * component parameters. Each type combo is restored before its unit combo, because a type
	 * selection rebuilds the unit list through its listener and would drop a unit restored
	 * earlier. The table comes last, after filterOn has set the grid rows.
	 */
	public void restoreComponentsValue() {
		restoreComponentsValue(fldName, fldName.getClass().getSimpleName(), fldName.getName());
		restoreComponentsValue(taNote, taNote.getClass().getSimpleName(), taNote.getName());
		restoreComponentsValue(chkActive, chkActive.getClass().getSimpleName(), chkActive.getName());

		restoreComponentsValue(cbType, cbType.getClass().getSimpleName(), cbType.getName());
		restoreComponentsValue(cbUnit, cbUnit.getClass().getSimpleName(), cbUnit.getName());

		restoreComponentsValue(cbFilter_type, cbFilter_type.getClass().getSimpleName(), cbFilter_type.getName());
		restoreComponentsValue(cbFilter_unit, cbFilter_unit.getClass().getSimpleName(), cbFilter_unit.getName());

		// filterOn itself returns without change when no filter type is selected.
		if (cbType.getItemCount() > 0 && cbType.getSelectedIndex() >= 0) {
			// apply the restored filter values
			filterOn();
		}

		restoreComponentsValue(grid.getTable(), grid.getTable().getClass().getSimpleName(), grid.getTable().getName());
	}
	
}
