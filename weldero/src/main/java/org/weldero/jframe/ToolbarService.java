/*
 * Builds a fixed toolbar from the texts: each comma-separated command becomes a button whose name
 * and action command are the command itself and whose label is the text under that key. Later
 * relabelling and listener wiring find buttons by that name.
 */
package org.weldero.jframe;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The frame's toolbar: the commands listed by the key "toolbar.items" of the frame bundle's
 * texts, each a button named by its command.
 */
public class ToolbarService implements IToolbarService {
	private static final String RESOURCES_items = "toolbar.items";
	private JToolBar toolbar = null;

	public ToolbarService(Properties props, ActionListener listener) {
		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		// A missing list gives "", whose split yields one element, so one button with an empty
		// command.
		for (String command : props.getProperty(RESOURCES_items, "").split(",")) {
			JButton button = new JButton(props.getProperty(command, command));
			button.setName(command);
			button.setActionCommand(command);
			if (listener != null)
				button.addActionListener(listener);
			toolbar.add(button);
		}
	}

	public JToolBar getToolBar() {
		return toolbar;
	}

	public void changeLocale(Properties props) {
		// The constructor adds only JButtons, which this cast relies on.
		for (Component c : toolbar.getComponents())
			((JButton) c).setText(props.getProperty(c.getName(), c.getName()));
	}

	public void addActionListener(String command, ActionListener listener) {
		for (Component c : toolbar.getComponents()) {
			if (command.equals(c.getName()))
				((JButton) c).addActionListener(listener);
		}
	}
}
