/*
 * Adapts a ClassListSetModel that holds rows for each participant into UserTuples for a graph.
 * getListSetFor looks up one participant's rows. getUserTuplesFor turns each of those rows into a
 * tuple of the wrapper's TupleGroup. In each tuple X and Y are NaN, and the numbered coordinates
 * "1" to "5" carry the row's numeric columns, together with a map of the row's string values.
 */
package com.quaratro.cartesian;

import com.quaratro.listset.ClassListSetModel;
import com.quaratro.listset.StudentListSetModel;
import com.quaratro.listset.VersatileRow;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.nav.host.gui.activities.TupleGroup;
import com.ti.eps.nav.host.gui.activities.UserTuple;

import java.util.HashMap;
import java.util.Vector;

//wrapper makes it easier to get UserTuples from arbitrary ListSets
public class TupleGroupListSetModelWrapper extends ClassListSetModel
{
        private static final long serialVersionUID = 1L;
	/**
	 * Every tuple built by getUserTuplesFor is attached to this group.
	 */
	private TupleGroup tupleGroup;

	public TupleGroupListSetModelWrapper(int colCountArg, HashMap<Integer, Integer> colPointMap, TupleGroup myTupGpArg)
        {
            super(colCountArg, colPointMap);
            tupleGroup = myTupGpArg;
        }
	
        /**
        * @return UserTuple[] for all contributions from a participant
        */
        public UserTuple[] getUserTuplesFor(IParticipant p)
        {
            // A participant with no stored rows yields an empty vector, so the result is then an
            // empty array, not null.
            Vector<VersatileRow> contents = getListSetFor(p);
            UserTuple[] retArray = new UserTuple[contents.size()];
            int retIncr = 0;

            //this version has two columns: 1, 2 for some reason, but the grspace indexes them as 0 and 1
            for (VersatileRow versatileRow : contents)
            {

                Double[] row = versatileRow.getNumericValues();
                double[] cartesianRow = new double[5];
                
                // Row index 0 is skipped, so column i of the row lands in slot i-1. Example: a row
                // of length 3 puts row[1] and row[2] in slots 0 and 1, and the next loop fills
                // slots 2 to 4 with NaN.
                for (int i = 1; i < row.length; i++)
                    cartesianRow[i-1]=row[i];
                for (int i = row.length-1; i < 5; i++)
                    cartesianRow[i]=Double.NaN;
                
		// X and Y stay NaN here; the row's data is carried only by the coordinates named "1" to
		// "5".
		final UserTuple.Coordinate[] coordinateArray = new UserTuple.Coordinate[] 
		{
                        new UserTuple.Coordinate("X", new DoubleMathNumber(Double.NaN)),
                        new UserTuple.Coordinate("Y", new DoubleMathNumber(Double.NaN)),
                        new UserTuple.Coordinate("1", new DoubleMathNumber(cartesianRow[0])),
                        new UserTuple.Coordinate("2", new DoubleMathNumber(cartesianRow[1])),
                        new UserTuple.Coordinate("3", new DoubleMathNumber(cartesianRow[2])),
                        new UserTuple.Coordinate("4", new DoubleMathNumber(cartesianRow[3])),
                        new UserTuple.Coordinate("5", new DoubleMathNumber(cartesianRow[4]))
                };
                retArray[retIncr] = new UserTuple(p, tupleGroup, coordinateArray);
                //string values of the row, keyed by column number
                HashMap<String, Object> StrTupMap = new HashMap<String, Object>();
                // Keys are the column numbers as text, starting at "1", which matches the names of
                // the numbered coordinates.
                for (int i = 1; i < row.length; i++)
                    StrTupMap.put(String.valueOf(i), versatileRow.getStringValue(i));
                retArray[retIncr].setStringMap(StrTupMap);
                retIncr++;
            }

            return retArray;
        }


	public Vector<VersatileRow> getListSetFor(IParticipant p)
	{

            //Goes from StudentListSetModel to Vector<VersatileRow>, not null.
            StudentListSetModel StlSetMod = classData.get(p);
            if (StlSetMod == null)
                return new Vector<VersatileRow>();
            else
                return StlSetMod.getAllRows();
	}

}
