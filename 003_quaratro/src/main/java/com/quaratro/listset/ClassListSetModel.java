/*
 * Lays out each participant's list-set contributions as table rows: column 0 shows the
 * participant, and the other columns show VersatileRow values from that participant's
 * StudentListSetModel. Participants keep insertion order, and each one spans numRowsOccupied()
 * consecutive rows. Hidden participants are left out of the row count and lookups, and
 * startIndices caches each participant's first row. handleContribution maps a contribution index
 * to a column and parses its value with getVectorFrom. It then replaces that column, fires update,
 * insert or delete events for the affected row span, and finally rebuilds startIndices.
 */
package com.quaratro.listset;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * Table model holding the list sets contributed by each participant.
 *
 */
public class ClassListSetModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger("ClassListSetModel"); 
	private int numColumns;
	private String [] columnHeaders;
	/**
	 * Contribution index to table column; a contribution whose index is not a key is ignored.
	 */
	private HashMap<Integer, Integer> columnForContributionIndex = new HashMap<Integer, Integer>();
	/**
	 * LinkedHashMap insertion order fixes the row order used by getRowCount, getValueAt and
	 * updateStartIndices.
	 */
	protected HashMap<IParticipant, StudentListSetModel> classData = new LinkedHashMap<IParticipant,StudentListSetModel>();
	protected Vector<StudentListSetModel> hiddenStudentListSets = new Vector<StudentListSetModel>();
	/**
	 * First table row of each participant's rows, or -1 while hidden; rebuilt by
	 * updateStartIndices after every change.
	 */
	private HashMap<StudentListSetModel, Integer> startIndices = new HashMap<StudentListSetModel, Integer>();
	
	public ClassListSetModel(int num) {
		this.numColumns = num;
	}
	
	public ClassListSetModel(int num, HashMap<Integer, Integer> columnForContributionIndex) {
		this.numColumns = num;
		this.columnForContributionIndex = columnForContributionIndex;
	}
	
	public void setColumnMap(HashMap<Integer, Integer> columnForContributionIndex) {
		this.columnForContributionIndex = columnForContributionIndex;
	}
	
	/**
	 * The header array is always numColumns long: extra names are dropped and missing ones become
	 * null, and a size mismatch is only logged.
	 */
	public void setColumnNames(List<String> columnNames) {
		if (columnNames.size() != this.numColumns) {
			LOGGER.info("MISMATCH ON NUMBER OF LIST NAMES");
		}
		this.columnHeaders = new String[this.numColumns];
		for (int i = 0; i < this.numColumns; i++) {
			if (i < columnNames.size()) {
				this.columnHeaders[i] = columnNames.get(i);
			} else {
				this.columnHeaders[i] = null;
			}
		}
	}

	public void removeAllRows() {
		this.classData.clear();
		this.hiddenStudentListSets.clear();
		this.startIndices.clear();
		this.fireTableDataChanged();
	}

	@Override
	public String getColumnName(int column) {
		if (this.columnHeaders == null) { 
			return null; 
		}
		if (column >= this.columnHeaders.length || column < 0) {
			return null;
		}
		return this.columnHeaders[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column == 0) {
			return IParticipant.class;
		}
		return VersatileRow.class;
	}

	@Override
	public int getColumnCount() {
		return this.numColumns;
	}

	/**
	 * Visible participants with 3 and 2 rows plus a hidden one with 4 give 5.
	 */
	@Override
	public int getRowCount() {
		int rows = 0;
		for (StudentListSetModel slsm : this.classData.values()) {
			if (!this.hiddenStudentListSets.contains(slsm)) {
				rows += slsm.numRowsOccupied();
			}
		}
		return rows;
	}

	public void hideRowsForThis(IContributionId cid) {
		IParticipant p = cid.getParticipant();
		this.hiddenStudentListSets.add(this.classData.get(p));
		this.updateStartIndices();
		this.fireTableDataChanged();
	}
	
	public void showRowsForThis(IContributionId cid) {
		IParticipant p = cid.getParticipant();
		this.hiddenStudentListSets.remove(this.classData.get(p));
		this.updateStartIndices();
		this.fireTableDataChanged();
	}
	
	public void showAllRows() {
		this.hiddenStudentListSets.clear();
		this.updateStartIndices();
		this.fireTableDataChanged();
	}
	
	/**
	 * Running offset in participant order: A with 3 rows, B hidden and C with 2 rows give A 0, B
	 * -1 and C 3.
	 */
	private void updateStartIndices() {
		int row = 0;
		for (StudentListSetModel slsm : this.classData.values()) {
			if (!this.hiddenStudentListSets.contains(slsm)) {
				this.startIndices.put(slsm, new Integer(row));
				row += slsm.numRowsOccupied();
			} else {
				this.startIndices.put(slsm, new Integer(-1));
			}
		}
	}
	
	@Override
	public Object getValueAt(int row, int column) {
		if (column < 0 || column > this.numColumns) {
			return null;
		}
		
		// Accumulates rows until the total passes the requested row, then backs off to that
		// participant's start; with A=3 and C=2 rows, row 4 gives C with local row 1, and a row
		// past the total gives null.
		int rowsBefore = 0;
		boolean found = false;
		StudentListSetModel fetched = null;
		for (StudentListSetModel slsm : this.classData.values()) {
			if (this.hiddenStudentListSets.contains(slsm)) { continue; }
			fetched = slsm;
			rowsBefore += slsm.numRowsOccupied();
			if (rowsBefore > row) { 
				rowsBefore -= slsm.numRowsOccupied();
				found = true;
				break; 
			}
		}
		if (found) {
			if (column == 0) {
				return fetched.getStudent();
			} else {
				return fetched.getRow(row - rowsBefore);
			}
		}
		return null;
	}
	
	public Integer contributionIndexToColumn(int contributionIndex) {
		return this.columnForContributionIndex.get(new Integer(contributionIndex));
	}

	public void handleContribution(IContribution contribution) {

		int cIndex = contribution.getIndex();
		IParticipant participant = contribution.getParticipant();
		
		if (!this.columnForContributionIndex.containsKey(new Integer(cIndex))) {				
			// don't deal with this one.
			this.updateStartIndices();
			return;
		}	
		int column = this.contributionIndexToColumn(cIndex);
		if (this.classData.containsKey(participant)) {
			StudentListSetModel slsm = this.classData.get(participant);
			// Depends on startIndices holding an entry for every participant in classData, which
			// the refresh at the end of this method keeps true.
			int rowStart = this.startIndices.get(slsm).intValue();
			int rowEndBefore = (rowStart + slsm.numRowsOccupied()) - 1;
			slsm.replaceColumn(column, getVectorFrom(contribution));
			int rowEndAfter = (rowStart + slsm.numRowsOccupied()) - 1;
			if (!this.hiddenStudentListSets.contains(slsm)) {
				// Example: rows 5..7 before and five rows after (end 9) fire updated 5..7 and
				// inserted 8..9; a hidden participant fires nothing.
				if (rowEndBefore == rowEndAfter) {
					// update only
					fireTableRowsUpdated(rowStart, rowEndAfter);
				} else if (rowEndBefore < rowEndAfter) {
					// update plus inserted
					fireTableRowsUpdated(rowStart, rowEndBefore);
					fireTableRowsInserted(rowEndBefore+1, rowEndAfter);
				} else if (rowEndBefore > rowEndAfter) {
					// update plus deleted
					fireTableRowsUpdated(rowStart, rowEndAfter);
					fireTableRowsDeleted(rowEndAfter+1, rowEndBefore);
				}
			}
		} else {
			// A new participant is appended last, so its rows start at the current visible count:
			// with 6 rows and a 2-row set, rows 6..7 are inserted.
			int row = getRowCount();
			StudentListSetModel slsm = new StudentListSetModel(participant, this.numColumns);
			slsm.replaceColumn(column, getVectorFrom(contribution));
			this.classData.put(participant, slsm);
			fireTableRowsInserted(row, row + slsm.numRowsOccupied() - 1);
		}
		this.updateStartIndices();
	}
	
	/**
	 * Only values starting "column({" or "list({" are parsed; the prefix is cut and the text is
	 * cut at the last "}", so "list({1,2,3})" yields 1, 2 and 3. An empty brace body or a missing
	 * "}" gives an empty vector.
	 */
	public static Vector<String> getVectorFrom(IContribution contribution) {
		Vector<String> v = new Vector<String>();		
		String val = contribution.getValue();
		String substring = "";
		if (val.startsWith("column({")) {
			substring = val.substring("column".length()+2);
		} else if (val.startsWith("list({")) {
			substring = val.substring("list".length()+2);
		} else {
			return v;
		}
		if (substring.contains("}")) {
			substring = substring.substring(0, substring.lastIndexOf("}"));
			if (substring.length() == 0) { return v; }

			parseList(v, substring);

			return v;
		}
		return v;
	}
	
	/**
	 * Splits on commas outside parentheses, braces and double quotes, keeping each item untrimmed
	 * with its quotes; 1,"a,b",f(2,3) gives 1, "a,b" and f(2,3). The final piece is always added.
	 */
	private static void parseList(Vector<String> v, String argument) {
		
		int lastStart = 0;
		int parens = 0;
		int braces = 0;
		boolean inQuotes = false;
		for (int i = 0; i < argument.length(); i++) {
			if (!inQuotes) {
				switch (argument.charAt(i)) {
				case '(':
					parens ++;
					break;
				case ')':
					parens --;
					break;
				case '{':
					braces ++;
					break;
				case '}':
					braces --;
					break;
				case '"':
					inQuotes = true;
					break;
				case ',':
					if (parens == 0 && braces == 0) {
						String value = argument.substring(lastStart, i); 
						v.add(value);
						lastStart = i+1;
					}
					break;
				default:
					break;
				}
			} else {
				if (argument.charAt(i) == '"') {
					inQuotes = false;
				}
			}
		}
		String value = argument.substring(lastStart); 
		v.add(value);
	}
	
}
