/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity;

import java.util.List;

import javax.swing.Icon;

/** Creates a view; {@link #canVisualize(List)} scores how well it shows a poll (0 = not at all). */
public interface IActivityExtensionFactory {

    enum FACTORY_MODE_TYPE { GROUP, INDIVIDUAL }

    IActivityExtension getExtensionInstance();

    String getDescription();

    String getTitle();

    String getDisplayName();

    Icon getIcon(int size);

    int canVisualize(List<String> contributionFormats);

    FACTORY_MODE_TYPE getType();
}
