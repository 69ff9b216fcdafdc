/*
 * Table cell renderer that shows an IParticipant cell as the participant's displayable name in the
 * shared data font, while the inherited label applies selection and focus colors.
 */
package com.quaratro.listset.renderers;

import com.quaratro.listset.ListSetExtension;
import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ParticipantNameRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public ParticipantNameRenderer() {
    }

    @Override
	public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        // The cast requires the column's values to be IParticipant objects; the displayable name,
        // not toString, becomes the label text.
        Object valueToDisplay = ((IParticipant)value).getDisplayableName();
        super.getTableCellRendererComponent(table,
                                            valueToDisplay,
                                            isSelected,
                                            hasFocus, row, column);
        setFont(ListSetExtension.DATA_FONT);

        // Returns the renderer itself, the label configured above.
        return this;
    }
}
