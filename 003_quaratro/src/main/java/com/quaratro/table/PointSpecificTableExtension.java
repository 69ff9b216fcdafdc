package com.quaratro.table;

import com.quaratro.JTIMenuItem;
import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.table.comparators.RichCoordinateComparator;
import com.quaratro.table.comparators.StudentNameComparator;
import com.quaratro.table.renderers.StudentNameRenderer;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;
import com.ti.education.nspirejdk.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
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
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Tabular display of student contributions (frequency table, list-set table, point-specific table)
 * 
 *
 */
public class PointSpecificTableExtension extends TableExtension {
	/**
	 * Logger object for this class
	 */
	private static final Logger LOGGER = Logger.getLogger(PointSpecificTableExtension.class.getName());
			
	/**
	 * Column header texts for the point table 
	 */
	public static final String[] POINT_TABLE_COLUMN_HEADERS = { 
		ProcessStrings.getString("colheader.point.student"), //$NON-NLS-1$
		ProcessStrings.getString("colheader.point.x"), //$NON-NLS-1$
		ProcessStrings.getString("colheader.point.y")}; //$NON-NLS-1$
	
	/**
	 * State variable for whether we're showing coordinates with string or value;
	 * true means strings
	 */
	private boolean bShowingAsStrings = true;
	
	/**
	 * Table to display point contributions
	 */
	private PointDataTable pointDataTable;
	
	/**
	 * set of tables views to display point contributions
	 */
	private JComponent currentScroller;
	/**
	 * Only one scroller sits in viewPanel's center at a time; currentScroller always refers to
	 * that one, so the next table switch can remove it before adding another.
	 */
	private JScrollPane pointTableScroller;
	
	/**
	 * Student name column for pointDataTable
	 */
	private TableColumn studentIdColumn;
	
	/**
	 * Provide rendering for the x-coordinate for sorting function on pointDataTable
	 */
	private RichCoordinateRenderer rc1;
	
	/**
	 * Provide rendering for the y-coordinate for sorting function on pointDataTable
	 */
	private RichCoordinateRenderer rc2;
	
	/**
	 * Data model for pointDataTable 
	 */
	private PointTableModel pointTableModel;
	
	/**
	 * Sort-able model decorator for pointDataTable  
	 */
	private PointTableModelProxy  pointTableModelProxy;
	
	/**
	 * Listens for selections in the point table 
	 */
	private PointSpecificTableSelectionListener pointTableSelectionListener;
	
	/**
	 * State variable for whether we're the ones triggering selection changes on the activity model 
	 * (used to avoid listener loops)
	 */
	private boolean bPointTableCausingSelectionChange;

	
	/**
	 * These actions are created once and shared by getActions() and the context menu, so their
	 * enabled and selected state shows the same in both places.
	 */
	private final ChangeToPointListSetTableAction changeToPointDataTable = new ChangeToPointListSetTableAction();
	private final ChangeToFrequencyTableAction changeToFrequencyTable = new ChangeToFrequencyTableAction();
	private final ChangeToStudentTableAction changeToStudentTable = new ChangeToStudentTableAction();
	
	/**
	 * This starts with strings shown, matching bShowingAsStrings and the string mode set on both
	 * coordinate renderers.
	 */
	private final StringOrValueShowingAction stringOrValueShowingAction = new  StringOrValueShowingAction();

	
	/**
	 * Action to allow switching models from frequency table to point data table
	 *
	 */
	private class ChangeToPointListSetTableAction extends PluginBaseAbstracAction {

		/**
		 * default serial version UID
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor calling super()
		 */
		public ChangeToPointListSetTableAction() {
			// All three table-switch actions share the same GroupName, so they appear together as
			// one table-type choice.
			super("point.data.table.referent"); //$NON-NLS-1$
			putValue("Category","app.panel.review.contextMenu.category.organize"); //$NON-NLS-1$ //$NON-NLS-2$
			putValue("GroupName", ProcessStrings.getString("table.type.toggle.title")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The old scroller is removed before the new one is added, because BorderLayout.CENTER
			// holds a single component.
			viewPanel.remove(currentScroller);
			viewPanel.add(pointTableScroller, BorderLayout.CENTER);
			stringOrValueShowingAction.setEnabled(true);
			toggleTimeColumnAction.setEnabled(false);
			currentScroller = pointTableScroller;
			// Copy, save and deselect are all pointed at the newly shown table. Leaving any of
			// them on the previous table would make it act on a table that is no longer visible.
			copyAllAction.setTable(pointDataTable);
			copySelectedAction.setTable(pointDataTable);
			saveInNewDocumentAction.setMyTable(pointDataTable);
			saveInOpenDocumentAction.setMyTable(pointDataTable);
			deselectHandler.setTable(pointDataTable);
			// if this is an action menu button, setup radio button status
			putValue("SwingSelectedKey", true);
			/* if copy selection is enabled based on pane with focus, make sure it is
			 * enabled based on the just assigned table
			 */
			setCopySelectionEnabledBasedOn(pointDataTable);
			// Components were removed and added here, so the panel must be laid out again before
			// the display is refreshed.
			viewPanel.validate();
			updateDisplay();
		}

		/**
		 * The enabled argument is ignored; this only marks the action as selected so the radio
		 * item follows the current table.
		 */
		public void updateActionDisplay(boolean enabled) {
			// if this is an action menu button, setup radio button status
			putValue("SwingSelectedKey", true);
		}
	}

	/**
	 * Action to allow switching models from student table to frequency table
	 *
	 */
	private class ChangeToFrequencyTableAction extends PluginBaseAbstracAction {

		/**
		 * default serial version UID
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor calling super()
		 */
		public ChangeToFrequencyTableAction() {
			super("frequency.table.referent"); //$NON-NLS-1$
			putValue("Category","app.panel.review.contextMenu.category.organize"); //$NON-NLS-1$ //$NON-NLS-2$
			putValue("GroupName", ProcessStrings.getString("table.type.toggle.title")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			viewPanel.remove(currentScroller);
			viewPanel.add(myFrequencyScroller, BorderLayout.CENTER);
			stringOrValueShowingAction.setEnabled(false);
			// The time column toggle only applies to the student table, so it is disabled on every
			// other table.
			toggleTimeColumnAction.setEnabled(false);
			currentScroller = myFrequencyScroller;
			copyAllAction.setTable(myFrequencyTable);
			copySelectedAction.setTable(myFrequencyTable);
			saveInNewDocumentAction.setMyTable(myFrequencyTable);
			saveInOpenDocumentAction.setMyTable(myFrequencyTable);
			deselectHandler.setTable(myFrequencyTable);
			// if this is an action menu button, setup radio button status
			putValue("SwingSelectedKey", true);
			/* if copy selection is enabled based on pane with focus, make sure it is
			 * enabled based on the just assigned table
			 */
			setCopySelectionEnabledBasedOn(myFrequencyTable);
			viewPanel.validate();
			updateDisplay();
		}

		public void updateActionDisplay(boolean enabled) {
			// if this is an action menu button, setup radio button status
			putValue("SwingSelectedKey", true);

		}
	}

	/**
	 * Action to allow switching models from either the frequency or list-set table 
	 * to the student table
	 *
	 */
	private class ChangeToStudentTableAction extends PluginBaseAbstracAction {

		/**
		 * default serial version UID
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor calling super()
		 */
		public ChangeToStudentTableAction() {
			super("student.table.referent"); //$NON-NLS-1$
			putValue("Category","app.panel.review.contextMenu.category.organize"); //$NON-NLS-1$ //$NON-NLS-2$
			putValue("GroupName", ProcessStrings.getString("table.type.toggle.title")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			viewPanel.remove(currentScroller);
			viewPanel.add(myStudentScroller, BorderLayout.CENTER);
			// The time column toggle is re-enabled only when bAllowingTimeColumn is set; otherwise
			// it stays as it was.
			if (bAllowingTimeColumn) {
				toggleTimeColumnAction.setEnabled(true);
			}
			stringOrValueShowingAction.setEnabled(false);
			currentScroller = myStudentScroller;
			copyAllAction.setTable(myStudentTable);
			copySelectedAction.setTable(myStudentTable);
			saveInNewDocumentAction.setMyTable(myStudentTable);
			saveInOpenDocumentAction.setMyTable(myStudentTable);
			deselectHandler.setTable(myStudentTable);
			// if this is an action menu button, setup radio button status
			putValue("SwingSelectedKey", true);
			/* if copy selection is enabled based on pane with focus, make sure it is
			 * enabled based on the just assigned table
			 */
			setCopySelectionEnabledBasedOn(myStudentTable);
			viewPanel.validate();
			updateDisplay();
		}

		public void updateActionDisplay(boolean enabled) {
			// if this is an action menu button, setup radio button status
			putValue("SwingSelectedKey", true);
		}
	}

	
	/**
	 * Toggles both coordinate renderers between string and value display. The action name always
	 * offers the opposite mode: while strings are shown, it reads "show as values".
	 */
	private class StringOrValueShowingAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public StringOrValueShowingAction() {
			super("point.show.as.values"); //$NON-NLS-1$
			putValue("Category","app.panel.review.contextMenu.category.organize"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			bShowingAsStrings = !bShowingAsStrings;
			rc1.setStringMode(bShowingAsStrings);
			rc2.setStringMode(bShowingAsStrings);
			if (bShowingAsStrings) {
				putValue(NAME, ProcessStrings.getString("point.show.as.values")); //$NON-NLS-1$
			}
			else {
				putValue(NAME, ProcessStrings.getString("point.show.as.strings")); //$NON-NLS-1$
			}
			updateDisplay();
		}
	}


	@Override
	public List<Action> getActions() {
		// The order of this list is the menu order, with separators splitting it into table
		// choice, format, and view/save groups.
		ArrayList<Action> actionV = new ArrayList<Action>();
		actionV.add(changeToFrequencyTable);
		actionV.add(changeToStudentTable);
		actionV.add(changeToPointDataTable);
		// add separator line to sort and format actions
		actionV.add(new SeparatorLineNonAction());
		actionV.add(toggleTimeColumnAction);
		actionV.add(this.stringOrValueShowingAction);
		// add separator line to sort and format actions from view and save actions
		actionV.add(new SeparatorLineNonAction());
		actionV.add(copySelectedAction);
		actionV.add(copyAllAction);
		// add show and hide selected actions
		actionV.add(showSelectedAction);
		actionV.add(hideSelectedAction);
		// add save actions
		actionV.add(saveInNewDocumentAction);
		actionV.add(saveInOpenDocumentAction);
		actionV.add(markSelectedCorrect);
		actionV.add(markSelectedIncorrect);
		
		// Every entry, separators included, is cast to PluginBaseAbstracAction. An action of any
		// other type added here would throw ClassCastException.
		for (Action action : actionV) {
			((PluginBaseAbstracAction)action).updateEnableState();
		}
		return actionV;
	}

	/**
	 * Get the menu item array for the context menu (look for hierarchical menu toggles)
	 * @return the list of menu items
	 */
	@Override
	protected List<JComponent> getContextMenuItems() {
		// The menu is built on the first call and cached. Later calls return the same components,
		// so changes to this code only take effect for a new extension instance.
		if (contextMenuList == null) {
			// create the array list
			contextMenuList = new ArrayList<JComponent>();
			// add show and hide selected
			contextMenuList.add(new JTIMenuItem(showSelectedAction));
			contextMenuList.add(new JTIMenuItem(hideSelectedAction));
			// add mark correct selected
			JTIMenuItem item = new JTIMenuItem(markSelectedCorrect);
			item.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon"))); //$NON-NLS-1$
			contextMenuList.add(item);
			contextMenuList.add(item);
			item = new JTIMenuItem(markSelectedIncorrect);
			item.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon"))); //$NON-NLS-1$
			contextMenuList.add(item);
			contextMenuList.add(item);
			// add separator line to sort and format menu items from header menu items
			contextMenuList.add(new JSeparator());

			// configure frequency and list-set table choice
			JRadioButtonMenuItem freqButton = ProcessResources.createRadioButtonMenuItem(changeToFrequencyTable);
			JRadioButtonMenuItem xyTableButton = ProcessResources.createRadioButtonMenuItem(changeToPointDataTable);
			JRadioButtonMenuItem studentTableButton = ProcessResources.createRadioButtonMenuItem(changeToStudentTable);
			// create button group
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(freqButton);
			buttonGroup.add(xyTableButton);
			buttonGroup.add(studentTableButton);

			// add table choice menu items
			contextMenuList.add(freqButton);
			contextMenuList.add(xyTableButton);
			contextMenuList.add(studentTableButton);

			// add separator line to sort and format menu items from re-organize menu items
			contextMenuList.add(new JSeparator());

			contextMenuList.add(new JTIMenuItem(toggleTimeColumnAction));
			contextMenuList.add(new JTIMenuItem(stringOrValueShowingAction));

			// add separator line to view and save menu items from sort and format menu items
			contextMenuList.add(new JSeparator());			

			// add copy action
			contextMenuList.add(new JTIMenuItem(copySelectedAction));
			contextMenuList.add(new JTIMenuItem(copyAllAction));
			// add save items
			contextMenuList.add(new JTIMenuItem(saveInNewDocumentAction));
			contextMenuList.add(new JTIMenuItem(saveInOpenDocumentAction));
		}
		return contextMenuList;
	}

	

	@Override
	public void init(IActivityModel activityModel) {
		// The point table model must exist before getView() runs, because initPtSpecificView()
		// wraps it in the sorting proxy.
		super.init(activityModel);
		setupPolicies();
		initPointTableModel();
	}

	private void setupPolicies() {
		// Both the prefix and the converter are registered so that point contributions are
		// accepted by this extension.
		supportedPrefixes.add("point("); //$NON-NLS-1$
		converters.add(NspireJDK.getActivityTypeConverter("point")); //$NON-NLS-1$
	}

	@Override
	public JPanel getView() {
		// The view is built lazily, once. Saved settings are only read on that first call.
		if (viewPanel == null) {
			// With no saved settings, the frequency table is shown.
			boolean frequencyTableOn = true;
			boolean pointTableOn = false;
			if (dataViewSettings != null) {
				TableViewSettings s = (TableViewSettings) dataViewSettings;
				frequencyTableOn = s.isFrequencyTableOn();
				pointTableOn = s.isPointSpecificTableOn();
			}
			// The point table and its scroller must exist before the mouse listeners below are
			// attached to them.
			initPtSpecificView();
			super.initView();
			// add point table listener handlers
			pointTableScroller.addMouseListener(popupListener);
			pointDataTable.addMouseListener(popupListener);
			pointTableScroller.addMouseListener(deselectHandler);

			// active model
			copyAllAction.setModel(activityModel);
			copySelectedAction.setModel(activityModel);
			saveInNewDocumentAction.setActivityModel(activityModel);
			saveInOpenDocumentAction.setActivityModel(activityModel);

			// When the saved settings mark both the point table and the frequency table as on, the
			// point table wins.
			if (pointTableOn) {
				// set up point table things
				viewPanel.add(pointTableScroller, BorderLayout.CENTER);
				currentScroller = pointTableScroller;
				stringOrValueShowingAction.setEnabled(true);
				copyAllAction.setTable(pointDataTable);
				copySelectedAction.setTable(pointDataTable);
				saveInNewDocumentAction.setMyTable(pointDataTable);
				saveInOpenDocumentAction.setMyTable(pointDataTable);
				deselectHandler.setTable(pointDataTable);
				/* if copy selection is enabled based on pane with focus, make sure it is
				 * enabled based on the just assigned table
				 */
				setCopySelectionEnabledBasedOn(pointDataTable);
				// update action if code here was driven by a change send from the action
				changeToPointDataTable.updateActionDisplay(true);
			} else if (frequencyTableOn) {
				// frequency table view
				currentScroller = myFrequencyScroller;
				stringOrValueShowingAction.setEnabled(false);
				copyAllAction.setTable(myFrequencyTable);
				copySelectedAction.setTable(myFrequencyTable);
				saveInNewDocumentAction.setMyTable(myFrequencyTable);
				saveInOpenDocumentAction.setMyTable(myFrequencyTable);
				deselectHandler.setTable(myFrequencyTable);
				/* if copy selection is enabled based on pane with focus, make sure it is
				 * enabled based on the just assigned table
				 */
				setCopySelectionEnabledBasedOn(myFrequencyTable);
				// update action if code here was driven by a change send from the action
				changeToFrequencyTable.updateActionDisplay(true);
			} else {
				// student table view
				currentScroller = myStudentScroller;
				stringOrValueShowingAction.setEnabled(false);
				copyAllAction.setTable(myStudentTable);
				copySelectedAction.setTable(myStudentTable);
				saveInNewDocumentAction.setMyTable(myStudentTable);
				saveInOpenDocumentAction.setMyTable(myStudentTable);
				deselectHandler.setTable(myStudentTable);
				/* if copy selection is enabled based on pane with focus, make sure it is
				 * enabled based on the just assigned table
				 */
				setCopySelectionEnabledBasedOn(myStudentTable);
				if (bAllowingTimeColumn) {
					toggleTimeColumnAction.setEnabled(true);
				}
				// update action if code here was driven by a change send from the action
				changeToStudentTable.updateActionDisplay(true);
			}
		}
		return viewPanel;
	}

	/**
	 * Create all the point specific view components
	 */
	private void initPtSpecificView() {
		boolean pointTableOn = false;
		// Defaults used when no settings exist: 75 pixels per column, and sort column 0 with
		// status 0.
		int[] tableColumnSizes = {75, 75, 75};
		int  sortingColumn = 0;
		int sortStatus = 0;
		if (dataViewSettings != null) {
			TableViewSettings s = (TableViewSettings) dataViewSettings;
			pointTableOn = s.isPointSpecificTableOn();
			// When the point table is on, the saved width array is indexed at 0 to 2, so it needs
			// at least three entries.
			tableColumnSizes = s.getTableColumnSizes();
			sortingColumn = s.getSortingColumn();
			sortStatus = s.getSortStatus();
		}
		pointDataTable = new PointDataTable();
		UIUtils.setComponentName(pointDataTable, ProcessStrings.getString("point.table.uiname")); //$NON-NLS-1$
		// Comparator indexes 0, 1 and 2 must follow the header order in
		// POINT_TABLE_COLUMN_HEADERS: student, x, y.
		pointTableModelProxy = new PointTableModelProxy(pointTableModel, pointDataTable.getTableHeader());
		pointTableModelProxy.setColumnComparator(0, new StudentNameComparator());
		pointTableModelProxy.setColumnComparator(1, new RichCoordinateComparator());
		pointTableModelProxy.setColumnComparator(2, new RichCoordinateComparator());
		pointDataTable.setup(pointTableModelProxy, activityModel);
		// configuration of columns is based on the state of the data model
		pointDataTable.setAutoCreateColumnsFromModel(true);
		
		// Columns are looked up by header text, so the three localized headers must differ from
		// each other.
		studentIdColumn = pointDataTable.getColumn(pointDataTable.getColumnName(0));
		// update student name renderer based on UID state
		studentIdColumn.setCellRenderer(new StudentNameRenderer());
		// coordinate renderers for the x and y columns
		TableColumn tcx = pointDataTable.getColumn(pointDataTable.getColumnName(1));
		rc1 = new RichCoordinateRenderer(activityModel);
		rc1.setStringMode(true);
		tcx.setCellRenderer(rc1);
		TableColumn tcy = pointDataTable.getColumn(pointDataTable.getColumnName(2));
		rc2 = new RichCoordinateRenderer(activityModel);
		rc2.setStringMode(true);
		tcy.setCellRenderer(rc2);
		if (pointTableOn) {
			// configure table settings now to avoid screen flicker
			pointTableModelProxy.setSortingStatus(sortingColumn, sortStatus);
			studentIdColumn.setPreferredWidth(tableColumnSizes[0]);
			tcx.setPreferredWidth(tableColumnSizes[1]);
			tcy.setPreferredWidth(tableColumnSizes[2]);
		}
		
		pointTableScroller = new JScrollPane(pointDataTable);
		pointTableScroller.setBackground(Color.WHITE);
		pointTableScroller.setBackground(Color.WHITE);
		// add table selection listener
		pointTableSelectionListener = new PointSpecificTableSelectionListener(pointDataTable, this);
		pointDataTable.getSelectionModel().addListSelectionListener(pointTableSelectionListener);
	}

	/**
	 * Initialize the data model to support the list-set table.
	 */
	private void initPointTableModel() {
		// Called from init() before the view exists, so that the proxy built in
		// initPtSpecificView() has a model to wrap.
		pointTableModel = new PointTableModel(POINT_TABLE_COLUMN_HEADERS);
	}
	
	@Override
	public void shutdown() {
		if (activityModel != null) 	activityModel.removeActivityListener(this);
		NspireJDK.removeClassConfigListener(this);
	}

	@Override
	public void contributionReceived(IContribution contribution) {
		// A contribution whose rich text is null or fails conversion is dropped here and never
		// reaches the base class.
		IActivityTypeConverter tc = NspireJDK.getActivityTypeConverterForContribution(contribution.getValue());		
		try {
			String s = tc.contributionToNspireRichText(activityModel, contribution.getValue());
			if (s == null) return;
		} catch (IActivityTypeConverter.InvalidContributionException ice) {
			LOGGER.log(Level.SEVERE, ice.getMessage(), ice);
			return;
		}
		// Teacher contributions are rejected after validation and before the base call, so they
		// are added to no table.
		if (contribution instanceof ITeacherContribution) {
			// teacher contributions are not added to the student tables
			return;
		}
		if (contribution.getValue().startsWith("point")) { //$NON-NLS-1$
			// add to point list-set table data model
			IContributionId id = contribution.getId();
			// This lookup runs before super.contributionReceived(). A known id therefore updates
			// the stored contribution instead of adding a second row.
			if (contributionMap.containsKey(id)) {
				IContribution oldContribution = contributionMap.get(id);
				pointTableModel.updateContribution(oldContribution, contribution);
			}
			else {
				pointTableModel.addContribution(contribution);				
			}
		}

		super.contributionReceived(contribution);
	}
	
	@Override
	public void announceSelected(Set<IContributionId> selected, ListSelectionListener whichTable) {
		if (whichTable.equals(pointTableSelectionListener)) {
			// The flag is set only for a non-empty selection from the point table. Clearing that
			// table still lets the resync below run.
			bPointTableCausingSelectionChange = !selected.isEmpty();
		}
		super.announceSelected(selected, whichTable);
	}
	
	@Override
	public void selectedContributionsChanged(Set<IContributionId> selected) {
		// avoid selection change loops: when the point table caused the change,
		// its selection is not updated again here
		if (!bPointTableCausingSelectionChange) {
			// update selection for the point table since it was not causing this change
			pointTableSelectionListener.suspendListening();
			// Rows are walked in proxy (sorted, visible) order. Column 0 holds the IContribution,
			// which is used to match ids.
			for (int i = 0; i < pointTableModelProxy.getRowCount(); ++i) {		
				if (selected.contains(((IContribution)pointTableModelProxy.getValueAt(i, 0)).getId()))  {
					pointDataTable.addRowSelectionInterval(i, i);
				}
				else {
					pointDataTable.removeRowSelectionInterval(i, i);
				}
			}
			pointTableSelectionListener.resumeListening();
		}
		else {
			// reset state
			bPointTableCausingSelectionChange = false;
		}
		// update this table
		pointDataTable.repaint();
		updateDisplay();
		super.selectedContributionsChanged(selected);
	}
	
	@Override
	public void contributionRemoved(IContribution contribution) {
		// do nothing dynamic right now
	}
	
	@Override
	public void contributionIdHidden(IContributionId cid) {
		super.contributionIdHidden(cid);
		// add hidden item to point table model proxy
		// if it wasn't a coordinate contribution, then it won't
		// do anything anyway
		pointTableModelProxy.addHiddenOne(cid);
		pointDataTable.repaint();
		updateDisplay();
	}

	@Override
	public void contributionIdShown(IContributionId cid) {
		super.contributionIdShown(cid);
		// remove from hidden item to point table model proxy
		// if it wasn't a coordinate contribution, then it won't
		// do anything anyway
		pointTableModelProxy.removeHiddenOne(cid);
		pointDataTable.repaint();
		updateDisplay();
	}	

	@Override
	public void correctnessChanged() {
		// not used
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// not used
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		// not used
	}

	@Override
	public void componentResized(ComponentEvent e) {
		updateDisplay();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		updateDisplay();
	}

	@Override
	public void classEnded() {
		// nothing so far
	}
	
	@Override
	public void classStarted() {
		// nothing so far
	}
	
	@Override
	public void nameFormatChanged() {
		super.nameFormatChanged();
		// Student names may now display differently, so the current sort on the name column is
		// applied again.
		pointTableModelProxy.reapplyCurrentSort();
		updateDisplay();
	}
	
	@Override
	public void showingCorrectChanged(boolean showingCorrect) {
		updateDisplay();
	}

	@Override
	public IDataViewSettings getDataViewSettings() {
		TableViewSettings settings = (TableViewSettings) super.getDataViewSettings();
		boolean pointTableOn = false;
		// Check if point tables is the current table being displayed
		if (deselectHandler.getTable() instanceof PointDataTable) {
			pointTableOn = true;
			// Widths are stored in student, x, y order, the same order initPtSpecificView() reads
			// them back.
			int col0Width = pointDataTable.getColumn(pointDataTable.getColumnName(0)).getPreferredWidth();
			int col1Width = pointDataTable.getColumn(pointDataTable.getColumnName(1)).getPreferredWidth();
			int col2Width = pointDataTable.getColumn(pointDataTable.getColumnName(2)).getPreferredWidth();
			int[] tableColumnSizes = {col0Width, col1Width, col2Width};
			settings.setTableColumnSizes(tableColumnSizes);
			settings.setSortingColumn(pointTableModelProxy.getCurrentSortingColumn());
			settings.setSortStatus(pointTableModelProxy.getCurrentSortingStatus());
		}
		// This is always written, so the flag is false whenever another table was showing.
		settings.setPointSpecificTableOn(pointTableOn);
		return settings;
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public void resetContributions() {
		super.resetContributions();
		// After a reset, the proxy's hidden set is refilled from the activity model. The raw cast
		// adapts the declared type returned by getHiddenContributionIds().
		for (IContributionId cid : (Set<IContributionId>) (Set) activityModel.getHiddenContributionIds()) {
			pointTableModelProxy.addHiddenOne(cid);
		}
		pointDataTable.repaint();
		updateDisplay();
	}
}
