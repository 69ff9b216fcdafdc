package com.quaratro.listset;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.math.TIMathException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps each cell both as text (fallBacks) and as a number (myValues). Every setter updates both,
 * so the two arrays stay the same length and in step.
 */
public class VersatileRow extends ListSetRow {
	private static final Logger LOG = Logger.getLogger(VersatileRow.class.getName());

	private String[] fallBacks;
	private int[] heights; // how big do we need each string to resolve?
	private int correctHeight = 0; // maximum height encountered in the heights array.
	public String[] getStringValues()
	{
		return this.fallBacks;
	}
	
	public String getStringValue(int index) {
		return fallBacks[index];
	}
	public VersatileRow(Double[] values) {
		super(values);
		// The given array is kept, not copied. Null entries in it are replaced with 0.0 by
		// updateStringsFromNumerics.
		heights = new int[values.length];
		updateStringsFromNumerics();
	}
	
	public void setNumericValues(Double[] values) {
		myValues = values;
		updateStringsFromNumerics();
	}
	
	// construct from string
	public VersatileRow(String[] string) {
		// The given string array is kept too, and its null entries are replaced with "" in place.
		// myValues is assigned only at the end of updateNumericsFromStrings.
		fallBacks = string;
		heights = new int[string.length];
		updateNumericsFromStrings();
	}
	
	public void setStringValues(String[] string) {
		fallBacks= string;
		updateNumericsFromStrings();
	}
	
	// update from numeric (called when myValues from Super gets old)
	private void updateStringsFromNumerics() {
		fallBacks = new String[myValues.length];
		for (int i = 0; i < myValues.length; i++) {
			if (myValues[i] == null) 
				myValues[i] = new Double(0.0);
			// Example: 3 becomes "3.0".
			fallBacks[i] = Double.toString(myValues[i].doubleValue());
		}
	}
	
	/**
	 * Ends by calling the base setNumericValues directly, because the override here would rebuild
	 * the strings from the numbers and overwrite the entered text.
	 */
	private void updateNumericsFromStrings() {
		Double[] newValues  = new Double[fallBacks.length];
		for (int i = 0; i < fallBacks.length; i++) {
			
			if (fallBacks[i] == null)
				fallBacks[i] = ""; //$NON-NLS$
			
			String fallback = fallBacks[i];
			
			// "_" becomes NaN, and the cell text keeps the underscore.
			if (fallback != null && fallback.equals("_"))  { //$NON-NLS$
			    //the underscore marks an unknown number, either because it is hidden or it 
			    //never existed due to the fact that we needed to resize  matrix or list to match another one
				newValues[i] = new Double(Double.NaN);
				
			}
			else {
			//test if its a long            
            try
            {
            	//this handles the case of the list entries being long integers
            	//do nothing if it was a long, otherwise, call for approx and fallback
                Long.parseLong(fallback);
            }
            catch (Exception e)
            {
                // Only text that does not parse as a long goes through the math engine's approx.
                // Example: "12" skips the engine and becomes 12.0. The engine's minus sign and
                // exponent character are mapped to ASCII so Double.valueOf can read the result.
                try {
                	
                	//figure out what we ought to do with this string, it did not parse as a long   
                	fallback = NspireJDK.getMathEngine().eval("approx("+fallback+")"); //$NON-NLS$
                	
                	//fix up unicode weirdness that come back from the math expression
         			if (fallback != null) {
        				//convert the minus
        				fallback = fallback.replace('\u2212','-');
        				
        				//convert the scientific notation
        				fallback = fallback.replace('\uF000','E');
        			}
                } catch (TIMathException te) {
                    LOG.log(Level.WARNING, te.getMessage());
                }
            }
            // Only the local copy was rewritten, so fallBacks keeps the text as entered. If the
            // engine returned null, this slot stays null. Text Double.valueOf cannot read becomes
            // 0.0.
            if (fallback != null)
			{
				try
				{
					newValues[i] = Double.valueOf(fallback);
				}
				catch (java.lang.NumberFormatException nfe)
				{
					LOG.log(Level.FINER, "ERROR ON doing Double.valueOf() for " + fallback + ".  Setting to zero");
					
					// so numeric doesn't have an "ERROR" state, default to zero 
					newValues[i] = new Double(0.0);
				}
			}
			}
		}
		
		// set the new numeric values over top
		super.setNumericValues(newValues);
	} 
	
	// this method sets the value to some numeric and updates the string
	public void set(int index, Double value) {
		// value must not be null, because its text form is stored alongside it. Example: 2.5
		// stores "2.5".
		if (index < 0 || index >= myValues.length) {
			// index out of range: ignored
		} else {
			myValues[index] = value;
			fallBacks[index] = value.toString();
		}
	}
	
	/**
	 * Same parsing as updateNumericsFromStrings for one cell: null becomes "", "_" becomes NaN,
	 * and the entered text is kept as the cell's string.
	 */
	public void set(int index, String string) {
		
	    if (string == null) {
	        string = ""; 
	    }
		
			if (index < 0 || index >= fallBacks.length) {
				// index out of range: ignored
			} else {
				
				fallBacks[index] = string;
				
				if (string != null && string.equals("_"))  { //$NON-NLS$
				    //the underscore marks an unknown number, either because it is hidden or it
		            //never existed due to the fact that we needed to resize  matrix or list to match another one
					myValues[index] = Double.NaN;
				}
				else {
				    
				//test if its a long            
                try
                {
                	//this handles the case of the list entries being long integers
                	//do nothing if it was a long, otherwise, call for approx and fallback
                    Long.parseLong(string);
                }
                catch (Exception e)
                {
                    try {
                    	
                    	//figure out what we ought to do with this string, it did not parse as a long   
                    	string = NspireJDK.getMathEngine().eval("approx("+string+")"); //$NON-NLS$
                    	
                    	//fix up unicode weirdness that come back from the math expression
             			if (string != null) {
            				//convert the minus
            				string = string.replace('\u2212','-');
            				
            				//convert the scientific notation
            				string = string.replace('\uF000','E');
            			}
                    } catch (TIMathException te) {
                        LOG.log(Level.WARNING, te.getMessage());
                    }
                }
                if (string != null)
    			{
    				try
    				{
    					myValues[index] = Double.valueOf(string);
    				}
    				catch (java.lang.NumberFormatException nfe)
    				{
    					LOG.log(Level.FINER, "ERROR!  STRING IS "+string+". Assigning value of 0");
    					
    					// so numeric doesn't have an "ERROR" state, default to zero 
    					myValues[index] = new Double(0.0);
    				}
    			}
				}	
			}
	}
	
	/*
	 * Records the height needed for the cell at index and, if it changed,
	 * updates the correct height so that the text will not be cut off 
	 */
	public void setHeightFor(int index, int hValue){
	    // The maximum is recomputed only when a height actually changes. index must be below the
	    // cell count, since heights has one entry per cell.
	    if(heights[index] == hValue){
	        return;
	    }
	    else{
	        heights[index] = hValue;
	        this.correctHeight = this.calcCorrectHeight();
	    }
	}
	
	//Gets the correct height for this row, the max of the heights array
	public int getCorrectHeight(){
	    return this.correctHeight;
	}
	
	//Calculates the correct height 
	public int calcCorrectHeight(){
	    int maxHeight = 0;
            
	    for(int h: heights) {
	        if(h > maxHeight){
	            maxHeight = h;
	        }
	    }
        
	    return maxHeight;

	}
}
