package com.quaratro.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a class of various utility methods used to support use of
 * the CAS (Computer Algebra System) eval() method to determine value of
 * proposed expressions.
 */
public class CASutils {

    private static final Logger LOGGER = Logger.getLogger(CASutils.class.getName());


    /**
     * Appends ")" until closing parens equal opening ones; surplus closing parens are left as they
     * are. For example, "(a(b" becomes "(a(b))".
     */
    public String closeAnyOpenParens(String str) {
        String trailer = ")";
        String s = str;
        int numLPs = 0;
        int numRPs = 0;
        numLPs = occurs("(", s);
        numRPs = occurs(")", s);
        while (numRPs < numLPs) {
            s += trailer;
            numRPs++;
        }
        return s;
    }


    /**
     * Counts number of occurrences of smallstring within string.
     */
    public int occurs(String smallstring, String str) {
        // A match may overlap the previous one because the search restarts one character after
        // each hit: "aa" occurs 2 times in "aaa".
        int count = 0;
        int i = 0;
        i = str.indexOf(smallstring);
        while (i != -1) {
            count++;
            i = str.indexOf(smallstring, i + 1);
        }
        return count;
    }


    /**
     * Wraps every x, y or z of either case in parentheses and upper-cases it, so "2x" becomes
     * "2(X)"; letters inside words are wrapped too.
     */
    public String putParensAroundX(String s) {
        String retStr = "";
        char[] myChars= s.toCharArray();
        for(int z=0; z<myChars.length; z++ ){
        	String nextChar = Character.toString(myChars[z]);
        	if(nextChar.equals("x") || nextChar.equals("X")) retStr = retStr + "(X)";
        	else {
        		if(nextChar.equals("y") || nextChar.equals("Y")) retStr = retStr + "(Y)";
        		else {
        			if(nextChar.equals("z") || nextChar.equals("Z")) retStr = retStr + "(Z)";
        			else retStr = retStr + nextChar; 
        		}
        	}
        }
        return retStr;
    }

    
    public String prepForCasEval(String s){
        s = closeAnyOpenParens(s);
        s = putParensAroundX(s);    	
        return s;
    }


    /**
     * Returns the whole string as one element if it has a + or - outside parentheses; otherwise
     * splits it before each '(' after the first character. For example, "3(a+b)(c)" gives "3",
     * "(a+b)", "(c)". An empty string throws at charAt(0).
     */
    public String[] getFactors(String s){
        	int i,k,parens,topLevelPlusPlaces;
        	//first try to detect whether the string is single top level product,
        	//else if not try to break into top level factors
        	int endSub = 0;
        	s = closeAnyOpenParens(s);
            parens = 0;
            topLevelPlusPlaces = 1;
            if(s.charAt(0) == "(".charAt(0)){
            	parens++;
            	endSub = 0;
            }
            else{
            	parens = 0;
            	endSub = 1;
            }
            for(i=1 ; i<s.length() ; i++){
            	// endSub is 1 only outside parentheses, so only top-level signs are counted; a
            	// sign at index 0 is skipped.
            	if((endSub == 1) && (((s.charAt(i) == "+".charAt(0)) || (s.charAt(i) == "-".charAt(0)))))topLevelPlusPlaces++;
            	if(s.charAt(i) == "(".charAt(0)) {
            		endSub = 0;
            		parens++;
            	} 
            	if(s.charAt(i) == ")".charAt(0)) {
            		parens--;
            		if(parens == 0) endSub = 1;
            		if(parens < 0)LOGGER.log(Level.FINER,"PARENS COUNT GOT NEGATIVE!");
            	}
            }
            if(topLevelPlusPlaces > 1){
            	String myArr[] = new String[1];
            	myArr[0] = s;
            	return myArr;
            }
        	parens=0;
        	// One array slot for each '(' after index 0, nested ones included, plus one for the
        	// leading part.
        	for(i=1; i<s.length(); i++){
            	if(s.charAt(i) == "(".charAt(0)) parens++;
        	}
        	String[] retArr = new String[parens+1];
        	parens=0;
        	i=1;
        	k=0;
        	while( i<s.length()) {
        	if(s.charAt(i) == "(".charAt(0)){
        		//collect the consecutive substrings, each starting at a paren
        		retArr[parens] = s.substring(k,i);
        		parens++;
        		k=i;
        	}
        	i++;
        	}
        	retArr[parens] = s.substring(k,i);
        	return retArr;
    }

}
