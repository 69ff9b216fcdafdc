package com.quaratro.cartesian;

import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.IPointEditor;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.math.IMathEngine;
import com.ti.education.nspirejdk.math.TIMathException;
import com.ti.education.nspirejdk.utils.UIUtils;
import com.ti.eps.nav.host.platform.utils.NavPlatformManagement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * This class implements the add point dialog and methods for evaluating the 
 * inputs.
 *
 */
public class AddPointDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    private final static Logger LOG =
            Logger.getLogger(AddPointDialog.class.getName());

    private final String ENTER = "enter";
    private IPointEditor pointEditor;
    private JButton okButton;
    private JButton cancelButton;
    /**
     * Shared by every dialog instance. null means no point was accepted, either because the dialog
     * was cancelled or because it was closed without a valid OK.
     */
    private static String pointString;

    /**
     * Kept static so actionPerformed can hide the dialog that showDialog last opened.
     */
    private static AddPointDialog theDialog;

    /**
     * Used to extract user inputted point
     *
     * @return String containing TI MathPad point command
     */
    public static String getPointString() {
        return pointString;
    }

    /**
     * Shows the add point dialog
     *
     * @param parent - parent for the dialog
     */
    public static void showDialog(Component parent, final IActivityModel model) {
        // Clear the previous result first, so closing the window without OK leaves
        // getPointString() returning null.
        setPointString(null);
        Window win = SwingUtilities.getWindowAncestor(parent);
        if (win == null) {
            win = NspireJDK.getMainFrame();
        }
        // Any owner window that is not a Dialog is passed on as a Frame.
        if (win instanceof Dialog) {
            theDialog = new AddPointDialog((Dialog) win, model);
        } else {
            theDialog = new AddPointDialog((Frame) win, model);
        }
        theDialog.setLocationRelativeTo(win);
        // The dialog is modal, so this call blocks until OK, Cancel, Escape or closing hides it.
        // dispose runs only after the result is set.
        theDialog.setVisible(true);
        theDialog.dispose();
    }

    /**
     * Creates new form AddPointDialog
     *
     * @param owner parent for the dialog
     */
    public AddPointDialog(final Dialog owner, final IActivityModel model) {
        super(owner, ProcessStrings.getString("add.point.dialog.title"), true);
        initComponents(model);
    }

    /**
     * Creates new form AddPointDialog
     *
     * @param owner parent frame for the dialog
     */
    public AddPointDialog(final Frame owner, final IActivityModel model) {
        super(owner, ProcessStrings.getString("add.point.dialog.title"), true);
        initComponents(model);
    }

    /**
     * Creates an empty dialog without components.
     */
    public AddPointDialog() {
    }

    /**
     * Builds the dialog's components and key bindings.
     *
     */
    private void initComponents(final IActivityModel model) {
        // Set the UI object name
        this.setName(UIUtils.getUIObjectName("dlg",
                ProcessStrings.getString("add.point.dialog.uiname")));
        this.setPreferredSize(new Dimension(300, 200));
        // panel with borderlayout
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(5, 0, 0, 5)); // top, left, bot, right
        okButton = new JButton(ProcessStrings.getString("button.ok"));
        UIUtils.setComponentName(okButton,
                ProcessStrings.getString("button.ok.uiname"));
        okButton.setActionCommand("OK");
        okButton.addActionListener(this);
        cancelButton = new JButton(ProcessStrings.getString("button.cancel"));
        UIUtils.setComponentName(cancelButton,
                ProcessStrings.getString("button.cancel.uiname"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        // The ButtonPanel constructor adds okButton and cancelButton, so both must exist before
        // this line.
        ButtonPanel buttonPanel = new ButtonPanel();

        JPanel content = new JPanel();
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
        content.add(Box.createVerticalGlue());

        // Point editor
        JPanel editorPanel = new JPanel();
        pointEditor = model.getCoordinatePointEditor(content);
        editorPanel.setLayout(new GridLayout(1, 1));
        editorPanel.add(pointEditor.getComponent());
        content.add(editorPanel);
        content.add(Box.createVerticalGlue());

        mainPanel.add(content, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        this.add(mainPanel);
        this.pack();

        // Make the esc button cancel
        JLayeredPane lp = this.getLayeredPane();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus, including the point
        // editor.
        lp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        lp.getActionMap().put("escape", new AbstractAction() {
            private static final long serialVersionUID = 5041794586958363444L;
            public void actionPerformed(ActionEvent e) {
                // But send null point string for cancel
                setPointString(null);
                setVisible(false);
            }
        });

        // And 'enter' or 'return' key should pass through the selected button.
        lp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER);
        lp.getActionMap().put(ENTER, new AbstractAction() {
            private static final long serialVersionUID = 7932530379837928510L;
            public void actionPerformed(ActionEvent e) {
                // Enter acts as cancel only while the Cancel button has focus. With focus anywhere
                // else, including on OK or in the editor, it validates the point.
                if (cancelButton.isFocusOwner()) {
                    setPointString(null);
                    setVisible(false);
                } else {
                    pointValid();
                }
            }
        });
    }

    /**
     * At this point we can assume all evaluations will be returned by using the
     * TI Math API.
     *
     * @param pointVals simplified coordinate values
     * @return true if every value evaluates to a real number
     */
    private boolean isValid(String[] pointVals) {
        boolean result = false;
        String value;
        // loop through each of the eval values
        for (int i = 0; i < pointVals.length; i++) {
            // Every failure leaves the loop at once. Reaching the end with true therefore means
            // the last value was converted to a double.
            result = false;
            // Did we receive an "invalid" message from the simplify() method
            if (pointVals[i].contains("invalid")) {
                break; // we're done, did not pass muster
            }
            value = pointVals[i].trim();
            if (value.length() != 0) {
                try {
                    // Evaluate
                    value = NspireJDK.getMathEngine().eval("approx(" + value + ")");
                    // Replace the engine's output characters with the ASCII ones that
                    // Double.valueOf expects. Without this, a negative result such as "−2" would
                    // fail to parse.
                    value = value.replace('\u2212', '-');
                    value = value.replace('\uf000', 'E');
                    // This will throw a number format exception if it's not valid
                    Double.valueOf(value);
                    // It passed muster
                    result = true;
                } catch (TIMathException ex) {
                    LOG.log(Level.SEVERE, ex.getMessage(), ex);
                    return result; // we're done, did not pass muster
                } catch (NumberFormatException ex) {
                    LOG.log(Level.WARNING, "isValid() - Number Format Exception - Number: " + value);
                    return result; // we're done, did not pass muster
                }
            }
        }
        return result;
    }

    /**
     * Extracts the simplified text strings and make sure it will evaluate to a
     * real number. The point string itself is built from the unsimplified
     * input.
     */
    private void pointValid() {
        // Are the coordinates valid?
        if (isValid(harvestCoordEditors())) {
            // point(<unSimplified x>,<unSimplified y>)
            setPointString("point(" + harvestUnsimplified() + ")");
            // Validation uses the simplified values, but the stored command keeps the raw text.
            // For example, inputs "1/2" and "3" give "point(1/2,3)".
            setVisible(false);
        } else {
            // On failure the dialog stays open, and focus moves to Cancel before the error box is
            // shown.
            showSyntaxError(cancelButton);
        }
    }

    /**
     * Extracts the simplified coordinates from the point editors
     *
     * @return String array containing X and Y coordinates
     */
    private String[] harvestCoordEditors() {
        String[] value = new String[2];
        value[0] = simplify(pointEditor.getXValue());
        value[1] = simplify(pointEditor.getYValue());
        return value;
    }

    /**
     * Extracts the un-simplified coordinates that have been entered into the point editors
     *
     * @return String containing the X and Y coordinates separated by a comma
     */
    private String harvestUnsimplified() {
        return pointEditor.getXValue() + "," + pointEditor.getYValue();
    }

    /**
     * Simplifies the value input by the user via the point editor
     *
     * @param value the raw input value
     * @return String containing the simplified ( evaluated ) input value
     */
    private String simplify(String value) {
        //TIMath
        IMathEngine mathEngine = NspireJDK.getMathEngine();
        String result = "invalid";

        // The contents could be empty
        if (value.isEmpty()) {
            // Empty input is reported as "invalid", which isValid() rejects.
            return result;
        }

        try {
            // evaluate the input
            result = mathEngine.eval(value);
        } catch (TIMathException ex) {
            LOG.log(Level.SEVERE, ex.getMessage(), ex);
        }
        // A null from eval is treated the same as an evaluation error.
        if (result == null) {
            result = "invalid";
        }
        return result;
    }

    /**
     * Stores the point string for retrieval via getPointString()
     *
     * @param ps point string
     */
    private static void setPointString(String ps) {
        pointString = ps;
    }

    /**
     * Primary action dispatch
     */
    public void actionPerformed(ActionEvent e) {
        // The OK button and the ENTER command both validate. Any other command counts as a cancel
        // and clears the result.
        if (e.getActionCommand().equals(okButton.getActionCommand())
                || e.getActionCommand().equals(ENTER)) {
            pointValid();
        } else {
            // Cancelled
            setPointString(null);
            // Only these commands hide the dialog. Other commands clear the result but leave it
            // open.
            if (e.getActionCommand().equals("OK")
                    || e.getActionCommand().equals("Cancel")
                    || e.getActionCommand().equals(ENTER)) {
                theDialog.setVisible(false);
            }
        }
    }

    /**
     * Displays a syntax error message dialog
     */
    private void showSyntaxError(JComponent focusComponent) {
        focusComponent.requestFocus();
        JOptionPane.showMessageDialog(focusComponent,
                ProcessStrings.getString("syntax.message.text"),
                ProcessStrings.getString("syntax.message.title"),
                JOptionPane.ERROR_MESSAGE);
    }

    private class ButtonPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        public ButtonPanel() {
            super(new FlowLayout(FlowLayout.RIGHT, 10, 0));
            setBorder(new EmptyBorder(10, 0, 5, 0));
            // Mac puts Cancel before OK; other platforms put OK first.
            if (NavPlatformManagement.isMac()) {
                add(cancelButton);
                add(okButton);
            } else {
                add(okButton);
                add(cancelButton);
            }
        }
    }
}
