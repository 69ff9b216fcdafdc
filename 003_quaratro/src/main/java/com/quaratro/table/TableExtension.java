/*
 * Builds and drives a review panel that lists an activity's contributions in two switchable Swing
 * tables: a student table with one row per contribution, and a frequency table whose rows group
 * contributions by response. init must run first, storing the activity model, mapping each
 * contribution format index to a converter and creating both table models; getView then lazily
 * builds the tables, sort wrappers, renderers and listeners, registers with the model and loads
 * every existing contribution. Model callbacks for received, hidden, shown and selected
 * contributions update both tables, and flags plus suspended listeners keep table and model
 * selection from echoing back and forth. The actions and the context menu work on the model's
 * selected ids and on whichever table is currently in the panel, and getDataViewSettings saves the
 * sort, widths and table choice that initView reads back.
 */
package com.quaratro.table;

import com.quaratro.CopyAllAction;
import com.quaratro.CopySelectedAction;
import com.quaratro.InsertInOpenDocumentAction;
import com.quaratro.JTIMenuItem;
import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.SendToNewDocumentAction;
import com.quaratro.table.comparators.ContributionContentsComparator;
import com.quaratro.table.comparators.FrequencyComparator;
import com.quaratro.table.comparators.StringOrContributionComparator;
import com.quaratro.table.comparators.StudentNameComparator;
import com.quaratro.table.comparators.TimeStampComparator;
import com.quaratro.table.renderers.FrequencyRenderer;
import com.quaratro.table.renderers.ResponseRenderer;
import com.quaratro.table.renderers.StudentNameRenderer;
import com.quaratro.table.renderers.TimeRenderer;
import com.ti.education.nspirejdk.IClassConfigListener;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.IActivityTypeConverter;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.ITeacherContribution;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;
import com.ti.education.nspirejdk.utils.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Handler for Table-style views. Shows the contributions either in a student table or in a
 * frequency table and keeps their selection, hidden state and correctness in sync with the model.
 */
public class TableExtension implements IActivityExtension, ComponentListener, IClassConfigListener {
	private static final Logger LOGGER = Logger.getLogger(TableExtension.class.getName());

	/**
	 * Loaded once when the class loads and shared as public constants.
	 */
	public static final Font TITLE_FONT = ProcessResources.getTitleFont();
	public static final Font DATA_FONT = ProcessResources.getBodyFont();

	/**
	 * Column order is name, response, time; initView and the comparators address these columns by
	 * index 0 to 2. initView also looks each TableColumn up by its header, so the headers need to
	 * differ from each other.
	 */
	private static final String[] STUDENT_COLUMN_HEADERS = {
			ProcessStrings.getString("colheader.stud.student"),
			ProcessStrings.getString("colheader.stud.response"),
			ProcessStrings.getString("colheader.stud.time") };

	/**
	 * The third header only names a placeholder column: initView removes that column from the view
	 * right after setup, so it exists in the model but is never displayed.
	 */
	private static final String[] FREQUENCY_COLUMN_HEADERS = {
			ProcessStrings.getString("colheader.freq.response"),
			ProcessStrings.getString("colheader.freq.number"),
			"hidden-third-column" };

	// (view) containers
	public JPanel viewPanel;

	// mapping
	protected HashMap<IContributionId, IContribution> contributionMap =
		new HashMap<IContributionId, IContribution>();

	// our view components
	public DecoratedTable myStudentTable;
	/**
	 * Kept in this field even while it is removed from the view, so ShowTimeColumnAction can add
	 * it back and getDataViewSettings can still read its width.
	 */
	public TableColumn studentTableTimeColumn;
	protected DecoratedTable myFrequencyTable;
	public JScrollPane myStudentScroller;
	public JScrollPane myFrequencyScroller;

	// our models
	private StudentTableModel studentModel;
	private FrequencyTableModel frequencyModel;

	// cell renderers
	private FrequencyRenderer frequencyCellRenderer;

	// SortableTableModelProxies wrapped relative to the above
	private SortableTableModelProxy frequencySortModelWrapper;
	/**
	 * Hidden ids are filtered out of the student table row by row here, while the frequency
	 * wrapper is handed the whole hidden set instead.
	 */
	private SortableFilterableTableModel studentSortModelWrapper;

	// table listeners
	private FrequencyTableSelectionListener frequencyTableSelectionListener;
	private StudentTableSelectionListener studentTableSelectionListener;

	// need to listen to table selection, enter a sort of 'sink' state if this
	// gets relayed back to us from the one being observed...
	private boolean bFrequencyTableCausingSelectionChange = false;
	/**
	 * Each flag is set by announceSelected when its table pushed a non-empty selection to the
	 * model; selectedContributionsChanged then skips re-selecting that table once and clears the
	 * flag.
	 */
	private boolean bStudentTableCausingSelectionChange = false;

	// policies and decorations
	protected boolean bAllowingTimeColumn = true;

	/**
	 * Set by init; nearly every method dereferences it, so init must run before getView or any
	 * listener callback.
	 */
	protected IActivityModel activityModel;

	// actions
	private final Action showFreqTable = new ShowFrequencyTableAction();
	private final Action showStudTable = new ShowStudentTableAction();
	/**
	 * Starts disabled; only initView and ShowStudentTableAction enable it, and only while the
	 * student table is shown and bAllowingTimeColumn holds.
	 */
	public Action toggleTimeColumnAction = new ShowTimeColumnAction();

	protected InsertInOpenDocumentAction saveInOpenDocumentAction = new InsertInOpenDocumentAction();
	protected SendToNewDocumentAction saveInNewDocumentAction = new SendToNewDocumentAction();

	/**
	 * Two instances of one class: false builds the hide variant, true the show variant.
	 */
	protected HideOrShowSelectedAction hideSelectedAction = new HideOrShowSelectedAction(false);
	protected HideOrShowSelectedAction showSelectedAction = new HideOrShowSelectedAction(true);

	protected Action markSelectedCorrect = new MarkSelectedCorrectAction();
	protected Action markSelectedIncorrect = new MarkSelectedIncorrectAction();

	protected CopyAllAction copyAllAction = new CopyAllAction();
	protected CopySelectedAction copySelectedAction = new CopySelectedAction();

	// converter stuff...
	protected final Vector<String> supportedPrefixes = new Vector<String>();
	protected final Vector<IActivityTypeConverter> converters = new Vector<IActivityTypeConverter>();
	/**
	 * Maps a contribution format index to its converter, for formats with a known prefix only;
	 * contributionReceived drops contributions whose index has no entry, and both ResponseRenderer
	 * instances receive this same map.
	 */
	private final HashMap<Integer, IActivityTypeConverter> indexToConverterMap =
		new HashMap<Integer, IActivityTypeConverter>();

	// indices of the "choice(" formats
	private ArrayList<Integer> canonicalIndexList;

	/**
	 * Built once on first use; every popup reuses these same components.
	 */
	protected List<JComponent> contextMenuList = null;

	protected PopupListener popupListener;
	protected ClickToDeselectHandler deselectHandler;

	/**
	 * Must be set before getView to take effect, since only initView reads it; it is cast to
	 * TableViewSettings there and in getDataViewSettings.
	 */
	protected IDataViewSettings dataViewSettings;

	/**
	 * Each mark action is enabled exactly when the model says the change is possible for the given
	 * ids.
	 */
	protected void updateCorrectnessActionStates(Set<IContributionId> selectedIds) {
		markSelectedCorrect.setEnabled(activityModel.canAddCorrect(selectedIds));
		markSelectedIncorrect.setEnabled(activityModel.canRemoveCorrect(selectedIds));
	}

	/**
	 * The hide action is enabled when any selected id is visible, the show action when any is
	 * hidden; a mixed selection enables both, and the loop stops once both are known. Example:
	 * selection {a hidden, b visible} enables both after b. An empty selection leaves both
	 * disabled.
	 */
	protected void updateHideShowActionStates(Set<IContributionId> selectedIds) {
		Set<IContributionId> hiddenSet = activityModel.getHiddenContributionIds();
		boolean bEnableShow = false;
		boolean bEnableHide = false;
		for (IContributionId id : selectedIds) {
			if (hiddenSet.contains(id)) {
				bEnableHide = true;
			} else {
				bEnableShow = true;
			}
			if (bEnableShow && bEnableHide) {
				break;
			}
		}

		hideSelectedAction.setEnabled(bEnableShow);
		showSelectedAction.setEnabled(bEnableHide);
	}

	/**
	 * Returns a new list on each call in menu order, with fresh SeparatorLineNonAction entries as
	 * group breaks, and refreshes the enable state of every entry before handing it out.
	 */
	public List<Action> getActions() {
		ArrayList<Action> list = new ArrayList<Action>();
		list.add(showSelectedAction);
		list.add(hideSelectedAction);

		list.add(markSelectedCorrect);
		list.add(markSelectedIncorrect);
		list.add(new SeparatorLineNonAction());

		list.add(showFreqTable);
		list.add(showStudTable);
		list.add(new SeparatorLineNonAction());

		list.add(toggleTimeColumnAction);
		list.add(new SeparatorLineNonAction());

		list.add(copySelectedAction);
		list.add(copyAllAction);
		list.add(saveInNewDocumentAction);
		list.add(saveInOpenDocumentAction);

		for (Action action : list) {
			((PluginBaseAbstracAction)action).updateEnableState();
		}

		return list;
	}

	/**
	 * The components are created on the first call only; show and hide, the mark items with their
	 * own context icons, the table toggle, the time toggle and the copy and save items are
	 * separated by JSeparator lines.
	 */
	protected List<JComponent> getContextMenuItems() {
		if (contextMenuList == null) {
			contextMenuList = new ArrayList<JComponent>();

			contextMenuList.add(new JTIMenuItem(showSelectedAction));
			contextMenuList.add(new JTIMenuItem(hideSelectedAction));

			JTIMenuItem contextMarkCurrectMenuItem = new JTIMenuItem(markSelectedCorrect);
			contextMarkCurrectMenuItem.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon")));
			contextMenuList.add(contextMarkCurrectMenuItem);

			JTIMenuItem contextMarkIncurrectMenuItem = new JTIMenuItem(markSelectedIncorrect);
			contextMarkIncurrectMenuItem.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon")));
			contextMenuList.add(contextMarkIncurrectMenuItem);

			contextMenuList.add(new JSeparator());

			// Both radio items share one ButtonGroup, so checking one table choice unchecks the
			// other.
			JRadioButtonMenuItem freqTableMenu = ProcessResources.createRadioButtonMenuItem(showFreqTable);
			JRadioButtonMenuItem studentTableMenu = ProcessResources.createRadioButtonMenuItem(showStudTable);
			ButtonGroup tableToggle = new ButtonGroup();
			tableToggle.add(freqTableMenu);
			tableToggle.add(studentTableMenu);
			contextMenuList.add(freqTableMenu);
			contextMenuList.add(studentTableMenu);

			contextMenuList.add(new JSeparator());
			contextMenuList.add(new JTIMenuItem(toggleTimeColumnAction));

			contextMenuList.add(new JSeparator());
			contextMenuList.add(new JTIMenuItem(copySelectedAction));
			contextMenuList.add(new JTIMenuItem(copyAllAction));

			contextMenuList.add(new JTIMenuItem(saveInNewDocumentAction));
			contextMenuList.add(new JTIMenuItem(saveInOpenDocumentAction));
		}
		return contextMenuList;
	}

	/**
	 * Appends per-row mark items to the popup only when the row is valid, at most one row is
	 * selected, the table is a DecoratedTable over a SortableTableModelProxy, and the first
	 * contribution format (the only one checked) contains "choice(". The response text comes from
	 * column 0 of the clicked row: if it is already among the model's correct strings only "mark
	 * incorrect" is offered, otherwise only "mark correct"; a null response gets the separator and
	 * no item.
	 */
	private void addMarkThisResponseCorrectIncorrect(Integer rowNumber, JPopupMenu popupMenu, JTable table) {
		if (rowNumber.intValue() < 0 || !(table.getSelectedRowCount() <= 1)) {
			return;
		}
		if (!(table instanceof DecoratedTable) || !(table.getModel() instanceof SortableTableModelProxy)) {
			return;
		}
		String format = (String) activityModel.getContributionFormats().get(0);
		if (format == null || !format.contains("choice(")) {
			return;
		}
		String response;
		boolean bEnableMarkCorrect = false;
		boolean bEnableMarkIncorrect = false;
		popupMenu.add(new JSeparator());
		response = (String) table.getValueAt(rowNumber, 0);
		if (response != null) {
			if (activityModel.getCorrectContributionStrings().contains(response)) {
				bEnableMarkIncorrect = true;
			} else {
				bEnableMarkCorrect = true;
			}
		}
		if (bEnableMarkCorrect) {
			JTIMenuItem markMenuItem = new JTIMenuItem("bar.graph.mark.segment.correct");
			markMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setCategoryCorrect(response);
				}
			});
			popupMenu.add(markMenuItem);
		}

		if (bEnableMarkIncorrect) {
			JTIMenuItem markMenuItem = new JTIMenuItem("bar.graph.mark.segment.incorrect");
			markMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setCategoryIncorrect(response);
				}
			});
			popupMenu.add(markMenuItem);
		}
	}

	/**
	 * Marks every contribution with this response text as correct by category: a temporary teacher
	 * contribution carrying the text is created, flagged as supporting correctness, its id added
	 * to the correct set when the model allows it, and then removed again. contributionReceived
	 * ignores teacher contributions, so it never appears as a table row.
	 */
	protected void setCategoryCorrect(String response) {
		if (response != null) {
			ITeacherContribution contrib = activityModel.addTeacherContribution(response);
			contrib.setSupportsCorrectness(true);
			Set<IContributionId> contributionIds = new HashSet<IContributionId>();
			contributionIds.add(contrib.getId());
			if (activityModel.canAddCorrect(contributionIds)) {
				activityModel.addCorrect(contributionIds);
			}
			activityModel.removeTeacherContribution(contrib);
		}
	}

	/**
	 * Mirror of setCategoryCorrect, taking the temporary contribution's id out of the correct set
	 * instead.
	 */
	protected void setCategoryIncorrect(String response) {
		if (response != null) {
			ITeacherContribution contrib = activityModel.addTeacherContribution(response);
			contrib.setSupportsCorrectness(true);
			Set<IContributionId> contributionIds = new HashSet<IContributionId>();
			contributionIds.add(contrib.getId());
			if (activityModel.canRemoveCorrect(contributionIds)) {
				activityModel.removeCorrect(contributionIds);
			}
			activityModel.removeTeacherContribution(contrib);
		}
	}

	/**
	 * The first call builds the whole view and registers this object as a listener, so init and
	 * setDataViewSettings have to come before it.
	 */
	public JPanel getView() {
		if (viewPanel == null) {
			initView();
		}
		return viewPanel;
	}

	/**
	 * Without saved settings the defaults show the frequency table, turn the time column on, apply
	 * no saved sort and give each column a preferred width of 75.
	 */
	protected void initView() {
		boolean bFrequencyTableOn = true;
		boolean bShowSeparatedResponseOn = true;
		boolean bShowTimeColumnOn = true;
		boolean bPointSpecificTableOn = false;

		// -1 means no saved sort column; the student table then falls back to setSortingStatus(0,
		// 1).
		int sortingColumn = -1;
		int sortingStatus = 0;
		int[] columnSizes = new int[] { 75, 75, 75 };
		if (dataViewSettings != null) {
			TableViewSettings settings = (TableViewSettings) dataViewSettings;
			sortingColumn = settings.getSortingColumn();
			sortingStatus = settings.getSortStatus();
			bFrequencyTableOn = settings.isFrequencyTableOn();
			bShowTimeColumnOn = settings.isShowTimeColumnOn();
			columnSizes = settings.getTableColumnSizes();
			bShowSeparatedResponseOn = settings.isShowSeparatedResponseOn();
			bPointSpecificTableOn = settings.isPointSpecificTableOn();
		}
		viewPanel = new JPanel(new BorderLayout());
		viewPanel.setBackground(Color.white);
		popupListener = new PopupListener();
		viewPanel.addMouseListener(popupListener);

		myStudentTable = new DecoratedTable();
		UIUtils.setComponentName(myStudentTable, ProcessStrings.getString("student.table.uiname"));
		// The wrapper sits between the student model and the table and receives the table header;
		// the comparators are registered by column index in header order.
		studentSortModelWrapper =
			new SortableFilterableTableModel(studentModel, myStudentTable.getTableHeader());

		studentSortModelWrapper.setColumnComparator(0, new StudentNameComparator());
		studentSortModelWrapper.setColumnComparator(1, new ContributionContentsComparator());
		studentSortModelWrapper.setColumnComparator(2, new TimeStampComparator());

		// setup must come before the column lookups below, because autoCreateColumnsFromModel
		// builds the TableColumns from the wrapper's columns.
		myStudentTable.setup(studentSortModelWrapper, activityModel);
		myStudentTable.setAutoCreateColumnsFromModel(true);

		// using table-responsive renders for student table columns

		TableColumn nameColumn = myStudentTable.getColumn(myStudentTable.getColumnName(0));
		nameColumn.setCellRenderer(new StudentNameRenderer());

		TableColumn responseColumn = myStudentTable.getColumn(myStudentTable.getColumnName(1));
		responseColumn.setCellRenderer(new ResponseRenderer(activityModel, indexToConverterMap));

		studentTableTimeColumn = myStudentTable.getColumn(myStudentTable.getColumnName(2));
		studentTableTimeColumn.setCellRenderer(new TimeRenderer());

		// the time column is only shown for QP activities when it is switched on
		if (!activityModel.isQP() || !bShowTimeColumnOn) {
			// Removal only affects the view; the column object stays in studentTableTimeColumn for
			// later re-adding.
			myStudentTable.removeColumn(studentTableTimeColumn);
		}

		myStudentScroller = new JScrollPane(myStudentTable);
		myStudentScroller.setBackground(Color.white);
		// The listener receives this extension; announceSelected compares its originator argument
		// with this exact instance.
		studentTableSelectionListener =
			new StudentTableSelectionListener(myStudentTable, this);
		myStudentTable.getSelectionModel().addListSelectionListener(studentTableSelectionListener);

		// Registered on both the scroller and the table, so a popup trigger on the empty area
		// below the rows opens the menu as well.
		myStudentScroller.addMouseListener(popupListener);
		myStudentTable.addMouseListener(popupListener);

		myFrequencyTable = new DecoratedTable();
		// This flag is what getDataViewSettings reads to tell which of the two tables is on
		// screen.
		myFrequencyTable.setFrecuencyTable(true);
		UIUtils.setComponentName(myFrequencyTable, ProcessStrings.getString("frequency.table.uiname"));
		frequencySortModelWrapper =
			new SortableTableModelProxy(frequencyModel, myFrequencyTable.getTableHeader());
		frequencySortModelWrapper.setColumnComparator(0, new StringOrContributionComparator(activityModel));
		frequencySortModelWrapper.setColumnComparator(1, new FrequencyComparator());
		myFrequencyTable.setup(frequencySortModelWrapper, activityModel);

		myFrequencyTable.setAutoCreateColumnsFromModel(true);

		TableColumn frequencyResponseColumn = myFrequencyTable.getColumn(myFrequencyTable.getColumnName(0));
		frequencyResponseColumn.setCellRenderer(new ResponseRenderer(activityModel, indexToConverterMap));

		TableColumn frequencyCountColumn = myFrequencyTable.getColumn(myFrequencyTable.getColumnName(1));
		frequencyCellRenderer = new FrequencyRenderer();
		// The renderer is given the hidden set again on every hide, show or reset.
		frequencyCellRenderer.setHiddenSet(activityModel.getHiddenContributionIds());
		frequencyCountColumn.setCellRenderer(frequencyCellRenderer);

		TableColumn hiddenColumn = myFrequencyTable.getColumn(myFrequencyTable.getColumnName(2));
		// Only the view column goes; the model keeps its third column.
		myFrequencyTable.removeColumn(hiddenColumn);

		myFrequencyScroller = new JScrollPane(myFrequencyTable);
		myFrequencyScroller.setBackground(Color.white);
		frequencyTableSelectionListener =
			new FrequencyTableSelectionListener(myFrequencyTable, this);
		myFrequencyTable.getSelectionModel().addListSelectionListener(frequencyTableSelectionListener);

		myFrequencyScroller.addMouseListener(popupListener);
		myFrequencyTable.addMouseListener(popupListener);

		// The renderers and sort wrappers have to exist before this point, because
		// resetContributions reaches resetHiddenSet, which uses frequencyCellRenderer and both
		// wrappers; it also builds the canonical choice rows, loads every contribution and applies
		// the current selection.
		activityModel.addActivityListener(this);
		resetContributions();

		NspireJDK.addClassConfigListener(this);

		copyAllAction.setModel(activityModel);
		copySelectedAction.setModel(activityModel);

		saveInNewDocumentAction.setActivityModel(activityModel);
		saveInOpenDocumentAction.setActivityModel(activityModel);

		// Created before the branch below, which assigns its table; getDataViewSettings later uses
		// that table to tell which view is displayed.
		deselectHandler = new ClickToDeselectHandler();

		// subclasses that show their own view leave the default table out when that view is on
		if (!(this instanceof MrTableExtension) && !(this instanceof PointSpecificTableExtension)
				|| this instanceof MrTableExtension && !bShowSeparatedResponseOn
				|| this instanceof PointSpecificTableExtension && !bPointSpecificTableOn) {
			// The saved sort is applied only to the table being shown; saved widths 0 and 1 go to
			// that table's first two columns, and width 2 is used only for the student time
			// column.
			if (bFrequencyTableOn) {
				if (sortingColumn != -1) {
					frequencySortModelWrapper.setSortingStatus(sortingColumn, sortingStatus);
				}
				frequencyResponseColumn.setPreferredWidth(columnSizes[0]);
				frequencyCountColumn.setPreferredWidth(columnSizes[1]);
				viewPanel.add(myFrequencyScroller, BorderLayout.CENTER);
				copyAllAction.setTable(myFrequencyTable);
				copySelectedAction.setTable(myFrequencyTable);
				saveInNewDocumentAction.setMyTable(myFrequencyTable);
				saveInOpenDocumentAction.setMyTable(myFrequencyTable);
				deselectHandler.setTable(myFrequencyTable);
				setCopySelectionEnabledBasedOn(myFrequencyTable);
				((ShowFrequencyTableAction)(showFreqTable)).updateActionDisplay(true);
			} else {
				if (sortingColumn != -1) {
					studentSortModelWrapper.setSortingStatus(sortingColumn, sortingStatus);
				} else {
					// Example: with no saved sort the student table starts with
					// setSortingStatus(0, 1), keyed on column 0 and its StudentNameComparator.
					studentSortModelWrapper.setSortingStatus(0, 1);
				}
				nameColumn.setPreferredWidth(columnSizes[0]);
				responseColumn.setPreferredWidth(columnSizes[1]);
				studentTableTimeColumn.setPreferredWidth(columnSizes[2]);
				viewPanel.add(myStudentScroller, BorderLayout.CENTER);
				copyAllAction.setTable(myStudentTable);
				copySelectedAction.setTable(myStudentTable);
				saveInNewDocumentAction.setMyTable(myStudentTable);
				saveInOpenDocumentAction.setMyTable(myStudentTable);
				deselectHandler.setTable(myStudentTable);
				setCopySelectionEnabledBasedOn(myStudentTable);
				// Only QP activities set bAllowingTimeColumn, so the time toggle stays disabled
				// for any other activity.
				if (bAllowingTimeColumn) {
					toggleTimeColumnAction.setEnabled(true);
				}
				((ShowStudentTableAction)(showStudTable)).updateActionDisplay(true);
			}
		}
		((ShowTimeColumnAction)toggleTimeColumnAction).updateActionDisplay(!bShowTimeColumnOn);
		// Attached to the scrollers, so presses on the scroll area reach it;
		// ClickToDeselectHandler also checks the press point against the table before clearing.
		myStudentScroller.addMouseListener(deselectHandler);
		myFrequencyScroller.addMouseListener(deselectHandler);
		// Resizing or showing the panel then triggers updateDisplay.
		viewPanel.addComponentListener(this);
	}

	/**
	 * The time column is allowed only for QP activities; the converter map and fresh table models
	 * are built here, and initView later wraps those models.
	 */
	public void init(IActivityModel activityModel) {
		this.activityModel = activityModel;
		bAllowingTimeColumn = this.activityModel.isQP();

		setupPoliciesAndIndexMap();
		setupTableModels();
	}

	/**
	 * supportedPrefixes and converters are parallel lists: prefix j belongs to converter j. For
	 * each format the first matching prefix wins. Example: formats ["choice(3)", "text(x)",
	 * "foo("] give map {0: choice converter, 1: text converter} and canonicalIndexList [0]; index
	 * 2 has no entry, so its contributions are ignored. A null format list leaves the map empty
	 * and every contribution is dropped.
	 */
	private void setupPoliciesAndIndexMap() {
		// setting up the processing converters...
		supportedPrefixes.add("text(");
		converters.add(NspireJDK.getActivityTypeConverter("text"));
		supportedPrefixes.add("equation(");
		converters.add(NspireJDK.getActivityTypeConverter("equation"));
		supportedPrefixes.add("choice(");
		converters.add(NspireJDK.getActivityTypeConverter("choice"));
		supportedPrefixes.add("point(");
		converters.add(NspireJDK.getActivityTypeConverter("point"));
		supportedPrefixes.add("choices(");
		converters.add(NspireJDK.getActivityTypeConverter("choices"));
		supportedPrefixes.add("chemistry(");
		converters.add(NspireJDK.getActivityTypeConverter("chemistry"));
		supportedPrefixes.add("expression(");
		converters.add(NspireJDK.getActivityTypeConverter("expression"));

		canonicalIndexList = new ArrayList<Integer>();

		List<String> formats = activityModel.getContributionFormats();
		if (formats != null) {
			for (int i = 0; i < formats.size(); ++i) {
				Integer listIndex = i;
				String format = formats.get(i);
				for (int j = 0; j < supportedPrefixes.size(); ++j) {
					String prefix = supportedPrefixes.get(j);
					if (format.startsWith(prefix)) {
						indexToConverterMap.put(listIndex, converters.get(j));
						if (prefix.equals("choice(")) {
							canonicalIndexList.add(listIndex);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Runs before any contribution is loaded and creates rows "choice(1)" through "choice(n)", n
	 * being the model's choice count, so each choice has a row even when nobody picked it; with 4
	 * choices this makes choice(1) to choice(4).
	 */
	private void setupCanonicalRowsInFrequencyTable() {
		if (!canonicalIndexList.isEmpty()) {
			for (int i = 1; i <= activityModel.getChoices().size(); ++i) {
				String choice = "choice(" + i + ")";
				frequencyModel.createNewRowFromStringRepresentation(choice);
			}
		}
	}

	private void setupTableModels() {
		studentModel = new StudentTableModel(STUDENT_COLUMN_HEADERS);
		frequencyModel = new FrequencyTableModel(FREQUENCY_COLUMN_HEADERS);
	}

	/**
	 * Unregisters from the model, if init ran, and from class configuration events; the tables
	 * themselves are left as they are.
	 */
	public void shutdown() {
		if (activityModel != null) {
			activityModel.removeActivityListener(this);
		}
		NspireJDK.removeClassConfigListener(this);
	}

	/**
	 * The student wrapper is cleared of every hidden id and then each currently hidden id is
	 * re-added, which refilters its rows; the frequency side simply takes the full set.
	 */
	public void resetHiddenSet() {
		Set<IContributionId> hiddenSet = activityModel.getHiddenContributionIds();
		frequencyCellRenderer.setHiddenSet(hiddenSet);
		frequencySortModelWrapper.setHiddenSet(hiddenSet);
		studentSortModelWrapper.showAll();
		// then hide 'em... too blunt a method for the 'contributionIdHidden'
		// version but this gives a nice refiltering!
		for (IContributionId id : hiddenSet) {
			studentSortModelWrapper.addHiddenOne(id);
		}
		updateDisplay();
	}

	// IActivityListener methods
	public void contributionIdHidden(IContributionId id) {
		Set<IContributionId> hiddenSet = activityModel.getHiddenContributionIds();
		frequencyCellRenderer.setHiddenSet(hiddenSet);
		frequencySortModelWrapper.setHiddenSet(hiddenSet);
		studentSortModelWrapper.addHiddenOne(id);
		updateDisplay();
	}

	public void contributionIdShown(IContributionId id) {
		Set<IContributionId> hiddenSet = activityModel.getHiddenContributionIds();
		frequencyCellRenderer.setHiddenSet(hiddenSet);
		frequencySortModelWrapper.setHiddenSet(hiddenSet);
		studentSortModelWrapper.removeHiddenOne(id);
		updateDisplay();
	}

	/**
	 * Accepts only contributions whose format index is in indexToConverterMap. The converter is
	 * picked from the contribution's value, and a non-null conversion adds the contribution to
	 * both models or, if the id is already known, replaces the stored one. A null conversion for a
	 * known id takes it out of both tables and the map. A conversion exception is logged, leaves
	 * the tables unchanged for that contribution, and the display is refreshed anyway.
	 */
	public void contributionReceived(IContribution contribution) {
		// teacher contributions do not appear in the tables
		if (contribution instanceof ITeacherContribution) {
			return;
		}

		if (indexToConverterMap.keySet().contains(contribution.getIndex())) {
			IContributionId id = contribution.getId();
			IActivityTypeConverter converter =
				NspireJDK.getActivityTypeConverterForContribution(contribution.getValue());
			try {
				Object richText = converter.contributionToNspireRichText(activityModel, contribution.getValue());
				if (richText != null) {
					// attempt to convert succeeded, this is an 'appropriate'
					// contribution...
					if (contributionMap.containsKey(id)) {
						IContribution oldValue = contributionMap.get(id);
						studentModel.updateContribution(oldValue, contribution);
						frequencyModel.updateContribution(oldValue, contribution);
					} else {
						studentModel.addContribution(contribution);
						frequencyModel.addContribution(contribution);
					}
					contributionMap.put(id, contribution);
				} else if (contributionMap.containsKey(id)) {
					// remove it from the tables and mapping
					IContribution oldValue = contributionMap.get(id);
					studentModel.removeContribution(oldValue);
					// The frequency model is given an update to null rather than a removal call.
					frequencyModel.updateContribution(oldValue, null);
					contributionMap.remove(id);
				}
			} catch (IActivityTypeConverter.InvalidContributionException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
			updateDisplay();
		}
	}
	
	public void contributionRemoved(IContribution contribution) {
	}

	// ComponentListener methods

	public void componentHidden(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentResized(ComponentEvent e) {
		updateDisplay();
	}
	public void componentShown(ComponentEvent e) {
		updateDisplay();
	}

	/**
	 * Relies on viewPanel, so it is only usable after getView has built the view.
	 */
	public void updateDisplay() {
		viewPanel.validate();
		viewPanel.repaint();
	}

	@SuppressWarnings("unchecked")
	public void resetContributions() {
		contributionMap.clear();
		studentModel.removeAllRows();
		frequencyModel.removeAllRows();
		setupCanonicalRowsInFrequencyTable();
		for (IContribution c : (Set<IContribution>) (Set) activityModel.getContributions()) {
			contributionReceived(c);
		}
		selectedContributionsChanged(activityModel.getSelectedContributionIds());
		resetHiddenSet();
		updateDisplay();
	}

	/**
	 * Called by the table selection listeners with the ids behind their selected rows. A flag is
	 * set only for a non-empty selection, so a table that empties its selection is still re-synced
	 * later; only non-empty sets reach the model, after NspireJDK is told this extension made the
	 * change. Example: selecting two student rows sets the student flag and the model selection,
	 * and when the model reports it through selectedContributionsChanged only the frequency table
	 * is re-synced.
	 */
	public void announceSelected(Set<IContributionId> selectedContributionIds,
		ListSelectionListener originator) {
		// an empty frequency table selection is ignored while nothing is selected
		if (originator.equals(frequencyTableSelectionListener)) {
			Set<IContributionId> currentSelected = activityModel.getSelectedContributionIds();
			if (selectedContributionIds.isEmpty() && currentSelected.isEmpty()) {
				return;
			}
			bFrequencyTableCausingSelectionChange = !selectedContributionIds.isEmpty();
		}
		if (originator.equals(studentTableSelectionListener)) {
			bStudentTableCausingSelectionChange = !selectedContributionIds.isEmpty();
		}
		if (selectedContributionIds.size() > 0) {
			NspireJDK.setExtensionChangedContrSelection(this);
			activityModel.setSelectedContributionIds(selectedContributionIds);
		}
	}

	/**
	 * Copy Selected is enabled only while the given table has at least one selected row.
	 */
	public void setCopySelectionEnabledBasedOn(JTable table) {
		copySelectedAction.setEnabled(table.getSelectedRowCount() > 0);
	}

	/**
	 * A frequency row is selected only when it holds contributions and every one of them is
	 * selected: a row holding {a, b} stays unselected for selection {a} and is selected for {a, b,
	 * c}, and an empty choice row is always unselected. A student row is selected when its
	 * contribution's id is in the set. Listening is suspended during these changes so they are not
	 * announced back, and a table whose own selection caused the change is skipped once.
	 */
	public void selectedContributionsChanged(Set<IContributionId> selectedContributionIds) {
		updateHideShowActionStates(selectedContributionIds);
		updateCorrectnessActionStates(selectedContributionIds);

		// first update frequency table selection:
		if (!bFrequencyTableCausingSelectionChange) {
			frequencyTableSelectionListener.suspendListening(); // ensure no re-echo!
			for (int i = 0; i < frequencySortModelWrapper.getRowCount(); ++i) {
				@SuppressWarnings("unchecked")
				Vector<IContribution> contributionVector = (Vector<IContribution>) frequencySortModelWrapper.getValueAt(i, 1);
				boolean bSelect = false;
				if (!contributionVector.isEmpty()) {
					bSelect = true;
					for (IContribution contribution : contributionVector) {
						if (!selectedContributionIds.contains(contribution.getId())) {
							bSelect = false;
							break;
						}

					}
				}
				if (bSelect) {
					myFrequencyTable.addRowSelectionInterval(i, i);
				} else {
					myFrequencyTable.removeRowSelectionInterval(i, i);
				}
			}
			frequencyTableSelectionListener.resumeListening();
		} else {
			bFrequencyTableCausingSelectionChange = false;
		}
		// update student table selection:
		if (!bStudentTableCausingSelectionChange) {
			studentTableSelectionListener.suspendListening(); // ensure no re-echo!

			for (int i = 0; i < studentSortModelWrapper.getRowCount(); ++i) {
				IContribution contribution =
					(IContribution) studentSortModelWrapper.getValueAt(i, 0);
				if (selectedContributionIds.contains(contribution.getId())) {
					myStudentTable.addRowSelectionInterval(i, i);
				} else {
					myStudentTable.removeRowSelectionInterval(i, i);
				}
			}
			studentTableSelectionListener.resumeListening();
		} else {
			bStudentTableCausingSelectionChange = false;
		}
		updateDisplay();
	}

	public void correctnessChanged() {
	}

	// IClassConfigListener methods

	public void classEnded() {}

	public void classStarted() {}

	/**
	 * Student names may now display differently, so the student table's current sort is applied
	 * again.
	 */
	public void nameFormatChanged() {
		studentSortModelWrapper.reapplyCurrentSort();
		updateDisplay();
	}

	public void showingCorrectChanged(boolean bShowingCorrect) {
		updateDisplay();
	}

	public void setDataViewSettings(IDataViewSettings settings) {
		dataViewSettings = settings;
	}

	/**
	 * Fills the settings passed to setDataViewSettings, or a new object, but only once a table has
	 * been placed through initView or a show action; otherwise the settings come back unchanged.
	 * Student-table values are read first and replaced when the frequency table is shown. Example:
	 * frequency table shown with widths 120 and 60 stores sizes [120, 60, 0] and frequencyTableOn
	 * true. The time column counts as shown when the student view has more than two columns.
	 */
	public IDataViewSettings getDataViewSettings() {
		TableViewSettings settings = (TableViewSettings) dataViewSettings;
		if (settings == null) {
			settings = new TableViewSettings();
		}
		if (deselectHandler.getTable() instanceof DecoratedTable) {
			boolean bFrequencyListDisplayed = ((DecoratedTable) deselectHandler.getTable()).isFrecuencyTable();
			int sortingColumn = studentSortModelWrapper.getCurrentSortingColumn();
			int sortingStatus = studentSortModelWrapper.getCurrentSortingStatus();
			int nameColumnWidth = myStudentTable.getColumn(myStudentTable.getColumnName(0)).getPreferredWidth();
			int contributionColumnWidth = myStudentTable.getColumn(myStudentTable.getColumnName(1)).getPreferredWidth();
			int timeColumnWidth = studentTableTimeColumn.getPreferredWidth();
			if (bFrequencyListDisplayed) {
				sortingColumn = frequencySortModelWrapper.getCurrentSortingColumn();
				sortingStatus = frequencySortModelWrapper.getCurrentSortingStatus();
				nameColumnWidth = myFrequencyTable.getColumn(myFrequencyTable.getColumnName(0)).getPreferredWidth();
				contributionColumnWidth = myFrequencyTable.getColumn(myFrequencyTable.getColumnName(1)).getPreferredWidth();
				timeColumnWidth = 0;
			}
			settings.setSortingColumn(sortingColumn);
			settings.setSortStatus(sortingStatus);
			settings.setTableColumnSizes(new int[] { nameColumnWidth, contributionColumnWidth, timeColumnWidth });
			settings.setFrequencyTableOn(bFrequencyListDisplayed);
			settings.setShowTimeColumnOn(myStudentTable.getColumnCount() > 2);
		}

		return settings;
	}

	// Listeners
	protected class PopupListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (!e.isPopupTrigger()) {
				return;
			}
			// A new popup is built on each trigger from the cached items; each item moves into it
			// because a Swing component has only one parent, and each menu item's action refreshes
			// its enable state first.
			JPopupMenu popup = new JPopupMenu();
			for(JComponent item: getContextMenuItems()){
				if(item instanceof JMenuItem)
					((PluginBaseAbstracAction)(((JMenuItem)item).getAction())).updateEnableState();
				popup.add(item);
			}

			Component component = e.getComponent();
			// A right-click on an unselected row selects only that row, while one on a selected
			// row keeps a multi-row selection; this is skipped only for a CategoryTable over a
			// SortableTableModelProxy. A row of -1 is passed on and rejected by
			// addMarkThisResponseCorrectIncorrect.
			if (component instanceof JTable) {
				JTable table = (JTable) component;
				if (!(table instanceof CategoryTable) || !(table.getModel() instanceof SortableTableModelProxy)) {
					int rowNumber = table.rowAtPoint(e.getPoint());
					if (rowNumber >= 0) {
						ListSelectionModel selectionModel = table.getSelectionModel();
						if (selectionModel.isSelectedIndex(rowNumber)) {
							selectionModel.addSelectionInterval(rowNumber, rowNumber);
						} else {
							selectionModel.setSelectionInterval(rowNumber, rowNumber);
						}
					}
					addMarkThisResponseCorrectIncorrect(rowNumber, popup, table);
				}
			}
			popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Tracks the table currently in the panel, set by initView and by the show actions. The model
	 * selection is cleared directly because announceSelected never forwards an empty set, so
	 * clearing the table alone would not reach the model.
	 */
	class ClickToDeselectHandler extends MouseAdapter {
		private JTable myTable;

		public void setTable(JTable t) {
			myTable = t;
		}

		public JTable getTable() {
			return myTable;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// a left click outside the table clears the selection
			if (e.getButton() == MouseEvent.BUTTON1 && myTable != null && !myTable.contains(e.getPoint())) {
				myTable.clearSelection();
				activityModel.setSelectedContributionIds(new HashSet<IContributionId>());
			}
		}
	}

	// Actions

	private class MarkSelectedIncorrectAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public MarkSelectedIncorrectAction() {
			super("table.mark.selected.incorrect");
			putValue("BuddyAction", "action.review.markIncorrect");
			putValue(Action.SMALL_ICON, ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.action.icon")));
		}

		public void actionPerformed(ActionEvent e) {
			Set<IContributionId> selectedIds = activityModel.getSelectedContributionIds();
			if (activityModel.canRemoveCorrect(selectedIds)) {
				activityModel.removeCorrect(selectedIds);
			}
			updateCorrectnessActionStates(activityModel.getSelectedContributionIds());
		}
	}

	/**
	 * Counterpart of MarkSelectedIncorrectAction that adds the selected ids to the correct set.
	 */
	private class MarkSelectedCorrectAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public MarkSelectedCorrectAction() {
			super("table.mark.selected.correct");
			putValue("BuddyAction", "action.review.markCorrect");
			putValue(Action.SMALL_ICON, ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.action.icon")));
		}

		public void actionPerformed(ActionEvent e) {
			Set<IContributionId> selectedIds = activityModel.getSelectedContributionIds();
			if (activityModel.canAddCorrect(selectedIds)) {
				activityModel.addCorrect(selectedIds);
			}
			updateCorrectnessActionStates(activityModel.getSelectedContributionIds());
		}
	}

	/**
	 * amashower true makes this the show action. Only ids whose state would actually change are
	 * collected; the second loop then runs over that private set, so the model's sets are not
	 * iterated while hidden state changes. Afterwards the same selection is set again and the hide
	 * and show states are refreshed.
	 */
	private class HideOrShowSelectedAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		private final boolean amashower;

		public HideOrShowSelectedAction(boolean showOrHide) {
			amashower = showOrHide;
			if (amashower) {
				updateActionText("show.selected.contributions.action");
				putValue("BuddyAction", "action.review.showSelected");
			} else {
				updateActionText("hide.selected.contributions.action");
				putValue("BuddyAction", "action.review.hideSelected");
			}
		}

		public void actionPerformed(ActionEvent e) {
			Set<IContributionId> selectedIds = activityModel.getSelectedContributionIds();
			Set<IContributionId> hiddenSet = activityModel.getHiddenContributionIds();
			Set<IContributionId> amashowed = new HashSet<IContributionId>();

			for (IContributionId id : selectedIds) {
				if (hiddenSet.contains(id)) {
					if (amashower) { // add hidden for showing
						amashowed.add(id);
					}
				} else {
					if (!amashower) { // add shown for hiding
						amashowed.add(id);
					}
				}
			}

			for (IContributionId id : amashowed) {
				if (amashower) {
					activityModel.showContributionId(id);
				} else {
					activityModel.hideContributionId(id);
				}
			}
			activityModel.setSelectedContributionIds(selectedIds);
			updateHideShowActionStates(selectedIds);
		}
	}

	/**
	 * Swaps the frequency scroller for the student scroller and points the copy, save and deselect
	 * handlers at the student table; SELECTED_KEY true checks its radio item, and the shared
	 * ButtonGroup unchecks the other one.
	 */
	private class ShowStudentTableAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public ShowStudentTableAction() {
		    super("student.table.referent");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
			putValue("GroupName", ProcessStrings.getString("table.type.toggle.title"));
		}

		public void actionPerformed(ActionEvent e) {
			LOGGER.log(Level.FINER, "Got to the student scroller changer...");
			viewPanel.remove(myFrequencyScroller);
			viewPanel.add(myStudentScroller, BorderLayout.CENTER);
			if (bAllowingTimeColumn) {
				toggleTimeColumnAction.setEnabled(true);
			}
			copyAllAction.setTable(myStudentTable);
			copySelectedAction.setTable(myStudentTable);
			saveInOpenDocumentAction.setMyTable(myStudentTable);
			saveInNewDocumentAction.setMyTable(myStudentTable);
			deselectHandler.setTable(myStudentTable);
			updateActionDisplay(true);
			setCopySelectionEnabledBasedOn(myStudentTable);
			viewPanel.validate();
			updateDisplay();
		}

		public void updateActionDisplay(boolean bShowingStudentTable) {
			putValue(Action.SELECTED_KEY, new Boolean(bShowingStudentTable));
		}
	}

	/**
	 * Same swap in the other direction; the time toggle is disabled because the time column exists
	 * only in the student table.
	 */
	private class ShowFrequencyTableAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public ShowFrequencyTableAction() {
		    super("frequency.table.referent");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
			putValue("GroupName", ProcessStrings.getString("table.type.toggle.title"));
		}

		public void actionPerformed(ActionEvent e) {
			LOGGER.log(Level.FINER, "Got to the frequency scroller changer...");
			viewPanel.remove(myStudentScroller);
			viewPanel.add(myFrequencyScroller, BorderLayout.CENTER);
			toggleTimeColumnAction.setEnabled(false);
			copyAllAction.setTable(myFrequencyTable);
			copySelectedAction.setTable(myFrequencyTable);
			saveInOpenDocumentAction.setMyTable(myFrequencyTable);
			saveInNewDocumentAction.setMyTable(myFrequencyTable);
			deselectHandler.setTable(myFrequencyTable);
			updateActionDisplay(true);
			setCopySelectionEnabledBasedOn(myFrequencyTable);
			viewPanel.validate();
			updateDisplay();
		}

		public void updateActionDisplay(boolean bShowFrequencyTable) {
			putValue(Action.SELECTED_KEY, new Boolean(bShowFrequencyTable));
		}
	}

	/**
	 * Appears in getActions only as a group break; its name holds a marker string instead of
	 * display text and performing it does nothing.
	 */
	public class SeparatorLineNonAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public SeparatorLineNonAction() {
			putValue(Action.NAME, "IsASeparatorNotAnAction");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
		}

		public void actionPerformed(ActionEvent e) {
		}
	}

	/**
	 * The time column counts as shown when the student view has more than two columns; removing it
	 * or appending it back changes that count. The state before the toggle is passed to
	 * updateActionDisplay, so hiding the column sets the "show" label.
	 */
	private class ShowTimeColumnAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public ShowTimeColumnAction() {
		    super("time.column.referent.show");
			putValue("Category", "app.panel.review.contextMenu.category.organize");
			setEnabled(false); // activated and name-changed elsewhere
		}

		public void actionPerformed(ActionEvent e) {
			boolean bShowingTimeColumn = myStudentTable.getColumnCount() > 2;
			if (bShowingTimeColumn) {
				myStudentTable.getColumnModel().removeColumn(studentTableTimeColumn);
			} else {
				myStudentTable.getColumnModel().addColumn(studentTableTimeColumn);
			}
			updateActionDisplay(bShowingTimeColumn);
			updateDisplay();
		}

		/**
		 * true sets the "show" label and false the "hide" label; both ShowTimeColumnAction and
		 * initView pass true when the column is not visible.
		 */
		public void updateActionDisplay(boolean bShowingTimeColumn) {
			if (bShowingTimeColumn) {
				putValue(Action.NAME, ProcessStrings.getString("time.column.referent.show"));
			} else {
				putValue(Action.NAME, ProcessStrings.getString("time.column.referent.hide"));
			}
		}
	}
}
