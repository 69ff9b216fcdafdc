/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IParticipant;

/** A point (the "X" and "Y" coordinates of a tuple); a non-user point is one no participant sent. */
public class UserPoint extends UserTuple {

    private volatile boolean nonUserPoint;

    public UserPoint(IParticipant user, TupleGroup group, int type, Coordinate[] coordinates) {
        super(user, group, coordinates);
        setType(type);
    }

    public void setCoords(double x, double y) {
        setValue("X", x);
        setValue("Y", y);
    }

    public void setPointType(int type) { setType(type); }
    public void setNonUserPoint(boolean nonUserPoint) { this.nonUserPoint = nonUserPoint; }
    public boolean isNonUserPoint() { return nonUserPoint; }
}
