package com.quaratro.bargraph;

import com.quaratro.JTIMenuItem;
import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.utils.comparators.TextContributionComparator;
import com.ti.education.nspirejdk.IClassConfigListener;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class works with the other bar graph classes to support student responses allowed to have 
 * multiple categories. Only for category activities.
 * 
 * This keeps 2 bar graphs for category responses - 1 combined and 1 separated. When talking 
 * about bars within a graph, the term category should be used to avoid confusion with 
 * Categories formed by similar entered responses, a.k.a. Contributions.
 * 
 * @see BarGraphExtension
 * @see MrBarGraphPanel
 * @see SeparatedResponsesModel 
 *
 */
public class MrBarGraphExtension extends BarGraphExtension implements IActivityExtension,
		ComponentListener, IClassConfigListener {

	@SuppressWarnings("javadoc")
	private static final Logger LOGGER = Logger.getLogger(BarGraphExtension.class.getSimpleName());

	/**
	 * How the bar graph data is related to a category activity
	 */
	private SeparatedResponsesModel sepRespModel;

	/**
	 * Action that switches to the separated responses graph
	 */
	private final SwitchToSeparateResponsesAction changeToSepResponses = new SwitchToSeparateResponsesAction();

	/**
	 * Action that switches to the default bar graph
	 */
	private final SwitchToDefaultBarGraphViewAction changeToDefaultBG = new SwitchToDefaultBarGraphViewAction();

	/**
	 * This panel has the graph viewing area in the JScrollPane srScrollPane
	 */
	private MrBarGraphPanel srViewPanel;

	/**
	 * View panel for the separate category bar graph.
	 */
	private JScrollPane srScrollPane;

	/**
	 * <pre>Generates popup menus using getPop().</pre>
	 */
	private PopupListener popupListener = null;

	/**
	 * <pre>Keep track of which view is displayed as the user interacts.</pre>
	 */
	private boolean bShowingSeparatedResponses = true;


	@Override
	public List<Action> getActions() {
		//make sure that we tack on the appropriate actions here
		List<Action> retVal = new ArrayList<Action>();

		// now the action list can be used by the handler to wire up menu and toolbar items
		retVal.add(this.changeToSepResponses);
		// Both view switches come before the show, hide and mark actions in the list handed to the
		// handler.
		retVal.add(this.changeToDefaultBG);
		retVal.add(this.showSelectedAction);
		retVal.add(this.hideSelectedAction);
		retVal.add(this.markSelectedCorrect);
		retVal.add(this.markSelectedIncorrect);
		return retVal;
	}

	/**
	 * This is a key over-ride method in identifying plug-in items to the context 
	 * menu for the container in the Review panel.  This is where we add actions which 
	 * can apply regardless of the state of the extension.
	 */
	@Override
	protected List<JComponent> getContextMenuItems() {
		// The menu items are built once and reused; every popup from getPop adds these same
		// components, and a Swing component has one parent, so each new popup takes them from the
		// last.
		if (this.contextMenuList == null) {
			this.contextMenuList = new ArrayList<JComponent>();

			this.contextMenuList.add(new JTIMenuItem(this.showSelectedAction));
			this.contextMenuList.add(new JTIMenuItem(this.hideSelectedAction));

			JTIMenuItem markCorrectItem = new JTIMenuItem(this.markSelectedCorrect);
			markCorrectItem.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon")));
			this.contextMenuList.add(markCorrectItem);

			JTIMenuItem markIncorrectItem = new JTIMenuItem(this.markSelectedIncorrect);
			markIncorrectItem.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon")));
			this.contextMenuList.add(markIncorrectItem);

			//setup the graphs
			this.contextMenuList.add(new JSeparator());
			JRadioButtonMenuItem openS = ProcessResources.createRadioButtonMenuItem(this.changeToSepResponses);
			JRadioButtonMenuItem openL = ProcessResources.createRadioButtonMenuItem(this.changeToDefaultBG);

			//group
			ButtonGroup gr = new ButtonGroup();
			// The button group keeps exactly one of the two view items selected.
			gr.add(openS);
			gr.add(openL);

			//initial state
			openS.setSelected(true); //open the separated view...

			this.contextMenuList.add(openS);
			this.contextMenuList.add(openL);
		}
		return this.contextMenuList;
	}

	/**
	 * Since we are operating only against category formatted contributions we
	 * can reach through and provide processing for those contributions. Order
	 * here must match the other variables and is a coupled set.
	 */
	@Override
	protected void setupPolicies() {
		// These four lists are read index by index, so each supported prefix needs exactly one
		// comparator, one converter and one canonicity flag at the same position, added in the
		// same order.
		this.supportedPrefixes.add("choices(");
		this.comparators.add(new TextContributionComparator());
		this.converters.add(NspireJDK.getActivityTypeConverter("choices"));
		this.canonicities.add(Boolean.FALSE);
	}

	/**
	 * We are taking about category activities so we are concerned about that 
	 * model and how intricate contributions fall into those categories
	 */
	@Override
	public void init(IActivityModel activityModel) {
		// Must run first: initSeparatedResponsesModel below reads actModel set up by the base
		// init.
		super.init(activityModel);

		// Each graph takes 0.65 of the height share, leaving room for the second graph.
		this.bgModel.setBarScreenPercentage(0.65); //we'll take a short graph because of having 2 at a time

		this.initSeparatedResponsesModel();
	}

	/**
	 * At this point we have everything setup to provide the view for any number of states, however 
	 * this object will hold and manage the 2 different JPanel views for the bar graph data.
	 */
	@Override
	public JPanel getView() {
		JPanel rv = super.getView();

		// srScrollPane is null only before the first call, so the separated view, listeners and
		// popup are built once and later calls just return the base view.
		if (this.srScrollPane == null) {
			this.initSRView();
			//watch for resize to adjust the graph appropriately
			this.srScrollPane.addComponentListener(this);
			this.srViewPanel.addComponentListener(this);

			//we're going to work with both graphs - add the width now
			this.srViewPanel.setWid(this.bgView.getWidth());

			//we need to preset this
			this.srViewPanel.updateCorrectSet();

			//This prepares to use the MT view...
			boolean bSelectedView = this.bShowingSeparatedResponses; //base default

			//see if a view setting override exists
			if (this.dataViewSettings != null) {

				//get it from the prepared data
				bSelectedView = ((BarGraphViewSettings) this.dataViewSettings).isbShowingSeparatedResponses();
			}

			// A BorderLayout CENTER slot shows one component, so the default scroll pane is
			// removed before the separated one is put in its place; without the remove both would
			// stay children of bgView.
			if (bSelectedView) {
				//remove the parent objects
				this.bgView.remove(this.bgView.bgScrollPane);

				//setup the related scrolling area using the same bounding dimensions...
				this.bgView.add(this.srScrollPane, BorderLayout.CENTER);

				//ensure that this is verified now...
				this.srScrollPane.validate();

				//mark that we have the view
				this.changeToSepResponses.updateActionDisplay(true);
			}
			else {
				//mark that we have the other view
				this.changeToDefaultBG.updateActionDisplay(true);
			}

			//mark the graph panels with a pop up listener
			this.popupListener = new PopupListener();
			// The listener goes on both the panel and its scroll pane so a popup trigger over
			// empty viewport space also opens the menu.
			this.srViewPanel.addMouseListener(this.popupListener);

			this.srScrollPane.addMouseListener(this.popupListener);

			this.bgView.reconstruct();
			this.srScrollPane.repaint();
			this.bgView.validate();
		}
		return rv;
	}

	/**
	 * Builds the separated responses panel and the scroll pane holding it.
	 */
	private void initSRView() {
		this.srViewPanel = new MrBarGraphPanel(this.sepRespModel, this);
		this.srViewPanel.setBorder(null);

		this.srScrollPane = new JScrollPane(this.srViewPanel);
		this.srScrollPane.setBorder(null);
		this.srScrollPane.setBackground(Color.white);
		this.srScrollPane.setForeground(Color.black);

		this.srScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.srScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.srScrollPane.getViewport().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				respondToScroll(e);
			}

			public void respondToScroll(ChangeEvent f) {
				MrBarGraphExtension.this.srScrollPane.revalidate();
				MrBarGraphExtension.this.srScrollPane.repaint();
			}
		});
	}

	/**
	 * Prepares a working graph model object from the base activity model.
	 */
	@SuppressWarnings("unchecked")
	private void initSeparatedResponsesModel() {
		this.sepRespModel = new SeparatedResponsesModel(this.actModel);

		//this guarantees that we have a bar for each category
		List<String> seq = this.actModel.getChoices();
		// Bars are positioned 1, 2, 3 ... in the order of the activity's choices, so a third
		// choice gets position 3.0.
		int n = 1;
		for (String iter : seq) {

			//note initial ordering by initial category index view
			this.sepRespModel.addCategory(iter, new Double(n));
			n++;
		}

		//put everything where it belongs in the identified graph data set
		Set<IContributionId> hiddenIds = (Set<IContributionId>) (Set) this.actModel.getHiddenContributionIds();
		Iterator<IContributionId> collectionIter = hiddenIds.iterator();
		while (collectionIter.hasNext()) {
			IContributionId id = collectionIter.next();
			this.sepRespModel.addHidden(id);
		}
	}

	/**
	 * Do graph modifications here.
	 */
	@Override
	public void contributionReceived(IContribution contribution) {
		try {
			IActivityTypeConverter conv = NspireJDK.getActivityTypeConverterForContribution(contribution.getValue());

			IContributionId id = contribution.getId();
			// A null rich text means the response is an empty set, so any bars this id added
			// earlier are dropped instead of adding a new one; resubmitting an empty answer clears
			// the old one.
			if (conv.contributionToNspireRichText(actModel, contribution.getValue()) == null) {
				this.sepRespModel.removeAnyMultipleResponseContributionsWithId(id);
			}
			else {
				//this contribution is not an empty set - yeah!
				this.sepRespModel.handleMultipleResponseContribution(contribution);
			}

			//take care seriously for an update here...
			if (this.srScrollPane != null) {

				//go for it...
				this.srScrollPane.validate();
			}
		}
		catch (IActivityTypeConverter.InvalidContributionException e) {
			// Even when the converter rejects the value, the base graph below still gets the
			// contribution, so only the separated graph misses it.
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		super.contributionReceived(contribution);
	}

	/**
	 * A removed contribution leaves the separated responses too.
	 */
	@Override
	public void contributionRemoved(IContribution contribution) {
		this.sepRespModel.removeAnyMultipleResponseContributionsWithId(contribution.getId());
		super.contributionRemoved(contribution);
	}

	/**
	 * Here we take care of the double revision step for our MR graph data
	 */
	@Override
	public void contributionIdHidden(IContributionId id) {
		super.contributionIdHidden(id);

		//take care of updating our state
		this.sepRespModel.setHiddenSet(this.actModel.getHiddenContributionIds());
		if (this.srScrollPane != null) {

			//go for it...
			this.srScrollPane.validate();
		}
	}

	/**
	 * Here we take care of the double revision step for our MR graph data
	 */
	@Override
	public void contributionIdShown(IContributionId id) {
		super.contributionIdShown(id);

		//take care of updating our state
		this.sepRespModel.setHiddenSet(this.actModel.getHiddenContributionIds());
		if (this.srScrollPane != null) {

			//go for it...
			this.srScrollPane.validate();
		}
	}

	/**
	 * Work that must be done when resizing or showing.
	 */
	private void doThisOnResizeOrShow() {
		// Width follows bgView while the scroll pane keeps its own height; both scroll panes get
		// the same preferred size, so switching views does not change the layout.
		Dimension d = new Dimension(this.bgView.getWidth(), this.srScrollPane.getHeight());
		this.srScrollPane.setPreferredSize(d);
		this.srViewPanel.setWid(this.bgView.getWidth());

		//fitting goal
		this.bgView.bgScrollPane.setPreferredSize(d);

		//setting where we are going to go
		this.bgView.bgPanel.resizeMe(this.bgView.getWidth());

		this.bgView.reconstruct();
	}

	@Override
	public void componentResized(ComponentEvent event) {
		// Resize or show events before the base view exists are ignored.
		if (this.bgView != null) {
			this.doThisOnResizeOrShow();
		}
	}

	@Override
	public void componentShown(ComponentEvent event) {
		if (this.bgView != null) {
			this.doThisOnResizeOrShow();
		}
	}

	/**
	 * Here we have to get really detailed in calculating in updated state of our graphs to properly reflect
	 * the correctness state change
	 */
	@Override
	public void correctnessChanged() {
		super.correctnessChanged();

		//handle the 2nd bar adjustment
		this.srViewPanel.updateCorrectSet();
		this.bgView.reconstruct();
	}

	/**
	 * In this function we take advantage of the monitored infrastructure that allows it to react to contribution 
	 * selection changes whenever they occur.
	 */
	@Override
	public void selectedContributionsChanged(Set<IContributionId> selectedContrSet) {

		//check to see if we need to take out the category selections
		IActivityExtension extensionChangedContrSelection = NspireJDK.getExtensionChangedContrSelection();
		// Category selections are cleared only when another extension changed the selection; a
		// change started by this extension, or no known source, keeps them.
		if (extensionChangedContrSelection != null) {
			if (!extensionChangedContrSelection.equals(this)) {

				//we are free from an incoming change so we will follow - clear all category selections
				LOGGER.info("Selected contributions[" + selectedContrSet.size() + "] - " + "Selection changed from: " + extensionChangedContrSelection.toString());
				this.sepRespModel.getSelectedCategories().clear();
			}
		}
		super.selectedContributionsChanged(selectedContrSet);
	}

	/**
	 * Preparing the class settings for data view switching
	 */
    @Override
    public IDataViewSettings getDataViewSettings() {
        BarGraphViewSettings rv = (BarGraphViewSettings) super.getDataViewSettings();
        
        // Storing the current mode lets getView restore the same graph the next time it is built
        // from these settings.
        rv.setbShowingSeparatedResponses(this.bShowingSeparatedResponses);
        
        return rv;
    }
    
	/**
	 * Shows the context menu on popup-trigger mouse events
	 */
	protected class PopupListener extends MouseAdapter {

		private JPopupMenu myPop;

		/**
		 * Create a new popup listener
		 */
		public PopupListener() {
		}

		/**
		 * Creates the pop up menu from the context menu items
		 * @return the pop up menu for this listener to display
		 */
		private JPopupMenu getPop() {
			//just create a new one every time
			this.myPop = new JPopupMenu();

			List<JComponent> menuContrList = MrBarGraphExtension.this.getContextMenuItems();

			//Here we are adding the items...
			for (JComponent item : menuContrList) {
				this.myPop.add(item);
			}
			return this.myPop;
		}

		//code to draw the popup menu based on clicks...
		@Override
		public void mousePressed(MouseEvent e) {
			this.maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			this.maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				this.getPop().show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	* Switches the display to the separated responses graph.
	* @see com.quaratro.bargraph.MrBarGraphExtension.SwitchToDefaultBarGraphViewAction
	*/
	public class SwitchToSeparateResponsesAction extends PluginBaseAbstracAction {

		private static final long serialVersionUID = 1L;

		/**
		 * Just to get the display title and grouping set correctly.
		 */
		public SwitchToSeparateResponsesAction() {
			super("bargraph.separated.responses.referent");

			this.putValue("Category", "app.panel.review.contextMenu.category.organize");
			this.putValue("GroupName", ProcessStrings.getString("mr.bargraph.view.toggle.title"));
		}

		/**
		* Toggles the active scroll pane and revises the displaying of the panel to 
		* reflect the new state being shown completely.
		*/
		@Override
		public void actionPerformed(ActionEvent e) {

			LOGGER.info("requesting change of view to sep resp...");

			// The width is refreshed before swapping in, since the panel may have been resized
			// while it was not shown.
			MrBarGraphExtension.this.srViewPanel.setWid(MrBarGraphExtension.this.bgView.getWidth());
			MrBarGraphExtension.this.srScrollPane.validate();

			//remove the parent objects
			MrBarGraphExtension.this.bgView.remove(MrBarGraphExtension.this.bgView.bgScrollPane);

			//setup the related scrolling area using the same bounding dimensions...
			MrBarGraphExtension.this.bgView.add(MrBarGraphExtension.this.srScrollPane, BorderLayout.CENTER);
			this.updateActionDisplay(true);
			MrBarGraphExtension.this.bgView.validate();
			MrBarGraphExtension.this.bgView.reconstruct();
			MrBarGraphExtension.this.srScrollPane.repaint();
		}

		/**
		 * Track the graph display mode
		 * @param val true if selected is to be flagged or false if not
		 */
		public void updateActionDisplay(boolean val) {
			// SELECTED_KEY is the value Swing toggle items bound to this action read for their
			// checked state.
			this.putValue(javax.swing.Action.SELECTED_KEY, new Boolean(val));

			//track the mode
			MrBarGraphExtension.this.bShowingSeparatedResponses = true;
		}
	}

	/**
	 * Switches the display to the default bar graph.
	 * @see com.quaratro.bargraph.MrBarGraphExtension.SwitchToSeparateResponsesAction
	 */
	public class SwitchToDefaultBarGraphViewAction extends PluginBaseAbstracAction {

		private static final long serialVersionUID = 1L;

		/**
		 * Just to get the display title and grouping set correctly.
		 */
		public SwitchToDefaultBarGraphViewAction() {
			super("bargraph.default.view.referent");

			this.putValue("Category", "app.panel.review.contextMenu.category.organize");
			this.putValue("GroupName", ProcessStrings.getString("mr.bargraph.view.toggle.title"));
		}

		/**
		 * Toggles the active scroll pane and revises the displaying of the panel to 
		 * reflect the new state being shown completely.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {

			LOGGER.info("requesting change of view to default...");

			//remove the parent objects
			MrBarGraphExtension.this.bgView.remove(MrBarGraphExtension.this.srScrollPane);

			//setup the related scrolling area using the same bounding dimensions...
			MrBarGraphExtension.this.bgView.add(MrBarGraphExtension.this.bgView.bgScrollPane, BorderLayout.CENTER);
			MrBarGraphExtension.this.bgView.validate();
			this.updateActionDisplay(true);

			MrBarGraphExtension.this.bgView.reconstruct();
		}

		/**
		 * Track the graph display mode
		 * @param val true if selected is to be flagged or false if not
		 */
		public void updateActionDisplay(boolean val) {
			this.putValue(javax.swing.Action.SELECTED_KEY, new Boolean(val));

			//track the mode
			MrBarGraphExtension.this.bShowingSeparatedResponses = false;
		}
	}
}
