/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.model;

import java.util.Date;

/** One answer of a student to one part of a poll. */
public interface IContribution {

    IContributionId getId();

    IParticipant getParticipant();

    int getIndex();

    String getValue();

    Date getTimestamp();

    boolean getWorkingStatus();
}
