/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities;

import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.java.math.equation.Equation;

/** A function of a participant, drawn as its curve. */
public class UserEquation extends UserData {

    private final String functionPrefix;
    private volatile Equation targetEquation;

    public UserEquation(IParticipant user, String functionPrefix, Equation equation) {
        super(user);
        this.functionPrefix = functionPrefix;
        this.targetEquation = equation;
    }

    public Equation getTargetEquation() { return targetEquation; }
    public void setTargetEquation(Equation equation) { targetEquation = equation; }

    @Override
    public String toString() { return "UserEquation[" + getUser() + " " + functionPrefix + targetEquation + "]"; }
}
