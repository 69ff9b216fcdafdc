/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.model;

/** A value the teacher added; its value can be marked correct once it supports correctness. */
public class TeacherContribution extends Contribution implements ITeacherContribution {

    private boolean supportsCorrectness;

    public TeacherContribution(IContributionId id, String value) {
        super(id, value);
    }

    @Override
    public void setSupportsCorrectness(boolean supports) {
        supportsCorrectness = supports;
    }

    boolean supportsCorrectness() {
        return supportsCorrectness;
    }
}
