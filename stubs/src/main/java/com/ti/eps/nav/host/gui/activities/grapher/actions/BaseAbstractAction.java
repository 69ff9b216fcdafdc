/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.grapher.actions;

import javax.swing.AbstractAction;

/** The host's base action: named by an already translated text, able to update its enabled state. */
public abstract class BaseAbstractAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    protected BaseAbstractAction(String name) {
        super(name);
    }

    public abstract void updateEnableState();
}
