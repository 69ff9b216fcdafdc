package com.quaratro.bargraph;

import com.quaratro.utils.ColorTools;
import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.StandardColor;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IContribution;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WholeBar implements ImageObserver {
    private static final Logger LOG = Logger.getLogger(WholeBar.class.getName());

    /**
     * The three entries are passed in order as paintBar's three colour arguments; the first two
     * are the same bottom colour.
     */
    public static final Color[] DEFAULT_COLORS = {
            StandardColor.DATA1_BOTTOM.getColor(),
            StandardColor.DATA1_BOTTOM.getColor(),
            StandardColor.DATA1_TOP.getColor()};
    public static final Color[] CORRECT_COLORS = {
            StandardColor.CORRECT_BOTTOM.getColor(),
            StandardColor.CORRECT_BOTTOM.getColor(),
            StandardColor.CORRECT_TOP.getColor()};
    public static final Color[] SELECTED_COLORS = {
            StandardColor.SELECTED_BOTTOM.getColor(),
            StandardColor.SELECTED_BOTTOM.getColor(),
            StandardColor.SELECTED_TOP.getColor()};

    public ContributionBin getBin() {
                return myBin;
            }

    public Vector<Bead> getBeads() {
                return myBeads;
            }

    //We try to only draw each label once if it's a dupe.  This will never clear unless you tell it to.
    private static Map<String, Image> representativeCache = new HashMap<String, Image>();

    /**
     * font used for the count drawn next to the bar.
     */
    private final Font myFont;
    private final int mathRenderFontSize = 20;


    private final ContributionBin myBin;
    private final Vector<Bead> myBeads = new Vector<Bead>();

    //Tooltip text with and without participant names.
    private String myBaseTooltipWithNames = "";
    private String myBaseTooltipWithoutNames = "";

    private String representativeString;

    private Image representativeLabel;

    /**
     * Left edge of the bar; the label is drawn to its left.
     */
    private int myX;
    private int myY;
    private int myWid;
    private int myHt;
    private Rectangle myRect;

    private final BarGraphModel bgModel;
    private IActivityTypeConverter atConverter = null;

    /**
     * Clears the label cache shared by every bar; nothing else removes entries.
     */
    public static void releaseCache() {
        representativeCache.clear();
    }

    public WholeBar(final BarGraphModel theBgModel, final ContributionBin bin, final Font font) {
        bgModel = theBgModel;
        myBin = bin;
        myFont = font;
    }

    private void setupRepresentative() {
        if (myBin.isCanonical()) {
            representativeString = myBin.getCanonicalRepresentation();
        } else {
            // Get a contribution that's representative of this bin.
            final IContribution representative = myBin.getRepresentative();
            if (null == representative) {
                representativeString = "";
            } else {

                atConverter = bgModel.indexToConverterMap.get(representative.getIndex());
                try {
                    representativeString = atConverter.contributionToNspireRichText(bgModel.getActivityModel(), representative.getValue());
                } catch (IActivityTypeConverter.InvalidContributionException e) {
                    LOG.log(Level.SEVERE, "INVALID CONTRIBUTION EXEPTION for contribution: " + representative.getValue(), e);
                    representativeString = "";
                }
            }
        }

        // The cache is static and keyed only by the string. An image rendered for one bar's width
        // is reused by every bar with the same text until releaseCache.
        representativeLabel = representativeCache.get(representativeString);

        if (representativeLabel == null) {

            // Width budget for the label left of the bar is a 5-pixel gap plus 10 more, e.g. myX
            // 120 leaves 105 pixels. setPlacement must run first, since myX is read here.
            final int tooltipWidth = myX - 5 - 10;
            IMathRenderer renderer = bgModel.getActivityModel().getMathRenderer();
            Dimension labelSize = renderer.getRenderSize(representativeString, true, mathRenderFontSize, tooltipWidth, IMathRenderer.Justification.RIGHT);

            representativeLabel = renderer.renderMathString(representativeString, true, mathRenderFontSize, labelSize.width, labelSize.height, IMathRenderer.Justification.RIGHT);

            representativeCache.put(representativeString, representativeLabel);
        }

    }

    public void setPlacement(final int x, final int y, final int wid) {
        myX = x;
        myY = y;
        myWid = wid;
        myHt = BarGraphView.BARHEIGHT;
        myRect = new Rectangle(myX, myY, myWid, myHt);
    }

    private void setupBeads() {
        myBeads.clear();

        // Break the bar into beads, one per run of contributions with
        // equal values.

        Vector<IContribution> sc = myBin.getShowingContributions();

        if (sc.size() > 0) {
            IContribution ic = sc.get(0);
            String cvalue = ic.getValue();
            int beadStart = 0;
            int numBeads = 0;

            // Default bead color
            Color[] colors = DEFAULT_COLORS;

            if(NspireJDK.isShowingCorrect()){
                if(bgModel.getActivityModel().isCorrect(ic.getId())){
                    // Correct bead color
                    colors = CORRECT_COLORS;
                }
            }

            // A bead is a run of adjacent contributions with equal values, so equal values that
            // are not adjacent in the showing list form separate beads. Each bead takes its
            // colours from its first contribution.
            for (int i = 1; i < sc.size(); i++) {
                ic = sc.get(i);
                final String vali = ic.getValue();
                if (!(vali.equals(cvalue))) {
                    final Bead bead = new Bead(bgModel, sc.subList(beadStart, i),colors, myBin.isCanonical());
                    // Every bead but the last is 2 pixels narrower than its share, leaving a gap.
                    // With bead width 10 and values A, A, B, the first bead is 18 wide at myX and
                    // the second 10 wide at myX + 20.
                    bead.setPlacement(myX + (beadStart * BarGraphPanel.getBeadWidth()), myY, (i - beadStart) * BarGraphPanel.getBeadWidth() - 2, myHt);
                    myBeads.add(bead);
                    beadStart = i;
                    numBeads++;

                    // Default bead color
                    colors = DEFAULT_COLORS;

                    if(NspireJDK.isShowingCorrect()){
                        if(bgModel.getActivityModel().isCorrect(ic.getId())){
                            // Correct bead color
                            colors = CORRECT_COLORS;
                        }
                    }

                    cvalue = vali;
                }
            }
            // One last bead
            final Bead bead = new Bead(bgModel, sc.subList(beadStart, sc.size()),colors, myBin.isCanonical());
            bead.setPlacement(myX + (beadStart * BarGraphPanel.getBeadWidth()), myY, (sc.size() - beadStart) * BarGraphPanel.getBeadWidth(), myHt);
            myBeads.add(bead);

        }
    }

    /**
     * This makes the data from the ContributionBins useful, when displaying tooltips.
     */
    public void updateNamedToolTip() {
        myBaseTooltipWithNames = representativeString;
        myBaseTooltipWithoutNames = myBaseTooltipWithNames;

        if (myBaseTooltipWithNames != null) {
            // Values with this tag get no per-contribution lines; both tooltips stay equal to the
            // representative string.
            if (!myBaseTooltipWithNames.contains("<r2dtotree>")) {
            Vector<IContribution> sc = myBin.getShowingContributions();

            // Figure out whose responses these are, and make a big tooltip.

            if (myBin.isCanonical()) {
                for(int i = 0; i < sc.size(); i++){
                    myBaseTooltipWithNames = myBaseTooltipWithNames + "\n[" + sc.get(i).getParticipant().getDisplayableName() + "]";
                }
            }
            else {
                // A contribution that fails to convert still adds a line, with an empty value and
                // the participant's name. In the canonical branch only names are added, so the
                // tooltip without names stays the representative string.
                for (int j = 0; j < sc.size(); j++) {
                    // this is really a history buffer
                    StringBuffer pBuffer = new StringBuffer("");
                    try {
                        pBuffer.append(atConverter.contributionToNspireRichText(bgModel.getActivityModel(), sc.get(j).getValue()));
                    } catch (IActivityTypeConverter.InvalidContributionException e) {
                        LOG.log(Level.SEVERE, "INVALID CONTRIBUTION EXEPTION for contribution: " + sc.get(j).getValue(), e);
                    }

                    myBaseTooltipWithNames = myBaseTooltipWithNames + "\n" + pBuffer.toString() + " [" + sc.get(j).getParticipant().getDisplayableName() + "]";
                    myBaseTooltipWithoutNames = myBaseTooltipWithoutNames + "\n" + pBuffer.toString();
                }
            }
            }
        }
    }

    /**
     * negotiate the placement for labels.
     */
    public int paintMe(final Graphics g) {
        // This gets your beads into a nice home
        setupBeads();
            // Gets your representative and its tooltip.
        setupRepresentative();

        // Must follow setupRepresentative, which sets representativeString and the converter used
        // for the per-contribution lines.
        updateNamedToolTip();

        // Fill in the beads
        if (myBeads.size() == 0) {
            // It's probably a tier selected bar which doesn't show identical
            // contributions
            java.util.List correctContributions = bgModel.getActivityModel().getCorrectContributionStrings();
            // With no showing contributions, a 4-pixel stub is drawn. It gets the correct colours
            // only when the bin's logical identifier is among the correct contribution strings.
            if (NspireJDK.isShowingCorrect() && correctContributions.contains(myBin.getLogicalIdentifier())) {
                Bead.paintBar(g, myX, myY, 4, myHt, CORRECT_COLORS[0], CORRECT_COLORS[1], CORRECT_COLORS[2]);
            }
            else {
                Bead.paintBar(g, myX, myY, 4, myHt, DEFAULT_COLORS[0], DEFAULT_COLORS[1], DEFAULT_COLORS[2]);
            }
        } else {
            // Draw the good beads
            final Enumeration e = myBeads.elements();
            while (e.hasMoreElements()) {
                Bead b = (Bead) e.nextElement();
                b.paintMe(g);
            }
        }
        String baseTextRepresentation1 = "";


        /** These next few lines have nothing to do with creating the label.
        That's done inside setupRepresentative.  Given that, we're going to
        seriously reconsider this, both what it is, and:
        1. What makes it the cached value.
        2. What makes it what we draw.
         (one's a string, one's an image)
        */
        if (myBin.isCanonical()) {
            baseTextRepresentation1 = myBin.getCanonicalRepresentation();
        } else {
            final IContribution representative = myBin.getRepresentative();
            if (representative != null) {
                String validForExportRep = null;
                try {
                    validForExportRep = atConverter.contributionToNspireRichText(bgModel.getActivityModel(), representative.getValue());
                } catch (IActivityTypeConverter.InvalidContributionException e) {
                    LOG.log(Level.SEVERE, "INVALID CONTRIBUTION EXCEPTION for contribution: " + representative.getValue(), e);
                }

                //Sanitize the output
                if (validForExportRep == null || validForExportRep.length() == 0) {
                    baseTextRepresentation1 = "came back empty";
                } else {
                    baseTextRepresentation1 = validForExportRep + ' ';
                }
            } else {
                baseTextRepresentation1 = "";
            }
        }

        // Draw the representative
        if (representativeLabel != null) {
            final BufferedImage barImage = ColorTools.getBufferedImageFromImage(representativeLabel, false);

            // If it's potentially taller than the bar, then straddle it
            int draw_y = myY;
            // A label less than 5 pixels taller than the bar is moved down by (myHt - height + 7)
            // / 2, e.g. bar 20 and label 16 gives 5. Taller labels are drawn from the bar's top.
            if ((barImage.getHeight() - 5) < myHt) {
                draw_y += (myHt - barImage.getHeight() + 7) / 2;
            }
            // The label ends 5 pixels left of the bar.
            g.drawImage(barImage, myX - 5 - barImage.getWidth(),
                    draw_y, this);
        }
        // Draw number of samples
        final int numSamples = myBin.getShowingContributions().size();
        final Font oldfont = g.getFont();
        g.setFont(myFont);
        // The count sits 10 pixels past the bar's end, where the bar is one bead width per showing
        // contribution. Its baseline is at three fifths of the bar height.
        g.drawString(String.valueOf(numSamples), myX + (numSamples * BarGraphPanel.getBeadWidth()) + 10, myY + 1 + (3 * myHt) / 5);
        g.setFont(oldfont);

        // Row height for the caller's layout. getHeight returns -1 while the height is unknown,
        // and max then falls back to the bar height.
        return Math.max(representativeLabel == null ? 0 : representativeLabel.getHeight(this), myHt) + BarGraphView.BAR_BUFFER;
    }

    public boolean imageUpdate(final Image img, final int flags,
                               final int x, final int y, final int w, final int h) {

        // Returning false tells AWT this observer wants no further updates for the image.
        return false;
    }

    public boolean hitTest(final int x, final int y) {
        boolean hit = false;
        // An empty bin has no bar to hit, so only a band from 20 pixels left to 30 pixels right of
        // myX, within the bar's vertical extent, counts. myRect is set by setPlacement, which must
        // run first.
        if (myBin.getContributions().isEmpty()) {
            // only show tooltips for empty bars if x is close to text on
            // the left
            if (myRect.getMinY() <= y && myRect.getMaxY() >= y) {
                if (myX - 20 < x && myX + 30 > x) {
                    hit = true;
                }
            }
        } else {
            if (myRect.contains(x, y)) {
                hit = true;
            }
        }
        return hit;
    }

    public String textFor(final int x, final int y) {
        String desc = myBaseTooltipWithNames;
        if (hitTest(x, y)) {
            // Tooltips with this tag are returned whole rather than narrowed to one bead.
            if(desc.contains("<r2dtotree>")){
                return desc;
            } else {
                // Look for the specific
                for (int i = 0; i < myBeads.size(); i++) {
                    final Bead b = myBeads.get(i);
                    if (b.hitTest(x, y)) {
                        desc = b.getNamedText(x, y);
                        break;
                    }
                }
            }
        }
        return desc;
    }

    /**
     * Return the representative string for this wholebar
     *
     * @param x where
     * @param y where
     * @return the rep string
     */
    public String repTextFor(final int x, final int y) {
        String desc = representativeString;
        if (hitTest(x, y)) {
            // Look for the specific
            for (int i = 0; i < myBeads.size(); i++) {
                final Bead b = myBeads.get(i);
                if (b.hitTest(x, y)) {
                    desc = b.getTextRepresentation();
                    break;
                }
            }
        }
        return desc;
    }
}
