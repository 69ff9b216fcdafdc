/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Sorting view of a wrapped {@link TableModel}.
 * <p>
 * Rows are sorted (stably) by one or more columns; the first sorted column is the primary one.
 * Each column is compared with {@link #getComparator(int)} or, when that returns null, by
 * {@link Comparable} (values of the same class) or else by {@code toString()}.
 * A click on a column of the table header cycles that column through
 * none, ascending, descending; without Ctrl the other sorted columns are dropped,
 * with Ctrl the column is added as a further sort key.
 * <p>
 * The sort index always covers every row of the wrapped model, so subclasses that show fewer
 * rows (by overriding {@link #getRowCount()} and {@link #getValueAt(int, int)}) can still walk
 * all rows with {@link #modelIndex(int)}.
 */
public class TableSorter extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(TableSorter.class.getName());

    private static final int DESCENDING = -1;
    private static final int NOT_SORTED = 0;
    private static final int ASCENDING = 1;

    /** The wrapped model. */
    protected TableModel tableModel;

    private final JTableHeader tableHeader;
    /** Sort keys, primary first. */
    private final List<SortKey> sortKeys = new ArrayList<SortKey>();
    /** View row to model row, or null when it has to be rebuilt. */
    private int[] viewToModel;

    /**
     * Wraps a model.
     *
     * @param model the model to sort
     * @param header the header whose clicks change the sort; may be null
     */
    public TableSorter(TableModel model, JTableHeader header) {
        this.tableModel = model;
        this.tableHeader = header;
        if (model != null) {
            model.addTableModelListener(new WrappedModelHandler());
        }
        if (header != null) {
            header.addMouseListener(new HeaderClickHandler());
        }
    }

    /**
     * @param viewRow a row of the sorted view
     * @return the row of the wrapped model shown there (the same row when nothing is sorted)
     */
    public int modelIndex(int viewRow) {
        if (sortKeys.isEmpty()) {
            return viewRow;
        }
        return getViewToModel()[viewRow];
    }

    /**
     * Comparator of a column; subclasses override it.
     *
     * @param column the model column
     * @return the comparator, or null to compare by {@link Comparable} or {@code toString()}
     */
    @SuppressWarnings("rawtypes")
    protected Comparator getComparator(int column) {
        return null;
    }

    /**
     * Sets how a column is sorted, and re-sorts.
     * A column already sorted keeps its place among the sort keys; a new one is added last.
     *
     * @param column the model column; negative values are ignored
     * @param status 1 ascending, -1 descending, 0 not sorted
     */
    public void setSortingStatus(int column, int status) {
        if (column < 0) {
            if (status != NOT_SORTED) {
                LOG.log(Level.FINE, "Ignoring sort status {0} for column {1}", new Object[] {status, column});
            }
            return;
        }
        int direction = Integer.signum(status);
        SortKey key = findKey(column);
        if (direction == NOT_SORTED) {
            if (key != null) {
                sortKeys.remove(key);
            }
        } else if (key != null) {
            key.status = direction;
        } else {
            sortKeys.add(new SortKey(column, direction));
        }
        sortingChanged();
    }

    /**
     * @return one {@code "column,status"} entry per sorted column, primary first
     */
    public List<String> getSortingStatus() {
        List<String> result = new ArrayList<String>();
        for (SortKey key : sortKeys) {
            result.add(key.column + "," + key.status);
        }
        return result;
    }

    /**
     * @return the primary sort column, or -1 when nothing is sorted
     */
    public int getCurrentSortingColumn() {
        return sortKeys.isEmpty() ? -1 : sortKeys.get(0).column;
    }

    /**
     * @return the status of the primary sort column (1 ascending, -1 descending), or 0 when nothing is sorted
     */
    public int getCurrentSortingStatus() {
        return sortKeys.isEmpty() ? NOT_SORTED : sortKeys.get(0).status;
    }

    @Override
    public int getRowCount() {
        return wrappedRowCount();
    }

    @Override
    public int getColumnCount() {
        return tableModel == null ? 0 : tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }

    private int wrappedRowCount() {
        return tableModel == null ? 0 : tableModel.getRowCount();
    }

    private SortKey findKey(int column) {
        for (SortKey key : sortKeys) {
            if (key.column == column) {
                return key;
            }
        }
        return null;
    }

    private int statusOf(int column) {
        SortKey key = findKey(column);
        return key == null ? NOT_SORTED : key.status;
    }

    private void sortingChanged() {
        viewToModel = null;
        fireTableDataChanged();
        if (tableHeader != null) {
            tableHeader.repaint();
        }
    }

    /** The sort index over all rows of the wrapped model, rebuilt when stale. */
    private int[] getViewToModel() {
        int rowCount = wrappedRowCount();
        if (viewToModel == null || viewToModel.length != rowCount) {
            viewToModel = buildIndex(rowCount);
        }
        return viewToModel;
    }

    @SuppressWarnings("rawtypes")
    private int[] buildIndex(int rowCount) {
        int[] rows = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            rows[i] = i;
        }
        int columnCount = getColumnCount();
        List<SortKey> keys = new ArrayList<SortKey>();
        List<Comparator> comparators = new ArrayList<Comparator>();
        for (SortKey key : sortKeys) {
            if (key.column < columnCount) {
                keys.add(key);
                comparators.add(getComparator(key.column));
            }
        }
        if (!keys.isEmpty() && rowCount > 1) {
            mergeSort(rows, new int[rowCount], 0, rowCount, keys, comparators);
        }
        return rows;
    }

    /** Stable merge sort of rows[from, to). */
    @SuppressWarnings("rawtypes")
    private void mergeSort(int[] rows, int[] buffer, int from, int to, List<SortKey> keys,
            List<Comparator> comparators) {
        if (to - from < 2) {
            return;
        }
        int middle = (from + to) >>> 1;
        mergeSort(rows, buffer, from, middle, keys, comparators);
        mergeSort(rows, buffer, middle, to, keys, comparators);
        System.arraycopy(rows, from, buffer, from, to - from);
        int left = from;
        int right = middle;
        for (int i = from; i < to; i++) {
            if (right >= to || left < middle && compareRows(buffer[left], buffer[right], keys, comparators) <= 0) {
                rows[i] = buffer[left++];
            } else {
                rows[i] = buffer[right++];
            }
        }
    }

    @SuppressWarnings("rawtypes")
    private int compareRows(int row1, int row2, List<SortKey> keys, List<Comparator> comparators) {
        for (int i = 0; i < keys.size(); i++) {
            int column = keys.get(i).column;
            int result = compareValues(comparators.get(i), tableModel.getValueAt(row1, column),
                    tableModel.getValueAt(row2, column));
            if (result != 0) {
                return keys.get(i).status == DESCENDING ? -result : result;
            }
        }
        return 0;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static int compareValues(Comparator comparator, Object value1, Object value2) {
        if (value1 == null || value2 == null) {
            return value1 == null ? (value2 == null ? 0 : -1) : 1;
        }
        if (comparator != null) {
            return comparator.compare(value1, value2);
        }
        if (value1 instanceof Comparable && value1.getClass() == value2.getClass()) {
            return ((Comparable) value1).compareTo(value2);
        }
        return value1.toString().compareTo(value2.toString());
    }

    /** Re-fires a change of the wrapped model as a change of this view. */
    private void wrappedModelChanged(TableModelEvent e) {
        int[] oldIndex = viewToModel;
        viewToModel = null;
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
            return;
        }
        boolean rowsHidden = getRowCount() != wrappedRowCount();
        if (rowsHidden) {
            // a subclass shows fewer rows: its row numbers are unknown here
            fireTableDataChanged();
            return;
        }
        if (sortKeys.isEmpty()) {
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
            return;
        }
        if (oldIndex == null || e.getLastRow() == Integer.MAX_VALUE) {
            fireTableDataChanged();
            return;
        }
        int[] newIndex = getViewToModel();
        if (e.getType() == TableModelEvent.UPDATE && Arrays.equals(oldIndex, newIndex)) {
            if (newIndex.length > 0) {
                fireTableRowsUpdated(0, newIndex.length - 1);
            }
        } else if (e.getType() == TableModelEvent.INSERT
                && Arrays.equals(oldIndex, withoutRows(newIndex, e.getFirstRow(), e.getLastRow()))) {
            // the other rows kept their order: announce the new rows where they landed, top first
            for (int view = 0; view < newIndex.length; view++) {
                if (newIndex[view] >= e.getFirstRow() && newIndex[view] <= e.getLastRow()) {
                    fireTableRowsInserted(view, view);
                }
            }
        } else if (e.getType() == TableModelEvent.DELETE
                && Arrays.equals(newIndex, withoutRows(oldIndex, e.getFirstRow(), e.getLastRow()))) {
            // bottom first, so the view rows still to be announced keep their numbers
            for (int view = oldIndex.length - 1; view >= 0; view--) {
                if (oldIndex[view] >= e.getFirstRow() && oldIndex[view] <= e.getLastRow()) {
                    fireTableRowsDeleted(view, view);
                }
            }
        } else {
            fireTableDataChanged();
        }
    }

    /** The index without the model rows first..last, later model rows renumbered to close the gap. */
    private static int[] withoutRows(int[] index, int first, int last) {
        int removed = last - first + 1;
        int[] result = new int[Math.max(0, index.length - removed)];
        int n = 0;
        for (int modelRow : index) {
            if (modelRow < first) {
                if (n == result.length) {
                    return null;
                }
                result[n++] = modelRow;
            } else if (modelRow > last) {
                if (n == result.length) {
                    return null;
                }
                result[n++] = modelRow - removed;
            }
        }
        return n == result.length ? result : null;
    }

    /** A sorted column and its direction. */
    private static final class SortKey implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final int column;
        private int status;

        SortKey(int column, int status) {
            this.column = column;
            this.status = status;
        }
    }

    /** Listens to the wrapped model. */
    private final class WrappedModelHandler implements TableModelListener, java.io.Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public void tableChanged(TableModelEvent e) {
            wrappedModelChanged(e);
        }
    }

    /** Cycles the sort of a clicked header column. */
    private final class HeaderClickHandler extends MouseAdapter implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public void mouseClicked(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            JTableHeader header = (JTableHeader) e.getSource();
            JTable table = header.getTable();
            if (table != null && table.getModel() != TableSorter.this) {
                return;
            }
            TableColumnModel columnModel = header.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn < 0) {
                return;
            }
            int column = columnModel.getColumn(viewColumn).getModelIndex();
            int status = statusOf(column);
            if (!e.isControlDown()) {
                sortKeys.clear();
            }
            int next = status == NOT_SORTED ? ASCENDING : (status == ASCENDING ? DESCENDING : NOT_SORTED);
            setSortingStatus(column, next);
        }
    }
}
