/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.resources;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/** The marker shapes of the plots (index = plot number). */
public final class ParticipantShapes {

    private ParticipantShapes() {
    }

    public static Shape getShape(int i) {
        switch (i) {
        case 2:
            return new Rectangle(-4, -4, 8, 8);
        case 3:
            return new Polygon(new int[] {0, 5, -5}, new int[] {-5, 4, 4}, 3);
        case 4:
            return new Polygon(new int[] {0, 5, 0, -5}, new int[] {-5, 0, 5, 0}, 4);
        case 5:
            return new Polygon(new int[] {-5, 5, 5, -5}, new int[] {-1, -1, 1, 1}, 4);
        default:
            return new Ellipse2D.Double(-4, -4, 8, 8);
        }
    }
}
