/*
 * Wraps a table model in a sorter that can also hide rows by contribution id, mapping each visible
 * row to a model row on every call. Column 0 of every model row must hold an IContribution, whose
 * id decides whether that row shows. While the hidden set is empty, calls go straight through the
 * sorter's index mapping. Otherwise getRowCount and getValueAt walk all model rows in sorted order
 * and skip hidden ones. addHiddenOne and removeHiddenOne keep listeners in step with delete or
 * insert events, while setHiddenSet and showAll fire none.
 */
package com.quaratro.table;

import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.eps.nav.host.gui.utilities.TableSorter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class PointTableModelProxy extends TableSorter
{
    private static final long serialVersionUID = 1L;

    /**
     * Per-column comparators, read by the sorter through getComparator. A column with no entry
     * yields null.
     */
    private HashMap<Integer, Comparator> colIndexToComparator = new HashMap<Integer, Comparator>();

    /**
     * Ids whose rows are left out of the view. Several model rows may share one id, and each of
     * them is hidden.
     */
    private Set<IContributionId> hiddenOnes = new HashSet<IContributionId>();

    public PointTableModelProxy(TableModel model, JTableHeader header)
    {
        super(model, header);
    }

    public void addHiddenOne(IContributionId iCon)
    {
    	// Indices are taken before the id is added, while its rows still show. They come out
    	// ascending, so events fire from the last down and each delete leaves the lower indices
    	// unchanged. Example: rows 2 and 5 fire 5, then 2.
    	ArrayList<Integer> rem = getShowingIndicesFor(iCon);
        hiddenOnes.add(iCon);

        for (int i = rem.size() - 1; i >= 0; i--)
        	this.fireTableRowsDeleted(rem.get(i), rem.get(i));
    }

    public void removeHiddenOne(IContributionId iCon)
    {
        // The id leaves the set first so its rows count as showing again. Their new indices are
        // then announced in ascending order.
        hiddenOnes.remove(iCon);
        ArrayList<Integer> rowsToInsert = getShowingIndicesFor(iCon);

        for (Integer aRowsToInsert : rowsToInsert)
            this.fireTableRowsInserted(aRowsToInsert, aRowsToInsert);

    }

    /**
     * Scans the current view, so the result depends on the hidden set at the moment of the call.
     */
    private ArrayList<Integer> getShowingIndicesFor(IContributionId iCon)
    {
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < this.getRowCount(); i++)
            if (((IContribution) (this.getValueAt(i, 0))).getId().equals(iCon))
                indices.add(i);
        return indices;
    }

    /**
     * Counts model rows, not ids, so an id with three rows subtracts three from the row count.
     */
    private int getSizeOfHiddenOnes()
    {
        int size = 0;
        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            IContributionId iCon = ((IContribution) tableModel.getValueAt(modelIndex(i), 0))
                .getId();
            if (hiddenOnes.contains(iCon))
                size++;
        }
        return size;
    }

    public void setHiddenSet(Set<IContributionId> iCons)
    {
        // Keeps the caller's set object itself, so later changes to it, and showAll's clear, act
        // on the same set. No table event is fired.
        hiddenOnes = iCons;
    }
    
    public void showAll()
    {
        hiddenOnes.clear();
    }

    @Override
    public int getRowCount()
    {
        if (hiddenOnes.isEmpty())
            return (tableModel == null) ? 0 : tableModel.getRowCount();
        return tableModel.getRowCount() - getSizeOfHiddenOnes();
    }

    @Override
    public Object getValueAt(int aRow, int aColumn)
    {
        if (hiddenOnes.isEmpty())
            return tableModel.getValueAt(modelIndex(aRow), aColumn);

        // Walks model rows in sorted order, counting only visible ones until the count reaches
        // aRow. Example: with sorted rows A, B, C and B hidden, view row 1 skips B and returns C.
        // A row past the last visible one is logged and yields null.
        int currentIndex = 0;

        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            int newIndex = modelIndex(i);
            IContributionId iCon = ((IContribution) tableModel.getValueAt(newIndex, 0)).getId();
            if (!hiddenOnes.contains(iCon))
            {
                if (currentIndex == aRow)
                    return tableModel.getValueAt(newIndex, aColumn);
                currentIndex++;
            }

        }
        Logger.getLogger(PointTableModelProxy.class.toString()).info(
            "ASKED FOR VALUE AT ROW " + aRow + ".  TOO BIG!");
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int aRow, int aColumn)
    {
        if (hiddenOnes.isEmpty())
            super.setValueAt(aValue, aRow, aColumn);
        else
        {
            int currentIndex = 0;

            for (int i = 0; i < tableModel.getRowCount(); i++)
            {
                int newIndex = modelIndex(i);
                IContributionId iCon = ((IContribution) tableModel.getValueAt(newIndex, 0))
                    .getId();
                if (!hiddenOnes.contains(iCon))
                {
                    if (currentIndex == aRow)
                    {
                        tableModel.setValueAt(aValue, newIndex, aColumn);
                        return;
                    }
                    currentIndex++;
                }

            }
            Logger.getLogger(PointTableModelProxy.class.toString()).info(
                "ASKED TO SET VALUE AT ROW " + aRow + ".  TOO BIG!");
        }
    }

    /**
     * A null comparator removes the column's entry instead of storing null.
     */
    public void setColumnComparator(int column, Comparator comparator)
    {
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
        // Each status entry is split on a comma. Only entries with exactly two parts are
        // reapplied, as column then status. A part that is not an integer throws
        // NumberFormatException.
        List<?> sortList = getSortingStatus();
        Iterator<?> iter = sortList.iterator();
        while (iter.hasNext())
        {
            String test = (String) iter.next();
            String[] tokens = test.split(",");
            if (tokens.length == 2)
                setSortingStatus(Integer.valueOf(tokens[0]), Integer.valueOf(tokens[1]));
        }
    }

}
