/*
 * Renders a table cell as a centred label showing the value's text, with a white or
 * selection-colour background and a border on the focused cell; one label instance is reconfigured
 * and returned for every cell.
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

public class IntegerRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

    Color COLOR_selection = UIManager.getColor("Table.selectionBackground");

    Border BORDER_selected = new LineBorder(new Color(142,169,204));

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
        
        setFont(table.getFont());

        // Without opacity a JLabel does not paint its background, so the selection colour would
        // not show.
        setOpaque(true);
        setBackground(Color.white);
        if(isSelected) {
        	setBackground(COLOR_selection);
        }
        // focus border
        if(hasFocus) {
            setBorder(BORDER_selected);
        } else {
            // A zero-width border clears the focus border left over from the previous cell, since
            // the same label is reused.
            setBorder(new LineBorder(null, 0));
        }
        // Alignment
        setHorizontalAlignment(SwingConstants.CENTER);
        if (value == null){
            setText("");
        } else {
            setText(String.valueOf(value));
        }
        return this;
	}

}
