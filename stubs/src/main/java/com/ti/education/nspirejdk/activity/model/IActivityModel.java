/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.model;

import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.INspireEditor;
import com.ti.education.nspirejdk.IPointEditor;
import com.ti.education.nspirejdk.IWindowSettings;
import com.ti.education.nspirejdk.activity.IActivityExtension;

import java.awt.Image;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

/** A poll and its students' answers, selection, hidden and correct answers; changes are announced to the views. */
public interface IActivityModel {

    void addActivityListener(IActivityExtension listener);

    void removeActivityListener(IActivityExtension listener);

    List<String> getContributionFormats();

    Set<IContribution> getContributions();

    List<String> getChoices();

    List<String> getChoiceContributions();

    List<String> getCorrectContributionStrings();

    Set<IContributionId> getSelectedContributionIds();

    void setSelectedContributionIds(Set<IContributionId> ids);

    Set<IContributionId> getHiddenContributionIds();

    void hideContributionId(IContributionId id);

    void showContributionId(IContributionId id);

    boolean isCorrect(IContributionId id);

    boolean canAddCorrect(Set<IContributionId> ids);

    boolean canRemoveCorrect(Set<IContributionId> ids);

    void addCorrect(Set<IContributionId> ids);

    void removeCorrect(Set<IContributionId> ids);

    ITeacherContribution addTeacherContribution(String value);

    void removeTeacherContribution(ITeacherContribution contribution);

    void removeTeacherContributions(Set<ITeacherContribution> contributions);

    IMathRenderer getMathRenderer();

    INspireEditor getMathEditor(JPanel parent, boolean flag);

    IPointEditor getCoordinatePointEditor(JPanel parent);

    IWindowSettings getGraphWindowSettings();

    Image getGraphBackgroundImage(IWindowSettings windowSettings);

    Set<IParticipant> getParticipants();

    boolean isQP();
}
