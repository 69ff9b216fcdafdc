/*
 * Selects the user data tuples that are currently shown or selected in a GraphSpace. The
 * constructor stores the graph space and tuple key, then resolves the TupleGroup with that key
 * among the activity's data sets. getUserData reads the activity's user data again on each call.
 * It keeps only UserTuple entries that pass the selection manager's showing-or-selected test.
 */
package com.quaratro.cartesian;

import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.TupleGroup;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.customComponent.TupleGroupSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WholeTupleGroupSelector extends TupleGroupSelector {
    private static final Logger LOGGER = Logger.getLogger( WholeTupleGroupSelector.class.getName( ) );
    private GraphSpace myGrSpace;
    private String myTupKey;
    private TupleGroup myTupGp;
    public WholeTupleGroupSelector(GraphSpace grspaceArg, String tupleKey)
    {
      super(grspaceArg, tupleKey);
      myGrSpace = grspaceArg;
      myTupKey = tupleKey;
      // Must run after the fields are assigned, since it reads myGrSpace and myTupKey.
      setupTupGp();
    }
    private void setupTupGp()
    {
      //find the TupleGroup whose key matches (the last match wins)
      TupleGroup[] TupGpArray = myGrSpace.getActivityData().getDataSets();
      myTupGp = null;
      for(TupleGroup tup : TupGpArray)
          if (tup.getKey().equals(myTupKey))
              myTupGp = tup;
      // If no data set has the key, myTupGp stays null and only a FINER log entry records it.
      if (myTupGp == null)
          LOGGER.log(Level.FINER, "!!!There was no key match with "+myTupKey);
    }
    @Override
    public List<UserData> getUserData() {
            List<UserData> indeptTupLs = new ArrayList<UserData>();
            // The activity's user data is cast through a raw List so that it can be read as
            // List<UserData>; entries that are not tuples are dropped below.
            List<UserData> tupleGpDat = (List<UserData>) (List) myGrSpace.getActivityData().getUserData();
            for(UserData ud : tupleGpDat)
            {
                if(ud instanceof UserTuple)
                {
                    // only tuples that are showing or selected in the graph
                    if (ud.isShowingOrSelected(myGrSpace.getSelectionManager()))
                        indeptTupLs.add(ud);
                }
            }
            return indeptTupLs;
        }
}
