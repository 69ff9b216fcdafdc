/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Which tuple group is plotted and through which plots (plot 1 = the active one, the others configured); tells its listeners of a change of plots. */
public class PlotConfiguration {

    private volatile TupleGroup activeTupleGroup;
    private volatile PlotOption activePlotOption;
    private volatile List<PlotOption> configuredPlots = new ArrayList<>();
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public void addChangeListener(Runnable listener) { listeners.add(listener); }

    private void changed() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public void setActiveTupleGroup(TupleGroup group) { activeTupleGroup = group; }
    public TupleGroup getActiveTupleGroup() { return activeTupleGroup; }

    /** @return a new plot option for the plot number and keys (not yet on) */
    public PlotOption setPlotOption(int plotNumber, String xKey, String yKey) {
        return new PlotOption(plotNumber, xKey, yKey);
    }

    public void setActivePlotOption(PlotOption option) { activePlotOption = option; changed(); }
    public void setConfiguredPlots(List<PlotOption> plots) { configuredPlots = new ArrayList<>(plots); changed(); }
    public List<PlotOption> getConfiguredPlots() { return new ArrayList<>(configuredPlots); }

    /** @return the plots that are on: the active one, then the configured ones */
    public List<PlotOption> getPlotsOn() {
        List<PlotOption> on = new ArrayList<>();
        if (activePlotOption != null && activePlotOption.isOn()) {
            on.add(activePlotOption);
        }
        for (PlotOption plot : configuredPlots) {
            if (plot.isOn() && !on.contains(plot)) {
                on.add(plot);
            }
        }
        return on;
    }
}
