/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.eps.nav.host.gui.activities.grapher.Grapher;

import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;

/** Supplies the grapher's context menu. */
public interface IGrapherContextActionProvider {

    List<Action> getContextActions(Grapher grapher);

    JPopupMenu getContextMenu(Grapher grapher);
}
