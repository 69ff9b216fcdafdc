/*
 * Supplies the platform with point-table extensions and the texts and icon that describe them;
 * canVisualize scores a list of class names, returning 8 if any starts with "point" and 0
 * otherwise, including for an empty list.
 */
package com.quaratro.table;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class PointSpecificTableExtensionFactory implements IActivityExtensionFactory {

	public IActivityExtension getExtensionInstance() {
		// Each call builds a new extension, so no state is shared between instances.
		return(new PointSpecificTableExtension());
	}

	public FACTORY_MODE_TYPE getType() {
		return FACTORY_MODE_TYPE.GROUP;
	}

	public int canVisualize(List<String> classNames) {
		int retVal = 0;
		for (String s: classNames) {
			if (s.startsWith("point")) { //$NON-NLS-1$
				retVal = 8; // this classes can visualize requests with point contributions
				// Later names cannot change the result, so the scan stops at the first match.
				break;
			}
		}

		return retVal;
	}

	public String getTitle()
	{
		// Title, description and toString all give the same localized text.
		return getDescription();
	}

	public String getDescription() {
		return(ProcessStrings.getString("point.table.extension")); //$NON-NLS-1$
	}

	public String getDisplayName() {
		return(ProcessStrings.getString("extension.generic.table")); //$NON-NLS-1$
	}

	public Icon getIcon(int size) {
		return(ProcessResources.loadIcon(ProcessStrings.getString("table.icon.image.16"))); //$NON-NLS-1$
	}

	// Match content type with description that appears in the menu
	public String toString() {
		return(getDescription());
	}
}
