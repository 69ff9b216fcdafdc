/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.math;

/** An expression the math engine cannot evaluate. */
public class TIMathException extends Exception {
    private static final long serialVersionUID = 1L;

    public TIMathException(String message) {
        super(message);
    }
}
