/*
 * Orders contributions by question index first, then by value within the same index.
 */
package com.quaratro.table.comparators;

import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Comparator;

public class ContributionContentsComparator implements Comparator<IContribution> {

    @Override
    public int compare(IContribution o1, IContribution o2) {
        // A null on either side counts as equal instead of throwing.
        if (null == o1 || null == o2) { return 0; }
        if (o1.getIndex() != o2.getIndex()) {
            return o1.getIndex() - o2.getIndex();
        }
        return o1.getValue().compareTo(o2.getValue());
    }
}
