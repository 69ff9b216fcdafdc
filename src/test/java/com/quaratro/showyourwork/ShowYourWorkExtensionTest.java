/*
 * Tests the show-your-work extension on a three-question poll: a prompt equation, a list of steps
 * and an answer equation. Each test submits student work through `work`, then reads the
 * extension's panel as the teacher would see it. The panel holds a main pane and a comparison
 * pane, and each pane shows one student's table. `setUp` records the host's global showing-correct
 * flag. `tearDown` shuts the extension down, restores that flag and turns name display back on,
 * because several tests change these global settings.
 */
package com.quaratro.showyourwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaratro.Pack;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.showyourwork.renderers.StepRenderer;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.Participant;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShowYourWorkExtensionTest {

	/**
	 * Expected background for a step that follows from the one before, and for a correct answer
	 * row while the host shows correct answers.
	 */
	private static final Color GREEN = ProcessResources.getCorrectColor().brighter();
	/**
	 * Expected background for a step that cannot be read or does not follow from the row above it.
	 */
	private static final Color YELLOW = new Color(0xfafaaa);
	/**
	 * Expected background for an answer row that is not marked correct while the host shows
	 * correct answers.
	 */
	private static final Color GREY = new Color(0xe0e0e0);

	private ActivityModel model;
	private ShowYourWorkExtension syw;
	private JPanel view;
	/**
	 * The host's global flag as found before the test, so `tearDown` can put it back.
	 */
	private boolean showingCorrect;

	@Before
	public void setUp() {
		showingCorrect = NspireJDK.isShowingCorrect();
		// Question indexes follow this list: 0 is the prompt, 1 the steps and 2 the answer,
		// matching the indexes used in `work`.
		model = Pack.poll(Arrays.asList("promptequation(2x+1=7)", "steps()", "equation()"));
		syw = Pack.open(ShowYourWorkFactory.class, model);
		// The same panel is read throughout the test; `pane` looks at its current children, so it
		// sees panes being added and removed.
		view = syw.getView();
	}

	@After
	public void tearDown() {
		syw.shutdown();
		NspireJDK.setShowingCorrect(showingCorrect);
		Participant.setShowingNames(true);
	}

	/** A student's prompt, steps and answer, as the host delivers them; returns the answer. */
	private IContribution work(String login, String steps, String answer) {
		Pack.answer(model, login, 0, "promptequation(2x+1=7)");
		Pack.answer(model, login, 1, "steps({" + steps + "})");
		return Pack.answer(model, login, 2, "equation(" + answer + ")");
	}

	/** The student table shown in pane 0 (main) or 1 (comparison), or null. */
	private StudentWorkTable pane(int i) {
		// When the comparison pane is hidden the panel has only one child, so asking for pane 1
		// gives null instead of failing.
		if (view.getComponentCount() <= i) {
			return null;
		}
		Object shown = ((JScrollPane) view.getComponent(i)).getViewport().getView();
		// A pane with no student to show holds some other view, which also gives null.
		return shown instanceof StudentWorkTable ? (StudentWorkTable) shown : null;
	}

	private static String who(StudentWorkTable table) {
		// The header of the single column shows the student's name: "ANN" for login "ann" while
		// names are shown, and "ann" when they are not.
		return table.getColumnName(0);
	}

	private static Color colour(StudentWorkTable table, int row) {
		// Goes through the table's own `prepareRenderer`, so the colour includes selection and
		// step checking exactly as painted.
		return table.prepareRenderer(table.getCellRenderer(row, 0), row, 0).getBackground();
	}

	private Action action(String key) {
		for (Action a : syw.getActions()) {
			// Matches on the localized label the action shows now. A toggle is therefore found
			// only under its current name, but the returned object keeps working after it renames
			// itself.
			if (ProcessStrings.getString(key).equals(a.getValue(Action.NAME))) {
				return a;
			}
		}
		throw new AssertionError(key + " not offered");
	}

	private void run(Action a) {
		// Invokes the action directly with a null event, not through a menu.
		a.actionPerformed(null);
	}

	@Test
	public void eachStudentsWorkIsATableOfPromptStepsAndAnswerFillingMainThenComparisonPane() {
		// The first student fills the main pane and the second fills the comparison pane; cara is
		// not shown.
		work("ann", "2x=6,x=3", "x=3");
		work("bob", "2x=8,x=4", "x=4");
		work("cara", "2x=6,x=6/2,x=3", "x=3");
		StudentWorkTable main = pane(0);
		assertEquals("ANN", who(main));
		// Four rows for ann: the prompt, her two steps and her answer.
		assertEquals(4, main.getRowCount());
		// Each cell holds the equation as a markup string with the "\\0el " prefix and the text in
		// braces.
		assertEquals(Arrays.asList("\\0el {2x+1=7}", "\\0el {2x=6}", "\\0el {x=3}", "\\0el {x=3}"),
				Arrays.asList(main.getValueAt(0, 0), main.getValueAt(1, 0), main.getValueAt(2, 0), main.getValueAt(3, 0)));
		assertEquals("BOB", who(pane(1)));
	}

	@Test
	public void toggleHidesAndShowsTheComparisonPane() {
		work("ann", "2x=6,x=3", "x=3");
		work("bob", "2x=8,x=4", "x=4");
		Action toggle = action("hide.comparison.window");
		// Hiding removes the comparison scroll pane from the panel, and the same Action then
		// offers to show it again.
		run(toggle);
		assertEquals(1, view.getComponentCount());
		assertEquals(ProcessStrings.getString("show.comparison.window"), toggle.getValue(Action.NAME));
		run(toggle);
		assertEquals(2, view.getComponentCount());
		// Showing the pane again fills it with the next student, bob.
		assertEquals("BOB", who(pane(1)));
	}

	@Test
	public void putSelectedInComparisonMovesTheSelectedStudentRightAndClearsTheSelection() {
		IContribution ann = work("ann", "2x=6,x=3", "x=3");
		work("bob", "2x=8,x=4", "x=4");
		work("cara", "2x=6,x=3", "x=3");
		model.setSelectedContributionIds(Pack.ids(ann));
		// the host asks for the actions when it opens its menu
		Action put = action("show.work.put.selected.in.comparison");
		assertTrue(put.isEnabled());
		run(put);
		// ann moves to the comparison pane and bob takes the main pane.
		assertEquals("BOB", who(pane(0)));
		assertEquals("ANN", who(pane(1)));
		// After the move the model's selection is empty.
		assertTrue(model.getSelectedContributionIds().isEmpty());
	}

	@Test
	public void clickingAStudentsTableSelectsThatStudentsAnswer() {
		work("ann", "2x=6,x=3", "x=3");
		IContribution bob = work("bob", "2x=8,x=4", "x=4");
		StudentWorkTable table = pane(1);
		// A left-button press inside bob's first row, 5 pixels from the table's corner.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0L, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		// The selection becomes bob's answer id, the one `work` returned.
		assertEquals(Pack.ids(bob), model.getSelectedContributionIds());
	}

	@Test
	public void selectedStudentsTablesGetABorder() {
		IContribution ann = work("ann", "2x=6,x=3", "x=3");
		IContribution bob = work("bob", "2x=8,x=4", "x=4");
		work("cara", "2x=6,x=3", "x=3");
		model.setSelectedContributionIds(Pack.ids(ann, bob));
		// Both selected students are shown, in either pane, so the names are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("ANN", "BOB")), new HashSet<String>(Arrays.asList(who(pane(0)), who(pane(1)))));
		assertNotNull(pane(0).getBorder());
		assertNotNull(pane(1).getBorder());
		model.setSelectedContributionIds(Pack.ids(bob));
		StudentWorkTable left = pane(0);
		// After narrowing the selection to bob, the pane holding bob keeps a border and the pane
		// holding ann loses hers.
		assertNotNull(who(left).equals("BOB") ? left.getBorder() : pane(1).getBorder());
		assertNull(who(left).equals("ANN") ? left.getBorder() : pane(1).getBorder());
	}

	@Test
	public void checkStepsColoursEquivalentStepsGreenAndOthersYellow() {
		work("ann", "2x=6,x=3", "x=3");
		work("bob", "2x=8,x=4", "x=4");
		Action check = action("check.student.steps");
		run(check);
		StudentWorkTable ann = pane(0);
		StudentWorkTable bob = pane(1);
		// Rows 1 and 2 are the steps. The expected colours show each step checked against the row
		// above it: for ann, 2x=6 follows from 2x+1=7 and x=3 follows from 2x=6. For bob, 2x=8
		// does not follow from the prompt, but x=4 follows from 2x=8.
		assertEquals(Arrays.asList(GREEN, GREEN), Arrays.asList(colour(ann, 1), colour(ann, 2)));
		assertEquals(Arrays.asList(YELLOW, GREEN), Arrays.asList(colour(bob, 1), colour(bob, 2)));
		assertEquals(ProcessStrings.getString("uncheck.student.steps"), check.getValue(Action.NAME));
		run(check);
		// Running the renamed action again removes the colouring, so the row is white.
		assertEquals(Color.WHITE, colour(bob, 1));
	}

	@Test
	public void markSelectedCorrectThenIncorrect() {
		work("ann", "2x=6,x=3", "x=3");
		IContribution bob = work("bob", "2x=8,x=4", "x=4");
		model.setSelectedContributionIds(Pack.ids(bob));
		Action correct = action("table.mark.selected.correct");
		Action incorrect = action("table.mark.selected.incorrect");
		assertTrue(correct.isEnabled());
		run(correct);
		assertTrue(model.isCorrect(bob.getId()));
		// Once bob is correct, only the incorrect action is enabled.
		assertTrue(incorrect.isEnabled() && !correct.isEnabled());
		run(incorrect);
		assertFalse(model.isCorrect(bob.getId()));
	}

	@Test
	public void answerRowIsGreenWhenCorrectAndGreyOtherwiseWhileShowingCorrect() {
		IContribution ann = work("ann", "2x=6,x=3", "x=3");
		work("bob", "2x=8,x=4", "x=4");
		model.addCorrect(Pack.ids(ann));
		// Row 3 is the answer row. It stays white while the host hides correct answers, even
		// though ann is marked correct.
		assertEquals(Color.WHITE, colour(pane(0), 3));
		NspireJDK.setShowingCorrect(true);
		assertEquals(GREEN, colour(pane(0), 3));
		// bob is not marked correct, so his answer row is grey.
		assertEquals(GREY, colour(pane(1), 3));
	}

	@Test
	public void aStudentWhoseAnswerIsHiddenLeavesThePanes() {
		IContribution ann = work("ann", "2x=6,x=3", "x=3");
		work("bob", "2x=8,x=4", "x=4");
		work("cara", "2x=6,x=3", "x=3");
		model.hideContributionId(ann.getId());
		// Hiding ann's answer removes her, and the third student, cara, fills the freed pane.
		assertEquals(new HashSet<String>(Arrays.asList("BOB", "CARA")), new HashSet<String>(Arrays.asList(who(pane(0)), who(pane(1)))));
	}

	@Test
	public void hidingAShownStudentSkipsStudentsHiddenBefore() {
		IContribution ann = work("ann", "2x=6,x=3", "x=3");
		work("bob", "2x=8,x=4", "x=4");
		IContribution cara = work("cara", "2x=6,x=3", "x=3");
		work("dan", "2x=6,x=3", "x=3");
		// cara is hidden while she is not shown, so when ann is then hidden her place goes to dan.
		model.hideContributionId(cara.getId());
		model.hideContributionId(ann.getId());
		assertEquals(new HashSet<String>(Arrays.asList("BOB", "DAN")), new HashSet<String>(Arrays.asList(who(pane(0)), who(pane(1)))));
	}

	@Test
	public void theOnlyStudentStaysInTheMainPaneWhenSelected() {
		IContribution ann = work("ann", "2x=6,x=3", "x=3");
		model.setSelectedContributionIds(Pack.ids(ann));
		assertNotNull(pane(0));
		// With no second student the comparison pane shows no table, and selecting ann does not
		// move her.
		assertNull(pane(1));
	}

	@Test
	public void putSelectedIsEnabledOnlyForOneSelectedStudentWithTheComparisonPaneShown() {
		IContribution ann = work("ann", "2x=6,x=3", "x=3");
		IContribution bob = work("bob", "2x=8,x=4", "x=4");
		Action put = action("show.work.put.selected.in.comparison");
		model.setSelectedContributionIds(Pack.ids(ann, bob));
		// Disabled when two students are selected.
		assertFalse(put.isEnabled());
		run(action("hide.comparison.window"));
		model.setSelectedContributionIds(Pack.ids(ann));
		// Also disabled with one student selected once the comparison pane is hidden.
		assertFalse(put.isEnabled());
	}

	@Test
	public void anUnreadableStepIsYellowAndTheOthersAreStillChecked() {
		// "x=3+" cannot be read. The test expects row 1 to be green and both row 2 and the
		// following row 3 to be yellow.
		work("dan", "2x=6,x=3+,x=3", "x=3");
		run(action("check.student.steps"));
		StudentWorkTable dan = pane(0);
		assertEquals(Arrays.asList(GREEN, YELLOW, YELLOW), Arrays.asList(colour(dan, 1), colour(dan, 2), colour(dan, 3)));
	}

	@Test
	public void stepsSentBeforeThePromptAreCheckedAgainstIt() {
		// The steps arrive before the prompt. They are still checked against the prompt, so 2x=8
		// becomes yellow.
		Pack.answer(model, "bob", 1, "steps({2x=8,x=4})");
		Pack.answer(model, "bob", 0, "promptequation(2x+1=7)");
		run(action("check.student.steps"));
		assertEquals(YELLOW, colour(pane(0), 1));
	}

	@Test
	public void unreadableContributionsAndTeacherAnswersAreIgnored() {
		// The steps text is missing its closing parenthesis, so this contribution cannot be read.
		// A teacher contribution follows; neither produces a table.
		Pack.answer(model, "eve", 1, "steps({2x=6,x=3}");
		model.addTeacherContribution("equation(x=3)");
		assertNull(pane(0));
		work("ann", "2x=6,x=3", "x=3");
		assertEquals("ANN", who(pane(0)));
		// Only ann has readable work, so the comparison pane has no table.
		assertNull(pane(1));
	}

	@Test
	public void nameFormatChangeRetitlesTheTablesAndKeepsTheMathRenderer() {
		work("ann", "2x=6,x=3", "x=3");
		StudentWorkTable ann = pane(0);
		// Names off plus the host's name-format event retitle the existing table in place.
		Participant.setShowingNames(false);
		NspireJDK.fireNameFormatChanged();
		assertEquals("ann", ann.getColumnModel().getColumn(0).getHeaderValue());
		// The retitled table keeps its step renderer in column 0.
		assertTrue(ann.getCellRenderer(0, 0) instanceof StepRenderer);
	}
}
