/*
 * Wraps a student table model in a sorting model and hides any row whose column-0 contribution id
 * is in a hidden set. While that set is non-empty, reads and writes walk the rows in sorted order,
 * skip hidden ones and count the rest, so a showing row index maps to an underlying model index.
 * addHiddenOne and removeHiddenOne update the set and fire a delete or insert event for the one
 * affected showing row; showAll clears the set and fires a full data change.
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
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = Logger.getLogger(SortableFilterableTableModel.class.getName());

	private final HashMap<Integer, Comparator> colIndexToComparator = new HashMap<Integer, Comparator>();		

	/**
	 * Holds the contribution ids whose rows are left out of the count and of row lookups.
	 */
	private final Set<IContributionId> hiddenOnes; 
	
	
	public SortableFilterableTableModel(StudentTableModel tableModel, JTableHeader tableHeader) {
		super(tableModel, tableHeader);
			
		hiddenOnes = new HashSet<IContributionId>();
	}

	
	public void addHiddenOne(IContributionId contId) {
		// The index is found before the id is added, so it is the row's position while it is still
		// showing.
		int showingIndicesFor = getShowingRowIndexFor(contId);
		if (showingIndicesFor < 0)
			return;
		
		hiddenOnes.add(contId);

		// The row count has already dropped by one here, so the hidden row may sit at the new
		// count, as with the last of 5 rows, index 4, count now 4.
		if (showingIndicesFor <= this.getRowCount())
			fireTableRowsDeleted(showingIndicesFor, showingIndicesFor);

	}

	public void removeHiddenOne(IContributionId contId) {
		// The id is removed first so the lookup below can find the row, which is showing again.
		hiddenOnes.remove(contId);
		
		int showingIndicesFor = getShowingRowIndexFor(contId);
		if (showingIndicesFor < 0)
			return;
		
		if (showingIndicesFor <  this.getRowCount())
			fireTableRowsInserted(showingIndicesFor, showingIndicesFor);
	}

	// Returns -1 when no showing row holds the contribution id.
	private int getShowingRowIndexFor(IContributionId contId) {
		// Goes through getValueAt, so both the index and the ids come from the showing, sorted
		// rows.
		for (int i = 0; i < this.getRowCount(); i++) {
			IContributionId idAtRow = ((IContribution)this.getValueAt(i, 0)).getId();
			if (idAtRow.equals(contId)) {
				return i;
			}
		}
		LOG.log(Level.FINER, "Did not find index for contrbution id to be hidden/shown");
		return -1;
	}
	
	
	
	/**
	 * Clears the set of hidden contributions and refreshes the table.
	 */
	public void showAll() {
		hiddenOnes.clear();
		fireTableDataChanged();
	}
	
	@Override
	public int getRowCount() {
		if (hiddenOnes.isEmpty()) {
			return tableModel == null ? 0 : tableModel.getRowCount();
		} else {
			// Each hidden id is taken to hide one row: 10 rows with 2 hidden ids gives 8.
			return tableModel.getRowCount() - hiddenOnes.size();
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (hiddenOnes.isEmpty())
			return tableModel.getValueAt(modelIndex(row), column); // INDICES ARE RELATIVE TO SORT
		else {
			int showingIndex = 0;
			int mIndex;
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				mIndex = modelIndex(i); // THESE ARE RELATIVE TO SORT
				IContribution contributionAtRow = ((IContribution)tableModel.getValueAt(mIndex, 0));
				IContributionId id = contributionAtRow.getId();

				if (hiddenOnes.contains(id)) {
					continue;
				} else {
					if (showingIndex == row) {
						// Returns the whole column-0 contribution of the matched row, whatever
						// column was asked for.
						return contributionAtRow;
					}
					showingIndex++;
				}
			}
			
			// ERROR if we get here!!!!
			Logger.getLogger(SortableFilterableTableModel.class.toString()).info("ASKED FOR VALUE AT ROW " + row + ".  TOO BIG!");
			return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (hiddenOnes.isEmpty()) {
			super.setValueAt(value, row, column); // INDICES ARE RELATIVE TO SORT
		} else {
			int showingIndex = 0;
			int mIndex;
			// Same walk as getValueAt; the value is then written to the underlying model at the
			// mapped index.
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				mIndex = modelIndex(i); // THESE ARE RELATIVE TO SORT
				IContributionId idAtRow = ((IContribution)tableModel.getValueAt(mIndex, 0)).getId();

				if (hiddenOnes.contains(idAtRow)) {
					continue;
				} else {
					if (showingIndex == row) {
						tableModel.setValueAt(value, mIndex, column);
						return;
					}
					showingIndex++;
				}
			}
			
			// ERROR if we get here!!!!
			Logger.getLogger(SortableFilterableTableModel.class.toString()).info("ASKED TO SET VALUE AT ROW " + row + ".  TOO BIG!");
		}
	}
	
	

	/**
	 * A null comparator removes any comparator set for that column.
	 */
	public void setColumnComparator(int index, final Comparator comparator) {
		Integer integerIndex = index;
		if (comparator == null) {
			colIndexToComparator.remove(integerIndex);
		} else {
			colIndexToComparator.put(integerIndex, comparator);
		}
	}
	
	/**
	 * Gives null for a column with no comparator set.
	 */
	protected Comparator getComparator(int index) {
		return colIndexToComparator.get(index);
	}


	public void reapplyCurrentSort() {
		final List sortingStatus = getSortingStatus();
		for (Object status : sortingStatus) {
			final String statusStr = ((String)status);
			// Each status is split on commas; one such as "2,1" becomes setSortingStatus(2, 1),
			// and a part that is not a number makes Integer.valueOf throw NumberFormatException.
			String[] split = statusStr.split(",");
			if (split.length == 2) {  // IF IT GETS TO 3 OR MORE NOT SURE WHAT THE FOLDING BEHAVIOR IS HERE
				setSortingStatus(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
			}
		}
	}
}
