/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.java.math.DoubleMathNumber;

import java.util.HashMap;
import java.util.Map;

/** A row of values of a participant, keyed by column ("X", "Y", "1".."5"), with their texts. */
public class UserTuple extends UserData {

    private final TupleGroup group;
    private final Coordinate[] coordinates;
    private final HashMap<String, String> stringMap = new HashMap<>();
    private volatile int type;

    public UserTuple(IParticipant user, TupleGroup group, Coordinate[] coordinates) {
        super(user);
        this.group = group;
        this.coordinates = coordinates.clone();
    }

    public TupleGroup getTupleGroup() { return group; }

    /** @return the value of the i-th coordinate */
    public DoubleMathNumber getValue(int i) { return coordinates[i].getValue(); }

    /** @return the value under the key, NaN if there is none */
    public double getValue(String key) {
        for (Coordinate c : coordinates) {
            if (c.getKey().equals(key)) {
                return c.getValue() == null ? Double.NaN : c.getValue().doubleValue();
            }
        }
        return Double.NaN;
    }

    protected void setValue(String key, double value) {
        for (int i = 0; i < coordinates.length; i++) {
            if (coordinates[i].getKey().equals(key)) {
                coordinates[i] = new Coordinate(key, new DoubleMathNumber(value));
            }
        }
    }

    /** @param type 0 = normal, 1 = drawn hollow (e.g. not a working contribution) */
    public void setType(int type) { this.type = type; }
    public int getType() { return type; }

    /** Replaces the texts by those of the map (values turned to strings). */
    public void setStringMap(Map<String, ?> map) {
        stringMap.clear();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            stringMap.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
        }
    }

    /** @return the live map of texts */
    public HashMap<String, String> getStringMap() { return stringMap; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getUser() + " (" + getValue("X") + ", " + getValue("Y") + ")]";
    }

    /** One keyed value of a tuple. */
    public static class Coordinate {

        private final String key;
        private final DoubleMathNumber value;

        public Coordinate(String key, DoubleMathNumber value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() { return key; }
        public DoubleMathNumber getValue() { return value; }
    }
}
