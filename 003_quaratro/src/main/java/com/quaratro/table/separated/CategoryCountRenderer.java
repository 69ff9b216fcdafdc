/*
 * Renders a separated-responses category cell as its item count. The cell gets a coloured bar on
 * its right edge when at least one contribution in the category is in the activity model's current
 * selection. The constructor stores the activity model and the category model. Each render call
 * asks the category model for the category's contribution ids, checks them against the selection,
 * and then configures the inherited label.
 */
package com.quaratro.table.separated;

import com.quaratro.ProcessResources;
import com.quaratro.bargraph.SeparatedResponsesModel;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.awt.Component;
import java.awt.Font;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table Cell renderer for the category count column of the list view mode of separated responses.
 */
public class CategoryCountRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;
    /**
     * The body font is read once for each renderer instance and reapplied on every render.
     */
    private Font myFont = ProcessResources.getBodyFont();
    private IActivityModel activityModel;
    private SeparatedResponsesModel categoryServer;
    /**
     * Both borders use a 10-pixel right inset, so the number sits in the same place whether or not
     * the bar is drawn.
     */
    private static final Border EMPTYBORDER = BorderFactory.createEmptyBorder(0, 0, 0, 10);
    private static final MatteBorder SELECTEDBORDER = BorderFactory.createMatteBorder(0, 0, 0, 10, ProcessResources.getSelectedColor());

    public CategoryCountRenderer(IActivityModel model, SeparatedResponsesModel sCR) {
        super();
        this.activityModel = model;
        this.categoryServer = sCR;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The value must be a Category. Any other type throws ClassCastException, and a null value
        // throws at the getCount call below.
        SeparatedResponsesModel.Category cat = (SeparatedResponsesModel.Category) value;

        //count number is always the column content
        String numberRep = String.valueOf(cat.getCount());

        // The flag becomes true on the first id that is in the selection, so one selected
        // contribution is enough. An empty id set leaves it false.
        boolean completelySelected = false;
        Set<IContributionId> ids = categoryServer.getContributionIdsForCategory(cat);
        for (IContributionId id : ids) {
            if (activityModel.getSelectedContributionIds().contains(id)) {
                completelySelected = true;
                break;
            }
        }

        // The count string is passed instead of the Category so the label shows the number. The
        // superclass call resets font and border, so both are set after it.
        super.getTableCellRendererComponent(table, numberRep, isSelected, hasFocus, row, column);
        setFont(myFont);
        if (completelySelected) {
            setBorder(SELECTEDBORDER);
        } else {
            setBorder(EMPTYBORDER);
        }
        return this;
    }
}
