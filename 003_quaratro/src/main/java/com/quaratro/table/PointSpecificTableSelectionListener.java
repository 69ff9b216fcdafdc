/*
 * Turns each finished change of row selection in the point table into the set of contribution ids
 * of the selected rows. It announces that set to the parent extension, naming this listener as the
 * source. Whether or not listening is suspended, the parent then updates its copy-selection state
 * while the table is showing.
 */
package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.util.HashSet;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Passes the rows selected in the point table on to the activity model.
 */
public class PointSpecificTableSelectionListener implements ListSelectionListener {
	private final PointDataTable myTable;
	private final PointSpecificTableExtension myParent;
	private boolean bListening = true;

	public PointSpecificTableSelectionListener(PointDataTable table, PointSpecificTableExtension parent) {
		myTable = table;
		myParent = parent;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events arrive while a drag is still under way, so only the final one of a drag
		// is announced.
		if (bListening && !e.getValueIsAdjusting()) {
			HashSet<IContributionId> selectedCIDs = new HashSet<IContributionId>();
			for (int row : myTable.getSelectedRows()) {
				selectedCIDs.add(((IContribution) myTable.getValueAt(row, 0)).getId());
			}
			myParent.announceSelected(selectedCIDs, this);
		}
		if (myTable.isShowing()) {
			myParent.setCopySelectionEnabledBasedOn(myTable);
		}
	}

	public void suspendListening() {
		bListening = false;
	}

	public void resumeListening() {
		bListening = true;
	}
}
