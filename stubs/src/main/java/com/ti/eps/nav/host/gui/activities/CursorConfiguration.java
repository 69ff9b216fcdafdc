/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

/** The steps the graph cursor moves by. */
public class CursorConfiguration {

    private double xStepSize = 0.5;
    private double yStepSize = 0.5;

    public void setCursorXStepSize(double step) { xStepSize = step; }
    public void setCursorYStepSize(double step) { yStepSize = step; }
}
