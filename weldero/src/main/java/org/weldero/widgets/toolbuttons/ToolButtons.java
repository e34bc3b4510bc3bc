package org.weldero.widgets.toolbuttons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.weldero.widgets.common.VerticalLayout;

/**
 * A titled column of buttons, one of them selected.
 */
public class ToolButtons extends JPanel {
	private static final long serialVersionUID = 1L;
	private IButtonsListener listener = null;
	private JPanel pnlTitle = new JPanel(new BorderLayout());
	private JLabel lblTitle = new JLabel();
	private JPanel pnlButtons = new JPanel();
	private ButtonGroup group = new ButtonGroup();
	/**
	 * Kept here rather than read from the group, so a click cannot change it before the listener
	 * decides.
	 */
	private String selected = null;

	public ToolButtons(IButtonsListener listener) {
		super(new BorderLayout());
		this.listener = listener;
		pnlTitle.add(lblTitle, BorderLayout.CENTER);
		add(pnlButtons, BorderLayout.CENTER);
	}

	public void addTitle(String title) {
		lblTitle.setText(title);
		// The title panel is only added here; the other title setters can style it before it is
		// shown.
		add(pnlTitle, BorderLayout.NORTH);
	}

	public void setTitleHeight(int height) {
		// Keeps the current preferred width and fixes only the height.
		pnlTitle.setPreferredSize(new Dimension(pnlTitle.getPreferredSize().width, height));
	}

	public void setTitleFont(Font font) {
		lblTitle.setFont(font);
	}

	public void setTitleBackgroundColor(Color color) {
		pnlTitle.setBackground(color);
	}

	public void setTitleText(String title) {
		lblTitle.setText(title);
	}

	public void setVerticalLayout(VerticalLayout layout) {
		pnlButtons.setLayout(layout);
	}

	/**
	 * Creates the buttons
	 * @param names names, given to the listener on a click
	 * @param texts captions
	 * @param icons icons, or null
	 */
	public void setButtonItems(String[] names, String[] texts, ImageIcon[] icons) {
		for (int i = 0; i < names.length; i++) {
			// texts, and icons when given, must be at least as long as names; extra entries are
			// ignored.
			JToggleButton button = new JToggleButton(texts[i], icons == null ? null : icons[i]);
			button.setName(names[i]);
			button.setHorizontalAlignment(JToggleButton.LEFT);
			// The group has already moved the selection to the clicked button; reselecting the
			// stored name undoes that.
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// a click only tells the listener; the listener selects the button it serves
					selectButtonItem(selected);
					listener.onButtonItemClick(((Component) event.getSource()).getName());
				}
			});
			group.add(button);
			pnlButtons.add(button);
		}
	}

	/**
	 * Relabels the buttons: a button's name is its text key
	 */
	public void setButtonItemsText(Properties props) {
		// Expects pnlButtons to hold only toggle buttons; a missing key keeps the name as the
		// text.
		for (Component c : pnlButtons.getComponents())
			((JToggleButton) c).setText(props.getProperty(c.getName(), c.getName()));
	}

	/**
	 * @return the name of the selected button, or null
	 */
	public String getSelectedButtonItem() {
		return selected;
	}

	public void selectButtonItem(String name) {
		selected = name;
		// Cleared first, so a null or unknown name leaves no button selected.
		group.clearSelection();
		for (Component c : pnlButtons.getComponents()) {
			// Every component in pnlButtons needs a name here; a null name throws.
			if (c.getName().equals(name))
				((JToggleButton) c).setSelected(true);
		}
	}
}
