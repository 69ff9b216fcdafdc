/*
 * Renders each step-table cell as a left-justified math image from the activity model's math
 * renderer, and resizes the cell's row to fit that image. The first and last rows are framed and
 * made taller. The first row gets a titled prompt border, whose title the constructor picks once
 * from the first contribution format. The last row gets a shared answer border and centred
 * content. Other rows keep whatever border and alignment the superclass call gives them on each
 * render.
 */
package com.quaratro.showyourwork.renderers;

import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class StepRenderer extends DefaultTableCellRenderer 
	{
		private static final long serialVersionUID = 1L;
		private IActivityModel aModel;
		private TitledBorder promptBorder;
		/**
		 * Static, so every StepRenderer shares this one answer border instance.
		 */
		private static final TitledBorder ANSWERBORDER = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),ProcessStrings.getString("show.work.answer.referent"));

		public StepRenderer(IActivityModel actModel) 
			{
				this.aModel = actModel;
				// Only the first contribution format is checked: one starting with
				// "promptequation" selects the equation prompt title, and anything else selects
				// the other one. The list must be non-empty and hold a String at index 0.
				if (((String) this.aModel.getContributionFormats().get(0)).startsWith("promptequation"))
					{
						promptBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),ProcessStrings.getString("show.work.prompt.referent.eq"));
					}
				else 
					{
						promptBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.black),ProcessStrings.getString("show.work.prompt.referent.ex"));
					}
			}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int col) 
			{
				String str = (String) value;
				// The image is laid out 20 pixels narrower than the cell, so a 300-pixel column
				// renders at 280. The cell value must be a String.
				Image img = aModel.getMathRenderer().renderMathString(str, true, 20, table.getCellRect(row, col, false).width-20, -1, IMathRenderer.Justification.LEFT, 0);
				ImageIcon ii = new ImageIcon(img);
				int height = ii.getIconHeight();
				// The prompt and answer rows get half again the image height to leave room for the
				// border title. For example, a 40-pixel image gives a 60-pixel row.
				if (row == 0 || row == table.getRowCount()-1)
					{
						height = (int) (1.5*height);
					}
				// The row height is set only when it differs, because JTable.setRowHeight
				// relayouts and repaints the table on every call.
				if (table.getRowHeight(row) != height)
					{
						table.setRowHeight(row, height);
					}
				// Passing an empty string leaves only the icon visible. The superclass sets
				// colours and a default border, which the lines below then override for the first
				// and last rows.
				super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				this.setIcon(ii);
				this.setHorizontalAlignment(JLabel.LEADING);
				if (row == 0)
					{
						this.setBorder(promptBorder);
					}
				// This is tested after row 0, so in a one-row table the answer border and centring
				// win.
				if (row == table.getRowCount()-1)
					{
						this.setBorder(ANSWERBORDER);
						this.setHorizontalAlignment(JLabel.CENTER);
					}
				return this;
			}	
	}
