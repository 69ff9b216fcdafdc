/*
 * Draws the bar graph from a BarGraphModel and turns mouse input into changes on the activity
 * model. paintComponent rebuilds the list of WholeBar shapes on every paint, stacking the bars top
 * to bottom. The tooltip, click-selection, popup and hit-test methods all search that list, so
 * they reflect the layout of the last paint. Selection, hiding and correctness are written to the
 * activity model, not to BarGraphModel's own sets. Bead width is a static value shared by every
 * panel and reset on each paint from the fullest bin.
 */
package com.quaratro.bargraph;

import com.quaratro.JTIMenuItem;
import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashSet;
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
 * This is the base panel of the bar graph.
 */
public class BarGraphPanel extends JPanel implements MouseInputListener,
		Scrollable {
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = Logger.getLogger(BarGraphPanel.class
			.getName());
	private final BarGraphModel bgModel;

	private Font myFont;
	private static final int TOP_MARGIN = 10;
	private static final int SIDE_MARGIN = 15;

	private int barWid;
	private int barXStart;

	/**
	 * Replaced in the constructor by the model's bar screen share.
	 */
	private double barPercentage = .6;

	/**
	 * Bars laid out by the last paint, in drawing order; hit tests search this list.
	 */
	private Vector<WholeBar> myBars = new Vector<WholeBar>();
	/**
	 * Static, so a resize in one panel changes bead width for every panel.
	 */
	private static int beadWid = 25;

	private List<JComponent> standardPopupMenuItems;

	public static int getBeadWidth() {
		return beadWid;
	}

	public static void setBeadWidth(int beadWid) {
		BarGraphPanel.beadWid = beadWid;
	}

	/**
	 * Adds the current selection into the passed set itself, then writes the merged set back, so
	 * the caller's set is changed.
	 */
	private void selectThese(Set<IContributionId> toBeSelected) {
		Set<IContributionId> already = toBeSelected;

		for (IContributionId cid : bgModel.getActivityModel()
				.getSelectedContributionIds())
			already.add(cid);

		bgModel.getActivityModel().setSelectedContributionIds(already);
	}

	/**
	 * Builds the new selection as the current ids minus those given; ids not currently selected
	 * are ignored.
	 */
	private void deselectThese(Set<IContributionId> toBeDeselected) {
		// get currently selected
		Set<IContributionId> currentlySelected = new HashSet<IContributionId>();
		for (IContributionId cid : bgModel.getActivityModel()
				.getSelectedContributionIds()) {
			if (!toBeDeselected.contains(cid))
				currentlySelected.add(cid);
		}
		bgModel.getActivityModel().setSelectedContributionIds(
				currentlySelected);
	}

	private void deselectAll() {
		bgModel.getActivityModel().setSelectedContributionIds(
				new HashSet<IContributionId>());
	}

	private void hideThese(Set<IContributionId> cidsToHide) {
		for (IContributionId cid : cidsToHide)
			bgModel.getActivityModel().hideContributionId(cid);
	}
	
	/**
	 * The change is applied only when the activity model reports it allowed; otherwise nothing
	 * happens.
	 */
	private void setTheseCorrect(Set<IContributionId> toBeCorrect)
	{
		if (bgModel.getActivityModel().canAddCorrect(toBeCorrect))
			bgModel.getActivityModel().addCorrect(toBeCorrect);
	}
	
	private void removeTheseCorrect(Set<IContributionId> toBeInCorrect)
	{
		if (bgModel.getActivityModel().canRemoveCorrect(toBeInCorrect))
			bgModel.getActivityModel().removeCorrect(toBeInCorrect);
	}

	public BarGraphPanel(BarGraphModel barGraphModel, Font font) {
		super();
		myFont = font;
		this.bgModel = barGraphModel;
		barPercentage = bgModel.getBarScreenPercentage();
		initComponents();

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Must run before laying out bars, since it sets barWid and barXStart from the current width.
	 */
	public void checkThatBeadsFit() {
		if (barWid <= 0) {
		}
		// find the largest bar
		int largest = 0;
		for (ContributionBin bin : bgModel.getBins()) {
			int myWid = bin.getNumberOfContributions();
			if (myWid > largest) {
				largest = myWid;
			}
		}

		// With width 530 and a share of 0.6, barWid = (530 - 30) * 0.6 = 300 and barXStart = 530 -
		// 15 - 300 = 215, so bars are right-aligned.
		barWid = (int) ((getWidth() - 2 * SIDE_MARGIN) * barPercentage);
		barXStart = getWidth() - SIDE_MARGIN - barWid;

		// Divides by one more than the fullest bin's count: with 9 contributions the free space is
		// split in 10. With no bins, largest is 0 and the divisor is 1.
		int max = (barWid - BarGraphView.NUMBER_SPACER) / (largest + 1);

		setBeadWidth(max);
	}

	/**
	 * Needs a parent, whose height serves as the minimum so the panel fills the viewport.
	 */
	public void resizeMe(int size) {
		barWid = (int) ((size - 2 * SIDE_MARGIN) * barPercentage);
		barXStart = size - SIDE_MARGIN - barWid;

		int max = Math.max(this.getHeight(), this.getParent().getHeight());
		this.setSize(size, max);
		this.setPreferredSize(new Dimension(size, max));
	}

	public void setFont(Font font) {
		myFont = font;
	}

	private void initComponents() {
		setName(ProcessStrings.getString("bargraph.extension.panel.name")); // NOI18N

		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
	}

	/**
	 * Updates the tooltip before the selection, using the same click point.
	 */
	public void mouseClicked(final MouseEvent evt) {
		requestFocusInWindow(); // called to set focus when clicked,
								// so scrolling will work

		updateMyToolTip(evt.getX(), evt.getY());
		updateSelectionForClickAt(evt.getX(), evt.getY());
	}

	public void mouseEntered(final MouseEvent evt) {
		updateMyToolTip(evt.getX(), evt.getY());
	}

	public void mouseExited(MouseEvent evt) {
		// no one cares
	}

	/**
	 * The popup trigger is checked on both press and release because Swing platforms report it on
	 * different events.
	 */
	public void mousePressed(MouseEvent evt) {
		requestFocusInWindow(); // called to set focus when clicked,
								// so scrolling will work

		if (evt.isPopupTrigger()) {
			showPopupMenu(evt);
		} else {
			updateMyToolTip(evt.getX(), evt.getY());
		}
	}

	public void mouseReleased(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			showPopupMenu(evt);
		} else {
			updateMyToolTip(evt.getX(), evt.getY());
		}
	}

	public void mouseDragged(MouseEvent evt) {
		requestFocusInWindow(); // called to set focus when clicked,
								// so scrolling will work

		updateMyToolTip(evt.getX(), evt.getY());
	}

	public void mouseMoved(final MouseEvent evt) {
		updateMyToolTip(evt.getX(), evt.getY());
	}

	/**
	 * Renders the tooltip text as a math image at 20 points; an empty tip falls back to the plain
	 * Swing tooltip.
	 */
	public JToolTip createToolTip() {

		String contents = this.getToolTipText();
		if (contents == null || contents.length() == 0)
			return (super.createToolTip());

		int fontSize = 20;
		// if its math, this shows correctly
		Image imageTip = bgModel.getActivityModel().getMathRenderer()
				.renderMathString(contents, true, fontSize);
		CustomToolTip tip = new CustomToolTip(imageTip);
		tip.setComponent(BarGraphPanel.this);

		return tip;
	}

	/**
	 * A bead under the pointer gives a newline-separated list of the names behind it. A bar hit
	 * outside any bead gives the canonical text, if the bar has one. Anything else clears the
	 * tooltip.
	 */
	public void updateMyToolTip(int xPos, int yPos) {
		// first, we calculate which bar and which bead we are talking about
		// then we make list of the students names
		String newToolTip = null;

		for (int i = 0; i < myBars.size(); i++) {
			WholeBar current = (myBars.get(i));
			if (current.hitTest(xPos, yPos)) {
				for (Bead bead : current.getBeads()) {
					if (bead.hitTest(xPos, yPos)) {
						// I hit this bead
						String tip = "";

						// Collected in a set, so a participant with several contributions in the
						// bead is named once.
						Set<IParticipant> participants = new HashSet<IParticipant>();
						for (IContribution con : bead.getContributions())
							participants.add(con.getParticipant());

						for (IParticipant p : participants)
							tip += (p.getDisplayableName() + "\n");

						if (tip.endsWith("\n"))
							tip = tip.substring(0, tip.length() - 1);

						if (tip.length() == 0)
							newToolTip = null;
						else
							newToolTip = tip;
						setToolTipText(newToolTip);
						return;
					}
				}
				// didn't hit a bead but maybe the whole bar (the canonical
				// representation, like the answer bar)
				String canonicalRep = current.getBin()
						.getCanonicalRepresentation();
				if (canonicalRep != null) {
					String plainText = ProcessStrings
							.getString("bar.chart.stub.prefix")
							+ bgModel.getActivityModel().getMathRenderer()
									.getPlainText(canonicalRep);
					newToolTip = plainText;
				}
			}
		}
		this.setToolTipText(newToolTip);
	}

	/**
	 * A bead click toggles the whole bead. A click anywhere else clears the selection.
	 */
	public void updateSelectionForClickAt(int xPos, int yPos) {

		for (int i = 0; i < myBars.size(); i++) {
			WholeBar current = (myBars.get(i));
			if (current.hitTest(xPos, yPos)) {
				for (Bead bead : current.getBeads()) {
					if (bead.hitTest(xPos, yPos)) {
						// I hit this bead
						Set<IContributionId> selected = bgModel
								.getActivityModel()
								.getSelectedContributionIds();

						// The contribution under the click decides the direction: if it is already
						// selected, every id in the bead is deselected, otherwise they are all
						// added.
						int index = bead.getIndexForLocation(xPos);
						List<IContribution> comps = bead.getContributions();

						IContributionId firstCid = comps.get(index).getId();

						boolean oldValue = selected.contains(firstCid);

						// swap all
						Set<IContributionId> allTheseIds = new HashSet<IContributionId>();
						for (IContribution con : comps)
							allTheseIds.add(con.getId());

						if (oldValue)
							deselectThese(allTheseIds);
						else
							selectThese(allTheseIds);

						return;
					}
				}

				// if we get here its in the space, in the bar, but not in a
				// bead, so deselect all
				deselectAll();
			}
		}

		// hit no bead, so deselect everything
		deselectAll();
		return;
	}

	public Dimension getPreferredScrollableViewportSize() {
		// should just be one page big

		return (getParent().getSize());
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		return (5);
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		return (40);
	}

	/**
	 * Tracks the viewport width but not its height, so the panel scrolls vertically only.
	 */
	public boolean getScrollableTracksViewportWidth() {
		return (true);
	}

	public boolean getScrollableTracksViewportHeight() {
		return (false);
	}

	@Override
	public void paintComponent(Graphics g) {

		// Recomputes bar geometry first, since bead width and the bar position depend on the
		// current width.
		checkThatBeadsFit();

		Color c = g.getColor();
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());

		Font oldF = g.getFont();
		g.setFont(myFont);
		g.setColor(c);

		// compute bottom.
		int yPos = TOP_MARGIN;
		myBars.removeAllElements();
		if (bgModel.getNumberOfBars() > 0) {
			for (ContributionBin bin : bgModel.getBins()) {
				// Canonical bars are drawn even when empty; other bins need at least one showing
				// contribution.
				if (bin.isCanonical()
						|| bin.getShowingContributions().size() > 0) {
					WholeBar wb = new WholeBar(bgModel, bin, myFont);
					wb.setPlacement(barXStart, yPos, barWid);
					// paintMe returns the height it used, so each bar starts below the one before.
					yPos += wb.paintMe(g);
					myBars.add(wb);
				}
			}
		}

		// if the model activity says to, we show what's correct
		if (NspireJDK.isShowingCorrect()) {

			// get all the strings as those are the bars
			IActivityModel am = bgModel.getActivityModel();
			List<String> contribStrings = am.getCorrectContributionStrings();

			for (IContribution con : am.getContributions()) {
				// if there is an identical contribution, don't do a bar for it
				contribStrings.remove(con.getValue());
			}

			for (String cs : contribStrings) {
				// Strings starting with "choice(" are skipped; these are the logical form of a
				// choice, which already has its bar.
				if (!cs.startsWith("choice(")) {
					// choice start is for the logical form of a mcsr and we
					// have already found it. we just don't make a rep for it.
					IActivityTypeConverter act = NspireJDK
							.getActivityTypeConverterForContribution(cs);
					String rep;
					try {
						rep = act.contributionToNspireRichText(am, cs);
						if (rep != null) {

							// A throwaway canonical bin, rebuilt on every paint and never stored
							// in the model, so it stays out of the model's counts.
							ContributionBin bin = new ContributionBin(bgModel,
									99, 99, rep);
							bin.setCanonical(true);
							bin.setLogicalIdentifier(cs);
							WholeBar wb = new WholeBar(bgModel, bin, myFont);
							wb.setPlacement(barXStart, yPos, barWid);
							yPos += wb.paintMe(g);
							myBars.add(wb);
						}
					} catch (IActivityTypeConverter.InvalidContributionException e) {
						LOG.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
		}

		// The panel is at least as tall as its parent; it is resized only when the height has
		// actually changed.
		yPos = Math.max(yPos, getParent().getSize().height);
		// y pos is now bottom
		if (getSize().height != yPos) {
			setSize(getSize().width, yPos);
			setPreferredSize(getSize());
		}

		g.setFont(oldF);
	}

	// Code to show a popup
	public void showPopupMenu(MouseEvent e) {
		JPopupMenu menu = new JPopupMenu();
		for (JComponent m : standardPopupMenuItems)
			menu.add(m);

		if (getToolTipText() != null && !getToolTipText().equals("")) {
			menu.add(new JSeparator());

			final Set<IContributionId> contribIds = getCIDs(e.getX(), e.getY());

			IActivityModel am = bgModel.getActivityModel();

			// A bar's logical identifier found among the correct answers offers marking it
			// incorrect; any other identifier offers marking it correct.
			String category = getBarCategory(e.getX(), e.getY());
			boolean foundInCorrect = false;
			boolean foundInAnswers = false;
			
			if (category != null)
			{
				List<String> answers = am.getCorrectContributionStrings();
				if (answers.contains(category))
					foundInAnswers = true;
				else				
					foundInCorrect = true;
			}

			if (am.canAddCorrect(contribIds) || foundInCorrect) 
			{
				JTIMenuItem item = new JTIMenuItem(
						"bar.graph.mark.segment.correct");

				// The listener captures the ids and the mouse position when the menu is built; its
				// own ActionEvent parameter hides the MouseEvent inside actionPerformed.
				item.addActionListener(new ActionListener() {

					Set<IContributionId> contribs = contribIds;
					int x = e.getX();
					int y = e.getY();
					public void actionPerformed(ActionEvent e) {
						// An empty id set means no contribution was hit, as on an unanswered
						// correct-answer bar, so the bar's category is used instead.
						if (contribs.isEmpty())
						{
							// no contributions hit, last ditch attempt to decide on category
							setCategoryCorrect(x, y);
						}
						else
							setTheseCorrect(contribs);						
					}
				});
				menu.add(item);
			}

			if (am.canRemoveCorrect(contribIds) || foundInAnswers)
			{
					
				JTIMenuItem incorrect = new JTIMenuItem();
				incorrect.setText(ProcessStrings
						.getString("bar.graph.mark.segment.incorrect"));

				incorrect.addActionListener(new ActionListener() {

					Set<IContributionId> contribs = contribIds;
					int x = e.getX();
					int y = e.getY();
					public void actionPerformed(ActionEvent e) {
						if (contribs.isEmpty())
						{
							// no contributions hit, last ditch attempt to decide on category
							setCategoryIncorrect(x, y);
						}
						else
							removeTheseCorrect(contribs);					
					}
				});
				menu.add(incorrect);
			}

		}
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Collects the ids under a point from the first bar hit: either the hit bead's contributions
	 * or, outside any bead, every contribution in that bar's bin.
	 */
	protected Set<IContributionId> getCIDs(int x, int y) {
		Set<IContributionId> cIdSet = new HashSet<IContributionId>();

		for (WholeBar b : myBars) {
			if (b.hitTest(x, y)) {
				boolean hitWholeBar = true;
				for (Bead bead : b.getBeads()) {
					if (bead.hitTest(x, y)) {
						for (IContribution c : bead.getContributions()) {
							cIdSet.add(c.getId());
						}
						hitWholeBar = false;
						break;
					}
				}
				if (hitWholeBar) {
					for (IContribution c : b.getBin().getContributions()) {
						cIdSet.add(c.getId());
					}
					break;
				}
			}
		}

		return cIdSet;
	}

	/**
	 * Returns "minor" for a bead, "major" for a bar outside its beads, and null when nothing is
	 * hit.
	 */
	protected String hitWhat(int x, int y) {
		String toReturn = null;

		for (WholeBar b : myBars) {
			if (b.hitTest(x, y)) {
				toReturn = "major";
				for (Bead bead : b.getBeads()) {
					if (bead.hitTest(x, y)) {
						toReturn = "minor";
						break;
					}
				}
				break;
			}
		}

		return toReturn;
	}
	
	
    /**
     * When several bars contain the point, the last one in drawing order wins.
     */
    protected String getBarCategory(int x, int y)
    {
    	String category = null;
    	for (WholeBar b: myBars)
    	{
    		if (b.hitTest(x, y))
    			category = b.getBin().getLogicalIdentifier();
    	}
    	return category;     	
    }
    
    /**
     * Marks a category correct by adding a temporary teacher contribution with that text, marking
     * it correct if allowed, and then removing the teacher contribution again.
     */
    protected void setCategoryCorrect(int x, int y)
    {
    	String category = getBarCategory(x,y);
    	if (category != null)
    	{
    		IActivityModel am = bgModel.getActivityModel();
    		ITeacherContribution tcon = am.addTeacherContribution(category);
    		tcon.setSupportsCorrectness(true);
    		Set<IContributionId> cids = new HashSet<IContributionId>();
    		cids.add(tcon.getId());
    		if (am.canAddCorrect(cids))
    			am.addCorrect(cids);
    		am.removeTeacherContribution(tcon);
    	}
    }

	/**
	 * Mirrors setCategoryCorrect, removing correctness through a temporary teacher contribution.
	 */
	protected void setCategoryIncorrect(int x, int y) {
    	String category = getBarCategory(x,y);
    	if (category != null)
    	{
    		IActivityModel am = bgModel.getActivityModel();
    		ITeacherContribution tcon = am.addTeacherContribution(category);
    		tcon.setSupportsCorrectness(true);
    		Set<IContributionId> cids = new HashSet<IContributionId>();
    		cids.add(tcon.getId());
    		if (am.canRemoveCorrect(cids))
    			am.removeCorrect(cids);
    		am.removeTeacherContribution(tcon);
    	}		
	}

	public void setStandardPopupMenuItems(
			List<JComponent> itemsFromExtensionHandler) {
		standardPopupMenuItems = itemsFromExtensionHandler;
	}

}
