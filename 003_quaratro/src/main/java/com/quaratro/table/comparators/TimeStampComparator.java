package com.quaratro.table.comparators;

import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Comparator;

/**
 * Comparator class to sort two contributions based on time of submission
 */
public class TimeStampComparator implements Comparator<IContribution> {

    @Override
    public int compare(IContribution o1, IContribution o2) {
        // Earliest submission first; a contribution with no timestamp throws here.
        return o1.getTimestamp().compareTo(o2.getTimestamp());
    }

}
