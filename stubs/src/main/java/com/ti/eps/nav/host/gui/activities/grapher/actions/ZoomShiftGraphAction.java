/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.grapher.actions;

import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.WindowSettingsException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

/** Changes the graph window of a graph space: a zoom about the centre or a preset window. */
public class ZoomShiftGraphAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(ZoomShiftGraphAction.class.getName());
    public static final double LITTLE_FACTOR = 1.25;

    /** The zooms there are. */
    public enum Zoom { STANDARD, IN, OUT, PLUS_LITTLE, MINUS_LITTLE, SQUARE, STATS, QUADRANT_ONE, TRIG }

    private final transient GraphSpace graphSpace;
    private final Zoom zoom;

    public ZoomShiftGraphAction(GraphSpace graphSpace, Zoom zoom, String name) {
        super(name);
        this.graphSpace = graphSpace;
        this.zoom = zoom;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        WindowSettings ws = graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
        try {
            switch (zoom) {
            case STANDARD -> set(ws, -10, 10, 1, -6.67, 6.67, 1);
            case QUADRANT_ONE -> set(ws, 0, 20, 1, 0, 13.33, 1);
            case TRIG -> set(ws, -2 * Math.PI, 2 * Math.PI, Math.PI / 2, -4, 4, 1);
            case IN -> scale(ws, 0.5);
            case OUT -> scale(ws, 2);
            case PLUS_LITTLE -> scale(ws, 1 / LITTLE_FACTOR);
            case MINUS_LITTLE -> scale(ws, LITTLE_FACTOR);
            case SQUARE -> square(ws, graphSpace.getGrapher().getGraphArea().getSize());
            default -> fitData(ws);
            }
        } catch (WindowSettingsException e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
        graphSpace.resetupGrapherDisplay();
    }

    private static void set(WindowSettings ws, double xMin, double xMax, double xScl, double yMin, double yMax, double yScl)
            throws WindowSettingsException {
        ws.setWindowBounds(xMin, xMax, yMin, yMax);
        ws.setXScl(xScl);
        ws.setYScl(yScl);
    }

    /** Multiplies the width and height of the window by the factor, keeping its centre. */
    public static void scale(WindowSettings ws, double factor) throws WindowSettingsException {
        double cx = (ws.getXMin() + ws.getXMax()) / 2;
        double cy = (ws.getYMin() + ws.getYMax()) / 2;
        double hw = (ws.getXMax() - ws.getXMin()) * factor / 2;
        double hh = (ws.getYMax() - ws.getYMin()) * factor / 2;
        ws.setWindowBounds(cx - hw, cx + hw, cy - hh, cy + hh);
    }

    /** Gives x and y the same units per pixel (the larger of the two), keeping the centre. */
    private static void square(WindowSettings ws, Dimension size) throws WindowSettingsException {
        double w = Math.max(1, size.width);
        double h = Math.max(1, size.height);
        double unit = Math.max((ws.getXMax() - ws.getXMin()) / w, (ws.getYMax() - ws.getYMin()) / h);
        double cx = (ws.getXMin() + ws.getXMax()) / 2;
        double cy = (ws.getYMin() + ws.getYMax()) / 2;
        ws.setWindowBounds(cx - unit * w / 2, cx + unit * w / 2, cy - unit * h / 2, cy + unit * h / 2);
    }

    /** Fits the window, with a margin, to the showing tuples and points of the plots that are on. */
    private void fitData(WindowSettings ws) throws WindowSettingsException {
        double[] x = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        double[] y = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        List<PlotOption> plots = graphSpace.getActivityData().getPlotConfiguration().getPlotsOn();
        for (UserTuple tuple : graphSpace.getActivityData().getUserTuples(null, true)) {
            for (PlotOption plot : plots) {
                double px = tuple.getValue(plot.getXKey());
                double py = tuple.getValue(plot.getYKey());
                if (Double.isFinite(px) && Double.isFinite(py)) {
                    x = new double[] {Math.min(x[0], px), Math.max(x[1], px)};
                    y = new double[] {Math.min(y[0], py), Math.max(y[1], py)};
                }
            }
        }
        if (x[0] <= x[1]) {
            double xm = margin(x);
            double ym = margin(y);
            set(ws, x[0] - xm, x[1] + xm, niceStep((x[1] - x[0]) / 10 + xm / 5), y[0] - ym, y[1] + ym,
                    niceStep((y[1] - y[0]) / 10 + ym / 5));
        }
    }

    private static double margin(double[] range) {
        double span = range[1] - range[0];
        return span > 0 ? span / 10 : Math.max(1, Math.abs(range[0]) / 10);
    }

    /** @return 1, 2 or 5 times a power of ten, near the given step */
    private static double niceStep(double step) {
        double power = Math.pow(10, Math.floor(Math.log10(step)));
        double m = step / power;
        return (m < 1.5 ? 1 : m < 3.5 ? 2 : m < 7.5 ? 5 : 10) * power;
    }
}
