/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.customComponent;

import com.ti.eps.nav.host.gui.activities.PlotOption;

/** Fits a curve to the selected data. */
public interface RegressionAlgorithm {

    Regression getRegression(CustomComponentDataSelector selector);

    /** @param plot whose x/y keys to use; null for plot 1 ("X", "Y") */
    Regression getRegression(CustomComponentDataSelector selector, PlotOption plot);

    String getTitleHTML();
}
