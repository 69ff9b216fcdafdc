/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

/** The configuration of a graph space: window, cursor and student display. */
public class ActivityConfiguration {

    private final WindowSettings windowSettings = new WindowSettings();
    private final CursorConfiguration cursorConfiguration = new CursorConfiguration();
    private final ActivitySpaceConfiguration activitySpaceConfiguration = new ActivitySpaceConfiguration();

    public WindowSettings getWindowSettings() { return windowSettings; }
    public CursorConfiguration getCursorConfiguration() { return cursorConfiguration; }
    public ActivitySpaceConfiguration getActivitySpaceConfiguration() { return activitySpaceConfiguration; }
}
