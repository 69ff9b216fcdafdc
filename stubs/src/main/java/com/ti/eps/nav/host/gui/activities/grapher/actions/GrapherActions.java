/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.eps.nav.host.gui.activities.grapher.actions;

import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.WindowSettingsException;
import com.ti.eps.nav.host.gui.activities.grapher.Grapher;
import com.ti.eps.nav.host.gui.activities.grapher.actions.ZoomShiftGraphAction.Zoom;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The zoom actions of a graph space and its window settings dialog. */
public class GrapherActions {

    private static final Logger LOGGER = Logger.getLogger(GrapherActions.class.getName());
    private static final String[] FIELDS = {"XMin", "XMax", "XScale", "YMin", "YMax", "YScale"};

    private final GraphSpace graphSpace;
    private final Map<Zoom, ZoomShiftGraphAction> zooms = new EnumMap<>(Zoom.class);
    private final Action editWindowSettings;

    public GrapherActions(GraphSpace graphSpace) {
        this.graphSpace = graphSpace;
        String[] names = {"Standard", "In", "Out", "In a Little", "Out a Little", "Square", "Data", "Quadrant 1", "Trig"};
        for (Zoom zoom : Zoom.values()) {
            zooms.put(zoom, new ZoomShiftGraphAction(graphSpace, zoom, "Zoom - " + names[zoom.ordinal()]));
        }
        editWindowSettings = new AbstractAction("Window Settings...") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                showWindowSettingsDialog();
            }
        };
    }

    public ZoomShiftGraphAction getZoomDefault() { return zooms.get(Zoom.STANDARD); }
    public ZoomShiftGraphAction getZoomDefaultIn() { return zooms.get(Zoom.IN); }
    public ZoomShiftGraphAction getZoomDefaultOut() { return zooms.get(Zoom.OUT); }
    public ZoomShiftGraphAction getZoomPlusLittle() { return zooms.get(Zoom.PLUS_LITTLE); }
    public ZoomShiftGraphAction getZoomMinusLittle() { return zooms.get(Zoom.MINUS_LITTLE); }
    public ZoomShiftGraphAction getZoomDefaultSquare() { return zooms.get(Zoom.SQUARE); }
    public ZoomShiftGraphAction getZoomStats() { return zooms.get(Zoom.STATS); }
    public ZoomShiftGraphAction getZoomQuadrantOne() { return zooms.get(Zoom.QUADRANT_ONE); }
    public ZoomShiftGraphAction getZoomTrig() { return zooms.get(Zoom.TRIG); }

    /** @return an action opening the modal window settings dialog (bounds and scales) */
    public Action getEditWindowSettingsAction() { return editWindowSettings; }

    /** Asks for the bounds and scales until they are valid or the dialog is cancelled. */
    private void showWindowSettingsDialog() {
        if (GraphicsEnvironment.isHeadless()) {
            LOGGER.warning("No window settings dialog without a display");
            return;
        }
        WindowSettings ws = graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
        double[] values = {ws.getXMin(), ws.getXMax(), ws.getXScl(), ws.getYMin(), ws.getYMax(), ws.getYScl()};
        JTextField[] fields = new JTextField[FIELDS.length];
        JPanel form = new JPanel(new GridLayout(0, 2, 8, 4));
        for (int i = 0; i < FIELDS.length; i++) {
            fields[i] = new JTextField(Grapher.formatNumber(values[i]), 12);
            fields[i].setName("fld" + FIELDS[i]);
            form.add(new JLabel(FIELDS[i] + ":"));
            form.add(fields[i]);
        }
        JLabel error = new JLabel(" ");
        form.add(error);
        while (JOptionPane.showConfirmDialog(graphSpace, form, "Window Settings", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            double[] v = new double[fields.length];
            for (int i = 0; i < v.length; i++) {
                v[i] = Grapher.evaluate(fields[i].getText());
            }
            if (!(v[2] > 0) || !(v[5] > 0)) {
                error.setText("Scales must be above 0.");
                continue;
            }
            try {
                ws.setWindowBounds(v[0], v[1], v[3], v[4]);
                ws.setXScl(v[2]);
                ws.setYScl(v[5]);
                return;
            } catch (WindowSettingsException ex) {
                error.setText("Minimums must be below maximums.");
            }
        }
    }
}
