/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.calc.java.math.equation;

/** An equation given by its text; the text "Invalid" (or an empty one) stands for an equation that cannot be drawn. */
public class Equation {

    private final String text;

    public Equation(String text) {
        this.text = text;
    }

    public String getText() { return text; }

    public boolean isValid() {
        return text != null && !text.trim().isEmpty() && !text.startsWith("Invalid");
    }

    @Override
    public String toString() { return text; }
}
