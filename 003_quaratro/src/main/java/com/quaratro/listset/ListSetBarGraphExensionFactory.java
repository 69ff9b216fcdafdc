/*
 * Offers the list-set bar graph extension: it scores 5 when any string starts with "column" or
 * "list" and 0 otherwise, and creates a new extension on each request. Description, title and
 * toString share one localized string, and the icon always loads the 16-size image whatever
 * dimension is asked for.
 */
package com.quaratro.listset;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class ListSetBarGraphExensionFactory implements IActivityExtensionFactory {

	public int canVisualize(List<String> strings) {
		for (String s : strings) {
			// The first matching string returns 5 at once; an empty list scores 0.
			if (s.startsWith("column") || s.startsWith("list")) {
				return 5;
			}
		}
		return 0;
	}

	public IActivityExtension getExtensionInstance() {
		return new ListSetBarGraphExtension();
	}

	public FACTORY_MODE_TYPE getType() {
		return FACTORY_MODE_TYPE.GROUP;
	}

	public String getDescription() {
		return ProcessStrings.getString("list.set.bar.graph.extension");
	}

	public Icon getIcon(int dimension) {
		return ProcessResources.loadIcon(ProcessStrings.getString("bar.graph.icon.image.16"));
	}

	public String getTitle() {
		return getDescription();
	}
	
	public String toString() {
		return getDescription();
	}

	public String getDisplayName() {
		return ProcessStrings.getString("extension.generic.barchart");
	}

}
