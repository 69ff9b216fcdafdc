/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.calc.nspire;

import com.ti.eps.calc.java.math.equation.Equation;

/** A user's function given by its right-hand side in x, e.g. {@code 2*x+1}. */
public class NspireUserEquation extends Equation {

    public NspireUserEquation(String rightHandSide) {
        super(rightHandSide);
    }
}
