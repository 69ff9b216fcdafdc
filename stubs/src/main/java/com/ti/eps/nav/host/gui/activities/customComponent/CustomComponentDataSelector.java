/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.customComponent;

import com.ti.eps.nav.host.gui.activities.UserData;

import java.util.List;

/** Chooses the user data a custom component (e.g. a regression) works on. */
public interface CustomComponentDataSelector {

    List<UserData> getUserData();
}
