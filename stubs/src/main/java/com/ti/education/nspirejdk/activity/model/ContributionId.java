/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.model;

import java.util.Objects;

/** Names a contribution by participant and index; teacher contributions also carry a serial number. */
public class ContributionId implements IContributionId {

    private final IParticipant participant;
    private final int index;
    private final int serial;

    public ContributionId(IParticipant participant, int index, int serial) {
        this.participant = participant;
        this.index = index;
        this.serial = serial;
    }

    @Override
    public IParticipant getParticipant() {
        return participant;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ContributionId)) {
            return false;
        }
        ContributionId id = (ContributionId) other;
        return id.participant.equals(participant) && id.index == index && id.serial == serial;
    }

    @Override
    public int hashCode() {
        return Objects.hash(participant, index, serial);
    }

    @Override
    public String toString() {
        return participant.getDisplayID() + "#" + index + (serial == 0 ? "" : "." + serial);
    }
}
