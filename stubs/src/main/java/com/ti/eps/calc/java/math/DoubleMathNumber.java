/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.calc.java.math;

/** A real number of the calculator (NaN for a missing value). */
public class DoubleMathNumber {

    private final double value;

    public DoubleMathNumber(double value) {
        this.value = value;
    }

    public double doubleValue() { return value; }

    @Override
    public String toString() { return String.valueOf(value); }
}
