package com.quaratro.bargraph;

import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IParticipant;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A Bead in our bar chart, drawn for a group of contributions.
 */
public class Bead
{
  private static final Logger LOG = Logger.getLogger( Bead.class.getName() );

  private int myX;
  private int myY;
  private int myWid;
  private int myHt;

  final private List<IContribution> myContributions; // essentially contributor and collision information.

  private Rectangle myRect;

  private IActivityTypeConverter myConverter = null;

  private String textRepresentation;



  private final BarGraphModel bgModel;

  private final boolean isCanonical;

  public boolean getCanonical()
  {
      return this.isCanonical;
  }

  public String getTextRepresentation()
  {
  	return textRepresentation;
  }

  public List<IContribution> getContributions()
  {
    return myContributions;
  }

  /**
   * Constructs a Bead. The converter for the first contribution produces the text representation.
   *
   * @param theseContribs List<IContribution>
   */
  public Bead( final BarGraphModel bgModel, final List<IContribution> theseContribs, final Color[] myColors, final boolean isCanonical )
  {
    this.bgModel = bgModel;
    myColorTriple = myColors;
    myContributions = theseContribs;

    this.isCanonical = isCanonical;

    // Text comes from the converter chosen by the first contribution's index. Canonical and empty
    // beads have no converter and empty text.
    if ( !myContributions.isEmpty() && !isCanonical )
    {
        IContribution aContribution = myContributions.get( 0 );
        Integer idx = aContribution.getIndex(); // converter select ID
        myConverter = ( this.bgModel.indexToConverterMap.get( idx ));
        try
        {
          textRepresentation = myConverter.contributionToNspireRichText( bgModel.getActivityModel(), aContribution.getValue() );
        }
        catch( final IActivityTypeConverter.InvalidContributionException e1 )
        {
          LOG.log( Level.SEVERE, "INVALID CONTRIBUTION EXCEPTION for contribution: "
                  + aContribution.getValue(), e1 );
          // A conversion failure leaves the bead drawable, with the text "error".
          textRepresentation = "error";
        }
    }
    else
    {
        textRepresentation = "";
        myConverter = null;
    }
  }

  /**
   * Placement is the top-left location for this bead.
   *
   * @param x upper-left x location
   * @param y upper-left y location
   * @param wid width
   * @param ht  height
   */
  public void setPlacement( final int x, final int y, final int wid, final int ht )
  {
    myX = x;
    myY = y;
    myWid = wid;
    myHt = ht;
    myRect = new Rectangle( myX, myY, myWid, myHt );
  }


  /**
   * Returns whether or not we have hit this thing.
   *
   * @param x
   * @param y
   * @return whether or not we have hit this thing
   */
  public boolean hitTest( final int x, final int y )
  {
    boolean retval = false;
    if ( myRect.contains( x, y ) )
    {
      retval = true;
    }
    return retval;
  }

  /**
   * Returns the text of this Bead followed by the names attached to its contributions.
   *
   * @param x
   * @param y
   * @return the name for the Bead we've hit
   */
  public String getNamedText( final int x, final int y )
  {
    StringBuffer rBuff = new StringBuffer( textRepresentation );
    final ListIterator<IContribution> it = myContributions.listIterator();
    if ( it.hasNext() )
    {
    	if (  myConverter == null ) {
        final IContribution anEntry = it.next();

        rBuff.append( "[" + anEntry.getParticipant().getDisplayableName() + "]" );
    	}
    }
    while ( it.hasNext() )
    {
      final IContribution anEntry = it.next();
      final IParticipant aParticipant = anEntry.getParticipant(); // get the active contributors
      rBuff.append( "\n" );
      rBuff.append( "[" + aParticipant.getDisplayableName() + "]" );

    }
    return rBuff.toString();
  }

  private Color[] myColorTriple;

  public void setColors( final Color[] myColors )
  {
    myColorTriple = myColors;
  }


  /**
   * Returns the index of the element in the list of contributions for this that the location lies within
   *
   * @param x the location to be tested
   * @return k: the index according to the list of contributions
   */
  public int getIndexForLocation ( final int x )
  {
    // Maps x to a contribution by dividing the bead into equal slices. With myWid 100 and 4
    // contributions, x - myX = 60 gives 60 / 25 = 2. For any x accepted by hitTest the result lies
    // in 0..size-1, since Rectangle.contains excludes the right edge. myContributions must not be
    // empty.
    int k = (int) ((double) (x - myX) / ((double) myWid / myContributions.size()));
    return k;
  }

  /**
   * Paint myself and my paint components. If we're not in selection mode, we just draw ourselves fully filled.
   * Otherwise, we draw ourselves as a collection of sub-elements.
   *
   * @param g the graphics context in which we are drawing
   */
  public void paintMe( final Graphics g )
  {
    final int numContrib = myContributions.size();
    int selectedElements = 0;
    int idx = 0;
    int[] selectRectangles = new int[numContrib];
    Iterator<IContribution> cIt = myContributions.iterator();
    while( cIt.hasNext() )
    {
      IContribution aContrib = cIt.next(); // for the appropriate color handling (selected or not).
      if ( bgModel.isSelected( aContrib.getId() ) )
      {
        selectedElements++;
        selectRectangles[ idx ] = 1;
      }
      else
      {
        selectRectangles[ idx ] = 0;
      }
      idx++;
    }
    // With no selected contribution, the bead is one solid bar. Otherwise it is split into one
    // slice per contribution, each coloured by its own selection state.
    if ( selectedElements == 0 )
    {
      // The colour array needs at least three entries.
      paintBar( g, myX, myY, myWid, myHt, myColorTriple[0], myColorTriple[1], myColorTriple[2]);
    }
    else
    {
      // The complicated thing. We need to know if the contribution is selected. Depending on that status,
      // we need to draw with selected or deselected Gradients.
      int elemWid = (myWid + (2*1)) / numContrib;
      // adding space to account for the borders of each piece
      Color[] myHighColorTriple = WholeBar.SELECTED_COLORS;
      for ( int i = 0; i < numContrib; i++ )
      {
        if ( selectRectangles[i] == 1 )
        {
          paintBar( g, myX + ( i * elemWid ), myY, elemWid - 2, myHt, myHighColorTriple[0], myHighColorTriple[1], myHighColorTriple[2]);
          // drawing selected
        }
        else
        {
          paintBar( g, myX + ( i * elemWid ), myY, elemWid - 2, myHt, myColorTriple[0], myColorTriple[1], myColorTriple[2]);
        }
      }
    }
  }

  /**
   * 
   * @param g Graphics A graphics context to use. Drawing is done on a copy of it.
   * @param x int The horizontal location of the left edge of the bar
   * @param y int The vertical location of the top edge of the bar
   * @param width int The width of the bar
   * @param height int The height of the bar
   * @param topColor Color The gradient color at the bottom edge
   * @param middleColor Color Not used
   * @param bottomColor Color The gradient color from 44% of the height upwards
   */
  public static void paintBar( final Graphics g, final int x, final int y, final int width, final int height, final Color topColor, final Color middleColor, final Color bottomColor )
  {
    // Draws on a copy, so the translation and antialiasing do not leak into the caller's Graphics.
    final Graphics2D g2 = (Graphics2D) g.create();
    g2.translate( x, y );

    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

    final RoundRectangle2D.Double outer = new RoundRectangle2D.Double( 0, 0, width, height, 4, 4 );
    // The gradient runs from topColor at the bottom edge to bottomColor at 44% of the height, and
    // stays bottomColor above that.
    final GradientPaint facePaint = new GradientPaint( new Point2D.Double( 10, height ), topColor, new Point2D.Double( 10, height *0.44 ), bottomColor );
    g2.setPaint( facePaint );
    g2.fill( outer );

    //fill in a shiny highlight in the upper portion of the bead
    final Rectangle2D.Double highlightRectangle = new Rectangle2D.Double( 1, 1, width - 2, ( height * 0.4 ) - 2 );
    final Color reflection = new Color( 255, 255, 255, 26 );
    g2.setPaint( reflection );
    g2.fill( highlightRectangle );
    g2.dispose();
  }



 }
