package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.eps.nav.host.gui.utilities.TableSorter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorting proxy that expects the second-to-last column of the wrapped model to hold
 * a vector of contributions.
 */
public class SortableTableModelProxy extends TableSorter {
	
  private static final long serialVersionUID = 1L;
  private HashMap<Integer, Comparator> colIndexToComparator = new HashMap<Integer, Comparator>();     // Index:  comparator
  /**
   * Empty by default, so getValueAt passes every cell straight through until setHiddenSet is
   * called.
   */
  private Set<IContributionId>    hiddenOnes = new HashSet<IContributionId>();
     
  /**
   * Instantiates a new sortable table model proxy.
   *
   * @param tableModel the table model
   * @param tableHeader the table header
   */
  public SortableTableModelProxy(TableModel tableModel, JTableHeader tableHeader) { 
        super(tableModel,tableHeader);
    } 
    
  /**
   * Set the list of contribution which you want to be hidden to be considered during <code>getValueAt</code> correction
   * 
   * @param inId the contribution ids and the responses in this set will be excluded
   */
    public void setHiddenSet(Set<IContributionId> inId) {
      // The caller's set is kept by reference, so later changes to it affect the next getValueAt
      // without another call. The set must not be null, because getValueAt calls isEmpty on it.
      this.hiddenOnes = inId;
    }
	
	
	/**
	 * Only the response-vector column is filtered; rows are never hidden here. For example, with 5
	 * columns only column 3 is filtered.
	 */
	@Override
	public Object getValueAt(int inRow, int inColumn) {
      // check if we have to correct the response
      if(!hiddenOnes.isEmpty() && (inColumn == (tableModel.getColumnCount() - 2))) { 
        // the second last position should hold the response vector
        Vector<IContribution> inputResponses = (Vector<IContribution>) tableModel.getValueAt(super.modelIndex(inRow), inColumn); 
        // A fresh vector is built on each call, so the wrapped model's vector is left unchanged.
        Vector<IContribution> correctedResponse = new Vector<IContribution>();
        
        for (IContribution iContribution : inputResponses) {
          IContributionId possibleMatch = iContribution.getId();
          if (!hiddenOnes.contains(possibleMatch)){
            correctedResponse.add(iContribution);
          }
        }
        
        return correctedResponse;
      } else {
        return tableModel.getValueAt(super.modelIndex(inRow), inColumn);
      }
    }  
	
	@Override
	public void setValueAt(Object value, int inRow, int inColumn) {  
    // Every write is dropped; nothing reaches the wrapped model.
    Logger.getLogger(SortableTableModelProxy.class.toString()).info("ASKED TO SET VALUE AT ROW "+inRow+".  TOO BIG!");
   }

	/**
	 * Sets the column comparator.
	 *
	 * @param inColumn the in column
	 * @param inComp the in comp
	 */
	@SuppressWarnings("unchecked")
	public void setColumnComparator(int inColumn, Comparator inComp){
		Integer key = Integer.valueOf(inColumn);
		if (inComp == null){
			colIndexToComparator.remove(key);
		} else {
			colIndexToComparator.put(key, inComp);
		}	
	}
	
	/**
	 * Returns null for a column that never had a comparator set.
	 */
	@Override
	protected Comparator getComparator(int column) {
		return colIndexToComparator.get(Integer.valueOf(column));
	}
}
