/*
 * Converts row selections in a DecoratedTable into a set of contribution ids and passes them, with
 * itself as source, to the parent's announceSelected. It reacts only to settled events from the
 * table's own selection model, and only while listening is on. Callers can suspend and resume
 * listening to change the selection without it being announced. Whatever the listening state, it
 * refreshes the parent's copy-selection state whenever the table is showing.
 */
package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FrequencyTableSelectionListener implements ListSelectionListener 
	{
		private static final Logger LOG = Logger.getLogger(FrequencyTableSelectionListener.class
				.getName());
		private DecoratedTable myTable;
		private TableExtension myParent;
		/**
		 * Listening is on from construction.
		 */
		private boolean bListening = true;
		
		public FrequencyTableSelectionListener(DecoratedTable table, TableExtension parent) 
			{
				myTable = table;
				myParent = parent;
			}
		
		@Override
		public void valueChanged(ListSelectionEvent e) 
			{
				if(bListening)
					{
						// Events still adjusting (for example, during a drag) are skipped, so each
						// finished selection change is announced once.
						if ((e.getSource() == myTable.getSelectionModel())&& (!e.getValueIsAdjusting())) 
							{
								// Collect the ids of the contributions in the selected rows
								// and announce them to the parent.
								int maxValue = myTable.getRowCount()-1;
								// getSelectedRows and JTable.getValueAt both use view indices, so
								// they stay in step even when the view is sorted.
								final int[] indices = myTable.getSelectedRows();
								// Using a set means a contribution reached through several
								// selected rows is announced once.
								HashSet<IContributionId> cons = new HashSet<IContributionId>();
								for (int i : indices) 
									{
										// Indices past the last row are logged and skipped.
										if (i <= maxValue) 
											{
												//TODO verify that the (Vector) cast will always be appropriate
												Vector contributions = (Vector) myTable.getValueAt(i, 1);
												if (contributions != null) 
													{
														for (Iterator iter = contributions.iterator(); iter.hasNext();) 
															{
																IContribution inCon = (IContribution) iter.next();
																cons.add(inCon.getId());
															}
													} 
												else 
													{
														LOG.log(Level.FINER, "should not happen");
													}
											} 
										else 
											{
												LOG.log(Level.FINER,"something is selected that is not showing");
											}
									}
								// An empty result, such as after clearing the selection, is not
								// announced.
								if (cons.size() > 0) 
									{
										myParent.announceSelected(cons, this);
									}
							}
					}
				// This runs even while listening is suspended.
				if(myTable.isShowing())
					{
						myParent.setCopySelectionEnabledBasedOn(myTable);
					}

			}
		
		public void suspendListening()
			{
				bListening = false;
			}
		
		public void resumeListening()
			{
				bListening = true;
			}
	}
