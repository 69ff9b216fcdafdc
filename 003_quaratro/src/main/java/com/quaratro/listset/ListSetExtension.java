package com.quaratro.listset;

import com.quaratro.CopyAllAction;
import com.quaratro.InsertInOpenDocumentAction;
import com.quaratro.JTIMenuItem;
import com.quaratro.OrganizeSeparatorLineNonAction;
import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.SendToNewDocumentAction;
import com.quaratro.listset.comparators.ParticipantComparator;
import com.quaratro.listset.comparators.VersatileEntryComparator;
import com.quaratro.listset.renderers.ParticipantNameRenderer;
import com.quaratro.listset.renderers.VersatileEntryRenderer;
import com.quaratro.table.TableViewSettings;
import com.ti.education.nspirejdk.IClassConfigListener;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.table.TableColumn;

/**
 * Table view of list and column contributions: model column 0 holds the student, then one column
 * per list or column format. init must run before getView, because initView uses the data model
 * and activity model that init sets up.
 */
public class ListSetExtension implements IActivityExtension, IClassConfigListener {
	
	private final static Logger LOGGER = Logger.getLogger("ListSetExtension");
	
	public static final Font TITLE_FONT = ProcessResources.getTitleFont();
	public static final Font DATA_FONT  = ProcessResources.getBodyFont();

	private JPanel viewPanel;
	private ClassListSetModel dataModel;
	private ClassListSetTable dataTable;
	private ClassListSetTableSorter dataModelWrapper;
	private JScrollPane scrollPane;
	
	private HashMap<Integer, Integer> contribIndexToColumnMap; // maps the indices of data from the contributions to the column that they map to
	private boolean bShowingStudentIdColumn = false; // if this column showing?
	private TableColumn studentIdColumn; // a reference to swap out the student id column on request
	
	private IActivityModel activityModel; // the model that the extension is based on
	private IDataViewSettings dataViewSettings; // the view settings for the table
	
	// declare all actions used on the context menu in the activity window
	private ToggleStudentColumnAction toggleStudentColumn = new ToggleStudentColumnAction();
	private CopyToCSV copierAction = new CopyToCSV();
	private CopyAllAction copyAllAction = new CopyAllAction();
    private SendToNewDocumentAction saveInNewDocumentAction = new SendToNewDocumentAction();
    private InsertInOpenDocumentAction saveInOpenDocumentAction = new InsertInOpenDocumentAction();
    
    protected List<JComponent> contextMenuList = null;
	protected PopupListener popupListener = null;
	
	/**
	 * Get the actions for the extension
	 * @return an ArrayList of the actions in the order you would like to see them
	 */
	public List<Action> getActions() {
		// build a List of the actions to add to the Actions menu
		ArrayList<Action> actionsList = new ArrayList<Action>();
		
		// This order is the Actions menu order. getContextMenuItems mirrors it, with a JSeparator
		// in place of the separator non-action.
		actionsList.add(toggleStudentColumn);
		actionsList.add(new OrganizeSeparatorLineNonAction());
		actionsList.add(copierAction);
		actionsList.add(copyAllAction);
		actionsList.add(saveInNewDocumentAction);
		actionsList.add(saveInOpenDocumentAction);
		// The insert action's enabled state is refreshed every time this list is built.
		saveInOpenDocumentAction.updateEnableState();
		
		return actionsList;
	}
	
	protected List<JComponent> getContextMenuItems() {
		// Built once and reused by the popup. The items wrap the same action instances that
		// getActions returns.
		if (contextMenuList == null) {
			contextMenuList = new ArrayList<JComponent>();
			
			contextMenuList.add(new JTIMenuItem(toggleStudentColumn));
			contextMenuList.add(new JSeparator());
			contextMenuList.add(new JTIMenuItem(copierAction));
			contextMenuList.add(new JTIMenuItem(copyAllAction));
			contextMenuList.add(new JTIMenuItem(saveInNewDocumentAction));
			contextMenuList.add(new JTIMenuItem(saveInOpenDocumentAction));
		}
		return contextMenuList;
	}

	/**
	 * Returns a JPanel containing the UI for this activity
	 * @return "this extension's" JPanel
	 */
	public JPanel getView() {
		if (viewPanel == null) {
			initView();
		}
		return viewPanel;
	}
    
    /**
     * Sets up the UI for the list set table.
     */
    private void initView() {
    	viewPanel = new JPanel(new BorderLayout());
    	
    	// get the current settings for the  column size, column visibility, sort
    	boolean showStudentColumn = false;
    	int[] columnSizes = null;
    	int sortColumn = 0;
		int sortStatus = 0;
    	// Without saved settings the student column starts hidden, columns keep their default
    	// widths, and the sort uses column 0 with status 0.
    	if (this.dataViewSettings != null) {
    		TableViewSettings dataViewSettings = (TableViewSettings) this.dataViewSettings; 
    		showStudentColumn = dataViewSettings.isbShowingStudentIdColumn();
    		columnSizes = dataViewSettings.getTableColumnSizes();
    		sortColumn = dataViewSettings.getSortingColumn();
    		sortStatus = dataViewSettings.getSortStatus();
    	}
    	
		dataTable = new ClassListSetTable();
		// The sorter wraps the model and listens on the header, so the table shows rows in sorted
		// order while the model keeps its own order.
		dataModelWrapper = new ClassListSetTableSorter(dataModel, dataTable.getTableHeader());

		dataTable.setup(dataModelWrapper);
		dataTable.setAutoCreateColumnsFromModel(true);
		
		// reset custom cell renderers and tool tips for the columns
		studentIdColumn = dataTable.getColumn(dataTable.getColumnName(0)); 
		// The column is held in a field before it may be removed below, so the toggle action can
		// put the same column back with its renderer and width.
		studentIdColumn.setCellRenderer(new ParticipantNameRenderer());
		// Saved widths are indexed by model column and need one entry per column.
		// getDataViewSettings writes exactly that many.
		if (columnSizes != null)
			studentIdColumn.setPreferredWidth(columnSizes[0]);
		dataModelWrapper.setColumnComparator(0, new ParticipantComparator()); // if not specified will sort as strings
		for (int i = 1; i < dataTable.getColumnCount(); i++) {
			TableColumn nextColumn = dataTable.getColumnModel().getColumn(i);
			nextColumn.setCellRenderer(new VersatileEntryRenderer(activityModel, i));
			if (columnSizes != null)
				nextColumn.setPreferredWidth(columnSizes[i]);
			dataModelWrapper.setColumnComparator(i, new VersatileEntryComparator(i));
		}
		// Applied only after every comparator is registered, so the initial sort uses them.
		dataModelWrapper.setSortingStatus(sortColumn, sortStatus);
		
		// set the show state of the column
		if (showStudentColumn == false) {
			// The column leaves the view only. The model still has column 0, so model column
			// indices do not shift.
			dataTable.getColumnModel().removeColumn(studentIdColumn);
			this.toggleStudentColumn.updateActionDisplay(false);
			bShowingStudentIdColumn = false;
		} else {
			bShowingStudentIdColumn = true;
			this.toggleStudentColumn.updateActionDisplay(true);
		}
		
		this.copierAction.setTable(dataTable);
		this.copyAllAction.setTable(dataTable);
		this.copyAllAction.setModel(this.activityModel);
		this.saveInNewDocumentAction.setActivityModel(this.activityModel);
		this.saveInNewDocumentAction.setMyTable(dataTable);
		this.saveInOpenDocumentAction.setActivityModel(this.activityModel);
		this.saveInOpenDocumentAction.setMyTable(dataTable);
		
		this.scrollPane = new JScrollPane(dataTable);
		this.scrollPane.setBackground(Color.WHITE);
		this.scrollPane.setForeground(Color.BLACK);
		this.viewPanel.add(this.scrollPane, java.awt.BorderLayout.CENTER);

		// add the listener to  pop up the context menu
		this.popupListener = new PopupListener();
		// Registered on both the table and the scroll pane, so a popup click below the last row
		// also opens the menu.
		dataTable.addMouseListener(this.popupListener);
		scrollPane.addMouseListener(this.popupListener);
		
		dataTable.setCellSelectionEnabled(true);
		
		// bind the data model to an activity and register to draw all points from the start
		activityModel.addActivityListener(this);
		NspireJDK.addClassConfigListener(this);
		// This must come after the scroll pane exists. Every replayed contribution calls
		// updateDisplay, which uses scrollPane, dataTable and viewPanel.
		this.resetContributions(); // redraw the contributions
		
		viewPanel.setVisible(true);
		
		updateDisplay();
	}
    
    /**
     * Get the model that this extension is being based on and then setup the internal data model
     * @param activityModel the activity model that this extension is based on
     */
	public void init(IActivityModel activityModel) {
		this.activityModel = activityModel;
		this.setupDataModel();
	}
	
	/**
	 * Get the class data model and do the initial setup.
	 */
	private void setupDataModel() {
		List<String> formats = this.activityModel.getContributionFormats();
		// Example: formats [list…, other, column…] map to {0→1, 2→2}, and the data model gets 3
		// columns, the extra one being the student column.
		this.contribIndexToColumnMap = setupColumnIndices(formats);
		List<String> columnNames = getNamesFromFormats(formats);
		this.dataModel = new ClassListSetModel(this.contribIndexToColumnMap.size() + 1, this.contribIndexToColumnMap); // one column per list or column contribution, plus the student column
		this.dataModel.setColumnNames(columnNames); // this sets the column names to the names of the lists
	}
	
	/**
	 * Returns the names from the formats passed in. The list will be prepended with a column header name
	 * for the students.
	 * @param list the List of strings that indicate names and formats of the data being collected
	 * @return a list of  summary names in a list data set
	 */
	private List<String> getNamesFromFormats(List<String> list) {
		ArrayList<String> outList = new ArrayList<String>();
		// A name is added for every format. A format that is neither list nor column adds an empty
		// string.
		outList.add(ProcessStrings.getString("listset.student.name.columnheader")); // first column is the student column
		for (String item : list) { // find list name, or column name
			outList.add(getNameFromFormat(item));
		}
		return outList;
	}
	
	/**
	 * Helper function that returns just the name from a description string
	 * @param format the string that describes the data and shows name.  This is a comma split list that
	 *   <br/>FORMAT: <codeparam1> , "name" , <codeparam2> , <codeparam3>
	 * @return the string within the quotes indicating what the name of the list or column is
	 */
	public static String getNameFromFormat(String format) {
		String outName = "";
		// Example: a list format containing ,"scores") gives scores. A list or column format
		// missing either marker gets the localized unnamed label. Any other format gives an empty
		// string.
		if (format.startsWith("column") || format.startsWith("list")) {
			int nameMarker = format.indexOf(",\"");
			// This is computed before the -1 check but is only used when both markers were found.
			int startOfName = nameMarker + ",\"".length();
			int endOfName = format.indexOf("\")");
			if (nameMarker == -1 || endOfName == -1)
				outName = ProcessStrings.getString("listset.unnamed.list"); // the list has no name
			else
				outName = format.substring(startOfName, endOfName);
		}
		return outName;
	}
	
	/**
	 * Sets up the indices for the data passed in.  If it is a list or data set, it will be turned into a column of 
	 * data. All of the columns will be assumed to be numeric.
	 * @param format the format of the data. this is the third parameter of the contribution object
	 * @return a map from the index of each list or column format to the table column it is placed into
	 */
	public static HashMap<Integer,Integer> setupColumnIndices(List<String> format) {
		HashMap<Integer, Integer> outIndicesMap = new HashMap<Integer,Integer>();
		// determine if the data coming in is a list of a data set
		int columnIndex = 1; // this indicates the column that the data will be placed into
		// Column 0 is reserved for the student, so data columns start at 1. Formats that are not
		// list or column get no entry and use no column.
		for (int i = 0; i < format.size(); i++) {
			String dataFormat = format.get(i);
			if (dataFormat.startsWith("list") || dataFormat.startsWith("column")) {
				outIndicesMap.put(new Integer(i), new Integer(columnIndex)); // place the data into one column
				columnIndex++;
			}
		}
		return outIndicesMap;
	}
	
	/**
	 * Standard dispose method that detaches this object as a watcher so it can be garbage collected.
	 */
	public void shutdown() {
		// activityModel is null only if init never ran. The class config listener is removed
		// either way.
		if (this.activityModel != null) this.activityModel.removeActivityListener(this);
		NspireJDK.removeClassConfigListener(this);
	}
	
	/**
	 * updateDisplay() revalidates and repaints everything
	 */
	public void updateDisplay()
	{
		// revalidate the viewport (scroll pane) so nothing gets cut off
		scrollPane.revalidate();
		
		// repaint the table, then the panel
		dataTable.repaint();
		viewPanel.repaint();
	}
	
	/**
	 * Handles when a contribution makes the selected list
	 *
	 */
	public void selectedContributionsChanged(Set<IContributionId> newSelectedContributions)
	{
		// no need to do anything since there is no highlighting done in the list set extension
	}
    
	/**
	 * Handles when a contribution is hidden
	 * @param list a IContributionId for the contribution
	 */
	public void contributionIdHidden(IContributionId list) {		
		this.dataModel.hideRowsForThis(list);	// hide the contribution	
		this.updateDisplay(); // then update display
	}

	/**
	 * Handles when a new contribution is shown
	 * @param list a IContributionId for the contribution
	 */
	public void contributionIdShown(IContributionId list) {
		this. dataModel.showRowsForThis(list); // show the contribution that is now showing again
		this.updateDisplay(); // then update display
	}
	
	/**
	 * Handles when a new contribution is inserted from the network.
	 * @param list a IContribution for the contribution
	 */
	public void contributionReceived(IContribution list) {
		this.dataModel.handleContribution(list);	// send along the stored data
		this.updateDisplay();						
	}
	
	public void contributionRemoved(IContribution list) {
	}
	
	public void correctnessChanged() {
	}
	
	public void classEnded() {
	}
	
	public void classStarted() {
	}
	

	/**
	 * Removes all contributions from the table, resets the table, and redraws the contributions that
	 * come from the data model
	 */
	public void resetContributions() {
		// Rebuild order: rows are cleared, every contribution is replayed, and hidden ids are
		// applied last so the rows they refer to already exist.
		this.dataModel.removeAllRows(); // remove all of the rows of data points
		// redraw all of the contributions
		for (IContribution nextContribution : (Set<IContribution>) (Set) this.activityModel.getContributions()) {
			this.contributionReceived(nextContribution);
		}
		
		selectedContributionsChanged(this.activityModel.getSelectedContributionIds());
		
		for (IContributionId nextId : (Set<IContributionId>) (Set) this.activityModel.getHiddenContributionIds()) {
			this.contributionIdHidden(nextId);
		}
		
		this.updateDisplay();
	}
	
	/**
	 * Handles when the name format is changed by forcing the table to reorder
	 */
	public void nameFormatChanged() {
		// Keeps the current sort column and direction and only reorders the rows.
		dataModelWrapper.reapplyCurrentSort();
		updateDisplay();
	}
	
	/**
	 * Handles when the showing of correct answers is switched on or off
	 */
	public void showingCorrectChanged(boolean showingCorrectAnswers) {
		updateDisplay();
	}
	
	public void setDataViewSettings(IDataViewSettings viewSettings) {
		this.dataViewSettings = viewSettings;
	}
	
	public IDataViewSettings getDataViewSettings() {
    	// if there is no viewSettings get a new one
		TableViewSettings viewSettings = (TableViewSettings) this.dataViewSettings;
		// If no settings were given, a new object is built on every call. Otherwise the object
		// from setDataViewSettings is updated and returned. Requires getView to have run, since
		// dataTable is used below.
		if (viewSettings == null) {
			viewSettings = new TableViewSettings();
		}
		
		// save the current column sizes to the view settings
		int[] colSizes = new int[dataTable.getModel().getColumnCount()];
		// The array is sized by model columns so it lines up with columnSizes[i] in initView. When
		// the student column is hidden, view column i-1 holds model column i and the student width
		// is saved as 75. Example: 3 model columns with the student hidden give [75, view 0 width,
		// view 1 width].
		for (int i = 0; i < dataTable.getModel().getColumnCount(); i++) {
			if (bShowingStudentIdColumn)
				colSizes[i] = dataTable.getColumnModel().getColumn(i).getPreferredWidth();
			else
				if (i == 0) colSizes[i] = 75;
				else
					colSizes[i] = dataTable.getColumnModel().getColumn(i-1).getPreferredWidth();
		}
		
		// update the view settings before we return it.
		viewSettings.setTableColumnSizes(colSizes);
		viewSettings.setbShowingStudentIdColumn(bShowingStudentIdColumn);
		viewSettings.setSortingColumn(dataModelWrapper.getCurrentSortingColumn());
		viewSettings.setSortStatus(dataModelWrapper.getCurrentSortingStatus());
		
		return viewSettings;
	}
	
	
	/**
	 * Both press and release are checked because Swing reports the popup trigger on press on some
	 * platforms and on release on others.
	 */
	protected class PopupListener extends MouseAdapter {
		private JPopupMenu myPop;

		public PopupListener() {
		}

		private JPopupMenu getPop() {
			// The menu is built on first use. Copy is re-enabled or disabled on every opening, so
			// it is only active while rows are selected.
			if (myPop == null) {
				myPop = new JPopupMenu();

				// get all of the items from the context menu list
				List<JComponent> items = getContextMenuItems();
				for (JComponent item : items ) {
					myPop.add(item);
				}
			}
			// be sure to disable the copierAction item if nothing is selected
			if (dataTable.getSelectedRows().length == 0) copierAction.setEnabled(false);
			else copierAction.setEnabled(true);

			return myPop;
		}

		public void mousePressed(MouseEvent e) {
			if(e.getButton() == MouseEvent.BUTTON1 && dataTable != null) {
				// A left press outside the table's bounds clears both the table selection and the
				// activity's selected contributions.
				if(!dataTable.contains(e.getPoint())) {
					dataTable.clearSelection();
					activityModel.setSelectedContributionIds(new HashSet<IContributionId>());
				}
			}
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				getPop().show(e.getComponent(), e.getX(), e.getY());
				
			}
		}
	}
	
	public class ToggleStudentColumnAction extends PluginBaseAbstracAction {

		private static final long serialVersionUID = 1L;
		private static final String SHOW_COLUMN_ACTION_KEY = "listset.show.student.column";
		private static final String HIDE_COLUMN_ACTION_KEY = "listset.hide.student.column";
		public ToggleStudentColumnAction() {
			super(SHOW_COLUMN_ACTION_KEY);
			// this action needs to go into a category
			this.putValue("Category", "app.panel.review.contextMenu.category.organize");
		}
		
		
		public void actionPerformed(ActionEvent e) {
			
			// The flag is flipped first, and the column model and action text then follow it.
			ListSetExtension.this.bShowingStudentIdColumn = !ListSetExtension.this.bShowingStudentIdColumn;
			if (ListSetExtension.this.bShowingStudentIdColumn) {
				// addColumn appends at the end, so the column is moved back to position 0 to be
				// first again.
				dataTable.getColumnModel().addColumn(studentIdColumn);
				dataTable.getColumnModel().moveColumn(dataTable.getColumnCount() - 1, 0);
			}
			else
				dataTable.getColumnModel().removeColumn(studentIdColumn);
			
			// set the action display name correctly
			this.updateActionDisplay(ListSetExtension.this.bShowingStudentIdColumn);

			ListSetExtension.this.updateDisplay();
		}
		
		/**
		 * The text names the opposite action: Hide while the column shows, Show while it is
		 * hidden.
		 */
		public void updateActionDisplay(boolean bShowing) {
			if (bShowing) {
				updateActionText(HIDE_COLUMN_ACTION_KEY);
			} else {
				updateActionText(SHOW_COLUMN_ACTION_KEY);
			}
		}
	}
}
