/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

import javax.swing.JComponent;

/** An editor for one math expression. */
public interface INspireEditor {

    JComponent getComponent();

    void setName(String name);

    void setValue(String value);

    String getValue();
}
