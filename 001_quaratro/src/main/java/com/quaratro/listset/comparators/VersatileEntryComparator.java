package com.quaratro.listset.comparators;

import com.quaratro.listset.VersatileRow;

import java.util.Comparator;

/**
 * A class that implements Comparator<Object> for sorting VersatileRows numerically
 * by one column, falling back to string comparison when both values are zero.
 */
public class VersatileEntryComparator implements Comparator<Object>
{
    // ////// CONSTANTS/VARIABLES/INITIALIZATIONS //////

    private int column;

    // /////// LET THE GAMES BEGIN (CONSTRUCTORS) ///////
    public VersatileEntryComparator (int columnToBeSorted)
    {
        column = columnToBeSorted;
    } // ends constructor

    @Override
    public int compare (Object e1, Object e2)
    {
        // numeric comparison
        Double x = (((VersatileRow) e1).getNumericValue (column)).doubleValue ();
        Double y = (((VersatileRow) e2).getNumericValue (column)).doubleValue ();

        // if both are non numeric than compare non numerically
        if (x.doubleValue () == 0 && y.doubleValue () == 0)
            return charCompare (e1, e2);
        // Reached when at least one value is nonzero. Double.compareTo puts NaN last and -0.0
        // before 0.0.
        return x.compareTo (y);
    } // end compare (Object e1, Object e2)

    // ////// CHARACTER COMPARISON METHOD //////

    private int charCompare (Object e1, Object e2)
    {
        // String comparison
        String x = (((VersatileRow) e1).getStringValue (column));
        String y = (((VersatileRow) e2).getStringValue (column));

        // A null string from either row throws NullPointerException.
        return x.compareTo (y);
    } // end charCompare(Object, Object)

} // ends class
