/*
 * Registers the multiple-response bar graph: it scores how well it can show a list of rich-text
 * values, creates MrBarGraphExtension instances and supplies its strings and icon through resource
 * lookups. Two factories are equal when their description strings and mode types match.
 */
package com.quaratro.bargraph;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class MrBarGraphExtensionFactory implements IActivityExtensionFactory {
	private final static int RELEVANCE_VALUE = 4;
	
	/**
	 * Returns 11 at the first entry starting with "choices", and 0 otherwise, including for an
	 * empty list; ["x", "choices(1)"] gives 11.
	 */
	public int canVisualize(List<String> aRichTextList) {
		for (String rt : aRichTextList) {
			if (rt.startsWith("choices")) {
				return 11;
			}
		}
		return 0;
	}

	@Override
	public IActivityExtension getExtensionInstance() {
		return new MrBarGraphExtension();
	}

	public FACTORY_MODE_TYPE getType() {
		return FACTORY_MODE_TYPE.GROUP;
	}
	
	public String getDescription() {
		return ProcessStrings.getString("multiple.response.bargraph.descriptor");
	}

	public Icon getIcon(int iconSize) {
		// iconSize is ignored; the icon always comes from the 16 key.
		return ProcessResources.loadIcon(ProcessStrings.getString("bar.graph.icon.image.16"));
	}

	public String getTitle() {
		return ProcessStrings.getString("multiple.response.bargraph.descriptor");
	}

	@Override
	public String toString() {
		return ProcessStrings.getString("multiple.response.bargraph.descriptor");
	}

	public String getDisplayName() {
		return ProcessStrings.getString("extension.generic.barchart");
	}

	@Override
	public int hashCode() {
		// Depends only on the constant, so every instance hashes to 31 * 1 + 4 = 35, which is
		// consistent with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + RELEVANCE_VALUE;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		// instanceof is already false for null, so the null test does not change the result.
		if ((obj == null) || !(obj instanceof MrBarGraphExtensionFactory)) {
			isEqual = false;
		} else {
			MrBarGraphExtensionFactory other = (MrBarGraphExtensionFactory) obj;
			isEqual = this.toString().equals(other.toString()) && this.getType().equals(other.getType());
		}
		return isEqual;
	}
}
