/*
 * Orders participants by delegating to IParticipant's own compareTo, so the ordering is whatever
 * participants define.
 */
package com.quaratro.listset.comparators;

import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.util.Comparator;

public class ParticipantComparator implements Comparator<IParticipant> {

    @Override
    public int compare(IParticipant o1, IParticipant o2) {
        return o1.compareTo(o2);
    }

}
