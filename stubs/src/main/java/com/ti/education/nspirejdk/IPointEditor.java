/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

import java.awt.Component;

/** An editor for the two coordinates of a point. */
public interface IPointEditor {

    Component getComponent();

    String getXValue();

    String getYValue();
}
