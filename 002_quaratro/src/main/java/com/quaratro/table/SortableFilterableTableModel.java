/*
 * Sorts a StudentTableModel and hides rows whose column-0 contribution id is in a private hidden
 * set, translating view rows to model rows on each access. getRowCount subtracts the number of
 * hidden ids, so it matches the view only when every hidden id has exactly one model row.
 * addHiddenOne, removeHiddenOne and showAll are the only ways to change the set, and each notifies
 * listeners.
 */
package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.eps.nav.host.gui.utilities.TableSorter;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.JTableHeader;

public class SortableFilterableTableModel extends TableSorter
{

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(SortableFilterableTableModel.class.getName());
    private final HashMap<Integer, Comparator> colIndexToComparator = new HashMap<Integer, Comparator>();
    /**
     * Final and private, so only addHiddenOne, removeHiddenOne and showAll change its contents.
     */
    private final Set<IContributionId> hiddenOnes = new HashSet<IContributionId>();

    public SortableFilterableTableModel(StudentTableModel model, JTableHeader header)
    {
        super(model, header);
    }

    public void addHiddenOne(IContributionId iCon)
    {
        // The row is looked up before the id is hidden. An id with no showing row, including one
        // already hidden, returns here without being added.
        int remIndex = getShowingRowIndexFor(iCon);
        if (remIndex < 0)
        {
            return;
        }
        hiddenOnes.add(iCon);
        // remIndex was below the old count, and the count is now one lower, so this test holds
        // whenever a row was found.
        if (remIndex <= getRowCount())
        {
            this.fireTableRowsDeleted(remIndex, remIndex);
        }
    }

    public void removeHiddenOne(IContributionId iCon)
    {
        // The id leaves the set before the lookup so its row is visible again and gets a view
        // index.
        hiddenOnes.remove(iCon);
        int insertIndex = getShowingRowIndexFor(iCon);
        if (insertIndex < 0)
        {
            return;
        }
        if (insertIndex < getRowCount())
        {
            this.fireTableRowsInserted(insertIndex, insertIndex);
        }
    }

    /**
     * Get the index, in the filtered model, for the row representing the given contribution.
     * 
     * @param iCon
     * @return -1 if the index was not found.
     */
    private int getShowingRowIndexFor(IContributionId iCon)
    {
        // Linear scan of the view through getValueAt. When rows are hidden, each step itself walks
        // the model. The first match wins.
        for (int i = 0; i < getRowCount(); i++)
        {
            if (((IContribution) (getValueAt(i, 0))).getId().equals(iCon))
            {
                return i;
            }
        }
        LOG.log(Level.FINER, "Did not find index for contrbution id to be hidden/shown");
        return -1;
    }

    public void showAll()
    {
        hiddenOnes.clear();
        // Clearing may reveal many rows at once, so one full data-changed event is sent instead of
        // per-row events.
        fireTableDataChanged();
    }

    @Override
    public int getRowCount()
    {
        if (hiddenOnes.isEmpty())
        {
            return (tableModel == null) ? 0 : tableModel.getRowCount();
        }

        // Example: 10 model rows and 2 hidden ids give 8 rows.
        return tableModel.getRowCount() - hiddenOnes.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getValueAt(int aRow, int aColumn)
    {
        if (hiddenOnes.isEmpty())
        {
            return tableModel.getValueAt(modelIndex(aRow), aColumn);
        }

        // Maps a view row to a model row by counting visible rows in sorted order. Example: with
        // sorted rows A, B, C, D and A hidden, view row 2 is D. A row past the end is logged and
        // returns null.
        int currentIndex = 0;

        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            Object o = tableModel.getValueAt(modelIndex(i), 0);
            IContributionId iCon = ((IContribution) o).getId();
            if (!hiddenOnes.contains(iCon))
            {
                if (currentIndex == aRow)
                {
                    return tableModel.getValueAt(modelIndex(i), aColumn);
                }
                currentIndex++;
            }

        }
        Logger.getLogger(SortableFilterableTableModel.class.toString()).info("ASKED FOR VALUE AT ROW " + aRow + ".  TOO BIG!");
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setValueAt(Object aValue, int aRow, int aColumn)
    {
        if (hiddenOnes.isEmpty())
        {
            super.setValueAt(aValue, aRow, aColumn);
        }
        else
        {
            // Uses the same mapping as getValueAt. The write goes to the model row found, and an
            // out-of-range row is only logged.
            int currentIndex = 0;

            for (int i = 0; i < tableModel.getRowCount(); i++)
            {
                Object o = tableModel.getValueAt(modelIndex(i), 0);
                IContributionId iCon = ((IContribution) o).getId();
                if (!hiddenOnes.contains(iCon))
                {
                    if (currentIndex == aRow)
                    {
                        tableModel.setValueAt(aValue, modelIndex(i), aColumn);
                        return;
                    }
                    currentIndex++;
                }

            }
            Logger.getLogger(SortableFilterableTableModel.class.toString()).info("ASKED TO SET VALUE AT ROW " + aRow + ".  TOO BIG!");
        }
    }

    public void setColumnComparator(int column, Comparator comparator)
    {
        // A null comparator deletes the column's entry, and getComparator then returns null for
        // that column.
        Integer col = column;
        if (comparator == null)
        {
            colIndexToComparator.remove(col);
        }
        else
        {
            colIndexToComparator.put(col, comparator);
        }
    }

    @Override
    protected Comparator getComparator(int column)
    {
        return colIndexToComparator.get(column);
    }

    public void reapplyCurrentSort()
    {
        // Only "column,status" entries with two parts are reapplied. Other entries are skipped,
        // and non-integer parts throw NumberFormatException.
        List<?> sortList = getSortingStatus();
        Iterator<?> iter = sortList.iterator();
        while (iter.hasNext())
        {
            String test = (String) iter.next();
            String[] tokens = test.split(",");
            if (tokens.length == 2)
            {
                setSortingStatus(Integer.valueOf(tokens[0]), Integer.valueOf(tokens[1]));
            }
        }
    }

}
