/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

/** The graph window of an activity. */
public interface IWindowSettings {

    double getXMin();

    double getXMax();

    double getYMin();

    double getYMax();

    double getXScale();

    double getYScale();

    String getXLabel();

    String getYLabel();

    int getWidth();

    int getHeight();

    void setWidth(int width);

    void setHeight(int height);

    void setXMin(double xMin);

    void setXMax(double xMax);

    void setYMin(double yMin);

    void setYMax(double yMax);
}
