/*
 * Orders Double values by their natural order, delegating to Double.compareTo.
 */
package com.quaratro.listset.comparators;

import java.util.Comparator;

public class DoubleComparator implements Comparator<Double> {

    @Override
    public int compare(Double o1, Double o2) {
        return o1.compareTo(o2);
    }

}
