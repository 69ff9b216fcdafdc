/*
 * Tests the point table extension on a point poll whose correct answer is (1,3). The model is
 * subclassed to hand out a math renderer that records every text it is asked to draw in `drawn`.
 * This lets tests check what a cell shows without reading pixels. Five students answer, with one
 * point entered as a fraction, one as a decimal and one with Unicode minus signs. The tests switch
 * among the frequency, point and student tables, and check value display, sorting, selection,
 * sending and restoring view settings.
 */
package com.quaratro.table;

import static com.quaratro.table.TableViews.action;
import static com.quaratro.table.TableViews.clickHeader;
import static com.quaratro.table.TableViews.clipboard;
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
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.MathRenderer;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The point table on a point poll (not a quick poll) whose renderer notes the texts it is asked to draw. */
public class PointSpecificTableExtensionTest {

	/**
	 * Filled by the recording renderer, cleared by `drawnFor` before each render.
	 */
	private final List<String> drawn = new ArrayList<String>();
	private ActivityModel model;
	private PointSpecificTableExtension ext;
	private IContribution ann, bob, cara, dev, eli;
	private IActivityExtension selectionOwner;

	@Before
	public void setUp() {
		selectionOwner = NspireJDK.getExtensionChangedContrSelection();
		final IMathRenderer renderer = new MathRenderer() {
			@Override
			public Image renderMathString(String text, boolean twoD, int fontSize, int width, int height,
					Justification justification, int rgb) {
				// Records the text, then draws it as usual so rendering still returns an image.
				drawn.add(text);
				return super.renderMathString(text, twoD, fontSize, width, height, justification, rgb);
			}
		};
		// The last argument is false here, and the student table below has no time column.
		model = new ActivityModel(asList("point()"), Collections.<String>emptyList(), asList("point(1,3)"), false) {
			@Override
			public IMathRenderer getMathRenderer() {
				return renderer;
			}
		};
		ext = Pack.open(PointSpecificTableExtensionFactory.class, model);
		ann = Pack.answer(model, "ann", "point(1,3)");
		bob = Pack.answer(model, "bob", "point(1/2,2)");
		cara = Pack.answer(model, "cara", "point(0.5,2)");
		// The coordinates use the Unicode minus sign U+2212 rather than an ASCII hyphen.
		dev = Pack.answer(model, "dev", "point(\u22121,\u22121)");
		eli = Pack.answer(model, "eli", "point(3,5)");
	}

	@After
	public void tearDown() {
		ext.shutdown();
		NspireJDK.setExtensionChangedContrSelection(selectionOwner);
	}

	@Test
	public void switchesAmongFrequencyStudentAndPointTables() throws Exception {
		// The view opens on the frequency table with five rows.
		assertEquals(5, shown(ext).getRowCount());
		assertTrue(((DecoratedTable) shown(ext)).isFrecuencyTable());
		run(ext, "point.data.table.referent");
		assertTrue(shown(ext) instanceof PointDataTable);
		run(ext, "copy.all.table.data");
		// Points are copied as entered, so 1/2 and 0.5 stay distinct, and the Unicode minus is
		// written as "-".
		assertEquals("ANN\t1\t3\nBOB\t1/2\t2\nCARA\t0.5\t2\nDEV\t-1\t-1\nELI\t3\t5", clipboard());
		run(ext, "student.table.referent");
		assertEquals(asList("ANN", "BOB", "CARA", "DEV", "ELI"), names(shown(ext)));
		assertEquals(2, shown(ext).getColumnCount());
		// Without a quick poll the student table has only name and point columns, and the time
		// action stays disabled.
		assertFalse(action(ext, "time.column.referent.hide").isEnabled());
	}

	private String drawnFor(JTable table, int row, int column) {
		drawn.clear();
		table.prepareRenderer(table.getCellRenderer(row, column), row, column);
		// The last text recorded while rendering the cell; it throws when nothing was drawn.
		return drawn.get(drawn.size() - 1);
	}

	@Test
	public void coordinatesShowAsEnteredOrAsValues() {
		Action values = action(ext, "point.show.as.values");
		assertFalse(values.isEnabled());
		run(ext, "point.data.table.referent");
		assertTrue(values.isEnabled());
		JTable table = shown(ext);
		// As entered, bob's x is drawn as the markup string for 1/2.
		assertEquals("\\0el {1/2}", drawnFor(table, 1, 1));
		run(values);
		assertEquals("0.5", drawnFor(table, 1, 1));
		// As values, bob's x becomes 0.5 and dev's y becomes -1.0.
		assertEquals("-1.0", drawnFor(table, 3, 2));
		assertEquals(ProcessStrings.getString("point.show.as.strings"), values.getValue(Action.NAME));
	}

	@Test
	public void pointRowSelectionIsPassedToTheModelAndBack() {
		run(ext, "point.data.table.referent");
		JTable table = shown(ext);
		table.setRowSelectionInterval(1, 2);
		// Rows 1 and 2 are bob and cara in entry order.
		assertEquals(Pack.ids(bob, cara), model.getSelectedContributionIds());
		model.setSelectedContributionIds(Pack.ids(eli));
		// eli is in row 4, the last row.
		assertArrayEquals(new int[] {4}, table.getSelectedRows());
	}

	@Test
	public void clickingTheXOrYHeaderSortsByThatCoordinate() throws Exception {
		run(ext, "point.data.table.referent");
		JTable table = shown(ext);
		clickHeader(table, 1);
		// Ascending x: dev (-1), then bob and cara (both 0.5) in entry order, then ann (1) and eli
		// (3).
		assertEquals(asList("DEV", "BOB", "CARA", "ANN", "ELI"), names(table));
		clickHeader(table, 2);
		clickHeader(table, 2);
		// A second click on the y header makes the sort descending: eli (5), ann (3), bob and cara
		// (2) still in entry order, then dev (-1).
		assertEquals(asList("ELI", "ANN", "BOB", "CARA", "DEV"), names(table));
	}

	@Test
	public void aTableOfOneRowIsSentWhole() {
		// Hides every answer but eli's.
		for (IContribution c : asList(ann, bob, cara, dev)) {
			model.hideContributionId(c.getId());
		}
		run(ext, "point.data.table.referent");
		String printed = sent(action(ext, "action.sendInNewDocument"));
		// With one row the sent text holds single values for student, x and y.
		assertTrue(printed, printed.contains("Student: \"ELI\"\nx: 3\ny: 5"));
	}

	@Test
	public void thePointTableAndItsSortAreKeptBetweenRuns() throws Exception {
		run(ext, "point.data.table.referent");
		clickHeader(shown(ext), 2);
		clickHeader(shown(ext), 2);
		// The settings are handed over before `init` and `getView`, in the order the host would
		// restore them.
		PointSpecificTableExtension again = (PointSpecificTableExtension)
				Pack.factory(PointSpecificTableExtensionFactory.class).getExtensionInstance();
		again.setDataViewSettings(ext.getDataViewSettings());
		again.init(model);
		again.getView();
		try {
			assertTrue(shown(again) instanceof PointDataTable);
			// Both the point table and its descending y sort come back.
			assertEquals(asList("ELI", "ANN", "BOB", "CARA", "DEV"), names(shown(again)));
		} finally {
			again.shutdown();
		}
	}
}
