package com.quaratro.listset;

import com.ti.eps.nav.host.gui.utilities.TableSorter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.JTableHeader;

/**
 * The TableSorter object is not allowing comparator objects to be set easily.
 * This object has been customized to allow comparators to be registered.
 *
 */
public class ClassListSetTableSorter extends TableSorter {

	private static final long serialVersionUID = 1L;

	private HashMap<Integer, Comparator<Object>> colIndexToComparator = new HashMap<Integer, Comparator<Object>>();

	public ClassListSetTableSorter(ClassListSetModel tableModel, JTableHeader tableHeader) {
		super(tableModel, tableHeader);
	}

	public void setColumnComparator(int col, Comparator<Object> comparator) {
		Integer index = new Integer(col);
		if (comparator == null) {
			colIndexToComparator.remove(index);
		} else {
			colIndexToComparator.put(index, comparator);
		}
	}

	/**
	 * Returns null for a column with no registered comparator.
	 */
	protected Comparator<Object> getComparator(int column) {
		return colIndexToComparator.get(new Integer(column));
	}

	/**
	 * Re-applies the current sort state of the TableSorter, one
	 * "column,direction" entry at a time.
	 */
	public void reapplyCurrentSort() {
		
		/**
		 * Get the current sort state from the TableSorter
		 */
		List<String> sortCols = (List<String>) (List) getSortingStatus();

		// Each entry must read "column,direction", for example "2,1". Entries without exactly two
		// parts are skipped, and a non-numeric part throws NumberFormatException.
		for(String val : sortCols){
			String[] parts = val.split(",");
			if(parts.length == 2){
				Integer colIndex = Integer.valueOf(parts[0]);
				Integer sortDirection = Integer.valueOf(parts[1]);
				
				setSortingStatus(colIndex, sortDirection);
			}
		}
	}

}
