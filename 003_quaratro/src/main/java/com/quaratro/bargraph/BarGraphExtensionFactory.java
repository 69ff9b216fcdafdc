/*
 * Creates `BarGraphExtension` instances for the host and supplies the title, description, display
 * name and icon, each looked up by string key. `canVisualize` reports which contribution formats
 * the bar graph can show.
 */
package com.quaratro.bargraph;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class BarGraphExtensionFactory implements IActivityExtensionFactory {

	public BarGraphExtensionFactory() {
	}

	public IActivityExtension getExtensionInstance() {
		return new BarGraphExtension();
	}

	public String getDescription() {
		return ProcessStrings.getString("bargraph.extension.description"); //$NON-NLS-1$
	}

	/**
	 * The size argument is not used, so the same icon is returned for any size.
	 */
	public Icon getIcon(int i) {
		return (ProcessResources.loadIcon(ProcessStrings.getString("bar.graph.icon.image.16"))); //$NON-NLS-1$
	}

	public String getTitle() {
		return ProcessStrings.getString("bargraph.extension.title"); //$NON-NLS-1$
	}
	
	public String getDisplayName() {
		return ProcessStrings.getString("extension.generic.barchart");  //$NON-NLS-1$
	}

	/**
	 * Reports the localized title so the factory displays by name wherever it is shown as text.
	 */
	public String toString() {
		return getTitle();
	}

	/**
	 * Get the capabilities of the extension for the given contribution formats.
	 * 
	 * @return the visualization characteristics for the first supported
	 *         ContributionFormat, or 0 if none is supported
	 */
	public int canVisualize(List<String> contributionFormats) {
		// Returns on the first format matching any prefix, so only that format decides the result.
		// For example, ["foo(", "point("] gives 5 from the point branch. An empty list, or one
		// matching nothing, gives 0.
		for (String contributionFormat : contributionFormats) {
			if (contributionFormat.startsWith("choice(")) {
				return 11;
			} else if (contributionFormat.startsWith("equation")) {
				return 11;
			} else if (contributionFormat.startsWith("expression")) {
				return 11;
			} else if (contributionFormat.startsWith("text")) {
				return 11;
			} else if (contributionFormat.startsWith("point")) {
				return 5;
			}else if (contributionFormat.startsWith("chemistry")) {
				return 11;
			}
		}
		return 0;
	}

	public FACTORY_MODE_TYPE getType() {
		return FACTORY_MODE_TYPE.GROUP;
	}


}// End of BarGraphExtensionFactory
