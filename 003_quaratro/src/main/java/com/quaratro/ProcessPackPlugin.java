/*
 * Plugin entry point whose init method registers ten activity extension factories with the
 * NspireJDK host, one new instance of each, so the host can create the matching activity
 * extensions.
 */
package com.quaratro;

import com.quaratro.bargraph.BarGraphExtensionFactory;
import com.quaratro.bargraph.MrBarGraphExtensionFactory;
import com.quaratro.cartesian.CartesianGrapherExtensionFactory;
import com.quaratro.cartesian.TiledGrapherExtensionFactory;
import com.quaratro.listset.ListSetBarGraphExensionFactory;
import com.quaratro.listset.ListSetExtensionFactory;
import com.quaratro.showyourwork.ShowYourWorkFactory;
import com.quaratro.table.MrTableExtensionFactory;
import com.quaratro.table.PointSpecificTableExtensionFactory;
import com.quaratro.table.TableExtensionFactory;
import com.ti.education.nspirejdk.IPlugIn;
import com.ti.education.nspirejdk.NspireJDK;

public class ProcessPackPlugin implements IPlugIn {

    /**
     * Registration order follows the call order below. Nothing guards against init running twice,
     * so a second call hands the host ten more new factory instances.
     */
    public void init() {
    	NspireJDK.registerActivityExtension(new BarGraphExtensionFactory());
    	NspireJDK.registerActivityExtension(new MrBarGraphExtensionFactory());
    	NspireJDK.registerActivityExtension(new TableExtensionFactory());
    	NspireJDK.registerActivityExtension(new MrTableExtensionFactory());
    	NspireJDK.registerActivityExtension(new CartesianGrapherExtensionFactory());
        NspireJDK.registerActivityExtension(new ShowYourWorkFactory());
    	NspireJDK.registerActivityExtension(new ListSetExtensionFactory());
    	NspireJDK.registerActivityExtension(new ListSetBarGraphExensionFactory());
    	NspireJDK.registerActivityExtension(new PointSpecificTableExtensionFactory());
    	NspireJDK.registerActivityExtension(new TiledGrapherExtensionFactory());
    }
    
}
