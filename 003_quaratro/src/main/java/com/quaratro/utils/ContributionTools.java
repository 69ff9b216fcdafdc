/*
 * Static helpers that pull values out of contribution strings written in wrapper forms such as
 * text("..."), choice(n) and expr(...), and that read point coordinates. The regex form of
 * stripWrapper returns group 1 of a whole-string match or null. The prefix form strips a literal
 * opening and closing and returns the input unchanged when the prefix is absent. The text helpers
 * build on the prefix form, which splits off lines and trims trailing newlines, and
 * getCASEvaluatableNonEmptyLastLine then removes equation-box markup.
 */
package com.quaratro.utils;

import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContributionTools {

	/**
	 * The \A and \Z anchors tie each pattern to the whole string. The choice group may be empty,
	 * as in choice().
	 */
	public static final Pattern CHOICE_PATTERN = Pattern.compile("\\Achoice\\(([\\d]*)\\)\\Z");
	/**
	 * The greedy group keeps inner quotes, so text("a"b") yields a"b.
	 */
	public static final Pattern TEXT_PATTERN = Pattern.compile("\\Atext\\(\\\"(.*)\\\"\\)\\Z");
	
	public static final Pattern EXPR_PATTERN = Pattern.compile("\\Aexpr\\((.*)\\)\\Z");
	public static final Pattern CHOICES_PATTERN = Pattern.compile("\\Achoices\\((.*)\\)\\Z");
	public static final Pattern LIST_PATTERN = Pattern.compile("\\Alist\\((.*)\\)\\Z");
	public static final Pattern COLUMN_PATTERN = Pattern.compile("\\Acolumn\\((.*)\\)\\Z");
	public static final Pattern POINT_PATTERN = Pattern.compile("\\Apoint\\((.*)\\)\\Z");
	
  /**
   * Either ASCII hyphen or U+2212 is accepted as the minus sign, and one optional whitespace may
   * follow the comma. find() takes the first pair anywhere in the string, so "(−3.5, 2)" gives
   * -3.5 and 2.0.
   */
  public static final Pattern COORD_GETTER_PATTERN = Pattern.compile( "([\\u2212\\-]?[\\d\\.]+),\\s?([\\u2212\\-]?[\\d\\.]+)");
  public static double[] get2dCoords(String coordStr){
  	double[] retVal = new double[2];
      Matcher m = COORD_GETTER_PATTERN.matcher(coordStr);
      String x,y;
      if(m.find()){
      	// the pattern accepts the unicode minus sign, which parseDouble does not
      	x=m.group(1).replace('\u2212', '-');
      	y=m.group(2).replace('\u2212', '-');
      	retVal[0] = Double.parseDouble(x);
      	retVal[1] = Double.parseDouble(y);
      }
      else {
      	// A string with no coordinate pair yields the origin.
      	retVal[0] = 0;
      	retVal[1] = 0;
      }
      return retVal;
  }   
	
	/**
	 * matches() requires the whole string to fit, and a mismatch returns null, so callers must
	 * handle null.
	 */
	public static String stripWrapper(String str, Pattern pat) {
		String retStr = null;
		Matcher mat = pat.matcher(str);
		if (mat.matches()) {
			retStr = mat.group(1);
		}
		return retStr;
	}

	public static String getStrippedValue(IContribution item, Pattern pat) {
		return stripWrapper(item.getValue(), pat);
	}
	
	public static String getLastLine(IContribution cont){
		String retStr = null;
		Vector<String> listOfLines = getLines(cont);
		if(listOfLines != null && listOfLines.size() != 0){
			retStr = listOfLines.lastElement();
		}
		return retStr;
	}

	public static Vector<String> getLines(IContribution cont){
		String textValue=stripWrapper(cont, "text(\"");
		Vector<String> retVector = new Vector<String>();
		// For text("") the stripped value is empty, so the result is an empty vector rather than
		// one empty line.
		if(textValue.length() == 0) {
			return retVector;
		}
		int x,y;
		x = -1;
		// x holds the previous newline index, starting at -1. "a\nb\n" gives "a", "b" and a
		// trailing "".
		y = textValue.indexOf('\n');
		while(!(y == -1)){
			retVector.add(textValue.substring(x+1,y));
			x=y;
			y = textValue.indexOf('\n',y+1);
		}
		retVector.add(textValue.substring(x+1,textValue.length()));
		return retVector;
	}

	 public static String stripWrapper(IContribution cont, String wrapping){
	       //strip wrapping of form <wrapping>value) or, for a quoted wrapping, <wrapping>value")
	       String retryTxt = cont.getValue();
	       // A quoted wrapping such as text(" needs the closing "), and an unquoted one needs only
	       // ).
	       String endStr = wrapping.endsWith("\"") ? "\")" : ")";
	       // A value no longer than the wrapping is returned unchanged.
	       if(retryTxt.startsWith(wrapping) && retryTxt.length()>wrapping.length()){
	    	   retryTxt = retryTxt.substring(wrapping.length()); 
	    	   if(retryTxt.endsWith(endStr)&&retryTxt.length()>=endStr.length()) {
	    		   retryTxt=retryTxt.substring(0,retryTxt.length()-endStr.length());
	    	   }
	       }
	       return retryTxt;
	}

	public static String getLastNonEmptyLineIfAny(IContribution cont) {
	       String retryTxt = stripWrapper(cont, "text(\"");
	       String retStr;
	       // Trailing newlines are cut off one at a time. "a\nb\n\n" shrinks to "a\nb" and returns
	       // "b". A newline at index 0 is not treated as a break, so "\nb" is returned whole.
	       int x = retryTxt.lastIndexOf('\n');
	       if(x>0){
	    	 while(x>0 && (x+1)>=retryTxt.length()) {
	    		retryTxt=retryTxt.substring(0,x);
	    		x=retryTxt.lastIndexOf('\n');
	        } 
	       }
	       if(x>0) retStr=retryTxt.substring(x+1);
	       else {
	    	   retStr=retryTxt;
	       }
	       return retStr;
	}

	public static String getCASEvaluatableNonEmptyLastLine(IContribution cont) {
		String nonEmptyStr = getLastNonEmptyLineIfAny(cont);
		String retStr = stripEquationBoxMarkup(nonEmptyStr);
		return retStr;
	}
	
	public static String stripEquationBoxMarkup(String str) {
		String retStr;
		if (str.startsWith(EQ_BOX_INITIAL) && str.endsWith(EQ_BOX_ENDING)) {
			retStr = str.substring(EQ_BOX_INITIAL.length(), str.length() - EQ_BOX_ENDING.length());
		} else {
			retStr = str;
		}
		return retStr;
	}
	
	/**
	 * These are compile-time constants, so declaring them after their use in
	 * stripEquationBoxMarkup does not matter.
	 */
	private static final String EQ_BOX_INITIAL = "\\0el {";
	private static final String EQ_BOX_ENDING = "}";

	 private String getLastNonEmptyLine2(IContribution cont) {
	       String retryTxt = cont.getValue();
	       String retStr="";
	       // Values that are not text contributions, or that are 9 characters or shorter, give an
	       // empty string.
	       if(retryTxt.startsWith("text(")){
	    	   if(retryTxt.length()>("text(").length()+4){
	    		 retryTxt = retryTxt.substring(("text(").length()+2,retryTxt.length()-2);
	    	     int x = retryTxt.lastIndexOf('\n');
	    	     if(x>0){
	    	    	 while(x>0 && (x+1)>=retryTxt.length()){
	    	    	  retryTxt=retryTxt.substring(0,x);
	    	    	  x=retryTxt.lastIndexOf('\n');
	    	    	 } 
	    	     }
	    	     if(x>0) retStr=retryTxt.substring(x+1);
	    	     else {
	    	    	 retStr=retryTxt;
	    	     }
	    	   }
	    	   else retStr = "";
	       }
	       else {
	    	 //not a text contribution
	         retStr = "";
	       }
	       return retStr;
	}

  
  
}
