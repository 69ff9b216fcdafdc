/*
 * Connects an activity model to a bar graph of its contributions. `init` stores the model.
 * `setupPolicies` then fills four parallel tables keyed by format prefix: comparator, converter,
 * canonical flag and bar width. `initDataModel` copies the entries for the first matching prefix
 * into a `BarGraphModel` under each contribution-format index. `getView` builds the `BarGraphView`
 * on first call, registers this object as a listener and replays every contribution through
 * `resetContributions`. After that, activity and component callbacks update the model and call
 * `reconstruct` on the view. `init` must run before `getView` or any action fires, since both read
 * `actModel` and `bgModel`.
 */
package com.quaratro.bargraph;

import com.quaratro.JTIMenuItem;
import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.utils.comparators.TextContributionComparator;
import com.ti.education.nspirejdk.IClassConfigListener;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.quaratro.comparators.GeneralComparator;
import com.quaratro.comparators.PointEquivalenceComparator;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

public class BarGraphExtension implements IActivityExtension, ComponentListener, HierarchyListener, IClassConfigListener {
	
	/**
	 * Switches every index whose type starts with equation, point or expression to its equivalence
	 * comparator. Text, choice and chemistry indices keep their text comparator.
	 */
	public class CompareEquivalentAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public CompareEquivalentAction() {
			super("compare.contributions.as.expressions");
			putValue("Category", "app.panel.review.contextMenu.category.organize"); //$NON-NLS-1$
			putValue("GroupName", ProcessStrings.getString("compare.contributions.group")); //$NON-NLS-1$
		}
		
		public void actionPerformed(ActionEvent e) {
			for (Integer index : bgModel.indexToTypeMap.keySet()) {
				String type = bgModel.indexToTypeMap.get(index);
				if (type.startsWith("equation")) {
					bgModel.indexToComparatorMap.put(index, equationEquivalenceComparator);
				} else if (type.startsWith("point")) {
					bgModel.indexToComparatorMap.put(index, pointEquivalenceComparator);
				} else if (type.startsWith("expression")) {
					bgModel.indexToComparatorMap.put(index, expressionEquivalenceComparator);
				}
			// Sits inside the loop, so it runs once per mapped index; when `indexToTypeMap` is
			// empty the selected state and mode flag are left as they were.
			updateActionDisplay(true);	
			}
			// Clears and replays all contributions so that existing bars are regrouped under the
			// comparators just installed.
			resetContributions();
		}
		
		/**
		 * Records equivalence mode for `getDataViewSettings` whatever value `active` has; only the
		 * selected state follows the argument.
		 */
		public void updateActionDisplay(boolean active) {
			putValue(SELECTED_KEY, new Boolean(active));	
			bShowingByEquivalence = true;
		}
	}
	
	/**
	 * Mirror of `CompareEquivalentAction`: installs the plain-text comparators for equation, point
	 * and expression indices, then rebuilds the bars.
	 */
	public class CompareExactMatchAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;


		public CompareExactMatchAction() {
			super("compare.contributions.as.strings");
			putValue("Category", "app.panel.review.contextMenu.category.organize"); //$NON-NLS-1$
			putValue("GroupName", ProcessStrings.getString("compare.contributions.group")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			for (Integer index : bgModel.indexToTypeMap.keySet()) {
				String type = bgModel.indexToTypeMap.get(index);
				if (type.startsWith("equation")) {
					bgModel.indexToComparatorMap.put(index, equationStringComparator);
				} else if (type.startsWith("point")) {
					bgModel.indexToComparatorMap.put(index, pointStringComparator);
				} else if (type.startsWith("expression")) {
					bgModel.indexToComparatorMap.put(index, expressionStringComparator);
				}
				updateActionDisplay(true);
			}
			resetContributions();
		}

		/**
		 * Update the display status of the button
		 * @param active
		 */
		public void updateActionDisplay(boolean active) {
			putValue(SELECTED_KEY, new Boolean(active));
			// Clears the mode flag whatever `active` is, so the saved settings report exact
			// matching.
			bShowingByEquivalence = false;
		}
	}

	/**
	 * Enables each correctness action only when the activity model accepts that change for the
	 * whole given selection.
	 */
	protected void updateCorrectnessActionStates(Set<IContributionId> selectedContributionIds) {
		markSelectedCorrect.setEnabled(actModel.canAddCorrect(selectedContributionIds));
		markSelectedIncorrect.setEnabled(actModel.canRemoveCorrect(selectedContributionIds));
	}// updateCorrectnessActionStates

	/**
	 * Enables hide when at least one selected id is visible and show when at least one is hidden;
	 * an empty selection disables both.
	 */
	protected void updateHideShowActionStates(Set<IContributionId> selectedContributionIds) {
		Set<IContributionId> hiddenContributionIds = actModel.getHiddenContributionIds();

		boolean visibleOnesAreSelected = false;
		boolean hiddenOnesAreSelected = false;

		for (IContributionId contributionId : selectedContributionIds) {
			if (hiddenContributionIds.contains(contributionId)) {
				hiddenOnesAreSelected = true;
			} else {
				visibleOnesAreSelected = true;
			}
			// Stops scanning once both kinds are found, since neither flag can change after that.
			if (visibleOnesAreSelected && hiddenOnesAreSelected) {
				break;
			}
		}
		
		hideSelectedAction.setEnabled(visibleOnesAreSelected);
		showSelectedAction.setEnabled(hiddenOnesAreSelected);
		
	}

	/**
	 * Marks the current selection correct only when the model permits it. It then re-reads the
	 * selection to refresh the enabled states of both correctness actions.
	 */
	private class MarkSelectedCorrectAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public MarkSelectedCorrectAction() {
			super("table.mark.selected.correct"); //$NON-NLS-1$
			putValue("BuddyAction", "action.review.markCorrect"); 
			putValue(SMALL_ICON, ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.action.icon"))); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent actionEvent) {
			Set<IContributionId> sel = actModel.getSelectedContributionIds();
			if (actModel.canAddCorrect(sel)) {
				actModel.addCorrect(sel);
			}
			updateCorrectnessActionStates(actModel.getSelectedContributionIds());
		}
	}

	/**
	 * Counterpart of `MarkSelectedCorrectAction`, removing correct marks from the current
	 * selection when the model permits it.
	 */
	private class MarkSelectedIncorrectAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public MarkSelectedIncorrectAction() {
			super("table.mark.selected.incorrect"); //$NON-NLS-1$
			putValue("BuddyAction", "action.review.markIncorrect"); 
			putValue(SMALL_ICON, ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.action.icon"))); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent actionEvent) {
			Set<IContributionId> sel = actModel.getSelectedContributionIds();
			if (actModel.canRemoveCorrect(sel)) {
				actModel.removeCorrect(sel);
			}
			updateCorrectnessActionStates(actModel.getSelectedContributionIds());
		}
	}

	/**
	 * One class serves both directions: `amashower` true makes it show hidden contributions, false
	 * makes it hide visible ones.
	 */
	private class HideOrShowSelectedAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;
		private boolean amashower;

		public HideOrShowSelectedAction(boolean willShow) {
			amashower = willShow;

			if (amashower) {
				updateActionText("show.selected.contributions.action"); //$NON-NLS-1$
				putValue("BuddyAction", "action.review.showSelected"); 
			} else {
				updateActionText("hide.selected.contributions.action"); //$NON-NLS-1$
				putValue("BuddyAction", "action.review.hideSelected"); 
			}
		}

		public void actionPerformed(ActionEvent e) {
			Set<IContributionId> selectedIds = actModel.getSelectedContributionIds();
			Set<IContributionId> hiddenIdsNow = actModel.getHiddenContributionIds();
			// Collects only selected ids whose state differs from the target, so no id is hidden
			// or shown twice. For example, with selection {a, b} and only a hidden, showing acts
			// on {a} and hiding acts on {b}.
			Set<IContributionId> ourHideList = new HashSet<IContributionId>();
			for (IContributionId selectedId : selectedIds) {
				if (hiddenIdsNow.contains(selectedId)) {
					if (amashower) {
						ourHideList.add(selectedId);
					}
				} else {
					if (!amashower) {
						ourHideList.add(selectedId);
					}
				}
			}

			for (IContributionId contributionId : ourHideList) {
				if (amashower) {
					actModel.showContributionId(contributionId);
				} else {
					actModel.hideContributionId(contributionId);
				}
			}

			// Uses the selection captured before the change, so both hide and show states reflect
			// the ids just acted on.
			updateHideShowActionStates(selectedIds);
		}// ActionPerformed
	}

	private static final Logger LOGGER = Logger.getLogger(BarGraphExtension.class.getSimpleName());

	/**
	 * Four vectors indexed in step: entry j of each belongs to the same prefix. `setupPolicies`
	 * must append to all four together, because `initDataModel` reads them by the shared index j.
	 */
	protected Vector<String> supportedPrefixes = new Vector<String>();
	protected Vector<Comparator<IContribution>> comparators = new Vector<Comparator<IContribution>>();
	protected Vector<IActivityTypeConverter> converters = new Vector<IActivityTypeConverter>();
	protected Vector<Boolean> canonicities = new Vector<Boolean>();
	/**
	 * Bar width fraction per prefix; `initDataModel` applies the smallest value among the types
	 * actually in use.
	 */
	private HashMap<String, Double> barPercentageMap = new HashMap<String, Double>();

	public BarGraphExtension() {
	}

	/**
	 * Built in `setupPolicies`; the compare actions later copy these into
	 * `bgModel.indexToComparatorMap` per index.
	 */
	protected Comparator<IContribution> pointEquivalenceComparator;
	protected Comparator<IContribution> equationEquivalenceComparator;
	protected Comparator<IContribution> expressionEquivalenceComparator;
	protected Comparator<IContribution> pointStringComparator;
	protected Comparator<IContribution> equationStringComparator;
	protected Comparator<IContribution> expressionStringComparator;
	
	/**
	 * Created with the extension; their handlers read `bgModel` and the comparators only when
	 * fired, so they work only after `init`.
	 */
	private CompareExactMatchAction compareExactMatchAction = new CompareExactMatchAction();
	private CompareEquivalentAction compareEquivalentAction = new CompareEquivalentAction();
	
	protected MarkSelectedCorrectAction markSelectedCorrect = new MarkSelectedCorrectAction();
	protected MarkSelectedIncorrectAction markSelectedIncorrect = new MarkSelectedIncorrectAction();
	/**
	 * Two instances of one class: this one hides, the next shows.
	 */
	protected HideOrShowSelectedAction hideSelectedAction = new HideOrShowSelectedAction(false);
	protected HideOrShowSelectedAction showSelectedAction = new HideOrShowSelectedAction(true);

	/**
	 * Built once by `getContextMenuItems` and reused on later calls.
	 */
	protected List<JComponent> contextMenuList = null;
	
	protected BarGraphModel bgModel = null;
	protected BarGraphView bgView = null;
	
	protected IActivityModel actModel;

	/**
	 * Teacher contributions are kept here by id and never passed to `bgModel`, so they do not
	 * appear as bars.
	 */
	private HashMap<IContributionId, IContribution> teacherContributions = new HashMap<IContributionId, IContribution>();
	
	/**
	 * Returns a new list on each call. The two compare actions are added once, and only when some
	 * format starts with equation, point or expression; the `break` prevents duplicates when
	 * several formats qualify.
	 */
	public List<Action> getActions() {
		List<Action> activityActionList = new ArrayList<Action>();
        List<String> contributionFormats = actModel.getContributionFormats();
        for (String aContributionFormat : contributionFormats) {
			if (aContributionFormat.startsWith("equation")
				|| aContributionFormat.startsWith("point")
				|| aContributionFormat.startsWith("expression")) {
				activityActionList.add(compareEquivalentAction);
				activityActionList.add(compareExactMatchAction);
				break;
			}
		}
		activityActionList.add(showSelectedAction);
		activityActionList.add(hideSelectedAction);
		activityActionList.add(markSelectedCorrect);
		activityActionList.add(markSelectedIncorrect);
		return activityActionList;
	}
	
	/**
	 * The list is cached on first call, so the formats read here decide whether the comparison
	 * toggle is offered for the rest of this extension's life.
	 */
	protected List<JComponent> getContextMenuItems() {
		if (contextMenuList == null) {
			contextMenuList = new ArrayList<JComponent>();
			contextMenuList.add(new JTIMenuItem(showSelectedAction));
			contextMenuList.add(new JTIMenuItem(hideSelectedAction));

			JTIMenuItem correctMark = new JTIMenuItem(markSelectedCorrect);
			correctMark.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon"))); //$NON-NLS-1$
			contextMenuList.add(correctMark);

			JTIMenuItem incorrectMark = new JTIMenuItem(markSelectedIncorrect);
			incorrectMark.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon"))); //$NON-NLS-1$
			contextMenuList.add(incorrectMark);
			
	        // toggle menu
	        List<String> contributionFormats = actModel.getContributionFormats();
	        for (String aContributionFormat : contributionFormats) {
				if (aContributionFormat.startsWith("equation")
						|| aContributionFormat.startsWith("point")
						|| aContributionFormat.startsWith("expression")) {
					JRadioButtonMenuItem applyEquivalence = ProcessResources.createRadioButtonMenuItem(compareEquivalentAction);
					JRadioButtonMenuItem applyExactMatch = ProcessResources.createRadioButtonMenuItem(compareExactMatchAction);

					// Grouping the two radio items makes equivalence and exact match mutually
					// exclusive in the menu.
					ButtonGroup toggle = new ButtonGroup();
					toggle.add(applyEquivalence);
					toggle.add(applyExactMatch);
					contextMenuList.add(new JSeparator());

					contextMenuList.add(applyEquivalence);
					contextMenuList.add(applyExactMatch);
					break;
				}
			}

		}
		return contextMenuList;
	}
	
	public JPanel getView() {
		if (bgView == null) {
			initView();
		}
		return bgView;
	}

	/**
	 * `bgView` is assigned before `resetContributions` runs, because that method calls `validate`
	 * and `reconstruct` on the view. Listeners cover the outer view and its inner `bgPanel`, so a
	 * resize of either triggers a rebuild.
	 */
	private void initView() {
		// set up Bar Chart
		bgView = new BarGraphView(bgModel, new Dimension(1000,1000));	
		bgView.setStandardPopupMenuItems(getContextMenuItems());
		
		actModel.addActivityListener(this);
		
		bgView.addComponentListener(this);
		bgView.addHierarchyListener(this); 
		
		bgView.bgPanel.addComponentListener(this);
		NspireJDK.addClassConfigListener(this);
		
		resetContributions();
		
		bgView.updateDisplay();
	}
	
	/**
	 * `setupPolicies` must run before `initDataModel`, which looks up prefixes in the vectors it
	 * fills.
	 */
	public void init(IActivityModel activityModel) {
		actModel = activityModel;
		setupPolicies(); 
		initDataModel(); 
	}

	/**
	 * The initial comparison mode comes from `dataViewSettings`, so `setDataViewSettings` must be
	 * called before `init` to take effect.
	 */
	protected void setupPolicies() {
		// Without settings, equation, point and expression start in exact-match mode.
		boolean initiallyEquivalence = false;
		if (dataViewSettings != null) {
			initiallyEquivalence  = ((BarGraphViewSettings)dataViewSettings).isbShowingBarsByEquivalence();
		}
		
		equationEquivalenceComparator = new GeneralComparator(actModel, NspireJDK.getActivityTypeConverter("equation"));
		equationStringComparator = new TextContributionComparator();
		
		pointEquivalenceComparator = new PointEquivalenceComparator();
		pointStringComparator = new TextContributionComparator();
		
		expressionStringComparator = new TextContributionComparator();
		expressionEquivalenceComparator = new GeneralComparator(actModel, NspireJDK.getActivityTypeConverter("expression"));

		// Each block appends one entry to each of the four vectors, and this order fixes j. A
		// format matching several prefixes would take the earliest one here.
		supportedPrefixes.add("text("); //$NON-NLS-1$
	
		comparators.add(new TextContributionComparator());
		converters.add(NspireJDK.getActivityTypeConverter("text"));
		canonicities.add(Boolean.FALSE);

		supportedPrefixes.add("point("); //$NON-NLS-1$
		if (initiallyEquivalence) {
			comparators.add(pointEquivalenceComparator);	
			// Keeps the action's selected state in line with the comparator actually installed for
			// this prefix.
			compareEquivalentAction.updateActionDisplay(true);
		} else {
			comparators.add(pointStringComparator);
			compareExactMatchAction.updateActionDisplay(true);
		}
		converters.add(NspireJDK.getActivityTypeConverter("point"));
		canonicities.add(Boolean.FALSE);

		supportedPrefixes.add("equation("); //$NON-NLS-1$
		IActivityTypeConverter equationConverter = NspireJDK
				.getActivityTypeConverter("equation");
		
		if (initiallyEquivalence) {
			comparators.add(equationEquivalenceComparator);
			compareEquivalentAction.updateActionDisplay(true);	
		} else {
			comparators.add(equationStringComparator);
			compareExactMatchAction.updateActionDisplay(true);
		}
		converters.add(equationConverter);
		canonicities.add(Boolean.FALSE);

		supportedPrefixes.add("choice("); //$NON-NLS-1$
		comparators.add(new TextContributionComparator());
		converters.add(NspireJDK.getActivityTypeConverter("choice"));
		// Choice is the only canonical prefix here, so `setupCanonicalBins` pre-creates bins only
		// for choice indices.
		canonicities.add(Boolean.TRUE);

		supportedPrefixes.add("chemistry("); //$NON-NLS-1$
		comparators.add(new TextContributionComparator());
		converters.add(NspireJDK.getActivityTypeConverter("chemistry"));
		canonicities.add(Boolean.FALSE);
		
		supportedPrefixes.add("expression("); //$NON-NLS-1$
		if (initiallyEquivalence) {
			comparators.add(expressionEquivalenceComparator);
			compareEquivalentAction.updateActionDisplay(true);
		} else {
			comparators.add(expressionStringComparator);
			compareExactMatchAction.updateActionDisplay(true);
		}
		converters.add(NspireJDK.getActivityTypeConverter("expression"));
		canonicities.add(Boolean.FALSE);

		barPercentageMap.put("text(", new Double(0.6)); //$NON-NLS-1$
		barPercentageMap.put("point(", new Double(0.7)); //$NON-NLS-1$
		barPercentageMap.put("equation(", new Double(0.6)); //$NON-NLS-1$
		barPercentageMap.put("expression(", new Double(0.6)); //$NON-NLS-1$
		barPercentageMap.put("choice(", new Double(0.75)); //$NON-NLS-1$
		barPercentageMap.put("choices(", new Double(0.7)); //$NON-NLS-1$
		barPercentageMap.put("chemistry(", new Double(0.6)); //$NON-NLS-1$
	}
	
	/**
	 * Builds a new `BarGraphModel` and, for each format index, stores the type, comparator,
	 * converter and canonical flag of the first prefix it starts with. Indices matching no prefix
	 * get no entries, and `contributionReceived` then ignores them.
	 */
	private void initDataModel() {
		List<String> contributionFormats = actModel.getContributionFormats();

		bgModel = new BarGraphModel(actModel);
		
		if (contributionFormats != null) {
			for (int i = 0; i < contributionFormats.size(); i++) {
				Integer index = Integer.valueOf(i);
				String contributionFormat = contributionFormats.get(i);
				for (int j = 0; j < supportedPrefixes.size(); j++) {
					String supportedPrefix = supportedPrefixes.get(j);
					if (contributionFormat.startsWith(supportedPrefix)) {
						bgModel.indexToTypeMap.put(index, supportedPrefix);
						// Hook up index to its appropriate comparator
						bgModel.indexToComparatorMap.put(index, comparators.get(j));
						bgModel.indexToConverterMap.put(index, converters.get(j));
						bgModel.indexToCanonicalMap.put(index, canonicities.get(j));
						break;
					}
				}

			}
		}

		// Starting from 0.6 caps the result at 0.6. For example, formats of type point( (0.7) and
		// choice( (0.75) leave it at 0.6.
		double minForAll = 0.6;
		for (String type : bgModel.indexToTypeMap.values()) {
			if (barPercentageMap.containsKey(type)) {
				minForAll = Math.min(minForAll, barPercentageMap.get(type).doubleValue());
			}
		}
		bgModel.setBarScreenPercentage(minForAll);
	}

	/**
	 * For each canonical index, creates one bin per non-empty choice, numbered from 1 in list
	 * order. Null or empty choices are skipped without using a number, so choices ["A", "", "B"]
	 * give A as 1 and B as 2.
	 */
	public void setupCanonicalBins() {
		for (Integer index : bgModel.indexToCanonicalMap.keySet()) {
			int i = index.intValue();
			if (bgModel.indexToCanonicalMap.get(index).booleanValue()) {
				List<String> choices = actModel.getChoices();
				int count = 1;
				for (String choice : choices) {
					if (choice != null && choice.length() > 0) {
						bgModel.createCanonicalBin(choice, i, count++);
					}
				}
			}
		}
	}

	/**
	 * Detaches from the activity model and the class configuration, undoing the registrations made
	 * in `initView`.
	 */
	public void shutdown() {
		if (actModel != null) {
			actModel.removeActivityListener(this);
		}
		NspireJDK.removeClassConfigListener(this);  // remove the classConfigListener
	}

	public void contributionIdHidden(IContributionId contributionId) {
		bgModel.addHidden(contributionId);
		bgView.reconstruct();
	}

	public void contributionIdShown(IContributionId contributionId) {
		bgModel.removeHidden(contributionId);
		bgView.reconstruct();
	}

	/**
	 * Teacher contributions are diverted before any conversion. Other contributions count only for
	 * mapped indices and are converted to rich text first. A null result is stored as null under
	 * the id, and only non-null results register the participant. A conversion exception is
	 * logged, and the contribution is then neither stored nor drawn.
	 */
	public void contributionReceived(IContribution contribution) {
		
		if (contribution instanceof ITeacherContribution) {
			handleTeacherContribution((ITeacherContribution) contribution);
			return;
		}
		
		IContributionId id = contribution.getId();
		if (bgModel.indexToTypeMap.containsKey(id.getIndex())) {
			IActivityTypeConverter converter = bgModel.indexToConverterMap.get(id.getIndex());
			String contributionString;
			try {
				contributionString = converter.contributionToNspireRichText(actModel, contribution.getValue());
				if (null != contributionString) {
					bgModel.putParticipant(contribution.getParticipant());
					bgModel.putContribution(id, contribution);
					bgView.reconstruct();
				} else {
					bgModel.putContribution(id, null);
					bgView.reconstruct();
				}
			} catch (IActivityTypeConverter.InvalidContributionException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	private void handleTeacherContribution(ITeacherContribution contribution) {
		teacherContributions.put(contribution.getId(), contribution);
		
	}

	/**
	 * Rebuilds the model from the activity's current state. It resets, creates canonical bins
	 * before contributions are replayed, then reapplies hidden ids and finally the selection. It
	 * needs both `bgModel` and `bgView`, so it is valid only after `init` and `getView`.
	 */
	public void resetContributions() {
		bgModel.reset();
		setupCanonicalBins();
		
		Set<IContribution> contributions = actModel.getContributions();
		for (IContribution c : contributions) {
			contributionReceived(c);
		}
		
		Set<IContributionId> hidden = actModel.getHiddenContributionIds();
		for (IContributionId id : hidden) {
			bgModel.addHidden(id);
		}

		Set<IContributionId> selected = actModel.getSelectedContributionIds();
		// Goes through `selectedContributionsChanged` so the action enabled states are refreshed
		// together with the model's selection.
		selectedContributionsChanged(selected);
		
		bgView.validate();
		bgView.reconstruct();
	}

	/**
	 * Refreshes both sets of action states before passing the selection to the model and
	 * redrawing.
	 */
	public void selectedContributionsChanged(Set<IContributionId> selectedIds) {
		updateCorrectnessActionStates(selectedIds);
		updateHideShowActionStates(selectedIds);
		bgModel.setSelected(selectedIds);
		bgView.reconstruct();
	}

	public void componentHidden(ComponentEvent event) {
	}

	public void componentMoved(ComponentEvent event) {
	}

	/**
	 * Both the view and its inner panel report here, so a resize of either redraws the bars.
	 */
	public void componentResized(ComponentEvent event) {
		if (bgView != null) {
			bgView.reconstruct();
		}
	}

	public void componentShown(ComponentEvent event) {
		if (bgView != null) {
			bgView.reconstruct();
		}
	}
	
	/**
	 * Removal of a student contribution stores null under its id, the same as an unconvertible
	 * value in `contributionReceived`. A teacher contribution is only dropped from the local map.
	 */
	public void contributionRemoved(IContribution contribution) {
		if (contribution instanceof ITeacherContribution) {
			teacherContributions.remove(((ITeacherContribution) contribution).getId());
			
		} else {
			bgModel.putContribution(contribution.getId(), null);
		}
		bgView.reconstruct();
	}
	
	public void correctnessChanged() {
		bgView.reconstruct();
	}

	public void classEnded() {

	}

	public void classStarted() {
	}

	public void nameFormatChanged() {
	}

	public void showingCorrectChanged(boolean showingCorrect) {
		bgView.reconstruct();
	}
	
	public void hierarchyChanged(HierarchyEvent e) {
    	    // Reacts only to the showing-changed bit. A change to not showing is logged and
    	    // skipped, since the bars are redrawn only while the view is on screen.
    	    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == HierarchyEvent.SHOWING_CHANGED) {
    		    if ((bgView != null) && (bgView.isShowing())) {
    			    bgView.reconstruct();
    		    } else {
    			    LOGGER.log(Level.WARNING, "Hierarchy Changed, but not to 'showing' state..."); //$NON-NLS-1$
    		    }
    	    }
	}
	protected IDataViewSettings dataViewSettings;
	/**
	 * Set by the compare actions and written out by `getDataViewSettings`. It is read back at
	 * start-up only through `dataViewSettings` in `setupPolicies`.
	 */
	private boolean bShowingByEquivalence = false;
	public void setDataViewSettings(IDataViewSettings settings) {
		dataViewSettings = settings;
	}


	/**
	 * Casts the stored settings to `BarGraphViewSettings`, or creates a new one when none were
	 * set. It then writes the current comparison mode into that object, so a stored settings
	 * object is itself modified.
	 */
	public IDataViewSettings getDataViewSettings() {
		BarGraphViewSettings settings = (BarGraphViewSettings) dataViewSettings;
		if (settings == null) {
			settings = new BarGraphViewSettings(); 
		}
		settings.setbShowingBarsByEquivalence(bShowingByEquivalence);
		return settings;
	}

}// End of BarGraphExtension
