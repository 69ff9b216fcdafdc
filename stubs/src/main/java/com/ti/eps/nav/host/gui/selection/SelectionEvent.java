/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.selection;

/** A change of the selection in a graph space. */
public class SelectionEvent {

    private final Selection selection;

    public SelectionEvent(Selection selection) {
        this.selection = selection;
    }

    public Selection getSelection() {
        return selection;
    }
}
