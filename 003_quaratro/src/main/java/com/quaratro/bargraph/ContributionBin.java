package com.quaratro.bargraph;

import com.ti.education.nspirejdk.activity.model.IContribution;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * The basic storage unit for the BarGraph data model. If there are two or more identical contributions, they will be stored in the 
 * same container. This container is also associated with a representative for the identical contributions which can either be converted
 * into a number or a text representation.
 * 
 *
 */

public class ContributionBin implements Comparator<IContribution> {

	private BarGraphModel bgModel;
	
	private boolean isCanonical = false;
	private String canonicalRepresentation = "";
	
	// The converter index associated with the stored value of the contributions
	// the index of the correct type of converter. This is used to tell what kind of converter
	// to use for a canonical representation.
	private int myIndex;
	/**
	 * Stays -1 for bins built from a contribution; only the canonical constructor sets it.
	 */
	private int mySubIndex = -1;
	
	private Vector<IContribution> contributions = new Vector<IContribution>();
	
	/**
	 * When contributions are converted to logical versions, they will get an identifier that ensures
	 * that they will be grouped together as a unit during calculations.
	 */
	private String logicalIdentifier = null;
	/** Returns the model for the BarGraph that this bin resides in */
	public BarGraphModel getModel() { return bgModel; }
	
	public String getLogicalIdentifier() { return logicalIdentifier; }
	
	public void setLogicalIdentifier(String ident) { logicalIdentifier = ident; }
	
	/** Return all of the contributions stored in this bucket by all the users */
	public Vector<IContribution> getContributions() { return contributions; }
	
	/** Return all of the contributions that are currently being included in the display */
	public Vector<IContribution> getShowingContributions() {
		Vector<IContribution> showingContributions = new Vector<IContribution>();
		Iterator<IContribution> it = contributions.iterator();
		while(it.hasNext()) {
			IContribution aC = it.next();
			// A hidden contribution still counts as showing while it is selected.
			if(!bgModel.isHidden(aC.getId()) || bgModel.isSelected(aC.getId())) showingContributions.add(aC);
		}
		return showingContributions;
	}
	
	/** Returns the number of contributions represented by this Bin */
	public int getNumberOfContributions() { return contributions.size(); }
	
	/** Returns one of the contributions stored in this bin: the first one in the bin's sorted order, or null if the bin is empty.
	 */
	public IContribution getRepresentative() { 
		if(!contributions.isEmpty()) {
			// The first element is in sorted order because addContribution sorts on every add and
			// removal keeps that order.
			return contributions.firstElement();
		}
		
		return null; 
	}
	
	public void setCanonicalRepresentation(String s) { canonicalRepresentation = s; }
	public String getCanonicalRepresentation() { 
		// A non-canonical bin returns null here even if a representation was set.
		if(isCanonical) { 
			return canonicalRepresentation;
		}
		else return null;
	}
	public boolean isCanonical() { return isCanonical; }
	public void setCanonical(boolean val) { isCanonical = val; }
	public int getIndex() { return myIndex; }
	public int getSubIndex() { return mySubIndex; }
	
	/** Constructor accepting the first contribution and the BarGraphModel controlling this ContributionBin */
	public ContributionBin(BarGraphModel bgModel, IContribution c) {
		this.bgModel = bgModel;
		contributions.add(c);
		
		myIndex = c.getIndex();

	}
	
	/**  Constructor accepting the converter index, the sub index, and the canonical representation of the element * */
	public ContributionBin(BarGraphModel bgModel, int myIndexIn, int mySubindexIn, String canonicalRep) {
		this.bgModel = bgModel;
		// A canonical bin starts empty, so getRepresentative returns null until a contribution is
		// added.
		isCanonical = true;
		canonicalRepresentation = canonicalRep;
		myIndex = myIndexIn;
		mySubIndex = mySubindexIn;
	}
	
	/**
	 * Add a contribution to this bin
	 * @param c The contribution to be added
	 */
	public void addContribution(IContribution c) {
		contributions.add(c);
		// The whole vector is re-sorted on every add, so each insertion costs a full sort.
		Collections.sort(contributions, this);
	}

	/**
	 * Remove the specified contribution.
	 * @param c
	 */
	public void removeContribution(IContribution c) {
		contributions.remove(c);
	} 

	/** 
	 * This compare method determines how different contributions are sorted within a given bin. Shorter values
	 * come first; values of equal length are ordered by the position of "=" and then "x", and finally by string order.
	 * */

	@Override
	public int compare(IContribution o1, IContribution o2) {
		String s1 = o1.getValue();
		String s2 = o2.getValue();
		// Equal values give 0, which keeps this ordering consistent with String.equals.
		if(s1.equals(s2)) return 0;
		if(s1.length() < s2.length()) return -1;
		if(s1.length() > s2.length()) return 1;

		// Among equations of equal length, the one with the earlier "=" comes first
		if(s1.contains("=") && s2.contains("=")) {
			if(s1.indexOf("=") < s2.indexOf("=")) return -1;
			if(s2.indexOf("=") < s1.indexOf("=")) return 1;
		}
		
		// Order them by which one has the "x" first
		if(s1.contains("x") && s2.contains("x")) {
			if(s1.indexOf("x") < s2.indexOf("x")) return -1;
			if(s2.indexOf("x") < s1.indexOf("x")) return 1;
		}
		
		// Lexicographic order by UTF-16 code unit.
		return s1.compareTo( s2);
	}
	

	

}
