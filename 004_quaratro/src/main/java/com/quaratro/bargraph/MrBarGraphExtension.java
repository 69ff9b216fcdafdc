package com.quaratro.bargraph;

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
import com.ti.education.utils.gui.JTIMenuItem;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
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

public class MrBarGraphExtension extends BarGraphExtension implements IActivityExtension, ComponentListener, IClassConfigListener {
	
	// ========================================================
	// static fields
	// ========================================================
	
	private static final Logger LOGGER = Logger.getLogger(BarGraphExtension.class.getSimpleName());
	
	// ========================================================
	// instance fields
	// ========================================================
	
	// the model for the separated responses view
	private SeparatedResponsesModel sepRespModel;
	
	// toggle actions (swiches between views)
	private final SwitchToSeparateResponsesAction changeToSepResponses = new SwitchToSeparateResponsesAction();
	private final SwitchToDefaultBarGraphViewAction changeToDefaultBG = new SwitchToDefaultBarGraphViewAction();
	
	// the interactive ui components for separated responses mode
	private JScrollPane srScrollPane;
	private MrBarGraphPanel srViewPanel; // the mr. bar graph panel IS the separated responses view
	
	// a popup listener on the sr view
	private PopupListener popupListener = null;
	
	// flags indicating current view toggle state
	private boolean bShowingSeparatedResponses = true;
	
	// ========================================================
	// inherited methods
	// ========================================================
	
	@Override
	public List<Action> getActions() {
		
		// A new list is returned on each call, with the two view toggles first and the context
		// menu actions after them.
		ArrayList<Action> xpActions = new ArrayList<Action>();
        
		xpActions.add(changeToSepResponses);
		xpActions.add(changeToDefaultBG);
		
        // actions for the context menu
		xpActions.add(showSelectedAction);
		xpActions.add(hideSelectedAction);
		xpActions.add(markSelectedCorrect);
		xpActions.add(markSelectedIncorrect);
		
        return xpActions;
	}
	
	/**
	 * Builds the context menu items once: show/hide, mark correct/incorrect,
	 * and the radio items that toggle between the two views.
	 */
	@Override
	protected List<JComponent> getContextMenuItems() {
		
		// The list is built on the first call and cached, so every later call returns the same
		// component instances.
		if (contextMenuList == null) {
			contextMenuList = new ArrayList<JComponent>();
			contextMenuList.add(GuiUtils.createMenuItem(showSelectedAction));
			contextMenuList.add(GuiUtils.createMenuItem(hideSelectedAction));
			JTIMenuItem correctMenuItem = GuiUtils.createMenuItem(markSelectedCorrect);
			correctMenuItem.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon")));
			contextMenuList.add(correctMenuItem);
			JTIMenuItem incorrectMenuItem = GuiUtils.createMenuItem(markSelectedIncorrect);
			incorrectMenuItem.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon")));
			contextMenuList.add(incorrectMenuItem);
			contextMenuList.add(new JSeparator());
			
			// show/hide separated responses modes
			JRadioButtonMenuItem sepRespItem = ProcessResources.createRadioButtonMenuItem(changeToSepResponses);
			JRadioButtonMenuItem defaultBGItem = ProcessResources.createRadioButtonMenuItem(changeToDefaultBG);
			ButtonGroup group = new ButtonGroup();
			group.add(sepRespItem);
			group.add(defaultBGItem);
			sepRespItem.setSelected(true);
			contextMenuList.add(sepRespItem);
			contextMenuList.add(defaultBGItem);
		}
		return contextMenuList;
	}
	
	@Override
	protected void setupPolicies() {
		
		// For checking prefix equality
		supportedPrefixes.add("choices(");
		
		// single contribution comparator
		comparators.add(new TextContributionComparator());
		
		// Store supported converters
		converters.add(NspireJDK.getActivityTypeConverter("choices"));
		
		// All supported formats are non-canonical
		canonicities.add(Boolean.FALSE);
	}
	
	@Override
	public void init(IActivityModel actModel) {
		
		// let the superclass initialize its models
		super.init(actModel);
		
		// begin with reduced height
		bgModel.setBarScreenPercentage(0.65);
		
		// initialize the separated responses model
		initSeparatedResponsesModel();
	}
	
	@Override
	public JPanel getView() {
		
		JPanel res = super.getView();
		// srScrollPane is null only before the first call, so this setup runs once.
		if (srScrollPane == null) {
			
			// do our initialization of separated responses
			initSRView();
			
			// listen for resize events
			srScrollPane.addComponentListener(this);
			// Both components report to this listener, so resizing or showing either one calls
			// doThisOnResizeOrShow.
			srViewPanel.addComponentListener(this);
			
			// size the separated responses panel to the bar graph view's width
			srViewPanel.setWid(bgView.getWidth());
			srViewPanel.updateCorrectSet();
			
			// now, possibly switch view to sep resps
			boolean showSRMode = bShowingSeparatedResponses;
			// Saved view settings, when present, override the field's default of true.
			if (dataViewSettings != null) {
				showSRMode = dataViewSettings.isbShowingSeparatedResponses();
			}
			if (showSRMode) {
				// The bar graph scroll pane is removed before the separated responses pane goes
				// into CENTER, so only one of the two stays a child of bgView.
				bgView.remove(bgView.bgScrollPane);
				bgView.add(srScrollPane, BorderLayout.CENTER);
				srScrollPane.validate();
				changeToSepResponses.updateActionDisplay(true);
			} else {
				changeToDefaultBG.updateActionDisplay(true);
			}
			
			// setup a popup listener
			popupListener = new PopupListener();
			// The listener goes on both the panel and its scroll pane, so the menu opens from
			// either one.
			srViewPanel.addMouseListener(popupListener);
			srScrollPane.addMouseListener(popupListener);
			
			bgView.reconstruct();
			srScrollPane.repaint();
			bgView.validate();
		}
		
		// return the bar graph view
		return res;
	}
	
	// ========================================================
	// instance methods
	// ========================================================
	
	private void initSRView() {
		
		// create the sep responses view panel, the core of this scroll pane
		srViewPanel = new MrBarGraphPanel(sepRespModel, this);
		srViewPanel.setBorder(null);
		
		// make a scroll pane on the panel while adding it
		srScrollPane = new JScrollPane(srViewPanel);
		srScrollPane.setBorder(null);
		srScrollPane.setBackground(Color.WHITE);
		srScrollPane.setForeground(Color.BLACK);
		srScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		srScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		// init scroll pane listener
		srScrollPane.getViewport().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent cse) {
				respondToScroll(cse);
			}
			public void respondToScroll(ChangeEvent cse) {
				// Every viewport change, including each scroll step, revalidates and repaints the
				// pane.
				srScrollPane.revalidate();
				srScrollPane.repaint();
			}
		});
	}
	
	private void initSeparatedResponsesModel() {
		
		// create the separated responses model
		sepRespModel = new SeparatedResponsesModel(actModel);
		
		// copy categories
		List<String> choices = actModel.getChoices();
		
		// Categories are numbered from 1 in choice order. For example, choices A, B, C get indexes
		// 1, 2, 3.
		int index = 1;
		for (String ch : choices) {
			sepRespModel.addCategory(ch,index);
			index++;
		}
		
		// set the hidden set
		for (IContributionId id : actModel.getHiddenContributionIds()) {
			sepRespModel.addHidden(id);
		}
	}
	
	/**
	 * This receives a contribution and adds it to the right bin by id.
	 */
	@Override
	public void contributionReceived(IContribution attempt) {
		
		try {
			// find the right converter for the contribution
			IActivityTypeConverter cc = NspireJDK.getActivityTypeConverterForContribution(attempt.getValue());
			
			// add grading mark check
			IContributionId cid = attempt.getId();
			// A null rich-text conversion marks the contribution as a grading mark. Any response
			// with that id is removed from the separated responses model instead of being added.
			if (cc.contributionToNspireRichText(actModel, attempt.getValue()) == null) {
				
				// then it's a grading mark: tell the model to remove it as a response
				sepRespModel.removeAnyMultipleResponseContributionsWithId(cid);
			} else {
				sepRespModel.handleMultipleResponseContribution(attempt);
			}
			
			// sync revalidate scroll pane, if in sep resp mode
			if (srScrollPane != null) {
				srScrollPane.validate();
			}
			
		} catch (IActivityTypeConverter.InvalidContributionException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		
		// call superclass method
		super.contributionReceived(attempt);
	}
	
	/**
	 * The whole hidden set is copied from actModel rather than adding one id, so the two stay in
	 * step. The same applies when an id is shown.
	 */
	@Override
	public void contributionIdHidden(IContributionId contribId) {
		
		// let the superclass update its models
		super.contributionIdHidden(contribId);
		
		// update the hidden set
		sepRespModel.setHiddenSet(actModel.getHiddenContributionIds());
		
		// post revalidate
		if (srScrollPane != null) {
			srScrollPane.validate();
		}
	}
	
	@Override
	public void contributionIdShown(IContributionId contribId) {
		
		// let the superclass update its models
		super.contributionIdShown(contribId);
		
		// update the hidden set
		sepRespModel.setHiddenSet(actModel.getHiddenContributionIds());
		
		// post revalidate
		if (srScrollPane != null) {
			srScrollPane.validate();
		}
	}
	
	// resizes both views to the current width of the bar graph view
	private void doThisOnResizeOrShow() {
		
		// resize things
		Dimension newDim = new Dimension(bgView.getWidth(), srScrollPane.getHeight());		
		
		// resize the the scroll pane and it's view panel
		srScrollPane.setPreferredSize(newDim);
		srViewPanel.setWid(bgView.getWidth());			// for separated responses mode
		
		// after suitably resizing the scroll pane for the view and it's model panel, reconstruct it
		bgView.bgScrollPane.setPreferredSize(newDim);	
		bgView.bgPanel.resizeMe(bgView.getWidth());		// for default bar graph mode
		
		// rebuild the bar graph view
		bgView.reconstruct();
	}
	
	// ========================================================
	// interface: ComponentListener
	// ========================================================
	
	@Override
	public void componentResized(ComponentEvent e) {
		// This can fire before bgView exists, and doThisOnResizeOrShow needs it.
		if (bgView != null) {
			doThisOnResizeOrShow();
		}
	}

	@Override
	public void componentShown(ComponentEvent e) {
		if (bgView != null) {
			doThisOnResizeOrShow();
		}
	}
	
	// ========================================================
	// correctness changes
	// ========================================================

	@Override
	public void correctnessChanged() {
		
		// take care of bar graph-based logic
		super.correctnessChanged();
		
		// take care of our job in separated responses mode
		srViewPanel.updateCorrectSet();
		bgView.reconstruct();
	}
	
	// ========================================================
	// overrides methods in hierarchy
	// ========================================================
	
	/*
	 * if another extension changes the selection, this clears our
	 * sep resp selection
	 */
	@Override
	public void selectedContributionsChanged(Set<IContributionId> selectedContributions) {
		
		// only clear the selection in this mode if the selection is being changed by
		// another extension!
		IActivityExtension last = NspireJDK.getExtensionChangedContrSelection();
		// The selected categories are cleared only when a different extension made the change. A
		// null source, or a change made by this extension, leaves them as they are.
		if (last != null && !last.equals(this)) {
			LOGGER.info("Selected contributions[" + selectedContributions.size() + "] - Selection changed from: " + last.toString());
			sepRespModel.getSelectedCategories().clear();
		}
		// and do any defined inherited business logic
		super.selectedContributionsChanged(selectedContributions);
	}
	
	// ========================================================
	// instance methods
	// ========================================================
	
	@Override
	public IDataViewSettings getDataViewSettings() {
		// This cast requires the superclass to return a BarGraphViewSettings.
		BarGraphViewSettings res = (BarGraphViewSettings)super.getDataViewSettings();
		res.setbShowingSeparatedResponses(bShowingSeparatedResponses);
		return res;
	}
	
	// ========================================================
	// the action to change to sep responses mode
	// ========================================================
	
	public class SwitchToSeparateResponsesAction extends PluginBaseAbstracAction {
		
		private static final long serialVersionUID = 1L;
		
		public SwitchToSeparateResponsesAction() {
			super("bargraph.separated.responses.referent");
			this.putValue("Category", "app.panel.review.contextMenu.category.organize");
			this.putValue("GroupName", ProcessStrings.getString("mr.bargraph.view.toggle.title"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			LOGGER.info("requesting change of view to sep resp...");
			// The width is set and the pane validated before it is swapped in, so it appears at
			// the current bar graph width.
			srViewPanel.setWid(bgView.getWidth());
			srScrollPane.validate();
			bgView.remove(bgView.bgScrollPane);
			bgView.add(srScrollPane, BorderLayout.CENTER);
			updateActionDisplay(true);
			bgView.validate();
			bgView.reconstruct();
			srScrollPane.repaint();
		}
		public void updateActionDisplay(boolean activate) {
			// The flag is set whatever the argument is. Only these two updateActionDisplay methods
			// assign bShowingSeparatedResponses, and getDataViewSettings saves it, so calling this
			// is what records the current view mode.
			this.putValue(Action.SELECTED_KEY, new Boolean(activate));
			bShowingSeparatedResponses = true;
		}
	};
	
	// ========================================================
	// the action to revert to default bar graph view mode
	// ========================================================
	
	public class SwitchToDefaultBarGraphViewAction extends PluginBaseAbstracAction {
		
		private static final long serialVersionUID = 1L;
		
		public SwitchToDefaultBarGraphViewAction() {
			super("bargraph.default.view.referent");
			this.putValue("Category", "app.panel.review.contextMenu.category.organize");
			this.putValue("GroupName", ProcessStrings.getString("mr.bargraph.view.toggle.title"));
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			LOGGER.info("requesting change of view to default...");
			// This reverses the separated responses switch: the separated pane is removed and the
			// bar graph scroll pane goes back into CENTER.
			bgView.remove(srScrollPane);
			bgView.add(bgView.bgScrollPane, BorderLayout.CENTER);
			bgView.validate();
			updateActionDisplay(true);
			bgView.reconstruct();
		}
		public void updateActionDisplay(boolean activate) {
			// This clears bShowingSeparatedResponses whatever the argument is, so the saved
			// settings record the default bar graph view.
			this.putValue(Action.SELECTED_KEY, new Boolean(activate));
			bShowingSeparatedResponses = false;
		}
	};
	
	// ========================================================
	// right mouse button popup
	// ========================================================
	
	protected class PopupListener extends MouseAdapter {
		
		private JPopupMenu myPop;
		/**
		 * Only allocate this popup menu if it's actually used to save Memory
		 * */
		private JPopupMenu getPop() {
			// A new popup is created on each trigger and filled with the cached context menu
			// items.
			myPop = new JPopupMenu();

			// add custom menu
			List<JComponent> items = getContextMenuItems();
			for (JComponent item : items) {
				myPop.add(item);
			}
			return myPop;
		}
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}
		private void maybeShowPopup(MouseEvent e) {
			// Both press and release are checked because platforms differ on which event reports
			// the popup trigger.
			if (e.isPopupTrigger()) {
				getPop().show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

}
