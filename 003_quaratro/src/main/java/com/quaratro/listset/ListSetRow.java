package com.quaratro.listset;

/**
* This class is the basic unit of a list set data table., that way an array of VersatileRow objects
* can make up the data model. This class uses only doubles. Subclasses will
* have to take care of handling strings and numeric data. Also, for safety's sake, this class should
* not be passed strings to the numeric array, in an attempt to simplify data entry.
*/
public class ListSetRow {
	/**
	 * Shared with subclasses. getNumericValues and setNumericValues hand over the array itself, so
	 * writes through it change this row.
	 */
	protected Double[] myValues; // not public so that it can't be set directly
	
	/**
	 * Leaves myValues null, so getValue and set throw NullPointerException until values are
	 * supplied.
	 */
	public ListSetRow() {
	};
	
	public ListSetRow(Double[] values) {
		myValues = values;
	}

	/**
	 * Returns the value at a certain index
	 * @param index
	 */
	public double getValue(int index) {
		// Unboxes the value, so a null slot throws NullPointerException. getNumericValue returns
		// the null instead.
		return myValues[index];
	}
	
	/**
	 * Returns the value at a certain index
	 * @param index
	 */
	public Double getNumericValue(int index) {
		return myValues[index];
	}
	
	/**
	 * Returns all of the numeric values
	 * @return the numeric values at in an array of Doubles
	 */
	public Double[] getNumericValues() {
		return this.myValues;
	}
	
	/**
	 * Set all of the values in the numeric array to new values
	 * @param values an array of new values represented by Doubles
	 */
	public void setNumericValues(Double[] values) {
		this.myValues = values;
	}
	
	/**
	 * Set a number in this list set row at a given index
	 * @param index the corresponding number to the variable
	 * @param value the new value at that index
	 */
	public void set(int index, Double value) {
		if (index < 0 || index >= myValues.length) {
			// index out of range: ignored
		} else {
			myValues[index] = value;
		}		
	}
}
