package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * Holds one row per choice index of a multiple-response contribution, with the columns
 * contribution, Integer choice index, contribution. contributionMap keeps the last contribution
 * stored under each id so that its rows can be found again.
 */
public class SrStudentTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(SrStudentTableModel.class.getName());
    private String[] columnHeaders;
    private Vector<Object[]> data = new Vector<Object[]>();
    private HashMap<IContributionId, IContribution> contributionMap = new HashMap<IContributionId, IContribution>();
    
    public SrStudentTableModel(String[] column_headers) {
        super();
        columnHeaders = column_headers;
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

    @Override
    public Class getColumnClass(int columnIndex) {
      // Any column past 2 reports a null class.
      if (columnIndex == 0) {
        return IContribution.class;
      } else if (columnIndex == 1) {
        return Integer.class;
      } else if (columnIndex == 2) {
        return IContribution.class;
      } else {
        return null;
      }        
    }
    
    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range cells give null instead of throwing.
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
     * Checks if we have data for that contribution.
     * As we have multiple rows per contribution we have to be able to remove all rows for any 
     * contribution regardless of the current values. So we remember what we added before by 
     * applying a lookup on the hashmap.
     * 
     * @param contribution the contribution
     */
    public void handleMultipleResponseContribution(IContribution contribution){
      IContributionId cid = contribution.getId();
      // check if there are any existing rows for this contribution
      if (this.contributionMap.containsKey(cid)) {
        IContribution oldContribution = this.contributionMap.get(cid);
        // Every row built here has the old contribution in column 0, and removeRow drops all data
        // rows whose column 0 equals it. The first pass therefore removes them all, and later
        // passes find none.
        for(Object[] contributionRows : this.rowsFromContribution(oldContribution)){
          this.removeRow(contributionRows);
        }
      }
      // add new rows for this contribution
      for(Object[] contributionRows : this.rowsFromContribution(contribution)){
        // Each added row fires its own insertion event.
        this.addRow(contributionRows);
      }
      // Add contribution to the map
      this.contributionMap.put(cid, contribution);
    }
    
    
    public void removeAnyContributionsWithId(IContributionId inCID) {
      if (this.contributionMap.containsKey(inCID)) {
        IContribution oldContribution = this.contributionMap.get(inCID);
        for(Object[] contributionRows : this.rowsFromContribution(oldContribution)){
          this.removeRow(contributionRows);
        }
        // The map entry goes only after the rows are removed, because their lookup needs it. An
        // unknown id is a no-op.
        this.contributionMap.remove(inCID);
      }
    }
    
    
    /**
     * Translated a contribution to rows
     * @param inContribution the contribution to translate
     * @return a vector containing the table rows.
     */
    public Vector<Object[]> rowsFromContribution(IContribution inContribution) {
      // A value with no parsable choices yields no rows. handleMultipleResponseContribution still
      // records it in the map.
      Vector<Integer> choices = this.getIndicesFromContrib(inContribution);
      Vector<Object[]> rows = new Vector<Object[]>();
      for (int i = 0; i < choices.size(); i++) {
        Object[] row = new Object[3];
        row[0] = inContribution;
        row[1] = choices.get(i);
        row[2] = inContribution;
        rows.add(row);
      }
      return rows;
    }
    
    /**
     * Parse the values out of a choices({1,2}) string
     * 
     * @param inContrib the contribution whose value is parsed
     * @return the parsed choice indices
     */
    private Vector<Integer> getIndicesFromContrib(IContribution inContrib) {
      Vector<Integer> iarray = new Vector<Integer>();
      String rawResp = inContrib.getValue();
      String sOper = "choices({";
      String eOper = "})";
      
      // Only values shaped choices({...}) are parsed; anything else gives an empty result.
      // "choices({1,3})" gives [1, 3]. "choices({})" splits to one empty entry, which fails to
      // parse and is logged.
      if (rawResp.startsWith(sOper) && rawResp.endsWith(eOper)) {
        String myIndexList = rawResp.substring(sOper.length(),
            rawResp.length() - eOper.length());
        String[] indices =  myIndexList.split(",");
        for (int li2 = 0; li2 < indices.length; li2++) {
          try {
              // parseInt does not trim, so " 3" fails. Each bad entry is logged and skipped, and
              // the valid entries are kept.
              iarray.add(Integer.parseInt(indices[li2]));
          } catch (NumberFormatException ex) {
              LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
          }
      }
      }
      return iarray;
    }
    
    /**
     * Do not add a row without first removing all rows for a particular contribution!
     * therefore only use with handleMultipleResponseContribution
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
     * Every row whose column 0 equals row[0] is removed, whatever its other columns hold.
     */
    public void removeRow(Object[] row) {
      Vector<Object[]> foundSomething = new Vector<Object[]>();
      for (Object[] row_e : data) {
        if (row_e[0].equals(row[0])) {
          foundSomething.add(row_e);
        }
      }
      // remove all found rows in a loop.
      for (Object[] row_e : foundSomething) {
        int index = data.indexOf(row_e);
        if (index != -1) {
          data.remove(row_e);
          // The index is taken fresh for each removal, so each event reports the position at that
          // moment.
          fireTableRowsDeleted(index, index);
        }
      }
    }
    
    /**
     * Like clearAllData, this leaves contributionMap as it is.
     */
    public void removeAllRows() {
      data.removeAllElements();
      fireTableDataChanged();
    }

    public void clearAllData() {
      data.removeAllElements();
      fireTableDataChanged();
    }
}
