/*
 * Renders one column of a VersatileRow as a math image, drawn by the activity model's math
 * renderer into an icon as wide as the cell. The image's height is recorded on the row, and the
 * table row is resized to the height the row then reports.
 */
package com.quaratro.listset.renderers;

import com.quaratro.listset.VersatileRow;
import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class VersatileEntryRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private int mycol;
	private IActivityModel actModel;

	public VersatileEntryRenderer(IActivityModel model, int column) {
        this.mycol = column;
        this.actModel = model;
    }

    @Override
	public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        VersatileRow vr = (VersatileRow) value;
        // Reads the column given at construction, not the table's column argument, so the cell
        // value must be the whole row.
        String mLTString = vr.getStringValue(mycol);
        mLTString = "\\0el {" + mLTString + "}";
        int textColor = 0;
        if (isSelected) {
        	textColor = 0xFFFFFF;
        }
        // Text is white when selected and black otherwise; the width is the cell width minus 8,
        // matching the 8-pixel left border set below.
        Image im = actModel.getMathRenderer().renderMathString(mLTString, true, 20, table.getCellRect(row, column, false).width - 8, -1, IMathRenderer.Justification.LEFT, textColor);
        ImageIcon theIcon = new ImageIcon(im);
        vr.setHeightFor(mycol, theIcon.getIconHeight());
        setIcon(theIcon);
        int rowHeight = vr.getCorrectHeight();
        // The height is changed only when it differs, because each setRowHeight call makes the
        // table lay out and repaint again.
        if (table.getRowHeight(row) != rowHeight) {
        	table.setRowHeight(row, rowHeight);
        }

        // Empty text leaves only the icon visible, while super still applies the selection
        // background and focus state.
        Object valueToDisplay = "";
        super.getTableCellRendererComponent(table,
                                            valueToDisplay,
                                            isSelected,
                                            hasFocus, row, column);
        setBorder(new EmptyBorder(5, 8, 0, 0));
        return this;
    }
}
