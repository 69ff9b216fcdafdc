package com.quaratro.bargraph;

import com.quaratro.MarkThisResponseCorrectOrIncorrectAction;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolTip;
import javax.swing.Scrollable;
import javax.swing.event.MouseInputListener;

/**
 * Panel that draws the bar graph of contributions, one bar per bin.
 */
public class BarGraphPanel extends JPanel implements MouseInputListener,  Scrollable
{
  /**
   * Panel-wide metrics and layout constants; the bar width and left edge below are recomputed from
   * the current panel width before every paint.
   */
  private static final long serialVersionUID = 1L;
  private static final Logger LOG = Logger.getLogger( BarGraphPanel.class.getName() );

  private final BarGraphModel bgModel;
  private Font myFont;

  private static final int TOP_MARGIN  = 10;
  private static final int SIDE_MARGIN = 15;

  // COMPUTED AND CHECKED DYNAMICALLY
  private int barWid;                      // width of whole bar
  private int barXStart;                   // x location for left edge bar

  /**
   * Share of the inner width given to the bars. The constructor replaces this default with the
   * model's value.
   */
  private double barPercentage = 0.60;

  private final Vector<WholeBar> myBars = new Vector<WholeBar>();

  /**
   * Static, so every panel shares one bead width, and the last one to paint decides it.
   */
  private static int beadWid = 25;

  public static int getBeadWidth()
  {
    return beadWid;
  }

  /**
   * Set the BeadWidth to k
   *
   * @param k
   */
  public static void setBeadWidth( final int k )
  {
    beadWid = k;
  }


  /**
   * Mark all of the indicated group as selected (highlighted)
   *
   * @param theseSet the contributions to mark as selected
   */
  private final void selectThese( final Set<IContributionId> theseSet )
  {
    // This is the caller's set itself, not a copy. It is extended with the current selection and
    // then handed to the model.
    Set<IContributionId> selCopy = theseSet;

    // We need to add those currently selected to the set, so they stay selected...
    Set<IContributionId> cSet = bgModel.getActivityModel().getSelectedContributionIds();
    Iterator<IContributionId> it = cSet.iterator();
    while( it.hasNext() )
    {
      selCopy.add( it.next() );
    }

    bgModel.getActivityModel().setSelectedContributionIds( selCopy );
  }


  /**
   * Removes the indicated set from the currently selected set, so that these contributions are no longer selected.
   *
   * @param theseSet
   */
  private void deselectThese( final Set<IContributionId> theseSet )
  {
    // Builds a fresh set that keeps every selected ID not in theseSet. The model's set is only
    // read.
    Set<IContributionId> selSet = new HashSet<IContributionId>();
    Set<IContributionId> cSet = bgModel.getActivityModel().getSelectedContributionIds();
    Iterator<IContributionId> it = cSet.iterator();
    while( it.hasNext() )
    {
      IContributionId element = it.next();
      if ( !theseSet.contains( element ))
        selSet.add(element);
    }
    bgModel.getActivityModel().setSelectedContributionIds( selSet );
  }


  /**
   * Deselect all elements
   */
  private void deselectAll()
  {
    bgModel.getActivityModel().setSelectedContributionIds( new HashSet<IContributionId>());
  }

  public BarGraphPanel(final BarGraphModel bgModel, final Font myFont)
  {
    // initialize gui related stuff
    this.myFont = myFont;

    // initialize the data model related stuff
    this.bgModel = bgModel;
    barPercentage = this.bgModel.getBarScreenPercentage();
    initComponents();
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  /**
   * Recomputes bar geometry from the current width and sizes beads so the fullest bin fits. With
   * width 400: (400 - 30) * 0.6 = 222 wide, starting at 400 - 15 - 222 = 163, so bars end
   * SIDE_MARGIN from the right edge. The +1 leaves one spare bead slot and keeps the divisor at
   * least 1 when no bin has contributions.
   */
  public void checkThatBeadsFit()
  {
    int maxContribs = 0;

    for ( Iterator<ContributionBin> biter = bgModel.getBins().iterator(); biter.hasNext();)
    {
      ContributionBin myBin = biter.next();
      int contribs = myBin.getNumberOfContributions();
      if ( contribs > maxContribs )
      {
        maxContribs = contribs;
      }
    }
    barWid = (int) ( ( getWidth()-(2*SIDE_MARGIN) ) * barPercentage );
    barXStart = (getWidth()-SIDE_MARGIN)  - barWid;
    
    setBeadWidth((barWid - BarGraphView.NUMBER_SPACER)/ (maxContribs + 1));
  }

  public void resizeMe(int width)
  {
    // Compute where we are and how wide. Then set our size and preferred size accordingly...
    barWid = (int) ((width - (2 * SIDE_MARGIN)) * barPercentage);
    barXStart = (width - SIDE_MARGIN) - barWid;
    // The parent must already exist. Height never drops below the parent's, so the viewport is
    // always filled.
    int maxHT = Math.max(getHeight(), getParent().getHeight());
    setSize(width, maxHT);
    setPreferredSize(new Dimension(width, maxHT));
  }

  /**
   * Only stores the font used for painting bars. Component.setFont is not called, so the
   * component's own font property is unchanged.
   */
  @Override
  public void setFont(final Font myFont)
  {
    this.myFont = myFont;
  }

  private void initComponents()
  {
    setName(ProcessStrings.getString("bargraph.extension.panel.name"));
    setBackground(Color.WHITE);
    setForeground(Color.BLACK);
  }

  //------------------------------------------------------------
  // Mouse listener and motion listener methods

  /*
   * (non-Javadoc)
   *
   * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */

  public void mouseClicked( final MouseEvent e )
  {
    // Tooltip and selection are both derived from myBars, which holds the bars of the most recent
    // paint.
    requestFocusInWindow();
    updateMyToolTip( e.getX(), e.getY() );
    updateSelectionForClickAt( e.getX(), e.getY() );
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
   */

  public void mouseEntered( final MouseEvent e )
  {
    updateMyToolTip( e.getX(), e.getY() );
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
   */

  public void mouseExited( final MouseEvent e )
  {}

  /**
   * @param e
   *          the mouse event
   */

  public void mousePressed( final MouseEvent e )
  {
    // if the mouse trigger for a popup is pressed, show the popup
    requestFocusInWindow();

    // Both press and release check isPopupTrigger, because platforms differ on which of the two
    // events triggers a popup.
    if ( e.isPopupTrigger() )
    {
      showPopupMenu(e);
    }
    else
    {
      updateMyToolTip(e.getX(), e.getY());
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
   */

  public void mouseReleased( final MouseEvent e )
  {
    // if the mouse trigger for a popup is released, show the popup
    if ( e.isPopupTrigger() )
    {
      showPopupMenu( e );
    }
    else
    {
      updateMyToolTip( e.getX(), e.getY() );
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
   */

  public void mouseDragged( final MouseEvent e )
  {
    requestFocusInWindow();
    updateMyToolTip( e.getX(), e.getY() );
  }

  /*
   * (non-Javadoc)
   *
   * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
   */

  public void mouseMoved( final MouseEvent e )
  {
    updateMyToolTip( e.getX(), e.getY() );
  }

  @Override
  public JToolTip createToolTip()
  {
    String s = getToolTipText();
    // An empty tooltip falls back to the standard Swing tooltip. Other text is rendered by the
    // model's math renderer into an image.
    if ( s == null || s.length() == 0 )
    {
      return super.createToolTip();
    }
    else
    {
      // Render the tool-tip text as math into an image
      Image image = bgModel.getActivityModel().getMathRenderer().renderMathString( s, true, 20 );
      CustomToolTip tip = new CustomToolTip( image );
      tip.setComponent( this );
      return tip;
    }

  }

  /**
   * Sets the tooltip for a point. Over a bead it lists the distinct contributors, one per line.
   * Over a bar but no bead it shows the prefix plus the plain text of the bin's canonical
   * representation. Anywhere else it is null, which clears the tooltip. If several bars were hit,
   * the last one wins.
   */
  public void updateMyToolTip( final int x, final int y )
  {
    String s = null;
    for ( int i = 0; i < myBars.size(); i++ )
    {
      WholeBar aBar = myBars.get( i );
      if ( aBar.hitTest( x, y ) )
      {
        Iterator<Bead> it = aBar.getBeads().iterator();
        Bead aBead = null;
        while ( it.hasNext() )
        {
          aBead = it.next();
          if ( aBead.hitTest( x, y ) )
          {
            // So we need to set our tool-tip to be the list of who contributed to this bead.
            String owners = "";

            // get the set of participants, without repetitions...
            HashSet<IParticipant> prtIds = new HashSet<IParticipant>();
            List<IContribution> l = aBead.getContributions();
            Iterator<IContribution> it2 = l.iterator();
            while ( it2.hasNext() )
            {
              IContribution anEntry = it2.next();
              prtIds.add( anEntry.getParticipant() );
            }

            Iterator<IParticipant> it3 = prtIds.iterator();
            while ( it3.hasNext() )
            {
              IParticipant anId = it3.next();
              owners = owners + anId.getDisplayableName() +  "\n";
            }
            // Drops the trailing newline after the last name.
            if ( owners.endsWith( "\n" ) )
            {
              owners = owners.substring( 0, owners.length()-1 );
            }
            // Null rather than empty, so no empty tooltip is shown for a bead without
            // participants.
            if ( owners.length() == 0 )
            {
              owners = null;
            }
            setToolTipText( owners );
            return;
          }
        }
        ContributionBin myBin = aBar.getBin();
        String canonString = myBin.getCanonicalRepresentation();
        if ( canonString != null )
        {
          s = (ProcessStrings.getString( "bar.chart.stub.prefix" ))
                  + bgModel.getActivityModel().getMathRenderer().getPlainText( canonString ) + "";
        }
      }
    }
    setToolTipText( s );
  }

  /**
   * Toggles the selection of the responses in the clicked bead: they are deselected if the clicked response was
   * already selected, otherwise they are added to the selection. A click outside any bead clears the selection.
   *
   * @param x
   * @param y
   */
  public void updateSelectionForClickAt( final int x, final int y )
  {
    for ( int i = 0; i < myBars.size(); i++ )
    {
      WholeBar aBar = myBars.get( i );
      if ( aBar.hitTest( x, y ) )
      {
        Iterator<Bead> it = aBar.getBeads().iterator();
        Bead aBead = null;
        while ( it.hasNext() )
        {
          aBead = it.next();
          if ( aBead.hitTest( x, y ) )
          {
            // If what we were on was selected, we need to unselect the thing.  Otherwise, we should select it.
            // This means determining a set of element Ids for the items in the Bead.
            Set<IContributionId> previouslySelected = bgModel.getActivityModel().getSelectedContributionIds();

            // Only the response under the pointer decides whether the whole bead toggles off or
            // on. The other IDs in the bead follow it.
            int idx = aBead.getIndexForLocation( x );
            List<IContribution> beadList = aBead.getContributions();
            IContributionId cID = beadList.get( idx ).getId();
            boolean needsDeselect = previouslySelected.contains( cID );

            // Loop through all of the contributions of the bead to get the full set of IDs...
            HashSet<IContributionId> tmpSet = new HashSet<IContributionId>();
            Iterator<IContribution> itr = beadList.iterator();
            while ( itr.hasNext() )
            {
              IContribution aContribution = itr.next();
              IContributionId aNum = aContribution.getId();
              tmpSet.add( aNum );
            }
            if ( needsDeselect )
            {
              deselectThese( tmpSet );
            }
            else
            {
              selectThese( tmpSet );
            }
            // No need to scan any more at this point...
            return;
          }
        }
        // We didn't find a bead, but we did find a bar. That means deselect.
        deselectAll();
      }
    }
    // Also reached after a bar-without-bead hit, so the selection ends up cleared in both cases.
    deselectAll();
  }

  // Scrollable interface
  

  /**
   * @return the preferredSize of the viewport for this bar-graph
   */

  public Dimension getPreferredScrollableViewportSize()
  {
    // The preferred viewport size is whatever size the parent currently has.
    return getParent().getSize();
  }

  /**
   * @return 5
   */

  public int getScrollableUnitIncrement(
          final Rectangle visibleRect,
          final int orientation,
          final int direction)
  {
    return 5;
  }

  /**
   * @return 40
   */

  public int getScrollableBlockIncrement(
          final Rectangle visibleRect,
          final int orientation,
          final int direction)
  {
    return 40;
  }

  /**
   * @return true
   */

  public boolean getScrollableTracksViewportWidth()
  {
    // Width follows the viewport, so bars are laid out to the visible width. Height does not, so
    // tall charts scroll vertically.
    return true;
  }

  /**
   * @return false
   */

  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }

  /**
   * Paints the bars for the bins, followed by bars for the correct responses that nobody has contributed yet (when
   * correct responses are shown), and grows the panel to fit.
   *
   * @param g the Graphics Context to use. We get the font and color to be used from the context.
   */

  @Override
  public void paintComponent( final Graphics g )
  {
    // Must run first, so that barWid, barXStart and the bead width are current before any bar is
    // placed.
    checkThatBeadsFit();
    Color prevColor = g.getColor();
    g.setColor( Color.white );
    g.fillRect( 0, 0, getWidth(), getHeight() );
    Font prevFont = g.getFont();
    g.setFont( myFont );
    g.setColor( prevColor );

    int highestHeight = TOP_MARGIN;
    // Bars are rebuilt on every paint. Hit tests between paints see this layout.
    myBars.clear();
    if ( bgModel.getNumberOfBars() > 0 )
    {
      // Get the list of contributions and create the bar chart...
      for ( Iterator<ContributionBin> biter = bgModel.getBins().iterator(); biter.hasNext();)
      {
        ContributionBin myBin = biter.next();
        // Non-canonical bins with no showing contributions get no bar. Canonical bins are drawn
        // even when empty.
        if ( !myBin.isCanonical() && ( myBin.getShowingContributions().size() <= 0 ))
        {
          // We don't want to show any non-canonical bar that doesn't have any contributions...
          continue;
        }
        WholeBar myBar = new WholeBar( bgModel, myBin, myFont );
        myBar.setPlacement( barXStart, highestHeight, barWid );
        highestHeight = highestHeight + myBar.paintMe( g );
        myBars.add( myBar );
      }
    }
    // Correct responses nobody has contributed yet are drawn after the bins as extra canonical
    // bars.
    if ( NspireJDK.isShowingCorrect() )
    {
      IActivityModel aModel = bgModel.getActivityModel();
      List<String> sList = aModel.getCorrectContributionStrings();
      // drop the correct responses that have already been contributed
      Set<IContribution> lContribs = aModel.getContributions();
      Iterator<IContribution> it4 = lContribs.iterator();
      while ( it4.hasNext() )
      {
        // For each current contribution, clear out the equivalent entry from the sList...
        final IContribution anEntry = it4.next();
        // List.remove(Object) drops one matching entry per contribution, so a response contributed
        // n times removes up to n equal entries.
        sList.remove( anEntry.getValue() );
      }

      Iterator<String> it2 = sList.iterator();
      while ( it2.hasNext() )
      {
        final String anElement = it2.next();
        // "choice(" responses are not drawn as bars
        if ( !anElement.startsWith( "choice(" ))
        {
          final IActivityTypeConverter anInstance = NspireJDK.getActivityTypeConverterForContribution( anElement );
          try
          {
            final String displayString = anInstance.contributionToNspireRichText( aModel, anElement );
            if ( null != displayString )
            {
              ContributionBin cb = new ContributionBin( bgModel, 99, 99, displayString );
              cb.setCanonical( true );
              cb.setLogicalIdentifier( anElement );
              WholeBar myBar = new WholeBar( bgModel, cb, myFont );
              myBar.setPlacement( barXStart, highestHeight, barWid );
              highestHeight = highestHeight + myBar.paintMe( g );
              myBars.add( myBar );
            }
          }
          catch ( final IActivityTypeConverter.InvalidContributionException e )
          {
            // A response that cannot be converted is logged and gets no bar. The rest are still
            // drawn.
            LOG.log( Level.SEVERE, e.getMessage(), e );
          }
        }
      }
    }
    // The panel is at least as tall as its parent and grows to fit all bars. Size is only reset
    // when it changes, so a steady layout is not touched on every paint.
    highestHeight = Math.max( highestHeight, getParent().getSize().height );
    if ( getSize().height != highestHeight )
    {
      setSize( getSize().width, highestHeight );
      setPreferredSize( getSize() );
    }
    g.setFont( prevFont );
  }

  /**
   * Must be set through setStandardPopupMenuItems before the first popup. showPopupMenu iterates
   * it without a null check.
   */
  private List<JComponent> standardPopupMenuItems; // this list is injected by the bar chart.


  /**
   * Show the popup menu. It contains the following options:
   * -- the standard bar chart items
   * -- mark as correct/incorrect if permitted
   *
   * @param mouseEvent the click that caused the popup in the first place.
   */
  public void showPopupMenu( final MouseEvent mouseEvent )
  {

    // show popup
    JPopupMenu popMenu = new JPopupMenu();
    // first add the standard bar chart actions
    Iterator<JComponent> it = standardPopupMenuItems.iterator();
    while( it.hasNext())
    {
        popMenu.add( it.next() );
    }

    // Mark actions are offered only when the tooltip is non-empty, that is, when the pointer was
    // last seen over a bar or bead.
    if (( this.getToolTipText() != null ) && ( !this.getToolTipText().equals( "" )))
    {
      popMenu.add( new JSeparator());
      // add Mark as correct/incorrect if available
      Set< IContributionId> cids = getCIDs( mouseEvent.getX(), mouseEvent.getY() );
      IActivityModel aModel = this.bgModel.getActivityModel();
      String s1 = getBarCategory( mouseEvent.getX(), mouseEvent.getY() );
      boolean isCanonical = false;
      boolean isStudent = false;
      if ( s1 != null )
      {
        // The bar's logical identifier decides which action is offered. If it is among the correct
        // strings, "incorrect" is offered. If not, "correct" is offered, in addition to what
        // canAddCorrect/canRemoveCorrect allow.
        if (( aModel.getCorrectContributionStrings().contains( s1 ))) {
          isCanonical = true;
        } else {
          isStudent = true;
        }
      }
      String resp = getBarCategory( mouseEvent.getX(), mouseEvent.getY() );
      boolean okToAdd = aModel.canAddCorrect( cids );
      if (( okToAdd ) || ( isStudent ))
      {
        MarkThisResponseCorrectOrIncorrectAction cAction = new MarkThisResponseCorrectOrIncorrectAction( aModel, "correct" );
        cAction.setResponse( resp );
        cAction.setContributionIds( cids );
        popMenu.add( GuiUtils.createMenuItem( cAction ) );
      }


      if ( aModel.canRemoveCorrect( cids ) || ( isCanonical ))
      {
        MarkThisResponseCorrectOrIncorrectAction xAction = new MarkThisResponseCorrectOrIncorrectAction( aModel, "incorrect" );
        xAction.setResponse( resp );
        xAction.setContributionIds( cids );
        popMenu.add( GuiUtils.createMenuItem( xAction ) );
      }
    }

    popMenu.show( mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY() );
  }



  /**
   * Returns the IDs of the hit bead, or of every contribution in the bin when the bar is hit
   * outside any bead. Returns an empty set when nothing is hit.
   */
  protected Set<IContributionId> getCIDs( final int  x, final int y )
  {
    Set<IContributionId> rSet = new HashSet<IContributionId>();
    Iterator<WholeBar> bit = myBars.iterator();
    while( bit.hasNext() )
    {
      WholeBar barItem = bit.next();
      if ( barItem.hitTest( x, y ))
      {
          boolean fullBar = true;
          Iterator<Bead> bid = barItem.getBeads().iterator();
          while ( bid.hasNext() )
          {
            Bead theBead = bid.next();
            if ( theBead.hitTest(x,y ))
            {
              fullBar = false;
              Iterator<IContribution> cIT = theBead.getContributions().iterator();
              while ( cIT.hasNext() )
              {
                rSet.add( cIT.next().getId() );
              }
              break;
            }
          }
          if ( fullBar )
          {
              ContributionBin cBin = barItem.getBin();
              Iterator<IContribution> cIT = cBin.getContributions().iterator();
              while ( cIT.hasNext() )
              {
                  rSet.add( cIT.next().getId() );
              }
              return rSet;
          }
      }
    }
    return rSet;
  }

  /**
   * Possible returned values:
   * null -- no tool tip
   * "major" -- the highest level tool tip
   * "minor" -- a bead was hit
   *
   * @param x
   * @param y
   * @return
   */
  protected String hitWhat( final int x, final int y )
  {
    String val = null;
    Iterator<WholeBar> bit = myBars.iterator();
    while( bit.hasNext() )
    {
      WholeBar barItem = bit.next();
      if ( barItem.hitTest( x, y ))
      {
          val = "major";
          Iterator<Bead> bid = barItem.getBeads().iterator();
          while ( bid.hasNext() )
          {
            Bead theBead = bid.next();
            if ( theBead.hitTest(x,y ))
            {
              val = "minor";
              return val;
            }
          }
    	  return val;
      }
    }
    return val;
  }


  /**
   * Returns either null (no hit) or the logical identifier for the bar.
   *
   * @param x
   * @param y
   * @return
   */
  protected String getBarCategory( final int x, final int y )
  {
    String barRep = null;
    Iterator<WholeBar> bit = myBars.iterator();
    while( bit.hasNext() )
    {
      WholeBar barItem = bit.next();
      if ( barItem.hitTest( x, y ))
      {
        ContributionBin cBin = barItem.getBin();
        barRep = cBin.getLogicalIdentifier();
      }
    }
    return barRep;
  }

  public void setStandardPopupMenuItems(List<JComponent> standardPopupMenuItems) {
    this.standardPopupMenuItems = standardPopupMenuItems;
  }
  
}
