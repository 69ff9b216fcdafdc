/*
 * Orders VersatileRow objects by the numeric value in one column, fixed at construction, using
 * Double ordering.
 */
package com.quaratro.listset.comparators;

import com.quaratro.listset.VersatileRow;

import java.util.Comparator;

public class VersatileEntryComparator implements Comparator<VersatileRow> {

    private int mycol;

    public VersatileEntryComparator(int col) {
        this.mycol = col;
    }

    @Override
    public int compare(VersatileRow o1, VersatileRow o2) {
        Double entry1 = o1.getNumericValue(mycol).doubleValue();
        Double entry2 = o2.getNumericValue(mycol).doubleValue();
        // When both numeric values are zero, the rows are ordered by the column's text instead, so
        // rows tied at zero still get a definite order.
        if (entry1 == 0 && entry2 == 0) {
            return charCompare(o1, o2);
        }
        return entry1.compareTo(entry2);
    }

    private int charCompare(VersatileRow o1, VersatileRow o2) {
        String ent1 = o1.getStringValue(mycol);
        String ent2 = o2.getStringValue(mycol);
        return ent1.compareTo(ent2);
    }

}
