/*
 * Shows a table model with alternate-row shading, a styled non-reorderable header, and a row
 * height taken from the data font on first paint. It stretches to its viewport's height only while
 * its rows fit. The table and activity models come either from the two-argument constructor or,
 * after the no-argument constructor, from setup. setCategoryServer only stores a
 * separated-responses model.
 */
package com.quaratro.table;

import com.quaratro.bargraph.SeparatedResponsesModel;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class CategoryTable extends JTable 
	{
		private static final long serialVersionUID = 1L;
		/**
		 * This shade is applied to even rows (0, 2, 4, …) that are not selected.
		 */
		protected Color shadeColor = new Color(0xEEEEFF);
		private FontMetrics baseFM;
		private TableModel tableModel;
		private SeparatedResponsesModel catServer;
		private IActivityModel activityModel;
		
		public CategoryTable(TableModel tModel, IActivityModel actModel) 
			{
				super(tModel);
				setupInfrastructure(tModel,actModel);
			}

		public CategoryTable() 
			{
				super();
			}

		/**
		 * This is for tables built with the no-argument constructor. It swaps in the model and
		 * then applies the same header styling as the constructor.
		 */
		public void setup(TableModel tModel, IActivityModel actModel)
			{
				super.setModel(tModel);
				setupInfrastructure(tModel,actModel);
			}
		
		public void setupInfrastructure(TableModel tModel, IActivityModel actModel) 
			{
				this.tableModel = tModel;
				this.activityModel = actModel;
				JTableHeader th = this.getTableHeader();
				// Color(128) is the packed RGB value 0x000080, which is blue 128 with red and
				// green at zero.
				th.setForeground(new Color(128));
				th.setFont(TableExtension.TITLE_FONT);
				th.setBorder(new EmptyBorder(0, 0, 0, 0));
				// Column headers cannot be dragged, so columns stay in model order.
				th.setReorderingAllowed(false);
			}
		
		public void setCategoryServer(SeparatedResponsesModel srModel)
			{
				this.catServer = srModel;
			}
		
		/**
		 * Overriden to change the background shade on alternate rows.
		 */
		public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) 
			{
		        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
		        // Selected cells keep the renderer's selection colours. Among unselected cells,
		        // row 4 gets the shade and row 3 gets white.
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
		        return c;
		     }
		
		
		/**
		 * Overriden to ensure that the JFrame resizes properly when required.
		 */
		public boolean getScrollableTracksViewportHeight() 
			{
				// Returning true makes the table fill its viewport's height. Once its preferred
				// height reaches the parent's height, it returns false so the viewport scrolls
				// instead.
				boolean inViewport = getParent() instanceof JViewport;
				boolean fitsInParent = getPreferredSize().height < getParent().getHeight();
				return inViewport && fitsInParent;
			}
		
		@Override
		public void paintComponent(Graphics g) 
			{
				super.paintComponent(g);
		        // The row height is set once, on first paint, because font metrics need a
		        // Graphics. baseFM also serves as the done flag. Since super paints first, that
		        // first paint still uses the old row height.
		        if(baseFM==null) 
		        	{
		        		baseFM = g.getFontMetrics(TableExtension.DATA_FONT);
		        		this.setRowHeight(baseFM.getHeight());
		        	}
			}
	}
