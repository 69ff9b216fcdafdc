/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.utils;

import java.awt.Component;

/** Names of components for the host's UI automation. */
public final class UIUtils {

    private UIUtils() {
    }

    public static void setComponentName(Component component, String name) {
        component.setName(name);
    }

    public static String getUIObjectName(String prefix, String name) {
        return prefix + name;
    }
}
