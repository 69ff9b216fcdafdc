/*
 * Orders contributions by their values, using the natural compareTo ordering of the value type.
 */
package com.quaratro.utils.comparators;

import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Comparator;

public class TextContributionComparator implements Comparator<IContribution> {

	@Override
	public int compare(IContribution lhs, IContribution rhs) {
		// Negative puts lhs first; equal values give zero.
		return lhs.getValue().compareTo(rhs.getValue());
	}
}
