/*
 * Draws a horizontal bar chart of the response categories held by a SeparatedResponsesModel, one
 * row per category, each with a right-aligned math-rendered label, an optional correct/incorrect
 * mark, a bar scaled to the largest count, and the count as text. paintComponent derives a
 * per-response pixel weight from barSpace, which setWid sets, and stacks rows downward through
 * drawBarAt. drawBarAt also records each category's bar and check-mark rectangles in two maps. The
 * mouse handlers read those maps as left by the last paint. Hovering a bar shows participant
 * names, clicking a bar toggles that category's selection, and clicking a check mark toggles the
 * category's value in correctSet and republishes it to the activity model.
 */
package com.quaratro.bargraph;

import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.bargraph.SeparatedResponsesModel.Category;
import com.quaratro.utils.ColorTools;
import com.ti.education.nspirejdk.IMathRenderer;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.Scrollable;
import javax.swing.event.MouseInputListener;

/**
 * The panel is its own mouse listener and, as a Scrollable, reports fixed scroll increments and
 * keeps its own size instead of following the viewport.
 */
public class MrBarGraphPanel extends JPanel implements MouseInputListener, Scrollable{

	private static final Logger LOGGER = Logger.getLogger(MrBarGraphPanel.class.getSimpleName());

	private static final long serialVersionUID = 1L;

	/**
	 * BARHEIGHT is the minimum row height, and NUMBER_SPACER is the space reserved at the bar end
	 * for the count text when the weight is computed.
	 */
	protected static final int BARHEIGHT = 50;
	public static final int TOP_MARGIN = 10;
	public static final int	BAR_BUFFER = 15;
	public static final int NUMBER_SPACER = 10;

	protected static final Font DEFAULT_LABEL_FONT = ProcessResources.getBodyFont();
	public static final Color[] CORRECTCOLORS = WholeBar.CORRECT_COLORS;

	private BufferedImage notCorrectMark = ProcessResources.loadBufferedImage(ProcessStrings.getString("multi.bar.incorrect.icon"));
	private BufferedImage correctMark = ProcessResources.loadBufferedImage(ProcessStrings.getString("multi.bar.correct.icon"));
	private Rectangle emptyRectangle = new Rectangle(0,0,0,0);
	/**
	 * Holds the bar rectangle of each category that has at least one response; the tooltip and
	 * click handlers test the pointer against it.
	 */
	private HashMap<Category, Rectangle> CatHitZones = new HashMap<Category, Rectangle>();
	/**
	 * Holds the check-mark rectangle of each category whose label was rendered, or emptyRectangle
	 * when correctness is hidden; a zero-size rectangle contains no point, so such clicks never
	 * toggle correctness.
	 */
	private HashMap<Category, Rectangle> checkMarkHitZones = new HashMap<Category, Rectangle>();
	private int mathRenderFontSize = 20;

	/**
	 * Holds the size last applied by setWid and setHt; barSpace and barStart stay 0 until setWid
	 * receives a width different from the one stored here.
	 */
	private Dimension goodDim = new Dimension(50, 50);

	protected SeparatedResponsesModel mSepRespModel;
	private double barPercentage = 0.7;
	protected int barMargin = 5;
	protected int checkMargin = 25;
	protected  int verticalMargin = 15;
	private int barSpace;
	protected int barStart;

	/**
	 * Holds the numeric representations of the categories marked correct; Vector.contains matches
	 * them by Double.equals.
	 */
	private Vector<Double> correctSet = new Vector<Double>();
	/**
	 * Set by announceCorrectSet so that updateCorrectSet ignores the one model update that this
	 * panel caused itself.
	 */
	private boolean bChangingCorrectSetMyself = false;
	private IActivityExtension mParentExtension;

	public MrBarGraphPanel(SeparatedResponsesModel model){
		init(model);
	}

	public MrBarGraphPanel(SeparatedResponsesModel model, IActivityExtension parentExtension){
		mParentExtension = parentExtension;
		init(model);
	}

	private void init(SeparatedResponsesModel model){
		mSepRespModel = model;
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void setWid(int width) {
		if (width != goodDim.width) {
			// Example: width 400 gives barSpace (400 - 10) * 0.7 = 273 and barStart 400 - 5 - 273
			// = 122, so 122 px on the left hold the label and the check mark.
			barSpace = (int)((width - 2 * barMargin) * barPercentage);
			barStart = width - barMargin - barSpace;
			goodDim.width = width;
			setSize(goodDim);
			setPreferredSize(goodDim);
			repaint();
		}
	}

	protected void setHt(int height) {
		// Only a real change resizes and repaints; paintComponent calls this on every paint, so
		// without the check each paint would trigger another.
		if (goodDim.height != height){
			goodDim.height = height;
			setSize(goodDim);
			setPreferredSize(goodDim);
			repaint();
		}
	}

	@Override
	public void paintComponent(Graphics g){

		// The paint, font and colour are restored at the end, so the Graphics is handed back with
		// the state it came in with.
		Paint prevPaint = ((Graphics2D)g).getPaint();

		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());

		Vector<Category> categories = mSepRespModel.getCategories();

		// With no categories maxResponse stays 0, and the weight then uses the whole of barSpace
		// minus NUMBER_SPACER.
		long maxResponse = 0;
		for (Category category: categories) {
			if (category.getCount() > maxResponse) {
				maxResponse = category.getCount();
			}
		}

		// Example: barSpace 273 and a largest count of 9 give (273 - 10) / 10 = 26 px per
		// response, so the longest bar is 9 * 26 - 3 = 231 px, which leaves room for its count.
		int oneWeight = calculateOneWeightWithMax(maxResponse);
		int top = TOP_MARGIN;
		for (Category cat : categories) {
			top = drawBarAt(g, cat, oneWeight, top);
		}
		g.setFont(oldFont);
		g.setColor(oldColor);
		((Graphics2D)g).setPaint(prevPaint);
		// Makes the panel as tall as the last row's bottom or the parent's height, whichever is
		// larger, so it at least fills the viewport; this needs a parent.
		setHt(Math.max(top, getParent().getHeight()));
	}

	private void calculateBarSpace() {
	}

	/**
	 * Paints one row whose top edge is at top and returns the next row's top, which is top plus
	 * the taller of label and bar plus verticalMargin. Layers are drawn in order: the full bar in
	 * default colours, then a selected or correct overlay, then the label, the mark and the count.
	 */
	protected int drawBarAt(Graphics g, Category cat, int oneWeight, int top){
		long response = cat.getCount();
		Color[] defaultColors = {
				WholeBar.DEFAULT_COLORS[0],
				WholeBar.DEFAULT_COLORS[1],
				WholeBar.DEFAULT_COLORS[2]};

		// Only categories whose value is in correctSet get correct colours, and only while
		// correctness is shown.
		boolean isCorrect = NspireJDK.isShowingCorrect() && correctSet.contains(cat.getNumericRepresentation());

		if (isCorrect) {
			defaultColors[0] = WholeBar.CORRECT_COLORS[0];
			defaultColors[1] = WholeBar.CORRECT_COLORS[1];
			defaultColors[2] = WholeBar.CORRECT_COLORS[2];
		}

		if (response > 0) {
			// The hit zone is the same rectangle as the base bar; the 3 px trim leaves a gap at
			// the bar's end.
			CatHitZones.put(cat, new Rectangle(barStart, top, (int)(response * oneWeight - 3), BARHEIGHT));
			Bead.paintBar(g, barStart, top, (int)(response * oneWeight - 3), BARHEIGHT,
					WholeBar.DEFAULT_COLORS[0],
					WholeBar.DEFAULT_COLORS[1],
					WholeBar.DEFAULT_COLORS[2]);
			Set<IContributionId> ids = mSepRespModel.getContributionIdsForCategory(cat);
			Set<IContributionId> selectedIds = mSepRespModel.getSelectedAndShowing();
			int numCorrect = 0;
			int numNotSelectedAndCorrect = 0;

			// Counts the correct contributions in this category, leaving out hidden ones;
			// numNotSelectedAndCorrect keeps those that are not among the selected contribution
			// ids.
			if (NspireJDK.isShowingCorrect()) {
				IActivityModel activityModel = mSepRespModel.getActivityModel();
				Set<IContributionId> treatedAsIncorrectIds = activityModel.getHiddenContributionIds();
				// don't count hidden contributions
				Set<IContributionId> correctIds = activityModel.getSelectedContributionIds();
				for (IContributionId id : ids) {
					if (activityModel.isCorrect(id)) {
						if (!treatedAsIncorrectIds.contains(id)) {
							numCorrect++;
							if (!correctIds.contains(id)) {
								numNotSelectedAndCorrect++;
							}
						}
					}
				}
			}

			boolean isSelected = false;
			int numHits = mSepRespModel.getNumHitsForCategory(cat, selectedIds);

			// When any category is explicitly selected, only those categories are highlighted;
			// otherwise any category holding selected, showing contributions is highlighted.
			if (!mSepRespModel.getSelectedCategories().isEmpty()) {
				if (cat.isSelected()) {
					isSelected = true;
				}
			} else {
				if (numHits > 0) {
					isSelected = true;
				}
			}

			if (isSelected) {
				// Example: oneWeight 26, numHits 2 and one unselected correct id give a selected
				// segment 49 px wide, followed by a 26 px correct segment that starts at barStart
				// + 49.
				Bead.paintBar(g, barStart, top, numHits * oneWeight - 3, BARHEIGHT,
						WholeBar.SELECTED_COLORS[0],
						WholeBar.SELECTED_COLORS[1],
						WholeBar.SELECTED_COLORS[2]);
				if (numNotSelectedAndCorrect > 0) {
					Bead.paintBar(g, barStart + numHits * oneWeight - 3, top, numNotSelectedAndCorrect * oneWeight, BARHEIGHT,
							WholeBar.CORRECT_COLORS[0], 
							WholeBar.CORRECT_COLORS[1], 
							WholeBar.CORRECT_COLORS[2]);
				}
			} else {
				// When the category is not highlighted, its correct contributions are drawn from
				// the start of the bar instead.
				if (numCorrect > 0) {
					Bead.paintBar(g, barStart, top, numCorrect * oneWeight - 3, BARHEIGHT,
							WholeBar.CORRECT_COLORS[0], 
							WholeBar.CORRECT_COLORS[1], 
							WholeBar.CORRECT_COLORS[2]);
				}
			}
		}

		// A 4 px stub keeps empty categories visible; for a correct category it is drawn in the
		// correct colours over the bar start.
		if (response == 0 || isCorrect) {
			Bead.paintBar(g, barStart, top, 4, BARHEIGHT, defaultColors[0], defaultColors[1], defaultColors[2]);
		}

		// Write text
		String s = cat.getStringRepresentation();
		Dimension stringDim;

		IMathRenderer mr = mSepRespModel.getActivityModel().getMathRenderer();
		Image catLabel;
		stringDim = mr.getRenderSize(s, true, mathRenderFontSize);

		int ht = (int)stringDim.getHeight();
		int wid = (int)stringDim.getWidth();
		// The label must fit between the left edge and the check-mark column, which is barStart -
		// 32 px (90 px when barStart is 122). Wider labels are re-rendered at that width, with the
		// height the renderer reports for it.
		if (wid > (barStart - barMargin - checkMargin - 2)) {
			int availableWidth = barStart - barMargin - checkMargin - 2;
			Dimension stringDim2 = mr.getRenderSize(s, true, mathRenderFontSize, availableWidth, IMathRenderer.Justification.RIGHT);
			catLabel = mr.renderMathString(s, true, mathRenderFontSize, availableWidth, stringDim2.height, IMathRenderer.Justification.RIGHT);
		} else {
			catLabel = mr.renderMathString(s, true, mathRenderFontSize, wid, ht, IMathRenderer.Justification.RIGHT);
		}

		if (catLabel != null) {
			BufferedImage catLabelBI = ColorTools.getBufferedImageFromImage(catLabel, false);
			int fontTop = top;
			// Centres shorter labels on the bar; for example, a 23 px label moves down by (50 - 23
			// + 7) / 2 = 17 px.
			if ((catLabelBI.getHeight() - 5) < BARHEIGHT) {
				fontTop += (BARHEIGHT - catLabelBI.getHeight() + 7) / 2;
			}
			// With correctness shown, the label moves left by checkMargin to make room for the
			// mark, and the mark's column becomes clickable.
			if(NspireJDK.isShowingCorrect()) {
				g.drawImage(catLabelBI, barStart - barMargin - checkMargin - catLabelBI.getWidth() + 2, fontTop, this);
				checkMarkHitZones.put(cat, new Rectangle(barStart - barMargin - checkMargin + 3, top, checkMargin, BARHEIGHT));
				if (isCorrect) {
					g.drawImage(correctMark, barStart - barMargin - checkMargin + 5, top + 11, this);
				} else {
					g.drawImage(notCorrectMark, barStart - barMargin - checkMargin + 5, top + 11, this);
				}
			} else {
				g.drawImage(catLabelBI, barStart - barMargin - catLabelBI.getWidth() + 2, fontTop, this);
				checkMarkHitZones.put(cat, emptyRectangle);
			}
		}

		g.setFont(DEFAULT_LABEL_FONT);
		g.setColor(Color.BLACK);
		// The count is drawn 10 px past the bar's end, at a baseline 33 px below the row top.
		g.drawString(String.valueOf(response), barStart + (int)(response * oneWeight) + 10, top + 33);
		return top + Math.max(catLabel == null ? 0 : catLabel.getHeight(this), BARHEIGHT) + verticalMargin;
	}

	protected int calculateOneWeightWithMax(long max){
		calculateBarSpace();
		return (int)((barSpace - NUMBER_SPACER)/(max + 1));
	}

	/**
	 * Reserves space that grows with the number of digits in max. Example: barSpace 273 and max 99
	 * give (273 - 3.9956 * 10) / 100, about 2.33. With max 0, Math.log10 returns negative
	 * infinity, so the result is positive infinity.
	 */
	protected double getDoubleWeightOfOneWithMax(long max){
		return (barSpace - ((Math.log10(max) + 2) * NUMBER_SPACER))/(max + 1);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		int w = 1000;
		// Allows 40 px per category plus one more row, but never less than 1000 px in height.
		int h = Math.max(40 * (mSepRespModel.getCategories().size() + 1), 1000);
		return new Dimension(w, h);
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		return 5;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect,
			int orientation, int direction) {
		return 40;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	@Override
	public void mouseClicked(MouseEvent e){
		// The tooltip is refreshed before the click is handled, so it reflects the pointer
		// position at the moment of the click.
		requestFocusInWindow();
		updateMyToolTip(e.getX(), e.getY());
		executeActionsOnClick(e.getX(), e.getY());
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		updateMyToolTip(e.getX(), e.getY());
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		requestFocusInWindow();
		updateMyToolTip(e.getX(), e.getY());

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		updateMyToolTip(e.getX(), e.getY());
	}

	@Override
	public JToolTip createToolTip(){
		// Tooltips with text are rendered as a math image, so participant names go through the
		// same renderer as the labels; empty text falls back to the standard tooltip.
		String toolText = getToolTipText();
		if (toolText == null || toolText.length() == 0){
			return super.createToolTip();
		}

		Image image = mSepRespModel.getActivityModel().getMathRenderer().renderMathString(toolText, true, mathRenderFontSize);
		CustomToolTip tip = new CustomToolTip(image);
		tip.setComponent(this);
		return tip;
	}

	public void updateMyToolTip(int x, int y) {
		String toolTip = null;
		// Only categories whose label was drawn (the keys of checkMarkHitZones) are tested, and
		// each is tested against its bar rectangle. The first match lists its participants one
		// name per line, with the trailing newline trimmed; an empty list clears the tooltip.
		for (final Category cat : checkMarkHitZones.keySet()) {
			Rectangle r = CatHitZones.get(cat);
			if (r != null && r.contains(x, y)) {
				String nameString = "";
				Set<IContributionId> IDs = mSepRespModel.getContributionIdsForCategory(cat);
				for(IContributionId id : IDs){
					nameString += id.getParticipant().getDisplayableName() + "\n";
				}
				if (nameString.endsWith("\n")) {
					nameString = nameString.substring(0, nameString.length() - 1);
				}
				toolTip = nameString;
				if (nameString.length() == 0) {
					toolTip = null;
				}
				break;
			}
		}
		setToolTipText(toolTip);
	}


	public void executeActionsOnClick(int x, int y){
		// For each category the bar zone is tested before the check-mark zone; the first hit
		// toggles either the category's selection or its membership in correctSet, and then
		// returns.
		for (final Category cat : checkMarkHitZones.keySet()) {
			Rectangle r2 = checkMarkHitZones.get(cat);
			Rectangle r1 = CatHitZones.get(cat);
			if (r1 != null && r1.contains(x, y)) {
				if(!cat.isSelected()){
					cat.setSelected(true);
				} else {
					cat.setSelected(false);
				}
				announceSelectedIdsForCategory(cat);
				repaint();
				return;
			} else if (r2 != null && r2.contains(x, y)) {
				Double catValue = cat.getNumericRepresentation();
				if (correctSet.contains(catValue)) {
					correctSet.remove(catValue);
				} else {
					correctSet.add(catValue);
				}
				announceCorrectSet();
				repaint();
				return;
			}
		}
		// click outside any bar or check mark: clear the selection
		mSepRespModel.getActivityModel().setSelectedContributionIds(new HashSet<IContributionId>());
		mSepRespModel.getSelectedCategories().clear();
	}

	/**
	 * tells the NSpire about the newly selected categories
	 */
	private void announceSelectedIdsForCategory(Category cat) {
		// Starts from the currently selected ids that still satisfy hasASelectedCategory. It then
		// adds every id of a newly selected category, or drops the ids of a deselected category
		// unless another selected category still claims them.
		Set<IContributionId> idsToBeSelected = new HashSet<IContributionId>();

		for (IContributionId id : mSepRespModel.getActivityModel().getSelectedContributionIds()) {
			if (mSepRespModel.hasASelectedCategory(id)) {
				idsToBeSelected.add(id);
			}
		}

		Set<IContributionId> ids = mSepRespModel.getContributionIdsForCategory(cat);
		if (cat.isSelected()) {
			idsToBeSelected.addAll(ids);
		} else {
			for (IContributionId id : ids) {
				if (!mSepRespModel.hasASelectedCategory(id)) {
					idsToBeSelected.remove(id);
				}
			}
		}

		// The extension is registered as the source of the change before the new selection is
		// pushed to the model.
		NspireJDK.setExtensionChangedContrSelection(mParentExtension);
		mSepRespModel.getActivityModel().setSelectedContributionIds(idsToBeSelected);
	}

	/**
	 * replaces what the NSpire thinks are the correct categories with the current correctSet,
	 * encoded as "choices({n1,n2,...})"
	 */
	private void announceCorrectSet() {
		IActivityModel activityModel = mSepRespModel.getActivityModel();
		List<String> correctStrings = activityModel.getCorrectContributionStrings();

		// When exactly one correct string exists, it is re-added as a teacher contribution only to
		// obtain an id that removeCorrect accepts, and is then removed again; the flag is set just
		// in this branch.
		if (correctStrings != null && correctStrings.size() == 1) {
			ITeacherContribution problem = activityModel.addTeacherContribution(correctStrings.get(0));
			problem.setSupportsCorrectness(true);
			Set<IContributionId> idToBeRemoved = new HashSet<IContributionId>();
			idToBeRemoved.add(problem.getId());
			bChangingCorrectSetMyself = true;
			if (activityModel.canRemoveCorrect(idToBeRemoved)) {
				activityModel.removeCorrect(idToBeRemoved);
			}
			activityModel.removeTeacherContribution(problem);
		} else {
			LOGGER.log(Level.SEVERE, "UNEXPECTED == length of list is " + (correctStrings == null ? "null" : String.valueOf(correctStrings.size())));
		}

		// Example: correctSet {4.0, 2.0} is sorted and encoded as "choices({2,4})"; intValue drops
		// any fraction. An empty set removes the old answer without adding a new one.
		if (!correctSet.isEmpty()) {
			String idString = "choices({";
			Collections.sort(correctSet);
			for (Double value : correctSet) {
				LOGGER.log(Level.SEVERE, value.toString());
				idString += value.intValue() + ",";
			}
			String repString = idString.substring(0, idString.length() - 1);
			repString += "})";
			ITeacherContribution solution = activityModel.addTeacherContribution(repString);
			solution.setSupportsCorrectness(true);
			Set<IContributionId> idToBeAdded = new HashSet<IContributionId>();
			idToBeAdded.add(solution.getId());
			if (activityModel.canAddCorrect(idToBeAdded)) {
				activityModel.addCorrect(idToBeAdded);
			}
			activityModel.removeTeacherContribution(solution);
		}
	}

	/**
	 * Reloads correctSet from the NSpire's correct contribution strings.
	 * The update caused by announceCorrectSet itself is skipped once.
	 * Otherwise the first correct string (e.g. "choices({3,4})") is passed to
	 * extractIndicesFromMultResp, which yields the category values 3 and 4;
	 * with no correct strings the set is cleared.
	 */
	void updateCorrectSet() {
		if (bChangingCorrectSetMyself) {
			bChangingCorrectSetMyself = false;
		} else {
			List<String>correctStrings = mSepRespModel.getActivityModel().getCorrectContributionStrings();
			if (correctStrings != null && !correctStrings.isEmpty()) {
				String correctStringToSend = correctStrings.get(0);
				// Replaces the vector with the one the model parses from the string, rather than
				// filling the existing vector.
				correctSet = mSepRespModel.extractIndicesFromMultResp(correctStringToSend);
			} else {
				correctSet.clear();
			}
		}
	}
}
