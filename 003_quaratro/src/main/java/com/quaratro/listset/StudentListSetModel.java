package com.quaratro.listset;

import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.util.Vector;

/**
 * This class represents a single student's list set model, a series of lists
 * that this student has entered.
 *
 * Notes:
 * When handed multiple lists to do with a given name, this class will put
 * each list in a column. As such, this class has the unusual requirement that
 * it be initialized with the maximum number of columns that can be needed
 * or additional list data will be lost. It is the responsibility of the
 * controller of this object to be sure that there will be enough space 
 * for all List Data that comes in.
 * To put it another way, this class does not dynamically resize its columns.
 * It is also an extra responsibility of the controller of this class to 
 * initialize it with as many columns as will be ever needed, as no 
 * additional columns can be added later.
 *
 * replaceColumn - replaces a column of data in a 2D matrix - using an integer to indicate 
 *   which column (0-based indexing) to replace data in, and a vector of strings
 *   containing the data to place in the column
 * numRowsOccupied - return how many rows are stored
 * trimEmpties - delete rows at the end beyond the longest column
 * makeColumnIntoIndex - replaces the column given in the parameter with all digits
 *   as a counter would. This function calls trimEmpties()
 */
public class StudentListSetModel {
	/**
	 * The rows of this list set
	 */
	private Vector<VersatileRow> myListSet;
	/**
	 * The number of columns available for this table.
	 */
	private int numCols;
	/**
	 * An array of integers indicating how long each list should be -- so data with
	 * shorter lists can be trimmed at the end 
	 */
	private int[] realLengths;

	/**
	 * The student to whom this list set model belongs
	 */
	private IParticipant myStudent;
	
	/**
	 * The student that this Model belongs to
	 * @return the student who has the lists in this model
	 */
	public IParticipant getStudent() {
		return this.myStudent;
	}
	
	/**
	 * get the entire list set
	 * @return all rows of this list set
	 */
	public Vector<VersatileRow> getAllRows() {
		return this.myListSet;
	}
	
	/**
	 * Construct a new student specific list set
	 */
	public StudentListSetModel(IParticipant student, int numberColumns) {
		// numberColumns fixes the width for good: new rows and realLengths use it, and
		// replaceColumn ignores any column at or beyond it. With 0, no data can be stored.
		this.myStudent = student;
		this.numCols = numberColumns;
		this.realLengths = new int[this.numCols];
		for (int i = 0; i < this.numCols; i++) {
			this.realLengths[i] = 0;
		}
		
		this.myListSet = new Vector<VersatileRow>();
	}
	
	
	/**
	 * returns the row that corresponds to the index passed in.
	 * @param index the requested row, indexed by 0 to reflect the array index
	 * @return the VersatileRow if found, null otherwise 
	 */
	public VersatileRow getRow(int index) {
		if (index < 0 || index >= this.myListSet.size())
			return null;
		else {
			return this.myListSet.get(index);		
		}
	}
	
	
	/**
	 * Get the number of stored rows
	 * @return the number of rows
	 */
	public int numRowsOccupied() {
		return this.myListSet.size();
	}
	
	/**
	 * Sets the column to have new values given by a vector of strings where
	 * the indices are the new data for the list, indexed by 0
	 * @param column the column to replace
	 * @param newData the column of data that should be placed in the Stored data matrix
	 */
	public void replaceColumn(int column, Vector<String> newData) {
		if (column < 0 || column >= this.numCols) {
			// column out of range: ignored
		}
		else {
			// go through the stored matrix and place data into the appropriate column
			// from the data source passed in
			int rowNum = 0; // where we are in the input data
			// Existing rows are overwritten first. Rows beyond the new data get "_", which
			// VersatileRow reads as NaN.
			for (VersatileRow currentRow : this.myListSet) {
				String fillerStr = new String("_"); // space filler that can be parsed for as the graph underline character
				if (rowNum < newData.size())
					fillerStr = newData.get(rowNum);
					
				// replace the cell's string and the cell's numeric equivalent
				currentRow.set(column, fillerStr);
				rowNum++;
			}
			
			// go through any remaining data and add it to the stored data
			while (rowNum < newData.size()) {
				// construct a new row because there is more data than rows
				String[] pendingRow = new String[this.numCols];
				// Example: 3 stored rows and 5 new values for column 1 of 3 overwrite the 3 rows
				// and append 2 rows of ["_", value, "_"].
				for (int j = 0; j < this.numCols; j++) {
					if (j == column) {
						pendingRow[j] = newData.get(rowNum); // put the data into the column that is needed
					}					
					else {
						pendingRow[j] = new String("_"); // fill with a default value for all other columns
					}
				}
				VersatileRow vers = new VersatileRow(pendingRow);
				this.myListSet.add(vers);
				
				rowNum++;
			}
			
			// Records the list's true length, since the column may be padded with "_" past its
			// data.
			this.realLengths[column] = newData.size();
			
			// clean out the prettying underlines at the end of the data
			this.trimEmpties();
		}
	}
	
	/**
	 * Delete rows with no data in them
	 */
	public void trimEmpties() {
		// before we trim the rows, we need to find the longest real list
		int maximumNeededRows = 0;
		// The longest recorded list decides how many rows survive.
		for (int i = 0; i < this.realLengths.length; i++) {
			if (maximumNeededRows < this.realLengths[i])
				maximumNeededRows = this.realLengths[i];
		}
		
		// from that number, trim each row from the end that number of stored rows. i.e.,
		// if the stored rows are length 4, and the longest needed rows is 3, remove item 3
		for (int i = this.myListSet.size() - maximumNeededRows; i > 0; i--) {
			// Example: realLengths [2, 4] with 5 stored rows removes 1 row. Rows are only removed
			// here, and shorter columns stay padded with "_".
			this.myListSet.remove(this.myListSet.lastElement());
		}
	}
	
	/**
	 * Given a column in the list set matrix, this method replaces all the
	 * cells with a digit in them, starting with 0.
	 * It first calls trimEmpties() so that the numbers do not exceed
	 * the bounds of the lists in that column.
	 */
	public void makeColumnIntoIndex(int column) {
		// Trimming first limits the count to the longest real list. Example: 3 rows left gives
		// "0", "1", "2", so the index column never lengthens the table.
		trimEmpties();
		Vector<String> numList = new Vector<String>();
		for (int i = 0; i < this.myListSet.size(); i++) {
			numList.add(String.valueOf(i));
		}
		this.replaceColumn(column, numList);
	}
}
