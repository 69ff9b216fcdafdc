/*
 * A response table that shades alternate rows. While correct answers are being shown, it also
 * paints correct rows in a brightened correct colour. The test used depends on whether column 0
 * holds a contribution and whether the model is a SortableTableModelProxy. The header is styled at
 * setup, and row and header heights come from font metrics at first paint. The frequency and
 * separated-response flags are only stored and returned here.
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
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class DecoratedTable extends JTable 
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Read once when the class loads. Highlights use its brighter() variant.
		 */
		private static final Color CORRECT_COLOR = ProcessResources.getCorrectColor();
		protected Color shadeColor = new Color(0xEEEEFF);
		private FontMetrics baseFM;
		private TableModel tableModel;
		private IActivityModel activityModel;
		private boolean frecuencyTable = false;
		private boolean separatedResponseTable = false;
		
		public DecoratedTable(TableModel tModel, IActivityModel actModel) 
			{
				super(tModel);
				setupInfrastructure(tModel,actModel);
			}

		public DecoratedTable() 
			{
				super();
			}

		public void setFrecuencyTable(boolean val)
			{
				frecuencyTable = val;
			}
		
		public boolean isFrecuencyTable()
			{
				return frecuencyTable;
			}
		
		public void setSeparateResponseTable(boolean val)
			{
				separatedResponseTable = val;
			}
		
		public boolean isSeparatedResponseTable()
			{
				return separatedResponseTable;
			}
		
		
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
				th.setForeground(new Color(128));
				th.setFont(TableExtension.TITLE_FONT);
				th.setBorder(new EmptyBorder(0, 0, 0, 0));
				th.setReorderingAllowed(false);
			}
		
		
		/**
		 * Overriden to change the background shade on alternate rows.
		 * HACKED to color the background if it is the correct answer for 
		 * extensions that show the ans.
		 */
		public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) 
			{
		        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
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
		        // Column 0 decides which correct-answer test applies. Both getValueAt calls take
		        // view row indices.
		        Object oVal = getValueAt(rowIndex, 0); 
		        IContribution inContribution = null;
		        if(oVal instanceof IContribution)
	        		{
		        		inContribution = (IContribution) oVal;
	        		}
		        if(NspireJDK.isShowingCorrect())
			        {
		        		// With no contribution in column 0, the row is a multiple-response or
		        		// frequency row whose contributions are listed in column 1.
		        		if(inContribution == null) //for mult resp table and freq table (but only if reflected on the table). 
		    				{
		    					if(tableModel instanceof SortableTableModelProxy)
		    						{
		    							
		    							// This assumes column 1 holds a Vector whenever the model
		    							// is a proxy. Only the first contribution in it is tested.
		    							Vector contributions = (Vector) getValueAt(rowIndex, 1);
		    							if(! contributions.isEmpty())
		        							{
				    							IContribution contribution = (IContribution) contributions.get(0);
				    							// Selected rows are left with their selection
				    							// colour.
				    							if(activityModel.isCorrect(contribution.getId()) && ! isRowSelected(rowIndex))
				    								{
				    									c.setBackground(CORRECT_COLOR.brighter());
				    								}
		        							}
		    							else //this is an add phony item
		    								{
		    									// An empty list means no contribution backs the row,
		    									// so its column-0 value is compared with the
		    									// activity model's correct contribution strings
		    									// instead.
		    									if(activityModel.getCorrectContributionStrings().contains(oVal) && ! isRowSelected(rowIndex))
		    										{
		    											c.setBackground(CORRECT_COLOR.brighter());
		    										}
		    								}
		    						}
		    				}
		        		else //class table
		        			{
		        				if(tableModel instanceof SortableTableModelProxy)
		        					{
		        						if(activityModel.isCorrect(inContribution.getId()))
		        							{
				        						// isMultiple stays true only if every contribution
				        						// in column 1 is among the selected ids, and an
				        						// empty list leaves it true. For example, if the row
				        						// holds contributions a and b but only a is
				        						// selected, isMultiple becomes false and the row is
				        						// highlighted.
				        						boolean isMultiple = true;
				        						Vector contributions = (Vector) getValueAt(rowIndex, 1);
				        						Set selectedIds = activityModel.getSelectedContributionIds();
				        						for(Iterator it = contributions.iterator(); it.hasNext();)
				        							{
				        								IContribution contribution = (IContribution) it.next();
				        								if(!selectedIds .contains(contribution.getId()))
				        									{
				        										isMultiple = false;
				        										break;
				        									}
				        							}
				        						if(! isMultiple)
				        							{
				        								c.setBackground(CORRECT_COLOR.brighter());
				        							}
		        							}
		        					}
		        				
		        				else //single response table
		        					{
		        						// In a single-response table, a correct contribution is
		        						// highlighted only while the activity model does not list
		        						// it as selected.
		        						if(activityModel.isCorrect(inContribution.getId()) && (! activityModel.getSelectedContributionIds().contains(inContribution.getId())))
		        							{
		        								c.setBackground(CORRECT_COLOR.brighter());
		        							}
		        					}
		        			}
		        			        		
			        }
		        
		        return c;
		     }
		
		@Override
		public void paintComponent(Graphics g) 
			{
		        // These heights are set before super paints, so even the first paint uses the
		        // data-font row height. The header is resized to the title font's height.
		        if(baseFM==null) 
		        	{
		        		baseFM = g.getFontMetrics(TableExtension.DATA_FONT);
		        		this.setRowHeight(baseFM.getHeight());
		        		FontMetrics fm = g.getFontMetrics(TableExtension.TITLE_FONT);
		        		this.getTableHeader().setSize(1,fm.getHeight());
		        	}
		        super.paintComponent(g);
			}
	}
