/*
 * Turns text from the math engine and from contributions into numbers or coordinate strings.
 * getMatrixSolution pulls three numbers out of an "a=… and b=… and c=…" result. The coordinate
 * methods strip a point(…) wrapper and split it at its top-level comma through splitPoints, and
 * evaluateString asks the engine for an approximate value. Each path swaps the Unicode minus
 * U+2212 for an ASCII hyphen, since Double.parseDouble rejects U+2212. Failures are logged and
 * give zeros, nulls or NaN instead of exceptions.
 */
package com.quaratro.cartesian;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.math.TIMathException;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseTools {
	
	/**
	 * Each group takes an optional U+2212 minus and then any run of digits and dots, so text like
	 * 1.2.3 also matches and is caught below as a NumberFormatException.
	 */
	private static final Pattern SOLUTION_PATTERN = Pattern.compile("a=(\\u2212?[\\d\\.]+) and b=(\\u2212?[\\d\\.]+) and c=(\\u2212?[\\d\\.]+)");
	
	private static final Logger LOGGER = Logger.getLogger(ParseTools.class.getName());
	
	
	public static double[] getMatrixSolution(String solution) {
	
		// the string format is "a=32 and b=\u22122.1 and c=32.14"
		
		final double[] abc = new double[3];
		LOGGER.log(Level.FINER, "matching solution:"+solution);
		Matcher matcher = SOLUTION_PATTERN.matcher(solution);
		// find() rather than matches(), so extra text before or after the three assignments is
		// tolerated.
		if(matcher.find()){
			String aString = matcher.group(1);
			String bString = matcher.group(2);
			String cString = matcher.group(3);

			aString = aString.replace('\u2212','-');
			bString = bString.replace('\u2212','-');
			cString = cString.replace('\u2212','-');
			try {
				double a = Double.parseDouble(aString);
				double b = Double.parseDouble(bString);
				double c = Double.parseDouble(cString);
				abc[0] = a;
				abc[1] = b;
				abc[2] = c;
			}
			catch(NumberFormatException nfe){
				LOGGER.log(Level.SEVERE, nfe.getMessage(), nfe);
				abc[0] = 0.;
				abc[1] = 0.;
				abc[2] = 0.;
			}
		}
		else {
			LOGGER.log(Level.FINER, solution+" FAILED TO MATCH! -- pattern is:"+matcher.pattern().pattern());
			abc[0] = 0.;
			abc[1] = 0.;
			abc[2] = 0.;
		}
		return abc;
	}
	
	public static String[] getCoordinateExpressionsFromContribution(IContribution contribution) {		
		return getCoordinateExpressionsFromContributionValue(contribution.getValue());
	}
	
	public static String[] getCoordinateExpressionsFromContributionValue(String value) {
		String[] result = new String[2];
		// Anything not wrapped in point(…) returns an array of two nulls.
		if (value.startsWith("point(") && value.endsWith(")")) {
			// Skips the six characters of "point(" and drops the closing parenthesis:
			// "point(x,3+y)" becomes "x,3+y".
			String coordinatesNotPoint = value.substring("point".length()+1, value.length()-1);
			// coordinatesNotPoint contains something like 4,2 or x, 3+y or 3+y, x^4
			// let's change the weird negative signs to regular negative signs and break it into two pieces.
			coordinatesNotPoint = coordinatesNotPoint.replace('\u2212','-');
			result = splitPoints(coordinatesNotPoint);
		}
		return result;		
	}
	
	public static double evaluateString(String evalExpression) {
		double d = Double.NaN;
		// Null or the "_" placeholder returns NaN without calling the engine.
		if( evalExpression != null && !evalExpression.equals("_")){
			try {
				// If the engine throws, evalExpression still holds the raw input, and the parse
				// below still tries it, so a plain number like 2.5 comes through.
				evalExpression = NspireJDK.getMathEngine().eval("approx(" + evalExpression + ")");
				// gets expression such as -24.6874 or 0.3 or 234.231
				evalExpression = evalExpression.replace('\u2212','-');
			} catch (TIMathException mathException) {
				LOGGER.log(Level.SEVERE, mathException.getMessage(), mathException);
			}
			try {
				d = Double.parseDouble(evalExpression);
			}
			catch(NumberFormatException nfe) {
				LOGGER.log(Level.SEVERE, nfe.getMessage(), nfe);

			}
		}
		return d;
	}

	// splits at the first comma that is not nested inside parentheses
	private static String[] splitPoints(String s) {
		
		int parenCount = 0;
		int index = 0;
		for(char c :  s.toCharArray()){
			index++;
			switch(c){
			case ',':
				// Only a comma at depth zero splits: for "f(1,2),3" the inner comma is skipped at
				// depth 1, and the comma at index 7 gives "f(1,2)" and "3".
				if(parenCount == 0)
					return new String[]{s.substring(0, index-1), s.substring(index)};
					break;
				case '(':
					parenCount++;
					break;
				case ')':
					parenCount--;
					break;
			}
		}
		// Reached when there is no top-level comma; index equals s.length(), so the whole string
		// is the first part and the second is empty.
		return new String[]{s.substring(0, index), s.substring(index)};
	}

}
