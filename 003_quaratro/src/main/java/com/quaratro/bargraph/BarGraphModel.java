/*
 * Holds the contributions shown in a bar graph and groups them into bins, one bar per bin.
 * putContribution first pulls a contribution out of its previous bin, then collate places it. For
 * canonical indexes the contribution's evaluable text is read as a 1-based position in the bin
 * list; for other indexes it joins the first bin whose representative it counts as equivalent.
 * contributionMap, binMap and barBins must stay in step, and barBins is re-sorted with this
 * class's compare after each change. Hidden ids, selected ids, participants and the bar screen
 * share are kept alongside.
 */
package com.quaratro.bargraph;

import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Also serves as the Comparator that keeps barBins in display order.
 */
public class BarGraphModel implements Comparator<ContributionBin> {

	private static final Logger LOG = Logger
			.getLogger(BarGraphModel.class.getName());

	/**
	 * Current value of every contribution that was put and not deleted, keyed by its id.
	 */
	private HashMap<IContributionId, IContribution> contributionMap = new HashMap<IContributionId, IContribution>();
	/**
	 * Maps each placed contribution id to the bin holding it. An entry is dropped only when its
	 * non-canonical bin empties, and is overwritten when the id is collated again.
	 */
	private HashMap<IContributionId, ContributionBin> binMap = new HashMap<IContributionId, ContributionBin>();
	private Vector<ContributionBin> barBins = new Vector<ContributionBin>();
	private HashSet<IParticipant> participants = new HashSet<IParticipant>();
	private HashSet<IContributionId> hidden = new HashSet<IContributionId>();
	private HashSet<IContributionId> selected = new HashSet<IContributionId>();

	/**
	 * Settings keyed by contribution index, read by collate and iSeeTheseAsEquivalent.
	 */
	protected HashMap<Integer, String> indexToTypeMap = new HashMap<Integer, String>();
	protected HashMap<Integer, Comparator<IContribution>> indexToComparatorMap = new HashMap<Integer, Comparator<IContribution>>();
	protected HashMap<Integer, IActivityTypeConverter> indexToConverterMap = new HashMap<Integer, IActivityTypeConverter>();
	/**
	 * Needs an entry for every index a contribution can carry, because collate unboxes the
	 * looked-up value directly and a missing entry throws NullPointerException.
	 */
	protected HashMap<Integer, Boolean> indexToCanonicalMap = new HashMap<Integer, Boolean>();
	/**
	 * Records the contribution index each bin was created for.
	 */
	private HashMap<ContributionBin, Integer> binToIndexMap = new HashMap<ContributionBin, Integer>();

	/**
	 * Share of the width given to bars; BarGraphPanel reads it once, when it is constructed.
	 */
	private double screenPercentageForBars = .5;

	private IActivityModel activityModel;

	public IActivityModel getActivityModel() {
		return (activityModel);
	}

	public int getNumberOfParticipants() {
		return (participants.size());
	}

	public Vector<ContributionBin> getBins() {
		return (barBins);
	}

	public int getNumberOfBars() {
		return (barBins.size());
	}

	public int getNumberOfContributions() {
		return (contributionMap.size());
	}

	public BarGraphModel(IActivityModel actModel) {
		activityModel = actModel;
	}

	/**
	 * Replaces every per-graph collection with a fresh one; the per-index maps and the activity
	 * model are kept.
	 */
	public void reset() {
		binToIndexMap = new HashMap<ContributionBin, Integer>();
		contributionMap = new HashMap<IContributionId, IContribution>();
		binMap = new HashMap<IContributionId, ContributionBin>();
		barBins = new Vector<ContributionBin>();
		participants = new HashSet<IParticipant>();
		hidden = new HashSet<IContributionId>();
		selected = new HashSet<IContributionId>();
	}

	public void putParticipant(IParticipant p) {
		participants.add(p);
	}

	/**
	 * Returns null for an id that was never put or has been deleted.
	 */
	public IContribution getContributionFor(IContributionId cid) {
		if (contributionMap.containsKey(cid))
			return (contributionMap.get(cid));
		return (null);
	}

	/**
	 * Value of null means delete the contribution. Pass this a copy of the
	 * contribution as it is cached
	 */
	public void putContribution(IContributionId cid, IContribution value) {

		// first I have to find any that need to be removed!
		ContributionBin old = binMap.get(cid);

		// The old bin is emptied using the cached value, so that value must be the same object the
		// bin received. Canonical bins are kept even at zero contributions, so their bar stays
		// visible.
		if (old != null) {
			old.removeContribution(contributionMap.get(cid));
			if (!old.isCanonical() && old.getNumberOfContributions() == 0) {
				binMap.remove(cid);
				barBins.remove(old);
			}
		}

		// Insertions are sorted inside collate; the deletion branch sorts here because bin counts
		// changed.
		if (value != null) {
			contributionMap.put(cid, value);
			// now add the new one
			collate(cid, value);
		} else {
			contributionMap.remove(cid);
			Collections.sort(barBins, this);// counts changed
		}
	}

	private void collate(IContributionId cid, IContribution value) {
		Integer index = value.getIndex();
		ContributionBin bin = null;

		// Unboxes the per-index flag, so an index with no entry fails here.
		if (indexToCanonicalMap.get(index)) {
			// canonical, we look up the bin by its item number
			Iterator<ContributionBin> biter = barBins.iterator();
			int i = 1;
			Integer itemNumber = null;

			String logical = null;
			IActivityTypeConverter act = indexToConverterMap.get(index);

			try {
				logical = act.contributionToEvaluableText(activityModel, value
						.getValue());
			} catch (IActivityTypeConverter.InvalidContributionException e) {
				LOG.log(Level.SEVERE,
						"INVALID CONTRIBUTION EXCEPTION for contribution: "
								+ value.getValue() + e.getMessage(), e);
			}

			// A contribution whose text can't be converted is stored in contributionMap but placed
			// in no bin.
			if (logical == null)
				return;

			try {
				itemNumber = Integer.valueOf(logical);
			} catch (NumberFormatException e) {
				LOG.info("BarGraph expects contributions to be integer indexes for mcsr and mcmr questions.");
				return;
			}

			// Positions count from 1 in the current sorted order. For text "3" the third bin
			// receives the contribution; with only two bins the loop ends and a new bin is
			// appended instead.
			while (biter.hasNext()) {
				ContributionBin current = biter.next();
				if (i == itemNumber.intValue()) {
					current.addContribution(value);
					binMap.put(cid, current);
					return;
				}
				i++;
			}
			// OK, make this one
			bin = new ContributionBin(this, value);
			bin.setCanonical(indexToCanonicalMap.get(index).booleanValue());
			if (bin.isCanonical())
				bin.setCanonicalRepresentation(value.getValue());
		} else {
			// its not canonical, we look for any we see as equal
			Iterator<ContributionBin> biter = barBins.iterator();

			// The first equivalent bin in sorted order wins, which is the one with the most
			// contributions.
			while (biter.hasNext()) {
				ContributionBin current = biter.next();
				if (iSeeTheseAsEquivalent(current.getRepresentative(), value)) {
					current.addContribution(value);
					binMap.put(cid, current);
					Collections.sort(barBins, this);// PENDING could speed up
					return;
				}
			}
			bin = new ContributionBin(this, value);
		}

		binToIndexMap.put(bin, index);
		barBins.add(bin);
		binMap.put(cid, bin);
		Collections.sort(barBins, this);// PENDING could speed up

	}

	/**
	 * Builds an empty canonical bar for a choice, so the choice shows up before anyone picks it.
	 */
	public void createCanonicalBin(String label, int index, int itemNumber) {
		ContributionBin bin = new ContributionBin(this, index, itemNumber,
				label);
		bin.setLogicalIdentifier(getLogicalFormFor(Integer.valueOf(index),
				itemNumber));
		binToIndexMap.put(bin, Integer.valueOf(index));
		barBins.add(bin);
		Collections.sort(barBins, this);// PENDING could speed up
	}

	/**
	 * itemNumber is 1-based: item 1 maps to choices.get(0). An itemNumber outside the choice list
	 * throws IndexOutOfBoundsException.
	 */
	private String getLogicalFormFor(Integer index, int itemNumber) {
		// now if its a mcsr or mc mr question: the logical thing is the choice

		List<String> choices = getActivityModel().getChoiceContributions();
		return (choices.get(itemNumber - 1));
	}

	public void addHidden(IContributionId cid) {
		hidden.add(cid);
	}

	public void removeHidden(IContributionId cid) {
		hidden.remove(cid);
	}

	public void showAll() {
		hidden = new HashSet<IContributionId>();
	}

	/**
	 * Hides every id currently in contributionMap, adding to any ids already hidden.
	 */
	public void hideAll() {
		Iterator<IContributionId> iter = contributionMap.keySet().iterator();
		while (iter.hasNext()) {
			IContributionId cid = iter.next();
			hidden.add(cid);
		}
	}

	public int numberHidden() {
		return (hidden.size());
	}

	public boolean isHidden(IContributionId cid) {
		return (hidden.contains(cid));
	}

	public void addSelected(IContributionId cid) {
		selected.add(cid);
	}

	public void removeSelected(IContributionId cid) {
		selected.remove(cid);
	}

	public void deselectAll() {
		selected = new HashSet<IContributionId>();
	}

	/**
	 * Replaces the whole selection rather than adding to it.
	 */
	public void setSelected(Set<IContributionId> contributionIds) {
		deselectAll();
		Iterator<IContributionId> iter = contributionIds.iterator();
		while (iter.hasNext()) 
		{
			IContributionId contribId = iter.next();
			addSelected(contribId);
		}

	}

	public void selectAll() {
		Iterator<IContributionId> iter = contributionMap.keySet().iterator();
		while (iter.hasNext()) {
			IContributionId cid = iter.next();
			selected.add(cid);
		}
	}

	public boolean isSelected(IContributionId cid) {
		return (selected.contains(cid));
	}

	public int numberSelected() {
		return (selected.size());
	}

	/**
	 * Canonical bins order by sub-index. Other bins put larger counts first: counts 5 and 3 give 3
	 * - 5 = -2, so the 5-bar comes first. Equal counts fall back to the representatives' values.
	 * Only cb0's canonical flag is consulted.
	 */
	public int compare(ContributionBin cb0, ContributionBin cb1) {

		if (cb0.isCanonical()) {
			return (cb0.getSubIndex() - cb1.getSubIndex());
		} else if (cb0.getNumberOfContributions() != cb1
				.getNumberOfContributions())
			return (cb1.getNumberOfContributions() - cb0
					.getNumberOfContributions());
		else {
			IContribution rep0 = cb0.getRepresentative();
			IContribution rep1 = cb1.getRepresentative();
			// Bins without a representative sort after bins that have one.
			if (rep0 == null && rep1 == null)
				return (0);
			if (rep0 == null)
				return (1);
			if (rep1 == null)
				return (-1);
			return (cb0.getRepresentative().getValue().compareTo(
					cb1.getRepresentative().getValue()));
		}
	}

	/**
	 * Null on either side never matches, so a bin with no representative never absorbs a new
	 * contribution.
	 */
	private boolean iSeeTheseAsEquivalent(IContribution c0, IContribution c1) {
		if (c0 == null || c1 == null)
			return (false);

		// contributions with different indexes only match when their
		// comparators are equal
		Comparator<IContribution> c0Comp = indexToComparatorMap.get(c0
				.getIndex());
		Comparator<IContribution> c1Comp = indexToComparatorMap.get(c1
				.getIndex());
		// Two null comparators count as equal here, so contributions with different indexes can
		// still match by string.
		if (c0.getIndex() != c1.getIndex()) {
			if (c0Comp == null ? c1Comp != null : !c0Comp.equals(c1Comp)) {

				return (false);
			}
		}

		// Once past the index check, c0's comparator decides for both contributions.
		Integer index = c0.getIndex();
		Comparator<IContribution> comparator = indexToComparatorMap.get(index);

		// With no comparator, " X " and "x" match, because the values are trimmed and compared
		// ignoring case.
		if (comparator == null) {
			// compare by string, it's the fall back strategy
			return (c0.getValue().trim().equalsIgnoreCase(c1.getValue().trim()));
		} else {
			return (comparator.compare(c0, c1) == 0);
		}

	}

	public void setBarScreenPercentage(double screenPercentage) {
		screenPercentageForBars = screenPercentage;
	}

	public double getBarScreenPercentage() {
		return (screenPercentageForBars);
	}
}
