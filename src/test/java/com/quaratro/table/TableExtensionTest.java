/*
 * Tests the table extension on a single-choice quick poll with choices red, green, blue and
 * yellow, where choice 1 is correct. `setUp` opens the extension, puts its view in a window
 * through `show` and has four students answer: ann red, bob yellow, cara red, dev blue. The tests
 * cover the frequency and student tables, copying, sending, sorting, hiding, marking, popups,
 * selection passed between model and table, correct-answer tinting and settings that survive
 * serialization. `tearDown` closes any open popup, disposes the window and restores the host's
 * global flags.
 */
package com.quaratro.table;

import static com.quaratro.table.TableViews.action;
import static com.quaratro.table.TableViews.clickHeader;
import static com.quaratro.table.TableViews.clipboard;
import static com.quaratro.table.TableViews.mouse;
import static com.quaratro.table.TableViews.mouseOnRow;
import static com.quaratro.table.TableViews.names;
import static com.quaratro.table.TableViews.run;
import static com.quaratro.table.TableViews.sent;
import static com.quaratro.table.TableViews.show;
import static com.quaratro.table.TableViews.shown;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quaratro.Pack;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The table view on a quick choice poll (red, green, blue, yellow; red is correct), shown in a window. */
public class TableExtensionTest {

	private ActivityModel model;
	private TableExtension ext;
	private JFrame frame;
	private IContribution ann, bob, cara, dev;
	private boolean documentOpen;
	/**
	 * Host globals found before the test, restored in `tearDown`.
	 */
	private IActivityExtension selectionOwner;

	@Before
	public void setUp() {
		documentOpen = NspireJDK.isDocumentOpenedInWS3();
		selectionOwner = NspireJDK.getExtensionChangedContrSelection();
		// No document is open, so insert starts disabled.
		NspireJDK.setDocumentOpenedInWS3(false);
		model = new ActivityModel(asList("choice(1)"), asList("red", "green", "blue", "yellow"), asList("choice(1)"), true);
		ext = Pack.open(TableExtensionFactory.class, model);
		// The view is placed in a window, so mouse presses and popups act on a displayed
		// component.
		frame = show(ext);
		ann = Pack.answer(model, "ann", "choice(1)");
		bob = Pack.answer(model, "bob", "choice(4)");
		cara = Pack.answer(model, "cara", "choice(1)");
		dev = Pack.answer(model, "dev", "choice(3)");
	}

	@After
	public void tearDown() {
		// Clears any popup menu a popup test left open.
		MenuSelectionManager.defaultManager().clearSelectedPath();
		ext.shutdown();
		frame.dispose();
		NspireJDK.setShowingCorrect(false);
		NspireJDK.setDocumentOpenedInWS3(documentOpen);
		NspireJDK.setExtensionChangedContrSelection(selectionOwner);
	}

	@Test
	public void timeColumnTogglesOnlyInTheStudentTableOfAQuickPoll() {
		Action time = action(ext, "time.column.referent.hide");
		assertFalse(time.isEnabled());
		run(ext, "student.table.referent");
		assertTrue(time.isEnabled());
		// The student table of a quick poll shows student, response and time.
		assertEquals(3, shown(ext).getColumnCount());
		run(time);
		assertEquals(2, shown(ext).getColumnCount());
		assertEquals(ProcessStrings.getString("time.column.referent.show"), time.getValue(Action.NAME));
		run(time);
		assertEquals(3, shown(ext).getColumnCount());
	}

	@Test
	public void copyAllPutsTheFrequencyOrTheStudentTableOnTheClipboard() throws Exception {
		assertTrue(((DecoratedTable) shown(ext)).isFrecuencyTable());
		run(ext, "copy.all.table.data");
		// Choices with no answers are listed too: red 2, green 0, blue 1, yellow 1.
		assertEquals("red\t2\ngreen\t0\nblue\t1\nyellow\t1", clipboard());
		run(ext, "student.table.referent");
		// With time hidden, the copy has only name and response.
		run(ext, "time.column.referent.hide");
		run(ext, "copy.all.table.data");
		assertEquals("ANN\tred\nBOB\tyellow\nCARA\tred\nDEV\tblue", clipboard());
	}

	@Test
	public void copySelectedStaysDisabledWithoutSelectionAndCopiesTheSelectedRows() throws Exception {
		Action copy = action(ext, "copy.selected.table.data");
		assertFalse(copy.isEnabled());
		run(ext, "student.table.referent");
		// The action stays disabled in the student table until a row is selected.
		assertFalse(copy.isEnabled());
		shown(ext).setRowSelectionInterval(1, 1);
		assertTrue(copy.isEnabled());
		run(ext, "time.column.referent.hide");
		run(copy);
		// Row 1 is bob's.
		assertEquals("BOB\tyellow", clipboard());
	}

	@Test
	public void sendHandsTheTableToANewDocumentAndThenInsertIsEnabled() {
		assertFalse(action(ext, "action.insertInOpenDocument").isEnabled());
		String printed = sent(action(ext, "action.sendInNewDocument"));
		// The frequency data goes out as quoted labels followed by their counts.
		assertTrue(printed, printed.contains("new document\nResponse: \"red\",\"green\",\"blue\",\"yellow\"\nNumber: 2,0,1,1"));
		Action insert = action(ext, "action.insertInOpenDocument");
		assertTrue(insert.isEnabled());
		printed = sent(insert);
		// After the first send, insert targets the open document.
		assertTrue(printed, printed.contains("open document\nResponse: \"red\""));
	}

	@Test
	public void clickingAHeaderSortsTheStudentTable() throws Exception {
		run(ext, "student.table.referent");
		JTable table = shown(ext);
		clickHeader(table, 1);
		// Ascending sort follows question order: red (ann, cara), blue (dev), yellow (bob).
		assertEquals(asList("ANN", "CARA", "DEV", "BOB"), names(table));
		clickHeader(table, 1);
		// The second click reverses the order but keeps tied rows in their original order: ann
		// stays before cara.
		assertEquals(asList("BOB", "DEV", "ANN", "CARA"), names(table));
	}

	@Test
	public void hideAndShowSelected() throws Exception {
		run(ext, "student.table.referent");
		model.setSelectedContributionIds(Pack.ids(bob, cara));
		Action show = action(ext, "show.selected.contributions.action");
		// Show is disabled while nothing is hidden.
		assertFalse(show.isEnabled());
		run(ext, "hide.selected.contributions.action");
		assertEquals(Pack.ids(bob, cara), model.getHiddenContributionIds());
		// Hidden students leave the student table.
		assertEquals(asList("ANN", "DEV"), names(shown(ext)));
		assertTrue(show.isEnabled());
		run(ext, "frequency.table.referent");
		run(ext, "copy.all.table.data");
		// Counts leave out hidden answers: red drops to 1 and yellow to 0.
		assertEquals("red\t1\ngreen\t0\nblue\t1\nyellow\t0", clipboard());
		run(show);
		// Show restores every hidden answer, not only the selected ones.
		assertTrue(model.getHiddenContributionIds().isEmpty());
		run(ext, "student.table.referent");
		assertEquals(asList("ANN", "BOB", "CARA", "DEV"), names(shown(ext)));
	}

	@Test
	public void hidingTheLastRowOrAnAnswerOutsideTheTableWhileARowIsHidden() {
		run(ext, "student.table.referent");
		JTable table = shown(ext);
		table.setRowSelectionInterval(3, 3);
		model.hideContributionId(dev.getId());
		// Hiding the selected last row leaves no row selected.
		assertEquals(0, table.getSelectedRowCount());
		// A teacher contribution is not in the table, so hiding it leaves the student rows
		// unchanged.
		model.hideContributionId(model.addTeacherContribution("choice(2)").getId());
		assertEquals(asList("ANN", "BOB", "CARA"), names(table));
	}

	@Test
	public void markSelectedCorrectAndIncorrect() {
		model.setSelectedContributionIds(Pack.ids(bob));
		Action correct = action(ext, "table.mark.selected.correct");
		Action incorrect = action(ext, "table.mark.selected.incorrect");
		// Incorrect is disabled while bob is not correct, and correct is disabled once he is.
		assertFalse(incorrect.isEnabled());
		run(correct);
		assertTrue(model.isCorrect(bob.getId()));
		assertFalse(correct.isEnabled());
		run(incorrect);
		assertFalse(model.isCorrect(bob.getId()));
	}

	private static JPopupMenu popupAt(JTable table, int row) throws Exception {
		// A right-button press on the row opens the popup; the first element of the menu selection
		// path is the popup.
		mouseOnRow(table, row, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3);
		return (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
	}

	private static void click(JPopupMenu popup, String key) {
		for (Component item : popup.getComponents()) {
			// Items are matched by their localized text.
			if (item instanceof JMenuItem && ProcessStrings.getString(key).equals(((JMenuItem) item).getText())) {
				((JMenuItem) item).doClick();
				return;
			}
		}
		// Fails the test when the item is missing from the popup.
		throw new AssertionError(ProcessStrings.getString(key) + " not in the popup");
	}

	@Test
	public void popupOfAFrequencyRowMarksThatResponseCorrectOrIncorrect() throws Exception {
		JTable freq = shown(ext);
		click(popupAt(freq, 2), "bar.graph.mark.segment.correct");
		// Row 2 is blue. Marking it correct adds choice(3) to the correct strings, which makes dev
		// correct.
		assertTrue(model.getCorrectContributionStrings().contains("choice(3)"));
		assertTrue(model.isCorrect(dev.getId()));
		click(popupAt(freq, 0), "bar.graph.mark.segment.incorrect");
		// Marking row 0 (red) incorrect makes ann incorrect.
		assertFalse(model.isCorrect(ann.getId()));
	}

	@Test
	public void rowSelectionIsPassedToTheModelAndBack() {
		JTable freq = shown(ext);
		freq.setRowSelectionInterval(0, 0);
		// Selecting the red row selects both students who chose red.
		assertEquals(Pack.ids(ann, cara), model.getSelectedContributionIds());
		model.setSelectedContributionIds(Pack.ids(dev));
		// Selecting dev in the model selects the blue row, row 2.
		assertArrayEquals(new int[] {2}, freq.getSelectedRows());
		run(ext, "student.table.referent");
		// The selection carries over to the student table as dev's row, row 3.
		assertArrayEquals(new int[] {3}, shown(ext).getSelectedRows());
	}

	@Test
	public void theStudentTableShowsASelectionMadeElsewhereAfterItsOwnEmptied() {
		run(ext, "student.table.referent");
		JTable students = shown(ext);
		students.setRowSelectionInterval(1, 1);
		students.clearSelection();
		model.setSelectedContributionIds(Pack.ids(ann, cara));
		// A selection the table made and then cleared does not stop it from showing a later
		// selection made in the model.
		assertArrayEquals(new int[] {0, 2}, students.getSelectedRows());
	}

	@Test
	public void aClickBesideTheTableClearsTheSelection() {
		model.setSelectedContributionIds(Pack.ids(bob));
		Component scroller = shown(ext).getParent().getParent();
		// Presses 5 pixels from the left and 3 pixels above the bottom of the scroll pane, below
		// the four rows.
		mouse(scroller, MouseEvent.MOUSE_PRESSED, 5, scroller.getHeight() - 3, MouseEvent.BUTTON1);
		assertTrue(model.getSelectedContributionIds().isEmpty());
		assertEquals(0, shown(ext).getSelectedRowCount());
	}

	private static Color background(JTable table, int row) {
		// Column 1 is the response cell, rendered as painted.
		return table.prepareRenderer(table.getCellRenderer(row, 1), row, 1).getBackground();
	}

	@Test
	public void correctRowsAreTintedWhileTheHostShowsCorrectAnswers() {
		Color tint = ProcessResources.getCorrectColor().brighter();
		assertNotEquals(tint, background(shown(ext), 0));
		NspireJDK.setShowingCorrect(true);
		// The red row is tinted once the host shows correct answers.
		assertEquals(tint, background(shown(ext), 0));
		run(ext, "student.table.referent");
		JTable table = shown(ext);
		assertEquals(tint, background(table, 0));
		// In the student table ann's red answer is tinted and bob's yellow answer is not.
		assertNotEquals(tint, background(table, 1));
		model.setSelectedContributionIds(Pack.ids(ann));
		// Selecting ann's row replaces the tint with the selection colour.
		assertNotEquals(tint, background(table, 0));
	}

	@Test
	public void theViewSettingsAreKeptBetweenRuns() throws Exception {
		run(ext, "student.table.referent");
		run(ext, "time.column.referent.hide");
		clickHeader(shown(ext), 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The settings are written and read back through Java serialization, so they must survive
		// a round trip.
		new ObjectOutputStream(bytes).writeObject(ext.getDataViewSettings());
		IDataViewSettings kept = (IDataViewSettings) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		// A fresh instance from the factory gets the kept settings before `init` and `getView`.
		TableExtension again = (TableExtension) Pack.factory(TableExtensionFactory.class).getExtensionInstance();
		again.setDataViewSettings(kept);
		again.init(model);
		again.getView();
		try {
			JTable table = shown(again);
			assertFalse(((DecoratedTable) table).isFrecuencyTable());
			assertEquals(2, table.getColumnCount());
			// The student view, the hidden time column and the ascending sort by response all come
			// back.
			assertEquals(asList("ANN", "CARA", "DEV", "BOB"), names(table));
		} finally {
			again.shutdown();
		}
	}
}
