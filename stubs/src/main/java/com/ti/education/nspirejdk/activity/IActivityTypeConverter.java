/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity;

import com.ti.education.nspirejdk.activity.model.IActivityModel;

/** Turns contribution values of one type into evaluable text and into display rich text. */
public interface IActivityTypeConverter {

    class InvalidContributionException extends Exception {
        private static final long serialVersionUID = 1L;

        public InvalidContributionException(String message) {
            super(message);
        }
    }

    String contributionToEvaluableText(IActivityModel model, String value) throws InvalidContributionException;

    String contributionToNspireRichText(IActivityModel model, String value) throws InvalidContributionException;

    boolean canParse(String value);
}
