/*
 * Table that shades unselected cells in alternating light-blue and white rows, styles a
 * non-reorderable header and sizes rows from the data font's height. A model arrives either
 * through the model constructor or the no-argument constructor followed by setup; both apply the
 * header styling.
 */
package com.quaratro.listset;

import com.quaratro.table.TableExtension;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table showing the class list sets with alternately shaded rows.
 *
 */
public class ClassListSetTable extends JTable {

	private static final long serialVersionUID = 1L;
	private Color shadeColor = new Color(0xeeeeff);
	private FontMetrics baseFM;
	
	public ClassListSetTable() {

	}

	public void setup(TableModel model) {
		super.setModel(model);
		this.setupInfrastructure();
	}
	
	private void setupInfrastructure() {
		JTableHeader header = this.getTableHeader();
		header.setForeground(new Color(0x80));	
		header.setFont(TableExtension.TITLE_FONT);
		header.setBorder(new EmptyBorder(0,0,0,0));
		header.setReorderingAllowed(false);
	}
	
	public ClassListSetTable(ClassListSetModel model) {
		super(model);
		this.setupInfrastructure();
	}

	@Override
	public Component prepareRenderer(TableCellRenderer rend, int row, int col) {
		Component c = super.prepareRenderer(rend,row,col);
		if (!this.isCellSelected(row, col)) {
			// Even view rows are shaded; selected cells keep the renderer's selection colours.
			if (row % 2 == 0) {
				c.setBackground(this.shadeColor);
			} else {
				c.setBackground(Color.WHITE);
			}
		}
		return c;
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// Row height is set once, on the first paint, because font metrics need a Graphics; later
		// paints skip this.
		if (this.baseFM == null) {
			this.baseFM = g.getFontMetrics(TableExtension.DATA_FONT);
			this.setRowHeight(this.baseFM.getHeight());
		}

	}
	
}
