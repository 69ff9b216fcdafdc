/*
 * Offers a multiple-response table extension to the activity framework. It scores its relevance
 * from grade tags, creates MrTableExtension instances, and supplies localized text and an icon
 * through ProcessStrings and ProcessResources.
 */
package com.quaratro.table;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.List;

import javax.swing.Icon;

public class MrTableExtensionFactory implements IActivityExtensionFactory {

	private static final int RELEVANCE_VALUE = 6;

	/**
	 * Returns 9 (6 + 3) at the first tag starting with "choices"; for example, ["choices.multi"]
	 * gives 9. An empty list or no match gives 0.
	 */
	public int canVisualize(List<String> gradeTags) {
		for (String tag : gradeTags) {
			if (tag.startsWith("choices")) {
				return RELEVANCE_VALUE + 3;
			}
		}
		
		return 0;
	}

	public IActivityExtension getExtensionInstance() {
		return new MrTableExtension();
	}

	public FactoryModeType getType() {
		return IActivityExtensionFactory.FactoryModeType.GROUP;
	}

	public String getDescription() {
		return ProcessStrings.getString("multiple.response.table.extension.description");
	}

	/**
	 * The argument is ignored, so every size request gets the same icon.
	 */
	public Icon getIcon(int dunno) {
		return ProcessResources.loadIcon(ProcessStrings.getString("table.icon.image.16"));
	}

	public String getTitle() {
		return ProcessStrings.getString("multiple.response.table.extension.description");
	}
	
	public String toString() {
		return ProcessStrings.getString("multiple.response.table.extension.description");
	}

	public String getDisplayName() {
		return ProcessStrings.getString("extension.generic.table");
	}

	/**
	 * Uses only the constant, so every instance hashes to 31 + 6 = 37, which agrees with equals
	 * matching instances by description and type.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + RELEVANCE_VALUE;
		return result;
	}

	public boolean equals(Object obj) {
		boolean result = false;
		
		if (obj != null && obj instanceof MrTableExtensionFactory) {
			MrTableExtensionFactory f = (MrTableExtensionFactory) obj;
			if (toString().equals(obj.toString()) && getType().equals(f.getType())) {
				result = true;
			}
		}
		
		return result;
	}
}
