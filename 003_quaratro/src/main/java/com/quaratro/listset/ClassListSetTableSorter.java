/*
 * Sorter that lets callers register a Comparator per view column; getComparator returns the
 * registered one, or null for a column without one. reapplyCurrentSort reads each sorting-status
 * entry as two comma-separated integers and sets that status again.
 */
package com.quaratro.listset;

import com.ti.eps.nav.host.gui.utilities.TableSorter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.JTableHeader;

/**
 * Table sorter that allows a comparator to be set for individual columns.
 * 
 *
 */
public class ClassListSetTableSorter extends TableSorter {
	
	private static final long serialVersionUID = 1L;
	private HashMap<Integer, Comparator> colIndexToComparator = new HashMap<Integer, Comparator>();

	public ClassListSetTableSorter(ClassListSetModel model, JTableHeader header) {
		super(model, header);
	}

	/**
	 * A null comparator removes the column's entry.
	 */
	public void setColumnComparator(int indexInTable, Comparator comparator) {
		Integer i = new Integer(indexInTable);
		if (comparator == null) {
			this.colIndexToComparator.remove(i);
		} else {
			this.colIndexToComparator.put(i, comparator);
		}
	}
	
	protected Comparator getComparator(int column) {
		return this.colIndexToComparator.get(new Integer(column));
	}
	
	/**
	 * An entry "2,1" becomes setSortingStatus(2, 1); entries that do not split into exactly two
	 * parts are skipped.
	 */
	public void reapplyCurrentSort() {
		List<String> sortingStatus = (List<String>) (List) getSortingStatus();
		Iterator<String> ssIter = sortingStatus.iterator();
		while (ssIter.hasNext()) {
			String nextItem = ssIter.next();
			String [] chunks = nextItem.split(",");
			if (chunks.length == 2) {
				this.setSortingStatus(Integer.valueOf(chunks[0]), Integer.valueOf(chunks[1]));
			}
		}
	}
	
}
