package com.quaratro.table;

import com.quaratro.JTIMenuItem;
import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.bargraph.CatComparator;
import com.quaratro.table.comparators.IntChoiceComparator;
import com.quaratro.table.comparators.StudentNameComparator;
import com.quaratro.table.comparators.TimeStampComparator;
import com.quaratro.table.renderers.StudentNameRenderer;
import com.quaratro.table.renderers.TimeRenderer;
import com.quaratro.table.separated.CatCountComparator;
import com.quaratro.table.separated.CategoryCountRenderer;
import com.quaratro.table.separated.CategoryStringRenderer;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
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
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.table.TableColumn;

public class MrTableExtension extends TableExtension
{
	private final static Logger LOGGER =
	    Logger.getLogger(MrTableExtension.class.getName());

	/**
	 * The order here fixes column indices 0 to 2, which the comparators, renderers and saved
	 * widths below all rely on.
	 */
	public static final String [] SR_STUDENT_COLUMN_HEADERS = new String []
	{
		ProcessStrings.getString("sr.student.colheader.student"),
		ProcessStrings.getString("sr.student.colheader.choice"),
		ProcessStrings.getString("sr.student.colheader.time")
	};

	private final TweakedToggleTimeColumnAction
	    tweakedToggleTimeColumnAction = new TweakedToggleTimeColumnAction();

	private final ChangeToSepRespTableAction changeToSepResponses =
	    new ChangeToSepRespTableAction();

	private final ChangeToGrpRespTableAction changeToGrpResponses =
	    new ChangeToGrpRespTableAction();

	private final ChangeToStudentTableAction changeToStudentTable =
	    new ChangeToStudentTableAction();

	private final ChangeToStudentSepRespTableAction
	    changeToStudentSepRespTableAction =
	        new ChangeToStudentSepRespTableAction();

	private final SortAlphabeticallyOrByQuestion sortAlphabeticallyOrByQuestion =
	    new SortAlphabeticallyOrByQuestion();

	/** Current scroller for view panel */
	private JComponent currentScroller;

	/** Renderer for category counts */
	private CategoryCountRenderer countCellRenderer;

	/** Main selected / unselected responses table */
	private CategoryTable srTable;

	/** Main selected / unselected responses table wrapped in a scroll pane */
	private JScrollPane srScroller;

	/** Main selected / unselected student contributions table */
	private DecoratedTable srStudentTable;

	/** Keeps count of group responses */
	private MrTableModel sepRespTableModel;

	/** Keeps the entire list of student contributions */
	private SrStudentTableModel srStudentTableModel;

	/** srStudentTableModel wrapped in a proxy for sorting and hiding */
	private PointTableModelProxy srStudentTableModelProxy;

	/** srTable Model wrapped in a proxy for sorting */
	private SortableTableModelProxy sepRespSortModelWrapper;

	private SeparatedStudentTableSelectionListener srStudentSelectionListener;

	/** Scroller wrapping srStudentTable */
	private JScrollPane srStudentScroller;

	//Extra custom columns for the separated-reponse-specific student table.
	private TableColumn srStudentTimeColumn;

	/**
	 * Keeps track of whether the separated response student table is sorting by the
	 * alphabetical order by choice or by the question's choice order
	 */
    private IntChoiceComparator choiceComparator;
    /**
     * Starts as question order; this matches the initial label key given to the sort action.
     */
    private boolean bSortingByQuestionOrder = true;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Action> getActions()
	{
		final List<Action> list = new ArrayList<Action>();

		list.add(changeToSepResponses);
		list.add(changeToGrpResponses);
		list.add(changeToStudentSepRespTableAction);
		list.add(changeToStudentTable);
		list.add(new SeparatorLineNonAction());
		list.add(tweakedToggleTimeColumnAction);
		list.add(sortAlphabeticallyOrByQuestion);
		list.add(new SeparatorLineNonAction());

		list.add(copyAllAction);
		list.add(saveInNewDocumentAction);
		list.add(saveInOpenDocumentAction);
		list.add(showSelectedAction);
		list.add(hideSelectedAction);
		list.add(markSelectedCorrect);
		list.add(markSelectedIncorrect);
		saveInOpenDocumentAction.updateEnableState();

		return list;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<JComponent> getContextMenuItems()
	{
		// Built once and reused, so the radio items and their group are shared across every popup.
		if (contextMenuList == null)
		{
			contextMenuList = new ArrayList<JComponent>();

			//Build a set of radio buttons to manage the table view toggle.
			JRadioButtonMenuItem sepRespItem =
			    ProcessResources.createRadioButtonMenuItem(changeToSepResponses);
			JRadioButtonMenuItem grpRespItem =
			    ProcessResources.createRadioButtonMenuItem(changeToGrpResponses);
			JRadioButtonMenuItem studentSepRespItem =
			    ProcessResources.createRadioButtonMenuItem(changeToStudentSepRespTableAction);
			JRadioButtonMenuItem studentItem =
			    ProcessResources.createRadioButtonMenuItem(changeToStudentTable);

			// Actions only ever set their SELECTED_KEY to true. This group is what deselects the
			// other three radio items.
			ButtonGroup tableModeButtons = new ButtonGroup();
			tableModeButtons.add(sepRespItem);
			tableModeButtons.add(grpRespItem);
			tableModeButtons.add(studentSepRespItem);
			tableModeButtons.add(studentItem);

			/* Show and hide options */
			contextMenuList.add(new JTIMenuItem(showSelectedAction));
			contextMenuList.add(new JTIMenuItem(hideSelectedAction));

			JTIMenuItem correct = new JTIMenuItem(markSelectedCorrect);
			correct.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon")));
			contextMenuList.add(correct);

			JTIMenuItem incorrect = new JTIMenuItem(markSelectedIncorrect);
			incorrect.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon")));
			contextMenuList.add(incorrect);

			/* Change table type */
			contextMenuList.add(new JSeparator());
			contextMenuList.add(sepRespItem);
			contextMenuList.add(grpRespItem);
			contextMenuList.add(studentSepRespItem);
			contextMenuList.add(studentItem);

			/* Modify table display */
			contextMenuList.add(new JSeparator());
			contextMenuList.add(new JTIMenuItem(tweakedToggleTimeColumnAction));
			contextMenuList.add(new JTIMenuItem(sortAlphabeticallyOrByQuestion));

			/* Copy and save action */
			contextMenuList.add(new JSeparator());
			contextMenuList.add(new JTIMenuItem(copyAllAction));
			contextMenuList.add(new JTIMenuItem(saveInNewDocumentAction));
			contextMenuList.add(new JTIMenuItem(saveInOpenDocumentAction));
		}

		return contextMenuList;
	}

	public IActivityModel getActivityModel()
	{
		return activityModel;
	}

	private void setupPolicies()
	{
		supportedPrefixes.add("choices(");
		converters.add(NspireJDK.getActivityTypeConverter("choices"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(IActivityModel activityModel)
	{
		super.init(activityModel);
		setupPolicies();
		setupMrTableModel();
	}

	private void setupMrTableModel()
	{
		sepRespTableModel = new MrTableModel(activityModel);
		//add the categories with simple numeric indices (starting at 1)
		List<String> choices = activityModel.getChoices();
		int i = 1;
		for(String s : choices)
		{
			// Categories get numeric keys 1, 2, 3… in choice order; e.g. choices A, B, C map to
			// 1.0, 2.0, 3.0.
			sepRespTableModel.addCategory(s, Double.valueOf(i++));
		}
		srStudentTableModel =
		    new SrStudentTableModel(SR_STUDENT_COLUMN_HEADERS);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JPanel getView()
	{
		if (viewPanel == null)
		{
			// The separated tables and scrollers are built here, and listeners are attached to
			// them below. The code further down also adds to viewPanel, so it relies on initView
			// having created it.
			initSeparateResponseView();
			super.initView();

			//Default Initial state is the separated response table.
			boolean showSeparatedOn = true;
			boolean frequencyTableOn = true;
			boolean showTimeColumnOn = true;

			if (dataViewSettings != null)
			{
				final TableViewSettings tvs = (TableViewSettings) dataViewSettings;
				showSeparatedOn = tvs.isShowSeparatedResponseOn();
				frequencyTableOn = tvs.isFrequencyTableOn();
				showTimeColumnOn = tvs.isShowTimeColumnOn();
			}

			//Add multiple-response-specific tables to the pop-up listener chain.
			srScroller.addMouseListener(popupListener);
			srStudentScroller.addMouseListener(popupListener);
			srStudentScroller.addMouseListener(deselectHandler);

			srTable.addMouseListener(popupListener);
			srStudentTable.addMouseListener(popupListener);


			if (showSeparatedOn)
			{
				if (frequencyTableOn)
				{
					//We're showing frequency table, NOT separated student table
					viewPanel.add(srScroller, BorderLayout.CENTER);
					sortAlphabeticallyOrByQuestion.setEnabled(false);
					currentScroller = srScroller;

					deselectHandler.setTable(srTable);
					copyAllAction.setTable(srTable);
					saveInNewDocumentAction.setMyTable(srTable);
					saveInOpenDocumentAction.setMyTable(srTable);

					//make the radio button for the separated grp resp table selected.
					changeToSepResponses.updateActionDisplay(true);
				}
				else
				{
					//We're showing separated-by-response student table NOT frequency table
					viewPanel.add(srStudentScroller, BorderLayout.CENTER);
					if(bAllowingTimeColumn)
					{
						tweakedToggleTimeColumnAction.setEnabled(true);
					}
					sortAlphabeticallyOrByQuestion.setEnabled(true);
					currentScroller = srStudentScroller;

					deselectHandler.setTable(srStudentTable);
					copyAllAction.setTable(srStudentTable);
					saveInNewDocumentAction.setMyTable(srStudentTable);
					saveInOpenDocumentAction.setMyTable(srStudentTable);

					//make the radio button for the student sep table selected.
					changeToStudentSepRespTableAction.updateActionDisplay(true);
				}
			}
			else
			{
				// In the grouped views nothing is added to viewPanel here. currentScroller must
				// still name the scroller the panel shows, because every table-change action
				// removes currentScroller before adding its own.
				if (frequencyTableOn)
				{
					//We're showing group response table NOT student table
					currentScroller = myFrequencyScroller;
					changeToGrpResponses.updateActionDisplay(true);
					sortAlphabeticallyOrByQuestion.setEnabled(false);
				}
				else
				{
					//We're showing group student table NOT frequency table
					currentScroller = myStudentScroller;
					changeToStudentTable.updateActionDisplay(true);
					if(bAllowingTimeColumn)
					{
						tweakedToggleTimeColumnAction.setEnabled(true);
					}
					sortAlphabeticallyOrByQuestion.setEnabled(false);
				}
			}

			//update the display for shown / hidden "time column".
			tweakedToggleTimeColumnAction.updateActionDisplay(!showTimeColumnOn);
		}

		viewPanel.validate();
		updateDisplay();
		return viewPanel;
	}

	private void initSeparateResponseView()
	{
		//Default Initial state is showing time column (if it's allowed).
		boolean showSeparatedOn = true;
		boolean frequencyTableOn = true;
		boolean showTimeColumnOn = true;
		// Default widths are 75 for each of the three columns. Saved sizes are read at index 0 and
		// 1 for the frequency table and also at index 2 for the separated student table.
		int [] columnSizes = new int[]{75, 75, 75};
		// -1 means no saved sort. The student table then falls back to column 0 with status 1,
		// while the frequency table is left unsorted.
		int sortingColumn = -1;
		int sortStatus = 0;

		if (dataViewSettings != null)
		{
			final TableViewSettings tvs = (TableViewSettings) dataViewSettings;
			showSeparatedOn = tvs.isShowSeparatedResponseOn();
			frequencyTableOn = tvs.isFrequencyTableOn();
			columnSizes = tvs.getTableColumnSizes();
			sortingColumn = tvs.getSortingColumn();
			sortStatus = tvs.getSortStatus();
			showTimeColumnOn = tvs.isShowTimeColumnOn();
		}

		srTable = new CategoryTable();

		sepRespSortModelWrapper =
		    new SortableTableModelProxy(sepRespTableModel.getTableModel(),
			srTable.getTableHeader());

		CatComparator catComparator = new CatComparator();
		catComparator.setNumericPrimary(false);

		sepRespSortModelWrapper.setColumnComparator(0, catComparator);
		sepRespSortModelWrapper.setColumnComparator(1, new CatCountComparator());

		srTable.setup(sepRespSortModelWrapper, activityModel);
		srTable.setCategoryServer(sepRespTableModel);
		srTable.setAutoCreateColumnsFromModel(true);
		srTable.setCellSelectionEnabled(false);
		srTable.addMouseListener(new SRTableClickHandler(
		    						 activityModel, this, srTable, sepRespTableModel));

		// Defines the renderer for the category name column
		TableColumn sepNameColumn = srTable.getColumn(srTable.getColumnName(0));
		sepNameColumn.setCellRenderer(new CategoryStringRenderer(activityModel, sepRespTableModel));


		// Defines the renderer for the number of responses in each category
		TableColumn sepCountColumn = srTable.getColumn(srTable.getColumnName(1));
		countCellRenderer = new CategoryCountRenderer(activityModel, sepRespTableModel);
		sepCountColumn.setCellRenderer(countCellRenderer);

		//make the scroller for the frequency table
		srScroller = new JScrollPane(srTable);
		srScroller.setBackground(Color.white);
		srScroller.setBorder(null);


		//Set up the student table.
		srStudentTable = new DecoratedTable();
		// This flag is what getDataViewSettings uses to tell this table from the grouped student
		// table.
		srStudentTable.setSeparateResponseTable(true);

		//Wrap the student model in a proxy for sorting and hiding.
		srStudentTableModelProxy =
		    new PointTableModelProxy(srStudentTableModel,
			srStudentTable.getTableHeader());

		// Comparator indices follow SR_STUDENT_COLUMN_HEADERS: 0 name, 1 choice, 2 time.
		srStudentTableModelProxy.setColumnComparator(0,
		    new StudentNameComparator());

		// The comparator starts with the field's current value, and the sort action later updates
		// both together.
		choiceComparator = new IntChoiceComparator(activityModel);
		choiceComparator.setbSortingByQuestionOrder(bSortingByQuestionOrder);

		srStudentTableModelProxy.setColumnComparator(1,
		    choiceComparator);
		srStudentTableModelProxy.setColumnComparator(2,
		    new TimeStampComparator());

		srStudentTable.setup(srStudentTableModelProxy, activityModel);
		srStudentTable.setAutoCreateColumnsFromModel(true);

		srStudentSelectionListener =
		    new SeparatedStudentTableSelectionListener(srStudentTable, this);
		srStudentTable.getSelectionModel().addListSelectionListener(srStudentSelectionListener);

		//Add the extra columns (time stamp) for the separated response student table.
		TableColumn srNameColumn = srStudentTable.getColumn(srStudentTable.getColumnName(0));
		srNameColumn.setCellRenderer(new StudentNameRenderer());

		TableColumn srChoiceColumn = srStudentTable.getColumn(srStudentTable.getColumnName(1));
		srChoiceColumn.setCellRenderer(new IntChoiceRenderer(this.activityModel));

		srStudentTimeColumn = srStudentTable.getColumn(srStudentTable.getColumnName(2));
		srStudentTimeColumn.setCellRenderer(new TimeRenderer());

		//the table only shows the time column if the activity is a QP one,
		//AND the data view setting has time column shown ON.
		if (!activityModel.isQP() || !showTimeColumnOn)
		{
			// The column is only taken out of the column model. srStudentTimeColumn keeps the
			// reference so the toggle action can add it back later as the last column.
			srStudentTable.getColumnModel().removeColumn(srStudentTimeColumn);
		}

		//Set the initial sort once rows and columns have been established.

		if (frequencyTableOn && showSeparatedOn)
		{
			//If there are previous sort settings, use those.
			if (sortingColumn != -1)
			{
				sepRespSortModelWrapper.setSortingStatus(sortingColumn, sortStatus);
			}

			//set preferred widths of columns
			sepNameColumn.setPreferredWidth(columnSizes[0]);
			sepCountColumn.setPreferredWidth(columnSizes[1]);
		}
		else if (!frequencyTableOn && showSeparatedOn)
		{
			if (sortingColumn != -1)
			{
				srStudentTableModelProxy.setSortingStatus(sortingColumn, sortStatus);
			}
			else
			{
				srStudentTableModelProxy.setSortingStatus(0, 1);
			}
			//set preferred widths of columns
			srNameColumn.setPreferredWidth(columnSizes[0]);
			srChoiceColumn.setPreferredWidth(columnSizes[1]);
			// This is applied even when the time column was removed above; the kept TableColumn
			// still holds the width for when it is re-added.
			srStudentTimeColumn.setPreferredWidth(columnSizes[2]);
		}


		//check for any hidden contributions.
		Set<IContributionId> hiddenContributionIds =
		    activityModel.getHiddenContributionIds();

		//add all hidden contributions
		Iterator<IContributionId> iter =
		    hiddenContributionIds.iterator();

		// The proxy and the frequency model both need the hidden ids. The proxy gets them one by
		// one, the model as the whole set.
		while (iter.hasNext())
		{
			srStudentTableModelProxy.addHiddenOne(iter.next());
		}

		//send the hidden ones off to the sep response table model
		sepRespTableModel.setHiddenSet(hiddenContributionIds);

		//make the scroller for the student table
		srStudentScroller = new JScrollPane(srStudentTable);
		srStudentScroller.setBackground(Color.white);
		srStudentScroller.setBorder(null);
	}


	/** {@inheritDoc} */
	@Override
	public void contributionReceived(IContribution contribution)
	{

		// Teacher contributions never reach the separated tables but are still passed up to the
		// base tables below.
		if (!(contribution instanceof ITeacherContribution))
		{
			IActivityTypeConverter converter =
			    NspireJDK.getActivityTypeConverterForContribution(contribution.getValue());

			try
			{
				// The converted node serves only as a validity check. A contribution that no
				// longer converts is stripped from both separated models so no stale rows remain.
				Object node =
				    converter.contributionToNspireRichText(activityModel,
				    contribution.getValue());

				if (node != null)
				{
					sepRespTableModel.handleMultipleResponseContribution(contribution);
					srStudentTableModel.handleMultipleResponseContribution(contribution);
				}
				else
				{
					//make sure any multiple response contributions
					//aren't left in the responses table.
					sepRespTableModel.removeAnyMultipleResponseContributionsWithId(
					    contribution.getId());

					//make sure the student response table doesn't have any
					//traces of this contribution either.
					srStudentTableModel.removeAnyContributionsWithId(contribution.getId());
				}
			}
			catch (IActivityTypeConverter.InvalidContributionException e)
			{
				// An invalid contribution leaves both separated models unchanged. The scrollers
				// are still validated and the base class still receives it.
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}

			//Force the tables to revalidate.


			if (srScroller != null)
			{
				srScroller.validate();
			}



			if (srStudentScroller != null)
			{
				srStudentScroller.validate();
			}


		}

		//send it up the chain for the student table
		super.contributionReceived(contribution);
	}


	/** {@inheritDoc} */
	@Override
	public void contributionIdHidden(IContributionId contributionId)
	{
		Set<IContributionId> hiddenContributionIds =
		    activityModel.getHiddenContributionIds();

		// The model is given the whole current hidden set rather than the single id, so it matches
		// the activity model after each change.
		sepRespTableModel.setHiddenSet(hiddenContributionIds);

		// The proxy is built only with the view; before that only the frequency model tracks
		// hidden ids.
		if(srStudentTableModelProxy != null)
		{
			srStudentSelectionListener.suspendListening(); // the rows leaving are no new selection
			srStudentTableModelProxy.addHiddenOne(contributionId);
			srStudentSelectionListener.resumeListening();
		}

		//give the target scrollers a chance to be repainted if necessary
		super.contributionIdHidden(contributionId);


		//make sure the grid redraws hidden contributions as hidden.
		updateDisplay();
	}

	/** {@inheritDoc} */
	@Override
	public void contributionIdShown(IContributionId contributionId)
	{
		Set<IContributionId> hiddenContributionIds =
		    activityModel.getHiddenContributionIds();

		// The same whole-set refresh as on hiding keeps the frequency model in sync when an id
		// becomes visible again.
		sepRespTableModel.setHiddenSet(hiddenContributionIds);

		if(srStudentTableModelProxy != null)
		{
			srStudentTableModelProxy.removeHiddenOne(contributionId);
		}

		//give the target scrollers a chance to be repainted if necessary
		super.contributionIdShown(contributionId);

		//make sure the grid redraws hidden contributions as hidden.
		updateDisplay();
	}

	/** {@inheritDoc} */
	@Override
	public void selectedContributionsChanged(Set<IContributionId> sel)
	{
		super.selectedContributionsChanged(sel);

		if (sel != null)
		{
 					// Programmatic selection sync must not be reported by the listener as a fresh
 					// user selection, so listening is paused until every row has been updated.
 					srStudentSelectionListener.suspendListening();

					// Rows are walked in the proxy's view order, which matches the table's row
					// indices because the proxy is the table's model. Column 0 of each row holds
					// the IContribution itself.
					for(int i = 0; i < srStudentTableModelProxy.getRowCount(); i++)
					{
						IContribution stdContr =
							(IContribution)srStudentTableModelProxy.getValueAt(i, 0);

						if(sel.contains(stdContr.getId()))
						{
							srStudentTable.addRowSelectionInterval(i, i);
						}
						else
						{
							srStudentTable.removeRowSelectionInterval(i, i);
						}
					}

					srStudentSelectionListener.resumeListening();
		}

		srStudentTable.repaint();
	}

	public void triggerSelection(Set<IContributionId> sel)
	{
			// This extension is registered as the source of the change before the selection is set
			// on the model.
			NspireJDK.setExtensionChangedContrSelection(this);
			activityModel.setSelectedContributionIds(sel);
	}

    /** {@inheritDoc} */
    @Override
    public void nameFormatChanged()
    {
        super.nameFormatChanged();

        // re-sort the table
        if (srStudentTableModelProxy != null)
        {
						// The name format changes the text column 0 is sorted by, so the current
						// sort is reapplied to keep the row order correct.
						srStudentTableModelProxy.reapplyCurrentSort();
        }

        // call updateDisplay again to ensure the tables look okay
        updateDisplay();
        
    }

    /** {@inheritDoc} */
	@Override
	public IDataViewSettings getDataViewSettings()
	{
		//These are the defaults for the basic table.
		final TableViewSettings tvs = (TableViewSettings) super.getDataViewSettings();
		// Defaults for the grouped tables. The separated branches below override them.
		boolean showSeparatedOn = false;
		boolean frequencyTableOn = tvs.isFrequencyTableOn();
		int sortingColumn = 0;
		int sortStatus = 0;
		int nameColW = 0;
		int countColW = 0;
		int timeColW = 0;

		// The current view is identified by the table the deselect handler holds, since every
		// table-change action and getView set it. Any non-CategoryTable is cast to DecoratedTable.
		if (deselectHandler.getTable() instanceof CategoryTable)
		{
			showSeparatedOn = true;
			frequencyTableOn = true;

			//Data Mining metadata...
			sortingColumn = sepRespSortModelWrapper.getCurrentSortingColumn();
			sortStatus = sepRespSortModelWrapper.getCurrentSortingStatus();

			nameColW = srTable.getColumn(srTable.getColumnName(0)).getPreferredWidth();
			countColW = srTable.getColumn(srTable.getColumnName(1)).getPreferredWidth();
			// Three widths are always saved so the array can be read back at indices 0 to 2. In
			// the frequency view the time width stays 0.
			tvs.setTableColumnSizes(new int[]{nameColW, countColW, timeColW});
			tvs.setSortingColumn(sortingColumn);
			tvs.setSortStatus(sortStatus);
		}
		else if (deselectHandler.getTable() != null)
		{
			// For the grouped tables, sizes and sort stay as the base settings set them; only the
			// separated tables overwrite them here.
			if (((DecoratedTable)deselectHandler.getTable()).isSeparatedResponseTable())
			{
				showSeparatedOn = true;
				frequencyTableOn = false;

				//Data Mining metadata...
				sortingColumn = srStudentTableModelProxy.getCurrentSortingColumn();
				sortStatus = srStudentTableModelProxy.getCurrentSortingStatus();

				nameColW = srStudentTable.getColumn(srStudentTable.getColumnName(0)).getPreferredWidth();
				countColW = srStudentTable.getColumn(srStudentTable.getColumnName(1)).getPreferredWidth();
				timeColW = srStudentTimeColumn.getPreferredWidth();
				tvs.setTableColumnSizes(new int[]{nameColW, countColW, timeColW});
				tvs.setSortingColumn(sortingColumn);
				tvs.setSortStatus(sortStatus);
			}
		}

		tvs.setShowSeparatedResponseOn(showSeparatedOn);
		tvs.setFrequencyTableOn(frequencyTableOn);
		// As in the toggle action, the time column counts as shown only when myStudentTable has
		// more than two columns; the separated student table is not consulted.
		tvs.setShowTimeColumnOn((myStudentTable.getColumnCount() > 2));

		return tvs;
	}

	private class ChangeToStudentSepRespTableAction extends PluginBaseAbstracAction
	{
		private static final long serialVersionUID = 1L;

		public ChangeToStudentSepRespTableAction()
		{
			super("student.table.separated.referent");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
			putValue("GroupName", ProcessStrings.getString("table.type.toggle.title"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			LOGGER.info("Got to the separated student scroller changer...");

			// Remove the shown scroller first so the CENTER slot holds only one.
			viewPanel.remove(currentScroller);
			viewPanel.add(srStudentScroller, BorderLayout.CENTER);
			if(bAllowingTimeColumn)
			{
			    tweakedToggleTimeColumnAction.setEnabled(true);
			}
			sortAlphabeticallyOrByQuestion.setEnabled(true);
			currentScroller = srStudentScroller;
			copyAllAction.setTable(srStudentTable);
			saveInNewDocumentAction.setMyTable(srStudentTable);
			saveInOpenDocumentAction.setMyTable(srStudentTable);
			deselectHandler.setTable(srStudentTable);

			updateActionDisplay(true);

			viewPanel.validate();
			updateDisplay();
		}

		public void updateActionDisplay(boolean isOn)
		{
		    putValue(Action.SELECTED_KEY, isOn);
		}
	}

	private class ChangeToStudentTableAction extends PluginBaseAbstracAction
	{
		private static final long serialVersionUID = 1L;

		public ChangeToStudentTableAction()
		{
			super("student.table.grouped.referent");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
			putValue("GroupName", ProcessStrings.getString("table.type.toggle.title"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			LOGGER.info("Got to the student scroller changer...");

			viewPanel.remove(currentScroller);
			viewPanel.add(myStudentScroller, BorderLayout.CENTER);
			if(bAllowingTimeColumn)
			{
			    tweakedToggleTimeColumnAction.setEnabled(true);
			}
			sortAlphabeticallyOrByQuestion.setEnabled(false);
			currentScroller = myStudentScroller;
			copyAllAction.setTable(myStudentTable);
			// Only the grouped student table sets the copy-selected target.
			copySelectedAction.setTable(myStudentTable);
			saveInNewDocumentAction.setMyTable(myStudentTable);
			saveInOpenDocumentAction.setMyTable(myStudentTable);
			deselectHandler.setTable(myStudentTable);

			updateActionDisplay(true);

			viewPanel.validate();
			updateDisplay();
		}

		public void updateActionDisplay(boolean isOn)
		{
		    putValue(Action.SELECTED_KEY, isOn);
		}
	}

	private class ChangeToGrpRespTableAction extends PluginBaseAbstracAction
	{
		private static final long serialVersionUID = 1L;

		public ChangeToGrpRespTableAction()
		{
			super("grp.resp.table.referent");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
			putValue("GroupName", ProcessStrings.getString("table.type.toggle.title"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			LOGGER.info("Got to the grp response scroller changer...");

			viewPanel.remove(currentScroller);
			viewPanel.add(myFrequencyScroller, BorderLayout.CENTER);
			// The time column exists only in the student tables, so the toggle is disabled in the
			// frequency views.
			tweakedToggleTimeColumnAction.setEnabled(false);
			sortAlphabeticallyOrByQuestion.setEnabled(false);
			currentScroller = myFrequencyScroller;
			copyAllAction.setTable(myFrequencyTable);
			saveInNewDocumentAction.setMyTable(myFrequencyTable);
			saveInOpenDocumentAction.setMyTable(myFrequencyTable);
			deselectHandler.setTable(myFrequencyTable);

			updateActionDisplay(true);

			viewPanel.validate();
			updateDisplay();
		}

		public void updateActionDisplay(boolean isOn)
		{
		    putValue(Action.SELECTED_KEY, isOn);
		}
	}

	private class ChangeToSepRespTableAction extends PluginBaseAbstracAction
	{
		private static final long serialVersionUID = 1L;

		public ChangeToSepRespTableAction()
		{
			super("sep.resp.table.referent");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
			putValue("GroupName", ProcessStrings.getString("table.type.toggle.title"));
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			LOGGER.info("Got to the sep response scroller changer...");
			viewPanel.remove(currentScroller);
			viewPanel.add(srScroller, BorderLayout.CENTER);
			// As with the grouped frequency view, the time toggle and the choice-order sort do not
			// apply to this table.
			tweakedToggleTimeColumnAction.setEnabled(false);
			sortAlphabeticallyOrByQuestion.setEnabled(false);
			currentScroller = srScroller;
			copyAllAction.setTable(srTable);
			saveInNewDocumentAction.setMyTable(srTable);
			saveInOpenDocumentAction.setMyTable(srTable);
			deselectHandler.setTable(srTable);

			updateActionDisplay(true);

			viewPanel.validate();
			updateDisplay();
		}

		public void updateActionDisplay(boolean isOn)
		{
		    putValue(Action.SELECTED_KEY, isOn);
		}
	}

	private class TweakedToggleTimeColumnAction extends PluginBaseAbstracAction
	{
		private static final long serialVersionUID = 1L;

		public TweakedToggleTimeColumnAction()
		{
			// No label key is passed here, so the name comes only from updateActionDisplay.
			putValue("Category", "app.panel.review.contextMenu.category.organize");
			//This menu item only works with the student tables,
			//and we start with a non-student table, so start disabled.
			setEnabled(false);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The shown state is read only from myStudentTable, where more than two columns means
			// the time column is present. Both student tables are toggled together, so
			// srStudentTable must stay in step with myStudentTable or this flag will be wrong for
			// it.
			boolean isOn = (myStudentTable.getColumnCount() > 2);

			if (isOn)
			{
				//remove the time column from the last column
				//be sure to do this for every table which can have that last column in it.
				myStudentTable.getColumnModel().removeColumn(studentTableTimeColumn);
				srStudentTable.getColumnModel().removeColumn(srStudentTimeColumn);
			}
			else
			{
    			//add the time column back as the last column of each student table.
    			myStudentTable.getColumnModel().addColumn(studentTableTimeColumn);
    			srStudentTable.getColumnModel().addColumn(srStudentTimeColumn);
    		}

			updateActionDisplay(isOn);
			updateDisplay();
		}

		/**
		 * The argument is true when the time column is now hidden, so the label offers "show".
		 * Callers pass the state before a removal or the negation of "shown", e.g.
		 * !showTimeColumnOn.
		 */
		public void updateActionDisplay(boolean isOn)
		{
			if (isOn)
			{
				putValue(Action.NAME, ProcessStrings.getString("time.column.referent.show"));
			}
			else
			{
				putValue(Action.NAME, ProcessStrings.getString("time.column.referent.hide"));
			}
		}
	}

	private class SortAlphabeticallyOrByQuestion extends PluginBaseAbstracAction
	{
		private static final long serialVersionUID = 1L;

		public SortAlphabeticallyOrByQuestion()
		{
			super("student.choice.sort.alphabetically");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
		    //flip the boolean
		    bSortingByQuestionOrder = !bSortingByQuestionOrder;
		    //Send it to the comparator
		    choiceComparator.setbSortingByQuestionOrder(bSortingByQuestionOrder);
		    // The comparator's ordering has changed, so the current sort must be reapplied for the
		    // new choice order to show.
		    srStudentTableModelProxy.reapplyCurrentSort();
		    updateActionDisplay(bSortingByQuestionOrder);

			updateDisplay();
		}

		/**
		 * The label names the order a click will switch to: while sorting by question order it
		 * offers alphabetical.
		 */
		public void updateActionDisplay(boolean isSortingAccordingToQuestion)
		{
			if (isSortingAccordingToQuestion)
			{
				putValue(Action.NAME, ProcessStrings.getString("student.choice.sort.alphabetically"));
			}
			else
			{
				putValue(Action.NAME, ProcessStrings.getString("student.choice.sort.question.order"));
			}
		}
	}
}
