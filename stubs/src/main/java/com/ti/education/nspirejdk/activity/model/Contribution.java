/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.model;

import java.util.Date;

/** A student's answer to one part of the poll. */
public class Contribution implements IContribution {

    private final IContributionId id;
    private final String value;
    private final Date timestamp = new Date();

    public Contribution(IContributionId id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public IContributionId getId() {
        return id;
    }

    @Override
    public IParticipant getParticipant() {
        return id.getParticipant();
    }

    @Override
    public int getIndex() {
        return id.getIndex();
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean getWorkingStatus() {
        return true;
    }

    @Override
    public String toString() {
        return id + "=" + value;
    }
}
