/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.settingsModel;

import java.io.Serializable;

/** A view's saved settings, kept by the host between runs. */
public interface IDataViewSettings extends Serializable {
}
