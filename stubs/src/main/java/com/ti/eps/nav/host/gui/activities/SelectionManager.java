/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The selection of a graph space; tells its listeners when the user changes it in the graph. */
public class SelectionManager {

    private final GraphSpace graphSpace;
    private final List<SelectionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile UserDataSelection selection;

    public SelectionManager(GraphSpace graphSpace) {
        this.graphSpace = graphSpace;
        this.selection = new UserDataSelection(graphSpace);
    }

    public void addSelectionListener(SelectionListener listener) { listeners.add(listener); }
    public UserDataSelection getSelection() { return selection; }
    public boolean isSelected(UserData item) { return selection.contains(item); }

    /**
     * Sets the selection from outside (the plug-in mirrors the model's selection here) and repaints; no listener is
     * told, so the selection does not travel back to where it came from.
     */
    public void setSelection(Selection newSelection) {
        UserDataSelection copy = new UserDataSelection(graphSpace);
        if (newSelection instanceof UserDataSelection) {
            for (UserData item : ((UserDataSelection) newSelection).getUserData()) {
                copy.add(item);
            }
        }
        selection = copy;
        graphSpace.resetupGrapherDisplay();
    }

    /** The user changed the selection in the graph: sets it, repaints and tells the listeners. */
    public void userSelected(UserDataSelection newSelection) {
        setSelection(newSelection);
        SelectionEvent event = new SelectionEvent(selection);
        for (SelectionListener listener : listeners) {
            listener.selectionChanged(event);
        }
    }

    /** Drops an item that left the graph space (nobody is told). */
    void forget(UserData item) {
        if (selection.contains(item)) {
            UserDataSelection rest = new UserDataSelection(graphSpace);
            for (UserData kept : selection.getUserData()) {
                rest.add(kept == item ? null : kept);
            }
            selection = rest;
        }
    }
}
