package com.quaratro.listset.comparators;

import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.util.Comparator;

/**
 * A class that implements Comparator<Object> for sorting a vector of IParticipants.
 */
public class ParticipantComparator implements Comparator<Object>
{

    @Override
    public int compare (Object p1, Object p2)
    {
        // Both arguments must be IParticipants, or the cast throws ClassCastException.
        return ((IParticipant) p1).compareTo ((IParticipant) p2);
    } // end compare (Object p1, Object p2)

}
