package com.quaratro.table.renderers;

import com.quaratro.table.TableExtension;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class that renders a Header. Exposes one public method.
 *
 * @see CustomHeaderRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
 */
public class CustomHeaderRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;
    /**
     * RGB 0x000080, a dark blue.
     */
    private static final Color MYFOREGROUNDCOLOR = new Color(0x80);

    /**
     * Method to get a custom renderer that renders a table's Header
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The super call sets the text; the styling after it replaces the selection and focus
        // colours.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setFont(TableExtension.TITLE_FONT);
        setBackground(Color.WHITE);
        setForeground(MYFOREGROUNDCOLOR);
        // A 5-pixel bottom gap separates the header from the first row.
        setBorder(new EmptyBorder(0, 0, 5, 0));
        return this;
    }
}
