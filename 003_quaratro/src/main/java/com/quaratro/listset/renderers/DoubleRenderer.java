/*
 * Table cell renderer that shows a Double cell as its toString text in the shared data font, while
 * the inherited label applies selection and focus colors.
 */
package com.quaratro.listset.renderers;

import com.quaratro.listset.ListSetExtension;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DoubleRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

    public DoubleRenderer() {
    }

    @Override
	public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        // The cast requires every cell rendered here to hold a Double; for example, 2.5 is
        // displayed as "2.5".
        Object valueToDisplay = ((Double)value).toString();
        super.getTableCellRendererComponent(table,
                                            valueToDisplay,
                                            isSelected,
                                            hasFocus, row, column);
        // Set after the super call so every cell uses the data font.
        setFont(ListSetExtension.DATA_FONT);

        return this;
    }
}
