/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

/** Class-wide settings the host announces to its views. */
public interface IClassConfigListener {

    void classStarted();

    void classEnded();

    void nameFormatChanged();

    void showingCorrectChanged(boolean showingCorrect);
}
