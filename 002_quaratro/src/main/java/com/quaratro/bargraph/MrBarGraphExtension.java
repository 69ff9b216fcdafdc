/*
 * Adds a separated-responses view to the bar graph for "choices(" contributions, and either view
 * can be swapped into the same panel. On init it builds a SeparatedResponsesModel from the
 * activity's choices and hidden ids. Contribution, hide and show callbacks then keep that model in
 * step with the base graph. getView builds the separated scroll pane once, picks the starting view
 * from saved settings or the bShowingSeparatedResponses flag, and registers this object for resize
 * events. Two toggle actions swap the center component of bgView and record the choice, which
 * getDataViewSettings writes back into the settings.
 */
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
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MrBarGraphExtension extends BarGraphExtension implements IActivityExtension, ComponentListener, IClassConfigListener {

	/**
	 * The logger is named after the base class, so messages from both classes share one logger
	 * name.
	 */
	private final static Logger LOGGER = Logger.getLogger(BarGraphExtension.class.getSimpleName());
	
	/**
	 * Created in init; the contribution and hide/show callbacks use it without a null check, so
	 * init must run before them.
	 */
	private SeparatedResponsesModel sepRespModel;

	private final SwitchToSeparateResponsesAction changeToSepResponses = new SwitchToSeparateResponsesAction();
	private final SwitchToDefaultBarGraphViewAction changeToDefaultBG = new SwitchToDefaultBarGraphViewAction();

	/**
	 * Both are created by the first getView call and stay null until then, which is why several
	 * callbacks test srScrollPane for null.
	 */
	private JScrollPane srScrollPane;
	private MrBarGraphPanel srViewPanel;

	private PopupListener popupListener = null;
	/**
	 * Starts true; each action's updateActionDisplay overwrites it, getView reads it when there
	 * are no saved settings, and getDataViewSettings persists it.
	 */
	private boolean bShowingSeparatedResponses = true;

	@Override
	public List<Action> getActions() {
		// The two view toggles come first, followed by the inherited selection and correctness
		// actions.
		List<Action> li = new ArrayList<>();
		li.add(changeToSepResponses);
		li.add(changeToDefaultBG);
		li.add(showSelectedAction);
		li.add(hideSelectedAction);
		li.add(markSelectedCorrect);
		li.add(markSelectedIncorrect);
		return li;
	}

	@Override
	protected List<JComponent> getContextMenuItems() {
		// Built once and cached in the inherited contextMenuList, so later calls return the same
		// components. The two radio items share a ButtonGroup, so selecting one deselects the
		// other; the separated item is selected when the list is first built.
		if (contextMenuList == null) {
			contextMenuList = new ArrayList<>();
			contextMenuList.add(GuiUtils.createMenuItem(showSelectedAction));
			contextMenuList.add(GuiUtils.createMenuItem(hideSelectedAction));
			JTIMenuItem ci = GuiUtils.createMenuItem(markSelectedCorrect);
			ci.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon")));
			contextMenuList.add(ci);
			JTIMenuItem ii = GuiUtils.createMenuItem(markSelectedIncorrect);
			ii.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon")));
			contextMenuList.add(ii);
			contextMenuList.add(new JSeparator());
			JRadioButtonMenuItem sr = ProcessResources.createRadioButtonMenuItem(changeToSepResponses);
			JRadioButtonMenuItem db = ProcessResources.createRadioButtonMenuItem(changeToDefaultBG);
			ButtonGroup bg = new ButtonGroup();
			bg.add(sr);
			bg.add(db);
			sr.setSelected(true);
			contextMenuList.add(sr);
			contextMenuList.add(db);
		}
		return contextMenuList;
	}
	
	
	@Override
	protected void setupPolicies() {
		// Appends one entry to each of the four inherited policy lists, keeping them aligned index
		// by index.
		supportedPrefixes.add("choices(");
		comparators.add(new TextContributionComparator());
		converters.add(NspireJDK.getActivityTypeConverter("choices"));
		canonicities.add(false);
	}

	@Override
	public void init(IActivityModel activityModel) {
		// super.init runs first because bgModel and actModel are read straight after it.
		super.init(activityModel);
		bgModel.setBarScreenPercentage(0.65);
		initSeparatedResponsesModel();
	}
	
	@Override
	public JPanel getView() {
		JPanel bgPanel = super.getView();
		
		// The null check limits this setup to the first call; later calls only return the base
		// panel.
		if (srScrollPane == null) {
			initSRView();
			srScrollPane.addComponentListener(this);
			srViewPanel.addComponentListener(this);
			srViewPanel.setWid(bgView.getWidth());
			srViewPanel.updateCorrectSet();
			boolean bShowSR = bShowingSeparatedResponses;
			// Saved view settings, when present, override the field's default.
			if (dataViewSettings != null) {
				bShowSR = dataViewSettings.isbShowingSeparatedResponses();
			}
			if (bShowSR) {
				// Puts the separated view in the center of bgView in place of the base scroll
				// pane. The else branch leaves the default pane in place. Either
				// updateActionDisplay call also sets bShowingSeparatedResponses to match.
				bgView.remove(bgView.bgScrollPane);
				bgView.add(srScrollPane, BorderLayout.CENTER);
				srScrollPane.validate();
				changeToSepResponses.updateActionDisplay(true);
			} else {
				changeToDefaultBG.updateActionDisplay(true);
			}
			// The same listener is added to the panel and to the scroll pane, so a popup trigger
			// over either one opens the menu.
			popupListener = new PopupListener();
			srViewPanel.addMouseListener(popupListener);
			srScrollPane.addMouseListener(popupListener);
			bgView.reconstruct();
			srScrollPane.repaint();
			bgView.validate();
		}
		return bgPanel;
	}

	/**
	 * Horizontal scrolling is off because the panel's width is set to bgView's width through
	 * setWid. The viewport listener revalidates and repaints on every scroll change.
	 */
	private void initSRView() {
		srViewPanel = new MrBarGraphPanel(sepRespModel, this);
		srViewPanel.setBorder(null);
		srScrollPane = new JScrollPane(srViewPanel);
		srScrollPane.setBorder(null);
		srScrollPane.setBackground(Color.WHITE);
		srScrollPane.setForeground(Color.BLACK);
		srScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		srScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		srScrollPane.getViewport().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				respondToScroll(event);
			}

			public void respondToScroll(ChangeEvent e) {
				srScrollPane.revalidate();
				srScrollPane.repaint();
			}
		});
	}

	private void initSeparatedResponsesModel() {
		sepRespModel = new SeparatedResponsesModel(actModel);
		List<String> choices = actModel.getChoices();
		// Categories are numbered from 1 in getChoices order: choices ["A", "B"] give A=1 and B=2.
		int choiceId = 1;
		for (String choice : choices) {
			sepRespModel.addCategory(choice, choiceId);
			++choiceId;
		}
		// Copies the current hidden ids so the new model starts with the same hidden set as the
		// activity.
		Set<IContributionId> hiddenIds = actModel.getHiddenContributionIds();
		for (IContributionId hiddenId : hiddenIds) {
			sepRespModel.addHidden(hiddenId);
		}
	}

	@Override
	public void contributionReceived(IContribution aContribution) {
		try {
			// The converter is chosen for each contribution from its value.
			IActivityTypeConverter conv = NspireJDK.getActivityTypeConverterForContribution(aContribution.getValue());
			IContributionId id = aContribution.getId();
			
			String contributionText = conv.contributionToNspireRichText(actModel, aContribution.getValue());
			// A null rich-text result removes every entry with this id from the separated model;
			// otherwise the model adds or updates it. On a conversion exception the model is left
			// unchanged.
			if (contributionText == null) {
				sepRespModel.removeAnyMultipleResponseContributionsWithId(id);
			} else {
				sepRespModel.handleMultipleResponseContribution(aContribution);
			}
			if (srScrollPane != null)
				srScrollPane.validate();
		} catch (IActivityTypeConverter.InvalidContributionException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		// The base graph always receives the contribution, even when conversion failed.
		super.contributionReceived(aContribution);
	}

	@Override
	public void contributionRemoved(IContribution aContribution) {
		sepRespModel.removeAnyMultipleResponseContributionsWithId(aContribution.getId());
		super.contributionRemoved(aContribution);
	}
	
	@Override
	public void contributionIdHidden(IContributionId id) {
		super.contributionIdHidden(id);
		// Replaces the whole hidden set with the activity's current one instead of adding only
		// this id, so hide and show stay consistent.
		sepRespModel.setHiddenSet(actModel.getHiddenContributionIds());
		if (srScrollPane != null)
			srScrollPane.validate();
	}

	@Override
	public void contributionIdShown(IContributionId id) {
		super.contributionIdShown(id);
		sepRespModel.setHiddenSet(actModel.getHiddenContributionIds());
		if (srScrollPane != null) {
			srScrollPane.validate();
		}
	}

	/**
	 * Both scroll panes get the same preferred size: bgView's width and srScrollPane's current
	 * height. srScrollPane is non-null here because the listeners that call this are registered
	 * only after getView creates it.
	 */
	private void doThisOnResizeOrShow() {
		Dimension d = new Dimension(bgView.getWidth(), srScrollPane.getHeight());
		srScrollPane.setPreferredSize(d);
		srViewPanel.setWid(bgView.getWidth());
		bgView.bgScrollPane.setPreferredSize(d);
		bgView.bgPanel.resizeMe(bgView.getWidth());
		bgView.reconstruct();
	}

	@Override
	public void componentResized(ComponentEvent event) {
		if (bgView != null) {
			doThisOnResizeOrShow();
		}
	}

	@Override
	public void componentShown(ComponentEvent event) {
		if (bgView != null) {
			doThisOnResizeOrShow();
		}
	}

	@Override
	public void correctnessChanged() {
		super.correctnessChanged();
		// The panel's correct set is refreshed before bgView is reconstructed, so the rebuild
		// reflects the new marks.
		srViewPanel.updateCorrectSet();
		bgView.reconstruct();
	}

	@Override
	public void selectedContributionsChanged(Set<IContributionId> selectedContributions) {
		IActivityExtension lastChangedSelectionExt = NspireJDK.getExtensionChangedContrSelection();
		// When the selection change came from a different extension, the selected categories are
		// cleared. When it came from this one or is unknown, they are kept.
		if (lastChangedSelectionExt != null) {
			if (!lastChangedSelectionExt.equals(this)) {
				LOGGER.info("Selected contributions["+selectedContributions.size()+"] - Selection changed from: "+lastChangedSelectionExt.toString());
				sepRespModel.getSelectedCategories().clear();
			}
		}
		super.selectedContributionsChanged(selectedContributions);
	}
	
	@Override
	public IDataViewSettings getDataViewSettings() {
		// Relies on the base returning a BarGraphViewSettings; the flag is stored so that getView
		// can restore the same view later.
		BarGraphViewSettings barGraphViewSettings = (BarGraphViewSettings)super.getDataViewSettings();
		barGraphViewSettings.setbShowingSeparatedResponses(bShowingSeparatedResponses);
		return barGraphViewSettings;
	}
	
	public class SwitchToSeparateResponsesAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public SwitchToSeparateResponsesAction() {
			super("bargraph.separated.responses.referent");
			String title = ProcessStrings.getString("mr.bargraph.view.toggle.title");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
			putValue("GroupName", title);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			LOGGER.info("requesting change of view to sep resp...");
			// The width is set before validate so the panel lays out at bgView's current width.
			srViewPanel.setWid(bgView.getWidth());
			srScrollPane.validate();
			bgView.remove(bgView.bgScrollPane);
			bgView.add(srScrollPane, BorderLayout.CENTER);
			updateActionDisplay(true);
			bgView.validate();
			bgView.reconstruct();
			srScrollPane.repaint();
		}

		/**
		 * The argument only sets SELECTED_KEY; the flag is set to true whatever the argument.
		 */
		public void updateActionDisplay(boolean select) {
			putValue(SELECTED_KEY, new Boolean(select));
			bShowingSeparatedResponses = true;
		}
	}

	public class SwitchToDefaultBarGraphViewAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public SwitchToDefaultBarGraphViewAction() {
			super("bargraph.default.view.referent");
			String title = ProcessStrings.getString("mr.bargraph.view.toggle.title");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
			putValue("GroupName", title);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			LOGGER.info("requesting change of view to default...");
			bgView.remove(srScrollPane);
			bgView.add(bgView.bgScrollPane, BorderLayout.CENTER);
			bgView.validate();
			updateActionDisplay(true);
			bgView.reconstruct();
		}

		/**
		 * The argument only sets SELECTED_KEY; the flag is set to false whatever the argument.
		 */
		public void updateActionDisplay(boolean select) {
			putValue(SELECTED_KEY, new Boolean(select));
			bShowingSeparatedResponses = false;
		}
	}

	protected class PopupListener extends MouseAdapter {
		private JPopupMenu myPop;

		/**
		 * A new menu is built on every trigger from the cached items. Because a Swing component
		 * has only one parent, adding an item moves it out of any earlier menu.
		 */
		private JPopupMenu getPop() {
			myPop = new JPopupMenu();
			for (JComponent item : getContextMenuItems()) {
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
			// Checked on both press and release because the popup trigger arrives on different
			// events on different platforms.
			if (e.isPopupTrigger()) {
				JPopupMenu p = getPop();
				p.show(e.getComponent(), e.getX(), e.getY());
			}
		}

	}

}
