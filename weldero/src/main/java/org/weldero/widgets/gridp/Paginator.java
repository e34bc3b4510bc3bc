package org.weldero.widgets.gridp;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Page buttons and a "page / pages" label under a paged grid. The buttons ask the IPaginator
 * for the page; the label shows the PaginatorConfig.
 */
public class Paginator extends JPanel {

	private static final long serialVersionUID = 1L;

	private final PaginatorConfig config;
	private final JLabel lblPages = new JLabel();

	/**
	 * The config is held, not copied, so changes made to it by the IPaginator show on the next
	 * refresh.
	 */
	Paginator(IPaginator paginator, PaginatorConfig config) {
		super(new FlowLayout(FlowLayout.CENTER, 3, 1));
		this.config = config;
		add(createButton("<<", e -> paginator.selectFirst()));
		add(createButton("<", e -> paginator.selectPrev()));
		add(lblPages);
		add(createButton(">", e -> paginator.selectNext()));
		add(createButton(">>", e -> paginator.selectLast()));
		// Fills the label before any click, so it shows the config's starting values.
		refresh();
	}

	/**
	 * @return the current page of the config
	 */
	public int getPage() {
		return config.getPage();
	}

	void refresh() {
		// Shows the values as stored, unchecked; page 2 of 5 reads "2 / 5".
		lblPages.setText(config.getPage() + " / " + config.getPages());
	}

	private JButton createButton(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		// Every button also redraws the label, so an IPaginator only has to update the config.
		button.addActionListener(e -> refresh());
		return button;
	}
}
