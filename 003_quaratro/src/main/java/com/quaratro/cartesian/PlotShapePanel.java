/*
 * Draws one of five participant shapes at half size, filled with the selected color and outlined
 * in black, as the sample beside each plot row. The shapes load once into a static array from
 * ParticipantShapes codes 2 to 6. Each panel picks one by index 0 to 4 and sizes itself from that
 * shape's bounds. dontPaintComponent separately draws all five shapes stacked in a column.
 */
package com.quaratro.cartesian;

import com.ti.education.nspirejdk.StandardColor;
import com.ti.education.nspirejdk.activity.resources.ParticipantShapes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class PlotShapePanel extends JPanel {
	private static final Logger LOGGER = Logger.getLogger(PlotShapePanel.class.getName());


	/**
	 * Index i holds shape code i+2, so panel index 0 shows code 2.
	 */
	private static Shape[] shapes = new Shape[5];
	static {
		for (int i = 0; i < shapes.length; i++) {
			shapes[i] = ParticipantShapes.getShape(i+2);
		}
	}
	private static double scalef = .5;
	private static int margin = 3;


	/**
	 * Per-shape pixel nudges; all are zero, so they add nothing to size or position.
	 */
	private static int[] fudgexs = {0, 0, 0, 0, 0};
	private static int[] fudgeys = {0, 0, 0, 0, 0};

	private final int myIndex;
	private final int fudgex;
	private final int fudgey;
	private final Shape myShape;
	private final Rectangle myRectangle;
	private final Dimension myDimension;


	private static final long serialVersionUID = 1L;

	/**
	 * shapeCode must be 0 to 4 or the array lookup throws. A shape with 20 by 14 bounds gives a
	 * preferred size of (20*0.5)+0+3 by (14*0.5)+0+3, that is 13 by 10.
	 */
	public PlotShapePanel(int shapeCode) {
		myIndex = shapeCode;
		myShape = shapes[myIndex];
		fudgex = fudgexs[myIndex];
		fudgey = fudgeys[myIndex];
		myRectangle = myShape.getBounds();
		myDimension = new Dimension((int)(myRectangle.width*scalef)+fudgex+margin, (int)(myRectangle.height*scalef)+2*fudgey+margin);
		setPreferredSize(myDimension);
	}

	public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        Color c = g2.getColor();
        Stroke s = g2.getStroke();
        // Color, stroke and transform are saved and restored at the end, because the same Graphics
        // goes on to paint other components.
        AffineTransform t = g2.getTransform();
        AffineTransform tc = (AffineTransform)t.clone();

        // center the shape
        tc.scale(scalef, scalef);
        g2.setTransform(tc);
        tc.concatenate(AffineTransform.getTranslateInstance(fudgex, fudgey));
        g2.setTransform(tc);
		g2.setColor(StandardColor.SELECTED.getColor());
		g2.fill(myShape);
		// The stroke is scaled along with the shape, so width 2 comes out at about one device
		// pixel.
		g2.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setColor(Color.black);
		g2.draw(myShape);
		g2.setStroke(s);        
        g2.setColor(c);
        g2.setTransform(t);
    }
	public void dontPaintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        AffineTransform t = g2.getTransform();
        AffineTransform tc = (AffineTransform)t.clone();

        tc.scale(0.5, 0.5);
        g2.setTransform(tc);
        Shape shape = null;
        for (int i = 0; i < shapes.length; i++) {
        	// From the second shape on, moves down by the previous shape's height plus 3 before
        	// drawing.
        	if(shape != null) {
        		tc.concatenate(AffineTransform.getTranslateInstance(0, shape.getBounds().height+3));
        		g2.setTransform(tc);
        	}
        	shape = shapes[i];
        	
        	// Shapes are right-aligned against x = 40 in half-scale units, shapes 3 and 4 pushed 4
        	// further and shape 5 pushed 8; a 16-wide shape at i = 2 starts at 40-16+4 = 28.
        	int mod = 0; 
        	if(i>1)
        		mod = 4;
        	if(i==shapes.length-1)
        		mod = 8;
    		AffineTransform move = AffineTransform.getTranslateInstance(40-shape.getBounds().width + mod, 0);
    		tc.concatenate(move);
    		g2.setTransform(tc);
    		
    		//Now we can finally get down to business
    		g2.setColor(StandardColor.SELECTED.getColor());
    		g2.fill(shape);
    		g2.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    		g2.setColor(Color.black);
    		g2.draw(shape);
    		// Undoing the horizontal move leaves only the vertical offsets building up in tc.
    		try {
        		tc.concatenate(move.createInverse());
    		}catch(NoninvertibleTransformException e){
    			LOGGER.log(Level.SEVERE, e.getMessage(), e);
    		}
    		g2.setTransform(tc);
        }
        
        g2.setTransform(t);
    }
	
}
