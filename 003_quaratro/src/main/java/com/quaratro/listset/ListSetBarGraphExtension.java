/*
 * Shows a bar graph built from list-type contributions. init reads the list names from the
 * activity's contribution formats and resolves which lists act as categories and frequencies.
 * getView builds the scrolling panel, registers for activity and class-config events and replays
 * every current contribution. After that the activity callbacks keep ListSetBarGraphModel in step.
 * In independent-list mode, each element of one list counts once. Otherwise, category and
 * frequency lists are paired per participant through an ActivePairedListModel. getView must follow
 * init, because it uses activityModel and dataModel.
 */
package com.quaratro.listset;

import com.quaratro.JTIMenuItem;
import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.bargraph.BarGraphViewSettings;
import com.quaratro.bargraph.SeparatedResponsesModel;
import com.ti.education.nspirejdk.IClassConfigListener;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.IParticipant;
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
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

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

public class ListSetBarGraphExtension implements IActivityExtension, ComponentListener,
		IClassConfigListener {
	
	IActivityModel activityModel;
	
	ListSetBarGraphModel dataModel;
	private JScrollPane bgScrollPane;
	private ListSetBarGraphPanel barGraphViewPanel;
	private JPanel myView;
	
	/**
	 * Display names of the contributions whose format starts with "list" or "column", in format
	 * order; role indices from BarChartListRoleModel index into this vector.
	 */
	private Vector<String> listNames = new Vector<String>();
	private String catListName = "";
	/**
	 * Index into listNames of the category list, or of the independent list when that mode is on;
	 * contributions are matched to roles by comparing their id index with it.
	 */
	private Integer catListIndex = null;
	private String freqListName = null;
	/**
	 * Null in independent-list mode, so equals in contributionReceived never matches it there.
	 */
	private Integer freqListIndex = null;
	
	/**
	 * Built by setupListConfigs only in the paired mode; the paired branches of the contribution
	 * callbacks use it directly.
	 */
	private ActivePairedListModel listModel = null;
		
	/**
	 * Each ordering action carries the comparison code that ListSetBarGraphPanel applies before
	 * sorting; only the by-count action starts selected.
	 */
	private ChangeBarOrderingPrinciple orderByValueAction = new ChangeBarOrderingPrinciple("listset.bars.order.by.value", SeparatedResponsesModel.Category.BY_VALUE);
	private ChangeBarOrderingPrinciple orderAlphabeticallyAction = new ChangeBarOrderingPrinciple("listset.bars.order.alphabetically", SeparatedResponsesModel.Category.BY_STRING);
	private ChangeBarOrderingPrinciple orderByFrequencyAction = new ChangeBarOrderingPrinciple("listset.bars.order.by.count", SeparatedResponsesModel.Category.BY_COUNT);
	
	private ChangeListConfigurationAction changeListConfig = new ChangeListConfigurationAction();

	protected List<JComponent> contextMenuList = null;

	protected PopupListener popupListener = null;
	/**
	 * Settings restored through setDataViewSettings; getView reads them once, when it first builds
	 * the view.
	 */
	private IDataViewSettings dataViewSettings;
	
	
	
	/**
	 * Returns a new list each call but the same action instances, so enabled and selected state is
	 * shared with the context menu.
	 */
	public List<Action> getActions() {
		List<Action> ret = new ArrayList<Action>();
		
		ret.add(orderByFrequencyAction);
		ret.add(orderByValueAction);
		ret.add(orderAlphabeticallyAction);
		ret.add(changeListConfig);
		
		return ret;
	}
	
	/**
	 * Built once; the button group keeps exactly one ordering item selected, and by-count starts
	 * selected to match the initial SELECTED_KEY of its action.
	 */
	protected List<JComponent> getContextMenuItems() {
		if (contextMenuList == null) {
			contextMenuList = new ArrayList<JComponent>();
			JRadioButtonMenuItem orderByFrequencyMenuItem = ProcessResources.createRadioButtonMenuItem(orderByFrequencyAction);
			JRadioButtonMenuItem orderByValueMenuItem = ProcessResources.createRadioButtonMenuItem(orderByValueAction);
			JRadioButtonMenuItem orderByLabelMenuItem = ProcessResources.createRadioButtonMenuItem(orderAlphabeticallyAction);
			ButtonGroup rbgroup = new ButtonGroup();
			rbgroup.add(orderByFrequencyMenuItem);
			rbgroup.add(orderByValueMenuItem);
			rbgroup.add(orderByLabelMenuItem);
			orderByFrequencyMenuItem.setSelected(true);
			contextMenuList.add(orderByFrequencyMenuItem);
			contextMenuList.add(orderByValueMenuItem);
			contextMenuList.add(orderByLabelMenuItem);
			contextMenuList.add(new JSeparator());
			contextMenuList.add(new JTIMenuItem(changeListConfig));
		}
		return contextMenuList;
	}
	
	/**
	 * Built lazily, so listeners are registered only on the first call and shutdown can remove
	 * them.
	 */
	public JPanel getView() {
		if (myView == null) {
			myView  = new JPanel();
			myView.setLayout(new BorderLayout());
			initBarGraphView();
			activityModel.addActivityListener(this);
			NspireJDK.addClassConfigListener(this);
			// Roles are set only when there are at least two lists. Saved indices that fall
			// outside listNames fall back to 0 for the category and independent lists and to 1 for
			// the frequency list. For example, a saved category index of 3 with two lists becomes
			// 0.
			if (listNames.size() > 1) {
				if (dataViewSettings != null) {
					BarGraphViewSettings bgvs = (BarGraphViewSettings)dataViewSettings;
					BarChartListRoleModel.setCategoryListIndexFor(activityModel, bgvs.getCategoryListIndex() < listNames.size() ? bgvs.getCategoryListIndex() : 0);
					BarChartListRoleModel.setFrequencyListIndexFor(activityModel, bgvs.getFrequencyListIndex() < listNames.size() ? bgvs.getFrequencyListIndex() : 1);
					BarChartListRoleModel.setIndependentListIndexFor(activityModel, bgvs.getIndependentListIndex() < listNames.size() ? bgvs.getIndependentListIndex() : 0);
					BarChartListRoleModel.setUsingIndependentListIn(activityModel, bgvs.isbUsingIndependentList());
				} else {
					BarChartListRoleModel.changePlotConfigurationFor(myView, activityModel, listNames);
				}
				// Roles may have changed since init, so the cached indices, names and paired model
				// are rebuilt before contributions are replayed.
				setupListConfigs();
			}
			resetContributions();
			myView.setVisible(true);	
		}
		
		return myView;
	}		

	/**
	 * Needs myView to exist already, because the scroll pane is added to it; the horizontal bar is
	 * never shown because the panel width is kept equal to the view width through setWid.
	 */
	private void initBarGraphView() {
		barGraphViewPanel = new ListSetBarGraphPanel(dataModel);
		barGraphViewPanel.setBorder(null);
		bgScrollPane = new JScrollPane(barGraphViewPanel);
		bgScrollPane.setBorder(null);
		bgScrollPane.setBackground(Color.WHITE);
		bgScrollPane.setForeground(Color.BLACK);
		bgScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		bgScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		bgScrollPane.getViewport().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				respondToScroll(e);
			}
			public void respondToScroll(ChangeEvent e) {
				bgScrollPane.revalidate();
				bgScrollPane.repaint();
			}
		});
		myView.add(bgScrollPane,BorderLayout.CENTER);
		
		// The PopupListener constructor calls getContextMenuItems, so the menu items are created
		// here.
		popupListener = new PopupListener();
		barGraphViewPanel.addMouseListener(popupListener);
		bgScrollPane.addMouseListener(popupListener);
		bgScrollPane.addComponentListener(this);
	}
	
	
	/**
	 * With zero or one list there is nothing to reassign, so the list-configuration action is
	 * disabled.
	 */
	public void init(IActivityModel activityModel) {
		
		this.activityModel = activityModel;
		
		dataModel = new ListSetBarGraphModel(this.activityModel);		
		
		getListNames();
		
		if (listNames.size() <= 1) {
			changeListConfig.setEnabled(false);
		}
		
		setupListConfigs();
		
	}
	
	
	private void getListNames() {
		listNames.clear();
		List<String> formats = activityModel.getContributionFormats();
		for (String formatString : formats) {
			if (formatString.startsWith("list") 
				|| formatString.startsWith("column")) {
				listNames.add(ListSetExtension.getNameFromFormat(formatString));
			}
		}
	}
	
	private void redoFromScratch() {
		//  Here it is necessary to get the settings from the model
		//  since we need to blow away current information
		//  and the just update the state of the listModel
		setupListConfigs();
		resetContributions();	
	}

	
	/**
	 * In paired mode the category list becomes column 1 and the frequency list column 2, with
	 * column 0 named "studentid". These are the columns ListSetBarGraphModel reads through
	 * getStringValue(1) and getNumericValue(2). For example, category index 0 and frequency index
	 * 2 give the map {0→1, 2→2}.
	 */
	private void setupListConfigs() {
		if (BarChartListRoleModel.isUsingIndependentListIn(activityModel)) {
			catListIndex = BarChartListRoleModel.getIndependentListIndexFor(activityModel, listNames);
			catListName = listNames.get(catListIndex);
			//  Zero out unused list info
			freqListName = null;
			freqListIndex = null;
		} else {
			catListIndex = BarChartListRoleModel.getCategoryListIndexFor(activityModel, listNames);
			catListName = listNames.get(catListIndex);
			freqListIndex = BarChartListRoleModel.getFrequencyListIndexFor(activityModel, listNames);
			freqListName = listNames.get(freqListIndex);
			
			//  Column 1 holds the categories, column 2 the frequencies
			HashMap<Integer, Integer> listMap = new HashMap<Integer, Integer>();
			listMap.put(catListIndex, new Integer(1));
			listMap.put(freqListIndex, new Integer(2));
			
			listModel = new ActivePairedListModel(listMap);
			ArrayList<String> names = new ArrayList<String>();
			names.add("studentid");
			names.add(catListName);
			names.add(freqListName);
			listModel.setColumnNames(names);			
		}
	}
	

	
	/**
	 * Undoes the listener registrations made in getView.
	 */
	public void shutdown() {
		if (activityModel != null)
			activityModel.removeActivityListener(this);
		NspireJDK.removeClassConfigListener(this);
	}
	
	/**
	 * The width is first set one below the view width and then to it, so the second call always
	 * passes a value that differs from the one before it.
	 */
	private void updateDisplay() {
		barGraphViewPanel.setWid(myView.getWidth() - 1);
		barGraphViewPanel.setWid(myView.getWidth());
		myView.repaint();
	}
	
	/**
	 * In independent mode only the hidden id is recorded in the model. In paired mode the
	 * participant's rows are hidden and all counts are rebuilt from the rows still showing.
	 */
	public void contributionIdHidden(IContributionId contributionId) {
		if (listModel != null) {
			listModel.hideRowsForThis(contributionId);
		}
		
		if (BarChartListRoleModel.isUsingIndependentListIn(activityModel)) {
			dataModel.addHidden(contributionId);
			updateDisplay();
		} else {
			//  Need to tell frequency list contribution that it is now being hidden
			//  and then get the legal rows to rebuild list
			Vector<VersatileRow> allShowing = listModel.getAllShowingRows();
			dataModel.resetCategoriesFrom(allShowing);
			updateDisplay();
		}
	}

	public void contributionIdShown(IContributionId contributionId) {
		if (listModel != null) {
			listModel.showRowsForThis(contributionId);
		}
		
		if (BarChartListRoleModel.isUsingIndependentListIn(activityModel)) {
			dataModel.removeHidden(contributionId);
			updateDisplay();
		} else {
			//  Need to tell frequency list contribution to unhide
			//  and then get the legal rows to rebuild list
			Vector<VersatileRow> allShowing = listModel.getAllShowingRows();
			dataModel.resetCategoriesFrom(allShowing);
			updateDisplay();
		}
	}
	
	
	/**
	 * Only contributions whose index matches a role list are counted. In paired mode the
	 * participant's old rows are subtracted before the contribution is applied and the new rows
	 * are added after, so a resubmission replaces data instead of adding to it. For example, a row
	 * (red,3) updated to (red,5) changes the red count by −3 and then +5.
	 */
	public void contributionReceived(IContribution aContribution) {
		IContributionId cid = aContribution.getId();
		Integer cindex = new Integer(cid.getIndex());

		
		if (BarChartListRoleModel.isUsingIndependentListIn(activityModel)) {
			if (cindex.equals(catListIndex)) {
				dataModel.handleCategoricalListContribution(aContribution);
			}
				
		} else {
			if (cindex.equals(catListIndex) || cindex.equals(freqListIndex)) {
				IParticipant participant = aContribution.getParticipant();
				
				dataModel.removeListSetData(participant, listModel.getListSetFor(participant));
				listModel.handleContribution(aContribution);
				dataModel.addListSetData(participant, listModel.getListSetFor(participant));
			}
		}
		
		if (bgScrollPane != null) {
			bgScrollPane.revalidate();
			bgScrollPane.validate();
		}
		// myView is used without a check; the callbacks reach here only after getView has
		// registered this as a listener and created the view.
		myView.invalidate();
		updateDisplay();
	}

	
	public void contributionRemoved(IContribution aContribution) {
	}
	
	public void correctnessChanged() {}

	/**
	 * Order matters: counts are cleared, every contribution is replayed, all rows are shown again,
	 * and then hidden ids are reapplied so the final counts leave out hidden contributions.
	 */
	public void resetContributions() {
		dataModel.startOverFromScratch();
		Set<IContribution> contributions = activityModel.getContributions();
		for (IContribution contrib : contributions) {
			contributionReceived(contrib);			
		}
		if (listModel != null) {
			listModel.showAllRows();
		}
		Set<IContributionId> hiddenIds = activityModel.getHiddenContributionIds();
		for (IContributionId id : hiddenIds) {
			contributionIdHidden(id);
		}
		updateDisplay();
	}

	public void selectedContributionsChanged(Set<IContributionId> contribution) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		ensureRedraw();
	}

	public void componentShown(ComponentEvent e) {
		ensureRedraw();
	}
	
	/**
	 * Keeps the scroll pane's preferred width equal to the view while leaving its height alone,
	 * and makes the panel follow the view width.
	 */
	private void ensureRedraw() {
		if(myView != null){
			Dimension dim = new Dimension(myView.getWidth(),bgScrollPane.getHeight());
			bgScrollPane.setPreferredSize(dim);
			barGraphViewPanel.setWid(myView.getWidth());
		}
	}

	public void classEnded() {
	}

	public void classStarted() {
	}

	public void nameFormatChanged() {
		updateDisplay();
	}

	public void showingCorrectChanged(boolean aShowingCorrect) {
	}
	
	/**
	 * All three ordering actions share the group name "BarOrderingPrinciple"; only the by-count
	 * one marks itself selected at construction.
	 */
	public class ChangeBarOrderingPrinciple extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;
		private int orderByCode;
		public ChangeBarOrderingPrinciple(String labelKey,int comparingByCode) {
			super(labelKey);
			putValue("Category","app.panel.review.contextMenu.category.graphTools");
			putValue("GroupName","BarOrderingPrinciple");
			orderByCode = comparingByCode;
			//  Ordering by frequency is selected initially
			if(orderByCode == SeparatedResponsesModel.Category.BY_COUNT) {
				putValue(Action.SELECTED_KEY,new Boolean(true));
			}
		}
		@Override
		public void actionPerformed(ActionEvent evt) {
			// The panel applies the new code to every category and re-sorts on its next paint;
			// updateDisplay triggers that paint.
			barGraphViewPanel.setComparingBy(orderByCode);
			putValue(Action.SELECTED_KEY,new Boolean(true));
			updateDisplay();
		}
	}
	
	public class ChangeListConfigurationAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;
		public ChangeListConfigurationAction() {
			super("change.list.configuration");
			putValue("Category","app.panel.review.contextMenu.category.organize");
		}
		@Override
		public void actionPerformed(ActionEvent evt) {
			BarChartListRoleModel.changePlotConfigurationFor(myView, activityModel, listNames);
			redoFromScratch();
		}
	}
	
	
	/**
	 * Checks both press and release because Swing reports the popup trigger on different events
	 * depending on the platform.
	 */
	protected class PopupListener extends MouseAdapter {
		private JPopupMenu myPop = new JPopupMenu();
		
		public PopupListener() {
			List<JComponent> items = getContextMenuItems();
			for (JComponent jc : items) {
				myPop.add(jc);
			}
		}

		@Override
		public void mousePressed(MouseEvent mEvt) {
			maybeShowPopup(mEvt);
		}

		@Override
		public void mouseReleased(MouseEvent mEvt) {
			maybeShowPopup(mEvt);
		}

		private void maybeShowPopup(MouseEvent mEvt) {
			if (mEvt.isPopupTrigger()) {
				myPop.show(mEvt.getComponent(), mEvt.getX(), mEvt.getY());
			}
		}
	}

	public void setDataViewSettings(IDataViewSettings aSettings) {
		dataViewSettings = aSettings;
	}

	/**
	 * Reuses the restored settings object when there is one and overwrites all four fields with
	 * the current roles from BarChartListRoleModel.
	 */
	public IDataViewSettings getDataViewSettings() {
		BarGraphViewSettings settings = (BarGraphViewSettings) dataViewSettings;
		if (settings == null) {
			settings = new BarGraphViewSettings();
		}
		// Now update the values
		settings.setbUsingIndependentList(BarChartListRoleModel.isUsingIndependentListIn(activityModel));
		settings.setCategoryListIndex(BarChartListRoleModel.getCategoryListIndexFor(activityModel, listNames));
		settings.setFrequencyListIndex(BarChartListRoleModel.getFrequencyListIndexFor(activityModel, listNames));
		settings.setIndependentListIndex(BarChartListRoleModel.getIndependentListIndexFor(activityModel, listNames));
		return settings;
	}

}
