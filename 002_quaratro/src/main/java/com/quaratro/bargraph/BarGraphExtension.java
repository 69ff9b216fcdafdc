/*
 * Shows an activity's contributions as a bar graph and keeps that graph in step with the host's
 * activity events. init must run first: it reads the activity model, builds parallel per-prefix
 * tables of comparators, converters and canonical flags, and copies them into BarGraphModel keyed
 * by each contribution format's index. getView then builds BarGraphView, registers this object as
 * an activity, component, hierarchy and class-config listener, and replays every stored
 * contribution into the model. Later listener callbacks change the model and call reconstruct on
 * the view. Two inner actions swap the equation, point and expression comparators between
 * equivalence and exact-text matching, then replay all contributions.
 */
package com.quaratro.bargraph;

import com.quaratro.HideOrShowSelectedAction;
import com.quaratro.MarkSelectedCorrectAction;
import com.quaratro.MarkSelectedIncorrectAction;
import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.utils.ActionStatesUtils;
import com.quaratro.utils.comparators.TextContributionComparator;
import com.ti.education.nspirejdk.IClassConfigListener;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.comparators.GeneralComparator;
import com.ti.education.nspirejdk.activity.comparators.PointEquivalenceComparator;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;
import com.ti.education.utils.gui.JTIMenuItem;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

/**
 * Registered on the activity model, the view, its bar panel and NspireJDK class configuration, so
 * a single instance handles data events and resize and visibility events.
 */
public class BarGraphExtension implements IActivityExtension, ComponentListener, HierarchyListener, IClassConfigListener {

    private static final Logger LOGGER = Logger.getLogger(BarGraphExtension.class.getSimpleName());
    /**
     * supportedPrefixes, comparators, converters and canonicities are parallel lists:
     * setupPolicies appends one entry to each per prefix, so position j in all four describes the
     * same format.
     */
    protected Vector<String> supportedPrefixes = new Vector<String>();
    protected Vector<Comparator<IContribution>> comparators = new Vector<Comparator<IContribution>>();
    protected Vector<IActivityTypeConverter> converters = new Vector<IActivityTypeConverter>();
    protected Vector<Boolean> canonicities = new Vector<Boolean>();
    /**
     * Maps a format prefix to a bar screen percentage; initDataModel takes the smallest value
     * among the prefixes the activity uses.
     */
    private final HashMap<String, Double> barPercentageMap = new HashMap<String, Double>();
    /**
     * The six comparators below form equivalence/text pairs for point, equation and expression;
     * the compare actions swap between the two members of each pair.
     */
    protected Comparator<IContribution> pointEquivalenceComparator;
    protected Comparator<IContribution> equationEquivalenceComparator;
    protected Comparator<IContribution> expressionEquivalenceComparator;
    protected Comparator<IContribution> pointStringComparator;
    protected Comparator<IContribution> equationStringComparator;
    protected Comparator<IContribution> expressionStringComparator;
    /**
     * Both compare actions exist from construction because setupPolicies marks one of them
     * selected before initActions runs.
     */
    private CompareExactMatchAction compareExactMatchAction = new CompareExactMatchAction();
    private CompareEquivalentAction compareEquivalentAction = new CompareEquivalentAction();
    /** Mark selected correct action. */
    protected MarkSelectedCorrectAction markSelectedCorrect;
    /** Mark selected incorrect action. */
    protected MarkSelectedIncorrectAction markSelectedIncorrect;
    /** Hide Contributions that are selected. */
    protected HideOrShowSelectedAction hideSelectedAction;
    /** Show Contributions that are selected. */
    protected HideOrShowSelectedAction showSelectedAction;
    /** List of popup menu items. */
    protected List<JComponent> contextMenuList = null;
    /**
     * bgModel is created in init; bgView stays null until getView first runs.
     */
    protected BarGraphModel bgModel = null;
    protected BarGraphView bgView = null;
    protected IActivityModel actModel;
    /**
     * Teacher contributions are kept here by id and never reach the bar model.
     */
    private final HashMap<IContributionId, IContribution> teacherContributions = new HashMap<IContributionId, IContribution>();
    /**
     * Only set through setDataViewSettings; setupPolicies reads it only if it was set before init.
     */
    protected BarGraphViewSettings dataViewSettings;
    /** Whether contributions are currently compared by equivalence rather than exact match. */
    private boolean bShowingByEquivalence = false;

    @Override
    public List<Action> getActions() {
        List<Action> actions = new ArrayList<Action>();
        // The compare actions are offered once if any format starts with equation, point or
        // expression; break stops a second format adding them again.
        for (String prefix : (List<String>) actModel.getContributionFormats()) {
            if (prefix.startsWith("equation") ||
                    prefix.startsWith("point") ||
                    prefix.startsWith("expression")) {
                actions.add(compareEquivalentAction);
                actions.add(compareExactMatchAction);
                break;
            }
        }
        // Show, hide and mark actions are always offered; they are created in initActions, so
        // getActions needs init to have run first.
        actions.add(showSelectedAction);
        actions.add(hideSelectedAction);
        actions.add(markSelectedCorrect);
        actions.add(markSelectedIncorrect);
        return actions;
    }

    protected List<JComponent> getContextMenuItems() {
        // The list is built on the first call and cached, so later calls return the same
        // components.
        if (contextMenuList == null) {
            contextMenuList = new ArrayList<JComponent>();

            JTIMenuItem jtiShow = GuiUtils.createMenuItem(showSelectedAction);
            contextMenuList.add(jtiShow);

            JTIMenuItem jtiHide = GuiUtils.createMenuItem(hideSelectedAction);
            contextMenuList.add(jtiHide);

            JTIMenuItem jtiMarkCorrect = GuiUtils.createMenuItem(markSelectedCorrect);
            Icon correctIcon = ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon"));
            jtiMarkCorrect.setIcon(correctIcon);
            contextMenuList.add(jtiMarkCorrect);

            JTIMenuItem jtiMarkIncorrect = GuiUtils.createMenuItem(markSelectedIncorrect);
            Icon incorrectIcon = ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon"));
            jtiMarkIncorrect.setIcon(incorrectIcon);
            contextMenuList.add(jtiMarkIncorrect);
            // Now we have to loop through the formats...
            // If any of these matches, we add the comparison menu items.
            for (String prefix : (List<String>) actModel.getContributionFormats()) {
                // The first matching format adds a separator and two radio items; the shared
                // ButtonGroup lets only one of equivalence or exact match be selected at a time.
                if (prefix.startsWith("equation") ||
                        prefix.startsWith("point") ||
                        prefix.startsWith("expression")) {
                    // We add these actions:
                    JRadioButtonMenuItem equivalenceRB = ProcessResources.createRadioButtonMenuItem(compareEquivalentAction);
                    JRadioButtonMenuItem exactMatchRB = ProcessResources.createRadioButtonMenuItem(compareExactMatchAction);
                    ButtonGroup bg = new ButtonGroup();
                    bg.add(equivalenceRB);
                    bg.add(exactMatchRB);
                    contextMenuList.add(new JSeparator());
                    contextMenuList.add(equivalenceRB);
                    contextMenuList.add(exactMatchRB);
                    break;
                }
            }
        }
        return contextMenuList;
    }

    @Override
    public JPanel getView() {
        // The view is built lazily on the first request; it needs bgModel and actModel, which init
        // sets.
        if (bgView == null) {
            initView();
        }
        return bgView;
    }

    private void initView() {
        bgView = new BarGraphView(bgModel, new Dimension(1000, 1000));
        bgView.setStandardPopupMenuItems(getContextMenuItems());
        // Listeners are attached before resetContributions so events arriving during or after the
        // replay also reach the model.
        actModel.addActivityListener(this);
        bgView.addComponentListener(this);
        bgView.addHierarchyListener(this);
        // The bar panel gets its own component listener so a resize of the inner panel also
        // triggers reconstruct.
        bgView.bgPanel.addComponentListener(this); // screen size change listener
        NspireJDK.addClassConfigListener(this);
        // The replay needs bgView to be assigned, which the first line of this method ensures.
        resetContributions();
        bgView.updateDisplay();
    }

    @Override
    public void init(IActivityModel model) {
        this.actModel = model;
        // Order matters: setupPolicies fills the prefix tables that initDataModel reads, and the
        // actions come last because only getActions and the menus use them.
        setupPolicies();
        initDataModel();
        initActions();
    }

    private void initActions() {
        markSelectedCorrect = new MarkSelectedCorrectAction(actModel);
        markSelectedIncorrect = new MarkSelectedIncorrectAction(actModel);
        hideSelectedAction = new HideOrShowSelectedAction(false, actModel);
        showSelectedAction = new HideOrShowSelectedAction(true, actModel);

        // Each mark action gets the other as partner, and the same is done for hide and show, so
        // either side of a pair can reach the other.
        markSelectedCorrect.setPartnerAction(markSelectedIncorrect);
        markSelectedIncorrect.setPartnerAction(markSelectedCorrect);

        //  set chain between two
        hideSelectedAction.setPartnerAction(showSelectedAction);
        showSelectedAction.setPartnerAction(hideSelectedAction);

    }

    /**
     * This inits the "Policies" of the BarGraphExtension, setting up which Comparators and Converters it will use
     * to read in Contributions.
     */
    protected void setupPolicies() {
        // Defaults to exact-text matching when no settings were supplied before init.
        boolean byEquivalence = false;
        if (dataViewSettings != null) {
            byEquivalence = dataViewSettings.isbShowingBarsByEquivalence();
        }
        equationEquivalenceComparator = new GeneralComparator(actModel,
                NspireJDK.getActivityTypeConverter("equation"));
        equationStringComparator = new TextContributionComparator();
        pointEquivalenceComparator = new PointEquivalenceComparator();
        pointStringComparator = new TextContributionComparator();
        expressionStringComparator = new TextContributionComparator();
        expressionEquivalenceComparator = new GeneralComparator(actModel,
                NspireJDK.getActivityTypeConverter("expression"));

        // Every block appends one entry to each of the four parallel lists, keeping their
        // positions aligned.
        supportedPrefixes.add("text(");
        comparators.add(new TextContributionComparator());
        converters.add(NspireJDK.getActivityTypeConverter("text"));
        canonicities.add(false);

        supportedPrefixes.add("point(");
        // Only point, equation and expression depend on the mode; text, choice and chemistry
        // always use text comparison.
        if (byEquivalence) {
            comparators.add(pointEquivalenceComparator);
            // updateActionDisplay marks the action selected and also sets bShowingByEquivalence,
            // so the stored mode follows whichever branch ran.
            compareEquivalentAction.updateActionDisplay(true);
        } else {
            comparators.add(pointStringComparator);
            compareExactMatchAction.updateActionDisplay(true);
        }
        converters.add(NspireJDK.getActivityTypeConverter("point"));
        canonicities.add(false);

        supportedPrefixes.add("equation(");
        IActivityTypeConverter converter = NspireJDK.getActivityTypeConverter("equation");
        if (byEquivalence) {
            comparators.add(equationEquivalenceComparator);
            compareEquivalentAction.updateActionDisplay(true);
        } else {
            comparators.add(equationStringComparator);
            compareExactMatchAction.updateActionDisplay(true);
        }
        converters.add(converter);
        canonicities.add(false);

        supportedPrefixes.add("choice(");
        comparators.add(new TextContributionComparator());
        converters.add(NspireJDK.getActivityTypeConverter("choice"));
        // Choice is the only prefix flagged canonical, so setupCanonicalBins creates bins from the
        // activity's choices only for choice formats.
        canonicities.add(true);

        supportedPrefixes.add("chemistry(");
        comparators.add(new TextContributionComparator());
        converters.add(NspireJDK.getActivityTypeConverter("chemistry"));
        canonicities.add(false);

        supportedPrefixes.add("expression(");
        if (byEquivalence) {
            comparators.add(expressionEquivalenceComparator);
            compareEquivalentAction.updateActionDisplay(true);
        } else {
            comparators.add(expressionStringComparator);
            compareExactMatchAction.updateActionDisplay(true);
        }
        converters.add(NspireJDK.getActivityTypeConverter("expression"));
        canonicities.add(false);

        barPercentageMap.put("text(", new Double(0.6));
        barPercentageMap.put("point(", new Double(0.7));
        barPercentageMap.put("equation(", new Double(0.6));
        barPercentageMap.put("expression(", new Double(0.6));
        barPercentageMap.put("choice(", new Double(0.75));
        barPercentageMap.put("choices(", new Double(0.7));
        barPercentageMap.put("chemistry(", new Double(0.6));
    }

    private void initDataModel() {
        List<String> contributionFormats = actModel.getContributionFormats();
        bgModel = new BarGraphModel(actModel);
        // For each format index, the first supported prefix the format string starts with wins; a
        // format such as "point(x,y)" matches "point(", and a format with no matching prefix gets
        // no map entries and its contributions are ignored.
        if (contributionFormats != null) {
            for (int i = 0; i < contributionFormats.size(); i++) {
                Integer index = Integer.valueOf(i);
                String formatString = contributionFormats.get(i);
                for (int j = 0; j < supportedPrefixes.size(); j++) {
                    String prefix = supportedPrefixes.get(j);
                    if (!formatString.startsWith(prefix)) {
                        continue;
                    }
                    bgModel.indexToTypeMap.put(index, prefix);
                    bgModel.indexToComparatorMap.put(index, comparators.get(j));
                    bgModel.indexToConverterMap.put(index, converters.get(j));
                    bgModel.indexToCanonicalMap.put(index, canonicities.get(j));
                    break;
                }
            }
        }
        // Starts at 0.6 and keeps the minimum; for formats text( and choice( it takes min(0.6,
        // 0.6) then min(0.6, 0.75), giving 0.6.
        double barPercentage = 0.6;
        Collection<String> formats = bgModel.indexToTypeMap.values();
        for (String format : formats) {
            if (barPercentageMap.containsKey(format)) {
                barPercentage = Math.min(barPercentage, barPercentageMap.get(format).doubleValue());
            }
        }
        bgModel.setBarScreenPercentage(barPercentage);
    }

    public void setupCanonicalBins() {
        // For every index whose canonical flag is true, one bin is made per non-empty choice,
        // numbered from 1 and skipping null or empty choices: choices A, empty, B give A as 1 and
        // B as 2.
        for (int index : bgModel.indexToCanonicalMap.keySet()) {
            if (bgModel.indexToCanonicalMap.get(index).booleanValue()) {
                List<String> choices = actModel.getChoices();
                int i = 1;
                for (String choice : choices) {
                    if (choice != null && choice.length() > 0) {
                        bgModel.createCanonicalBin(choice, index, i);
                        i++;
                    }
                }
            }
        }
    }

    @Override
    public void shutdown() {
        // Detaches from the activity model before clearing it; the guard covers shutdown being
        // called before init.
        if (actModel != null) {
            actModel.removeActivityListener(this);
            actModel.clear();
        }
        NspireJDK.removeClassConfigListener(this);
    }

    @Override
    public void contributionIdHidden(IContributionId id) {
        // Hidden state lives in the model; reconstruct redraws from it.
        bgModel.addHidden(id);
        bgView.reconstruct();
    }

    @Override
    public void contributionIdShown(IContributionId id) {
        bgModel.removeHidden(id);
        bgView.reconstruct();
    }

    @Override
    public void contributionReceived(final IContribution contribution) {
        // Teacher contributions are stored apart and never counted in the bars.
        if (contribution instanceof ITeacherContribution) {
            handleTeacherContribution((ITeacherContribution) contribution);
            return;
        }
        final IContributionId id = contribution.getId();
        // Contributions whose format index has no supported prefix are dropped.
        if (bgModel.indexToTypeMap.containsKey(id.getIndex())) {
            IActivityTypeConverter converter = bgModel.indexToConverterMap.get(id.getIndex());
            try {
                // Uses conversion to rich text as a validity check: a non-null result stores the
                // contribution and its participant, a null result stores null under the id, and a
                // conversion exception is only logged.
                if (converter.contributionToNspireRichText(actModel, contribution.getValue()) != null) {
                    bgModel.putParticipant(contribution.getParticipant());
                    bgModel.putContribution(id, contribution);
                    bgView.reconstruct();
                } else {
                    bgModel.putContribution(id, null);
                    bgView.reconstruct();
                }
            } catch (IActivityTypeConverter.InvalidContributionException e1) {
                LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
            }
        }

    }

    private void handleTeacherContribution(ITeacherContribution tc) {
        // store it by id
        teacherContributions.put(tc.getId(), tc);
    }

    @Override
    public void resetContributions() {
        // The model is cleared and canonical bins are recreated before the replay, so choice
        // contributions can land in bins that already exist.
        bgModel.reset();
        setupCanonicalBins();
        Set<? extends IContribution> contributionsHashSet = actModel.getContributions();
        for (IContribution contribution : contributionsHashSet) {
            // Each stored contribution goes through the same path as a live one, so teacher
            // contributions and unsupported formats are filtered the same way.
            contributionReceived(contribution);
        }
        Set<IContributionId> hiddenIds = actModel.getHiddenContributionIds();
        for (IContributionId id : hiddenIds) {
            bgModel.addHidden(id);
        }
        // Now we have to get selected...
        selectedContributionsChanged(actModel.getSelectedContributionIds());

        // Needs bgView to exist; validate lays out the view before the final reconstruct draws it.
        bgView.validate();
        bgView.reconstruct();
    }
    /**
     * The contribution(s) with the given id(s) were selected. Useful for selection color and for business logic based on selections.
     * @param selectedContributions The selected contributions
     */

    @Override
    public void selectedContributionsChanged(Set<IContributionId> selectedContributions) {
        // Enables or disables the mark and hide/show actions from the new selection before the
        // model's selection is updated and the view redrawn.
        ActionStatesUtils.updateCorrectnessActionStates(selectedContributions, actModel, markSelectedCorrect, markSelectedIncorrect);
        ActionStatesUtils.updateHideShowActionStates(selectedContributions, actModel, hideSelectedAction, showSelectedAction);
        bgModel.setSelected(selectedContributions);
        bgView.reconstruct();
    }

    @Override
    public void componentHidden(ComponentEvent event) {
    }

    @Override
    public void componentMoved(ComponentEvent event) {
    }

    @Override
    public void componentResized(ComponentEvent event) {
        // Resize and show events can arrive before the view is assigned, so these handlers check
        // for null.
        if (bgView != null) {
            bgView.reconstruct();
        }
    }

    @Override
    public void componentShown(ComponentEvent event) {
        if (bgView != null) {
            bgView.reconstruct();
        }
    }

    @Override
    public void contributionRemoved(IContribution contrib) {
        // Removing a student contribution stores null under its id in the model rather than
        // removing an entry; teacher contributions are removed from the local map.
        if (contrib instanceof ITeacherContribution) {
            teacherContributions.remove(contrib.getId());
        } else {
            bgModel.putContribution(contrib.getId(), null);
        }
        bgView.reconstruct();
    }

    @Override
    public void correctnessChanged() {
        bgView.reconstruct();
    }

    @Override
    public void classEnded() {
    }

    @Override
    public void classStarted() {
    }

    @Override
    public void nameFormatChanged() {
    }

    @Override
    public void showingCorrectChanged(boolean showingCorrect) {
        bgView.reconstruct();
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        // Reacts only when the SHOWING_CHANGED bit is set; other hierarchy changes fall through
        // with no effect.
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == HierarchyEvent.SHOWING_CHANGED) {
            if ((bgView != null) && bgView.isShowing()) {
                bgView.reconstruct();
            } else {
                LOGGER.log(Level.WARNING, "Hierarchy Changed, but not to 'showing' state...");
            }
        }
    }

    @Override
    public void setDataViewSettings(IDataViewSettings dataViewSettings) {
        // The cast requires the host to pass a BarGraphViewSettings.
        this.dataViewSettings = (BarGraphViewSettings) dataViewSettings;
    }

    @Override
    public IDataViewSettings getDataViewSettings() {
        // Writes the current comparison mode into the supplied settings, or into a new object when
        // none was supplied, so the mode can be restored through setupPolicies.
        BarGraphViewSettings settings = dataViewSettings;
        if (null == settings) {
            settings = new BarGraphViewSettings();
        }
        settings.setbShowingBarsByEquivalence(bShowingByEquivalence);
        return settings;
    }

    /**
     * Switches the equation, point and expression indexes to their equivalence comparators; all
     * other indexes keep their comparator.
     */
    public class CompareEquivalentAction extends PluginBaseAbstracAction {

        /** Generated Serial Id */
        private static final long serialVersionUID = 1L;

        /** Compare Equivalent action constructor. */
        public CompareEquivalentAction() {
            super("compare.contributions.as.expressions");
            this.putValue("Category", "app.panel.review.contextMenu.category.organize");
            this.putValue("GroupName", ProcessStrings.getString("compare.contributions.group"));
        }

        /** Perform the action. */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only indexes in indexToTypeMap change; the matching equivalence comparator replaces
            // the one in indexToComparatorMap.
            for (Integer index : bgModel.indexToTypeMap.keySet()) {

                String type = bgModel.indexToTypeMap.get(index);
                if (type.startsWith("equation")) {
                    bgModel.indexToComparatorMap.put(index, equationEquivalenceComparator);
                } else if (type.startsWith("point")) {
                    bgModel.indexToComparatorMap.put(index, pointEquivalenceComparator);
                } else if (type.startsWith("expression")) {
                    bgModel.indexToComparatorMap.put(index, expressionEquivalenceComparator);
                }
                // Runs inside the loop, so it runs once per mapped index and not at all when no
                // index is mapped.
                updateActionDisplay(true);
            }
            // Contributions are regrouped by replaying them all under the new comparators.
            resetContributions();
        }

        /**
         * Common location to update the action display. There are two actions and either or both can be menu item
         * and radio button item.
         * So they must be updated as a set.
         * @param selected whether the action is shown as selected.
         */
        public void updateActionDisplay(boolean selected) {
            // SELECTED_KEY drives the check state of the radio items built from this action; the
            // mode flag is set to equivalence regardless of the argument.
            this.putValue(Action.SELECTED_KEY, new Boolean(selected));
            bShowingByEquivalence = true;
        }
    }

    /**
     * Mirror of CompareEquivalentAction that installs the text comparators for equation, point and
     * expression indexes.
     */
    public class CompareExactMatchAction extends PluginBaseAbstracAction {

        /** Generated Serial Id */
        private static final long serialVersionUID = 1L;

        /** Compare Exact Match action constructor. */
        public CompareExactMatchAction() {
            super("compare.contributions.as.strings");
            this.putValue("Category", "app.panel.review.contextMenu.category.organize");
            this.putValue("GroupName", ProcessStrings.getString("compare.contributions.group"));
        }

        /** Perform the action. */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Same loop as the equivalence action, using the string comparators instead.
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
            // Rebuilds the model with the new comparators by replaying every contribution.
            resetContributions();
        }

        /**
         * Common location to update the action display. There are two actions and either or both can be menu item
         * and radio button item.
         * So they must be updated as a set.
         * @param selected whether the action is shown as selected.
         */
        public void updateActionDisplay(boolean selected) {
            // The mode flag is cleared regardless of the argument, so getDataViewSettings then
            // reports exact-match mode.
            this.putValue(Action.SELECTED_KEY, new Boolean(selected));
            bShowingByEquivalence = false;
        }
    }
}
