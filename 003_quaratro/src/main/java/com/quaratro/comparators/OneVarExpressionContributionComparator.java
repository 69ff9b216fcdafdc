package com.quaratro.comparators;

import com.quaratro.utils.ContributionTools;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.math.IMathEngine;
import com.ti.education.nspirejdk.math.TIMathException;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Two expressions are equal when the engine finds their equality true for every value of myVar.
 * Otherwise they fall back to string order.
 */
public class OneVarExpressionContributionComparator implements Comparator<IContribution>
{
	//TODO: Clean up/refactor this class/package to get rid of hard-coded variables.
	
	private static final Logger LOGGER = Logger.getLogger(OneVarEquationContributionComparator.class.getName());
	
    private IMathEngine casEngine =  NspireJDK.getMathEngine();
    private String myVar = "x";
    
    public OneVarExpressionContributionComparator(){
    	super();
    }
    
    public OneVarExpressionContributionComparator(String var){
    	super();
    	this.setVar(var);
    }
    
    public void setVar(String var){
    	this.myVar =  var;
    }

    public int compare(IContribution contr1, IContribution contr2)
    {
        String str1 =  ContributionTools.getCASEvaluatableNonEmptyLastLine(contr1);
        String str2 =  ContributionTools.getCASEvaluatableNonEmptyLastLine(contr2);
        return compareStrings(str1,str2);
    }
    
    public int compareStrings(String str1, String str2){
    	// Equations are not handled here and go straight to string order.
    	if (str1.contains("=") || str2.contains("=")){
    		return str1.compareTo(str2);
    	}
    	
    	String res = "ERROR";
    	try
    	{	
            	// For example, "2(x+1)" and "2x+2" give "true", while "x" and "2x" do not.
            	res = casEngine.eval("solve(" + str1 + "=" + str2 +"," + myVar + ")");

            if (res != null && res.toUpperCase().equals("TRUE")){
                return 0; // the two expressions are equal
            }
            else
            {
                // these two are not equal.  what is the correct order for them to go?
                // we will use string comparison for now, in lieu of graphical comparison,
                // which may be impossible.
                return str1.compareTo(str2);
            }
        }
        catch (TIMathException ex)
        {
           LOGGER.log(Level.SEVERE, "Did not evaluate cleanly", ex);
        }
        return str1.compareTo(str2);
	}
    
}
