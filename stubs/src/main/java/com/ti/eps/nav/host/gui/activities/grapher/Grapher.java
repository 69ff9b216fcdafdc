/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.grapher;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.StandardColor;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.education.nspirejdk.activity.resources.ParticipantShapes;
import com.ti.education.nspirejdk.math.TIMathException;
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.nav.host.gui.activities.ActivityData;
import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.IGrapherContextActionProvider;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.SelectionManager;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.UserPoint;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.WindowSettingsException;
import com.ti.eps.nav.host.gui.activities.customComponent.CustomComponentObject;
import com.ti.eps.nav.host.gui.activities.customComponent.Regression;
import com.ti.eps.nav.host.gui.activities.grapher.actions.ZoomShiftGraphAction;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/** The drawing of a graph space (grid, axes, user data, regressions); selects by click, shows the context menu. */
public class Grapher extends JComponent {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(Grapher.class.getName());
    private static final int HIT_PIXELS = 6;
    private static final int CURVE_STEP = 2;
    private static final Color PLAIN = new Color(0x404040);
    private static final Color GRID = new Color(0xDDDDDD);
    private static final Color MARGIN = new Color(0xEEEEEE);
    private static final Pattern VARIABLE = Pattern.compile("(?<![A-Za-z_])[xX](?![A-Za-z_0-9])");

    private final transient GraphSpace graphSpace;
    /** Sampled curves (pixel y every CURVE_STEP columns, NaN where undefined), keyed by window, size and expression. */
    private final transient Map<String, double[]> curves = new ConcurrentHashMap<>();

    public Grapher(GraphSpace graphSpace) {
        this.graphSpace = graphSpace;
        setOpaque(true);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e);
                } else if (SwingUtilities.isLeftMouseButton(e)) {
                    select(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showContextMenu(e);
                }
            }
        });
    }

    private WindowSettings settings() {
        return graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
    }

    /** @return the size of the drawing area (the graph size of the settings while not laid out) */
    public Dimension getInnerDimension() {
        Insets in = getInsets();
        int w = getWidth() - in.left - in.right;
        int h = getHeight() - in.top - in.bottom;
        return w > 0 && h > 0 ? new Dimension(w, h) : new Dimension(settings().getGraphWidth(), settings().getGraphHeight());
    }

    /**
     * @return where the window is drawn: the largest area of the settings' graph width:height proportions, centred in
     *         the drawing area
     */
    public Rectangle getGraphArea() {
        Insets in = getInsets();
        Dimension inner = getInnerDimension();
        double ratio = settings().getGraphWidth() > 0 && settings().getGraphHeight() > 0
                ? (double) settings().getGraphWidth() / settings().getGraphHeight() : (double) inner.width / inner.height;
        int w = (int) Math.min(inner.width, Math.round(inner.height * ratio));
        int h = (int) Math.min(inner.height, Math.round(inner.width / ratio));
        return new Rectangle(in.left + (inner.width - w) / 2, in.top + (inner.height - h) / 2, w, h);
    }

    /** Zooms about the centre: in for a negative rotation (wheel away), out for a positive one. */
    public void updateGapherZoomBasedOnMouseWheelChange(int wheelRotation, long when) {
        try {
            ZoomShiftGraphAction.scale(settings(), Math.pow(ZoomShiftGraphAction.LITTLE_FACTOR, wheelRotation));
        } catch (WindowSettingsException e) {
            LOGGER.log(Level.FINE, e.getMessage(), e);
        }
    }

    // ----------------------------------------------------------------------------------------------------- painting

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            View v = new View();
            g.setColor(MARGIN);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.clipRect((int) v.left, (int) v.top, (int) v.w, (int) v.h);
            g.setColor(Color.WHITE);
            g.fillRect((int) v.left, (int) v.top, (int) v.w, (int) v.h);
            Image background = graphSpace.getActivityData().getBackgroundImage();
            if (background != null) {
                g.drawImage(background, (int) v.left, (int) v.top, (int) v.w, (int) v.h, null);
            }
            paintGridAndAxes(g, v);
            paintData(g, v);
        } finally {
            g.dispose();
        }
    }

    private void paintGridAndAxes(Graphics2D g, View v) {
        WindowSettings ws = settings();
        double x0 = v.px(0);
        double y0 = v.py(0);
        boolean xAxis = ws.isAxesOn() && ws.getYMin() <= 0 && 0 <= ws.getYMax();
        boolean yAxis = ws.isAxesOn() && ws.getXMin() <= 0 && 0 <= ws.getXMax();
        g.setStroke(new BasicStroke(1));
        for (double x : multiples(ws.getXMin(), ws.getXMax(), ws.getXScl(), v.w)) {
            drawIf(g, ws.isGridOn(), GRID, new Line2D.Double(v.px(x), v.top, v.px(x), v.top + v.h));
            drawIf(g, xAxis, Color.BLACK, new Line2D.Double(v.px(x), y0 - 3, v.px(x), y0 + 3));
        }
        for (double y : multiples(ws.getYMin(), ws.getYMax(), ws.getYScl(), v.h)) {
            drawIf(g, ws.isGridOn(), GRID, new Line2D.Double(v.left, v.py(y), v.left + v.w, v.py(y)));
            drawIf(g, yAxis, Color.BLACK, new Line2D.Double(x0 - 3, v.py(y), x0 + 3, v.py(y)));
        }
        drawIf(g, xAxis, Color.BLACK, new Line2D.Double(v.left, y0, v.left + v.w, y0));
        drawIf(g, yAxis, Color.BLACK, new Line2D.Double(x0, v.top, x0, v.top + v.h));
        if (ws.isShowingLabels()) {
            g.setColor(Color.BLACK);
            FontMetrics fm = g.getFontMetrics();
            double ly = Math.min(Math.max(y0, v.top + fm.getAscent() + 4), v.top + v.h) - 5;
            g.drawString(ws.getXLabel(), (float) (v.left + v.w - fm.stringWidth(ws.getXLabel()) - 4), (float) ly);
            double lx = Math.min(Math.max(x0, v.left), v.left + v.w - fm.stringWidth(ws.getYLabel()) - 10) + 6;
            g.drawString(ws.getYLabel(), (float) lx, (float) (v.top + fm.getAscent() + 2));
        }
    }

    private static void drawIf(Graphics2D g, boolean condition, Color color, Shape shape) {
        if (condition) {
            g.setColor(color);
            g.draw(shape);
        }
    }

    /** @return the multiples of the step within [min, max], none if they would be closer than 4 pixels */
    private static List<Double> multiples(double min, double max, double step, double pixels) {
        List<Double> values = new ArrayList<>();
        if (step > 0 && (max - min) / step <= pixels / 4) {
            for (long k = (long) Math.ceil(min / step); k * step <= max; k++) {
                values.add(k * step);
            }
        }
        return values;
    }

    /** Draws equations, then tuples (selected ones over the others), then the regressions. */
    private void paintData(Graphics2D g, View v) {
        ActivityData data = graphSpace.getActivityData();
        SelectionManager sm = graphSpace.getSelectionManager();
        List<UserData> items = data.getUserData();
        items.sort(Comparator.comparingInt(item -> (item instanceof UserTuple ? 2 : 0) + (sm.isSelected(item) ? 1 : 0)));
        IActivityModel model = graphSpace.getActivityModel();
        Set<IParticipant> participants = model == null ? null : model.getParticipants();
        List<PlotOption> plots = data.getPlotConfiguration().getPlotsOn();
        for (UserData item : items) {
            boolean selected = sm.isSelected(item);
            if (!item.isShowing() && !selected) {
                continue;
            }
            Color color = colorOf(item, selected, participants);
            g.setColor(item.isShowing() ? color : new Color(color.getRed(), color.getGreen(), color.getBlue(), 90));
            if (item instanceof UserEquation) {
                String rhs = rightHandSide((UserEquation) item);
                if (rhs != null) {
                    g.setStroke(new BasicStroke(selected ? 3.5f : 1.5f));
                    g.draw(path(curve(rhs, v), v));
                }
            } else if (item instanceof UserTuple) {
                paintTuple(g, v, (UserTuple) item, plots, selected);
            }
        }
        for (CustomComponentObject component : data.getCustomComponents()) {
            Regression regression = component.getDisplayer().getRegression(component.getSelector());
            if (regression != null && regression.isValid()) {
                g.setColor(component.getDisplayer().getColor());
                g.setStroke(new BasicStroke(2f));
                g.draw(path(curve(regression.getEquation(), v), v));
            }
        }
    }

    /** Draws the tuple in each plot: the plot's marker, hollow for type 1, ringed (and labelled) when selected. */
    private void paintTuple(Graphics2D g, View v, UserTuple tuple, List<PlotOption> plots, boolean selected) {
        for (PlotOption plot : plots) {
            double[] p = v.plotted(tuple, plot);
            if (p == null) {
                continue;
            }
            Shape shape = AffineTransform.getTranslateInstance(p[0], p[1])
                    .createTransformedShape(ParticipantShapes.getShape(plot.getPlotNumber()));
            g.setStroke(new BasicStroke(tuple.getType() == 1 ? 1.5f : 2f));
            if (tuple.getType() == 1) {
                g.draw(shape);
            } else {
                g.fill(shape);
            }
            if (selected) {
                g.draw(new Ellipse2D.Double(p[0] - 8, p[1] - 8, 16, 16));
                if (settings().isCoordsOn()) {
                    g.drawString(coordinatesText(tuple, plot), (float) p[0] + 9, (float) p[1] - 9);
                }
            }
        }
    }

    private String coordinatesText(UserTuple tuple, PlotOption plot) {
        String x = tuple.getStringMap().get(plot.getXKey());
        String y = tuple.getStringMap().get(plot.getYKey());
        if (!graphSpace.isShowingCoordsAsExpressions() || x == null || y == null) {
            x = formatNumber(tuple.getValue(plot.getXKey()));
            y = formatNumber(tuple.getValue(plot.getYKey()));
        }
        return "(" + x + ", " + y + ")";
    }

    /** Selected, else correct (while showing correct), else teacher/non-user, else the student's or the plain colour. */
    private Color colorOf(UserData item, boolean selected, Set<IParticipant> participants) {
        ActivityData data = graphSpace.getActivityData();
        if (selected) {
            return StandardColor.SELECTED.getColor();
        }
        if (item.isCorrect() && data.isShowingCorrect()) {
            return StandardColor.CORRECT.getColor();
        }
        if (item.getUser() == null || (item instanceof UserPoint && ((UserPoint) item).isNonUserPoint())
                || (participants != null && !participants.contains(item.getUser()))) {
            return StandardColor.TEACHER.getColor();
        }
        if (data.getActivityConfiguration().getActivitySpaceConfiguration().isStudentIndividualized()) {
            double hue = (Objects.hashCode(item.getUser().getDisplayID()) * 0.618034) % 1;
            return Color.getHSBColor((float) hue, 0.8f, 0.7f);
        }
        return PLAIN;
    }

    /** @return the right-hand side of the equation, null if it is not a valid one */
    private static String rightHandSide(UserEquation equation) {
        Equation target = equation.getTargetEquation();
        return target == null || !target.isValid() ? null : target.getText().substring(target.getText().indexOf('=') + 1);
    }

    /** @return the curve of y = rhs, sampled every CURVE_STEP pixel columns (cached) */
    private double[] curve(String rhs, View v) {
        String key = v.key() + "|" + rhs;
        double[] ys = curves.get(key);
        if (ys == null) {
            ys = new double[(int) (v.w / CURVE_STEP) + 2];
            for (int i = 0; i < ys.length; i++) {
                double y = evaluate(substitute(rhs, v.wx(v.left + i * CURVE_STEP)));
                ys[i] = Double.isFinite(y) ? v.py(y) : Double.NaN;
            }
            if (curves.size() > 100) {
                curves.clear();
            }
            curves.put(key, ys);
        }
        return ys;
    }

    private static Path2D path(double[] ys, View v) {
        Path2D path = new Path2D.Double();
        boolean penDown = false;
        for (int i = 0; i < ys.length; i++) {
            if (!Double.isNaN(ys[i])) {
                double x = v.left + i * CURVE_STEP;
                double y = Math.max(v.top - 2 * v.h, Math.min(v.top + 3 * v.h, ys[i]));
                if (penDown) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                }
            }
            penDown = !Double.isNaN(ys[i]);
        }
        return path;
    }

    // ---------------------------------------------------------------------------------------------------- evaluation

    /** @return the expression with each x replaced by the value in parentheses */
    static String substitute(String expression, double x) {
        return VARIABLE.matcher(expression).replaceAll(Matcher.quoteReplacement("(" + formatPlain(x, 12) + ")"));
    }

    /** @return the value of a number, or of an expression through the math engine's approx(); NaN if it has none */
    public static double evaluate(String expression) {
        String text = expression == null ? "" : expression.trim().replace('\u2212', '-');
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            // not a plain number: ask the math engine
        }
        try {
            String result = NspireJDK.getMathEngine().eval("approx(" + text + ")");
            return Double.parseDouble(result.trim().replace('\u2212', '-').replace('\u1D07', 'E'));
        } catch (TIMathException | RuntimeException e) {
            return Double.NaN;
        }
    }

    /** @return the number with up to 10 significant digits, without an exponent */
    public static String formatNumber(double value) {
        return formatPlain(value, 10);
    }

    private static String formatPlain(double value, int digits) {
        if (!Double.isFinite(value)) {
            return String.valueOf(value);
        }
        String text = new BigDecimal(value).round(new MathContext(digits)).stripTrailingZeros().toPlainString();
        return text.equals("-0") ? "0" : text;
    }

    // ----------------------------------------------------------------------------------------------------- the mouse

    private void showContextMenu(MouseEvent e) {
        IGrapherContextActionProvider provider = graphSpace.getContextActionProvider();
        JPopupMenu menu = provider == null ? null : provider.getContextMenu(this);
        if (menu != null) {
            menu.show(this, e.getX(), e.getY());
        }
    }

    /** Selects the item under the mouse; shift/ctrl adds it to (or takes it from) the selection; nothing clears it. */
    private void select(MouseEvent e) {
        SelectionManager sm = graphSpace.getSelectionManager();
        UserDataSelection current = sm.getSelection();
        UserData hit = itemAt(e.getX(), e.getY());
        boolean extend = e.isShiftDown() || e.isControlDown() || e.isMetaDown();
        if (hit == null && (extend || current.getUserData().length == 0)) {
            return;
        }
        UserDataSelection next = new UserDataSelection(graphSpace);
        if (extend) {
            for (UserData item : current.getUserData()) {
                next.add(item == hit ? null : item);
            }
            next.add(current.contains(hit) ? null : hit);
        } else {
            next.add(hit);
        }
        sm.userSelected(next);
    }

    /** @return the showing item nearest to the pixel within a few pixels (the first added of equally near ones), null if none */
    private UserData itemAt(int x, int y) {
        View v = new View();
        List<PlotOption> plots = graphSpace.getActivityData().getPlotConfiguration().getPlotsOn();
        UserData best = null;
        double bestDistance = HIT_PIXELS;
        for (UserData item : graphSpace.getActivityData().getUserData()) {
            double distance = Double.MAX_VALUE;
            if (item instanceof UserTuple && item.isShowing()) {
                for (PlotOption plot : plots) {
                    double[] p = v.plotted((UserTuple) item, plot);
                    if (p != null) {
                        distance = Math.min(distance, Math.hypot(p[0] - x, p[1] - y) - 1);
                    }
                }
            } else if (item instanceof UserEquation && item.isShowing() && rightHandSide((UserEquation) item) != null) {
                double[] ys = curve(rightHandSide((UserEquation) item), v);
                for (int i = 1; i < ys.length; i++) {
                    double x1 = v.left + (i - 1) * CURVE_STEP;
                    if (!Double.isNaN(ys[i - 1]) && !Double.isNaN(ys[i])) {
                        distance = Math.min(distance, Line2D.ptSegDist(x1, ys[i - 1], x1 + CURVE_STEP, ys[i], x, y));
                    }
                }
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = item;
            }
        }
        return best;
    }

    /** The mapping between the window and the drawing area at one moment. */
    private final class View {
        final Rectangle area = getGraphArea();
        final double left = area.x;
        final double top = area.y;
        final double w = Math.max(1, area.width);
        final double h = Math.max(1, area.height);
        final double xMin = settings().getXMin();
        final double xMax = settings().getXMax();
        final double yMin = settings().getYMin();
        final double yMax = settings().getYMax();

        double px(double x) { return left + (x - xMin) / (xMax - xMin) * w; }
        double py(double y) { return top + (yMax - y) / (yMax - yMin) * h; }
        double wx(double px) { return xMin + (px - left) / w * (xMax - xMin); }
        String key() { return xMin + "," + xMax + "," + yMin + "," + yMax + "," + w + "," + h; }

        /** @return the pixel of the tuple in the plot, null if a value is missing */
        double[] plotted(UserTuple tuple, PlotOption plot) {
            double x = tuple.getValue(plot.getXKey());
            double y = tuple.getValue(plot.getYKey());
            return Double.isFinite(x) && Double.isFinite(y) ? new double[] {px(x), py(y)} : null;
        }
    }
}
