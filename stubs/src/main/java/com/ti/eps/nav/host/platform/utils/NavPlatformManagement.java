/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.platform.utils;

import java.util.Locale;

/** Platform queries of the host. */
public final class NavPlatformManagement {

    private NavPlatformManagement() {
    }

    /**
     * @return true when running on macOS (read from the {@code os.name} system property)
     */
    public static boolean isMac() {
        String osName = System.getProperty("os.name", "");
        return osName.toLowerCase(Locale.ROOT).startsWith("mac");
    }
}
