/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

/** One plot: the tuple column keys used as x and y, and whether it is drawn. */
public class PlotOption {

    private final int plotNumber;
    private final String xKey;
    private final String yKey;
    private volatile boolean on;

    public PlotOption(int plotNumber, String xKey, String yKey) {
        this.plotNumber = plotNumber;
        this.xKey = xKey;
        this.yKey = yKey;
    }

    public int getPlotNumber() { return plotNumber; }
    public String getXKey() { return xKey; }
    public String getYKey() { return yKey; }
    public boolean isOn() { return on; }
    public void setOn(boolean on) { this.on = on; }
}
