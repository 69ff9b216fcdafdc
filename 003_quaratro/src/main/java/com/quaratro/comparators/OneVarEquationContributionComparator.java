/*
 * Compares one-variable equations by solving each for the configured variable and comparing the
 * normalized solution text, falling back to lexicographic order when the texts differ or the CAS
 * fails. A pair of plain expressions is instead treated as equal when the CAS reports that their
 * equality holds identically.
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

public class OneVarEquationContributionComparator implements Comparator<IContribution>
{
	//TODO: Clean up/refactor this class/package to get rid of hard-coded variables.
	
	private static final Logger LOGGER = Logger.getLogger(OneVarEquationContributionComparator.class.getName());
    /**
     * The engine is fetched once per instance; each compareStrings call then sends it one or two
     * eval requests.
     */
    private IMathEngine casEngine =  NspireJDK.getMathEngine();
    private String myVar = "x";
    
    public void setVar(String var){
    	this.myVar =  var;
    }
    
    public int compare(IContribution contr1, IContribution contr2)
    {
    	// Both contributions are reduced to text by the same helper, so Comparator callers and
    	// string callers share one comparison path.
    	String str1 =  ContributionTools.getCASEvaluatableNonEmptyLastLine(contr1);
    	String str2 =  ContributionTools.getCASEvaluatableNonEmptyLastLine(contr2);
		return compareStrings(str1, str2);
    }
    
    public int compareStrings (String str1, String str2){
    	String res = "ERROR";
    	try
    	{	int defaultRelationship = 0;
    		// The '=' must come after the first character, so a string that starts with '=' does
    		// not count as an equation; one equation in the pair is enough to take this branch.
    		if (str1.indexOf('=') > 0 || str2.indexOf('=') > 0){
    			// The two solutions are compared as plain strings, not mathematically, so
    			// equivalence is found only when the CAS returns identical text for both, for
    			// example when 2x=4 and x+1=3 both solve to x=2.
    			String eval = "exact(expand(solve(" + str1 + "," + myVar + ")," + myVar + "))";
    			String value1 = casEngine.eval(eval);
                eval = "exact(expand(solve(" + str2 + "," + myVar + ")," + myVar + "))";
                String value2 = casEngine.eval(eval);
                if (value1.equals(value2)){
                    res = "TRUE";
                } else {
                	res = "FALSE";
                }
                defaultRelationship = str1.compareTo(str2);
    		} else {
    			// Joining the two expressions with '=' and solving for the variable yields true
    			// when the equality holds for every value of it.
    			res = casEngine.eval("solve(" + str1 + "=" + str2 +"," + myVar + ")");
    			LOGGER.log(Level.FINER, "Fell back to non-equation equivalence: " + str1 + " and " + str2 + ". Result: " + res);
    			defaultRelationship = str1.compareTo(str2);
    		}
    		
            // toUpperCase makes the check case-insensitive; a null or any non-true result keeps
            // lexicographic order, so unequal items still sort in a stable order.
            if (res == null || !res.toUpperCase().equals("TRUE")){
                return defaultRelationship; // equality comparisons should take at least second priority...
            }            
            return 0; // they're "equal"
        }
        catch (TIMathException ex)
        {
           LOGGER.log(Level.SEVERE, "Did not evaluate cleanly", ex);
        }
        // Reached only after a TIMathException, which has been logged.
        return str1.compareTo(str2);
    }
    
}
