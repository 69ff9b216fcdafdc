/*
 * Handles left clicks on the category table by flipping the clicked row's category between
 * selected and not. The new selection keeps those currently selected contributions that
 * model.hasASelectedCategory accepts, and adds every contribution of the clicked category when
 * that category is now selected. The parent extension receives the set, and the table repaints to
 * show the new flag.
 */
package com.quaratro.table;

import com.quaratro.bargraph.SeparatedResponsesModel.Category;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * A click on a row of the separated responses table toggles that choice's category and selects
 * the students who gave any selected category.
 */
public class SRTableClickHandler extends MouseAdapter {
	private final IActivityModel activityModel;
	private final MrTableExtension parent;
	private final CategoryTable table;
	private final MrTableModel model;

	public SRTableClickHandler(IActivityModel activityModel, MrTableExtension parent, CategoryTable table, MrTableModel model) {
		this.activityModel = activityModel;
		this.parent = parent;
		this.table = table;
		this.model = model;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		// rowAtPoint gives -1 for a click below the last row, and such clicks are ignored along
		// with right and middle clicks.
		if (row < 0 || e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		Category cat = (Category) table.getValueAt(row, 0);
		cat.setSelected(!cat.isSelected());

		Set<IContributionId> idsToBeSelected = new HashSet<IContributionId>();
		for (IContributionId id : activityModel.getSelectedContributionIds()) {
			if (model.hasASelectedCategory(id)) {
				idsToBeSelected.add(id);
			}
		}
		if (cat.isSelected()) {
			idsToBeSelected.addAll(model.getContributionIdsForCategory(cat));
		}
		parent.triggerSelection(idsToBeSelected);
		table.repaint();
	}
}
