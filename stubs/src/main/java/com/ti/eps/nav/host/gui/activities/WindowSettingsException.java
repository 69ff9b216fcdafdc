/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

/** A window setting was refused (empty range, scale not above zero). */
public class WindowSettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    public WindowSettingsException(String message) {
        super(message);
    }
}
