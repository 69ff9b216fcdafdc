/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity;

import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JPanel;

/** A view of an activity's results; the host forwards the model's events to it. */
public interface IActivityExtension {

    void init(IActivityModel model);

    JPanel getView();

    List<Action> getActions();

    void shutdown();

    void setDataViewSettings(IDataViewSettings settings);

    IDataViewSettings getDataViewSettings();

    void contributionReceived(IContribution contribution);

    void contributionRemoved(IContribution contribution);

    void contributionIdHidden(IContributionId id);

    void contributionIdShown(IContributionId id);

    void selectedContributionsChanged(Set<IContributionId> selected);

    void correctnessChanged();
}
