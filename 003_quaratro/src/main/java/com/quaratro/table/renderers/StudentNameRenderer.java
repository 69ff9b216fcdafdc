/*
 * Shows a contribution cell as its participant's displayable name, in the shared data font.
 */
package com.quaratro.table.renderers;

import com.quaratro.table.TableExtension;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class that renders the value of StudentName in the table
 */
public class StudentNameRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The cell value must be an IContribution. The name string, not the contribution, goes to
        // the default renderer, so it sets the label text and the selection colours.
        super.getTableCellRendererComponent(table, ((IContribution) value).getParticipant()
                .getDisplayableName(), isSelected, hasFocus, row, column);
        setFont(TableExtension.DATA_FONT);
        return this;
    }
}
