/*
 * Shows a contribution's timestamp as a 12-hour clock time with milliseconds, in the shared data
 * font.
 */
package com.quaratro.table.renderers;

import com.quaratro.table.TableExtension;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class that renders the value of timestamp of a contribution
 */
public class TimeRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        Date time = ((IContribution) value).getTimestamp();
        // The pattern gives hour, minute, second, millisecond and an AM/PM marker, e.g.
        // 02:05:09.042 PM, and drops the date. A new formatter is made on each call.
        String displayTxt = new SimpleDateFormat("hh:mm:ss.SSS a").format(time);

        super.getTableCellRendererComponent(table, displayTxt, isSelected, hasFocus, row, column);
        setFont(TableExtension.DATA_FONT);
        return this;
    }
}
