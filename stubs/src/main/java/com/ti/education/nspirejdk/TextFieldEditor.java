/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The host's math editors as plain text fields: one for an expression, or x and y for a point. */
public class TextFieldEditor implements INspireEditor, IPointEditor {

    private final JTextField first = new JTextField(12);
    private final JTextField second = new JTextField(6);
    private final JPanel panel = new JPanel(new GridLayout(1, 0, 4, 0));

    /** An expression editor. */
    public TextFieldEditor() {
        panel.add(first);
    }

    /** A point editor when {@code point} is true. */
    public TextFieldEditor(boolean point) {
        this();
        if (point) {
            first.setColumns(6);
            panel.add(new JLabel(",", JLabel.CENTER));
            panel.add(second);
        }
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void setName(String name) {
        first.setName(name);
    }

    @Override
    public void setValue(String value) {
        first.setText(value);
    }

    @Override
    public String getValue() {
        return first.getText();
    }

    @Override
    public String getXValue() {
        return first.getText();
    }

    @Override
    public String getYValue() {
        return second.getText();
    }
}
