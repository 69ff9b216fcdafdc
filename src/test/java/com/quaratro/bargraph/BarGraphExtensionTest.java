/*
 * Drives the bar graph view without a window. It opens the view on a poll, submits answers, paints
 * into an image and reads back the bars the model shows. Mouse events go to the panel at positions
 * worked out from the bar layout, and actions are run by their localised names. Colours are
 * sampled from the painted image to tell default, correct and selected bars apart. The popup test
 * alone needs a real screen and runs on the event thread.
 */
package com.quaratro.bargraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaratro.Pack;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

public class BarGraphExtensionTest {

	/**
	 * The panel width that at() and MrBarGraphExtensionTest rely on for their positions.
	 */
	static final int W = 800;

	private ActivityModel model;
	private BarGraphExtension ext;
	private JFrame frame;
	private BufferedImage image;

	@After
	public void tearDown() {
		// The showing-correct flag is global, so it is reset here or it would leak into the next
		// test. The menu path is cleared so that an open popup doesn't outlive its frame.
		NspireJDK.setShowingCorrect(false);
		if (frame != null) {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			frame.dispose();
		}
		if (ext != null) {
			ext.shutdown();
		}
	}

	/**
	 * A test may open several polls, so the earlier view is shut down first.
	 */
	private void open(String format, IDataViewSettings saved, String[] choices, String... correct) {
		if (ext != null) {
			ext.shutdown();
		}
		model = new ActivityModel(Collections.singletonList(format), Arrays.asList(choices), Arrays.asList(correct), true);
		ext = (BarGraphExtension) Pack.factory(BarGraphExtensionFactory.class).getExtensionInstance();
		// Settings go in before init(); theGroupingIsKeptBetweenRuns restores saved settings
		// through this order.
		ext.setDataViewSettings(saved);
		ext.init(model);
		// No window lays out the view, so it is given a size and laid out by hand before
		// getActions().
		ext.getView().setSize(W, 600);
		layOut(ext.getView());
		ext.getActions();
	}

	/** Lays out a view that is in no window, as its window would. */
	static void layOut(Container c) {
		// doLayout() on the parent first sizes the children, then each child lays out its own
		// children the same way.
		c.doLayout();
		for (Component child : c.getComponents()) {
			if (child instanceof Container) {
				layOut((Container) child);
			}
		}
	}

	private void open(String format, String... correct) {
		open(format, null, new String[0], correct);
	}

	private IContribution[] answers(String... values) {
		IContribution[] c = new IContribution[values.length];
		for (int i = 0; i < values.length; i++) {
			c[i] = Pack.answer(model, "s" + i, values[i]);
		}
		return c;
	}

	/** The bars as painted, top to bottom, each with its shown answers: "a+a+b | c". */
	String bars() {
		for (int i = 0; i < 2; i++) { // the first painting sizes the panel to its bars
			image = new BufferedImage(panel().getWidth(), Math.max(1, panel().getHeight()), BufferedImage.TYPE_INT_RGB);
			panel().paint(image.createGraphics());
		}
		// A bar is printed if it belongs to a choice (canonical) or has shown answers. An empty
		// choice bar therefore prints as "green:", while an empty bar that is not canonical is
		// left out.
		StringBuilder sb = new StringBuilder();
		for (ContributionBin b : ext.bgModel.getBins()) {
			if (b.isCanonical() || b.getShowingContributions().size() > 0) {
				StringBuilder bar = new StringBuilder(b.isCanonical() ? b.getCanonicalRepresentation() + ":" : "");
				for (IContribution c : b.getShowingContributions()) {
					// "+" goes between answers but never directly after the "label:" prefix,
					// giving "red:choice(1)+choice(1)".
					bar.append(bar.length() > 0 && !bar.toString().endsWith(":") ? "+" : "").append(c.getValue());
				}
				sb.append(sb.length() > 0 ? " | " : "").append(bar);
			}
		}
		return sb.toString();
	}

	/** The middle of the k-th shown answer of bar i (i may also be a row below the bars). */
	Point at(int bar, int k) {
		int w = panel().getWidth();
		// Works out where the bars start. With w = 800 and a bar share of 0.5, x0 = 800 - 15 -
		// (int)(770 * 0.5) = 400.
		int x0 = w - 15 - (int) ((w - 30) * ext.bgModel.getBarScreenPercentage());
		// Bead k is centred half a bead width past its left edge; y steps 65 per bar, so bar 0 is
		// at y 35 and bar 3 at y 230.
		return new Point(x0 + k * BarGraphPanel.getBeadWidth() + BarGraphPanel.getBeadWidth() / 2, 10 + 65 * bar + 25);
	}

	/** On the thin stub of an empty bar i. */
	Point stub(int bar) {
		Point p = at(bar, 0);
		// One pixel inside the left edge of bead 0, where an empty bar still paints its thin stub.
		return new Point(p.x - BarGraphPanel.getBeadWidth() / 2 + 1, p.y);
	}

	private BarGraphPanel panel() {
		return ext.bgView.bgPanel;
	}

	private void mouse(int id, Point p, boolean popup) {
		BarGraphPanel panel = panel();
		// Passing popup as true also uses BUTTON3, so the panel sees a right-click trigger;
		// otherwise it is a plain left click.
		panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, p.x, p.y, 1, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
	}

	private String tooltip(Point p) {
		mouse(MouseEvent.MOUSE_MOVED, p, false);
		String tip = panel().getToolTipText();
		// The tooltip is split on newlines and sorted, so the expected names don't depend on the
		// order the students are listed in.
		return tip == null ? null : new TreeSet<String>(Arrays.asList(tip.split("\n"))).toString();
	}

	private Action action(String key) {
		for (Action a : ext.getActions()) {
			if (ProcessStrings.getString(key).equals(a.getValue(Action.NAME))) {
				return a;
			}
		}
		// Returns null when the view does not offer the action, which choiceBarsComeOnePerChoice
		// relies on.
		return null;
	}

	private void run(String key) {
		action(key).actionPerformed(null);
	}

	/** The colour family of the bar painted at p: the one of default, correct and selected bottoms it is nearest to. */
	private Color colourAt(Point p) {
		// Samples 23 pixels below the bead's middle, at the bottom of the bar.
		Color c = new Color(image.getRGB(p.x, p.y + 23));
		Color best = Color.WHITE;
		// Picks the family whose first colour has the smallest summed RGB distance. If white is
		// nearer than all three families, white is returned, which marks a place where no bar is
		// painted.
		for (Color[] family : new Color[][] {WholeBar.DEFAULT_COLORS, WholeBar.CORRECT_COLORS, WholeBar.SELECTED_COLORS}) {
			if (distance(c, family[0]) < distance(c, best)) {
				best = family[0];
			}
		}
		return best;
	}

	private static int distance(Color a, Color b) {
		return Math.abs(a.getRed() - b.getRed()) + Math.abs(a.getGreen() - b.getGreen()) + Math.abs(a.getBlue() - b.getBlue());
	}

	@Test
	public void choiceBarsComeOnePerChoiceInChoiceOrderAndFollowChangedAnswers() {
		// Four choices; s3 first picks choice(2), then changes it to choice(3) below, so green
		// ends up empty and blue gains an answer.
		open("choice(1)", null, new String[] {"red", "green", "blue", "yellow"});
		answers("choice(1)", "choice(4)", "choice(1)", "choice(2)");
		Pack.answer(model, "s3", "choice(3)");
		assertEquals("red:choice(1)+choice(1) | green: | blue:choice(3) | yellow:choice(4)", bars());
		// Grouping by equivalence is not offered for a choice poll.
		assertEquals(null, action("compare.contributions.as.expressions"));
	}

	@Test
	public void otherBarsComeByCountThenValueOneBeadPerRunOfEqualAnswers() {
		open("text()");
		answers("text(\"shark\")", "text(\"dolphin\")", "text(\"Dolphin\")", "text(\"dolphin\")");
		// dolphin comes first with two answers, then the single answers by value. "Dolphin" sorts
		// before "shark" because 'D' precedes 's', and the case difference keeps it out of the
		// dolphin bar.
		assertEquals("text(\"dolphin\")+text(\"dolphin\") | text(\"Dolphin\") | text(\"shark\")", bars());
	}

	@Test
	public void equivalentAnswersShareABarOnlyWhenGroupingByEquivalence() {
		// Each row holds a format, two equivalent answers, and one answer that differs from both.
		String[][] polls = {
			{"equation(y=)", "equation(y=2x+2)", "equation(y=2(x+1))", "equation(y=2x+1)"},
			{"expression()", "expression(2x+2)", "expression(2(x+1))", "expression(2x+1)"},
			{"point()", "point(1/2,2)", "point(0.5,2)", "point(1,2)"}};
		for (String[] p : polls) {
			open(p[0]);
			answers(p[1], p[2], p[3]);
			String exact = bars();
			assertEquals(3, exact.split(" \\| ").length);
			run("compare.contributions.as.expressions");
			String grouped = bars();
			// The two equivalent answers may share the bar in either order, so both orders are
			// accepted.
			assertTrue(grouped, grouped.matches("(\\Q" + p[1] + "+" + p[2] + "\\E|\\Q" + p[2] + "+" + p[1] + "\\E)"
					+ " \\| \\Q" + p[3] + "\\E"));
			run("compare.contributions.as.strings");
			// Grouping by strings again brings back exactly the three bars seen before grouping.
			assertEquals(exact, bars());
		}
	}

	@Test
	public void theGroupingIsKeptBetweenRuns() throws Exception {
		open("equation(y=)");
		run("compare.contributions.as.expressions");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The settings go through Java serialization both ways, as they would between runs.
		new ObjectOutputStream(bytes).writeObject(ext.getDataViewSettings());
		open("equation(y=)", (IDataViewSettings) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject(),
				new String[0]);
		answers("equation(y=2x+2)", "equation(y=2(x+1))");
		assertEquals(1, bars().split(" \\| ").length);
		// The restored setting also shows as the selected state of the grouping action.
		assertEquals(Boolean.TRUE, action("compare.contributions.as.expressions").getValue(Action.SELECTED_KEY));
	}

	@Test
	public void clickingABeadTogglesItsStudentsAndClickingElsewhereClears() {
		open("equation(y=)");
		IContribution[] c = answers("equation(y=2x+2)", "equation(y=2(x+1))", "equation(y=2x+2)", "equation(y=5)");
		run("compare.contributions.as.expressions");
		// The two equal y=2x+2 answers form one run filling bead positions 0 and 1; position 2 is
		// c[1].
		assertEquals("equation(y=2x+2)+equation(y=2x+2)+equation(y=2(x+1)) | equation(y=5)", bars());
		mouse(MouseEvent.MOUSE_CLICKED, at(0, 2), false);
		assertEquals(Pack.ids(c[1]), model.getSelectedContributionIds());
		mouse(MouseEvent.MOUSE_CLICKED, at(0, 0), false);
		// Clicking the run toggles both of its students at once, adding c[0] and c[2] to c[1].
		assertEquals(Pack.ids(c[0], c[1], c[2]), model.getSelectedContributionIds());
		mouse(MouseEvent.MOUSE_CLICKED, at(0, 1), false);
		// Bead position 1 lies on the same run, so the click removes c[0] and c[2] again.
		assertEquals(Pack.ids(c[1]), model.getSelectedContributionIds());
		bars();
		assertEquals(WholeBar.SELECTED_COLORS[0], colourAt(at(0, 2)));
		assertEquals(WholeBar.DEFAULT_COLORS[0], colourAt(at(0, 0)));
		// Bar 3 is a row below the two bars, so this click clears the whole selection.
		mouse(MouseEvent.MOUSE_CLICKED, at(3, 0), false);
		assertEquals(Collections.emptySet(), model.getSelectedContributionIds());
	}

	@Test
	public void tooltipNamesTheStudentsOfTheBeadOrNamesTheAnswerOfAnEmptyBar() {
		open("choice(1)", null, new String[] {"red", "green"});
		answers("choice(1)", "choice(1)");
		bars();
		assertEquals("[S0, S1]", tooltip(at(0, 1)));
		assertEquals("[" + ProcessStrings.getString("bar.chart.stub.prefix") + "green]", tooltip(stub(1)));
		// Row 2 is below both bars, so there is no tooltip.
		assertEquals(null, tooltip(at(2, 0)));
	}

	@Test
	public void hideAndShowSelectedActOnTheSelectedAnswersOnly() {
		open("text()");
		IContribution[] c = answers("text(\"a\")", "text(\"a\")", "text(\"b\")");
		// Hide is disabled while nothing is selected.
		assertFalse(action("hide.selected.contributions.action").isEnabled());
		model.setSelectedContributionIds(Pack.ids(c[0], c[2]));
		assertTrue(action("hide.selected.contributions.action").isEnabled());
		assertFalse(action("show.selected.contributions.action").isEnabled());
		run("hide.selected.contributions.action");
		assertEquals(Pack.ids(c[0], c[2]), model.getHiddenContributionIds());
		// Hidden answers that are still selected stay drawn.
		assertEquals("text(\"a\")+text(\"a\") | text(\"b\")", bars());
		model.setSelectedContributionIds(Pack.ids());
		// Once the selection is cleared, the hidden c[0] and c[2] disappear, leaving one "a".
		assertEquals("text(\"a\")", bars());
		model.setSelectedContributionIds(Pack.ids(c[2]));
		// c[2] is already hidden, so hiding is disabled and only showing applies.
		assertFalse(action("hide.selected.contributions.action").isEnabled());
		run("show.selected.contributions.action");
		// Only the selected c[2] is shown again, while c[0] stays hidden.
		assertEquals(Pack.ids(c[0]), model.getHiddenContributionIds());
		model.setSelectedContributionIds(Pack.ids());
		assertEquals("text(\"a\") | text(\"b\")", bars());
	}

	@Test
	public void markSelectedCorrectAndIncorrectFollowTheSelection() {
		open("choice(1)", null, new String[] {"red", "green"}, "choice(1)");
		IContribution[] c = answers("choice(1)", "choice(2)");
		model.setSelectedContributionIds(Pack.ids(c[1]));
		// Only c[1]'s choice(2) is not yet correct, so marking it correct is enabled and marking
		// it incorrect is not.
		assertTrue(action("table.mark.selected.correct").isEnabled());
		assertFalse(action("table.mark.selected.incorrect").isEnabled());
		run("table.mark.selected.correct");
		assertEquals(Arrays.asList("choice(1)", "choice(2)"), model.getCorrectContributionStrings());
		assertFalse(action("table.mark.selected.correct").isEnabled());
		model.setSelectedContributionIds(Pack.ids(c[0]));
		run("table.mark.selected.incorrect");
		// Marking c[0] incorrect removes its choice(1) from the correct list and keeps choice(2).
		assertEquals(Arrays.asList("choice(2)"), model.getCorrectContributionStrings());
	}

	@Test
	public void showingCorrectColoursCorrectBeadsAndAddsBarsForCorrectAnswersNobodyGave() {
		open("chemistry()", "chemistry(\"O2\")", "chemistry(\"N2\")");
		answers("chemistry(\"O2\")", "chemistry(\"NaCl\")");
		// Both answers have one student, so they are ordered by value and NaCl comes first.
		assertEquals("chemistry(\"NaCl\") | chemistry(\"O2\")", bars());
		assertEquals(WholeBar.DEFAULT_COLORS[0], colourAt(at(1, 0)));
		// Row 2 has no bar yet, so only white is found there.
		assertEquals(Color.WHITE, colourAt(stub(2)));
		NspireJDK.setShowingCorrect(true);
		bars();
		assertEquals(WholeBar.DEFAULT_COLORS[0], colourAt(at(0, 0)));
		assertEquals(WholeBar.CORRECT_COLORS[0], colourAt(at(1, 0)));
		// While correct answers are shown, the O2 bar turns the correct colour, and the unanswered
		// N2 gets a stub in row 2.
		assertEquals(WholeBar.CORRECT_COLORS[0], colourAt(stub(2)));
	}

	@Test
	public void aRemovedAnswerLeavesItsBar() {
		open("text()");
		IContribution[] c = answers("text(\"a\")", "text(\"a\")", "text(\"b\")");
		// Only c[0] leaves the view, so the "a" bar stays with one answer.
		ext.contributionRemoved(c[0]);
		assertEquals("text(\"a\") | text(\"b\")", bars());
	}

	@Test
	public void theBarOfACorrectAnswerNobodyGaveHasItsTooltip() {
		open("chemistry()", "chemistry(\"N2\")");
		answers("chemistry(\"O2\")");
		NspireJDK.setShowingCorrect(true);
		bars();
		// The stub's tooltip names the answer's content, N2, after the stub prefix.
		assertEquals("[" + ProcessStrings.getString("bar.chart.stub.prefix") + "N2]", tooltip(stub(1)));
	}

	private JMenuItem popupItem(Point p, String key) {
		// Clearing any popup left from the previous call makes the menu item found next belong to
		// this press.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		mouse(MouseEvent.MOUSE_MOVED, p, false);
		mouse(MouseEvent.MOUSE_PRESSED, p, true);
		for (Window w : Window.getWindows()) {
			JMenuItem item = find(w, ProcessStrings.getString(key));
			if (item != null && item.isShowing()) {
				return item;
			}
		}
		return null;
	}

	private static JMenuItem find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) {
				return (JMenuItem) child;
			}
			JMenuItem found = child instanceof Container ? find((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void popupMarksTheSegmentOrTheEmptyChoiceUnderTheMouse() throws Throwable {
		// The popup needs a real screen, so the test is skipped when headless.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MouseEvent.getMouseModifiersText(0); // loads the event class before the toolkit thread needs it
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					popupMarks();
				}
			});
		} catch (InvocationTargetException e) {
			// The assertion error thrown on the event thread is unwrapped so that the test reports
			// it as it is.
			throw e.getCause();
		}
	}

	private void popupMarks() {
		open("choice(1)", null, new String[] {"red", "green", "blue"}, "choice(1)");
		answers("choice(1)", "choice(3)");
		frame = new JFrame();
		frame.add(ext.getView());
		frame.setSize(W, 600);
		frame.setVisible(true);
		frame.validate();
		bars();
		// choice(1) is already correct, so the red bar offers no mark-correct item.
		assertEquals(null, popupItem(at(0, 0), "bar.graph.mark.segment.correct"));
		popupItem(at(0, 0), "bar.graph.mark.segment.incorrect").doClick();
		assertEquals(Collections.emptyList(), model.getCorrectContributionStrings());
		popupItem(at(2, 0), "bar.graph.mark.segment.correct").doClick();
		popupItem(stub(1), "bar.graph.mark.segment.correct").doClick();
		// choice(3) is marked through the blue bar and choice(2) through the empty green stub, in
		// that order.
		assertEquals(Arrays.asList("choice(3)", "choice(2)"), model.getCorrectContributionStrings());
		// Marking changes which answers are correct but not the bars.
		assertEquals("red:choice(1) | green: | blue:choice(3)", bars());
	}

	@Test
	public void slipsAreLeftOutOrGetTheirOwnBar() {
		open("choice(1)", null, new String[] {"red", "green"});
		// choice(x) is a slip and is left out of every bar.
		answers("choice(x)", "choice(2)", "choice(2)");
		// s2 re-answers with the empty slip choice(), so green keeps only s1's choice(2).
		Pack.answer(model, "s2", "choice()");
		assertEquals("red: | green:choice(2)", bars());
		open("equation(y=)");
		answers("equation(y=2x+)", "equation(y=2x+2)", "equation(y=2(x+1))");
		run("compare.contributions.as.expressions");
		assertEquals(2, bars().split(" \\| ").length);
		// The slip y=2x+ is not grouped with the equivalent answers; it gets its own bar, placed
		// last.
		assertTrue(bars().endsWith(" | equation(y=2x+)"));
	}
}
