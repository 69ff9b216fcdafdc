/*
 * These tests open ListSetBarGraphExtension the way the host does, through its factory with
 * optional saved settings, and feed in student answers with Pack.answer. The bars are read by
 * painting the panel into an off-screen image and then walking the categories of the extension's
 * data model. The tests cover counts for one list, frequency sums for paired lists, the ordering
 * actions, tooltips and hidden students. The modal list-roles dialog blocks the thread that opens
 * it. A driver thread therefore polls for the dialog and clicks through it while the test thread
 * opens it.
 */
package com.quaratro.listset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quaratro.Pack;
import com.quaratro.ProcessStrings;
import com.quaratro.bargraph.BarGraphViewSettings;
import com.quaratro.bargraph.SeparatedResponsesModel;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class ListSetBarGraphExtensionTest {

	/**
	 * open sets both fields. ext stays null if a test fails before its extension is created.
	 */
	private ActivityModel model;
	private ListSetBarGraphExtension ext;

	@After
	public void tearDown() {
		// The null check keeps teardown from failing when open was never reached.
		if (ext != null) {
			ext.shutdown();
		}
	}

	/** Opens the bar graph as the host does, handing back saved settings (or none). */
	private void open(BarGraphViewSettings saved, String... formats) {
		// Each format string becomes one question; the leading list index and quoted name give the
		// list its position and title.
		model = Pack.poll(Arrays.asList(formats));
		ext = (ListSetBarGraphExtension) Pack.factory(ListSetBarGraphExensionFactory.class).getExtensionInstance();
		// null means no saved settings. The settings are handed over before init, in the same
		// order the host uses.
		ext.setDataViewSettings(saved);
		ext.init(model);
		// The fixed 800x600 size gives the layout that the tooltip test's mouse coordinates depend
		// on.
		ext.getView().setSize(800, 600);
		ext.getView();
		ext.getActions();
	}

	/**
	 * The category and frequency indices are list positions in the poll. Turning the independent
	 * list off selects paired mode.
	 */
	private static BarGraphViewSettings paired(int category, int frequency) {
		BarGraphViewSettings s = new BarGraphViewSettings();
		s.setbUsingIndependentList(false);
		s.setIndependentListIndex(0);
		s.setCategoryListIndex(category);
		s.setFrequencyListIndex(frequency);
		return s;
	}

	private ListSetBarGraphPanel panel() {
		// The view's first child is a scroll pane, and its viewport holds the bar panel.
		return (ListSetBarGraphPanel) ((JScrollPane) ext.getView().getComponent(0)).getViewport().getView();
	}

	/** The bars as painted, top to bottom: "label=count". */
	private String bars() {
		// The panel is painted first so that the categories read below match what is drawn.
		panel().paint(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).createGraphics());
		StringBuilder sb = new StringBuilder();
		for (SeparatedResponsesModel.Category c : ext.dataModel.getCategories()) {
			String label = c.getStringRepresentation();
			// Categories with a zero count are left out; for example, green vanishes once the only
			// student who gave it is hidden.
			if (c.getCount() > 0) {
				// Only the text between a label's first six characters and its last character is
				// kept. A space separates entries but does not lead the string.
				sb.append(sb.length() > 0 ? " " : "").append(label, 6, label.length() - 1).append('=').append(c.getCount());
			}
		}
		return sb.toString();
	}

	private void run(String nameKey) {
		for (Action a : ext.getActions()) {
			// Actions are found by their localized name, so the key must resolve to the exact
			// Action.NAME text.
			if (ProcessStrings.getString(nameKey).equals(a.getValue(Action.NAME))) {
				a.actionPerformed(null);
				return;
			}
		}
		throw new AssertionError(nameKey + " not offered");
	}

	private void colours() {
		// These answers total red 3 (two from ann, one from cara), blue 2 and green 1.
		Pack.answer(model, "ann", 0, "list({\"red\",\"blue\",\"red\"})");
		Pack.answer(model, "bob", 0, "list({\"blue\",\"green\"})");
		Pack.answer(model, "cara", 0, "list({\"red\"})");
	}

	@Test
	public void barsCountTheCategoriesOfOneList() {
		open(null, "list(1,\"colour\")");
		// The fourth action stays disabled with only one list in the poll; with two lists it is
		// enabled.
		assertFalse(ext.getActions().get(3).isEnabled());
		colours();
		assertEquals("\"red\"=3 \"blue\"=2 \"green\"=1", bars());
		// Bob's new answer replaces his earlier one, so blue drops from 2 to 1 and green stays at
		// 1.
		Pack.answer(model, "bob", 0, "list({\"green\"})");
		assertEquals("\"red\"=3 \"blue\"=1 \"green\"=1", bars());
	}

	@Test
	public void pairedListsSumTheFrequenciesPerCategory() {
		open(paired(0, 1), "list(1,\"colour\")", "list(1,\"cars\")");
		Pack.answer(model, "ann", 0, "list({\"red\",\"blue\",\"red\"})");
		Pack.answer(model, "ann", 1, "list({3,5,2})");
		Pack.answer(model, "bob", 0, "list({\"blue\",\"green\"})");
		Pack.answer(model, "bob", 1, "list({4,1})");
		// blue = 5 + 4 = 9, red = 3 + 2 = 5 and green = 1, so blue is the tallest and comes first.
		assertEquals("\"blue\"=9 \"red\"=5 \"green\"=1", bars());
	}

	@Test
	public void barsOrderedByCountValueOrAlphabetically() {
		open(null, "list(1,\"size\")");
		Pack.answer(model, "ann", 0, "list({7,5,7})");
		Pack.answer(model, "bob", 0, "list({12,7,5})");
		// By count: 7 appears three times, 5 twice and 12 once. By value the order is numeric, 5 <
		// 7 < 12; alphabetically it is textual, "12" < "5" < "7".
		assertEquals("7=3 5=2 12=1", bars());
		run("listset.bars.order.by.value");
		assertEquals("5=2 7=3 12=1", bars());
		run("listset.bars.order.alphabetically");
		assertEquals("12=1 5=2 7=3", bars());
		run("listset.bars.order.by.count");
		assertEquals("7=3 5=2 12=1", bars());
	}

	@Test
	public void tooltipNamesTheStudentsOfTheBarUnderTheMouse() {
		open(null, "list(1,\"colour\")");
		colours();
		bars();
		ListSetBarGraphPanel p = panel();
		// At y=35 the mouse is over the top bar, red, which ann and cara gave. Their names come
		// back uppercased, one per line, and the set comparison ignores their order.
		p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 300, 35, 0, false));
		assertEquals(new TreeSet<String>(Arrays.asList("ANN", "CARA")),
				new TreeSet<String>(Arrays.asList(p.getToolTipText().split("\n"))));
		// At y=580 the mouse is below every bar, so there is no tooltip.
		p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, 300, 580, 0, false));
		assertEquals(null, p.getToolTipText());
	}

	@Test
	public void hidingAStudentTakesTheirListsOutOfTheBars() {
		open(null, "list(1,\"colour\")");
		colours();
		IContribution bob = Pack.answer(model, "bob", 0, "list({\"blue\",\"green\"})");
		// Hiding bob removes his blue and green, so blue drops to 1 and green reaches 0 and is
		// dropped.
		model.hideContributionId(bob.getId());
		assertEquals("\"red\"=3 \"blue\"=1", bars());
		model.showContributionId(bob.getId());
		assertEquals("\"red\"=3 \"blue\"=2 \"green\"=1", bars());
	}

	@Test
	public void hidingAStudentTakesTheirRowsOutOfThePairedSums() {
		open(paired(0, 1), "list(1,\"colour\")", "list(1,\"cars\")");
		Pack.answer(model, "ann", 0, "list({\"red\",\"blue\"})");
		Pack.answer(model, "ann", 1, "list({3,5})");
		IContribution bob = Pack.answer(model, "bob", 0, "list({\"blue\"})");
		Pack.answer(model, "bob", 1, "list({4})");
		model.hideContributionId(bob.getId());
		// Bob's 4 for blue no longer counts, which leaves ann's 5 for blue and 3 for red.
		assertEquals("\"blue\"=5 \"red\"=3", bars());
	}

	// --- the list-roles dialog (modal): driven from another thread once it shows ---

	private static Window await(Class<?> type, boolean optionPane) throws Exception {
		// The check runs up to 200 times at 50 ms intervals, roughly ten seconds, before the test
		// fails.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// The error message and the roles dialog are both dialogs, so the flag tells them
				// apart by whether a JOptionPane is inside.
				if (w.isShowing() && type.isInstance(w) && optionPane == (find(w, JOptionPane.class, 0) != null)) {
					return w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError(type + " did not show");
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Container c, Class<T> type, int nth) {
		// A one-element array shares the countdown across the recursive calls; nth 0 means the
		// first match in depth-first order.
		int[] left = {nth};
		return (T) find(c, type, left);
	}

	private static Component find(Container c, Class<?> type, int[] left) {
		for (Component child : c.getComponents()) {
			// The post-decrement returns a match only once the counter reaches zero. Each earlier
			// match just counts it down.
			if (type.isInstance(child) && left[0]-- == 0) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type, left);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void click(Container c, String text) {
		for (int i = 0;; i++) {
			final AbstractButton b = find(c, AbstractButton.class, i);
			if (text.equals(b.getText())) {
				// The click is posted to the event thread and not run directly, so this driver
				// thread does not wait on the modal loop.
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
		}
	}

	/** Runs the dialog steps on another thread while the caller opens the dialog; returns what the steps saw. */
	private static <T> T whileDialogShows(Callable<T> steps, Runnable opener) throws Exception {
		// The array lets the lambda hand back either the steps' value or the Throwable they
		// raised.
		final Object[] result = new Object[1];
		Thread driver = new Thread(() -> {
			try {
				result[0] = steps.call();
			} catch (Throwable e) {
				result[0] = e;
			}
		});
		// The driver must start first, because opener blocks in the modal dialog until the steps
		// close it.
		driver.start();
		opener.run();
		driver.join(20000);
		// A failure on the driver thread is rethrown here so that JUnit reports it against the
		// test.
		if (result[0] instanceof Throwable) {
			throw new AssertionError((Throwable) result[0]);
		}
		@SuppressWarnings("unchecked")
		T seen = (T) result[0];
		return seen;
	}

	@Test
	public void rolesDialogRefusesTheSameListAsCategoryAndFrequency() throws Exception {
		List<String> seen = whileDialogShows(() -> {
			Window roles = await(BarChartListRoleDialog.class, false);
			click(roles, ProcessStrings.getString("paired.lists"));
			// Picking list 0 in the third combo box makes category and frequency the same list,
			// which the OK press below refuses.
			SwingUtilities.invokeAndWait(() -> find(roles, JComboBox.class, 2).setSelectedIndex(0));
			click(roles, ProcessStrings.getString("dialog.ok"));
			JDialog error = (JDialog) await(JDialog.class, true);
			String message = error.getTitle() + ": " + find(error, JOptionPane.class, 0).getMessage();
			SwingUtilities.invokeLater(find(error, AbstractButton.class, 0)::doClick);
			// The pause gives the error dialog time to close before the test checks whether the
			// roles dialog is still up.
			Thread.sleep(300);
			boolean stillOpen = roles.isShowing();
			// Choosing list 1 makes the two lists differ, so this OK closes the dialog and
			// releases the opener.
			SwingUtilities.invokeAndWait(() -> find(roles, JComboBox.class, 2).setSelectedIndex(1));
			click(roles, ProcessStrings.getString("dialog.ok"));
			return Arrays.asList(message, String.valueOf(stillOpen));
		}, () -> open(null, "list(1,\"colour\")", "list(1,\"cars\")"));
		assertEquals(Arrays.asList(ProcessStrings.getString("cat.freq.same.message.title") + ": "
				+ ProcessStrings.getString("cat.freq.same.message.body"), "true"), seen);
		Pack.answer(model, "ann", 0, "list({\"red\",\"blue\",\"red\"})");
		Pack.answer(model, "ann", 1, "list({3,5,1})");
		// blue = 5 and red = 3 + 1 = 4.
		assertEquals("\"blue\"=5 \"red\"=4", bars());
	}

	@Test
	public void savedListIndicesPastTheLastListStillLetTheRolesDialogOpen() throws Exception {
		// Indices 2 and 3 point past the two lists in this poll.
		BarGraphViewSettings saved = paired(2, 3);
		saved.setbUsingIndependentList(true);
		open(saved, "list(1,\"colour\")", "list(1,\"cars\")");
		colours();
		whileDialogShows(() -> {
			click(await(BarChartListRoleDialog.class, false), ProcessStrings.getString("dialog.ok"));
			return null;
		}, () -> run("change.list.configuration"));
		// After OK the bars count the colour list on its own: red 3, blue 2, green 1.
		assertEquals("\"red\"=3 \"blue\"=2 \"green\"=1", bars());
	}

	@Test
	public void changeListConfigurationSwitchesToAnIndividualList() throws Exception {
		open(paired(0, 1), "list(1,\"colour\")", "list(1,\"cars\")");
		assertTrue(ext.getActions().get(3).isEnabled());
		Pack.answer(model, "ann", 0, "list({\"red\",\"blue\",\"red\"})");
		Pack.answer(model, "ann", 1, "list({3,5,2})");
		whileDialogShows(() -> {
			Window roles = await(BarChartListRoleDialog.class, false);
			click(roles, ProcessStrings.getString("individual.list"));
			click(roles, ProcessStrings.getString("dialog.ok"));
			return null;
		}, () -> run("change.list.configuration"));
		// Only the colour list counts now and the cars numbers are ignored: red 2, blue 1.
		assertEquals("\"red\"=2 \"blue\"=1", bars());
	}
}
