/*
 * Renders a cell holding a 1-based choice number. It looks the number up in the activity model's
 * choices, which are fetched once at construction. It then draws the choice text as a math image
 * and fits the row height to it.
 */
package com.quaratro.table;

import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Component;
import java.awt.Image;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class IntChoiceRenderer extends DefaultTableCellRenderer 
	{
		private static final long serialVersionUID = 1L;
		private IActivityModel activityModel;
		private List<String> choices;

		public IntChoiceRenderer(IActivityModel actModel) 
			{
				activityModel = actModel;
				choices = activityModel.getChoices();
			}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int col) 
			{ 
				Integer val = (Integer) value;
				int intChoice = val.intValue();
				// A value of 1 maps to choices.get(0). Zero, values above the list size, and null
				// cells all throw.
				String choice = choices.get(intChoice - 1);
				
				int backgroundColor = 0;
				if(isSelected)
					{
						// Selected cells pass 0xffffff as the math renderer's background, and all
						// others pass 0.
						backgroundColor = 0xffffff;
					}
					
				Image img = activityModel.getMathRenderer().renderMathString(choice, true, 20, -1, -1,IMathRenderer.Justification.LEFT, backgroundColor);

				ImageIcon ii = new ImageIcon(img);
				int height = ii.getIconHeight();
				// The height is set only on a mismatch, since each setRowHeight call relayouts and
				// repaints the table.
				if (table.getRowHeight(row) != height)
					{
						table.setRowHeight(row, height);
					}
				super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				this.setIcon(ii);
				return this;
			}
	}
