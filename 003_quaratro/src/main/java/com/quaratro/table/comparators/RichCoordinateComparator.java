/*
 * Orders rich coordinates by comparing their double values, so 1.5 sorts before 2.0.
 */
package com.quaratro.table.comparators;

import com.quaratro.table.RichCoordinate;

import java.util.Comparator;

/**
 * Class to compare two rich coordinates
 */
public class RichCoordinateComparator implements Comparator<RichCoordinate> {

    @Override
    public int compare(RichCoordinate o1, RichCoordinate o2) {
        return o1.getDoubleValue().compareTo(o2.getDoubleValue());
    }

}
