/*
 * Compares two-variable equations by solving each for the dependent variable, expanding the result
 * in the independent variable and comparing the resulting text; identical text counts as equal and
 * anything else falls back to lexicographic order. Non-equation pairs are instead tested by
 * solving their equality for the independent variable, and CAS errors also fall back to
 * lexicographic order.
 */
package com.quaratro.comparators;

import com.quaratro.utils.ContributionTools;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.math.IMathEngine;
import com.ti.education.nspirejdk.math.TIMathException;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TwoVarEquationContributionComparator implements Comparator<IContribution>{
	private static final Logger LOGGER = Logger.getLogger(TwoVarEquationContributionComparator.class.getName());
	
	private final IMathEngine casEngine =  NspireJDK.getMathEngine();
	
	/**
	 * These defaults apply unless a caller sets the names before comparing; GeneralComparator sets
	 * both on every instance it creates.
	 */
	private String iVar = "x";
	private String dVar = "y";
		
	public void setIVar(String var){
		iVar = var;
	}
	
	public void setDVar(String var){
		dVar = var;
	}
		
	public int compare(IContribution contr1, IContribution contr2){
		String str1 =  ContributionTools.getCASEvaluatableNonEmptyLastLine(contr1);
		String str2 =  ContributionTools.getCASEvaluatableNonEmptyLastLine(contr2);
		return compareStrings(str1, str2);
	}	
	
	public int compareStrings(String str1, String str2){
		String res = "ERROR";
		int defaultRelationship = 0;
		try
		{	
			String expr1 = "";
			String expr2 = "";
			// Only an '=' after the first character counts, and one equation in the pair is enough
			// to take this branch.
			if (str1.indexOf('=') > 0 || str2.indexOf('=') > 0){
				// When both equations solve to the same expression in the independent variable,
				// for example y=2x+2 from both y=2x+2 and 2y=4x+4, the texts match and the result
				// is 0.
				expr1 = "exact(expand(solve(" + str1 + "," + dVar + ")," + iVar + "))";
				expr2 = "exact(expand(solve(" + str2 + "," + dVar + ")," + iVar + "))";
				String value1 = casEngine.eval(expr1);
				String value2 = casEngine.eval(expr2);
				defaultRelationship = str1.compareTo(str2);
				// A null answer from either evaluation counts as not equal.
				if ((value1 == null) || (value2 == null) || !(value1.equals(value2))){					
					res = "FALSE";
				} else {
					res = "TRUE";
				}
				// now check for the non-equation case
			} else {
				res = casEngine.eval("solve(" + str1 + "=" + str2 + "," + iVar + ")");
				LOGGER.log(Level.FINER, "Comparing two non-equation expressions: " + str1 + " and " + str2 + ". Result: " + res);
				defaultRelationship = str1.compareTo(str2);
			}
	
			// The check ignores letter case; any result other than true returns the lexicographic
			// order captured above.
			if (res == null || !res.toUpperCase().equals("TRUE"))
			{
				return defaultRelationship; // equality comparisons should take at least second priority...
			}
	
			return 0; // we're "equal"
		}
		catch (TIMathException ex){
			LOGGER.log(Level.SEVERE, "Did not evaluate cleanly", ex);
		}
		// Reached only after a TIMathException, which has been logged.
		return str1.compareTo(str2);
	}
	
}
