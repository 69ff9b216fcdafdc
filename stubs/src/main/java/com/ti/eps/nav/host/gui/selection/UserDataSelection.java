/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.selection;

import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.UserData;

import java.util.LinkedHashSet;
import java.util.Set;

/** A selection of user data (points, tuples, equations) of one graph space. */
public class UserDataSelection implements Selection {

    private final Set<UserData> items = new LinkedHashSet<>();

    public UserDataSelection(GraphSpace graphSpace) {
        // the graph space is implied: a selection lives in the one it is given to
    }

    /** Adds the item (null is ignored) and returns this selection. */
    public UserDataSelection add(UserData item) {
        if (item != null) {
            items.add(item);
        }
        return this;
    }

    public boolean contains(UserData item) { return items.contains(item); }
    public UserData[] getUserData() { return items.toArray(new UserData[0]); }

    @Override
    public String toString() { return "UserDataSelection" + items; }
}
