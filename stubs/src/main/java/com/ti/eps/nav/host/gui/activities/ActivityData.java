/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.gui.activities.customComponent.CustomComponentObject;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** What a graph space shows: the user data, the custom components (regressions), the background and the configurations. */
public class ActivityData {

    private final GraphSpace graphSpace;
    private final List<UserData> userData = new CopyOnWriteArrayList<>();
    private final List<CustomComponentObject> customComponents = new CopyOnWriteArrayList<>();
    private final ActivityConfiguration activityConfiguration = new ActivityConfiguration();
    private final PlotConfiguration plotConfiguration = new PlotConfiguration();
    private volatile boolean showingCorrect;
    private volatile Image backgroundImage;

    public ActivityData(GraphSpace graphSpace) {
        this.graphSpace = graphSpace;
    }

    public ActivityConfiguration getActivityConfiguration() { return activityConfiguration; }
    public PlotConfiguration getPlotConfiguration() { return plotConfiguration; }

    /** @return the live collection of custom components (clearing it removes them) */
    public Collection<CustomComponentObject> getCustomComponents() { return customComponents; }

    public void addCustomComponent(CustomComponentObject component) {
        customComponents.add(component);
        graphSpace.resetupGrapherDisplay();
    }

    /** @return a copy of all user data */
    public List<UserData> getUserData() { return new ArrayList<>(userData); }

    /** @return false if the tuple is null or there already */
    public boolean addUserTuple(UserTuple tuple) { return add(tuple); }

    /** @return false if the equation is null or there already */
    public boolean addEquation(GraphSpace space, UserEquation equation) { return add(equation); }

    private boolean add(UserData item) {
        if (item == null || userData.contains(item)) {
            return false;
        }
        userData.add(item);
        graphSpace.resetupGrapherDisplay();
        return true;
    }

    /** @return false if the item was not there */
    public boolean removeUserData(UserData item) {
        boolean removed = item != null && userData.remove(item);
        if (removed) {
            graphSpace.getSelectionManager().forget(item);
            graphSpace.resetupGrapherDisplay();
        }
        return removed;
    }

    /** @return the tuples of the group, known by its key (of all groups if null), only the showing ones if asked */
    public List<UserTuple> getUserTuples(TupleGroup group, boolean onlyShowing) {
        List<UserTuple> tuples = new ArrayList<>();
        for (UserData item : userData) {
            if (item instanceof UserTuple && (group == null || ((UserTuple) item).getTupleGroup() != null
                    && Objects.equals(((UserTuple) item).getTupleGroup().getKey(), group.getKey()))
                    && (!onlyShowing || item.isShowing())) {
                tuples.add((UserTuple) item);
            }
        }
        return tuples;
    }

    /** @return the tuple groups: the active one of the plot configuration and those of the tuples */
    public TupleGroup[] getDataSets() {
        Set<TupleGroup> groups = new LinkedHashSet<>();
        groups.add(plotConfiguration.getActiveTupleGroup());
        for (UserTuple tuple : getUserTuples(null, false)) {
            groups.add(tuple.getTupleGroup());
        }
        groups.remove(null);
        return groups.toArray(new TupleGroup[0]);
    }

    public void show(List<UserData> items, boolean showing) {
        for (UserData item : items) {
            item.setShowing(showing);
        }
        graphSpace.resetupGrapherDisplay();
    }

    /** Removes all user data, custom components and the selection. */
    public void clearData() {
        userData.clear();
        customComponents.clear();
        graphSpace.getSelectionManager().setSelection(null);
    }

    /** While showing correct, user data marked correct is drawn in the correct colour. */
    public void setShowingCorrect(boolean showing) {
        showingCorrect = showing;
        graphSpace.resetupGrapherDisplay();
    }

    public boolean isShowingCorrect() { return showingCorrect; }

    /** @param image drawn behind the graph, null for none */
    public void setBackgroundImage(Image image) {
        backgroundImage = image;
        graphSpace.resetupGrapherDisplay();
    }

    public Image getBackgroundImage() { return backgroundImage; }
}
