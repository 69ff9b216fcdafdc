package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Announces the contribution ids of a finished selection, including an empty set, so clearing the
 * selection is reported too. It also refreshes the copy state on every event.
 */
public class StudentTableSelectionListener implements ListSelectionListener {
    private static final Logger LOG = Logger
    .getLogger(StudentTableSelectionListener.class.getName());
    private DecoratedTable myTable;
    private TableExtension myParent;
    private boolean bListening = true;

    /**
     * Instantiates a new student table selection listener.
     *
     * @param inTable the in table
     * @param inParent the in parent
     */
    public StudentTableSelectionListener(DecoratedTable inTable, TableExtension inParent) {
        myTable = inTable;
        myParent = inParent;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent inE) {
        if(bListening){
            if (inE.getSource() == this.myTable.getSelectionModel()) { //if we are the source
                int iRC = myTable.getRowCount();
                if (!inE.getValueIsAdjusting()) {
                    int[] selRows = myTable.getSelectedRows();
                    HashSet<IContributionId> selectedCIDs = new HashSet<IContributionId>();
                    for (int i : selRows) {
                        // A selected index can be at or past the visible row count while rows are
                        // being hidden. Such rows are skipped and logged.
                        if (i < iRC) { //check INDEX against ROW COUNT
                            IContribution eachC = (IContribution) myTable.getValueAt(i, 0); //index column
                            if (eachC != null) {
                                selectedCIDs.add(eachC.getId());
                            } else {
                                LOG.log(Level.FINER,"null selection event -- suspect is contribution table select+hide event ordering");
                            }
                        } else {
                            LOG.log(Level.FINER,"a row is selected that is not showing");
                        }
                    }
                    // Sent even when the set is empty.
                    myParent.announceSelected(selectedCIDs, this); // to whomever is listening
                }
            }        	
        }
      // We have to enable or disable the copy function wherever the selection changed
      if (myTable.isShowing()){
    	  myParent.setCopySelectionEnabledBasedOn(myTable);  
      }

    }
    /**
     * Suspend listening.
     */
    public void suspendListening(){
        // Events that arrive while suspended are dropped, not queued.
        bListening = false;
    }
    /**
     * Resume listening.
     */
    public void resumeListening(){
        bListening = true;
    }


}
