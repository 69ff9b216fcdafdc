/*
 * Shows students' submitted work as step tables in a review view with a main pane on the left and
 * an optional comparison pane on the right. contributionReceived creates one StudentWorkModel and
 * StudentWorkTable per participant and passes each contribution to that participant's model.
 * changeCurrentStudentWork decides which participant each pane shows by stepping through myPeople
 * in arrival order and passing over hidden participants. Hide, show and selection events from the
 * activity model, and the Swing actions in the menus, all move currentLeftPerson and
 * currentRightPerson through that method. init must run before getView, because initView registers
 * the listeners and replays the model's existing contributions through resetContributions.
 */
package com.quaratro.showyourwork;

import com.quaratro.JTIMenuItem;
import com.quaratro.OrganizeSeparatorLineNonAction;
import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.showyourwork.renderers.StepRenderer;
import com.ti.education.nspirejdk.IClassConfigListener;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;
import com.ti.education.nspirejdk.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class ShowYourWorkExtension implements IActivityExtension,IClassConfigListener {
	
	public static final Font HEADER_FONT = new Font("SansSerif", Font.BOLD, 24);
	public static final Font WORK_FONT = new Font("SansSerif", Font.PLAIN, 22);

	private IActivityModel activityModel;
	private JPanel viewPanel;
	private JScrollPane mainScrollPane;
	private JScrollPane secondScrollPane;
	/**
	 * Participants whose contribution id has been hidden; getIthSuccessorInModuloSense passes over
	 * them. contributionIdHidden adds to it, contributionIdShown removes from it, and
	 * resetContributions does not clear it.
	 */
	private Vector<IParticipant> hiddenOnes = new Vector<IParticipant>();
	
	/**
	 * The first argument picks the pane and the last is the step through myPeople: -1 goes back
	 * and 1 goes forward. ChangePageAction does not keep the icon argument.
	 */
	ChangePageAction leftPrev = new ChangePageAction("left",ProcessStrings.getString("left.window.back"),null,-1);
	ChangePageAction leftNext = new ChangePageAction("left",ProcessStrings.getString("left.window.forward"),null,1);

	ChangePageAction rightPrev = new ChangePageAction("right",ProcessStrings.getString("right.window.back"),null,-1);
	ChangePageAction rightNext = new ChangePageAction("right",ProcessStrings.getString("right.window.forward"),null,1);
	ToggleSecondPaneAction toggleSecond = new ToggleSecondPaneAction();
	/**
	 * True while secondScrollPane is a child of viewPanel. It starts true, so a view built without
	 * saved settings shows both panes.
	 */
	boolean bSecondShowing = true;
	CheckStepsAction checkSteps = new CheckStepsAction();
	/**
	 * Shared checking flag. contributionReceived passes it to each new model, so a student who
	 * submits later matches the current mode.
	 */
	private boolean areWeChecking = false;
	PutSelectedInComparisonWindowAction putSelectedInComparison = new PutSelectedInComparisonWindowAction();
	private CopyAllSteps copyAllSteps = new CopyAllSteps();
	private MarkSelectedCorrectAction markSelectedCorrect = new MarkSelectedCorrectAction();
	private MarkSelectedIncorrectAction markSelectedIncorrect = new MarkSelectedIncorrectAction();
	
	/**
	 * workModelMap and workTableMap are filled together in contributionReceived. myPeople holds
	 * the same participants in arrival order, and paging steps through that order.
	 */
	private HashMap<IParticipant, StudentWorkModel> workModelMap = new HashMap<IParticipant,StudentWorkModel>();
	private HashMap<IParticipant, StudentWorkTable> workTableMap = new HashMap<IParticipant,StudentWorkTable>();
	private Vector<IParticipant> myPeople = new Vector<IParticipant>();
	/**
	 * The participants shown in the main and comparison panes; null means the pane has no
	 * participant. The paging code re-steps whenever they would be the same person.
	 */
	private IParticipant currentLeftPerson;
	private IParticipant currentRightPerson;
	
	private IDataViewSettings dataViewSettings;
	
	
	/**
	 * Keeps the two mark actions enabled only when the model allows the change for this selection.
	 * It runs on each selection change and again after each mark, so the menu items follow the
	 * model's state.
	 */
	protected void updateCorrectnessActionStates (Set<IContributionId> selectedIds) {
		markSelectedCorrect.setEnabled( activityModel.canAddCorrect(selectedIds) );
		markSelectedIncorrect.setEnabled( activityModel.canRemoveCorrect(selectedIds) );
	}

	/**
	 * Adds or removes the comparison pane from the one-row grid. Hiding clears currentRightPerson
	 * and disables put-in-comparison because there is nowhere to put anyone. Showing the pane
	 * again calls changeCurrentStudentWork with delta 0 to choose a right participant. revalidate
	 * is required because the panel's children have changed.
	 */
	public class ToggleSecondPaneAction extends AbstractAction {

		private static final long serialVersionUID = 1L; 

		public ToggleSecondPaneAction() {
			super(ProcessStrings.getString("hide.comparison.window"));
			putValue ("Category", "app.panel.review.contextMenu.category.organize");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (bSecondShowing) {
				viewPanel.remove(secondScrollPane);
				bSecondShowing = false;
				currentRightPerson = null;
				putSelectedInComparison.setEnabled(false);
			} else {
				viewPanel.add(secondScrollPane);
				bSecondShowing = true;
				changeCurrentStudentWork("right",0);
			}
			updateActionDisplay(bSecondShowing);
			
			viewPanel.revalidate();
			updateDisplay();
		}
		
		/**
		 * The label always offers the opposite of the current state, so it reads "hide" while the
		 * comparison pane is visible.
		 */
		public void updateActionDisplay(boolean showingComparisonWindow) {
			if (showingComparisonWindow) {
				putValue(Action.NAME,ProcessStrings.getString("hide.comparison.window"));
			} else {
				putValue(Action.NAME,ProcessStrings.getString("show.comparison.window"));
			}
		}
		
	}	


	/**
	 * Reads the participant of the first selected id in the set's iteration order. If that
	 * participant is in the main pane, the two panes swap people. The right pane is then
	 * re-resolved with delta 0, and the model's selection is replaced with an empty set.
	 */
	public class PutSelectedInComparisonWindowAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public PutSelectedInComparisonWindowAction() {
			super(ProcessStrings.getString("show.work.put.selected.in.comparison")	);
			putValue ("Category", "app.panel.review.contextMenu.category.organize");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Set<IContributionId> selectedContributionIds = activityModel.getSelectedContributionIds();
			Iterator<IContributionId> it = selectedContributionIds.iterator();
			if (it.hasNext()) {
				IParticipant participant = it.next().getParticipant();
				if (participant.equals(currentLeftPerson)) {
					currentLeftPerson = currentRightPerson;
					currentRightPerson = participant;
				}
				changeCurrentStudentWork("right",0);
			}
			activityModel.setSelectedContributionIds(new HashSet());
			updateDisplay();
		}

	}
	

	/**
	 * Builds tab-separated text for the clipboard: one header row from
	 * StudentWorkModel.getClipboardFormat, then one row for each model. Every cell is followed by
	 * a tab, so each row ends with a tab before its newline. Rows follow HashMap iteration order
	 * rather than myPeople, and hidden students are included.
	 */
	public class CopyAllSteps extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public CopyAllSteps() {
			super(ProcessStrings.getString("copy.all.student.work"));
			putValue ("Category", "app.panel.review.contextMenu.category.organize");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			StringBuffer sb = new StringBuffer();
			for (String header : StudentWorkModel.getClipboardFormat()) {
				sb.append(header+"\t");
			}
			sb.append("\n");
			Iterator<StudentWorkModel> it = workModelMap.values().iterator();
			while (it.hasNext()) {
				StudentWorkModel workModel = it.next();
				for (String value : workModel.getClipboardRepresentation()) {
					sb.append(value+"\t");
				}
				sb.append("\n");
			}

		    StringSelection clipboardString = new StringSelection(sb.toString());
		    // The StringSelection is passed as both the contents and the clipboard owner.
		    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipboardString, clipboardString);

		}
		
	}

	/**
	 * Built once and cached, so every caller receives the same component instances. A Swing
	 * component can have only one parent, so only the single PopupListener's menu holds them.
	 */
	private List<JComponent> contextMenuList = null;
	private List<JComponent> getContextMenuItems() {
		if (contextMenuList == null) {
			contextMenuList = new ArrayList<JComponent>();
			JTIMenuItem item = new JTIMenuItem(markSelectedCorrect);
			item.setIcon(ProcessResources.loadIcon( ProcessStrings.getString("mark.selected.correct.contextMenu.icon") ) );
			contextMenuList.add( item );

			item = new JTIMenuItem(markSelectedIncorrect);
			item.setIcon(ProcessResources.loadIcon( ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon") ) );
			contextMenuList.add( item );

			contextMenuList.add( new JSeparator() );
			contextMenuList.add(new JTIMenuItem(toggleSecond));
			contextMenuList.add(new JSeparator());

			contextMenuList.add( new JTIMenuItem(putSelectedInComparison) );
			contextMenuList.add(new JSeparator());

			contextMenuList.add(new JTIMenuItem(checkSteps));
		}
		return contextMenuList;
	}	

	
	/**
	 * A single instance is shared by viewPanel, both scroll panes and every student table. The
	 * popup trigger is tested on both press and release because platforms differ on which of the
	 * two events is the trigger.
	 */
	private class PopupListener extends MouseAdapter {

		private JPopupMenu myPop = new JPopupMenu();
		public PopupListener() {

			for (JComponent comp : getContextMenuItems() ) {
				myPop.add( comp );
			}

		}
		
		
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
			// A press on a table replaces the model's selection with that student's answer
			// contribution, so the mark actions in the popup apply to the student that was
			// clicked.
			Object src = e.getSource();
			if (src instanceof StudentWorkTable) {
        		StudentWorkTable table = (StudentWorkTable) src;
        		StudentWorkModel model = (StudentWorkModel) table.getModel();
        		IContribution contribution = model.getAnswerContribution();

        		IContributionId id = contribution.getId();
        		Set<IContributionId> ids = new HashSet<IContributionId>();
        		ids.add(id);
        		activityModel.setSelectedContributionIds(ids);
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {

			maybeShowPopup(e);

		}
		
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				myPop.show(e.getComponent(),
						e.getX(), e.getY());
			}
		}

	}

	/**
	 * Pages one pane. leftorright must be "left" or "right", because changeCurrentStudentWork
	 * treats any other value as right.
	 */
	public class ChangePageAction extends AbstractAction {

		private static final long serialVersionUID = 1L;
		
		private int delta;
		private String leftorright;

		public ChangePageAction(String leftorright, String text, String icon, int delta) {
			super(text);
			this.delta = delta;
			this.leftorright = leftorright;
			
			putValue ("Category", "app.panel.review.contextMenu.category.organize");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			changeCurrentStudentWork(leftorright, delta);
		}
		
	}
	
	/**
	 * Flips checking for every existing model and relabels itself. Models created later take the
	 * flag from contributionReceived.
	 */
	public class CheckStepsAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public CheckStepsAction() {
			super(ProcessStrings.getString("check.student.steps"));
			putValue ("Category", "app.panel.review.contextMenu.category.organize");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// flip the action status
			areWeChecking = !areWeChecking;
			// set all the table models to (un)checking
			for (Iterator<StudentWorkModel> it=workModelMap.values().iterator();it.hasNext();) {
				StudentWorkModel model = it.next();
				model.setChecking(areWeChecking);
			}
			// change our name
			if (areWeChecking) {
				putValue(Action.NAME,ProcessStrings.getString("uncheck.student.steps"));
			} else {
				putValue(Action.NAME,ProcessStrings.getString("check.student.steps"));
			}
			updateDisplay();
		}
		
	}

	/**
	 * Moves one pane by delta positions, with 0 meaning re-resolve in place, and keeps the two
	 * panes on different participants. Example with myPeople [A,B,C], left A and right B, paging
	 * left by +1: index 1 is B, which is on the right, so the code steps once more to C.
	 * Precondition: the participants' tables must already be in workTableMap, which
	 * contributionReceived guarantees.
	 */
	private void changeCurrentStudentWork(String leftorright, int delta) {

		if (myPeople.isEmpty())
			return;

		// if we have no current students, then start at the first one
		if (currentLeftPerson == null) {
			currentLeftPerson = myPeople.get(0);
			mainScrollPane.setViewportView(workTableMap.get(currentLeftPerson));
			mainScrollPane.revalidate();
			updateDisplay();
			return;
		}
		// Fills an empty comparison pane with the first visible participant, or the next one when
		// that participant is already on the left. A delta of 0 from index 0 still passes over
		// hidden people. The method then continues into the pane branch below.
		if ((currentRightPerson == null) && bSecondShowing) {
			int initialIndex = getIthSuccessorInModuloSense(0,0);
			IParticipant firstPerson = myPeople.get(initialIndex);
			
			if (firstPerson.equals(currentLeftPerson)) {
				int newIndex = getIthSuccessorInModuloSense(initialIndex,1);
				currentRightPerson = myPeople.get(newIndex);
			} else {
				currentRightPerson = firstPerson;
			}
			// no one else to compare with: leave the comparison pane empty
			if (currentRightPerson.equals(currentLeftPerson)) currentRightPerson = null;
			secondScrollPane.setViewportView(workTableMap.get(currentRightPerson));
			secondScrollPane.revalidate();
			updateDisplay();
		}
		
		// figure where we are in the master list - it could change based on when people turn in their work!
		if (leftorright.equals("left")) {
			// The index is looked up again on each call because myPeople grows as students submit.
			int startIndex = myPeople.indexOf(currentLeftPerson);
			int newIndex = getIthSuccessorInModuloSense(startIndex, delta);

			IParticipant newSelection = myPeople.get(newIndex);
			// When the new choice collides with the right pane, the code always steps forward,
			// whatever the direction of delta. Example with [A,B,C], left C and right B, paging
			// left by -1: index 1 is B, so it steps +1 and the left pane stays on C.
			if (bSecondShowing && newSelection.equals(currentRightPerson)) {
				newIndex = getIthSuccessorInModuloSense(newIndex,1);
				currentLeftPerson = myPeople.get(newIndex);
			} else {
				currentLeftPerson = newSelection;
			}			
			// This happens when no third visible participant exists. The comparison pane is then
			// emptied instead of showing the same student twice.
			if (currentLeftPerson.equals(currentRightPerson)) {
				currentRightPerson = null;
				secondScrollPane.setViewportView(null);
			}
			mainScrollPane.setViewportView(workTableMap.get(currentLeftPerson));
			mainScrollPane.revalidate();
		} else {  // assume right
			// When currentRightPerson is null, indexOf returns -1. getIthSuccessorInModuloSense
			// wraps that to the last index for delta 0, or to index 0 for delta 1.
			int startIndex = myPeople.indexOf(currentRightPerson);
			int newIndex = getIthSuccessorInModuloSense(startIndex, delta);
			
			IParticipant newSelection = myPeople.get(newIndex);
			if (newSelection.equals(currentLeftPerson)) {
				newIndex = getIthSuccessorInModuloSense(newIndex,1);
				currentRightPerson = myPeople.get(newIndex);
			} else {
				currentRightPerson = newSelection;
			}
			if (currentRightPerson.equals(currentLeftPerson)) currentRightPerson = null;
			
			// When currentRightPerson is null, HashMap.get returns null, and the viewport is
			// cleared.
			secondScrollPane.setViewportView(workTableMap.get(currentRightPerson));
			secondScrollPane.revalidate();
		}
		updateDisplay();
	}
	
	/**
	 * Wraps only once, so the result is valid only when the start index is between -1 and size-1
	 * and i is between -1 and 1, which covers every call here. Example with size 3: start 2 and i
	 * 1 give 3, which becomes 0; start 0 and i -1 give -1, which becomes 2. A hidden participant
	 * triggers one more step in the direction of i, or forward when i is 0. The recursion stops
	 * because containsAll ensures that at least one visible participant exists. myPeople must not
	 * be empty, or get throws.
	 */
	private int getIthSuccessorInModuloSense(int startIndex, int i) {
	    int newIndex = startIndex+(i);

		if (newIndex<0) newIndex = myPeople.size()+newIndex;
		if (newIndex>=myPeople.size()) newIndex = newIndex - myPeople.size();
		// hidden students are passed over, unless no one else is left
		if (hiddenOnes.contains(myPeople.get(newIndex)) && !hiddenOnes.containsAll(myPeople))
			newIndex = getIthSuccessorInModuloSense(newIndex, i < 0 ? -1 : 1);

	    return newIndex;
    }

	@Override
	public JPanel getView() {
		// The view is built on the first call. init must already have set activityModel, because
		// initView uses it.
		if (viewPanel==null) {
			initView();
		}
		return viewPanel;
	}

	
	@SuppressWarnings("unchecked")
	private void initView() {
	    // The two bordered, labelled panels are placeholders that remain until a student table
	    // replaces the viewport view. With GridLayout(1, 2), removing the second pane lets the
	    // main pane take the whole row.
	    viewPanel = new JPanel(new GridLayout(1, 2));
		JPanel mainPanel = new JPanel(new BorderLayout()); 
		JPanel secondPanel = new JPanel(new BorderLayout());
		
		mainPanel.setBorder( BorderFactory.createLineBorder(Color.black) );
		secondPanel.setBorder( BorderFactory.createLineBorder(Color.black) );
		
		JLabel mainLabel = new JLabel(ProcessStrings.getString("work.main.window"),SwingConstants.CENTER);
		JLabel secondLabel = new JLabel(ProcessStrings.getString("work.comparison.window"),SwingConstants.CENTER);
		mainLabel.setFont(ProcessResources.getBodyFont());
		secondLabel.setFont(ProcessResources.getBodyFont());
		
		mainPanel.add(mainLabel,BorderLayout.CENTER);
		secondPanel.add(secondLabel,BorderLayout.CENTER);
		
		mainScrollPane = new JScrollPane(mainPanel);
		mainScrollPane.setBackground(Color.WHITE);
		mainScrollPane.setBorder(null);
		mainScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		secondScrollPane = new JScrollPane(secondPanel); 
		secondScrollPane.setBackground(Color.WHITE);
		secondScrollPane.setBorder(null);
		secondScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		viewPanel.add(mainScrollPane);
		// Saved settings restore whether the comparison pane is visible. Without settings, both
		// panes are shown and the toggle keeps the "hide" label from its constructor.
		if (this.dataViewSettings != null) {
			bSecondShowing = ((ShowYourWorkViewSettings)this.dataViewSettings).isbShowingComparisonWindow();
			if (bSecondShowing) {
				viewPanel.add(secondScrollPane);
				this.toggleSecond.updateActionDisplay(true);
			} else {
				this.toggleSecond.updateActionDisplay(false);
			}
		} else {
			viewPanel.add(secondScrollPane);
		}

		// popupListener must exist before resetContributions runs, because contributionReceived
		// attaches it to every new table.
		popupListener = new PopupListener();
		viewPanel.addMouseListener(popupListener);
		mainScrollPane.addMouseListener(popupListener);
		secondScrollPane.addMouseListener(popupListener);
		
		viewPanel.validate();
		
		// Registered here and removed in shutdown. Registration comes before the replay, so events
		// from that point on reach this object.
		activityModel.addActivityListener(this);
		NspireJDK.addClassConfigListener(this);

		resetContributions();

	}

	@Override
	public void init(IActivityModel activityModel) {
		this.activityModel = activityModel;
	}

	@Override
	public void shutdown() {
		if (activityModel != null) {
			activityModel.removeActivityListener(this);
		}
		NspireJDK.removeClassConfigListener(this);
	}

	/**
	 * The participant is recorded first so that paging by +1 passes over them. If every
	 * participant is hidden, the successor logic returns a hidden person anyway.
	 */
	@Override
	public void contributionIdHidden(IContributionId id) {
		IParticipant whoIsHidden = id.getParticipant();
		// make sure we aren't displaying the person who disappeared
		hiddenOnes.add(whoIsHidden);

		if (whoIsHidden.equals(currentLeftPerson)) {
			changeCurrentStudentWork("left",1);
		} else if (whoIsHidden.equals(currentRightPerson)) {
			changeCurrentStudentWork("right",1);
		}

		updateDisplay();
	}

	
	@Override
	public void contributionIdShown(IContributionId id) {
		// Clearing the hidden mark can make a second visible participant available, so an empty
		// comparison pane is refilled.
		IParticipant whoIsHidden = id.getParticipant();
		hiddenOnes.remove(whoIsHidden);
		if (bSecondShowing && currentRightPerson == null) {
			changeCurrentStudentWork("right",0);
		}
		updateDisplay();
	}

	@Override
	public void contributionReceived(IContribution contribution) {
	
		// A contribution is ignored when there is no converter, when it cannot be parsed, or when
		// it comes from the teacher.
		IActivityTypeConverter converter = NspireJDK.getActivityTypeConverterForContribution(contribution.getValue());
		// shouldn't ever happen, but safer to test for a NULL parser
		if (converter == null) return;
		if (converter.canParse(contribution.getValue()) == false) return;
		if (contribution instanceof ITeacherContribution) return;

		IParticipant participant = contribution.getParticipant();
		
		// A participant's first accepted contribution creates their model and table. The step
		// renderer is set on column 0.
		if (myPeople.contains(participant) == false) {
			myPeople.add(participant);
			StudentWorkModel model = new StudentWorkModel(activityModel,participant,areWeChecking);
			StudentWorkTable table = new StudentWorkTable(activityModel,model);
			table.getColumn(table.getColumnName(0)).setCellRenderer(new StepRenderer(activityModel));
			table.setAutoCreateColumnsFromModel(true);
			table.setCellSelectionEnabled(false);
			
			table.addMouseListener(popupListener);
			model.setTableReference(table);
			// The suffix counts tables, so the first table gets 1 and the second gets 2.
			UIUtils.setComponentName(table, ProcessStrings.getString("showyourwork.steps.table.name") + (workTableMap.size()+1) );
			
			workModelMap.put(participant, model);
			workTableMap.put(participant, table);
		}
		
		StudentWorkModel workModel = workModelMap.get(participant);
		
		workModel.handleContribution(contribution); 
		
		// New work fills the main pane if it is empty. Otherwise it fills an empty, visible
		// comparison pane, but only when the sender is not already shown on the left.
		if (currentLeftPerson==null) {
			changeCurrentStudentWork("left",0);
		} else {
			if (bSecondShowing && currentRightPerson==null) {
				if (!participant.equals(currentLeftPerson)) {
					changeCurrentStudentWork("right",0);
				}
			}
		}			
		
		updateDisplay();
	}
	
	/**
	 * Only repaints. Callers that change pane children or viewports call revalidate themselves.
	 */
	private void updateDisplay() {
		viewPanel.repaint();
	}

	/**
	 * Models keep removed contributions; only resetContributions rebuilds them from the model.
	 */
	@Override
	public void contributionRemoved(IContribution contribution) {
	}
	
	/**
	 * Rebuilds every model and table from the activity model. Participants saved in the settings
	 * are matched by display ID before the replay, so contributionReceived does not replace them.
	 * The else-if stops one participant from filling both panes, and a null saved ID matches no
	 * one. The current selection is applied last, so it can override the restored participants.
	 */
	public void resetContributions() {
		
		workModelMap.clear();
		workTableMap.clear();
		myPeople.clear();

		currentLeftPerson = null;
		currentRightPerson = null;

		if (this.dataViewSettings != null) {
			ShowYourWorkViewSettings s = (ShowYourWorkViewSettings) this.dataViewSettings;
			Set<IParticipant> labPerticipants = activityModel.getParticipants();
			for (IParticipant p : labPerticipants) {
				if (p.getDisplayID().equals(s.getLeftParticipantDisplayID())) {
					currentLeftPerson = p;
				} else if (p.getDisplayID().equals(s.getRightParticipantDisplayID())) {
					currentRightPerson = p;
				}
			}
		}
		
		// process the contributions from the model in the right order
		Set<IContribution> contributions = activityModel.getContributions();
		for (IContribution contribution : sortContributionsForShowYourWork(contributions)) {
			contributionReceived(contribution);
		}

	    // Now also hide people who should be hidden from view
		Set<IContributionId> hiddenIds = activityModel.getHiddenContributionIds();
		for (IContributionId id : hiddenIds) {
			contributionIdHidden(id);
		}
		
		selectedContributionsChanged(activityModel.getSelectedContributionIds());

	    updateDisplay();
    }

	/**
	 * Orders the replay so that each model receives prompts, then steps, then answers; within each
	 * group the order follows the set's iteration. Contributions with a null value or any other
	 * prefix are left out. A "promptequation" value does not match the "equation" test, because
	 * startsWith compares from the first character.
	 */
	private List<IContribution> sortContributionsForShowYourWork(Set<IContribution> contributions) {
		List<IContribution> list = new ArrayList<IContribution>();

		// first any prompts
		for (IContribution c : contributions) {
			String v = c.getValue();
			if (v != null) {
				if (v.startsWith("promptequation") || v.startsWith("promptexpression")) {
					list.add(c);
				}
			}
		}

		// next the steps
		for (IContribution c : contributions) {
			String v = c.getValue();
			if (v != null) {
				if (v.startsWith("steps")) {
					list.add(c);
				}
			}
		}

		// then the answers
		for (IContribution c : contributions) {
			String v = c.getValue();
			if (v != null) {
				if (v.startsWith("equation") || v.startsWith("expression")) {
					list.add(c);
				}
			}
		}

		return list;
    }

	/**
	 * A table is marked selected when any selected id belongs to its participant, so a student
	 * with several selected contributions is marked once.
	 */
	private void tellTablesAboutSelection(Set<IContributionId> contributionIds) {
	    Set<IParticipant> selectedParticipants = new HashSet<IParticipant>();
	    for (IContributionId id : contributionIds) {
	    	IParticipant who = id.getParticipant();
	    	selectedParticipants.add(who);
	    }
	    
	    Set<IParticipant> allThePeople = workTableMap.keySet();
	    for (IParticipant p : allThePeople) {
	    	
	    	boolean isSelected = selectedParticipants.contains(p);
	    	
	    	StudentWorkTable table = workTableMap.get(p);
	    	table.setSelected(isSelected);
	    }

    }


	@Override
	public void selectedContributionsChanged(Set<IContributionId> selectedIds) {
		
		updateCorrectnessActionStates(selectedIds);
		
		tellTablesAboutSelection(selectedIds);
		
		// The same rule appears in getActions: exactly one selected contribution and a visible
		// comparison pane.
		if (selectedIds.size()==1 && bSecondShowing) {
			putSelectedInComparison.setEnabled(true);
		} else {
			putSelectedInComparison.setEnabled(false);
		}

		// The first selected participant goes to the left pane and the next one to the right.
		// Example: selecting {A,B} while right is X gives left A and right B. If the first is
		// already on the right and the comparison pane is hidden, the panes swap. An empty
		// selection changes nobody and only re-resolves the panes.
		Iterator<IContributionId> it = selectedIds.iterator();
		if (it.hasNext()) {
			IContributionId firstId = it.next();
			IParticipant celebritySelected = firstId.getParticipant();
			if (celebritySelected.equals(currentRightPerson) && !bSecondShowing) {
				// we assumed (as they did) that it would go to the left so let's swap what is currently there
				currentRightPerson = currentLeftPerson;
				currentLeftPerson = celebritySelected;
			} else {

				if (!celebritySelected.equals(currentRightPerson)) {
					currentLeftPerson = celebritySelected;
				} else {
					// they clicked the right name - let's select the _next_ one!
					if (it.hasNext()) {
						currentLeftPerson = it.next().getParticipant();
					}
				}
			}
			// When the first id went on the right branch above, this id is the third one in the
			// set.
			if (it.hasNext()) {
				currentRightPerson = it.next().getParticipant();
			}
		}
		
		// this will set two different people!
		changeCurrentStudentWork("left",0);
		// The two delta-0 passes resolve collisions and hidden participants for the people just
		// assigned.
		changeCurrentStudentWork("right",0);
		updateDisplay();
	}

	@Override
	public void correctnessChanged() {
		updateDisplay();
	}

	@Override
	public void classEnded() {
		// don't care
	}

	@Override
	public void classStarted() {
		// don't care
	}

	@Override
	public void nameFormatChanged() {
		// now let's set each of our tables		
		Iterator<IParticipant> it = myPeople.iterator();
		while (it.hasNext()) {
			IParticipant p = it.next();
			StudentWorkModel model = workModelMap.get(p);
			// A structure change makes the JTable rebuild its columns from the model, which
			// discards the step renderer, so the renderer is attached again afterwards.
			model.fireTableStructureChanged();
			StudentWorkTable table = workTableMap.get(p);
			table.getColumn(table.getColumnName(0)).setCellRenderer(new StepRenderer(activityModel));
			table.setAutoCreateColumnsFromModel(true);
			table.setCellSelectionEnabled(false);
		}
		
		updateDisplay();
	}

	@Override
	public void showingCorrectChanged(boolean showCorrect) {
		updateDisplay();
	}

	/**
	 * canAddCorrect is checked again when the action fires, because the selection may have changed
	 * since the action was enabled. The states are then refreshed from the updated model.
	 */
	private class MarkSelectedCorrectAction extends PluginBaseAbstracAction {

		private static final long serialVersionUID = 1L;
		
	    public MarkSelectedCorrectAction () {
	    	super("table.mark.selected.correct");
	    	putValue( "BuddyAction", "action.review.markCorrect" );
	    	putValue( SMALL_ICON,  ProcessResources.loadIcon( ProcessStrings.getString("mark.selected.correct.action.icon") ) );
	    }

		@Override
		public void actionPerformed(ActionEvent e) {
	    	Set<IContributionId> selectedIds = activityModel.getSelectedContributionIds();

		    if (activityModel.canAddCorrect( selectedIds ) ) {
	    		activityModel.addCorrect(selectedIds);
	    	}

		    updateCorrectnessActionStates(activityModel.getSelectedContributionIds());
		}

    }	

	/**
	 * "Incorrect" here means removing the correct mark through removeCorrect, checked against
	 * canRemoveCorrect in the same way.
	 */
	private class MarkSelectedIncorrectAction extends PluginBaseAbstracAction {

		private static final long serialVersionUID = 1L;

	    public MarkSelectedIncorrectAction () {
	    	super("table.mark.selected.incorrect");
	    	putValue( "BuddyAction", "action.review.markIncorrect" );
	    	putValue( SMALL_ICON,  ProcessResources.loadIcon( ProcessStrings.getString("mark.selected.incorrect.action.icon") ) );
	    }

		@Override
		public void actionPerformed(ActionEvent e) {
	    	Set<IContributionId> selectedIds = activityModel.getSelectedContributionIds();

		    if (activityModel.canRemoveCorrect(selectedIds) ) {
		    	activityModel.removeCorrect(selectedIds);
	    	}

		    updateCorrectnessActionStates(activityModel.getSelectedContributionIds());
		}

    }	
	
	private PopupListener popupListener;
	@Override
	public List<Action> getActions() {

		List<Action> actions = new ArrayList<Action>();
		actions.add(this.toggleSecond);
		actions.add(new OrganizeSeparatorLineNonAction());
		actions.add(this.putSelectedInComparison);
		actions.add(new OrganizeSeparatorLineNonAction());
		actions.add(this.checkSteps);

		actions.add( this.markSelectedCorrect );
		actions.add( this.markSelectedIncorrect );
		
		this.putSelectedInComparison.setEnabled(activityModel.getSelectedContributionIds().size()==1 && bSecondShowing);
		
		return actions;
	}

	@Override
	public void setDataViewSettings(IDataViewSettings dataViewSettings) {
		this.dataViewSettings = dataViewSettings;
	}

	@Override
	public IDataViewSettings getDataViewSettings() {
		ShowYourWorkViewSettings myViewSettings = (ShowYourWorkViewSettings) this.dataViewSettings;
		if (myViewSettings == null) {
			myViewSettings = new ShowYourWorkViewSettings();
		}
		
		// make sure the left side is properly recorded
		if (currentLeftPerson != null) {
			myViewSettings.setLeftParticipantDisplayID(currentLeftPerson.getDisplayID());
		}
		// make sure the right side is properly recorded
		if (currentRightPerson != null) {
			myViewSettings.setRightParticipantDisplayID(currentRightPerson.getDisplayID());
		} else {
			myViewSettings.setRightParticipantDisplayID(null);
		}
		myViewSettings.setbShowingComparisonWindow(bSecondShowing);
		
		return myViewSettings;

	}

}
