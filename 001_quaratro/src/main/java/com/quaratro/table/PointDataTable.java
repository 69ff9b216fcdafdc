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

/**
 * A table of contributions that shades alternate rows and highlights correct answers.
 */
public class PointDataTable extends JTable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The colour is read once, when the class loads.
	 */
	private static final Color CORRECT_COLOR = ProcessResources.getCorrectColor();


	/**
	 * This is used to shade alternate rows differently.
	 */
	protected Color shadeColor = new Color(238, 238, 255);
	private FontMetrics baseFM;
	private IActivityModel activityModel;

	public PointDataTable(TableModel dtm, IActivityModel am) {
		super(dtm);
		setupInfrastructure(am);
	}
	
	/**
	 * activityModel stays null until setup runs. setup must therefore run before contribution rows
	 * render while correct answers are shown.
	 */
	public PointDataTable() {
		super();
	}

	public void setup(TableModel tm, IActivityModel am) {
		super.setModel(tm);
		setupInfrastructure(am);
	}
	
	
	public void setupInfrastructure(IActivityModel am) {
		this.activityModel = am;
		JTableHeader th = getTableHeader();
		th.setForeground(new Color(0x80));
		th.setFont(TableExtension.TITLE_FONT);
		th.setBorder(new EmptyBorder(0, 0, 0, 0));
		th.setReorderingAllowed(false);
	}

	/**
	 * There is a need to alternate backgrounds of rows, as well as highlight correct answers.
	 * This will handle this.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
		Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

		if (!isCellSelected(rowIndex, vColIndex)) {
			if ((rowIndex % 2 == 0)) {
				c.setBackground(shadeColor);
			} else {
				c.setBackground(Color.WHITE);
			}
		}

		// The test uses column 0, so the highlight covers every cell of the row. It runs after
		// shading, so it overrides both shading and selection.
		Object o = getValueAt(rowIndex, 0);
		if (o instanceof IContribution) {
			//check if we're in correct mode
			IContribution con = (IContribution) o;
			// Only correct contributions that are not currently selected get the highlight.
			// Selected correct answers keep their normal background.
			if (NspireJDK.isShowingCorrect() && 
					(activityModel.isCorrect(con.getId()) && 
							!activityModel.getSelectedContributionIds().contains(con.getId()))) {
				c.setBackground(CORRECT_COLOR.brighter());
			}
		}
		
		return c;
	}
	
	/**
	 * This is used to ensure the strings in the contributions stay correctly sized.
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Font metrics need a Graphics, so the row height is set once from the first paint.
		if (baseFM == null) {
			baseFM = g.getFontMetrics(TableExtension.DATA_FONT);
			setRowHeight(baseFM.getHeight());
		}
	}
}
