/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.selection;

/** What is selected in a graph space. */
public interface Selection {
}
