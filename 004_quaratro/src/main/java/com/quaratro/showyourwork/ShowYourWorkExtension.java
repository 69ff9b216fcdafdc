package com.quaratro.showyourwork;

import com.quaratro.MarkSelectedCorrectAction;
import com.quaratro.MarkSelectedIncorrectAction;
import com.quaratro.OrganizeSeparatorLineNonAction;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.showyourwork.renderers.StepRenderer;
import com.quaratro.utils.ActionStatesUtils;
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
import com.ti.education.utils.gui.JTIMenuItem;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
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

public class ShowYourWorkExtension implements IActivityExtension, IClassConfigListener 
{
	public static final Font HEADER_FONT = new Font("SanSerif", Font.BOLD, 24);
	public static final Font WORK_FONT = new Font("SanSerif", Font.PLAIN, 22);

	private IActivityModel activityModel;
	
	private JPanel viewPanel;
	
	private JScrollPane mainScrollPane;
	private JScrollPane secondScrollPane;

	private Vector<IParticipant> hiddenOnes = new Vector<IParticipant>();
	
	/**
	 * Previous moves back one participant and next moves forward one, wrapping around and skipping
	 * hidden people.
	 */
	ChangePageAction leftPrev = new ChangePageAction("left", ProcessStrings.getString("left.window.back"), null, -1);
	ChangePageAction leftNext = new ChangePageAction("left", ProcessStrings.getString("left.window.forward"), null, 1);
	ChangePageAction rightPrev = new ChangePageAction("right", ProcessStrings.getString("right.window.back"), null, -1);
	ChangePageAction rightNext = new ChangePageAction("right", ProcessStrings.getString("right.window.forward"), null, 1);

	ToggleSecondPaneAction toggleSecond = new ToggleSecondPaneAction();
	boolean bSecondShowing = true;
	CheckStepsAction checkSteps = new CheckStepsAction();
	private boolean areWeChecking = false;
	PutSelectedInComparisonWindowAction putSelectedInComparison = new PutSelectedInComparisonWindowAction();
	private MarkSelectedCorrectAction markSelectedCorrect;
	private MarkSelectedIncorrectAction markSelectedIncorrect;
	
	private HashMap<IParticipant, StudentWorkModel> workModelMap = new HashMap<IParticipant, StudentWorkModel>();
	private HashMap<IParticipant, StudentWorkTable> workTableMap = new HashMap<IParticipant, StudentWorkTable>();
	private Vector<IParticipant> myPeople = new Vector<IParticipant>(); 
	private IParticipant currentLeftPerson;
	private IParticipant currentRightPerson;
	private List<JComponent> contextMenuList = null;
	private PopupListener popupListener = null;

	private ShowYourWorkViewSettings dataViewSettings;
	
	/*
	 * Support for the context menu actions. 
	 */
	public List<javax.swing.Action> getActions()
	{
		ArrayList<Action> list = new ArrayList<Action>();
		list.add(toggleSecond);	
		list.add(new OrganizeSeparatorLineNonAction());
		list.add(putSelectedInComparison);
		list.add(new OrganizeSeparatorLineNonAction());
		list.add(checkSteps);
		list.add(markSelectedCorrect);
		list.add(markSelectedIncorrect);
		// Disabled on every call; selectedContributionsChanged enables it again when one id is
		// selected.
		putSelectedInComparison.setEnabled(false);
		return list;
	}
	
	private List<JComponent> getContextMenuItems()
	{
		// Built once and shared. A Swing component has only one parent, so these items belong to
		// the single popup made by PopupListener.
		if (contextMenuList == null)
		{
			contextMenuList = new ArrayList<JComponent>();
			JTIMenuItem itemCorrect = GuiUtils.createMenuItem(markSelectedCorrect);
			itemCorrect.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon")));
			contextMenuList.add(itemCorrect);
			JTIMenuItem itemIncorrect = GuiUtils.createMenuItem(markSelectedIncorrect);
			itemIncorrect.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon")));
			contextMenuList.add(itemIncorrect);
			contextMenuList.add(new JSeparator());
			contextMenuList.add(GuiUtils.createMenuItem(toggleSecond));
			contextMenuList.add(new JSeparator());
			contextMenuList.add(GuiUtils.createMenuItem(putSelectedInComparison));
			contextMenuList.add(new JSeparator());
			contextMenuList.add(GuiUtils.createMenuItem(checkSteps));
		}
		return contextMenuList;
	}
	
	/*
	 * Sets the page depending upon the value of leftOrRight ("left" or "right") and the wantToChange
	 * value. 
	 */
	private void changeCurrentStudentWork(String leftOrRight, int wantToChange)
	{
		// Nothing to show until someone has contributed.
		if (myPeople.isEmpty())
			return;
		if (currentLeftPerson == null)
		{
			// We know that something has been added. We do a quick hack to 
			// make it show up. Use wantToChange 0. 
			currentLeftPerson = myPeople.get(0);
			mainScrollPane.setViewportView(workTableMap.get(currentLeftPerson));
			mainScrollPane.revalidate();
			updateDisplay();
			return;
		}
		// In this case, we must be unhiding. We will show index 0 if available otherwise index 1 (since 
		// left person is showing.)
		else if ((currentRightPerson == null) && bSecondShowing)
		{
			int which = getIthSuccessorInModuloSense(0, 0);
			IParticipant tempRight = myPeople.get(which);
			// Check to see if this is the left person or not. 
			if (tempRight.equals(currentLeftPerson))
			{
				which = getIthSuccessorInModuloSense(which, 1);
				currentRightPerson = myPeople.get(which); 	
			}
			else 
				currentRightPerson = tempRight;
			// No one else to compare with: the comparison window stays empty.
			if (currentRightPerson.equals(currentLeftPerson))
				currentRightPerson = null;
			// workTableMap.get(null) returns null, which empties the comparison viewport when no
			// second person is available.
			secondScrollPane.setViewportView(workTableMap.get(currentRightPerson));
			secondScrollPane.revalidate();
			updateDisplay();
		}
		
		// We know that we need to change something. 
		int index;
		IParticipant temp;
		// Only the exact string "left" selects the main window; any other value moves the
		// comparison window.
		if (leftOrRight.equals("left"))
		{	
			index = myPeople.indexOf(currentLeftPerson);
			// Get the ith successor in a modulo sense. 
			index = getIthSuccessorInModuloSense(index, wantToChange);
			temp = myPeople.get(index);
			
			// If we have second window showing, we can't set left and right to be equal.
			if (bSecondShowing && temp.equals(currentRightPerson))
			{
				index = getIthSuccessorInModuloSense(index, 1);
				currentLeftPerson = myPeople.get(index); 	
			}
			else 
				currentLeftPerson = temp;
			// Only one visible participant is left, so the step came back to the right person. The
			// comparison window is emptied rather than showing the same work twice.
			if (currentLeftPerson.equals(currentRightPerson))
			{
				currentRightPerson = null;
				secondScrollPane.setViewportView(null);
			}
			mainScrollPane.setViewportView(workTableMap.get(currentLeftPerson));
			mainScrollPane.revalidate();
		}
		else
		{
			// We can't be showing the left person on the right as well. 
			index = myPeople.indexOf(currentRightPerson);			
			// Get the ith successor in a modulo sense. 
			index = getIthSuccessorInModuloSense(index, wantToChange);
			temp = myPeople.get(index);
			if (temp.equals(currentLeftPerson))
			{
				index = getIthSuccessorInModuloSense(index, 1);
				currentRightPerson = myPeople.get(index); 	
			}
			else 
				currentRightPerson = temp;
			if (currentRightPerson.equals(currentLeftPerson))
				currentRightPerson = null;
			secondScrollPane.setViewportView(workTableMap.get(currentRightPerson));
			secondScrollPane.revalidate();
		}	
		updateDisplay();
	}
	/**
	 * Gets the ith successor in a "modulo" sense. 
	 */
	private int getIthSuccessorInModuloSense(int index, int deltaToMove)
	{
		// Wraps only once, so deltaToMove must lie within ±size. With 5 people: index 4, delta 1
		// gives 0, and index 0, delta -1 gives 4. An index of -1 with delta 0 gives 4, the last
		// one.
		int newIndex = index + deltaToMove;
		if (newIndex < 0)
			newIndex = myPeople.size() + newIndex;
		if (newIndex >= myPeople.size())
			newIndex = newIndex - myPeople.size();
		// Hidden ones are passed over, unless no one else is left.
		if (hiddenOnes.contains(myPeople.get(newIndex)) && !hiddenOnes.containsAll(myPeople))
			newIndex = getIthSuccessorInModuloSense(newIndex, deltaToMove < 0 ? -1 : 1);
		return newIndex;
	}
	/*
	 * Gets the view panel.
	 */
	public JPanel getView() 
	{	
		// No initializing to do other than on opening the view panel. 
		if (viewPanel == null)
			initView();
		return viewPanel;
	}
	
	/*
	 * Initialize the view. 
	 */
	private void initView()
	{
		// With one row, GridLayout derives columns from the component count, so the main pane
		// fills the whole width when the comparison pane is not added.
		viewPanel = new JPanel(new GridLayout(1,2));
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel secondPanel = new JPanel(new BorderLayout());
		
		// Add a border and stuff like that.
		mainPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		secondPanel.setBorder(BorderFactory.createLineBorder(Color.black));
	
		// Placeholder labels for the main and comparison windows. 
		JLabel mainLabel = new JLabel(ProcessStrings.getString("work.main.window"), SwingConstants.CENTER);
		JLabel secondLabel = new JLabel(ProcessStrings.getString("work.comparison.window"), SwingConstants.CENTER);
		
		mainLabel.setFont(ProcessResources.getBodyFont()); 
		secondLabel.setFont(ProcessResources.getBodyFont());
	
		mainPanel.add(mainLabel, BorderLayout.CENTER);
		secondPanel.add(secondLabel, BorderLayout.CENTER);

		// Set up the main portion.
		mainScrollPane = new JScrollPane(mainPanel);
		mainScrollPane.setBackground(Color.WHITE);
		mainScrollPane.setBorder(null);
		mainScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		secondScrollPane = new JScrollPane(secondPanel);
		secondScrollPane.setBackground(Color.WHITE);
		secondScrollPane.setBorder(null);
		secondScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		
		// Add the scroll pane.
		viewPanel.add(mainScrollPane);
		if (dataViewSettings != null)
		{
			// Without saved settings both panes are shown, matching the default of bSecondShowing.
			bSecondShowing = dataViewSettings.isbShowingComparisonWindow();
			if (bSecondShowing)
			{
				viewPanel.add(secondScrollPane);
				toggleSecond.updateActionDisplay(true);		
			}
			else
			{
				toggleSecond.updateActionDisplay(false);
			}
		}
		else
		{
			viewPanel.add(secondScrollPane);
		}
		popupListener = new PopupListener();
		viewPanel.addMouseListener(popupListener);
		mainScrollPane.addMouseListener(popupListener);
		secondScrollPane.addMouseListener(popupListener);
		
		viewPanel.validate();
		// Listeners are registered before the replay, and the panes and popupListener already
		// exist when resetContributions runs.
		activityModel.addActivityListener(this);
		NspireJDK.addClassConfigListener(this);
		
		resetContributions();
	}
	
	/*
	 * Inits this activity extension.
	 */
	public void init(IActivityModel activityModel) 
	{	
		this.activityModel = activityModel;
		// Must run before getActions or getContextMenuItems, which use the mark actions.
		initActions();
	}
	
	private void initActions()
	{
		markSelectedCorrect = new MarkSelectedCorrectAction(activityModel);
		markSelectedIncorrect = new MarkSelectedIncorrectAction(activityModel);
		// Each mark action is given the other as its partner.
		markSelectedCorrect.setPartnerAction(markSelectedIncorrect);
		markSelectedIncorrect.setPartnerAction(markSelectedCorrect);
	}
	
	public void shutdown() 
	{
		if (activityModel != null)
		{
			activityModel.removeActivityListener(this);
			// Leaves the activity model cleared as well as unsubscribed.
			activityModel.clear();
		}
		NspireJDK.removeClassConfigListener(this);
	}
	
	/*
	 * The IContributionId has been hidden, user should close the widget that is 
	 * connected to this ID.
	 */
	public void contributionIdHidden(IContributionId contributionId)
	{
		IParticipant hidden = contributionId.getParticipant();
		// Vector keeps duplicates, and remove takes out one occurrence, so someone hidden twice
		// stays hidden until shown twice.
		hiddenOnes.add(hidden);
		if (hidden.equals(currentLeftPerson))
			changeCurrentStudentWork("left", 1);
		else if (hidden.equals(currentRightPerson))
			changeCurrentStudentWork("right", 1);
		updateDisplay();
	}
	/*
	 * The IContributionId has been shown, user should show the widget that is
	 * connected to this ID.
	 */
	public void contributionIdShown(IContributionId contributionId) 
	{
		hiddenOnes.remove(contributionId.getParticipant());
		// Fills an empty comparison window with the person just made visible, or the next visible
		// one.
		if (bSecondShowing && currentRightPerson == null)
			changeCurrentStudentWork("right", 0);
		updateDisplay();
	}

	public void contributionReceived(IContribution contribution) 
	{  
		IActivityTypeConverter converter = NspireJDK.getActivityTypeConverterForContribution(contribution.getValue());
	
		if (converter == null)
			return;
			
		if (!converter.canParse(contribution.getValue()))
			return;
	
		// Don't want the teacher contributions
		if (contribution instanceof ITeacherContribution)
			return;
		
		// Check to see whether we already have a person for this set of things 
		IParticipant participant = contribution.getParticipant();
		if (!myPeople.contains(participant))
		{
			myPeople.add(participant);
			// Passes the current check state so a student added later matches the others.
			StudentWorkModel model = new StudentWorkModel(activityModel, participant, areWeChecking); 
			StudentWorkTable table = new StudentWorkTable(activityModel, model);
			// The step renderer must be installed after the model is attached; nameFormatChanged
			// reinstalls it for the same reason.
			table.getColumn(table.getColumnName(0)).setCellRenderer(new StepRenderer(activityModel));
			table.setAutoCreateColumnsFromModel(true);
			table.setCellSelectionEnabled(false);
			// Relies on initView having run: popupListener and the scroll panes used by
			// changeCurrentStudentWork are created there.
			table.addMouseListener(popupListener);
			model.setTableReference(table);
			// Read before the put, so the first table gets suffix 1, the second suffix 2, and so
			// on.
			int index = workTableMap.size();
			UIUtils.setComponentName(table, ProcessStrings.getString("showyourwork.steps.table.name") + (index+1));
			// Add to both maps.
			workModelMap.put(participant, model);
			workTableMap.put(participant, table);
		}
		// Tell the model its got another contribution. 
		workModelMap.get(participant).handleContribution(contribution);	
		
		// We need to view the thing if nothing is currently showing.
		if (currentLeftPerson == null)
		{
			// We know that something has been added. We do a quick hack to 
			// make it show up. Use wantToChange 0. 
			changeCurrentStudentWork("left", 0);
		}
		else if (bSecondShowing && (currentRightPerson == null) && (!participant.equals(currentLeftPerson)))
		{
			changeCurrentStudentWork("right", 0);
		}
		updateDisplay();
	}

	public void contributionRemoved(IContribution contribution) 
	{
	}
	
	/*
	 * A selection has changed. We find the focus of the first contribution ID that involves an IID.
	 * We assume that if the currentLeftPerson is being watched, the focus will default
	 * to either that currentLeftPerson or to the currentRightPerson. 
	 */
	public void selectedContributionsChanged(Set<IContributionId> selectedContributionIds) 
	{
		ActionStatesUtils.updateCorrectnessActionStates(selectedContributionIds,
				activityModel, markSelectedCorrect, markSelectedIncorrect);
		// Putting a selection in the comparison window needs exactly one selected id and a visible
		// comparison window.
		if ((selectedContributionIds.size() == 1) && bSecondShowing)
			putSelectedInComparison.setEnabled(true);
		else
			putSelectedInComparison.setEnabled(false);
		
		// See if any of the selections involve an IParticipant. 
		Iterator<IContributionId> leftRightIter = selectedContributionIds.iterator();
		// Only the first two or three ids in the set's iteration order are considered; any further
		// selection is ignored.
		IParticipant answerParticipant;
		if (leftRightIter.hasNext())
		{
			answerParticipant = leftRightIter.next().getParticipant();
			if (answerParticipant.equals(currentRightPerson) && !bSecondShowing)
			{
				// Swap the left and the right.
				 currentRightPerson = currentLeftPerson;
				 currentLeftPerson = answerParticipant;
			}
			else if(!answerParticipant.equals(currentRightPerson))
			{
				// The new one should be used as the left one unless it is equal to the 
				// the right one. If it is equal to the right one, we trickle up to the 
				// next one. 
				currentLeftPerson = answerParticipant;
			}
			else
			{				
				// In this case, currentLeftPerson remains the same unless there is
				// another selection.
				if (leftRightIter.hasNext())
					currentLeftPerson = leftRightIter.next().getParticipant();
			}
			// See if we have a second one to put there.
			if (leftRightIter.hasNext())
			{
				answerParticipant = leftRightIter.next().getParticipant();
				currentRightPerson = answerParticipant;
			}
		}
		// Delta 0 re-runs the rules on the new choice: hidden people are skipped and the same
		// person is never on both sides.
		changeCurrentStudentWork("left", 0);
		changeCurrentStudentWork("right", 0);
		updateDisplay();
	}	
	
	public void correctnessChanged() 
	{
		updateDisplay();
	}
	public void classEnded() 
	{
	}

	public void classStarted() 
	{
	}
	/*
	 * Make sure the name format is still what we need. 
	 */
	public void nameFormatChanged() 
	{
		for (IParticipant participant : myPeople)
		{
			// A structure change makes the table rebuild its columns from the model, which drops
			// the custom renderer, so it is set again.
			workModelMap.get(participant).fireTableStructureChanged();
			StudentWorkTable table = workTableMap.get(participant);
			table.getColumn(table.getColumnName(0)).setCellRenderer(new StepRenderer(activityModel));
			table.setAutoCreateColumnsFromModel(true);
			table.setCellSelectionEnabled(false);
		}
		updateDisplay();
	}

	public void showingCorrectChanged(boolean showingCorrect) 
	{
		updateDisplay();
	}
	
	/*
	 * Actions follow below. 
	 */
	public class ChangePageAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		private int delta;
		private String leftorright;
		
		public ChangePageAction(String side, String name, String icon, int whichWay)
		{
			super(name);
			delta = whichWay;
			leftorright = side;
			putValue("Category", "app.panel.review.contextMenu.category.organize");
		}	
		public void actionPerformed(ActionEvent e) 
		{
			changeCurrentStudentWork(leftorright, delta);
		}
	}
	
	public class ToggleSecondPaneAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		
		public ToggleSecondPaneAction()
		{
			super(ProcessStrings.getString("hide.comparison.window"));
			putValue("Category", "app.panel.review.contextMenu.category.organize");
		
		}
		public void actionPerformed(ActionEvent e)
		{
			if (bSecondShowing)
			{
				// Hiding forgets the comparison person; showing again picks one through
				// changeCurrentStudentWork.
				viewPanel.remove(secondScrollPane);
				bSecondShowing = false;
				currentRightPerson = null;
				putSelectedInComparison.setEnabled(false);
			}
			else
			{
				viewPanel.add(secondScrollPane);
				bSecondShowing = true;
				changeCurrentStudentWork("right", 0);
			}
			updateActionDisplay(bSecondShowing);
			viewPanel.revalidate();
			updateDisplay();
		}
		
		public void updateActionDisplay(boolean showing)
		{
			if (!showing)
				this.putValue(Action.NAME, ProcessStrings.getString("show.comparison.window"));
			else
				this.putValue(Action.NAME, ProcessStrings.getString("hide.comparison.window"));
		}
	}
	public class CheckStepsAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		
		public CheckStepsAction()
		{
			super(ProcessStrings.getString("check.student.steps"));
			putValue("Category", "app.panel.review.contextMenu.category.organize");
		}
		
		public void actionPerformed(ActionEvent e) 
		{
			// Applies to every existing model; new models take the flag when they are created.
			areWeChecking = !areWeChecking;
			for (StudentWorkModel model : workModelMap.values())
				model.setChecking(areWeChecking);
			if (areWeChecking)
				this.putValue(NAME, ProcessStrings.getString("uncheck.student.steps"));
			else 
				this.putValue(NAME, ProcessStrings.getString("check.student.steps"));
			updateDisplay();
		}
	}
	public class PutSelectedInComparisonWindowAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		public PutSelectedInComparisonWindowAction()
		{
			super(ProcessStrings.getString("show.work.put.selected.in.comparison"));
			putValue("Category", "app.panel.review.contextMenu.category.organize");
		}	
		public void actionPerformed(ActionEvent e)
		{
			Iterator<IContributionId> leftRightIter = activityModel.getSelectedContributionIds().iterator();
			IParticipant answerParticipant;
			if (leftRightIter.hasNext())
			{
				answerParticipant = leftRightIter.next().getParticipant();
				// When the selected person is already on the left, the two sides are swapped so
				// that person ends up in the comparison window.
				if(answerParticipant.equals(currentLeftPerson))
				{
					currentLeftPerson = currentRightPerson;
					currentRightPerson = answerParticipant;
				}
				changeCurrentStudentWork("right", 0);
			}
			// The selection is cleared once the comparison window has been set.
			activityModel.setSelectedContributionIds(new HashSet<IContributionId>());
			updateDisplay();
		}
	}
	/*
	 * Causes a repaint of the contribution viewer to happen.
	 */
	private void updateDisplay()
	{
		viewPanel.repaint();
	}
	/*
	 * When a contribution has either been added/removed, the id's associated with that contribution may also change.  
	 * The best approach at this time appears to be to just declare all id's as needing updates 
	 */
	public void resetContributions()
	{
		workModelMap.clear();
		workTableMap.clear();
		myPeople.clear();
		currentLeftPerson = null;
		currentRightPerson = null;
		if (dataViewSettings != null)
		{
			ShowYourWorkViewSettings settings = dataViewSettings;
			Set<IParticipant> peopleInActivity = activityModel.getParticipants();
			for (IParticipant participant : peopleInActivity)
			{
				String ID = participant.getDisplayID();
				// Restores the saved left and right people by display ID before the replay, so
				// contributionReceived keeps them instead of choosing the first arrivals. A
				// participant matching the left ID is never also taken as the right one.
				if (ID.equals(settings.getLeftParticipantDisplayID()))
				{
					currentLeftPerson = participant;
				}
				else if (ID.equals(settings.getRightParticipantDisplayID()))
				{
					currentRightPerson = participant;
				}
			}
		}
		// Replay order matters: prompts, then steps, then equations and expressions. Any other
		// value is dropped. Hidden ids and the selection are replayed afterwards so they apply to
		// the rebuilt tables.
		for (IContribution contribution : sortContributionsForShowYourWork(activityModel.getContributions()))
			contributionReceived(contribution);
				
		 for (IContributionId hiddenId : activityModel.getHiddenContributionIds())
	    {
	    	contributionIdHidden(hiddenId);
	    }
	    selectedContributionsChanged(activityModel.getSelectedContributionIds());
	    updateDisplay();
	}
	
	private List<IContribution> sortContributionsForShowYourWork(Set<IContribution> contributions)
	{
		// Each contribution lands in at most one group, since no prefix begins another. Within a
		// group, order follows the set's own iteration. Null values are skipped.
		List<IContribution> forSYW = new ArrayList<IContribution>();
		for (IContribution contribution : contributions)
		{
			String value = contribution.getValue();
			// For now, we have prompts first.
			if ((value != null) && (value.startsWith("promptequation") || (value.startsWith("promptexpression"))))
				forSYW.add(contribution);
		}
		for (IContribution contribution : contributions)
		{
			String value = contribution.getValue();
			// Then the steps.
			if ((value != null) && (value.startsWith("steps")))
				forSYW.add(contribution);
		}			
		// Then expressions and equations
		for (IContribution contribution : contributions)
		{
			String value = contribution.getValue();
			if ((value != null) && (value.startsWith("equation") || (value.startsWith("expression"))))
				forSYW.add(contribution);
		}			
	return forSYW;
	}
	/*
	 * Context Menu.
	 */
	private class PopupListener extends MouseAdapter 
	{
		private JPopupMenu myPop = new JPopupMenu();
		public PopupListener()
		{
			for (JComponent menuItem : getContextMenuItems())
				myPop.add(menuItem);
		}
		public void mousePressed(MouseEvent e) 
		{
			// The popup is checked first, then the clicked table's answer contribution becomes the
			// only selection. The cast assumes every StudentWorkTable holds a StudentWorkModel.
			maybeShowPopup(e);
			if (e.getSource() instanceof StudentWorkTable)
			{
				StudentWorkModel model = (StudentWorkModel) ((StudentWorkTable) e.getSource()).getModel();
				IContributionId id = model.getAnswerContribution().getId();
				HashSet<IContributionId> idSet = new HashSet<IContributionId>(); 
				idSet.add(id);
				activityModel.setSelectedContributionIds(idSet);
			}
		 }
		 public void mouseReleased(MouseEvent e) 
		 {
				maybeShowPopup(e);
		 }
		 private void maybeShowPopup(MouseEvent e) 
		 {
			 if (e.isPopupTrigger()) 
			 {
				 myPop.show(e.getComponent(), e.getX(), e.getY());
			 }
		 }
	}

	public void setDataViewSettings(IDataViewSettings dataViewSettings) 
	{
		this.dataViewSettings = (ShowYourWorkViewSettings)dataViewSettings;
	}

	public IDataViewSettings getDataViewSettings() 
	{
		// The stored settings object is updated in place. A new one is made only when none was
		// set, and it is not kept in the field.
		ShowYourWorkViewSettings settings = dataViewSettings;
		
		if (settings == null)
		{
			settings = new ShowYourWorkViewSettings();
		}
		
		// Set up any named values.
		if (currentLeftPerson != null)
		{
			settings.setLeftParticipantDisplayID(currentLeftPerson.getDisplayID());
		}
		if (currentRightPerson != null)
		{
			settings.setRightParticipantDisplayID(currentRightPerson.getDisplayID());
		}
		else
		{
			// Cleared explicitly so a restore does not bring back a stale comparison person. The
			// left ID is kept when there is no left person.
			settings.setRightParticipantDisplayID(null);
		}
		settings.setbShowingComparisonWindow(bSecondShowing);
		return settings;
	}
}
