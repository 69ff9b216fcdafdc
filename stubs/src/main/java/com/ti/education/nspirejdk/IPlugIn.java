/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

/** A plug-in the host loads by class name and starts with {@link #init()}. */
public interface IPlugIn {

    void init();
}
