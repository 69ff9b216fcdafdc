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

/**
 * A class for rendering one column of VersatileRows as math images.
 */
public class VersatileEntryRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    // ////// CONSTANTS/VARIABLES/INITIALIZATIONS //////
    private int column;
    private IActivityModel actModel;

    // /////// LET THE GAMES BEGIN (CONSTRUCTORS) ///////

    public VersatileEntryRenderer (IActivityModel actModel, int columnToBeModified) {
        column = columnToBeModified;
        this.actModel = actModel;
    } // ends constructor

    @Override
    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {

        // turn entries into formatted strings
        String s;
        VersatileRow t = (VersatileRow)value;
        // this.column is the row's data column. The column parameter is the table's view column,
        // used only for the cell rectangle.
        s = t.getStringValue(this.column);
        String tempStr = "\\0el {" + s + "}";
        
        int textColor = 0x000000;
        if (isSelected) {
            textColor = 0xffffff;
        }
        
        // The wrap width is the cell width minus 8, matching the 8-pixel left inset below. A
        // 200-pixel cell renders at 192.
        Image tex = actModel.getMathRenderer().renderMathString (
                tempStr, true, 20,
                table.getCellRect (row, column, false).width - 8, -1, IMathRenderer.Justification.LEFT, textColor);

        // wrap in ImageIcon to be displayed
        ImageIcon icon = new ImageIcon (tex);
        ((VersatileRow)value).setHeightFor (this.column, icon.getIconHeight());
        setIcon (icon);
        // have row height fit contents
        int height = ((VersatileRow) value).getCorrectHeight();
        // Resize only on change, since setRowHeight triggers repaint, which calls this renderer
        // again.
        if (table.getRowHeight (row) != height) {
            table.setRowHeight (row, height);
        } // ends if

        // The empty value leaves only the icon. The super call resets the border, so setBorder
        // must follow it.
        super.getTableCellRendererComponent (table, "", isSelected, hasFocus, row, column);
        this.setBorder (new EmptyBorder (5, 8, 0, 0));
        return this;
    } // ends getTableCellRendererComponent (JTable, Object, boolean, boolean, int, int)

} // ends class
