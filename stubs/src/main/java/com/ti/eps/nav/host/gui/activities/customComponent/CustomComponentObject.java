/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.customComponent;

/** A custom component of the graph space: a regression curve of the data chosen by a selector. */
public class CustomComponentObject {

    private final CustomComponentDataSelector selector;
    private final RegressionDisplayer displayer;
    private volatile int layer;

    public CustomComponentObject(CustomComponentDataSelector selector, RegressionDisplayer displayer) {
        this.selector = selector;
        this.displayer = displayer;
    }

    public CustomComponentDataSelector getSelector() { return selector; }
    public RegressionDisplayer getDisplayer() { return displayer; }

    /** @param layer the drawing layer (kept only: the stand-in draws components in the order they were added) */
    public void setLayer(int layer) { this.layer = layer; }
}
