package com.quaratro.utils;

import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

/**
 * The idea behind this is to help provide some additional support for multiple 
 * types of student response "contributions."  Current experience is that there 
 * are at least two possible types of string "contributions" provided by students 
 * in response to Inquire prompts.  The first simply accompanies a selected choice 
 * with a boolean "text(***)" statement, and the second provides an optional 
 * expression field that students can use to enter expressions that they consider 
 * to have the same value as one of the provided multiple-choice options.
 * <p>
 * There may in the future be alternative possibilities that 
 * need to handled, in which case it seems reasonable to put the code in a place 
 * that localizes it. 
 * </p>
 */
public class TextContributionConverter implements IActivityTypeConverter {

	/**
	 * Method has no effect.
	 */
	@Override
	public String contributionToEvaluableText(IActivityModel model, String contributionString) {
		// Pass-through: the evaluable form and the rich-text form both equal the raw contribution
		// string.
		return contributionString;
	}

	/**
	 * Method has no effect.
	 */
	@Override
	public String contributionToNspireRichText(IActivityModel model, String contributionString) {
		return contributionString;
	}

	/**
	 * Method has no effect.
	 */
	@Override
	public boolean canParse(String contributionString) {
		// Accepts every string, so this converter never rejects a contribution.
		return true;
	}

	/**
	 * Method has no effect.
	 */
	public String getActivityType() {
		// No activity type is reported; callers get null.
		return null;
	}

	/**
	 * Method has no effect.
	 */
	public String getSimplifiedContribution(String contributionString) {
		// The simplified form is the input string itself.
		return contributionString;
	}

	/**
	 * Method has no effect.
	 */
	public boolean isNullContribution(String contributionString) {
		// No contribution is ever treated as null, including empty strings.
		return false;
	}

}
