/*
 * A table that shades alternate rows and, while correct answers are being shown, paints rows with
 * a correct contribution in a brightened correct colour. The header is styled at setup, and row
 * height comes from the data font at first paint. The table and activity models come from the
 * two-argument constructor or, after the no-argument constructor, from setup.
 */
package com.quaratro.table;

import com.quaratro.ProcessResources;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class PointDataTable extends JTable 
	{
		private static final long serialVersionUID = 1L;
		private static final Color CORRECT_COLOR = ProcessResources.getCorrectColor();
		protected Color shadeColor = new Color(0xEEEEFF);
		private FontMetrics baseFM;
		private IActivityModel activityModel;
		
		public PointDataTable(TableModel tModel, IActivityModel actModel) 
			{
				super(tModel);
				setupInfrastructure(actModel);
			}

		public PointDataTable() 
			{
				super();
			}

		
		public void setup(TableModel tModel, IActivityModel actModel)
			{
				super.setModel(tModel);
				setupInfrastructure(actModel);
			}
		
		public void setupInfrastructure(IActivityModel actModel) 
			{
				this.activityModel = actModel;
				JTableHeader th = this.getTableHeader();
				th.setForeground(new Color(128));
				th.setFont(TableExtension.TITLE_FONT);
				th.setBorder(new EmptyBorder(0, 0, 0, 0));
				th.setReorderingAllowed(false);
			}
		
		
		/**
		 * Overriden to change the background shade on alternate rows.
		 * HACKED to color the background if it is the correct answer :)
		 */
		public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) 
			{
		        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
		        // Unselected even rows get the shade and odd rows get white, and selected cells
		        // keep the renderer's colours.
		        if (!isCellSelected(rowIndex, vColIndex)) 
		        	{
		        		if (rowIndex % 2 == 0) 
		        			{
		        				c.setBackground(shadeColor);
		        			} 
		        		else 
		        			{
		        				c.setBackground(Color.WHITE);
		        			}
		        	}
		        // Rows without a contribution in column 0 get only the shading.
		        Object oVal = getValueAt(rowIndex, 0); 
		        if(oVal instanceof IContribution)
		        	{
		        		IContribution inContribution = (IContribution) oVal;
		        		// This check ignores the table's own cell selection and skips only
		        		// contributions the activity model lists as selected. A matching row is
		        		// highlighted over both the shading and the selection colour.
		        		if(NspireJDK.isShowingCorrect() && activityModel.isCorrect(inContribution.getId()) && ! activityModel.getSelectedContributionIds().contains(inContribution.getId()))
		        			{
		        				c.setBackground(CORRECT_COLOR.brighter());
		        			}
		        	}
		        
		        return c;
		     }
		
		@Override
		public void paintComponent(Graphics g) 
			{
				super.paintComponent(g);
		        // The height is set once, after super has painted, so the first paint uses the
		        // default row height. setRowHeight then triggers a repaint.
		        if(baseFM==null) 
		        	{
		        		baseFM = g.getFontMetrics(TableExtension.DATA_FONT);
		        		this.setRowHeight(baseFM.getHeight());
		        	}
			}
	}
