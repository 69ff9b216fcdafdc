/*
 * Factory for the list-set bar graph extension. It creates extension instances, returns localized
 * strings and an icon, and scores a variable selection. canVisualize returns 5 as soon as any
 * entry starts with "column" or "list", and 0 otherwise, including for an empty list. Description,
 * title and toString share one text, which equals compares along with the type. hashCode is always
 * 31 + 10 = 41.
 */
package com.quaratro.listset;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityExtensionFactory;

import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

public class ListSetBarGraphExensionFactory implements IActivityExtensionFactory {

	private final static int RELEVANCE_VALUE = 10;

	/**
	 * For example, ["equation f", "list a"] scores 5, while ["point p"] scores 0.
	 */
	public int canVisualize(List<String> variables) {
		Iterator<String> varItr = variables.iterator();
		while (varItr.hasNext()) {
			String desc = varItr.next();
			if (desc.startsWith("column") || desc.startsWith("list")) {
				return RELEVANCE_VALUE - 5;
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

	/**
	 * The size argument is not used; the same icon is loaded for every requested size.
	 */
	public Icon getIcon(int size) {
		return ProcessResources.loadIcon(ProcessStrings
				.getString("bar.graph.icon.image.16"));
	}

	public String getTitle() {
		return getDescription();
	}

	public String toString() {
		return getDescription();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ti.education.nspirejdk.activity.IActivityExtensionFactory#getDisplayName()
	 */
	public String getDisplayName() {
		return ProcessStrings.getString("extension.generic.barchart");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + RELEVANCE_VALUE;
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
		if (obj != null && obj instanceof ListSetBarGraphExensionFactory) {
			ListSetBarGraphExensionFactory other = (ListSetBarGraphExensionFactory) obj;
			// Both values are fixed for this class, so any two instances compare equal.
			if (this.toString().equals(other.toString())
					&& this.getType().equals(other.getType())) {
				same = true;
			}
		}
		return same;
	}
}
