/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.model;

/** Names one student's answer to one part of a poll. */
public interface IContributionId {

    IParticipant getParticipant();

    int getIndex();
}
