/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

/** A named data set of tuples with its column keys; its key starts as its name. */
public class TupleGroup {

    private volatile String key;

    public TupleGroup(String name, String[] columnKeys) {
        this.key = name;
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
}
