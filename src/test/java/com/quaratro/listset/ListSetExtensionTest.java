/*
 * These tests check the ListSetExtension table, which has one column per poll list and one row per
 * list element, with students' rows stacked. Each cell holds a VersatileRow that gives the value
 * as text and as a number. setUp records the global document-open flag and clears it before it
 * builds a two-list poll with answers from ann and bob; tearDown shuts the extension down and
 * restores the flag. The tests drive the extension's actions and Swing events directly. They check
 * the student column, copying, sending and inserting into a document, sorting, selection, headers,
 * new rows and hidden students.
 */
package com.quaratro.listset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaratro.CopyAllAction;
import com.quaratro.InsertInOpenDocumentAction;
import com.quaratro.Pack;
import com.quaratro.ProcessStrings;
import com.quaratro.SendToNewDocumentAction;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ListSetExtensionTest {

	private ActivityModel model;
	private ListSetExtension ext;
	private JScrollPane scroll;
	private JTable table;
	private boolean documentOpen;

	@Before
	public void setUp() {
		// The flag is global, so its value is saved for tearDown to put back for later tests.
		documentOpen = NspireJDK.isDocumentOpenedInWS3();
		// Starting with no document open means the insert action begins disabled.
		NspireJDK.setDocumentOpenedInWS3(false);
		model = Pack.poll(Arrays.asList("list(1,\"height\")", "list(1,\"mass\")"));
		ext = Pack.open(ListSetExtensionFactory.class, model);
		scroll = (JScrollPane) ext.getView().getComponent(0);
		table = (JTable) scroll.getViewport().getView();
		// Ann's three elements come first and bob's two follow, giving five rows.
		Pack.answer(model, "ann", 0, "list({1.5,2,3/4})");
		Pack.answer(model, "ann", 1, "list({10,20,5})");
		Pack.answer(model, "bob", 0, "list({2.5,3})");
		Pack.answer(model, "bob", 1, "list({22,31})");
	}

	@After
	public void tearDown() {
		ext.shutdown();
		NspireJDK.setDocumentOpenedInWS3(documentOpen);
	}

	private Action action(Class<?> type) {
		for (Action a : ext.getActions()) {
			if (type.isInstance(a)) {
				return a;
			}
		}
		throw new AssertionError(type + " not offered");
	}

	private static void run(Action a) {
		// The event's command string is the action's own name.
		a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, (String) a.getValue(Action.NAME)));
	}

	private static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/** The table as shown: one text line per row, cells as their list text, tab-separated. */
	private String shown() {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < table.getRowCount(); r++) {
			for (int c = 0; c < table.getColumnCount(); c++) {
				Object o = table.getValueAt(r, c);
				// A row's values are indexed by model column. Here the height list reads as index
				// 1 and mass as 2, as the getNumericValue calls below show.
				int list = table.convertColumnIndexToModel(c);
				// Cells in the student column are participants and show their displayable name.
				sb.append(c > 0 ? "\t" : "").append(o instanceof IParticipant ? ((IParticipant) o).getDisplayableName()
						: ((VersatileRow) o).getStringValue(list));
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	private void select(int row0, int row1, int col0, int col1) {
		table.setRowSelectionInterval(row0, row1);
		table.setColumnSelectionInterval(col0, col1);
	}

	@Test
	public void oneColumnPerListOneRowPerElementValuesThroughApprox() {
		assertEquals("height", table.getColumnName(0));
		assertEquals("mass", table.getColumnName(1));
		// 3/4 is shown as it was entered, while its numeric value is 0.75.
		assertEquals("1.5\t10\n2\t20\n3/4\t5\n2.5\t22\n3\t31\n", shown());
		VersatileRow third = (VersatileRow) table.getValueAt(2, 0);
		assertEquals(0.75, third.getNumericValue(1), 1e-9);
		// a new answer replaces that list; a shorter list is padded with "_" (not a number), text counts 0
		Pack.answer(model, "bob", 1, "list({x})");
		// Bob's mass list shrinks from two elements to one, so his first row shows x and his
		// second row is padded.
		assertEquals("1.5\t10\n2\t20\n3/4\t5\n2.5\tx\n3\t_\n", shown());
		assertEquals(0.0, ((VersatileRow) table.getValueAt(3, 1)).getNumericValue(2), 0);
		assertTrue(((VersatileRow) table.getValueAt(4, 1)).getNumericValue(2).isNaN());
	}

	@Test
	public void showAndHideTheStudentColumn() {
		Action toggle = action(ListSetExtension.ToggleStudentColumnAction.class);
		assertEquals(ProcessStrings.getString("listset.show.student.column"), toggle.getValue(Action.NAME));
		run(toggle);
		// Showing the student column adds it as the first of three columns.
		assertEquals(3, table.getColumnCount());
		assertEquals(ProcessStrings.getString("listset.student.name.columnheader"), table.getColumnName(0));
		// The first 11 characters are exactly ann's first row, and her name is shown uppercased.
		assertEquals("ANN\t1.5\t10\n", shown().substring(0, 11));
		assertEquals(ProcessStrings.getString("listset.hide.student.column"), toggle.getValue(Action.NAME));
		run(toggle);
		assertEquals(2, table.getColumnCount());
	}

	@Test
	public void copySelectionByMenuAndByCtrlC() throws Exception {
		// Rows 1 to 3 are ann's 2 and 3/4 followed by bob's 2.5. The copied text has no trailing
		// newline.
		select(1, 3, 0, 1);
		run(action(CopyToCSV.class));
		assertEquals("2\t20\n3/4\t5\n2.5\t22", clipboard());
		run(action(ListSetExtension.ToggleStudentColumnAction.class));
		select(0, 1, 0, 1);
		// Ctrl+C delivered to the focused table as the focus manager does
		KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(table, new KeyEvent(table,
				KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, KeyEvent.CHAR_UNDEFINED));
		// With the student column shown, columns 0 and 1 are the name and height.
		assertEquals("ANN\t1.5\nANN\t2", clipboard());
	}

	@Test
	public void copyAllSendAndInsert() throws Exception {
		run(action(CopyAllAction.class));
		// Copy all takes every row whatever is selected.
		assertEquals("1.5\t10\n2\t20\n3/4\t5\n2.5\t22\n3\t31", clipboard());
		Action insert = action(InsertInOpenDocumentAction.class);
		assertFalse(insert.isEnabled());
		PrintStream out = System.out;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// The send and insert actions report to standard output, which is captured here and
		// restored in the finally block.
		System.setOut(new PrintStream(sent, true));
		try {
			run(action(SendToNewDocumentAction.class));
			// Sending to a new document counts as opening one, so the insert action becomes
			// enabled.
			assertTrue("insert enabled once a document is open", action(InsertInOpenDocumentAction.class).isEnabled());
			run(insert);
		} finally {
			System.setOut(out);
		}
		String columns = "\nheight: 1.5,2,3/4,2.5,3\nmass: 10,20,5,22,31\n";
		// Line separators are normalized so the check behaves the same on every platform.
		assertEquals("Table sent to the new document" + columns + "Table sent to the open document" + columns,
				sent.toString().replace(System.lineSeparator(), "\n"));
	}

	@Test
	public void headerClickSortsNumerically() {
		Pack.answer(model, "ann", 0, "list({1.5,2,1/4})");
		// A click at x=10 hits the height header. The order is numeric, 1/4 (0.25) < 1.5 < 2 < 2.5
		// < 3, whereas plain text order would put "1.5" before "1/4". Each mass value moves with
		// its row.
		table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
				0, 0, 10, 5, 1, false, MouseEvent.BUTTON1));
		assertEquals("1/4\t5\n1.5\t10\n2\t20\n2.5\t22\n3\t31\n", shown());
	}

	@Test
	public void clickOutsideTheTableClearsTheSelection() {
		// Sending the same answer again gives back a handle on bob's contribution.
		IContribution bob = Pack.answer(model, "bob", 0, "list({2.5,3})");
		model.setSelectedContributionIds(Pack.ids(bob));
		select(0, 1, 0, 0);
		// y=400 lies below the five rows, inside the scroll pane but outside the table.
		scroll.dispatchEvent(new MouseEvent(scroll, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 400, 1, false,
				MouseEvent.BUTTON1));
		assertEquals(0, table.getSelectedRowCount());
		// Clearing the table selection also clears the model's selected contributions.
		assertTrue(model.getSelectedContributionIds().isEmpty());
	}

	@Test
	public void aListWithoutANameGetsTheUnnamedHeader() {
		ListSetExtension unnamed = Pack.open(ListSetExtensionFactory.class, Pack.poll(Arrays.asList("list(1)")));
		try {
			JScrollPane pane = (JScrollPane) unnamed.getView().getComponent(0);
			assertEquals(ProcessStrings.getString("listset.unnamed.list"),
					((JTable) pane.getViewport().getView()).getColumnName(0));
		} finally {
			unnamed.shutdown();
		}
	}

	@Test
	public void aNewStudentsRowsComeLastAndTheSelectedCellKeepsItsValue() {
		select(3, 3, 0, 0);
		Pack.answer(model, "cara", 0, "list({1,4,2})");
		// Cara's three rows are added after bob's, so row 3 still holds bob's 2.5.
		assertEquals("2.5", ((VersatileRow) table.getValueAt(table.getSelectedRow(), 0)).getStringValue(1));
	}

	@Test
	public void hiddenStudentsRowsLeaveTheTable() {
		IContribution bob = Pack.answer(model, "bob", 1, "list({22,31})");
		// Hiding this one contribution removes both of bob's rows and leaves ann's three.
		model.hideContributionId(bob.getId());
		assertEquals("1.5\t10\n2\t20\n3/4\t5\n", shown());
		model.showContributionId(bob.getId());
		assertEquals(5, table.getRowCount());
	}
}
