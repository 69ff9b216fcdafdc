package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Vector;

/**
 * Groups contributions with equal values into one row. The second-to-last column holds the Vector
 * of contributions; the last holds a String.
 */
public class FrequencyTableModel extends StudentTableModel 
	{
		private static final long serialVersionUID = 1L;
		
		public FrequencyTableModel(String[] colNames)
			{
				super(colNames);
			}
		
		/**
		 * Overriden to report the type held in each column.
		 * <br>
		 * The columns before the last two hold an IContribution.
		 * The second-to-last column holds a Vector of IContribution.
		 * The last column holds a String.
		 */
		@Override
		public Class<?> getColumnClass(int col)
			{
				if(col < this.getColumnCount()-2){
					return IContribution.class;
				}else{
					if(col == this.getColumnCount()-2){
						return Vector.class;
					}else{
						return String.class;
					}
				}
			}
		
		/**
		 * Give me a Contribution and I'll make you a row,
		 * and I won't charge you a cent.
		 */
		@Override
		public Object[] rowFromContribution(IContribution contribution)
			{
				// With 4 columns a row is [c, c, Vector{c}, null].
				int count = getColumnCount();
				Object[] row = new Object[count];
		
				for(int i = 0; i < count-2;i++)
					{
						row[i] = contribution;
					}
					
				Vector c = new Vector();
				c.add(contribution);
				row[count-2] = c;
				row[count-1] = null;
				return row;
			}
		
		
		/**
		 * Create a new row that is just a string, with no contribution behind it.
		 */
		public void createNewRowFromStringRepresentation(String toBeChanged)
			{
				int count = getColumnCount();
				Object[] row = new Object[count];
				for(int i = 0; i < count -2 ;i++)
					{
						row[i] = null;
					}					
				// A string-only row has null contribution columns and an empty Vector.
				// Contributions join it later when their value equals the string.
				row[count-2] = new Vector();
				row[count-1] = toBeChanged;
				addRow(row);
				fireTableDataChanged();
			}
		
		
		/**
		 * This is the overriding of the superclass method.  
		 * Rows are matched by contribution value;
		 * once a match is found, the contribution is added to the end of the contributions list. 
		 */
		@Override
		public void addContribution(IContribution contribution)
			{ 		
				// Null contributions are ignored.
				if(contribution == null) return;
				for(int i = 0; i< data.size(); i++)
					{
						Object[] row = data.get(i);
						IContribution testCon = (IContribution) row[0];
						// A contribution joins the first row whose value matches. A new row is
						// appended only when no row matches.
						if(testCon == null) //we've got a virgin-- a string-based table row.
							{
								String oldString = (String) row[getColumnCount()-1];
								if(oldString.equals(contribution.getValue()))
									{
										int col = getColumnCount() - 2;
										Vector contributions = (Vector) row[col];
										contributions.add(contribution);
										row[col] = contributions;
										fireTableRowsUpdated(i, i);
										return;
									}
							}
						else if(testCon.getValue().equals(contribution.getValue()))
							{
								int col = getColumnCount() - 2;
								Vector contributions = (Vector) row[col];
								contributions.add(contribution);
								row[col] = contributions;
								fireTableRowsUpdated(i, i);
								return;
							}
					}
				
				addRow(rowFromContribution(contribution));
			}
		
		@Override
		public void updateContribution(IContribution oldContribution, IContribution newContribution)
			{
				for(int i = 0; i< data.size(); i++)
					{
						Object[] row = data.get(i);
						IContribution testCon = (IContribution) row[0];
						if(testCon == null) //we've got a virgin-- a string-based table row.
							{
								String oldValue = (String) row[getColumnCount()-1];
								if(oldValue.equals(oldContribution.getValue()))
									{
										int col = getColumnCount() - 2;
										Vector contributions = (Vector) row[col];
										// A string row stays even when its Vector becomes empty. A
										// contribution row is removed once its Vector is empty.
										contributions.remove(oldContribution);
										row[col] = contributions;
										fireTableRowsUpdated(i,i);
										addContribution(newContribution);
										return;
									}
							}
						else if(testCon.getValue().equals(oldContribution.getValue()))
							{
								int col = getColumnCount() - 2;
								Vector contributions = (Vector) row[col];
								contributions.remove(oldContribution);
								if(contributions.isEmpty())
									{
										// The row is removed before the new contribution is added,
										// so row indexes shift down by one. If no row matches the
										// old value, the new contribution is not added either.
										data.removeElementAt(i);
										fireTableRowsDeleted(i, i);
									}
								else
									{
										row[col] = contributions;
										fireTableRowsUpdated(i,i);
									}
								addContribution(newContribution);
								return;
							}
					}				
			}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		   	{
		    	// Check the bounds (return null if it's crazy).
		    	if (! (rowIndex < data.size()
		    			   && columnIndex < getColumnCount()
		    			   && columnIndex >= 0
		    			   && rowIndex >= 0)) 
		    		{
		    			return null;
		    		}
		    	Object value = null;
		    	
		       	Object[] row = data.get(rowIndex);
		       	value = row[columnIndex];
		    	if(columnIndex == 0 && value == null)
		    		{
		    			// A null in column 0 falls back to column 2. With three columns, column 2
		    			// is the row's string.
		    			value = row[2];
		    		}
		    	
		   		return value;
		    }	
	}
