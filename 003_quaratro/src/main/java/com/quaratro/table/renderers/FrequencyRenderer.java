package com.quaratro.table.renderers;

import com.quaratro.table.TableExtension;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.awt.Component;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class renders the frequency column of the table.
 */
public class FrequencyRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * The set of IContributionIds that are hidden from view
     */
    private Set<IContributionId> hiddenOnes;

    /**
     * This method sets the set of hidden contributions that are not counted.
     *
     * @see IContributionId
     *
     * @param values - The Set of IContributionIds that are hidden
     */
    public void setHiddenSet(Set<IContributionId> values) {
        hiddenOnes = values;
    }

    /**
     * The overridden method from the Default Renderer.
     * The stringValue we derive from the value passed is a Vector, and has no
     * relation with the actual string that we need to render
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The cell value is the group's Vector of contributions. The shown count leaves out hidden
        // ones, e.g. 5 contributions with 2 hidden show "3".
        Vector v = (Vector) value;
        int size = 0; // size defaulting to 0.
        for (IContribution c : (Vector<IContribution>) v) {

            // With no hidden set installed, every contribution counts.
            if (hiddenOnes == null || !hiddenOnes.contains(c.getId())) size++;
        }

        // Only the count string is passed on, so the Vector's own text never shows.
        super.getTableCellRendererComponent(table, String.valueOf(size), isSelected, hasFocus, row, column);
        setFont(TableExtension.DATA_FONT);
        return this;
    }

}
