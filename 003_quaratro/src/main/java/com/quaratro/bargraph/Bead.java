package com.quaratro.bargraph;

import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A single segment of a bar. It has a text corresponding to the contributions or a reference shape and
 * is assigned a color.
 * 
 *
 */
public class Bead {
	
	private static final Logger LOG = Logger.getLogger(Bead.class.getName());

	/**
	 * List order is significant: paintMe and getIndexForLocation both map position j to the j-th
	 * slice of the bead.
	 */
	private List<IContribution> myContributions;  // Contributions that represent the contributions that this bead represents
	
	private Rectangle myRect;
	private int myX;
	private int myY;
	private int myWid;
	private int myHt;
	
	/**
	 * Roles follow the paintBar parameter order: [0] lower fill, [1] border, [2] upper fill.
	 */
	private Color[] myColorTriple;
	
	private IActivityTypeConverter myConverter = null;
	private BarGraphModel bgModel;
	
	private String textRepresentation;  // Text representation of the contribution for display
	private boolean isCanonical;  // Whether or not this is a "canonical" bar (depicts a logical category but not a particular response)

	
	public boolean getCanonical() { return isCanonical; }
	public String getTextRepresentation() { return textRepresentation; }
	public List<IContribution> getContributions() { return myContributions; }
	
	/** Create Bead for a particular contribution */	
	public Bead (BarGraphModel gm, List<IContribution> contributions, Color[] cTriple, boolean isCanonicalIn) {
		bgModel = gm;
		myColorTriple = cTriple;
		myContributions = contributions;
		isCanonical = isCanonicalIn;
		
		// Find the converter for the given class so that one can be created from the stored value.
		
		if(!myContributions.isEmpty() && !isCanonical) {
			IContribution firstC = myContributions.get(0);
			Integer converterIndex = firstC.getIndex();
			myConverter = bgModel.indexToConverterMap.get(converterIndex);
			
			try {
				textRepresentation = myConverter.contributionToNspireRichText(bgModel.getActivityModel(), firstC.getValue());
			} catch (IActivityTypeConverter.InvalidContributionException e) {
				LOG.log(Level.SEVERE,"INVALID CONTRIBUTION EXCEPTION for contribution: "+ firstC.getValue(),e );
				textRepresentation = "error";
			}
		}
		else {
			// Canonical or empty beads have no converter. getNamedText then places the first name
			// on the same line as the text.
			textRepresentation = "";
			myConverter = null;
		}
		
	}
	
	public void setPlacement(int x, int y, int wid, int ht) {
		myX = x;
		myY = y;
		myWid = wid;
		myHt = ht;
		myRect = new Rectangle(myX, myY, myWid, myHt);
	}
	
	public boolean hitTest(int x, int y) {
		boolean hit = false;
		// myRect is null until setPlacement runs, so placement must come before any hit test.
		if(myRect.contains(x, y)) {
			hit = true;}
		return hit;
	}
	
	public String getNamedText(int x, int y) {
		String namedText = textRepresentation;
		
		ListIterator<IContribution> it = myContributions.listIterator();
		
		// If there is a converter, there are no user IDs. OTW, add the single name here
		if(it.hasNext() && myConverter == null) {
			namedText += "[" + it.next().getParticipant().getDisplayableName() +"]";
		}
		while(it.hasNext()) {
			IContribution nextC = it.next();
			namedText += "\n[" + nextC.getParticipant().getDisplayableName() +"]";
		}
		return namedText;
	}
	
	public void setColors(Color[] colors) {
		myColorTriple = colors;
	}
	public int getIndexForLocation(int x) {
		// Splits the width evenly and does not clamp. Example: myX=100, myWid=60, 3 contributions,
		// x=125 gives 25/20 = slice 1.
		return (int)((x - myX)/(myWid/(double)myContributions.size()));
	}
	
	/** Paint this bead. Calls paintBar, passing in its assigned location/size/colors. If it is selected,
	 * all of its represented contributions will be colored as selected and painted accordingly.
	 */
	public void paintMe(Graphics g) {
		int mySize = myContributions.size();
		int selectedCount = 0;
		int[] beadSelectedStates = new int[mySize];
		int i = 0;
		for(IContribution c: myContributions) {
			if(bgModel.isSelected(c.getId())) {
				selectedCount++;
				beadSelectedStates[i] = 1;
			}
			else beadSelectedStates[i] = 0;
			i++;
		}
		if(selectedCount == 0) {
			paintBar(g, myX, myY, myWid, myHt, myColorTriple[0], myColorTriple[1], myColorTriple[2]);
		}
		else {
			// Draw this bar as parts, one for selected ones and one for unselected
			int subwid = (myWid+2)/mySize;
			Color[] selectedColorTriple = WholeBar.SELECTED_COLORS;
			for(int j = 0; j < mySize; ++j) {
				if(beadSelectedStates[j] == 1) {
					paintBar(g, myX + j*subwid, myY, subwid - 2, myHt, selectedColorTriple[0], selectedColorTriple[1], selectedColorTriple[2]);
				}
				else {
					paintBar(g, myX + j*subwid, myY, subwid - 2, myHt, myColorTriple[0], myColorTriple[1], myColorTriple[2]);
				}
			}
		}
		
	}
	
	/**
	 * Paints a bar on the graphics buffer with the specified parameters
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param wid
	 * @param ht
	 * @param fillC1
	 * @param borderC
	 * @param fillC2
	 */
	
	public static void paintBar(Graphics g, int x, int y, int wid, int ht, Color fillC1, Color borderC, Color fillC2) {
		// Works on a copy so the translate and antialiasing hint do not leak into the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		
		g2.translate(x, y);
				
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// The rounded body of the bar
		Shape r = new RoundRectangle2D.Double(0, 0, wid,ht, 4, 4);
        
		  // Paint a subtle gradient going from fillC1 to fillC2
        Point2D p1 = new Point2D.Double(10, ht);
        // The gradient runs from fillC1 at the bottom to fillC2 at 44% of the height and stays
        // fillC2 above that. For ht=50 it spans y=50 up to y=22.
        Point2D p2 = new Point2D.Double(10, ht*.44);
        Paint p = new GradientPaint(p1, fillC1, p2, fillC2);
    
        g2.setPaint(p);
        g2.fill(r);
                    
        // Draw the highlighted section at the top of the bar.
        Rectangle2D shinyPart = new Rectangle2D.Double(1,1,wid-2, (ht*.4)-2);
    	// White at alpha 26 of 255 over the top 40% minus a 1 px inset. For ht=50 the band is 18
    	// px tall.
    	g2.setPaint(new Color(255,255,255,26));
        g2.fill((Shape)shinyPart);
        
        g2.dispose();
	}
	
}// end class Bead
