/*
 * Table showing a StudentWorkModel's rows and coloring each row by its role and the step checks.
 * Row 0 is the prompt, the last row is the answer, and the rows between are steps. prepareRenderer
 * sets each cell's background after the renderer is prepared, and setSelected toggles a highlight
 * border.
 */
package com.quaratro.showyourwork;

import com.quaratro.ProcessResources;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.StandardColor;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class StudentWorkTable extends JTable {

    private static final long serialVersionUID = 1L;
    /**
     * CORRECT_COLOR is the shared correct color made brighter.
     */
    private static final Color STARTER_COLOR = new Color(0xeeeeff),
            CORRECT_COLOR = ProcessResources.getCorrectColor().brighter(),
            NOT_CORRECT_COLOR = new Color(0xe0e0e0),
            INCORRECT_COLOR = new Color(0xfafaaa),
            HEADER_COLOR = new Color(0x000080);
    private final Border selectedBorder = BorderFactory.createLineBorder(StandardColor.SELECTED.getColor());
    private IActivityModel activityModel;
    private StudentWorkModel myWorkModel;
    private boolean bSelected = false;

    public boolean isCorrectAnswer() {
        return myWorkModel.isCorrectAnswer();
    }

    public void setSelected(boolean bSelected) {
        this.bSelected = bSelected;
        if (this.bSelected) {
            this.setBorder(selectedBorder);
        } else {
            this.setBorder(null);
        }
    }

    public boolean isSelected() {
        return bSelected;
    }
    public StudentWorkTable(IActivityModel model, StudentWorkModel wm) {
        super(wm);
        activityModel = model;
        myWorkModel = wm;
        JTableHeader head = this.getTableHeader();
        head.setForeground(HEADER_COLOR);
        head.setFont(ShowYourWorkExtension.HEADER_FONT);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        Component c = super.prepareRenderer(renderer, row, col);
        // When correct answers are shown, the answer row takes its correctness color even if
        // selected. Other selected cells keep super's selection colors. Unselected cells get role
        // colors only while the model is checking, and are white otherwise.
        if (row == getRowCount() - 1 && NspireJDK.isShowingCorrect()) {
            if (isCorrectAnswer()) {
                c.setBackground(CORRECT_COLOR);
            } else {
                c.setBackground(NOT_CORRECT_COLOR);
            }
        } else if (!this.isCellSelected(row, col)) {
            //only color if not selected
            if (myWorkModel.isChecking()) {
                c.setBackground(getColorFor(row));
            } else {
                c.setBackground(Color.WHITE);
            }
        }
        return c;
    }

    private Color getColorFor(int row) {
        if (row == 0) {
            return STARTER_COLOR;
        } else if (row == this.getRowCount() - 1) {
            return Color.WHITE;
        } else if (myWorkModel.isCorrect(row - 1)) {
            return CORRECT_COLOR;
        } else {
            return INCORRECT_COLOR;
        }
    }
}
