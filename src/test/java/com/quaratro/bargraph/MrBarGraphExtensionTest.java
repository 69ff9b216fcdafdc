/*
 * Tests the bar graph for multiple-response choice polls. Its default view counts, for each
 * choice, the students whose answer includes it, across the four choices labelled 2, 4, 5 and 9.
 * setUp gives five students fixed answers; separated() paints the panel and reads the count of
 * each category. A switch action changes to a view with one bar per whole answer set, and that
 * choice is kept through the serialized settings. Clicks on a bar toggle the students who picked
 * it, while clicks in the check zone change which choices the correct answer holds.
 */
package com.quaratro.bargraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaratro.Pack;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MrBarGraphExtensionTest {

	/**
	 * Kept so that tearDown can restore the extension that owns the selection, which one test
	 * replaces.
	 */
	private final IActivityExtension owner = NspireJDK.getExtensionChangedContrSelection();
	private ActivityModel model;
	private MrBarGraphExtension ext;
	private IContribution ann, bob, cara, dev, eli;

	@Before
	public void setUp() throws Exception {
		open(null);
		// Choice numbers 1 to 4 select the labels 2, 4, 5 and 9, so {1,3} counts towards 2 and 5.
		ann = Pack.answer(model, "ann", "choices({1,3})");
		bob = Pack.answer(model, "bob", "choices({2})");
		cara = Pack.answer(model, "cara", "choices({1,3})");
		dev = Pack.answer(model, "dev", "choices({1,2,3})");
		eli = Pack.answer(model, "eli", "choices({3})");
	}

	@After
	public void tearDown() {
		NspireJDK.setShowingCorrect(false);
		NspireJDK.setExtensionChangedContrSelection(owner);
		ext.shutdown();
	}

	private void open(IDataViewSettings saved) throws Exception {
		model = new ActivityModel(Collections.singletonList("choices(1)"), Arrays.asList("2", "4", "5", "9"),
				Arrays.asList("choices({1,3})"), true);
		ext = (MrBarGraphExtension) Pack.factory(MrBarGraphExtensionFactory.class).getExtensionInstance();
		ext.setDataViewSettings(saved);
		ext.init(model);
		ext.getView().setSize(BarGraphExtensionTest.W, 600);
		SwingUtilities.invokeAndWait(new Runnable() { // the resize event reaches the view
			public void run() {
			}
		});
		BarGraphExtensionTest.layOut(ext.getView());
		ext.getActions();
	}

	private JScrollPane shown() {
		return (JScrollPane) ext.bgView.getComponent(0);
	}

	/** The separated view's bars, "choice=count", as painted. */
	private String separated() {
		MrBarGraphPanel p = (MrBarGraphPanel) shown().getViewport().getView();
		p.paint(new BufferedImage(BarGraphExtensionTest.W, 600, BufferedImage.TYPE_INT_RGB).createGraphics());
		StringBuilder sb = new StringBuilder();
		for (SeparatedResponsesModel.Category c : p.mSepRespModel.getCategories()) {
			sb.append(sb.length() > 0 ? " " : "").append(c.getStringRepresentation()).append('=').append(c.getCount());
		}
		return sb.toString();
	}

	/** Mouse at bar i of the separated view: on the bar, or on its check/cross zone. */
	private void mouse(int id, int bar, boolean checkZone) {
		MrBarGraphPanel p = (MrBarGraphPanel) shown().getViewport().getView();
		// The check/cross zone lies 17 px left of where the bar starts; the bar itself is hit 10
		// px inside.
		int x = checkZone ? p.barStart - 17 : p.barStart + 10;
		p.dispatchEvent(new MouseEvent(p, id, 0, 0, x, 10 + 65 * bar + 25, 1, false, MouseEvent.BUTTON1));
	}

	private void run(String key) {
		// Runs every action with that name, not just the first one.
		for (Action a : ext.getActions()) {
			if (ProcessStrings.getString(key).equals(a.getValue(Action.NAME))) {
				a.actionPerformed(null);
			}
		}
	}

	@Test
	public void separatedViewCountsTheStudentsWhoPickedEachChoice() {
		// Choice 1 comes from ann, cara and dev (3); choice 2 from bob and dev (2); choice 3 from
		// ann, cara, dev and eli (4); choice 4 from nobody.
		assertEquals("2=3 4=2 5=4 9=0", separated());
		Pack.answer(model, "bob", "choices({4})");
		Pack.answer(model, "eli", "choices({})");
		model.hideContributionId(dev.getId());
		// bob now picks only choice 4, eli picks none, and dev is hidden, which gives 2, 0, 2 and
		// 1.
		assertEquals("2=2 4=0 5=2 9=1", separated());
		model.showContributionId(dev.getId());
		// Showing dev again adds 1 to each of choices 1, 2 and 3.
		assertEquals("2=3 4=1 5=3 9=1", separated());
	}

	@Test
	public void aRemovedAnswerIsNoLongerCounted() {
		ext.contributionRemoved(dev);
		// Removing dev takes one student away from each of choices 1, 2 and 3.
		assertEquals("2=2 4=1 5=3 9=0", separated());
	}

	@Test
	public void theWholeAnswerSetViewIsASwitchAwayAndKeptBetweenRuns() throws Exception {
		JScrollPane separatedPane = shown();
		run("bargraph.default.view.referent");
		assertTrue("the whole answer set view shows", shown() == ext.bgView.bgScrollPane);
		StringBuilder bars = new StringBuilder();
		for (ContributionBin b : ext.bgModel.getBins()) {
			bars.append(b.getRepresentative().getValue()).append('=').append(b.getNumberOfContributions()).append(' ');
		}
		// The whole-answer bins: {1,3}, shared by ann and cara, comes first with 2.
		assertEquals("choices({1,3})=2 choices({1,2,3})=1 choices({2})=1 choices({3})=1 ", bars.toString());
		run("bargraph.separated.responses.referent");
		assertTrue("the separated view shows", shown() == separatedPane);
		run("bargraph.default.view.referent");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(ext.getDataViewSettings());
		ext.shutdown();
		open((IDataViewSettings) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
		// The restored settings open straight into the whole-answer view.
		assertTrue("the whole answer set view shows", shown() == ext.bgView.bgScrollPane);
	}

	@Test
	public void clickingAChoiceBarTogglesTheStudentsWhoPickedItAndClickingElsewhereClears() {
		separated();
		mouse(MouseEvent.MOUSE_MOVED, 0, false);
		String tip = ((MrBarGraphPanel) shown().getViewport().getView()).getToolTipText();
		assertEquals("[ANN, CARA, DEV]", new TreeSet<String>(Arrays.asList(tip.split("\n"))).toString());
		mouse(MouseEvent.MOUSE_CLICKED, 1, false);
		// Bar 1, label 4, holds bob and dev.
		assertEquals(Pack.ids(bob, dev), model.getSelectedContributionIds());
		mouse(MouseEvent.MOUSE_CLICKED, 0, false);
		assertEquals(Pack.ids(ann, bob, cara, dev), model.getSelectedContributionIds());
		mouse(MouseEvent.MOUSE_CLICKED, 1, false);
		// Unselecting bar 1 drops bob but keeps dev, who is still covered by the selected bar 0.
		assertEquals(Pack.ids(ann, cara, dev), model.getSelectedContributionIds());
		NspireJDK.setExtensionChangedContrSelection(new BarGraphExtension()); // another view selects
		model.setSelectedContributionIds(Pack.ids(eli));
		// Once another view changes the selection, the panel clears its selected categories
		// instead of working them out from eli.
		assertTrue(((MrBarGraphPanel) shown().getViewport().getView()).mSepRespModel.getSelectedCategories().isEmpty());
		// Bar 5 is past the four bars, so this click clears the selection.
		mouse(MouseEvent.MOUSE_CLICKED, 5, false);
		assertEquals(Pack.ids(), model.getSelectedContributionIds());
	}

	@Test
	public void aChoiceBarCanBeClickedWhileAStudentWhoClearedTheAnswerIsSelected() {
		separated();
		model.setSelectedContributionIds(Pack.ids(eli));
		Pack.answer(model, "eli", "choices({})");
		mouse(MouseEvent.MOUSE_CLICKED, 1, false);
		// eli is still selected but no longer picks any choice; the click still selects bob and
		// dev, and eli is dropped.
		assertEquals(Pack.ids(bob, dev), model.getSelectedContributionIds());
	}

	@Test
	public void whileShowingCorrectTheCheckZoneTogglesAChoiceInTheCorrectSet() {
		separated();
		mouse(MouseEvent.MOUSE_CLICKED, 1, true);
		// Outside showing-correct, a click in the check zone leaves the correct answer unchanged.
		assertEquals(Arrays.asList("choices({1,3})"), model.getCorrectContributionStrings());
		NspireJDK.setShowingCorrect(true);
		separated();
		mouse(MouseEvent.MOUSE_CLICKED, 1, true);
		assertEquals(Arrays.asList("choices({1,2,3})"), model.getCorrectContributionStrings());
		mouse(MouseEvent.MOUSE_CLICKED, 0, true);
		// Bar 1 adds choice 2 to {1,3}, giving {1,2,3}; bar 0 then removes choice 1, giving {2,3}.
		assertEquals(Arrays.asList("choices({2,3})"), model.getCorrectContributionStrings());
		// Marking choices correct changes the correct answer without adding any contribution.
		assertEquals(5, model.getContributions().size());
	}

	@Test
	public void aChoicesAnswerWithANonNumberIsLeftOut() {
		// The non-number x makes fay's whole answer uncounted, so no count changes and no bar is
		// added.
		Pack.answer(model, "fay", "choices({1,x})");
		assertEquals("2=3 4=2 5=4 9=0", separated());
		assertEquals(4, ext.bgModel.getNumberOfBars());
	}
}
