/*
 * Counts list-contribution values per category on top of SeparatedResponsesModel and keys each
 * value as "\\0el {" + value + "}". It also records which participants fed each category, so the
 * panel's tooltips can list them. handleCategoricalListContribution counts single-list elements
 * one apiece. removeListSetData and addListSetData apply paired rows, taking the category from
 * column 1 and the amount from column 2. resetCategories and resetCategoriesFrom recompute counts
 * only; membership is left as it is.
 */
package com.quaratro.listset;

import com.quaratro.bargraph.SeparatedResponsesModel;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class ListSetBarGraphModel extends SeparatedResponsesModel {
	
	/**
	 * Maps a category key to the participants who contributed it; hiding contributions does not
	 * change it.
	 */
	private HashMap<String,HashSet<IParticipant>> categoryMembers;
	
	public ListSetBarGraphModel(IActivityModel aModel) {
		super(aModel);
		categoryMembers = new HashMap<String,HashSet<IParticipant>>();
	}
	
	
	public void startOverFromScratch() {
		super.startFromScratch();
		categoryMembers.clear();
	}
	
	/**
	 * A repeated contribution id first undoes the old elements and removes categories whose count
	 * drops to zero or below. Then each new element is counted. For example, ["a","b","a"] adds 2
	 * to the key for "a" and 1 to the key for "b", and adds the participant once to each set.
	 */
	public void handleCategoricalListContribution(IContribution aContrib) {
		//  Remove data from map if needed
		if (contributorRecords.containsKey(aContrib.getId())) {
			IContribution oldContrib = contributorRecords.get(aContrib.getId());
			Vector<String> oldStringList = extractStringListFromContribution(oldContrib);
			//  Delete them all before adding new ones
			for (String oldStringRep : oldStringList) {
				String elementStringRep = "\\0el {" +  oldStringRep + "}";
				long result = decrementCountForCategory(elementStringRep);
				if (result <= 0) {
					removeCategory(elementStringRep);
				}
				//  Should always be in there, so extra check not needed
				categoryMembers.get(elementStringRep).remove(oldContrib.getParticipant());
			}
		}
		contributorRecords.put(aContrib.getId(),aContrib);
		Vector<String> stringList = extractStringListFromContribution(aContrib);
		for (String aString : stringList) {
			String elementStringRep = "\\0el {" +  aString + "}";
			incrementCountForCategory(elementStringRep);
			//  Have to add this participant id to this category
			if (!categoryMembers.keySet().contains(elementStringRep)) {
				categoryMembers.put(elementStringRep, new HashSet<IParticipant>());
			}
			categoryMembers.get(elementStringRep).add(aContrib.getParticipant());
		}
	}
	
	/**
	 * Rebuilds only from contributorRecords, skipping hidden ids, so data that arrived through the
	 * paired-row methods is not counted here.
	 */
	@Override
	public void resetCategories() {
		clearAllCounts();
		for (IContribution contrib : contributorRecords.values()) {
			if (!getActivityModel().getHiddenContributionIds().contains(contrib.getId())) {
				for (String aString : extractStringListFromContribution(contrib)) {
					incrementCountForCategory("\\0el {" +  aString + "}");
				}
			}
		}
	}
	
	private Vector<String> extractStringListFromContribution(IContribution aContrib) {
		return ClassListSetModel.getVectorFrom(aContrib);
	}

	/**
	 * Returns null for a category key that never received a contributor.
	 */
	public HashSet<IParticipant> getParticipantsForCategory(Category aCategory) {
		String categoryRep = aCategory.getStringRepresentation();
		return categoryMembers.get(categoryRep);
	}

	/**
	 * Each row lowers its category by the row's amount; for example, the row ("red",4) lowers the
	 * key for "red" by 4. Categories that reach zero stay in place, and drawing skips them.
	 */
	public void removeListSetData(IParticipant participant,
			Vector<VersatileRow> listSet) {
		Iterator<VersatileRow> iter = listSet.iterator();
		while (iter.hasNext()) {
			VersatileRow vr = iter.next();
			String category = vr.getStringValue(1);
			long freq = vr.getNumericValue(2).longValue();
			String elementStringRep = "\\0el {" +  category + "}";			
			decrementCountForCategoryByAmount(elementStringRep,freq);
			//  Have to remove this participant from this category set
			categoryMembers.get(elementStringRep).remove(participant);
		}
	}


	public void addListSetData(IParticipant participant,
			Vector<VersatileRow> listSet) {
		Iterator<VersatileRow> iter = listSet.iterator();
		while (iter.hasNext()) {
			VersatileRow vr = iter.next();
			String category = vr.getStringValue(1);
			long freq = vr.getNumericValue(2).longValue();
			String elementStringRep = "\\0el {" +  category + "}";
			incrementCountForCategoryByAmount(elementStringRep,freq);
			//  Have to add this participant id to this category
			if (!categoryMembers.keySet().contains(elementStringRep)) {
				categoryMembers.put(elementStringRep, new HashSet<IParticipant>());
			}
			categoryMembers.get(elementStringRep).add(participant);
		}		
	}


	/**
	 * Existing categories are set to zero rather than removed, then every showing row adds its
	 * amount back.
	 */
	public void resetCategoriesFrom(Vector<VersatileRow> allShowing) {
		for (Category cat : categories) {
			cat.setCount(0);
		}
		for (VersatileRow vr : allShowing) {
			String category = vr.getStringValue(1);
			long freq = vr.getNumericValue(2).longValue();			
			incrementCountForCategoryByAmount("\\0el {" +  category + "}",freq);
		}

	}
}
