/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The graph window: bounds, scales, size, axis labels and what is drawn; tells its listeners of every change. */
public class WindowSettings {

    private volatile double xMin = -10;
    private volatile double xMax = 10;
    private volatile double yMin = -6.67;
    private volatile double yMax = 6.67;
    private volatile double xScl = 1;
    private volatile double yScl = 1;
    private volatile int graphWidth = 400;
    private volatile int graphHeight = 300;
    private volatile String xLabel = "";
    private volatile String yLabel = "";
    private volatile boolean gridOn;
    private volatile boolean axesOn = true;
    private volatile boolean coordsOn = true;
    private volatile boolean showingLabels = true;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public void addChangeListener(Runnable listener) { listeners.add(listener); }

    private void changed() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    /** @throws WindowSettingsException if a range is empty or not finite */
    public void setWindowBounds(double xMin, double xMax, double yMin, double yMax) throws WindowSettingsException {
        if (!(xMin < xMax) || !(yMin < yMax) || Double.isInfinite(xMax - xMin) || Double.isInfinite(yMax - yMin)) {
            throw new WindowSettingsException("Invalid window: x [" + xMin + ", " + xMax + "], y [" + yMin + ", " + yMax + "]");
        }
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        changed();
    }

    /** @throws WindowSettingsException if the scale is not a finite number above zero */
    public void setXScl(double scale) throws WindowSettingsException {
        xScl = checkScale(scale);
        changed();
    }

    /** @throws WindowSettingsException if the scale is not a finite number above zero */
    public void setYScl(double scale) throws WindowSettingsException {
        yScl = checkScale(scale);
        changed();
    }

    private static double checkScale(double scale) throws WindowSettingsException {
        if (!(scale > 0) || Double.isInfinite(scale)) {
            throw new WindowSettingsException("Invalid scale: " + scale);
        }
        return scale;
    }

    public void setGraphWidth(int width) { graphWidth = width; changed(); }
    public void setGraphHeight(int height) { graphHeight = height; changed(); }
    public void setXLabel(String label) { xLabel = label == null ? "" : label; changed(); }
    public void setYLabel(String label) { yLabel = label == null ? "" : label; changed(); }
    public void setGridOn(boolean on) { gridOn = on; changed(); }
    public void setAxesOn(boolean on) { axesOn = on; changed(); }
    public void setCoordsOn(boolean on) { coordsOn = on; changed(); }
    public void setShowingLabels(boolean showing) { showingLabels = showing; changed(); }

    public double getXMin() { return xMin; }
    public double getXMax() { return xMax; }
    public double getYMin() { return yMin; }
    public double getYMax() { return yMax; }
    public double getXScl() { return xScl; }
    public double getYScl() { return yScl; }
    public int getGraphWidth() { return graphWidth; }
    public int getGraphHeight() { return graphHeight; }
    public String getXLabel() { return xLabel; }
    public String getYLabel() { return yLabel; }
    public boolean isGridOn() { return gridOn; }
    public boolean isAxesOn() { return axesOn; }
    public boolean isCoordsOn() { return coordsOn; }
    public boolean isShowingLabels() { return showingLabels; }
}
