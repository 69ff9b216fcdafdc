package com.quaratro.table;

import com.quaratro.cartesian.ParseTools;

/**
 * One coordinate of a point contribution: the expression the student wrote and its numeric value.
 */
public class RichCoordinate {

	private final String stringValue;
	private final Double doubleValue;

	public RichCoordinate(String expression) {
		stringValue = expression;
		doubleValue = calculateDoubleValue(expression);
	}

	/**
	 * @param expression a coordinate or category expression such as 3/4
	 * @return its numeric value; NaN if it has none
	 */
	public static Double calculateDoubleValue(String expression) {
		return ParseTools.evaluateString(expression);
	}

	public Double getDoubleValue() {
		return doubleValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	@Override
	public String toString() {
		return stringValue;
	}
}
