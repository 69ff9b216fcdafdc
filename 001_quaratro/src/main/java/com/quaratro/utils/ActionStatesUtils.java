package com.quaratro.utils;

import com.quaratro.PluginBaseAbstracAction;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class to update Show/Hide and correctness toolbar actions enabled
 * states
 */
public final class ActionStatesUtils {

    /** private constructor */
    private ActionStatesUtils() {
        // nothing to do
    }

    /**
     * Set correct/incorrect toolbar actions enabled states
     *
     * @param contributionIds list of selected contribution ids
     * @param model class representing the activity model
     * @param toolBarCorrectAction correct action added to toolbar
     * @param toolBarIncorrectAction incorrect action added to toolbar
     */
    public static void updateCorrectnessActionStates(Set<IContributionId> contributionIds, IActivityModel model, PluginBaseAbstracAction toolBarCorrectAction, PluginBaseAbstracAction toolBarIncorrectAction) {
        // Null actions are skipped, so callers may pass only one action of the pair.
        if (toolBarCorrectAction != null) {
            toolBarCorrectAction.setEnabled(model.canAddCorrect(contributionIds));
        }
        if (toolBarIncorrectAction != null) {
            toolBarIncorrectAction.setEnabled(model.canRemoveCorrect(contributionIds));
        }
    }

    /**
     * Set hide and show toolbar actions enabled states
     *
     * @param contributionIds list of selected contribution ids
     * @param model class representing the activity model
     * @param toolBarHideSelectedAction hide selected action added to toolbar
     * @param toolBarShowSelectedAction show selected action added to toolbar
     */
    public static void updateHideShowActionStates(Set<IContributionId> contributionIds, IActivityModel model, PluginBaseAbstracAction toolBarHideSelectedAction, PluginBaseAbstracAction toolBarShowSelectedAction) {
        // With an empty selection both flags stay false and both actions are disabled. A selection
        // mixing hidden and visible contributions enables both.
        boolean enableHide = false;
        boolean enableShow = false;
        Set<IContributionId> hiddenContributions = model.getHiddenContributionIds();
        for (IContributionId contribId : contributionIds) {
            if (hiddenContributions.contains(contribId)) {
                enableShow = true;
            } else {
                enableHide = true;
            }
            // Stop early once both flags are set, since further ids cannot change the result.
            if (enableHide && enableShow) {
                break;
            }
        }
        if (toolBarHideSelectedAction != null) {
            toolBarHideSelectedAction.setEnabled(enableHide);
        }
        if (toolBarShowSelectedAction != null) {
            toolBarShowSelectedAction.setEnabled(enableShow);
        }
    }

    /**
     * Set default correctness of a category, using a temporary teacher
     * contribution named after the category
     *
     * @param categoryName the name of the category
     * @param model class representing the activity model
     * @param isCorrect true : correct false : incorrect
     */
    public static void setCategoryCorrectness(String categoryName, IActivityModel model, boolean isCorrect) {
        // A null category name does nothing.
        if (categoryName != null) {
            ITeacherContribution teacherContrib = model.addTeacherContribution(categoryName);
            // Correctness support is switched on before the correctness calls below act on this
            // contribution.
            teacherContrib.setSupportsCorrectness(true);
            Set<IContributionId> setContributionIds = new HashSet<IContributionId>();
            setContributionIds.add(teacherContrib.getId());
            if (isCorrect) {
                setCorrect(setContributionIds, model);
            } else {
                setIncorrect(setContributionIds, model);
            }
            // The temporary contribution is removed only after its correctness has been set, so it
            // does not stay in the model.
            model.removeTeacherContribution(teacherContrib);
        }
    }

    /**
     * Calls model correctness API to set the list of contributions in parameter
     * correct/incorrect according to isCorrect boolean value
     * @param contributionIds list of contributions unique id
     * @param model class representing the activity model
     * @param isCorrect true : correct false : incorrect
     */
    public static void setContributionIdsCorrectness(Set<IContributionId> contributionIds, IActivityModel model, boolean isCorrect) {
        if (isCorrect) {
            setCorrect(contributionIds, model);
        } else {
            setIncorrect(contributionIds, model);
        }
    }

    /**
     * Calls model correctness API to flag list of contributions in parameter
     * as correct.
     * 
     * In case that list of contribution ids is null, the active selection is taken
     * into account.
     *
     * @param contributionIds list of contributions that will be set correct; if null, selected contributions considered
     * @param model class representing the activity model
     */
    public static void setCorrect(Set<IContributionId> contributionIds, IActivityModel model) {
        // Only null falls back to the current selection. An empty set is passed to the model as it
        // is.
        Set<IContributionId> listToScan = contributionIds;
        if (listToScan == null) {
            listToScan = model.getSelectedContributionIds();
        }
        // The flag is changed only when the model allows it. Otherwise nothing happens and nothing
        // is reported.
        if(model.canAddCorrect(listToScan))
        {
            model.addCorrect(listToScan);
        }
    }

    /**
     * Calls model correctness API to remove correctness flag for an already correct list of contributions in parameter
     *
     * In case that list of contribution ids is null, the active selection is taken
     * into account.
     *
     * @param contributionIds list of contributions whose correctness flag will be removed; if null, selected contributions considered
     * @param model class representing the activity model
     */
    public static void setIncorrect(Set<IContributionId> contributionIds, IActivityModel model) {
        Set<IContributionId> listToScan = contributionIds;
        if (listToScan == null) {
            listToScan = model.getSelectedContributionIds();
        }
        // The flag is removed only when the model allows it. Otherwise nothing happens and nothing
        // is reported.
        if(model.canRemoveCorrect(listToScan))
        {
            model.removeCorrect(listToScan);
        }
    }
}
