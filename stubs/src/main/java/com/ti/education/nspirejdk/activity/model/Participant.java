/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.model;

/** A student, known by a login (display ID) and a name; the host's name format picks which one is shown. */
public class Participant implements IParticipant {

    private static boolean showingNames = true;

    private final String displayID;
    private final String name;

    public Participant(String displayID, String name) {
        this.displayID = displayID;
        this.name = name;
    }

    /** Host side: show full names (true) or logins (false). */
    public static void setShowingNames(boolean showing) {
        showingNames = showing;
    }

    @Override
    public String getDisplayID() {
        return displayID;
    }

    @Override
    public String getDisplayableName() {
        return showingNames ? name : displayID;
    }

    @Override
    public int compareTo(Object other) {
        return getDisplayableName().compareToIgnoreCase(((IParticipant) other).getDisplayableName());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Participant && ((Participant) other).displayID.equals(displayID);
    }

    @Override
    public int hashCode() {
        return displayID.hashCode();
    }

    @Override
    public String toString() {
        return getDisplayableName();
    }
}
