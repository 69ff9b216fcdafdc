package com.quaratro.bargraph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JToolTip;

/**
 * Tool tip that draws a rendered image inside a rounded rectangle.
 */
public class CustomToolTip extends JToolTip {
  private static final long serialVersionUID = 1L;
  private static final Logger LOG = Logger.getLogger(CustomToolTip.class.getName());
  private final Image myImage;
  /**
   * Both colours are static, so the first tooltip to paint fixes them for every later tooltip,
   * whatever its component.
   */
  private static Color myColor; // background for the tool tip, taken from the component
  private static Color myBorderColor; // border for the tool tip, taken from the component

  private final static int R_RECT_RAD = 5;

  /**
   * Our constructor.
   * 
   * @param anImage
   */
  public CustomToolTip(Image anImage) {
    myImage = anImage;
    setOpaque( false );
    setSize(getPreferredSize());
  }
  
  /**
   * Paints the tool tip with round rectangle
   */
  public void paintComponent( final Graphics g )
  {

    // get the color from the corresponding colors already defined for that tool tip
    if ( null == myColor )
    {
      myColor = getComponent().getBackground();
    }
    if ( null == myBorderColor )
    {
      // The forground color becomes the border for this tool tip.
      myBorderColor = getComponent().getForeground();
    }

    Color c = g.getColor();

    // Paint in the background
    g.setColor( myColor );

    // width - 1 and height - 1 keep the right and bottom border lines inside the component.
    g.fillRoundRect( 0, 0, getWidth() - 1, getHeight() - 1, R_RECT_RAD, R_RECT_RAD );
    // draw the border
    g.setColor( myBorderColor );
    g.drawRoundRect( 0, 0, getWidth() - 1, getHeight() - 1, R_RECT_RAD, R_RECT_RAD );

    // draw the image inset with an elbow room of 2
    g.drawImage( myImage, 2, 2, this );
    g.setColor( c );
  }

  @Override
  public Dimension getPreferredSize() {
    // A null image gives a 0 x 0 tooltip.
    if ( null == myImage )
    {
      LOG.log( Level.FINER, "NULL IMAGE" );
      return new Dimension( 0, 0 );
    }
    // Our tool tip has both an inset of 2 spaces in both X and Y
    int wid = myImage.getWidth( this ) + 4;
    int ht = myImage.getHeight( this ) + 4;
    return new Dimension( wid, ht );
  }
  
}
