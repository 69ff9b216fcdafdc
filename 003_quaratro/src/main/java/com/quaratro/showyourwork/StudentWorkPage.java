/*
 * Panel for one student's work: a StudentWorkTable over the given model, scrolled in the center,
 * with labels above and below it for the prompt and the answer.
 */
package com.quaratro.showyourwork;

import com.quaratro.showyourwork.renderers.StepRenderer;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class StudentWorkPage extends JPanel {

    private static final long serialVersionUID = 1L;
    private IActivityModel activityModel;
    private StudentWorkModel workModel;
    private StudentWorkTable workTable;
    private JScrollPane tableScroller;
    private JLabel promptLabel, answerLabel;
    private ImageIcon promptImageIcon, answerImageIcon;

    public StudentWorkTable getWorkTable() {
        return workTable;
    }

    public StudentWorkModel getWorkModel() {
        return workModel;
    }

    public StudentWorkPage(IActivityModel model, StudentWorkModel wm) {
        super(new BorderLayout());
        this.workModel = wm;
        this.activityModel = model;
        initComponents();
    }

    private void initComponents() {
        workTable = new StudentWorkTable(activityModel, workModel);
        // The column is looked up by its identifier, which is the model's header text, the
        // student's displayable name; the step renderer then replaces the default renderer.
        workTable.getColumn(workTable.getColumnName(0)).setCellRenderer(new StepRenderer(activityModel));
        tableScroller = new JScrollPane(workTable);
        // Both labels start empty, and nothing in this class sets their text or icons.
        promptLabel = new JLabel();
        answerLabel = new JLabel();
        add(promptLabel, BorderLayout.NORTH);
        add(tableScroller, BorderLayout.CENTER);
        add(answerLabel, BorderLayout.SOUTH);
        setVisible(true);
    }
}
