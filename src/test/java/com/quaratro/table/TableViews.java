package com.quaratro.table;

import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Test helper: a table view's actions, the table it shows, mouse clicks, the clipboard and the tables it sends. */
final class TableViews {

	private TableViews() {
	}

	/** @return the offered action whose label is the string of that key */
	static Action action(IActivityExtension ext, String key) {
		String name = ProcessStrings.getString(key);
		for (Action a : ext.getActions()) {
			// Matches the label exactly, so the key's string must equal the action's NAME value.
			if (name.equals(a.getValue(Action.NAME))) {
				return a;
			}
		}
		// Fails the test and names the missing label, rather than returning null.
		throw new AssertionError(name + " not offered");
	}

	static void run(Action a) {
		// Calls actionPerformed directly on the calling thread, so the action's enabled state is
		// not checked here.
		a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, (String) a.getValue(Action.NAME)));
	}

	static void run(IActivityExtension ext, String key) {
		run(action(ext, key));
	}

	/** @return the table the view shows now */
	static JTable shown(IActivityExtension ext) {
		// Expects a BorderLayout view with a JScrollPane around a JTable in its centre; any other
		// view throws ClassCastException.
		Component centre = ((BorderLayout) ext.getView().getLayout()).getLayoutComponent(BorderLayout.CENTER);
		return (JTable) ((JScrollPane) centre).getViewport().getView();
	}

	/** @return the displayable names of the contributions in the first column, top to bottom */
	static List<String> names(JTable table) {
		List<String> names = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			// getValueAt takes view rows, so after a sort the names come back in sorted order.
			names.add(((IContribution) table.getValueAt(row, 0)).getParticipant().getDisplayableName());
		}
		return names;
	}

	static JFrame show(IActivityExtension ext) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(ext.getView());
		frame.setSize(600, 400);
		// The frame must be shown and laid out, or cell and header rectangles are empty and clicks
		// miss.
		frame.setVisible(true);
		frame.validate();
		return frame;
	}

	static void mouse(Component c, int id, int x, int y, int button) {
		// Only the right button is marked as a popup trigger; dispatchEvent handles the event at
		// once on the calling thread.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, button == MouseEvent.BUTTON3, button));
	}

	/** Mouse event in the first cell of a row, on the event thread, so that no repaint moves the rows meanwhile. */
	static void mouseOnRow(JTable table, int row, int id, int button) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = table.getCellRect(row, 0, true);
			// Five pixels in, at half the row height: a row at y 32 with height 16 is hit at (x +
			// 5, 40).
			mouse(table, id, r.x + 5, r.y + r.height / 2, button);
		});
	}

	static void clickHeader(JTable table, int viewColumn) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Rectangle r = table.getTableHeader().getHeaderRect(viewColumn);
			mouse(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, r.x + r.width / 2, r.y + 2, MouseEvent.BUTTON1);
		});
	}

	static String clipboard() throws Exception {
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/** @return what the host printed while the action ran (a sent table is printed) */
	static String sent(Action a) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Restored in finally so that a failing action does not leave System.out redirected;
		// anything other threads print meanwhile is caught too.
		System.setOut(new PrintStream(printed, true));
		try {
			run(a);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}
}
