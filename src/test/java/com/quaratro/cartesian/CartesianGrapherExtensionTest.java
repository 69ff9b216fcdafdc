/*
 * Drives the Cartesian grapher view through its actions, the model and the graph space it draws
 * into. setUp opens a point poll whose correct answer is (1,3) and gives it three student points.
 * Tests that open another poll keep each view in a list so that tearDown shuts them all down.
 * Modal dialogs block the event thread, so answer() starts a thread that waits for each expected
 * dialog by title and then acts on it on the event thread. dialogsSeen records the dialogs met, in
 * order.
 */
package com.quaratro.cartesian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quaratro.Pack;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.ActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.UserPoint;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.customComponent.CustomComponentObject;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CartesianGrapherExtensionTest {

	/**
	 * The global showing-correct flag as it was before the test, restored in tearDown.
	 */
	private boolean showingCorrect;
	private final List<CartesianGrapherExtension> opened = new ArrayList<CartesianGrapherExtension>();
	/**
	 * The driver thread adds to this list while the test thread reads it.
	 */
	private final List<String> dialogsSeen = new CopyOnWriteArrayList<String>();
	private ActivityModel model;
	private CartesianGrapherExtension ext;
	private IContribution ann, bob, dev;

	@Before
	public void setUp() {
		showingCorrect = NspireJDK.isShowingCorrect();
		NspireJDK.setShowingCorrect(false);
		model = new ActivityModel(Arrays.asList("point()"), Collections.<String>emptyList(), Arrays.asList("point(1,3)"), false);
		ext = open(CartesianGrapherExtensionFactory.class, model);
		ann = Pack.answer(model, "ann", "point(1,3)");
		bob = Pack.answer(model, "bob", "point(1/2,2)");
		// The coordinates use the Unicode minus sign, which is drawn at -1.
		dev = Pack.answer(model, "dev", "point(\u22121,\u22121)");
	}

	@After
	public void tearDown() {
		for (CartesianGrapherExtension e : opened) {
			e.shutdown();
		}
		NspireJDK.setShowingCorrect(showingCorrect);
	}

	private CartesianGrapherExtension open(Class<?> factory, ActivityModel poll) {
		CartesianGrapherExtension e = Pack.open(factory, poll);
		opened.add(e);
		return e;
	}

	private ActivityData data() {
		return ext.getGraphSpace().getActivityData();
	}

	private WindowSettings window() {
		return data().getActivityConfiguration().getWindowSettings();
	}

	private Action action(String name) {
		for (Action a : ext.getActions()) {
			// An action matches by its object name or by its display name, so tests can use
			// either.
			if (name.equals(a.getValue("UIObjectName")) || name.equals(a.getValue(Action.NAME))) {
				return a;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	/** Runs the action on the event thread, as a menu does. */
	private void run(String name) throws Exception {
		final Action a = action(name);
		// The call waits until the action returns, and a modal dialog it opens blocks until a
		// driver thread closes it.
		SwingUtilities.invokeAndWait(() -> a.actionPerformed(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, name)));
	}

	private static double[] xy(UserData point) {
		return new double[] {((UserTuple) point).getValue("X"), ((UserTuple) point).getValue("Y")};
	}

	private void select(IContribution... contributions) {
		model.setSelectedContributionIds(Pack.ids(contributions));
	}

	// ------------------------------------------------------------------------- modal dialogs, answered from a thread

	/** Answers the dialogs the next action opens: pairs of a title and what to do once it is the top dialog. */
	private Thread answer(final Object... titlesAndSteps) {
		Thread t = new Thread(() -> {
			// Titles sit at even indices, each followed by its step.
			for (int i = 0; i < titlesAndSteps.length; i += 2) {
				Window w = null;
				// Polls every 50 ms, up to 200 times, so a dialog has about 10 seconds to appear
				// on top.
				for (int wait = 0; wait < 200 && w == null; wait++) {
					pause();
					w = topDialog((String) titlesAndSteps[i]);
				}
				if (w == null) { // not there: close all so that the test fails instead of hanging
					SwingUtilities.invokeLater(() -> {
						for (Window open : Window.getWindows()) {
							if (open instanceof Dialog && open.isShowing()) {
								open.dispose();
							}
						}
					});
					return;
				}
				dialogsSeen.add((String) titlesAndSteps[i]);
				@SuppressWarnings("unchecked")
				Consumer<Window> step = (Consumer<Window>) titlesAndSteps[i + 1];
				final Window dialog = w;
				// The step runs on the event thread, since this thread is not the event thread.
				SwingUtilities.invokeLater(() -> step.accept(dialog));
			}
		});
		t.start();
		return t;
	}

	private static void pause() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static Window topDialog(String title) {
		Window top = null;
		// The last showing dialog in Window.getWindows() order is taken as the top one.
		for (Window w : Window.getWindows()) {
			if (w instanceof Dialog && w.isShowing()) {
				top = w;
			}
		}
		// A top dialog with another title counts as not found yet.
		return top != null && title.equals(((Dialog) top).getTitle()) ? top : null;
	}

	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		return found;
	}

	/**
	 * Fills the text fields in the order they are found, then clicks the first button labelled OK.
	 * If no button is labelled OK, nothing is clicked.
	 */
	private static Consumer<Window> type(final String... texts) {
		return w -> {
			List<JTextField> fields = find(w, JTextField.class, new ArrayList<JTextField>());
			for (int i = 0; i < texts.length; i++) {
				fields.get(i).setText(texts[i]);
			}
			for (AbstractButton b : find(w, AbstractButton.class, new ArrayList<AbstractButton>())) {
				if ("OK".equals(b.getText())) {
					b.doClick();
					return;
				}
			}
		};
	}

	private static final Consumer<Window> DISMISS = Window::dispose;
	/**
	 * Sends the closing event the title bar's X would send, rather than disposing the window
	 * directly.
	 */
	private static final Consumer<Window> CLOSE_WITH_X = w -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));

	private static void done(Thread driver) throws InterruptedException {
		// Waits at most 5 seconds and doesn't fail on its own; the assertions after it show
		// whether the dialogs were answered.
		driver.join(5000);
	}

	private List<String> teacherValues() {
		List<String> values = new ArrayList<String>();
		for (IContribution c : ext.getTeacherContributions().values()) {
			values.add(c.getValue());
		}
		return values;
	}

	// -------------------------------------------------------------------------------------------- students' answers

	@Test
	public void studentsPointsAreDrawnAtTheirValuesAndAReSentPointMoves() {
		assertEquals(1.0, xy(ext.getUserData(ann.getId()))[0], 0);
		assertEquals(2.0, xy(ext.getUserData(bob.getId()))[1], 0);
		assertEquals(-1.0, xy(ext.getUserData(dev.getId()))[0], 0);
		UserData before = ext.getUserData(ann.getId());
		Pack.answer(model, "ann", "point(2,sqrt(4))");
		// A re-sent answer moves the same drawn object to sqrt(4) = 2 instead of adding a new one,
		// so three tuples remain.
		assertEquals(before, ext.getUserData(ann.getId()));
		assertEquals(Arrays.toString(new double[] {2, 2}), Arrays.toString(xy(before)));
		assertEquals(3, data().getUserTuples(null, false).size());
		// a point that does not evaluate is not drawn
		IContribution eli = Pack.answer(model, "eli", "point(a,2)");
		// A point that doesn't evaluate gets no drawn object, and the tuple count stays at 3.
		assertNull(ext.getUserData(eli.getId()));
		assertEquals(3, data().getUserTuples(null, false).size());
	}

	@Test
	public void studentsEquationsAreDrawnByTheirRightHandSide() {
		model = Pack.poll(Arrays.asList("equation(y=)"));
		ext = open(CartesianGrapherExtensionFactory.class, model);
		IContribution eq = Pack.answer(model, "ann", "equation(y=2x+1)");
		assertEquals("2x+1", ((UserEquation) ext.getUserData(eq.getId())).getTargetEquation().getText());
	}

	@Test
	public void twoListsAreDrawnAsPairsInPlotTwoWithTheirRegressionLine() throws Exception {
		model = Pack.poll(Arrays.asList("list(1,\"height\")", "list(1,\"mass\")"));
		ext = open(CartesianGrapherExtensionFactory.class, model);
		Pack.answer(model, "ann", 0, "list({1,2,3})");
		Pack.answer(model, "ann", 1, "list({2,4,6})");
		Pack.answer(model, "bob", 0, "list({4})");
		Pack.answer(model, "bob", 1, "list({8})");
		List<PlotOption> plots = data().getPlotConfiguration().getConfiguredPlots();
		assertEquals(1, plots.size());
		// The two list questions are paired into one plot, with key "1" on x and key "2" on y.
		assertEquals("1/2", plots.get(0).getXKey() + "/" + plots.get(0).getYKey());
		List<String> pairs = new ArrayList<String>();
		for (UserTuple t : data().getUserTuples(null, false)) {
			pairs.add(t.getUser().getDisplayID() + t.getValue("1") + "," + t.getValue("2"));
		}
		// Values are paired by position: ann's three pairs, then bob's one.
		assertEquals(Arrays.asList("ann1.0,2.0", "ann2.0,4.0", "ann3.0,6.0", "bob4.0,8.0"), pairs);

		run("ShowRegression");
		// The pairs (1,2), (2,4), (3,6) and (4,8) lie on y = 2x, so the fit is "2*x+0".
		assertEquals("2*x+0", regressions().get(0));
		// Once the line shows, the action is found by the name HideRegression and shows "Hide
		// Regression".
		assertEquals("Hide Regression", action("HideRegression").getValue(Action.NAME));
		run("HideRegression");
		assertTrue(regressions().isEmpty());
	}

	private List<String> regressions() {
		List<String> equations = new ArrayList<String>();
		for (CustomComponentObject c : data().getCustomComponents()) {
			equations.add(c.getDisplayer().getRegression(c.getSelector()).getEquation());
		}
		return equations;
	}

	// ----------------------------------------------------------------------------------------- selection and marks

	@Test
	public void selectionOnTheGraphReachesTheModelAndTheModelsSelectionTheGraph() {
		GraphSpace gs = ext.getGraphSpace();
		// A selection made on the graph reaches the model as bob's contribution id.
		gs.getSelectionManager().userSelected(new UserDataSelection(gs).add(ext.getUserData(bob.getId())));
		assertEquals(Pack.ids(bob), model.getSelectedContributionIds());
		// A selection set in the model is mirrored on the graph, and bob is no longer selected.
		select(ann, dev);
		assertTrue(gs.getSelectionManager().isSelected(ext.getUserData(ann.getId())));
		assertTrue(gs.getSelectionManager().isSelected(ext.getUserData(dev.getId())));
		assertFalse(gs.getSelectionManager().isSelected(ext.getUserData(bob.getId())));
	}

	@Test
	public void hideSelectedThenShowSelected() throws Exception {
		select(bob);
		// Nothing selected is hidden yet, so showing is disabled.
		assertFalse(action("ShowSelected").isEnabled());
		run("HideSelected");
		assertEquals(Pack.ids(bob), model.getHiddenContributionIds());
		assertFalse(ext.getUserData(bob.getId()).isShowing());
		assertTrue(action("ShowSelected").isEnabled());
		run("ShowSelected");
		assertTrue(model.getHiddenContributionIds().isEmpty());
		assertTrue(ext.getUserData(bob.getId()).isShowing());
	}

	@Test
	public void markSelectedCorrectThenIncorrect() throws Exception {
		select(dev);
		run("MarkSelectedCorrect");
		assertTrue(model.isCorrect(dev.getId()));
		assertTrue(ext.getUserData(dev.getId()).isCorrect());
		assertTrue(action("MarkSelectedIncorrect").isEnabled());
		run("MarkSelectedIncorrect");
		assertFalse(ext.getUserData(dev.getId()).isCorrect());
		// ann's point(1,3) is in the poll's correct list, so it stays correct; only dev's mark is
		// undone.
		assertTrue(ext.getUserData(ann.getId()).isCorrect());
	}

	@Test
	public void correctAnswersAreOverlaidWhileTheHostShowsThem() {
		NspireJDK.setShowingCorrect(true);
		UserData overlay = null;
		for (UserData ud : data().getUserData()) {
			// The overlay is found by the display name given to the correct answer.
			if ("Correct Answer".equals(ud.getUser().getDisplayID())) {
				overlay = ud;
			}
		}
		assertNotNull(overlay);
		assertEquals("[1.0, 3.0]", Arrays.toString(xy(overlay)));
		assertTrue(overlay.isShowing() && data().isShowingCorrect());
		NspireJDK.setShowingCorrect(false);
		// The same overlay object is hidden, not removed, when the flag goes off.
		assertFalse(overlay.isShowing());
	}

	// -------------------------------------------------------------------------------------------------- the window

	@Test
	public void gridOnAndOff() throws Exception {
		run("ShowGrid");
		assertTrue(window().isGridOn());
		run("HideGrid");
		assertFalse(window().isGridOn());
		// The same action, found by its object name, is labelled "Show Grid" again once the grid
		// is hidden.
		assertEquals("Show Grid", action("ShowGrid").getValue(Action.NAME));
	}

	@Test
	public void axesOffAndOn() throws Exception {
		run("HideAxes");
		// Hiding the axes also hides their labels, and showing them brings both back.
		assertFalse(window().isAxesOn() || window().isShowingLabels());
		run("ShowAxes");
		assertTrue(window().isAxesOn() && window().isShowingLabels());
	}

	@Test
	public void editWindowSettings() throws Exception {
		Thread driver = answer("Window Settings", (Consumer<Window>) w -> {
			for (JTextField f : find(w, JTextField.class, new ArrayList<JTextField>())) {
				if ("fldXMax".equals(f.getName())) {
					f.setText("5");
				}
			}
			// Setting the option pane's value to OK closes the dialog with the edited xMax
			// applied.
			find(w, JOptionPane.class, new ArrayList<JOptionPane>()).get(0).setValue(JOptionPane.OK_OPTION);
		});
		run("WindowSettings");
		done(driver);
		assertEquals(5.0, window().getXMax(), 0);
	}

	@Test
	public void theSevenZoomsAndTheMouseWheel() throws Exception {
		// Each zoom starts from the window left by the one before: zoom in takes xMin to -5, then
		// zoom out takes xMax to 10.
		run("Zoom In");
		assertEquals(-5.0, window().getXMin(), 1e-9);
		run("Zoom Out");
		assertEquals(10.0, window().getXMax(), 1e-9);
		run("Zoom - Quadrant 1");
		assertEquals(0.0, window().getXMin() + window().getYMin(), 0);
		run("Zoom - Trig");
		assertEquals(2 * Math.PI, window().getXMax(), 1e-9);
		run("Zoom - Data");
		// Zoom to data fits the points' x from -1 to 1, leaving some margin under 1 on the right.
		assertTrue(window().getXMin() < -1 && window().getXMax() > 1 && window().getXMax() < 2);
		run("Zoom - Standard");
		assertEquals(-10.0, window().getXMin(), 1e-9);
		run("Zoom - Square");
		Rectangle area = ext.getGraphSpace().getGrapher().getGraphArea();
		// After a square zoom, one pixel spans the same number of units on x as on y.
		assertEquals((window().getXMax() - window().getXMin()) / area.width,
				(window().getYMax() - window().getYMin()) / area.height, 1e-9);

		double width = window().getXMax() - window().getXMin();
		Component grapher = ext.getGraphSpace().getGrapher();
		// One unit of wheel rotation in the negative direction narrows the visible x range.
		grapher.dispatchEvent(new MouseWheelEvent(grapher, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
		assertTrue(window().getXMax() - window().getXMin() < width);
	}

	@Test
	public void preserveAspectRatioDrawsInTheViewsSizeInsteadOf400By300() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ext.getView().setSize(800, 500);
			ext.getView().doLayout();
			ext.getGraphSpace().doLayout();
		});
		// The resize events queued by the first call are handled before the action runs.
		SwingUtilities.invokeAndWait(() -> { }); // the resize is handled
		run("PreserveAspectRatio");
		assertEquals(800, window().getGraphWidth());
		assertEquals(500, window().getGraphHeight());
		// Turning the option off again goes back to the 400-wide graph.
		run("PreserveAspectRatio");
		assertEquals(400, window().getGraphWidth());
	}

	// -------------------------------------------------------------------------------------------- teacher's data

	@Test
	public void addPointShowsTheSyntaxErrorForAnEmptyCoordinateAndStaysOpen() throws Exception {
		// The first Add Point has an empty y and gets Syntax Error; after that is dismissed, Add
		// Point opens again and receives 4 and -3 typed with the Unicode minus.
		Thread driver = answer("Add Point", type("4", ""), "Syntax Error", DISMISS, "Add Point", type("4", "\u22123"));
		run("AddTeacherPoint");
		done(driver);
		assertEquals(Arrays.asList("Add Point", "Syntax Error", "Add Point"), dialogsSeen);
		// The teacher's value keeps the typed minus sign, and it is drawn at -3.0.
		assertEquals(Arrays.asList("point(4,\u22123)"), teacherValues());
		IContributionId id = ext.getTeacherContributions().keys().nextElement();
		assertEquals("[4.0, -3.0]", Arrays.toString(xy(ext.getUserData(id))));
	}

	@Test
	public void closingThePointDialogWithItsXAddsNothing() throws Exception {
		Thread driver = answer("Add Point", type("1", "1"));
		run("AddTeacherPoint");
		done(driver);
		// Closing with the X must add nothing, so only the first point remains.
		driver = answer("Add Point", CLOSE_WITH_X);
		run("AddTeacherPoint");
		done(driver);
		assertEquals(Arrays.asList("point(1,1)"), teacherValues());
	}

	@Test
	public void addEquationRefusesAnEmptyOneAndDrawsTheNext() throws Exception {
		model = Pack.poll(Arrays.asList("equation(y=)"));
		ext = open(CartesianGrapherExtensionFactory.class, model);
		// The empty equation is refused with Syntax Error, then the dialog comes back and takes
		// x^2.
		Thread driver = answer("Add Equation", type(""), "Syntax Error", DISMISS, "Add Equation", type("x^2"));
		run("AddTeacherEquation");
		done(driver);
		assertTrue(dialogsSeen.contains("Syntax Error"));
		assertEquals(Arrays.asList("equation(y=x^2)"), teacherValues());
		IContributionId id = ext.getTeacherContributions().keys().nextElement();
		assertEquals("x^2", ((UserEquation) ext.getUserData(id)).getTargetEquation().getText());
	}

	@Test
	public void deleteSelectedTeacherDataIsOfferedOnlyForATeacherItem() throws Exception {
		IContribution teacher = model.addTeacherContribution("point(4,3)");
		UserData drawn = ext.getUserData(teacher.getId());
		assertTrue(data().getUserData().contains(drawn));
		select(bob);
		// bob is a student, so deletion stays disabled until a teacher item is also selected.
		assertFalse(action("DeleteSelectedTeacherData").isEnabled());
		select(bob, teacher);
		assertTrue(action("DeleteSelectedTeacherData").isEnabled());
		run("DeleteSelectedTeacherData");
		// Deleting removes the teacher point from the graph and from the model's contributions.
		assertFalse(data().getUserData().contains(drawn));
		assertFalse(model.getContributions().contains(teacher));
		select();
		assertFalse(action("DeleteSelectedTeacherData").isEnabled());
	}

	@Test
	public void configureListPlotsThenTheRegressionLineShowsOnTheFirstClick() throws Exception {
		model = Pack.poll(Arrays.asList("list(1,\"height\")", "list(1,\"mass\")"));
		ext = open(CartesianGrapherExtensionFactory.class, model);
		Pack.answer(model, "ann", 0, "list({1,2,3})");
		Pack.answer(model, "ann", 1, "list({2,4,7})");
		// The regression line is on before the plots are reconfigured.
		run("ShowRegression");
		Thread driver = answer("Plot Configuration", (Consumer<Window>) w -> {
			@SuppressWarnings("rawtypes")
			List<JComboBox> combos = find(w, JComboBox.class, new ArrayList<JComboBox>());
			combos.get(2).setSelectedIndex(2); // plot 2: x = mass
			combos.get(3).setSelectedIndex(1); //         y = height
			// type() with no texts only clicks OK.
			type().accept(w);
		});
		run("ChangeListConfiguration");
		done(driver);
		List<String> plots = new ArrayList<String>();
		for (PlotOption po : data().getPlotConfiguration().getConfiguredPlots()) {
			plots.add(po.getPlotNumber() + ":" + po.getXKey() + "/" + po.getYKey());
		}
		assertEquals(Arrays.asList("2:1/2", "3:2/1"), plots);
		// Reconfiguring drops the shown line, and a single Show Regression then draws one line per
		// configured plot.
		assertTrue(regressions().isEmpty());
		run("Show Regression");
		assertEquals(2, regressions().size());
	}

	@Test
	public void individualizeStudentsOnAndOff() throws Exception {
		run("IndividualizeStudents");
		assertTrue(data().getActivityConfiguration().getActivitySpaceConfiguration().isStudentIndividualized());
		// The same action turns the setting off again.
		run("IndividualizeStudents");
		assertFalse(data().getActivityConfiguration().getActivitySpaceConfiguration().isStudentIndividualized());
	}

	// ---------------------------------------------------------------------------------------------- tiled grapher

	@Test
	public void theTiledGrapherOpensTheSameGraphForAnEquationPoll() {
		// The tiled factory scores 5 for an "equation" format and opens a view of the same grapher
		// class, which draws the equation by its right-hand side.
		assertEquals(5, Pack.factory(TiledGrapherExtensionFactory.class).canVisualize(Arrays.asList("equation")));
		model = Pack.poll(Arrays.asList("equation"));
		ext = open(TiledGrapherExtensionFactory.class, model);
		IContribution eq = Pack.answer(model, "ann", "equation(y=x/2+1)");
		assertEquals("x/2+1", ((UserEquation) ext.getUserData(eq.getId())).getTargetEquation().getText());
	}
}
