/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk.activity.model;

import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.INspireEditor;
import com.ti.education.nspirejdk.IPointEditor;
import com.ti.education.nspirejdk.IWindowSettings;
import com.ti.education.nspirejdk.MathRenderer;
import com.ti.education.nspirejdk.TextFieldEditor;
import com.ti.education.nspirejdk.activity.IActivityExtension;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

/**
 * The host's in-memory poll: formats, choices, the students' contributions, the teacher's values, and the selected,
 * hidden and correct answers. Every change is announced to the registered views.
 */
public class ActivityModel implements IActivityModel {

    private static final Participant TEACHER = new Participant("teacher", "Teacher");

    private final List<String> formats;
    private final List<String> choices;
    private final boolean quickPoll;
    private final List<String> correct;
    private final Map<IContributionId, IContribution> contributions = new LinkedHashMap<IContributionId, IContribution>();
    private final Set<IParticipant> participants = new LinkedHashSet<IParticipant>();
    private final Set<IContributionId> selected = new HashSet<IContributionId>();
    private final Set<IContributionId> hidden = new HashSet<IContributionId>();
    private final List<IActivityExtension> listeners = new ArrayList<IActivityExtension>();
    private final IMathRenderer renderer = new MathRenderer();
    private final GraphWindow window = new GraphWindow();
    private int teacherSerial;

    public ActivityModel(List<String> formats, List<String> choices, List<String> correct, boolean quickPoll) {
        this.formats = new ArrayList<String>(formats);
        this.choices = new ArrayList<String>(choices);
        this.correct = new ArrayList<String>(correct);
        this.quickPoll = quickPoll;
    }

    /** Host side: a student's answer to part {@code index} arrives (a new one replaces the old). */
    public IContribution submit(IParticipant participant, int index, String value) {
        participants.add(participant);
        IContribution contribution = new Contribution(new ContributionId(participant, index, 0), value);
        contributions.put(contribution.getId(), contribution);
        for (IActivityExtension listener : listeners()) {
            listener.contributionReceived(contribution);
        }
        return contribution;
    }

    private List<IActivityExtension> listeners() {
        return new ArrayList<IActivityExtension>(listeners);
    }

    @Override
    public void addActivityListener(IActivityExtension listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeActivityListener(IActivityExtension listener) {
        listeners.remove(listener);
    }

    @Override
    public List<String> getContributionFormats() {
        return new ArrayList<String>(formats);
    }

    @Override
    public Set<IContribution> getContributions() {
        return new LinkedHashSet<IContribution>(contributions.values());
    }

    @Override
    public List<String> getChoices() {
        return new ArrayList<String>(choices);
    }

    @Override
    public List<String> getChoiceContributions() {
        List<String> values = new ArrayList<String>();
        for (int i = 1; i <= choices.size(); i++) {
            values.add("choice(" + i + ")");
        }
        return values;
    }

    @Override
    public List<String> getCorrectContributionStrings() {
        return new ArrayList<String>(correct);
    }

    @Override
    public Set<IContributionId> getSelectedContributionIds() {
        return new HashSet<IContributionId>(selected);
    }

    @Override
    public void setSelectedContributionIds(Set<IContributionId> ids) {
        selected.clear();
        selected.addAll(ids);
        for (IActivityExtension listener : listeners()) {
            listener.selectedContributionsChanged(getSelectedContributionIds());
        }
    }

    @Override
    public Set<IContributionId> getHiddenContributionIds() {
        return new HashSet<IContributionId>(hidden);
    }

    @Override
    public void hideContributionId(IContributionId id) {
        if (hidden.add(id)) {
            for (IActivityExtension listener : listeners()) {
                listener.contributionIdHidden(id);
            }
        }
    }

    @Override
    public void showContributionId(IContributionId id) {
        if (hidden.remove(id)) {
            for (IActivityExtension listener : listeners()) {
                listener.contributionIdShown(id);
            }
        }
    }

    private String markableValue(IContributionId id) {
        IContribution contribution = contributions.get(id);
        if (contribution instanceof TeacherContribution && !((TeacherContribution) contribution).supportsCorrectness()) {
            return null;
        }
        return contribution == null ? null : contribution.getValue();
    }

    @Override
    public boolean isCorrect(IContributionId id) {
        IContribution contribution = contributions.get(id);
        return contribution != null && correct.contains(contribution.getValue());
    }

    @Override
    public boolean canAddCorrect(Set<IContributionId> ids) {
        for (IContributionId id : ids) {
            String value = markableValue(id);
            if (value != null && !correct.contains(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canRemoveCorrect(Set<IContributionId> ids) {
        for (IContributionId id : ids) {
            if (correct.contains(markableValue(id))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addCorrect(Set<IContributionId> ids) {
        for (IContributionId id : ids) {
            String value = markableValue(id);
            if (value != null && !correct.contains(value)) {
                correct.add(value);
            }
        }
        fireCorrectnessChanged();
    }

    @Override
    public void removeCorrect(Set<IContributionId> ids) {
        for (IContributionId id : ids) {
            correct.remove(markableValue(id));
        }
        fireCorrectnessChanged();
    }

    private void fireCorrectnessChanged() {
        for (IActivityExtension listener : listeners()) {
            listener.correctnessChanged();
        }
    }

    @Override
    public ITeacherContribution addTeacherContribution(String value) {
        TeacherContribution contribution = new TeacherContribution(new ContributionId(TEACHER, 0, ++teacherSerial), value);
        contributions.put(contribution.getId(), contribution);
        for (IActivityExtension listener : listeners()) {
            listener.contributionReceived(contribution);
        }
        return contribution;
    }

    @Override
    public void removeTeacherContribution(ITeacherContribution contribution) {
        if (contributions.remove(contribution.getId()) != null) {
            selected.remove(contribution.getId());
            for (IActivityExtension listener : listeners()) {
                listener.contributionRemoved(contribution);
            }
        }
    }

    @Override
    public void removeTeacherContributions(Set<ITeacherContribution> teacherContributions) {
        for (ITeacherContribution contribution : teacherContributions) {
            removeTeacherContribution(contribution);
        }
    }

    @Override
    public IMathRenderer getMathRenderer() {
        return renderer;
    }

    @Override
    public INspireEditor getMathEditor(JPanel parent, boolean flag) {
        return new TextFieldEditor();
    }

    @Override
    public IPointEditor getCoordinatePointEditor(JPanel parent) {
        return new TextFieldEditor(true);
    }

    @Override
    public IWindowSettings getGraphWindowSettings() {
        return window;
    }

    @Override
    public Image getGraphBackgroundImage(IWindowSettings windowSettings) {
        return null;
    }

    @Override
    public Set<IParticipant> getParticipants() {
        return new LinkedHashSet<IParticipant>(participants);
    }

    @Override
    public boolean isQP() {
        return quickPoll;
    }

    /** The poll's graph window: the standard window until a view changes it. */
    private static class GraphWindow implements IWindowSettings {
        private double xMin = -10, xMax = 10, yMin = -6.67, yMax = 6.67;
        private int width = 400, height = 300;

        public double getXMin() {
            return xMin;
        }

        public double getXMax() {
            return xMax;
        }

        public double getYMin() {
            return yMin;
        }

        public double getYMax() {
            return yMax;
        }

        public double getXScale() {
            return 1;
        }

        public double getYScale() {
            return 1;
        }

        public String getXLabel() {
            return "x";
        }

        public String getYLabel() {
            return "y";
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setXMin(double xMin) {
            this.xMin = xMin;
        }

        public void setXMax(double xMax) {
            this.xMax = xMax;
        }

        public void setYMin(double yMin) {
            this.yMin = yMin;
        }

        public void setYMax(double yMax) {
            this.yMax = yMax;
        }
    }
}
