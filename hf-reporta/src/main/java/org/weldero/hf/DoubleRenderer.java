/*
 * Draws number cells with one reused right-aligned label. Each cell gets a white or selection
 * background and a thin border when focused. The text is red when it starts with a minus sign and
 * black otherwise, and a space is added after it.
 */
package org.weldero.hf;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer numbers:
 * background - white or selection color
 * align to right
 * negative values in red color
 *
 */
public class DoubleRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
    final Color COLOR_selection = UIManager.getColor("Table.selectionBackground");
    final Border BORDER_selected = new LineBorder(new Color(142, 169, 204));
    final String SPACE = " ";
    final String EMPTY = "";
    final String MINUS = "-";

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // The same label serves every cell, so each call sets font, background, border, colour and
        // text again; otherwise one cell's look would carry into the next.
        setFont(table.getFont());

        setOpaque(true);

        //background
        setBackground(Color.white);
        if (isSelected) {
            setBackground(COLOR_selection);
        }

        if (hasFocus) {
            setBorder(BORDER_selected);
        } else {
            // A zero-thickness border clears the focus border left from a previously drawn cell.
            setBorder(new LineBorder(null, 0));
        }

        String text = (String) value;

        // The colour is picked from the leading minus of the text, so "-12.50" is red. A null
        // value keeps the previous foreground, but its text is empty anyway.
        if (value != null) {
            if (text.startsWith(MINUS)) {
                setForeground(Color.red);
            } else {
                setForeground(Color.black);
            }
        }

        setHorizontalAlignment(SwingConstants.RIGHT);

        if (value == null) {
            setText(EMPTY);
        } else {
            // The trailing space keeps the digits off the right cell edge.
            setText(String.valueOf(value) + SPACE);
        }

        return this;
    }
}
