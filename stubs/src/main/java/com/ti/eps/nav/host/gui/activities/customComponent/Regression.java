/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.customComponent;

/** The result of a regression: its equation in x (right-hand side), or "Invalid Equation". */
public class Regression {

    private final String equation;

    public Regression(String equation) {
        this.equation = equation;
    }

    public String getEquation() { return equation; }
    public boolean isValid() { return equation != null && !equation.startsWith("Invalid"); }

    @Override
    public String toString() { return equation; }
}
