package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * This is the standard student table model.
 */
public class StudentTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(StudentTableModel.class.getName());
    private String[] columnHeaders;
    /**
     * Package-visible and also handed out by getCleanCopyOfDataVector. Changes made through either
     * path fire no table events.
     */
    Vector<Object[]> data = new Vector<Object[]>();
    
    
    
    /**
     * Instantiates a new student table model.
     *
     * @param column_headers the column_headers
     */
    public StudentTableModel(String[] column_headers) {
        super();
        columnHeaders = column_headers;
    }
    
    /**
     * Gets the underlying data vector (not a copy).
     * @return unsorted data vector
     */
    public Vector<Object[]> getCleanCopyOfDataVector() {
      // Callers that change the returned vector must fire table events themselves.
      return data;
    }

    @Override
    public int getColumnCount() {
        if (columnHeaders == null) {
            return 0;
        } else {
            return columnHeaders.length;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex < columnHeaders.length && columnIndex >= 0) {
            return columnHeaders[columnIndex];
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class getColumnClass(int columnIndex) {
        // Every cell holds the whole contribution, as rowFromContribution builds it, so every
        // column reports IContribution.
        return IContribution.class;
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < data.size() &&
                columnIndex < this.getColumnCount() && columnIndex >= 0 &&
                rowIndex >= 0) {
            return data.get(rowIndex)[columnIndex];
        } else {
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Row from contribution. 
     * 
     * @param contribution the contribution
     * 
     * @return new row
     */
    public Object[] rowFromContribution(IContribution contribution) {
		// Each cell holds the same contribution, so renderers choose per column what to show.
		// Lookups match on column 0.
		int columnCount = getColumnCount();
		Object[] row = new Object[columnCount];
        for (int i = 0; i < columnCount; i++) {
            row[i] = contribution;
        }
        return row;
    }
    
    /**
     * Adds the contribution.
     *
     * @param contribution the contribution
     */
    public void addContribution(IContribution contribution) {
        addRow(rowFromContribution(contribution));
    }
    
    /**
     * Wrapper for adding ROW
     *
     * @param row the row
     */
    public void addRow(Object[] row) {
        // A row of the wrong length is logged and dropped.
        if (row.length == getColumnCount()) {
            data.add(row);
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
        } else {
            LOGGER.info("Improper length row:  expected " + getColumnCount() + ", got " + row.length + ".");
        }
    }
    
    /**
     * Wrapper for removing Row.
     *
     * @param row the row
     */
    public void removeRow(Object[] row) {
        // indexOf compares arrays by identity, so only the exact array that was added is removed.
        int index = data.indexOf(row);
        if (index > -1) {
            data.remove(row);
            fireTableRowsDeleted(index, index);
        }
    }
    
    /**
     * Replaces the row of the old contribution with a row for the new one.
     *
     * @param oldContribution the old contribution
     * @param newContribution the new contribution
     */
    public void updateContribution(IContribution oldContribution, IContribution newContribution) {
        Object[] newRow = rowFromContribution(newContribution);
	    for (int i = 0; i < data.size(); i++) {
	        // Only the first row whose column 0 equals the old contribution is replaced. If none
	        // matches, nothing happens.
	        if (data.get(i)[0].equals(oldContribution)) {
	            data.removeElementAt(i);
            	// Insert at the same index keeps the row's position, so a single updated event
            	// describes the change.
            	data.insertElementAt(newRow, i);
            	fireTableRowsUpdated(i, i); // one row replaced
	            break;
	        }
	    }
    }
    
    /**
     * Removes the contribution.
     *
     * @param contribution the contribution
     */
    public void removeContribution(IContribution contribution) {
        // Only the first match is removed. An absent contribution is a no-op.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i)[0].equals(contribution)) {
            	data.removeElementAt(i);
                fireTableRowsDeleted(i, i);
            	break;
            }
        }
    }
    
    public void removeAllRows() {
    	data.removeAllElements();
    	fireTableDataChanged();
    }
    
    public void clearAllData() {
      data.removeAllElements();
      fireTableDataChanged();
    }

}
