package com.quaratro.table;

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

/**
 * A table with alternately shaded rows and a fixed, non-reorderable header.
 */
public class CategoryTable extends JTable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * This is used to shade alternate rows differently.
	 */
	protected Color shadeColor = new Color(238, 238, 255);
	private FontMetrics baseFM;
		
	/**
	 * Replaces the model first and then restyles the header. The model argument is passed straight
	 * to JTable.
	 */
	public void setup(TableModel tm, IActivityModel am) {
		super.setModel(tm);
		setupInfrastructure();
	}
	
	private void setupInfrastructure() {
		JTableHeader th = getTableHeader();
		th.setForeground(new Color(0x80));
		th.setFont(TableExtension.TITLE_FONT);
		th.setBorder(new EmptyBorder(0, 0, 0, 0));
		th.setReorderingAllowed(false);
	}
		
	/**
	 * There is a need to alternate backgrounds of rows.
	 * This will handle this.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex)
	{
		Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

		// Selected cells keep the selection colours from the default renderer. Only unselected
		// cells are shaded: even rows (0, 2, 4) get shadeColor and odd rows get white.
		if (!isCellSelected(rowIndex, vColIndex)) {
			if ((rowIndex % 2 == 0)) {
				c.setBackground(shadeColor);
			} else {
				c.setBackground(Color.WHITE);
			}
		}

		return c;
	}
	
	/**
	 * Lets the table fill the viewport height when its rows are shorter than the viewport.
	 */
	public boolean getScrollableTracksViewportHeight() {
		// This is true only inside a viewport taller than the table. A taller table keeps its own
		// height and scrolls.
		return getParent() instanceof JViewport && (getPreferredSize().height < getParent().getHeight());
	}

	
	/**
	 * This is used to ensure the strings in the contributions stay correctly sized.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Font metrics need a Graphics, so the row height is set once on the first paint and
		// reused after that.
		if (baseFM == null) {
			baseFM = g.getFontMetrics(TableExtension.DATA_FONT);
			setRowHeight(baseFM.getHeight());
		}
	}
}
