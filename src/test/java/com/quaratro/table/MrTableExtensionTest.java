/*
 * Tests the multiple-response table extension on a poll with choices cherry, apple and banana,
 * where the correct answer is choices 2 and 3. `setUp` opens the extension and has four students
 * answer, so every choice is picked by exactly two students. The tests switch among the category,
 * grouped-response and two student tables through actions found by their localized label. They
 * also check sorting, row heights, selection in both directions, correct-answer icons and sending.
 * The host's document-open flag, its selection owner and its showing-correct flag are global, so
 * `tearDown` restores them.
 */
package com.quaratro.table;

import static com.quaratro.table.TableViews.action;
import static com.quaratro.table.TableViews.clickHeader;
import static com.quaratro.table.TableViews.clipboard;
import static com.quaratro.table.TableViews.mouseOnRow;
import static com.quaratro.table.TableViews.names;
import static com.quaratro.table.TableViews.run;
import static com.quaratro.table.TableViews.sent;
import static com.quaratro.table.TableViews.shown;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaratro.Pack;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The multiple-response table on a quick poll: cherry, apple, banana; apple and banana are correct. */
public class MrTableExtensionTest {

	private ActivityModel model;
	private MrTableExtension ext;
	private IContribution ann, bob, cara, dev;
	/**
	 * Host flags found before the test, put back in `tearDown`.
	 */
	private boolean documentOpen;
	private IActivityExtension selectionOwner;

	@Before
	public void setUp() {
		documentOpen = NspireJDK.isDocumentOpenedInWS3();
		selectionOwner = NspireJDK.getExtensionChangedContrSelection();
		// Choices are numbered from 1 in question order: 1 cherry, 2 apple, 3 banana.
		model = new ActivityModel(asList("choices(1)"), asList("cherry", "apple", "banana"), asList("choices({2,3})"), true);
		ext = Pack.open(MrTableExtensionFactory.class, model);
		// Counts per choice: cherry by ann and cara, apple by ann and dev, banana by bob and cara.
		ann = Pack.answer(model, "ann", "choices({1,2})");
		bob = Pack.answer(model, "bob", "choices({3})");
		cara = Pack.answer(model, "cara", "choices({1,3})");
		dev = Pack.answer(model, "dev", "choices({2})");
	}

	@After
	public void tearDown() {
		ext.shutdown();
		NspireJDK.setShowingCorrect(false);
		NspireJDK.setDocumentOpenedInWS3(documentOpen);
		NspireJDK.setExtensionChangedContrSelection(selectionOwner);
	}

	@Test
	public void switchesAmongTheFourTables() throws Exception {
		assertTrue(shown(ext) instanceof CategoryTable);
		run(ext, "copy.all.table.data");
		// One line per choice in question order, with the label and its count separated by a tab,
		// and no trailing newline.
		assertEquals("cherry\t2\napple\t2\nbanana\t2", clipboard());
		run(ext, "grp.resp.table.referent");
		run(ext, "copy.all.table.data");
		// One line per distinct combination of choices: ann's "cherry, apple", bob's banana,
		// cara's "cherry, banana" and dev's apple, each chosen once.
		assertEquals("cherry, apple\t1\nbanana\t1\ncherry, banana\t1\napple\t1", clipboard());
		run(ext, "student.table.separated.referent");
		// The separated table has one row per chosen choice, so ann and cara each appear twice.
		assertEquals(asList("ANN", "ANN", "BOB", "CARA", "CARA", "DEV"), names(shown(ext)));
		run(ext, "student.table.grouped.referent");
		// The grouped table has one row per student.
		assertEquals(asList("ANN", "BOB", "CARA", "DEV"), names(shown(ext)));
	}

	@Test
	public void timeColumnTogglesInBothStudentTables() {
		Action time = action(ext, "time.column.referent.hide");
		// The time action is disabled on the category table and enabled once a student table
		// shows.
		assertFalse(time.isEnabled());
		run(ext, "student.table.separated.referent");
		assertTrue(time.isEnabled());
		// The three columns are student, choice and time; hiding time leaves two.
		assertEquals(3, shown(ext).getColumnCount());
		run(time);
		assertEquals(2, shown(ext).getColumnCount());
		run(ext, "student.table.grouped.referent");
		// The time column stays hidden after switching to the grouped student table.
		assertEquals(2, shown(ext).getColumnCount());
	}

	/**
	 * Column 1 is read in view order, so the list follows the current sort.
	 */
	private static List<Object> choices(JTable table) {
		List<Object> choices = new ArrayList<Object>();
		for (int row = 0; row < table.getRowCount(); row++) {
			choices.add(table.getValueAt(row, 1));
		}
		return choices;
	}

	@Test
	public void choicesSortAlphabeticallyOrByQuestionOrder() throws Exception {
		Action sort = action(ext, "student.choice.sort.alphabetically");
		assertFalse(sort.isEnabled());
		run(ext, "student.table.separated.referent");
		assertTrue(sort.isEnabled());
		JTable table = shown(ext);
		clickHeader(table, 1);
		// A header click sorts by choice number.
		assertEquals(asList(1, 1, 2, 2, 3, 3), choices(table));
		run(sort);
		// Alphabetical order puts apple (2), banana (3) and cherry (1) first to last.
		assertEquals(asList(2, 2, 3, 3, 1, 1), choices(table));
		// The same action now offers to return to question order.
		assertEquals(ProcessStrings.getString("student.choice.sort.question.order"), sort.getValue(Action.NAME));
		run(sort);
		assertEquals(asList(1, 1, 2, 2, 3, 3), choices(table));
	}

	@Test
	public void eachChoiceRowKeepsTheHeightOfItsOwnChoice() {
		// The second label holds a line break, so it renders over two lines.
		ActivityModel twoLines = new ActivityModel(asList("choices(1)"), asList("cherry", "apple\npie"), asList("choices({1})"), true);
		MrTableExtension other = Pack.open(MrTableExtensionFactory.class, twoLines);
		try {
			Pack.answer(twoLines, "ann", "choices({1,2})");
			run(other, "student.table.separated.referent");
			JTable table = shown(other);
			// Both choice cells are rendered before their row heights are compared.
			table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1);
			table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1);
			assertTrue(table.getRowHeight(0) < table.getRowHeight(1));
		} finally {
			// The second extension is shut down even when the assertion fails.
			other.shutdown();
		}
	}

	private static void clickRow(JTable table, int row) throws Exception {
		mouseOnRow(table, row, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1);
	}

	@Test
	public void clickingAChoiceRowSelectsTheStudentsWhoChoseIt() throws Exception {
		JTable table = shown(ext);
		clickRow(table, 1);
		// Clicking the apple row selects the students who chose apple: ann and dev.
		assertEquals(Pack.ids(ann, dev), model.getSelectedContributionIds());
		clickRow(table, 2);
		// Clicking the banana row adds bob and cara to the selection.
		assertEquals(Pack.ids(ann, bob, cara, dev), model.getSelectedContributionIds());
		clickRow(table, 1);
		// Clicking apple again removes ann and dev, leaving only the banana students.
		assertEquals(Pack.ids(bob, cara), model.getSelectedContributionIds());
	}

	@Test
	public void studentRowSelectionIsPassedToTheModelAndBack() {
		run(ext, "student.table.separated.referent");
		JTable table = shown(ext);
		table.setRowSelectionInterval(2, 2);
		// Row 2 of the separated table is bob's single row after ann's two.
		assertEquals(Pack.ids(bob), model.getSelectedContributionIds());
		model.setSelectedContributionIds(Pack.ids(cara));
		// Selecting cara in the model selects both of her rows, 3 and 4.
		assertArrayEquals(new int[] {3, 4}, table.getSelectedRows());
	}

	@Test
	public void hidingAStudentWithSeveralChoicesSelectsNoOtherStudent() {
		run(ext, "student.table.separated.referent");
		model.setSelectedContributionIds(Pack.ids(ann));
		model.hideContributionId(ann.getId());
		// ann's rows leave the table but her id stays selected in the model, and no neighbouring
		// row takes the selection.
		assertEquals(Pack.ids(ann), model.getSelectedContributionIds());
		assertEquals(0, shown(ext).getSelectedRowCount());
	}

	/** @return whether the icon shown in the choice cell of that row begins with the image named by the key */
	private static boolean choiceIconStartsWith(JTable table, int row, String imageKey) {
		// Column 0 renders the choice as a label whose icon starts with the correct or incorrect
		// mark.
		Icon cell = ((JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0)).getIcon();
		Icon mark = ProcessResources.loadIcon(ProcessStrings.getString(imageKey));
		BufferedImage shown = paint(cell, cell.getIconWidth(), cell.getIconHeight(), 0);
		// The mark is painted vertically centred in an image the size of the cell's icon; the
		// offset is clamped to 0 when the mark is taller.
		BufferedImage expected = paint(mark, cell.getIconWidth(), cell.getIconHeight(),
				Math.max(0, (cell.getIconHeight() - mark.getIconHeight()) / 2));
		// Only the columns the mark covers are compared, over the full cell height, so anything
		// drawn to the right of the mark is ignored.
		for (int x = 0; x < mark.getIconWidth(); x++) {
			for (int y = 0; y < cell.getIconHeight(); y++) {
				if (shown.getRGB(x, y) != expected.getRGB(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	private static BufferedImage paint(Icon icon, int width, int height, int y) {
		// ARGB pixels start fully transparent, so areas neither icon paints compare equal.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(new JLabel(), image.getGraphics(), 0, y);
		return image;
	}

	@Test
	public void choicesShowACheckOrACrossWhileTheHostShowsCorrectAnswers() {
		JTable table = shown(ext);
		// While the host hides correct answers, apple shows no check.
		assertFalse(choiceIconStartsWith(table, 1, "multi.bar.correct.icon"));
		NspireJDK.setShowingCorrect(true);
		// Cherry is not among the correct choices, so it shows the cross; apple and banana show
		// the check.
		assertTrue(choiceIconStartsWith(table, 0, "multi.bar.incorrect.icon"));
		assertTrue(choiceIconStartsWith(table, 1, "multi.bar.correct.icon"));
		assertTrue(choiceIconStartsWith(table, 2, "multi.bar.correct.icon"));
	}

	@Test
	public void sendHandsTheChoiceCountsToTheHostAndInsertIsOfferedOnceADocumentIsOpen() {
		// With no document open, insert starts disabled and becomes enabled after one send.
		NspireJDK.setDocumentOpenedInWS3(false);
		assertFalse(action(ext, "action.insertInOpenDocument").isEnabled());
		String printed = sent(action(ext, "action.sendInNewDocument"));
		// The sent text names the target, then the quoted labels, then the counts, each on its own
		// line.
		assertTrue(printed, printed.contains("new document\nChoice: \"cherry\",\"apple\",\"banana\"\nCount: 2,2,2"));
		assertTrue(action(ext, "action.insertInOpenDocument").isEnabled());
	}
}
