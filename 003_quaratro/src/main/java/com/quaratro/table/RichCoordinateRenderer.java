/*
 * Draws each coordinate cell as an image from the activity model's math renderer rather than as
 * plain text. In string mode it shows the expression the student typed, wrapped in renderer
 * markup; otherwise it shows the numeric value. The mode holds for every cell this renderer paints
 * until setStringMode changes it.
 */
package com.quaratro.table;

import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a point coordinate as the expression the student wrote (string mode) or as its value.
 */
public class RichCoordinateRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private final IActivityModel activityModel;
	private boolean bStringMode;

	public RichCoordinateRenderer(IActivityModel model) {
		activityModel = model;
	}

	public void setStringMode(boolean stringMode) {
		bStringMode = stringMode;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		RichCoordinate coordinate = (RichCoordinate) value;
		String text = bStringMode ? "\\0el {" + coordinate.getStringValue() + "}" : String.valueOf(coordinate.getDoubleValue());
		Image img = activityModel.getMathRenderer().renderMathString(text, true, 20, table.getCellRect(row, column, false).width - 8, -1, IMathRenderer.Justification.LEFT, isSelected ? 0xFFFFFF : 0);
		// The superclass call applies the selection and focus styling, and the empty value keeps
		// it from adding text next to the icon.
		super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		setIcon(new ImageIcon(img));
		return this;
	}
}
