/*
 * Orders contributions by their participants, using the participant type's own compareTo.
 */
package com.quaratro.table.comparators;

import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Comparator;

public class StudentNameComparator implements Comparator<IContribution> {

    @Override
    public int compare(IContribution o1, IContribution o2) {
        return o1.getParticipant().compareTo(o2.getParticipant());
    }

}
