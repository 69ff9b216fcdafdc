package com.quaratro.table.comparators;

import java.util.Comparator;
import java.util.Vector;

/**
 * This comparator is used to sort our Frequency column.
 * Groups are ordered by the number of contributions they hold.
 */
public class FrequencyComparator implements Comparator<Vector> {

    @Override
    public int compare(Vector o1, Vector o2) {
        // Smaller groups sort first; this uses the raw size, so hidden contributions still count
        // here.
        return o1.size() - o2.size();
    }

}
