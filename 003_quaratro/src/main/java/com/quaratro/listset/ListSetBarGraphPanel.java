/*
 * Paints the model's categories as horizontal bars, one row for each category with a positive
 * count. Rows are sorted by the code given to setComparingBy. Each row shows the category label
 * drawn by the activity's math renderer to the left of the bar and the count to the right. Every
 * paint records the bar rectangles, and updateMyToolTip uses them to list the participants behind
 * the bar under the mouse. The panel height grows to fit all rows.
 */
package com.quaratro.listset;

import com.quaratro.bargraph.Bead;
import com.quaratro.bargraph.MrBarGraphPanel;
import com.quaratro.bargraph.SeparatedResponsesModel;
import com.quaratro.bargraph.WholeBar;
import com.quaratro.utils.ColorTools;
import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class ListSetBarGraphPanel extends MrBarGraphPanel {
	private static final long serialVersionUID = 1L;

	int comparingBy = SeparatedResponsesModel.Category.BY_COUNT;
	
	/**
	 * Cleared and refilled on each paint, so it holds rectangles only for bars drawn in the last
	 * paint.
	 */
	private HashMap<SeparatedResponsesModel.Category, Rectangle> categoryToRectangleMap;
	
	public void setComparingBy(int aComparisonTypeCode) {
		comparingBy = aComparisonTypeCode;
	}
	
	public int getComparingBy() {
		return comparingBy;
	}
	
	public ListSetBarGraphPanel(ListSetBarGraphModel aMod) {
		super(aMod);
		categoryToRectangleMap = new HashMap<SeparatedResponsesModel.Category, Rectangle>();
	}
	

	/**
	 * Draw a single frequency bar at the given vertical position
	 * 
	 * @param g
	 * @param cat
	 * @param wid
	 * @param y
	 * @return newPosition
	 */
	protected int drawFreqBarAt(Graphics g, SeparatedResponsesModel.Category cat, double wid, int y) {
		long count = cat.getCount();
		//  Do nothing at all if count is zero
		if (count > 0) {
			int barHeight = 50;
			// Width is count times the per-unit width minus 3, but at least 1; for example, count
			// 4 at 25.0 gives 97 pixels.
			int bwid = Math.max(1,(int)(count*wid) - 3);
			Bead.paintBar(g, barStart, y, bwid,barHeight,
					WholeBar.DEFAULT_COLORS[0],
					WholeBar.DEFAULT_COLORS[1],
					WholeBar.DEFAULT_COLORS[2]);

			categoryToRectangleMap.put(cat, new Rectangle(barStart,y,bwid,barHeight));
			
			
			String catStr = cat.getStringRepresentation();
				
			IMathRenderer mathRenderer = mSepRespModel.getActivityModel().getMathRenderer();
			Dimension jDim = mathRenderer.getRenderSize(catStr, true, 20);
			int jImageWid = (int)jDim.getWidth();
			Image ji = null;
			//  If width is too much, need to wrap this bad boy out
			if (jImageWid > barStart - barMargin - 2) {
				jImageWid = barStart - barMargin - 2;
				ji = mathRenderer.renderMathString(catStr, true, 20,
						jImageWid,mathRenderer.getRenderSize(catStr, true, 20,
								jImageWid, IMathRenderer.Justification.RIGHT).height,IMathRenderer.Justification.RIGHT);
			} else {
				ji = mathRenderer.renderMathString(catStr, true, 20,
						jImageWid,(int)jDim.getHeight(),IMathRenderer.Justification.RIGHT);
			}
			if (ji!= null) {
				BufferedImage imageSet = ColorTools.getBufferedImageFromImage(ji, false);
				int drawAtHeight = y;
				// Labels shorter than the bar are centred against it; for example, a 20-pixel
				// image at y = 10 is drawn at 10 + (50 − 20 + 7) / 2 = 28.
				if (imageSet.getHeight() - 5 < barHeight) {
					drawAtHeight = y + (barHeight - imageSet.getHeight() + 7)/2;
				}
				g.drawImage(imageSet,barStart-barMargin-jImageWid,drawAtHeight,this);
			}
			
			g.setFont(MrBarGraphPanel.DEFAULT_LABEL_FONT);
			g.setColor(Color.BLACK);
			g.drawString(String.valueOf(count), barStart+bwid + 10, y + 33);
			// The next row starts below whichever is taller, the label or the 50-pixel bar, plus
			// verticalMargin.
			y = y + Math.max(ji != null ? ji.getHeight(this) : 0, barHeight) + verticalMargin;
		}
		return y;
	}	
	
	@Override
	public void paintComponent(Graphics g) {
        Graphics2D gg2 = (Graphics2D) g;
        Paint restoreP = gg2.getPaint();
        Font restoreF = g.getFont();
        Color restoreC = g.getColor();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
		//  Fetch categories from model
		Vector<SeparatedResponsesModel.Category> cats = mSepRespModel.getCategories();
		//  Need to find the largest count, in order
		//  to determine bar widths correctly
		long maxCount = 0;
		// maxCount fixes the scale of one unit, and the comparison code is set on each category so
		// Collections.sort orders them by the chosen principle.
		for(SeparatedResponsesModel.Category cat : cats) {
			if(cat.getCount()>maxCount) maxCount = cat.getCount();
			cat.setComparingBy(comparingBy);
		}
		Collections.sort(cats);
		categoryToRectangleMap.clear();
		int y = 10;
		double wid = getDoubleWeightOfOneWithMax(maxCount);
		for(SeparatedResponsesModel.Category cat : cats) {
			y = drawFreqBarAt(g, cat, wid, y);
		}		
        g.setFont(restoreF);
        g.setColor(restoreC);
        gg2.setPaint(restoreP);
		// The height is at least the parent's height and is changed only when it differs from the
		// current height.
		final int expectedHeight = Math.max(y,getParent().getHeight());
		if (getHeight() != expectedHeight)
			setHt(expectedHeight);
	}
		
	@Override
	public void updateMyToolTip(int x, int y) {
		// Names are joined one per line in HashSet iteration order, and the trailing newline is
		// dropped; a point outside every bar clears the tooltip.
		Vector<SeparatedResponsesModel.Category> categories = mSepRespModel.getCategories();
		String lookup = null;
		for (SeparatedResponsesModel.Category category : categories) {
			Rectangle rect = categoryToRectangleMap.get(category);
			if (rect != null && rect.contains(x, y)) {
				HashSet<IParticipant> participants = ((ListSetBarGraphModel)mSepRespModel).getParticipantsForCategory(category);
				if (participants != null) {
					lookup = "";
					Iterator<IParticipant> iter = participants.iterator();
					while (iter.hasNext()) {
						lookup += (iter.next().getDisplayableName()) + "\n";
					}
					if (lookup.endsWith("\n")) {
						lookup = lookup.substring(0,lookup.length() - 1);
					}
				}
				setToolTipText(lookup);
				return;
			}
		}
		setToolTipText(null);
	}		
}
