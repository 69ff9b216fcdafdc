package com.quaratro.table;

import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

/**
 * The Class TableViewSettings. This class is used to model the Status of
 * elements that the user can change in the table view: sorting, column sizes
 * and the display toggles.
 */

public class TableViewSettings implements IDataViewSettings {

	/**
	 * Instantiates a new table view settings.
	 */
	public TableViewSettings() {
		
	}
    private static final long serialVersionUID = -140029728210300114L;
	/**
	 * Sorting column and status are stored as given, with no range check.
	 */
	private int         sortingColumn = 0;
	private int         sortStatus = 0;
    /**
     * Null until set. The setter keeps the caller's array, not a copy.
     */
    private int[]       tableColumnSizes;
    private boolean     frequencyTableOn = false;
    /**
     * Only the time column starts on; the other toggles start off.
     */
    private boolean     showTimeColumnOn = true;
    private boolean     showSeparatedResponseOn = false;		
	private boolean		bShowingStudentIdColumn = false;
	private boolean		pointSpecificTableOn = false;
		
	/**
	 * Sets the sorting column.
	 * 
	 * @param inSortingColumn
	 *            the in sorting column
	 */
	public void setSortingColumn(int inSortingColumn) {
		this.sortingColumn = inSortingColumn;
	}
	
	/**
	 * Gets the sorting column.
	 * 
	 * @return the sorting column
	 */
	public int getSortingColumn() {
		return this.sortingColumn;
	}
	
	/**
	 * Sets the sort status.
	 * 
	 * @param inSortStatus
	 *            the in sort status
	 */
	public void setSortStatus(int inSortStatus) {
		this.sortStatus = inSortStatus;
	}
	
	/**
	 * Gets the sort status.
	 * 
	 * @return the sort status
	 */
	public int getSortStatus() {
		return this.sortStatus;
	}
	
	/**
	 * Sets the table column sizes.
	 * 
	 * @param inTableColumnSizes
	 *            the in table column sizes
	 */
	public void setTableColumnSizes(int[] inTableColumnSizes) {
		this.tableColumnSizes = inTableColumnSizes;
	}
	
	/**
	 * Gets the table column sizes.
	 * 
	 * @return the table column sizes
	 */
	public int[] getTableColumnSizes() {
		return this.tableColumnSizes;
	}
	
	/**
	 * Sets the frequency table on.
	 * 
	 * @param inFreqTableOn
	 *            the new frequency table on
	 */
	public void setFrequencyTableOn(boolean inFreqTableOn) {
		this.frequencyTableOn = inFreqTableOn;
	}
	
	/**
	 * Checks if is frequency table on.
	 * 
	 * @return true, if is frequency table on
	 */
	public boolean isFrequencyTableOn() {
		return this.frequencyTableOn;
	}
	
	/**
	 * Sets the show time column on.
	 * 
	 * @param inShowTimeColumnOn
	 *            the new show time column on
	 */
	public void setShowTimeColumnOn(boolean inShowTimeColumnOn) {
		this.showTimeColumnOn = inShowTimeColumnOn;
	}
	
	/**
	 * Checks if is show time column on.
	 * 
	 * @return true, if is show time column on
	 */
	public boolean isShowTimeColumnOn() {
		return this.showTimeColumnOn;
	}
	
	/**
	 * Sets the show separated response on.
	 * 
	 * @param inTableMrOn
	 *            the new show separated response on
	 */
	public void setShowSeparatedResponseOn(boolean inTableMrOn) {
		this.showSeparatedResponseOn = inTableMrOn;
	}
	
	/**
	 * Checks if is show separated response on.
	 * 
	 * @return true, if is show separated response on
	 */
	public boolean isShowSeparatedResponseOn() {
		return this.showSeparatedResponseOn;
	}
    
    /**
     * Sets whether the student id column is shown.
     *
     * @param inBShowingStudentIdColumn
     *            true to show the student id column
     */
    public void setbShowingStudentIdColumn(boolean inBShowingStudentIdColumn) {
        // The accessor names keep the field's b prefix.
        this.bShowingStudentIdColumn = inBShowingStudentIdColumn;
    }
    
    public boolean isbShowingStudentIdColumn() {
        return bShowingStudentIdColumn;
    }
	
	/**
	 * Sets the point specific table on.
	 * 
	 * @param inPSTableOn
	 *            the new point specific table on
	 */
	public void setPointSpecificTableOn(boolean inPSTableOn) {
		this.pointSpecificTableOn = inPSTableOn;
	}
	
	/**
	 * Checks if is point specific table on.
	 * 
	 * @return true, if is point specific table on
	 */
	public boolean isPointSpecificTableOn() {
		return this.pointSpecificTableOn;
	}

}
