/*
 * Adds to SeparatedResponsesModel an inner Swing table model that shows the inherited categories
 * as a two-column category/count table. handleMultipleResponseContribution, addCategory and
 * clearAllData each end with fireTableDataChanged, so an attached JTable redraws after every
 * change. The inner model holds no copy of the data and reads the outer categories list on every
 * call.
 */
package com.quaratro.table;

import com.quaratro.ProcessStrings;
import com.quaratro.bargraph.SeparatedResponsesModel;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;

import javax.swing.table.AbstractTableModel;

public class MrTableModel extends SeparatedResponsesModel
{
  /**
   * Created with each instance. As a non-static inner class, it reads this object's categories
   * directly.
   */
  SRTableModel myTableModel = new SRTableModel();

  public SRTableModel getTableModel()
    {
      return myTableModel;
    }

  public MrTableModel(IActivityModel iam)
    {
      super(iam);
    }

  /**
   * On top of superclass, we need to change the tableModel and do a change
   * notification.
   */
  @Override
  public void handleMultipleResponseContribution(IContribution contribution)
    {
      super.handleMultipleResponseContribution(contribution);
      // The superclass runs first so that the table's listeners see the updated categories.
      myTableModel.update();
    }
  
  @Override
  public void addCategory(String name, Double value)
    {
      super.addCategory(name, value);
      myTableModel.update();
    }
  
  public void clearAllData()
    {
      // Empties the inherited list directly and then notifies the table.
      categories.removeAllElements();
      getTableModel().fireTableDataChanged();
    }

  protected class SRTableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;
    String[] columnNames =
      { ProcessStrings.getString("mr.table.model.category"),
          ProcessStrings.getString("mr.table.model.count") };

    @Override
    public int getColumnCount()
      {
        return columnNames.length;
      }

    @Override
    public String getColumnName(int col)
      {
        // Column indices outside the two names give null.
        if (col < 0 || col >= columnNames.length)
          {
            return null;
          }
        return columnNames[col];
      }

    @Override
    public int getRowCount()
      {
        return categories.size();
      }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
      {
        if (rowIndex < 0 || rowIndex >= categories.size())
          {
            return null;
          }
        // Returns the whole category element for either column, ignoring columnIndex. Rows out of
        // range give null.
        return categories.get(rowIndex);
      }

    /**
     * Ask the superclass to do all the change notification.
     */
    public void update()
      {
        fireTableDataChanged();
      }
  }
}
