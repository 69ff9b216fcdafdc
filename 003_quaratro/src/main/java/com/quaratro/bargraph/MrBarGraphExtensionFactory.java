/*
 * Registers the multiple-response bar graph with the activity framework by creating
 * MrBarGraphExtension instances, claiming response types that begin with "choices", and giving
 * display text and an icon from ProcessStrings resource keys.
 */
package com.quaratro.bargraph;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class MrBarGraphExtensionFactory implements IActivityExtensionFactory {

	@Override
	public IActivityExtension getExtensionInstance() {
		return new MrBarGraphExtension();
	}
	
	/**
	 * Returns 11 at the first response type that starts with "choices"; an empty list or a list
	 * with no such type gives 0.
	 */
	public int canVisualize(List<String> responseTypes) {
		for(String iter : responseTypes) {

			//categories - use them!
			if(iter.startsWith("choices"))
				return 11;
		}
		return 0;		
	}

	public FACTORY_MODE_TYPE getType() {
		return IActivityExtensionFactory.FACTORY_MODE_TYPE.GROUP;
	}

	public String getDescription() {
		return ProcessStrings.getString("multiple.response.bargraph.descriptor");
	}

	public String getDisplayName() {
		return ProcessStrings.getString("extension.generic.barchart");
	}

	/**
	 * Loads the same icon key whatever size is requested.
	 */
	public Icon getIcon(int size) {
		return ProcessResources.loadIcon(ProcessStrings.getString("bar.graph.icon.image.16"));
	}

	public String getTitle() {
		return ProcessStrings.getString("multiple.response.bargraph.descriptor");
	}
	
	@Override
    public String toString() {
		return ProcessStrings.getString("multiple.response.bargraph.descriptor");
    }
}
