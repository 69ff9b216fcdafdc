/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.eps.nav.host.gui.activities.grapher.Grapher;
import com.ti.eps.nav.host.gui.activities.grapher.actions.GrapherActions;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/** The host's graph space: a grapher filling it, the data it shows, the selection and the zoom actions. */
public class GraphSpace extends JComponent {

    private static final long serialVersionUID = 1L;

    private final transient IActivityModel activityModel;
    private final transient IGrapherContextActionProvider contextActionProvider;
    private final transient SelectionManager selectionManager = new SelectionManager(this);
    private final transient ActivityData activityData = new ActivityData(this);
    private final Grapher grapher = new Grapher(this);
    private final transient GrapherActions grapherActions = new GrapherActions(this);
    private volatile boolean showingCoordsAsExpressions;

    public GraphSpace(IActivityModel activityModel, IGrapherContextActionProvider contextActionProvider) {
        this.activityModel = activityModel;
        this.contextActionProvider = contextActionProvider;
        activityData.getActivityConfiguration().getWindowSettings().addChangeListener(this::resetupGrapherDisplay);
        activityData.getPlotConfiguration().addChangeListener(this::resetupGrapherDisplay);
        setLayout(new BorderLayout());
        add(grapher, BorderLayout.CENTER);
    }

    public IActivityModel getActivityModel() { return activityModel; }
    public IGrapherContextActionProvider getContextActionProvider() { return contextActionProvider; }
    public Grapher getGrapher() { return grapher; }
    public GrapherActions getGrapherActions() { return grapherActions; }
    public SelectionManager getSelectionManager() { return selectionManager; }
    public ActivityData getActivityData() { return activityData; }

    /** Redraws the grapher from the current data and settings. */
    public void resetupGrapherDisplay() {
        if (grapher != null) {
            grapher.repaint();
        }
    }

    public boolean isShowingCoordsAsExpressions() { return showingCoordsAsExpressions; }

    /** @param expressions true: the labels of selected points show the typed coordinates, false: their values */
    public void setShowingCoordsAsExpressions(boolean expressions) {
        showingCoordsAsExpressions = expressions;
        resetupGrapherDisplay();
    }
}
