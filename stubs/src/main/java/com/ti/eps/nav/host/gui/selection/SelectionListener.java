/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.selection;

import java.util.EventListener;

/** Told when the user changes the selection in a graph space. */
public interface SelectionListener extends EventListener {

    void selectionChanged(SelectionEvent event);
}
