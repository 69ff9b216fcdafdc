package com.quaratro.cartesian;

import com.quaratro.listset.ActivePairedListModel;
import com.quaratro.listset.VersatileRow;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.nav.host.gui.activities.TupleGroup;
import com.ti.eps.nav.host.gui.activities.UserTuple;

import java.util.HashMap;
import java.util.Vector;

/**
 * Maps two columns to Cartesian graph These are the contributions that go to the
 * grapher
 */
public class UserTupleContributionModel extends ActivePairedListModel
{
        private static final long serialVersionUID = 1L;

        private String indepV = "X";
        private String depV = "Y";

	/**
	 * Column indexes start at 1, as VersatileRow numbers them. By default x is read from column 1
	 * and y from column 2.
	 */
	private int indColInd = 1;
	private int depColInd = 2;
	
	private TupleGroup tupleGroup;


        protected boolean columnOneAsIndex = false;

        /**
         * Set/reset the value of columnOneAsIndex. We haven to make the column
         * into the index when the data is received by calling makeColumnIntoIndex
         *
         * @param zColumnOneAsIndex
         */
        public void setColumnOneAsIndex(boolean zColumnOneAsIndex)
        {
            this.columnOneAsIndex = zColumnOneAsIndex;
        }

        public boolean getColumnOneAsIndex()
        {
            return columnOneAsIndex;
        }

        public UserTupleContributionModel(HashMap<Integer, Integer> colPtMap,
                        TupleGroup tupleGroup, String ivArg, String dvArg)
        {
            super(colPtMap);
            // With fewer than two column mappings, x and y are both read from column 2.
            if (colPtMap.size()<2)
            {
                indColInd = 2;
            }
            this.tupleGroup = tupleGroup;
            this.indepV = ivArg;
            this.depV = dvArg;
        }

        /**
         * @return UserTuple[] for all contributions from a participant
         */
        public UserTuple[] getUserTuplesFor(IParticipant p)
        {
            Vector<VersatileRow> contents = getListSetFor(p);
            UserTuple[] retArray = new UserTuple[contents.size()];
            int retIncr = 0;

            //this version has two columns: 1, 2 for some reason, but the grspace indexes them as 0 and 1
            for (VersatileRow versatileRow : contents)
            {
                // The values go under the names indepV and depV, and the numbered coordinates are
                // NaN. This keeps the same seven-coordinate layout that
                // TupleGroupListSetModelWrapper produces with the roles swapped.
                final UserTuple.Coordinate[] coordinateArray = new UserTuple.Coordinate[]
                    {
                            new UserTuple.Coordinate(indepV, new DoubleMathNumber(versatileRow.getNumericValue(indColInd))),
                            new UserTuple.Coordinate(depV, new DoubleMathNumber(versatileRow.getNumericValue(depColInd))),
                            new UserTuple.Coordinate("1", new DoubleMathNumber(Double.NaN)),
                            new UserTuple.Coordinate("2", new DoubleMathNumber(Double.NaN)),
                            new UserTuple.Coordinate("3", new DoubleMathNumber(Double.NaN)),
                            new UserTuple.Coordinate("4", new DoubleMathNumber(Double.NaN)),
                            new UserTuple.Coordinate("5", new DoubleMathNumber(Double.NaN))
                    };
                retArray[retIncr] = new UserTuple(p, tupleGroup, coordinateArray);
                retIncr++;
            }

            return retArray;
        }

    //this is here to deal with the issue of dealing with "invalid" data in the case of single columned data
    //for example: columnOneAsIndex option where we add a column and increment a counter and put that into the first column
    @Override
    public void handleContribution(IContribution ic)
    {
        super.handleContribution(ic);
        // This runs after the superclass has handled the contribution, so the conversion applies
        // to the participant's data including the rows just received.
        if (columnOneAsIndex)
            classData.get(ic.getParticipant()).makeColumnIntoIndex(1);
    }

}
