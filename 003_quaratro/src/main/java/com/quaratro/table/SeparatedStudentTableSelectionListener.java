package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.util.HashSet;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Turns a finished row selection in the table into a set of contribution ids and hands it to the
 * extension. Unlike StudentTableSelectionListener, it stays silent when no selected row holds a
 * contribution.
 */
public class SeparatedStudentTableSelectionListener implements ListSelectionListener {
    private DecoratedTable myTable;
    private MrTableExtension extensionHandle;
    private boolean bListening = true;
    /**
     * Instantiates a new separated student table selection listener.
     *
     * @param inTable the in table
     * @param inParent the in handle to the extension class
     */
    public SeparatedStudentTableSelectionListener(DecoratedTable inTable, MrTableExtension inParent) {
        myTable = inTable;
        extensionHandle = inParent;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent inE) {
        if(bListening){
            // Events from any other selection model are ignored, and so are intermediate adjusting
            // events, so one completed gesture is announced only once.
            if ((inE.getSource() == this.myTable.getSelectionModel()) && (!inE.getValueIsAdjusting())) { //if we are the source and this is the second event
                int iRC = myTable.getRowCount();
                int[] selRows = myTable.getSelectedRows();
                HashSet<IContributionId> selectedCIDs = new HashSet<IContributionId>();
                for (int i : selRows) {
                    // A selected index can be at or past the current row count; such rows are
                    // skipped.
                    if (i < iRC) { //check INDEX against ROW COUNT
                        IContribution eachC = (IContribution) myTable.getValueAt(i, 0); //index column
                        if (eachC != null) {
                            selectedCIDs.add(eachC.getId());
                        }
                    }
                }
                // An empty set is never announced, so clearing the selection sends nothing.
                if (selectedCIDs.size() > 0) {
                    extensionHandle.announceSelected(selectedCIDs, this); // to whomever is listening
                }
            }
        }
    }
    /**
     * Suspend listening.
     */
    public void suspendListening(){
        // Events that arrive while suspended are dropped, not queued, and resumeListening does not
        // replay them.
        bListening = false;
    }
    /**
     * Resume listening.
     */
    public void resumeListening(){
        bListening = true;
    }
}
