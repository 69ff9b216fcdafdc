/*
 * Orders point contributions by their numeric x coordinate and breaks ties with y. Both overloads
 * share one path, because the IContribution form passes the raw value strings on.
 */
package com.quaratro.comparators;

import com.quaratro.cartesian.ParseTools;
import com.quaratro.table.RichCoordinate;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Comparator;

public class PointEquivalenceComparator implements Comparator<IContribution>{
	
	public int compare(String value1, String value2){
		String[] expressions1 = ParseTools.getCoordinateExpressionsFromContributionValue(value1);
		String[] expressions2 = ParseTools.getCoordinateExpressionsFromContributionValue(value2);
		// Each value must parse into at least two coordinate expressions. Double.compareTo places
		// NaN after every number and -0.0 before 0.0; equal x values, as in (2,5) and (2,3), fall
		// through to y, which puts (2,3) first.
		Double coordinate1 = RichCoordinate.calculateDoubleValue(expressions1[0]);
		Double coordinate2 = RichCoordinate.calculateDoubleValue(expressions2[0]);
		int comparison = coordinate1.compareTo(coordinate2);
		if (comparison != 0){
			return comparison;
		}
		coordinate1 = RichCoordinate.calculateDoubleValue(expressions1[1]);
		coordinate2 = RichCoordinate.calculateDoubleValue(expressions2[1]);
		return coordinate1.compareTo(coordinate2);
	}

	@Override
	public int compare(IContribution o1, IContribution o2) {
		return compare(o1.getValue(), o2.getValue());
	}
}
