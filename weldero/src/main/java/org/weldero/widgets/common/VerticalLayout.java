package org.weldero.widgets.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out from top to bottom, each as wide as the container allows.
 */
public class VerticalLayout implements LayoutManager {
	private int vgap = 0;
	private int hgap = 0;

	/**
	 * @param vgap gap between the components and at the top
	 * @param hgap gap at the left and the right
	 */
	public VerticalLayout(int vgap, int hgap) {
		this.vgap = vgap;
		this.hgap = hgap;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int width = 0;
		// vgap goes above the first component and below each one: two components of height 20 with
		// vgap 5 give 5+25+25 = 55, plus insets.
		int height = vgap;
		for (Component c : parent.getComponents()) {
			Dimension d = c.getPreferredSize();
			width = Math.max(width, d.width);
			height += d.height + vgap;
		}
		return new Dimension(width + 2 * hgap + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		// The container is never sized below its preferred size.
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		// Every component gets this width whatever its preferred width, and it goes negative if
		// the container is narrower than the insets and gaps.
		int width = parent.getWidth() - insets.left - insets.right - 2 * hgap;
		int y = insets.top + vgap;
		for (Component c : parent.getComponents()) {
			int height = c.getPreferredSize().height;
			c.setBounds(insets.left + hgap, y, width, height);
			y += height + vgap;
		}
	}
}
