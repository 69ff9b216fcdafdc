/*
 * Sorts a MrTableModel.SRTableModel and, when contribution ids are hidden, strips their
 * contributions out of one column's contribution lists. The row count and all other columns are
 * left as the sorter gives them. Per-column comparators live in a map that the sorter reads
 * through getComparator.
 */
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

public class SeparateResponseTableModelProxy extends TableSorter
{
    private static final long serialVersionUID = 1L;

    private HashMap<Integer, Comparator> colIndexToComparator = new HashMap<Integer, Comparator>();

    private Set<IContributionId> hiddenOnes = new HashSet<IContributionId>();

    public SeparateResponseTableModelProxy(MrTableModel.SRTableModel model, JTableHeader header)
    {
        super(model, header);
    }

    public void setHiddenSet(Set<IContributionId> iCons)
    {
        hiddenOnes = iCons;
    }

    // The second-to-last column holds the contributions; hidden ones are filtered out of it.
    @Override
    public Object getValueAt(int aRow, int aColumn)
    {
        // With 5 columns, only column 3 is filtered. Its model cell must be a Vector of
        // IContribution. A new Vector is built on each call, so the model's own vector is not
        // changed.
        if (!hiddenOnes.isEmpty() && (aColumn == (tableModel.getColumnCount() - 2)))
        {
            Vector<?> allCons = (Vector<?>) tableModel.getValueAt(modelIndex(aRow), aColumn);
            Vector<IContribution> vc = new Vector<IContribution>();

            for (Object all : allCons)
            {
            	IContributionId id = ((IContribution) all).getId();
                if (!hiddenOnes.contains(id))
                    vc.add((IContribution) all);
            }
            return vc;
        }
        return tableModel.getValueAt(modelIndex(aRow), aColumn);

    }

    @Override
    public void setValueAt(Object aValue, int aRow, int aColumn)
    {
        // No value is ever written; every call is only logged, whatever the row.
        Logger.getLogger(SeparateResponseTableModelProxy.class.toString()).info(
            "ASKED TO SET VALUE AT ROW " + aRow + ".  TOO BIG!");
    }

    public void setColumnComparator(int column, Comparator comparator)
    {
        // Boxed keys compare by value, so a lookup with a fresh Integer finds the stored entry. A
        // null comparator removes the column's entry.
        Integer col = new Integer(column);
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
        return colIndexToComparator.get(new Integer(column));
    }

}
