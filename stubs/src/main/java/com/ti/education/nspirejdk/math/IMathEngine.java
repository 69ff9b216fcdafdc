/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.math;

/** Evaluates CAS expressions. */
public interface IMathEngine {

    String eval(String expression) throws TIMathException;
}
