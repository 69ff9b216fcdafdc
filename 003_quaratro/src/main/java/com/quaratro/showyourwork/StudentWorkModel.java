/*
 * Single-column table model for one student, fed by contributions selected by index: 0 is the
 * prompt, 1 the steps and 2 the answer. The steps text is split into step strings, and each new
 * steps or prompt contribution reruns checkMyWork, which compares every step with the one before
 * it. Rows are the prompt, then each step, then the answer. A new contribution clears the cached
 * display text for the prompt or answer.
 */
package com.quaratro.showyourwork;

import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.quaratro.comparators.GeneralComparator;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * Holds all the info about a student's current work: the starting equation, the final answer, and the list of their steps.
 * The displayable forms of the prompt and answer are built from their contributions when they are first referenced.
 * The steps are extracted and checked as soon as they are contributed.
 *
 */
public class StudentWorkModel extends AbstractTableModel {

    private static final Logger LOGGER = Logger.getLogger(StudentWorkModel.class.getName());
    private static final long serialVersionUID = 1L;
    private static final int PROMPT_INDEX = 0;
    /**
     * Length of the "prompt" prefix: for a value beginning "promptequation(", substring(6) leaves
     * text beginning "equation(".
     */
    private static final int PROMT_FINAL_INDEX = 6;
    private static final int STEPS_INDEX = 1;
    private static final int ANSWER_INDEX = 2;
    
    private final IActivityModel activityModel;
    private StudentWorkTable tableReference;
    private final IParticipant myPerson;
    //cached values
    private IContribution mySteps, myPrompt, myAnswer;
    /**
     * Step strings from the latest steps contribution; while null, the model has no rows.
     */
    private String[] myWork;
    /**
     * Rebuilt by checkMyWork; entry i is true when step i is equivalent to what precedes it.
     */
    private boolean[] myChecks;
    private String promptDisplay, answerDisplay;

	private boolean bChecking = false;

    public StudentWorkModel(IActivityModel model,
                            IParticipant owner, boolean bChecking) {
        this.activityModel = model;
        this.myPerson = owner;
        this.bChecking = bChecking;
    }

    public void handleContribution(IContribution contrib) {
        int index = contrib.getIndex();
        if (index == STEPS_INDEX) {
            mySteps = contrib;
            // Steps are re-split and rechecked against the current prompt before listeners are
            // told that the rows changed.
            myWork = extractWorkFromContribution(contrib);
            checkMyWork();
            this.fireTableDataChanged();
        } else if (index == PROMPT_INDEX) {
            myPrompt = contrib;
            // A new prompt changes the first comparison, so the cached prompt text is dropped and
            // the steps are rechecked.
            clearCachedPrompt();
            checkMyWork();
            this.fireTableDataChanged();
        } else if (index == ANSWER_INDEX) {
            myAnswer = contrib;
            // Only the cached display is cleared; the step checks are not rerun, because no step
            // is compared with the answer.
            clearCachedAnswer();
            this.fireTableDataChanged();
        } else {
            //ignore other contributions
            tableReference.repaint();
        }
    }

    private String[] extractWorkFromContribution(IContribution contrib) {
        String contents = contrib.getValue();
        // Strips the 7-character "steps({" prefix and the 2-character "})" suffix, so the value
        // needs at least 9 characters.
        String workItems = contents.substring("steps({".length(), contents.length() - "})".length());
        List<String> toReturn = new ArrayList();
        //have to split by ,'s -- but takes care not to split ,'s inside a second pair of ()'s
        List<Integer> indicesOfCommas = new ArrayList();
        // Only parentheses are counted, not braces or brackets. For "x+1=2,f(a,b)=0" the split
        // gives "x+1=2" and "f(a,b)=0".
        int numParens = 0;
        for (int c = 0; c < workItems.length(); c++) {
            switch (workItems.charAt(c)) {
                case '(':
                    numParens++;
                    break;
                case ')':
                    numParens--;
                    break;
                case ',':
                    if (numParens == 0) {
                        indicesOfCommas.add(c);
                    }
                    break;
            }
        }
        int start = 0;
        for (Integer comma : indicesOfCommas) {
            toReturn.add(workItems.substring(start, comma));
            start = comma + 1;
        }
        // The text after the last top-level comma is always added, so the result has at least one
        // element; an empty body yields one empty string.
        toReturn.add(workItems.substring(start, workItems.length()));
        return toReturn.toArray(new String[1]);
    }

    public boolean isCorrect(int index) {
        // An index outside the checked steps reports false.
        if (index >= 0 && index < myChecks.length) {
            return myChecks[index];
        }
        return false;
    }

	/**
	 * Converter chosen from the prompt, reused by checkEquivalence; it stays null until a prompt
	 * is checked.
	 */
	private IActivityTypeConverter myConverter = null;
    private void checkMyWork() {
        if (myWork == null || myWork.length == 0) {
            return;
        }
        myChecks = new boolean[myWork.length];
        //automatically set first step to correct
        myChecks[0] = true;
        int start = 1;
        String previous = myWork[0];
        if (myPrompt != null) {
            String eq = myPrompt.getValue().substring(PROMT_FINAL_INDEX);
			IActivityTypeConverter converter = NspireJDK.getActivityTypeConverterForContribution(eq);
			myConverter = converter;
            try {
                previous = converter.contributionToEvaluableText(activityModel, myPrompt.getValue().substring(PROMT_FINAL_INDEX));
                // With a converted prompt, step 0 is also compared against the prompt, replacing
                // the preset true. If conversion throws, start stays 1 and previous stays the
                // first step.
                start = 0;
            } catch (IActivityTypeConverter.InvalidContributionException ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        for (int c = start; c < myWork.length; c++) {
            String current_step = myWork[c];
            // Each step is compared with the step just before it, so after one wrong step the next
            // step can still pass.
            myChecks[c] = checkEquivalence(previous, current_step);
            previous = current_step;
        }
    }

	private boolean checkEquivalence(String left, String right) {
		GeneralComparator gcc = 
				new GeneralComparator(activityModel, myConverter);
		// x is the independent and y the dependent variable; any compareStrings result other than
		// 0 counts as not equivalent.
		gcc.setIVar("x");
		gcc.setDVar("y");
		if (gcc.compareStrings(left, right) == 0) {
			return true;
		}
		return false;
    }

    @Override
    public String getColumnName(int i) {
        if (i == 0) {
            return myPerson.getDisplayableName();
        }
        return null;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    public int getColumnCount() {
        return 1;
    }

    public int getRowCount() {
        // No steps means no rows, even when a prompt or answer has arrived; 3 steps give 5 rows.
        if (myWork == null) {
            return 0;
        }
        //+2 = prompt and answer
        return myWork.length + 2;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        //0 = prompt
        //row after the work list = final answer
        if (columnIndex != 0) {
            return null;
        }
        if (rowIndex > myWork.length + 1 || rowIndex < 0) {
            return null;
        }
        if (rowIndex == 0) {
            return getPromptDisplayable();
        }
        // With 3 steps the answer is row 4, and rows 1 to 3 map to myWork[0] to myWork[2].
        if (rowIndex == myWork.length + 1) {
            return getAnswerDisplayable();
        }
        return "\\0el {" + myWork[rowIndex - 1] + "}";
    }

    public void clearCachedPrompt() {
        promptDisplay = null;
    }

    public void clearCachedAnswer() {
        answerDisplay = null;
    }

    /**
     * The converter is chosen from the contribution text itself; a rejected contribution is logged
     * and gives null.
     */
    private String displayableFromContributionContents(String contents) {
        IActivityTypeConverter converter =
                NspireJDK.getActivityTypeConverterForContribution(contents);
        try {
            return converter.contributionToNspireRichText(activityModel, contents);
        } catch (IActivityTypeConverter.InvalidContributionException ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
    }

    public String getPromptDisplayable() {
        // A null result, from a missing prompt or a failed conversion, is not cached, so the
        // conversion is retried on the next call.
        if (promptDisplay == null) {
            IContribution prompt = this.getPromptContribution();
            if (prompt != null) {
                // The prompt loses its 6-character prefix before conversion, while the answer
                // below is converted whole.
                promptDisplay = displayableFromContributionContents(prompt.getValue().substring(PROMT_FINAL_INDEX));
            }
        }
        return promptDisplay;
    }

    public String getAnswerDisplayable() {
        if (answerDisplay == null) {
            IContribution answer = this.getAnswerContribution();
            if (answer != null) {
                answerDisplay = displayableFromContributionContents(answer.getValue());
            }
        }
        return answerDisplay;
    }

    public IContribution getAnswerContribution() {
        return myAnswer;
    }

    public IContribution getPromptContribution() {
        return myPrompt;
    }

    public boolean isCorrectAnswer() {
        // With no answer the result is false; otherwise the activity model decides by contribution
        // id.
        if (getAnswerContribution() == null) {
            return false;
        }
        return activityModel.isCorrect(getAnswerContribution().getId());
    }

    /**
     *
     * @return an array containing all of the information to be on the row that represents this student, formatted for
     * the clipboard.
     */
    public String[] getClipboardRepresentation() {
        // For n steps: name, starting equation, final answer, the n steps, then the final answer
        // again, so 2 steps give 6 entries.
        String[] toReturn = new String[myWork.length + 4];
        toReturn[0] = myPerson.getDisplayableName();
        if (myPrompt == null) {
            toReturn[1] = ProcessStrings.getString("no.starting.equation");
        } else {
            String val = myPrompt.getValue();
            // Keeps only the text between "promptequation(" and the final ")".
            toReturn[1] = val.substring("promptequation(".length(), val.length() - ")".length());
        }
        if (myAnswer == null) {
            toReturn[2] = ProcessStrings.getString("no.final.answer");
        } else {
            String val = myAnswer.getValue();
            toReturn[2] = val.substring("equation(".length(), val.length() - ")".length());
        }
        // Steps are copied as stored, without the prefix that getValueAt adds.
        System.arraycopy(myWork, 0, toReturn, 3, myWork.length);
        if (myAnswer == null) {
            toReturn[toReturn.length - 1] = ProcessStrings.getString("no.final.answer");
        } else {
            String val = myAnswer.getValue();
            toReturn[toReturn.length - 1] = val.substring("equation(".length(), val.length() - ")".length());
        }
        return toReturn;
    }

    /**
     *
     * @return a set of column headers for the data that is in this table.
     */
    public static String[] getClipboardFormat() {
        return new String[]{ProcessStrings.getString("student.name"),
                    ProcessStrings.getString("starting.equation"),
                    ProcessStrings.getString("final.answer"),
                    ProcessStrings.getString("student.work")};
    }

    public boolean isChecking() {
        return bChecking;
    }

    public void setChecking(boolean bChecking) {
        this.bChecking = bChecking;
    }

    /**
     * Must be set before any contribution with an index other than 0, 1 or 2 arrives, because
     * those contributions repaint this table.
     */
    public void setTableReference(StudentWorkTable tableReference) {
        this.tableReference = tableReference;
    }

}
