/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IParticipant;

/** An item of a participant shown in the graph space: a tuple, a point or an equation. */
public abstract class UserData {

    private final IParticipant user;
    private volatile boolean showing = true;
    private volatile boolean correct;

    protected UserData(IParticipant user) {
        this.user = user;
    }

    public IParticipant getUser() { return user; }
    public boolean isShowing() { return showing; }
    public void setShowing(boolean showing) { this.showing = showing; }
    public boolean isCorrect() { return correct; }
    public void setCorrect(boolean correct) { this.correct = correct; }

    public boolean isShowingOrSelected(SelectionManager selectionManager) {
        return showing || (selectionManager != null && selectionManager.isSelected(this));
    }
}
