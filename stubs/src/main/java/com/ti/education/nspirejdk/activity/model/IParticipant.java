/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.model;

/** A student (or the teacher) taking part. */
@SuppressWarnings("rawtypes")
public interface IParticipant extends Comparable {

    String getDisplayID();

    String getDisplayableName();
}
