/*
 * Paints a single image inside a filled, outlined rounded rectangle and sizes the tooltip to that
 * image plus a 2-pixel margin on each side. The fill and border colors come from the tooltip's
 * owner component.
 */
package com.quaratro.bargraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JToolTip;

/**
 * This implements a custom tool tip that displays an image inside a rounded frame.
 *
 */

public class CustomToolTip extends JToolTip {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = Logger.getLogger(CustomToolTip.class.getName());

	private Image myImage;
	
	private Color myColor;
	private Color myBorderColor;
	private final static int R_RECT_RAD = 5;
	
	public CustomToolTip(Image img) {
		super();
		myImage = img;
		this.setOpaque(false);
		this.setSize(getPreferredSize()); // Based on the size of the image plus a 2 pixel margin on each side
	}
	
	@Override
	public void paintComponent(Graphics g) {
		// The colors are read from the owner component on the first paint and then kept, so later
		// color changes on that component are not picked up.
		if(myColor == null) myColor = getComponent().getBackground();
		if(myBorderColor == null) myBorderColor = getComponent().getForeground();
		
		Color originalGColor = g.getColor();
		
		g.setColor(myColor);
		// Subtracting one keeps the right and bottom edges of the outline inside the component's
		// bounds.
		g.fillRoundRect(0, 0, this.getWidth() -1, this.getHeight() - 1, R_RECT_RAD, R_RECT_RAD);
			
		g.setColor(myBorderColor);
		g.drawRoundRect(0, 0, this.getWidth() - 1, this.getHeight() - 1, R_RECT_RAD, R_RECT_RAD);
    	
    	// The offset of 2 matches the margin added in getPreferredSize; a 20x10 image gives a
    	// 24x14 tooltip.
    	g.drawImage(myImage, 2, 2, this);
    	
    	g.setColor(originalGColor);
	}
	
	@Override
    public Dimension getPreferredSize() {
		if(myImage == null) {
			LOG.log(Level.FINER, "NULL IMAGE");
			return new Dimension(0, 0);
		}
		else {
			int wid = myImage.getWidth(this) + 4;
			int ht = myImage.getHeight(this) + 4;
			return new Dimension(wid, ht);
		}
	}

}
