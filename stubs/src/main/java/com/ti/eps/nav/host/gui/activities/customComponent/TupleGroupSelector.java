/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.customComponent;

import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserTuple;

import java.util.ArrayList;
import java.util.List;

/** Selects the showing or selected tuples of the tuple group with the given key. */
public class TupleGroupSelector implements CustomComponentDataSelector {

    private final GraphSpace graphSpace;
    private final String tupleGroupKey;

    public TupleGroupSelector(GraphSpace graphSpace, String tupleGroupKey) {
        this.graphSpace = graphSpace;
        this.tupleGroupKey = tupleGroupKey;
    }

    @Override
    public List<UserData> getUserData() {
        List<UserData> selected = new ArrayList<>();
        for (UserTuple tuple : graphSpace.getActivityData().getUserTuples(null, false)) {
            if (tuple.getTupleGroup() != null && tupleGroupKey != null && tupleGroupKey.equals(tuple.getTupleGroup().getKey())
                    && tuple.isShowingOrSelected(graphSpace.getSelectionManager())) {
                selected.add(tuple);
            }
        }
        return selected;
    }
}
