package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Vector;

/**
 * A student table model that groups contributions with the same value into one row.
 * The second-to-last column holds the contributions of the row, the last column
 * holds the string value of rows created from a string representation.
 */
public class FrequencyTableModel extends StudentTableModel {

	private static final long serialVersionUID = 1L;

	public FrequencyTableModel(String[] columns) {
		super(columns);
	}

	/**
	 * This override adds in the vector of contributions as the second-to-last column
	 * and the string value as the last column.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// With 4 columns, columns 0 and 1 are IContribution, 2 is the Vector and 3 is the String.
		if (columnIndex < getColumnCount() -2) {
			return IContribution.class;
		} else if (columnIndex == getColumnCount() -2) {
			return Vector.class;
		} else {
			return String.class;
		}
	}


	/**
	 * Convert a contribution into an array that can be inserted into the table.
	 */
	public Object[] rowFromContribution(IContribution c) {
		int cols = getColumnCount();
		Object [] o = new Object[cols];
		// Every leading cell holds the same contribution. The null string marks this as a
		// contribution row, not a string row.
		for (int i = 0; i < cols - 2; i++) {
			o[i] = c;
		}

		Vector <IContribution> v = new Vector <IContribution> ();
		v.add(c);
		o[cols - 2] = v;
		o[cols - 1] = null;

		return o;
	}

	/**
	 * Null leading cells mark a string row. The add and update methods then match it by the string
	 * in the last column.
	 */
	public void createNewRowFromStringRepresentation(String s) {
		int cols = getColumnCount();
		Object[] o = new Object[cols];
		for (int i = 0; i < cols - 2; i++) {
			o[i] = null;
		}
		o[cols -2] = new Vector <IContribution> ();
		o[cols - 1] = s;

		this.addRow(o);
		this.fireTableDataChanged();
	}

	/**
	 * Keeps one row per unique contribution value.
	 */
	public void addContribution(IContribution c) {
		if (c == null) {
			return;
		}
		// The first row whose value equals c.getValue() takes c. Adding the same contribution
		// twice stores it twice in the vector.
		for (int i = 0; i < data.size(); i++) {
			Object[] o = data.get(i);
			IContribution testC = (IContribution) o[0];

			if (testC == null) { //it's been collapsed, so let's check the string.
				String s = (String) o[getColumnCount() - 1];
				if (s.equals(c.getValue())) {
					Vector <IContribution> vector = (Vector<IContribution>) o[getColumnCount()-2];
					vector.add(c);
					o[(getColumnCount()-2)] = vector;
					fireTableRowsUpdated(i, i);
					return;
				}
			} else {
				if (testC.getValue().equals(c.getValue())) { //if we have this same value, just add it to the list.
					Vector <IContribution> vector = (Vector<IContribution>) o[getColumnCount()-2];
					vector.add(c);
					o[(getColumnCount()-2)] = vector;
					fireTableRowsUpdated(i, i);
					return;
				}
			}
		}

		//if we reached here, we didn't find the value, so add it as a new row.
		addRow(rowFromContribution(c));
	}

	/**
	 * Removes the old contribution from the row holding its value and adds the new one.
	 * Checking for null in the first column tells collapsed rows from contribution rows.
	 */
	public void updateContribution(IContribution oldC, IContribution newC) {
		// If no row holds oldC's value, nothing changes and newC is not added.
		for (int i = 0; i < data.size(); i++) {
			Object[] o = data.get(i);
			IContribution testC = (IContribution) o[0];

			if (testC == null) { //it's been collapsed, so let's check the string.
				String s = (String) o[getColumnCount() - 1];
				if (s.equals(oldC.getValue())) {
					Vector <IContribution> vector = (Vector<IContribution>) o[getColumnCount()-2];
					vector.remove(oldC);
					o[(getColumnCount()-2)] = vector;
					fireTableRowsUpdated(i, i);
					addContribution(newC);
					return;
				}
			} else {
				// String rows stay even when their vector empties. Only contribution rows are
				// dropped at zero.
				if (testC.getValue().equals(oldC.getValue())) { //if we have this same value, remove it from the list, dropping the row once empty.
					Vector <IContribution> vector = (Vector<IContribution>) o[getColumnCount()-2];
					vector.remove(oldC);
					if (vector.isEmpty()) {
						// The row is removed before newC is added. If newC has the same value, it
						// then gets a fresh row at the end.
						data.removeElementAt(i);
						fireTableRowsDeleted(i, i);
					} else {
						o[(getColumnCount()-2)] = vector;
						fireTableRowsUpdated(i, i);
					}
					addContribution(newC);
					return;
				}
			}
		}

	}
	
	
    /**
     * Returns the value for the cell at <B>columnIndex</B> and
     * <B>rowIndex</B>.
     *
     * @param	row 		the row whose value is to be looked up
     * @param	column 	the column whose value is to be looked up
     * @return	the value Object at the specified cell
     */
	public Object getValueAt(int row, int column) {
		// Out-of-range indices return null instead of throwing.
		if (row >= data.size() || column >= getColumnCount()) {
			return null;
		} else if (column < 0 || row < 0) {
			return null;
		} else {
			Object o = data.get(row)[column];

			// With 3 columns, index 2 is the last column, so column 0 of a string row shows its
			// string.
			if (column == 0 && o == null) {
				return data.get(row)[2]; // the third column has the string value.
			} 
			return o;
		}
	}
}
