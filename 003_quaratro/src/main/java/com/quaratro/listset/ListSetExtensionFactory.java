package com.quaratro.listset;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

/**
 * Extension factory that creates list set table extensions for list and column data
 */
public class ListSetExtensionFactory implements IActivityExtensionFactory {
    public ListSetExtensionFactory() {
	}

	public IActivityExtension getExtensionInstance() {
		return new ListSetExtension();
	}
	
	public String getDescription() {
		return ProcessStrings.getString("listset.description");
	}
		
	/**
	 * The size argument is ignored, and the 16-pixel icon is always returned.
	 */
	public Icon getIcon(int size) {
		return ProcessResources.loadIcon(ProcessStrings.getString("table.icon.image.16"));
	}
	
	public String getTitle() {
		return ProcessStrings.getString("listset.description");
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
	
	public int canVisualize(List<String> contributionFormats) {
		// use this extension if the format string shows a list or column of data
        for (String nextFormat : contributionFormats) {
            // Returns 11 as soon as any single format is a list or column, even if the other
            // formats are not.
            if (nextFormat.startsWith("column") || nextFormat.startsWith("list")) {
            	return 11;
            }
        }

		// don't show up for any other request
		return 0;
	}
	
	public FACTORY_MODE_TYPE getType() {
		return IActivityExtensionFactory.FACTORY_MODE_TYPE.GROUP;
	}

	public String getDisplayName() {
		return ProcessStrings.getString("extension.generic.table");
	}
}
