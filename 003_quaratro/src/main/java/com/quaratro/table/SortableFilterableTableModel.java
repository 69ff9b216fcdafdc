/*
 * Presents a StudentTableModel through TableSorter's sorted row order while leaving out rows whose
 * contribution id is in a hidden set. View row counts and cell reads and writes are computed by
 * walking the sorted rows and skipping hidden ones. addHiddenOne, removeHiddenOne and showAll
 * change that set and fire the matching table events so attached tables refresh. Per-column
 * comparators are kept here and handed to the sorter through getComparator, and reapplyCurrentSort
 * re-applies the recorded sort.
 */
package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.eps.nav.host.gui.utilities.TableSorter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.JTableHeader;

public class SortableFilterableTableModel extends TableSorter {
	private static final Logger  LOG = Logger
			.getLogger(SortableFilterableTableModel.class.getName());

    private HashMap<Integer, Comparator> colIndexToComparator = new HashMap<Integer, Comparator>();     // Index:  comparator
    private StudentTableModel       myTableModel;
    /**
     * Ids of hidden contributions; a set, so hiding the same id twice counts once in getRowCount.
     */
    private Set<IContributionId>    hiddenOnes = new HashSet<IContributionId>();
    
    /**
     * Instantiates a new sortable filterable table model.
     *
     * @param table the table
     * @param tableHeader the table header
     */
    public SortableFilterableTableModel(StudentTableModel table, JTableHeader tableHeader) { 
        super(table, tableHeader);
        myTableModel = table;
    }
    
    public void addHiddenOne(IContributionId inId){
    	// The index is looked up before the id joins the hidden set, so it is the row's position
    	// while it is still visible, which is the row the delete event must name.
    	int showingRows = getShowingRowIndexFor(inId);
    	if (showingRows < 0) {
			return;
		}
        hiddenOnes.add(inId);
      if (showingRows <= getRowCount()){
        this.fireTableRowsDeleted(showingRows, showingRows);
      }
    }
    
    public void removeHiddenOne(IContributionId inId){
        // The id leaves the set first, so the lookup below finds the row at its new visible
        // position for the insert event.
        hiddenOnes.remove(inId);
    	int showingRows = getShowingRowIndexFor(inId);
    	if (showingRows < 0) {
			return;
		}
      if (showingRows < getRowCount()){
    	this.fireTableRowsInserted(showingRows, showingRows);
      }
    }
    
    /**
     * Returns the view index of the first row whose column 0 contribution has this id, or -1 when
     * none is visible.
     */
    private int getShowingRowIndexFor(IContributionId inId){
    	for (int i=0; i < getRowCount(); i++){
    		IContribution eachC = (IContribution)this.getValueAt(i,0);
    		if (eachC.getId().equals(inId)){
    			return i;
    		}
    	}
        LOG.log(Level.FINER,"Did not find index for contrbution id to be hidden/shown");		
		return -1;
    }
    
    private int getIndexFor(IContributionId inId){
    	for (int i=0; i < super.tableModel.getRowCount(); i++){
    		IContribution eachC = (IContribution)this.tableModel.getValueAt(super.modelIndex(i),0);
    		if (eachC.getId().equals(inId)){
    			return i;
    		}
    	}
        LOG.log(Level.FINER,"Did not find index for contrbution id to be hidden/shown");
    	// Returns 0, not -1, when no row matches.
    	return 0;
    }
    
    /**
     * Show all.
     */
    public void showAll(){
    	hiddenOnes.clear();
    	this.fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
    	if (hiddenOnes.isEmpty()){
    		if (tableModel == null) {
                return 0;
            }
            return tableModel.getRowCount();    		
    	} else {
    		// Assumes each hidden id matches exactly one row; for example 10 rows with 2 hidden
    		// gives 8.
    		return tableModel.getRowCount() - hiddenOnes.size();
    	}
    }
	

	@Override
	public Object getValueAt(int inRow, int inColumn) {
		if (hiddenOnes.isEmpty()){
		    return tableModel.getValueAt(super.modelIndex(inRow), inColumn);
		} else {
			// abCell counts visible rows passed so far; for sorted rows A, B, C with B hidden,
			// inRow 1 skips B and returns C's cell.
			int abCell = 0;
			for (int j=0;j<tableModel.getRowCount();j++){
			  Object sortedShortCutToCell = tableModel.getValueAt(super.modelIndex(j), 0);
			  IContributionId possibleMatch = ((IContribution)sortedShortCutToCell).getId();
			  if (!hiddenOnes.contains(possibleMatch)){
				  if (abCell == inRow) {
					return tableModel.getValueAt(super.modelIndex(j), inColumn);
				}
				  abCell++;
			  }
			}
			Logger.getLogger(SortableFilterableTableModel.class.toString()).info("ASKED FOR VALUE AT ROW "+inRow+".  TOO BIG!");
			// Reached when inRow is at or past the number of visible rows.
			return null;
		}
	}  
	

	@Override
	public void setValueAt(Object value, int inRow, int inColumn) {
		if (hiddenOnes.isEmpty()){
		    super.setValueAt(value,inRow, inColumn);
		} else {
			// Uses the same visible-row walk as getValueAt so that a write lands on the row the
			// table shows at inRow.
			int abCell = 0;
			for (int j=0;j<tableModel.getRowCount();j++){
			  Object sortedShortCutToCell = tableModel.getValueAt(super.modelIndex(j), 0);
			  if (!hiddenOnes.contains(((IContribution)sortedShortCutToCell).getId())){
				  if (abCell == inRow){
					  tableModel.setValueAt(value,super.modelIndex(j),inColumn);
					  return;
				  }
				  abCell++;
			  }
			}
			Logger.getLogger(SortableFilterableTableModel.class.toString()).info("ASKED TO SET VALUE AT ROW "+inRow+".  TOO BIG!");
		}
   }

	/**
	 * Sets the column comparator.
	 *
	 * @param inColumn the in column
	 * @param inComp the in comp
	 */
	@SuppressWarnings("unchecked")
	public void setColumnComparator(int inColumn, Comparator inComp){
		Integer key = Integer.valueOf(inColumn);
		if (inComp == null){
			colIndexToComparator.remove(key);
		} else {
			colIndexToComparator.put(key, inComp);
		}	
	}
	
	protected Comparator getComparator(int column) {
		// Returns null for a column with no registered comparator.
		return colIndexToComparator.get(Integer.valueOf(column));
	}
	
	public void reapplyCurrentSort(){
		List<String>   currentStatus = getSortingStatus();
		for (String eachStatusString : currentStatus) {
			// Each status entry is expected as "column,status"; entries without exactly two parts
			// are skipped, and non-numeric parts make Integer.valueOf throw NumberFormatException.
			String[] units = eachStatusString.split(",");
			if (units.length == 2){
				setSortingStatus(Integer.valueOf(units[0]),Integer.valueOf(units[1]));
			}
		}
	}
}
