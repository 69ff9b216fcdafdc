package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.eps.nav.host.gui.utilities.TableSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorting table model that can hide rows by contribution id.
 * Hiding and unhiding has to be set up through this proxy rather than directly on the GUI table.
 * 
 * SortableFilterableTableModel is a similar version.
 */
public class PointTableModelProxy extends TableSorter {
	private static final long serialVersionUID = 1L;

	private HashMap<Integer, Comparator> colIndexToComparator = new HashMap<Integer, Comparator>();		

	private Set<IContributionId> hiddenOnes; 
	
	
	public PointTableModelProxy(TableModel tableModel, JTableHeader tableHeader) {
		super(tableModel, tableHeader);
		hiddenOnes = new HashSet<IContributionId>();
	}

	public void addHiddenOne(IContributionId contId) {
		// The indices are taken before the id joins hiddenOnes. Once the id is hidden, its rows no
		// longer count as showing and would not be found.
		ArrayList<Integer> showingIndicesFor = getShowingIndicesFor(contId);
		
		hiddenOnes.add(contId);

		// Since there could be multiple contributions per student, need to call fireTableRowsDeleted for each of 
		// them, otherwise they don't show up properly; the last first, so that each index is still right
		Collections.reverse(showingIndicesFor);
		for (Integer index : showingIndicesFor) {
			fireTableRowsDeleted(index, index);
		}

	}

	public void removeHiddenOne(IContributionId contId) {
		// The id leaves hiddenOnes first so its rows count as showing again. Inserting in
		// ascending order means each index already counts the rows reinserted before it.
		hiddenOnes.remove(contId);
		ArrayList<Integer> showingIndicesFor = getShowingIndicesFor(contId);
		for (Integer index : showingIndicesFor) {
			// Since there could be multiple contributions per student, need to call fireTableRowsInserted for each of 
			// them, otherwise they don't show up properly
			fireTableRowsInserted(index, index);
		}

	}

	/**
	 * @param contId the contribution id to look for
	 * @return the showing row indices holding that contribution id; empty if none
	 */
	private ArrayList<Integer> getShowingIndicesFor(IContributionId contId) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		int showingIndex = 0;
		for (int i = 0; i < this.getRowCount(); i++) {
			IContributionId idAtRow = ((IContribution)this.getValueAt(showingIndex, 0)).getId();
			if (idAtRow.equals(contId)) {
				result.add(i);
			}
			showingIndex++;
		}
		return result;
	}

	/**
	 * This counts hidden rows, not hidden ids, because one id may span several rows. It walks
	 * every model row, so each getRowCount call costs a full pass.
	 */
	private int getSizeOfHiddenOnes() {
		int hiddenCount = 0;
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			int mIndex = modelIndex(i); // THESE ARE RELATIVE TO SORT
			IContributionId idAtRow = ((IContribution)tableModel.getValueAt(mIndex, 0)).getId();

			if (hiddenOnes.contains(idAtRow)) {
				hiddenCount++;
			}
		}
		return hiddenCount;
	}

	/**
	 * Replaces the set of hidden contribution ids.
	 * 
	 * @param hiddenOnes
	 */
	public void setHiddenSet(Set<IContributionId> hiddenOnes) {
		// The given set is stored, not copied, and no table event is fired. Later changes to that
		// set change which rows show.
		this.hiddenOnes = hiddenOnes;
	}

	/**
	 * Clears the set of hidden contributions.
	 */
	public void showAll() {
		// No table event is fired here.
		hiddenOnes.clear();
	}
	
	@Override
	public int getRowCount() {
		if (hiddenOnes.isEmpty()) {
			return tableModel == null ? 0 : tableModel.getRowCount();
		} else {
			int hiddenCount = getSizeOfHiddenOnes();
			
			return tableModel.getRowCount() - hiddenCount;
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (hiddenOnes.isEmpty())
			return tableModel.getValueAt(modelIndex(row), column); // INDICES ARE RELATIVE TO SORT
		else {
			// This walks the model in sorted order, skipping hidden rows, until it reaches the
			// requested showing index. Example: sorted rows A, B, C with B hidden; showing row 1
			// maps to C.
			int showingIndex = 0;
			int mIndex;
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				mIndex = modelIndex(i); // THESE ARE RELATIVE TO SORT
				IContributionId idAtRow = ((IContribution)tableModel.getValueAt(mIndex, 0)).getId();

				if (hiddenOnes.contains(idAtRow)) {
					continue;
				} else {
					if (showingIndex == row) {
						return tableModel.getValueAt(mIndex, column);
					}
					showingIndex++;
				}
			}
			
			// ERROR if we get here!!!!
			Logger.getLogger(PointTableModelProxy.class.toString()).info("ASKED FOR VALUE AT ROW " + row + ".  TOO BIG!");
			return null;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (hiddenOnes.isEmpty()) {
			super.setValueAt(value, row, column); // INDICES ARE RELATIVE TO SORT
		} else {
			// This uses the same mapping as getValueAt, so the write lands on the model row the
			// caller sees at that showing index.
			int showingIndex = 0;
			int mIndex;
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
			Logger.getLogger(PointTableModelProxy.class.toString()).info("ASKED TO SET VALUE AT ROW " + row + ".  TOO BIG!");
		}
	}
	
	

	public void setColumnComparator(int index, Comparator comparator) {
		Integer integerIndex = index;
		// A null comparator removes the column's entry, and getComparator then returns null for
		// that column.
		if (comparator == null) {
			colIndexToComparator.remove(integerIndex);
		} else {
			colIndexToComparator.put(integerIndex, comparator);
		}
	}
	
	protected Comparator getComparator(int index) {
		return colIndexToComparator.get(index);
	}

	public void reapplyCurrentSort() {
		List sortingStatus = getSortingStatus();
		for (Object status : sortingStatus) {
			String statusStr = ((String)status);
			// Only entries that split into exactly two parts are reapplied, as two integers passed
			// to setSortingStatus. A non-numeric part makes Integer.valueOf throw
			// NumberFormatException.
			String[] split = statusStr.split(",");
			if (split.length == 2) {  // IF IT GETS TO 3 OR MORE NOT SURE WHAT THE FOLDING BEHAVIOR IS HERE
				setSortingStatus(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
			}
		}
	}
}
