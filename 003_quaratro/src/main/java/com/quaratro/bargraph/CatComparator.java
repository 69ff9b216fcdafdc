package com.quaratro.bargraph;

import java.util.Comparator;

public class CatComparator implements Comparator<SeparatedResponsesModel.Category> {
	/** Whether to treat the numerical representations as primary or not. If true, the string values break ties; if false, only the string values are compared */
	public boolean numericPrimary = true;

	public void setNumericPrimary(boolean isNumericPrimary) {
		numericPrimary = isNumericPrimary;
	}
	public boolean isNumericPrimary() {
		return numericPrimary;
	}
	@Override
	public int compare(SeparatedResponsesModel.Category o1, SeparatedResponsesModel.Category o2) {
		// When numericPrimary is true, both numeric representations must be non-null, because
		// Double.compare unboxes them.
		Double c1Num = o1.getNumericRepresentation();
		Double c2Num = o2.getNumericRepresentation();
		if(numericPrimary) {
			// Double.compare places NaN above every number and -0.0 below 0.0.
			int comp = Double.compare(c1Num, c2Num);
			if(comp == 0) {
				comp = o1.getStringRepresentation().compareTo(o2.getStringRepresentation());
			}
			return comp;
		}
		else {
			// In string-only mode, categories with equal strings compare as equal.
			return o1.getStringRepresentation().compareTo(o2.getStringRepresentation());
		}
	}

}
