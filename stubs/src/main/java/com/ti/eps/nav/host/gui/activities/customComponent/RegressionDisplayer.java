/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.customComponent;

import com.ti.education.nspirejdk.StandardColor;
import com.ti.eps.nav.host.gui.activities.PlotOption;

import java.awt.Color;

/** Draws the curve of a regression algorithm in a colour, for one plot (null = plot 1). */
public class RegressionDisplayer {

    private final RegressionAlgorithm algorithm;
    private volatile Color color = StandardColor.TEACHER.getColor();
    private volatile PlotOption plotOption;

    public RegressionDisplayer(RegressionAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
    public void setPlotOption(PlotOption plotOption) { this.plotOption = plotOption; }

    /** @return the regression of the selected data for the plot, null if there is none */
    public Regression getRegression(CustomComponentDataSelector selector) {
        Regression regression = algorithm.getRegression(selector, plotOption);
        return regression == null && plotOption == null ? algorithm.getRegression(selector) : regression;
    }
}
