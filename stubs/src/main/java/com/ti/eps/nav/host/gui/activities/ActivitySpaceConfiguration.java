/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

/** How the graph space shows the students: individualized = each student in a colour of their own. */
public class ActivitySpaceConfiguration {

    private volatile boolean studentIndividualized;

    public void setStudentIndividualized(boolean individualized) { studentIndividualized = individualized; }
    public boolean isStudentIndividualized() { return studentIndividualized; }
}
