/*
 * Orders student contributions for sorting by first turning each value into evaluable text, then
 * sending each pair to the comparator that fits its shape: constant numbers, expressions in the
 * independent variable, one-variable equations or two-variable equations. compareStrings does the
 * dispatching and builds a fresh sub-comparator on every call, passing down the current variable
 * names, so setIVar and setDVar must be called before sorting for them to take effect. Nulls sort
 * first, then non-equations, then equations without the dependent variable, then equations with
 * it.
 */
package com.quaratro.comparators;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.math.IMathEngine;
import com.ti.education.nspirejdk.math.TIMathException;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GeneralComparator implements Comparator<IContribution>{
	private static final Logger LOGGER = Logger.getLogger(GeneralComparator.class.getName());
	
	private final IActivityTypeConverter      typeConverter;
	private final IActivityModel  activityModel;
	/**
	 * Variable names handed to the sub-comparators; they also drive the rewrite of function
	 * notation, so with the defaults f(x) becomes y.
	 */
	private String iVar = "x";
	private String dVar = "y";
	
	public void setIVar(String var){
		this.iVar =  var;
	}
	
	public void setDVar(String var){
		this.dVar = var;
	}

	public GeneralComparator(IActivityModel activityModel, IActivityTypeConverter typeConverter){
		this.activityModel = activityModel;
		this.typeConverter = typeConverter;
	}

	public int compare(IContribution first, IContribution second){
		int retVal = 0;
		try{
			retVal = compareStrings(typeConverter.contributionToEvaluableText(activityModel, first.getValue()), 
					typeConverter.contributionToEvaluableText(activityModel, second.getValue()));
		}catch (IActivityTypeConverter.InvalidContributionException ice){
			LOGGER.log(Level.SEVERE, "INVALID CONTRIBUTION EXCEPTION for contribution: " + first.getValue() + " and/or " + second.getValue(), ice);
			retVal = first.getValue().compareTo(second.getValue());			
		}		
		return retVal;
	}
	
	public int compareStrings(String first, String second){
		int retVal = 0;
		if (first == null){
			retVal = (second == null) ? 0 : -1;
		}else if (second == null){
			retVal = 1;
		}else{			
			if (first.contains("=")){
				if (!second.contains("=")){					
					retVal = 1;
				} else {					
					// Function notation is rewritten so that f(x)=2x+1 becomes y=2x+1, and the
					// pair is then treated as equations in both variables.
					String newFirst = first.replace("f(" + iVar + ")", dVar);
					String newSecond = second.replace("f(" + iVar + ")", dVar);
					// An equation that contains the dependent variable after the rewrite sorts
					// after one that does not; only matching pairs reach a CAS comparator.
					if (newFirst.contains(dVar)){
						if (!(newSecond.contains(dVar))){
							retVal = 1;
						} else {
							TwoVarEquationContributionComparator comp = new TwoVarEquationContributionComparator();
							comp.setDVar(dVar);
							comp.setIVar(iVar);
							retVal = comp.compareStrings(newFirst, newSecond);
						}
					} else if (newSecond.contains(dVar)){
						retVal = -1;
					} else {
						OneVarEquationContributionComparator comp = new OneVarEquationContributionComparator();
						comp.setVar(iVar);
						retVal = comp.compareStrings(newFirst, newSecond);
					}
				}
			} else if (second.contains("=")) {
				retVal = -1;
			} else if (first.contains(iVar) || second.contains(iVar)){
				OneVarExpressionContributionComparator comp = new OneVarExpressionContributionComparator();
				comp.setVar(iVar);
				retVal = comp.compareStrings(first, second);
			} else {
				// Neither string contains '=' or the independent variable, so both are handled as
				// constant numeric expressions.
				retVal = compareNumericExpressionStrings(first, second);
			}
		}		
		return retVal;
	}
	
	public int compareNumericExpressionStrings(String first, String second){
		// Lexicographic order is the fallback when the CAS throws or when none of the three checks
		// reports true.
		int retVal = first.compareTo(second);
		IMathEngine casEngine = NspireJDK.getMathEngine();
		String greaterCheck = null;
		String lesserCheck = null;
		String equalCheck = null;
		try{
			greaterCheck = casEngine.eval(first + ">" + second);
			lesserCheck = casEngine.eval(first + "<" + second);
			equalCheck = casEngine.eval(first + "=" + second);
		}catch (TIMathException e){
			return retVal;
		}
		// Larger values sort first: for "3" and "1/2", 3>1/2 evaluates to true and -1 is returned.
		// Boolean.parseBoolean accepts true in any letter case and treats null or any other text
		// as false.
		if (Boolean.parseBoolean(greaterCheck))
			return -1;
		if (Boolean.parseBoolean(lesserCheck))
			return 1;
		if (Boolean.parseBoolean(equalCheck))
			return 0;
		return retVal;
	}
	
}
