/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.model;

/** A value the teacher adds to the activity. */
public interface ITeacherContribution extends IContribution {

    void setSupportsCorrectness(boolean supportsCorrectness);
}
