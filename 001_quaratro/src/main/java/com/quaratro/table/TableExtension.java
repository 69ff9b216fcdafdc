/*
 * Shows an activity's student contributions in one of two Swing tables: a per-student table of
 * name, response and time, and a frequency table that groups equal responses with their counts.
 * init must run first: it maps each contribution format index to a converter, builds the table
 * models and creates the actions; getView then lazily builds both tables, picks the one to show
 * from any stored settings and loads the existing contributions. After that, activity callbacks
 * such as contributionReceived, selectedContributionsChanged and the hide and show notices keep
 * both models, the hidden sets and the row selections in step with the activity model. Copy, save
 * and deselect helpers always point at whichever table is on screen, and the two table-switch
 * actions retarget them.
 */
package com.quaratro.table;

import com.quaratro.CopyAllAction;
import com.quaratro.CopySelectedAction;
import com.quaratro.HideOrShowSelectedAction;
import com.quaratro.InsertInOpenDocumentAction;
import com.quaratro.MarkSelectedCorrectAction;
import com.quaratro.MarkSelectedIncorrectAction;
import com.quaratro.MarkThisResponseCorrectOrIncorrectAction;
import com.quaratro.OrganizeSeparatorLineNonAction;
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
import com.quaratro.utils.ActionStatesUtils;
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
import com.ti.education.utils.gui.JTIMenuItem;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

public class TableExtension implements IActivityExtension, ComponentListener, IClassConfigListener {
	private static final Logger LOGGER = Logger.getLogger(TableExtension.class.getName());

	public static final Font TITLE_FONT = ProcessResources.getTitleFont();
	public static final Font DATA_FONT = ProcessResources.getBodyFont();

	/**
	 * Column order here (name, response, time) matches the comparators and renderers set on
	 * columns 0, 1 and 2 in initView.
	 */
	private static final String[] STUDENT_COLUMN_HEADERS = {
			ProcessStrings.getString("colheader.stud.student"),
			ProcessStrings.getString("colheader.stud.response"),
			ProcessStrings.getString("colheader.stud.time"), };

	/**
	 * The third column stays in the model but initView removes it from the view, so the frequency
	 * table shows two columns.
	 */
	private static final String[] FREQUENCY_COLUMN_HEADERS = {
			ProcessStrings.getString(//$NON-NLS-1$
					"colheader.freq.response"),
			ProcessStrings.getString(//$NON-NLS-1$
					"colheader.freq.number"),
			"hidden-third-column" }; //$NON-NLS-1$

	public JPanel viewPanel;

	/**
	 * Last valid contribution for each id; contributionReceived uses it to choose between add and
	 * update and to hand the previous value to both table models.
	 */
	protected HashMap<IContributionId, IContribution> contributionMap = new HashMap<IContributionId, IContribution>();

	public DecoratedTable myStudentTable;
	/**
	 * Kept as a field so the time column can be added back after it has been removed from the
	 * column model.
	 */
	public TableColumn studentTableTimeColumn;
	protected DecoratedTable myFrequencyTable;

	public JScrollPane myStudentScroller;
	public JScrollPane myFrequencyScroller;

	private StudentTableModel studentModel;
	private FrequencyTableModel frequencyModel;

	private FrequencyRenderer frequencyCellRenderer;

	/**
	 * Sorting wrappers sit between each JTable and its raw model, so row indexes read through them
	 * are in sorted, filtered view order.
	 */
	private SortableTableModelProxy frequencySortModelWrapper;
	private SortableFilterableTableModel studentSortModelWrapper;

	private FrequencyTableSelectionListener frequencyTableSelectionListener;
	private StudentTableSelectionListener studentTableSelectionListener;

	// Set by announceSelected when one of the two tables originates a
	// selection change. selectedContributionsChanged then leaves the
	// selection of that table alone and clears the flag.

	private boolean bFrequencyTableCausingSelectionChange = false;
	private boolean bStudentTableCausingSelectionChange = false;

	/**
	 * Set from isQP in init; the time column toggle is only ever enabled when this is true.
	 */
	protected boolean bAllowingTimeColumn = true;

	protected IActivityModel activityModel;

	private final Action showFreqTable = new ShowFrequencyTableAction();
	private final Action showStudTable = new ShowStudentTableAction();

	public Action toggleTimeColumnAction = new ShowTimeColumnAction();

	protected InsertInOpenDocumentAction saveInOpenDocumentAction = new InsertInOpenDocumentAction();
	protected SendToNewDocumentAction saveInNewDocumentAction = new SendToNewDocumentAction();
	protected HideOrShowSelectedAction hideSelectedAction;
	protected HideOrShowSelectedAction showSelectedAction;
	protected MarkSelectedCorrectAction markSelectedCorrect;
	protected MarkSelectedIncorrectAction markSelectedIncorrect;
	protected MarkThisResponseCorrectOrIncorrectAction markThisRespCorrect;
	protected MarkThisResponseCorrectOrIncorrectAction markThisRespIncorrect;
	protected CopyAllAction copyAllAction = new CopyAllAction();
	protected CopySelectedAction copySelectedAction = new CopySelectedAction();

	protected final Vector<String> supportedPrefixes = new Vector<String>();
	protected final Vector<IActivityTypeConverter> converters = new Vector<IActivityTypeConverter>();
	/**
	 * Format index to converter; only contributions whose index is a key here are accepted by
	 * contributionReceived.
	 */
	private final HashMap<Integer, IActivityTypeConverter> indexToConverterMap = new HashMap<Integer, IActivityTypeConverter>();

	/**
	 * Format indexes whose format starts with "choice("; when non-empty, the frequency table is
	 * seeded with one row per choice.
	 */
	private ArrayList<Integer> canonicalIndexList;

	/**
	 * Built lazily by getContextMenuItems and reused for every popup.
	 */
	protected List<JComponent> contextMenuList = null;

	protected PopupListener popupListener;

	protected ClickToDeselectHandler deselectHandler;

	/**
	 * Stored view state supplied through setDataViewSettings; initView reads it, so it must be set
	 * before the view is first built to take effect.
	 */
	protected TableViewSettings dataViewSettings;

	/**
	 * Returns the menu actions in display order, with separator entries between groups; must run
	 * after init, since most of these actions are created in initActions.
	 */
	public List<Action> getActions() {
		List<Action> actions = new ArrayList<Action>();

		actions.add(this.showSelectedAction);
		actions.add(this.hideSelectedAction);
		actions.add(this.markSelectedCorrect);
		actions.add(this.markSelectedIncorrect);

		actions.add(new OrganizeSeparatorLineNonAction());

		actions.add(this.showFreqTable);
		actions.add(this.showStudTable);

		actions.add(new OrganizeSeparatorLineNonAction());

		actions.add(this.toggleTimeColumnAction);

		actions.add(new OrganizeSeparatorLineNonAction());

		actions.add(this.copySelectedAction);
		actions.add(this.copyAllAction);
		actions.add(this.saveInNewDocumentAction);
		actions.add(this.saveInOpenDocumentAction);
		// Each entry, separators included, is cast to PluginBaseAbstracAction so its enabled state
		// is refreshed before the list is handed out.
		Iterator<Action> iterator = actions.iterator();
		while (iterator.hasNext()) {
			PluginBaseAbstracAction action = (PluginBaseAbstracAction) iterator
					.next();
			action.updateEnableState();
		}

		return actions;
	}

	protected List<JComponent> getContextMenuItems() {
		// The components are created once; every popup reuses these same instances.
		if (this.contextMenuList == null) {
			this.contextMenuList = new ArrayList<JComponent>();
			this.contextMenuList
					.add(GuiUtils.createMenuItem(this.showSelectedAction));
			this.contextMenuList
					.add(GuiUtils.createMenuItem(this.hideSelectedAction));

			JTIMenuItem menuItem = GuiUtils
					.createMenuItem(this.markSelectedCorrect);
			// The two marking items get their icons from resource keys; the other items keep the
			// defaults from createMenuItem.
			menuItem.setIcon(ProcessResources
					.loadIcon(ProcessStrings
							.getString("mark.selected.correct.contextMenu.icon")));

			this.contextMenuList.add(menuItem);

			JTIMenuItem menuItem2 = GuiUtils
					.createMenuItem(this.markSelectedIncorrect);
			menuItem2.setIcon(ProcessResources
					.loadIcon(ProcessStrings
							.getString("mark.selected.incorrect.contextMenu.icon")));

			this.contextMenuList.add(menuItem2);

			this.contextMenuList.add(new JSeparator());

			JRadioButtonMenuItem freqTableItem = ProcessResources
					.createRadioButtonMenuItem(this.showFreqTable);
			JRadioButtonMenuItem studentTableItem = ProcessResources
					.createRadioButtonMenuItem(this.showStudTable);

			// Grouping the two radio items means choosing one table deselects the other in the
			// menu.
			ButtonGroup selectionTableGroup = new ButtonGroup();
			selectionTableGroup.add(freqTableItem);
			selectionTableGroup.add(studentTableItem);

			this.contextMenuList.add(freqTableItem);
			this.contextMenuList.add(studentTableItem);

			this.contextMenuList.add(new JSeparator());

			this.contextMenuList.add(GuiUtils
					.createMenuItem(this.toggleTimeColumnAction));
			this.contextMenuList.add(new JSeparator());
			this.contextMenuList.add(GuiUtils
					.createMenuItem(this.copySelectedAction));
			this.contextMenuList.add(GuiUtils
					.createMenuItem(this.copyAllAction));
			this.contextMenuList.add(GuiUtils
					.createMenuItem(this.saveInNewDocumentAction));
			this.contextMenuList.add(GuiUtils
					.createMenuItem(this.saveInOpenDocumentAction));
		}

		return this.contextMenuList;
	}

	/**
	 * Adds a per-row "mark this response" item to a popup for a single-row right-click on a choice
	 * question, offering only the marking that would change the response's current state.
	 */
	private void addMarkThisResponseCorrectIncorrect(Integer rowIdx,
			final JPopupMenu popup, final JTable table) {
		// Do not add this item for point questions.
		// Do not add this option if multiple rows are selected.
		// Do not add this option if the response is blank.
		if ((rowIdx < 0) || (table.getSelectedRowCount() > 1)) {
			return;
		}

		if ((!(table instanceof DecoratedTable))
				|| !(table.getModel() instanceof SortableTableModelProxy)) {
			return;
		}

		// Only the format of the first contribution index decides whether the question counts as a
		// choice question.
		String format = (String) this.activityModel
				.getContributionFormats().get(0);

		if ((format == null) || !format.contains("choice(")) {
			return;
		}

		popup.add(new JSeparator());

		// Column 0 of the clicked row is read as the response string.
		String response = (String) table.getValueAt(rowIdx, 0);

		// At most one of the two items is offered: a response already among the correct strings
		// can only be marked incorrect, any other only correct; a null response gets neither.
		boolean bEnableMarkCorrect = false;
		boolean bEnableMarkIncorrect = false;
		if (response != null) {
			List correctResponses = this.activityModel
					.getCorrectContributionStrings();
			if (correctResponses.contains(response)) {
				bEnableMarkIncorrect = true;
			} else {
				bEnableMarkCorrect = true;
			}
		}

		if (bEnableMarkCorrect) {
			this.markThisRespCorrect.setResponse(response);
			popup.add(GuiUtils.createMenuItem(this.markThisRespCorrect));
		}

		if (bEnableMarkIncorrect) {
			this.markThisRespIncorrect.setResponse(response);
			popup.add(GuiUtils.createMenuItem(this.markThisRespIncorrect));
		}
	}

	/**
	 * Builds the view on first call only; later calls return the same panel.
	 */
	public JPanel getView() {
		if (this.viewPanel == null) {
			initView();
		}

		return this.viewPanel;
	}

	/**
	 * Builds both tables with their sorters, renderers and listeners, registers for activity and
	 * class events, loads the current contributions, then shows one table according to the stored
	 * settings or the defaults below.
	 */
	protected void initView() {
		boolean toggleFrequencyTableView = true;
		boolean showSeparatedResponse = true;
		boolean toggleTimeColumnView = true;
		boolean pointSpecificTableOn = false;

		// Defaults when no settings are stored: no saved sort column (-1), frequency table shown,
		// time column on, and a width of 75 for each of the three columns.
		int sortingColumn = -1;
		int sortStatus = 0;
		int[] id_sizeColumns = { 75, 75, 75 };

		if (this.dataViewSettings != null) {
			TableViewSettings tableViewSettings = this.dataViewSettings;
			sortingColumn = tableViewSettings.getSortingColumn();
			sortStatus = tableViewSettings.getSortStatus();
			toggleFrequencyTableView = tableViewSettings.isFrequencyTableOn();
			toggleTimeColumnView = tableViewSettings.isShowTimeColumnOn();
			id_sizeColumns = tableViewSettings.getTableColumnSizes();
			showSeparatedResponse = tableViewSettings
					.isShowSeparatedResponseOn();
			pointSpecificTableOn = tableViewSettings.isPointSpecificTableOn();
		}

		this.viewPanel = new JPanel(new BorderLayout());
		this.viewPanel.setBackground(Color.WHITE);

		this.popupListener = new PopupListener();
		this.viewPanel.addMouseListener(this.popupListener);

		this.myStudentTable = new DecoratedTable();
		UIUtils.setComponentName(
				this.myStudentTable,
				ProcessStrings
						.getString("student.table.uiname"));
		// The student table sorts by name, contents and time stamp on columns 0, 1 and 2; the
		// frequency table below sorts only its response and count columns.
		this.studentSortModelWrapper = new SortableFilterableTableModel(
				this.studentModel, this.myStudentTable.getTableHeader());
		this.studentSortModelWrapper.setColumnComparator(0,
				new StudentNameComparator());
		this.studentSortModelWrapper.setColumnComparator(1,
				new ContributionContentsComparator());
		this.studentSortModelWrapper.setColumnComparator(2,
				new TimeStampComparator());
		// setup receives the sorting wrapper, not the raw model, so the view reads rows in sorted
		// order.
		this.myStudentTable.setup(this.studentSortModelWrapper,
				this.activityModel);
		this.myStudentTable.setAutoCreateColumnsFromModel(true);
		TableColumn nameCol = this.myStudentTable.getColumn(this.myStudentTable
				.getColumnName(0));
		nameCol.setCellRenderer(new StudentNameRenderer());
		TableColumn responseCol = this.myStudentTable.getColumn(this.myStudentTable
				.getColumnName(1));
		responseCol.setCellRenderer(new ResponseRenderer(this.activityModel,
				this.indexToConverterMap));
		this.studentTableTimeColumn = this.myStudentTable.getColumn(this.myStudentTable
				.getColumnName(2));
		this.studentTableTimeColumn.setCellRenderer(new TimeRenderer());

		// The time column is dropped from the view for non-QP activities or when the stored
		// setting hides it; it stays in studentTableTimeColumn for later re-adding.
		if (!this.activityModel.isQP()
				|| !toggleTimeColumnView) {
			this.myStudentTable.removeColumn(this.studentTableTimeColumn);
		}

		this.myStudentScroller = new JScrollPane(this.myStudentTable);
		this.myStudentScroller.setBackground(Color.WHITE);

		// Each table gets its own selection listener; announceSelected tells them apart by
		// identity to know which table caused a change.
		this.studentTableSelectionListener = new StudentTableSelectionListener(
				this.myStudentTable, this);
		this.myStudentTable.getSelectionModel().addListSelectionListener(
				this.studentTableSelectionListener);

		this.myStudentScroller.addMouseListener(this.popupListener);
		this.myStudentTable.addMouseListener(this.popupListener);

		this.myFrequencyTable = new DecoratedTable();
		// Marks this table as the frequency one; getDataViewSettings reads that flag back to
		// record which table was showing.
		this.myFrequencyTable.setFrecuencyTable(true);
		UIUtils.setComponentName(
				this.myFrequencyTable,
				ProcessStrings
						.getString("frequency.table.uiname"));
		this.frequencySortModelWrapper = new SortableTableModelProxy(
				this.frequencyModel, this.myFrequencyTable.getTableHeader());

		this.frequencySortModelWrapper.setColumnComparator(0,
				new StringOrContributionComparator(this.activityModel));
		this.frequencySortModelWrapper.setColumnComparator(1,
				new FrequencyComparator());

		this.myFrequencyTable.setup(this.frequencySortModelWrapper,
				this.activityModel);
		this.myFrequencyTable.setAutoCreateColumnsFromModel(true);

		TableColumn frequencyResponseCol = this.myFrequencyTable
				.getColumn(this.myFrequencyTable.getColumnName(0));
		frequencyResponseCol.setCellRenderer(new ResponseRenderer(
				this.activityModel, this.indexToConverterMap));

		TableColumn frequencyTotalCol = this.myFrequencyTable
				.getColumn(this.myFrequencyTable.getColumnName(1));

		this.frequencyCellRenderer = new FrequencyRenderer();
		// The count renderer receives the hidden ids so it can reflect hidden contributions in the
		// counts column.
		this.frequencyCellRenderer.setHiddenSet(this.activityModel
				.getHiddenContributionIds());
		frequencyTotalCol.setCellRenderer(this.frequencyCellRenderer);

		TableColumn hiddenCol = this.myFrequencyTable.getColumn(this.myFrequencyTable
				.getColumnName(2));

		this.myFrequencyTable.removeColumn(hiddenCol);

		this.myFrequencyScroller = new JScrollPane(this.myFrequencyTable);
		this.myFrequencyScroller.setBackground(Color.WHITE);

		this.frequencyTableSelectionListener = new FrequencyTableSelectionListener(
				this.myFrequencyTable, this);
		this.myFrequencyTable.getSelectionModel().addListSelectionListener(
				this.frequencyTableSelectionListener);

		this.myFrequencyScroller.addMouseListener(this.popupListener);
		this.myFrequencyTable.addMouseListener(this.popupListener);

		// Listeners are registered and contributions loaded only after both tables and both
		// selection listeners exist, because resetContributions also syncs selection and hidden
		// sets through them.
		this.activityModel.addActivityListener(this);

		resetContributions();

		NspireJDK.addClassConfigListener(this);

		this.copyAllAction.setModel(this.activityModel);
		this.copySelectedAction.setModel(this.activityModel);
		this.saveInNewDocumentAction.setActivityModel(this.activityModel);
		this.saveInOpenDocumentAction.setActivityModel(this.activityModel);
		this.deselectHandler = new ClickToDeselectHandler();

		// For this class the stored table choice always applies; for MrTableExtension only when
		// separated responses are off, and for PointSpecificTableExtension only when its
		// point-specific table is off; otherwise neither scroller is added here.
		if (((!(this instanceof MrTableExtension)) && (!(this instanceof PointSpecificTableExtension)))
				|| ((this instanceof MrTableExtension) && (!showSeparatedResponse))
				|| ((this instanceof PointSpecificTableExtension) && (!pointSpecificTableOn))) {
			if (toggleFrequencyTableView) {
				// A stored sort column is reapplied; without one the frequency table stays
				// unsorted.
				if (sortingColumn != -1) {
					this.frequencySortModelWrapper.setSortingStatus(
							sortingColumn, sortStatus);
				}

				frequencyResponseCol
						.setPreferredWidth(id_sizeColumns[0]);
				frequencyTotalCol
						.setPreferredWidth(id_sizeColumns[1]);

				this.viewPanel.add(this.myFrequencyScroller,
						BorderLayout.CENTER);
				this.copyAllAction.setTable(this.myFrequencyTable);
				this.copySelectedAction.setTable(this.myFrequencyTable);
				this.saveInNewDocumentAction.setMyTable(this.myFrequencyTable);
				this.saveInOpenDocumentAction.setMyTable(this.myFrequencyTable);
				this.deselectHandler.setTable(this.myFrequencyTable);
				setCopySelectionEnabledBasedOn(this.myFrequencyTable);
				((ShowFrequencyTableAction) this.showFreqTable)
						.updateActionDisplay(true);
			} else {
				// With no stored sort the student table is sorted on the name column with status
				// 1.
				if (sortingColumn != -1) {
					this.studentSortModelWrapper.setSortingStatus(
							sortingColumn, sortStatus);
				} else {
					this.studentSortModelWrapper.setSortingStatus(0, 1);
				}

				nameCol.setPreferredWidth(id_sizeColumns[0]);
				responseCol.setPreferredWidth(id_sizeColumns[1]);
				this.studentTableTimeColumn
						.setPreferredWidth(id_sizeColumns[2]);

				this.viewPanel.add(this.myStudentScroller, BorderLayout.CENTER);
				this.copyAllAction.setTable(this.myStudentTable);
				this.copySelectedAction.setTable(this.myStudentTable);
				this.saveInNewDocumentAction.setMyTable(this.myStudentTable);
				this.saveInOpenDocumentAction.setMyTable(this.myStudentTable);
				this.deselectHandler.setTable(this.myStudentTable);
				setCopySelectionEnabledBasedOn(this.myStudentTable);

				// The time toggle starts disabled in its constructor and is enabled only when the
				// student table is showing and the activity allows the time column.
				if (this.bAllowingTimeColumn) {
					this.toggleTimeColumnAction.setEnabled(true);
				}

				((ShowStudentTableAction) this.showStudTable)
						.updateActionDisplay(true);
			}
		}

		((ShowTimeColumnAction) this.toggleTimeColumnAction)
				.updateActionDisplay(!toggleTimeColumnView);

		// The deselect handler is attached to both scrollers, but it only acts on the table it was
		// last pointed at.
		this.myStudentScroller.addMouseListener(this.deselectHandler);
		this.myFrequencyScroller.addMouseListener(this.deselectHandler);

		this.viewPanel.addComponentListener(this);
	}

	/**
	 * Must be called before getView, since initView relies on the model, the converter map, the
	 * table models and the actions created here.
	 */
	public void init(IActivityModel model) {
		this.activityModel = model;
		this.bAllowingTimeColumn = this.activityModel.isQP();
		setupPoliciesAndIndexMap();
		setupTableModels();
		initActions();
	}

	private void initActions() {
		this.markThisRespCorrect = new MarkThisResponseCorrectOrIncorrectAction(
				this.activityModel, "correct");
		this.markThisRespIncorrect = new MarkThisResponseCorrectOrIncorrectAction(
				this.activityModel, "incorrect");
		this.markSelectedCorrect = new MarkSelectedCorrectAction(
				this.activityModel);
		this.markSelectedIncorrect = new MarkSelectedIncorrectAction(
				this.activityModel);
		this.hideSelectedAction = new HideOrShowSelectedAction(false,
				this.activityModel);
		this.showSelectedAction = new HideOrShowSelectedAction(true,
				this.activityModel);

		this.markSelectedCorrect.setPartnerAction(this.markSelectedIncorrect);
		this.markSelectedIncorrect.setPartnerAction(this.markSelectedCorrect);
		this.hideSelectedAction.setPartnerAction(this.showSelectedAction);
		this.showSelectedAction.setPartnerAction(this.hideSelectedAction);
	}

	/**
	 * Registers seven format prefixes in parallel with their converters, then maps each
	 * contribution format index to the converter of the first prefix it starts with.
	 */
	private void setupPoliciesAndIndexMap() {
		this.supportedPrefixes.add("text(");
		this.converters.add(NspireJDK.getActivityTypeConverter("text"));

		this.supportedPrefixes.add("equation(");
		this.converters.add(NspireJDK.getActivityTypeConverter("equation"));

		this.supportedPrefixes.add("choice(");
		this.converters.add(NspireJDK.getActivityTypeConverter("choice"));

		this.supportedPrefixes.add("point(");
		this.converters.add(NspireJDK.getActivityTypeConverter("point"));

		this.supportedPrefixes.add("choices(");
		this.converters.add(NspireJDK.getActivityTypeConverter("choices"));

		this.supportedPrefixes.add("chemistry(");
		this.converters.add(NspireJDK.getActivityTypeConverter("chemistry"));

		this.supportedPrefixes.add("expression(");
		this.converters.add(NspireJDK.getActivityTypeConverter("expression"));

		this.canonicalIndexList = new ArrayList<Integer>();

		List formatList = this.activityModel.getContributionFormats();

		if (formatList != null) {
			for (int n = 0; n < formatList.size(); n++) {
				Integer index = Integer.valueOf(n);
				String format = (String) formatList.get(n);

				// The first matching prefix wins; a format matching none gets no map entry, so
				// contributions at that index are ignored. Example: formats ["choice(...)",
				// "text(...)"] map index 0 to the choice converter and add 0 to the canonical
				// list, and map index 1 to the text converter.
				for (int i = 0; i < this.supportedPrefixes.size(); i++) {
					String prefix = this.supportedPrefixes.get(i);

					if (format.startsWith(prefix)) {
						this.indexToConverterMap.put(index,
								this.converters.get(i));

						// "choices(" does not start with "choice(", so multi-choice formats are
						// not added to the canonical list.
						if (prefix.equals("choice(")) {
							this.canonicalIndexList.add(index);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Seeds one frequency row per choice so choices with no responses still appear; with 3 choices
	 * the rows are "choice(1)", "choice(2)" and "choice(3)".
	 */
	private void setupCanonicalRowsInFrequencyTable() {
		if (this.canonicalIndexList.isEmpty()) {
			return;
		}

		for (int i = 1; i <= this.activityModel.getChoices().size(); i++) {
			String choiceValue = "choice(" + i + ")";
			this.frequencyModel
					.createNewRowFromStringRepresentation(choiceValue);
		}
	}

	private void setupTableModels() {
		this.studentModel = new StudentTableModel(STUDENT_COLUMN_HEADERS);
		this.frequencyModel = new FrequencyTableModel(FREQUENCY_COLUMN_HEADERS);
	}

	/**
	 * Detaches from the activity model, clears it and stops class config notices; safe to call
	 * when init never ran, as the model check guards the first part.
	 */
	public void shutdown() {
		if (this.activityModel != null) {
			this.activityModel.removeActivityListener(this);

			this.activityModel.clear();
		}

		NspireJDK.removeClassConfigListener(this);
	}

	/**
	 * Rebuilds the student table's hidden state from scratch (show all, then hide each id in the
	 * model's hidden set), while the frequency side simply takes the whole set.
	 */
	public void resetHiddenSet() {
		Set hiddenSet = this.activityModel.getHiddenContributionIds();

		this.frequencyCellRenderer.setHiddenSet(hiddenSet);
		this.frequencySortModelWrapper.setHiddenSet(hiddenSet);

		// Clearing first makes ids that are no longer hidden visible again before the current ones
		// are re-added.
		this.studentSortModelWrapper.showAll();

		for (Iterator iterator = hiddenSet.iterator(); iterator.hasNext();) {
			IContributionId unwantedContrId = (IContributionId) iterator.next();
			this.studentSortModelWrapper.addHiddenOne(unwantedContrId);
		}

		updateDisplay();
	}

	/**
	 * Student rows are hidden one at a time, but the frequency renderer and sorter get the whole
	 * current set, since a frequency row can group many contributions.
	 */
	public void contributionIdHidden(IContributionId cid) {
		Set hiddenSet = this.activityModel.getHiddenContributionIds();

		this.frequencyCellRenderer.setHiddenSet(hiddenSet);
		this.frequencySortModelWrapper.setHiddenSet(hiddenSet);
		this.studentSortModelWrapper.addHiddenOne(cid);

		updateDisplay();
	}

	/**
	 * Mirror of contributionIdHidden: the student table un-hides this one id, and the frequency
	 * side takes the current whole set.
	 */
	public void contributionIdShown(IContributionId cid) {
		Set hiddenSet = this.activityModel.getHiddenContributionIds();

		this.frequencyCellRenderer.setHiddenSet(hiddenSet);
		this.frequencySortModelWrapper.setHiddenSet(hiddenSet);
		this.studentSortModelWrapper.removeHiddenOne(cid);

		updateDisplay();
	}

	/**
	 * Adds, updates or removes a contribution in both table models; teacher contributions and
	 * contributions at unmapped format indexes are ignored, and nothing is repainted for them.
	 */
	public void contributionReceived(IContribution contribution) {
		if ((contribution instanceof ITeacherContribution)) {
			return;
		}

		// Only format indexes with a registered converter are accepted.
		Set indexes = this.indexToConverterMap.keySet();
		if (indexes.contains(contribution.getIndex())) {
			IContributionId id = contribution.getId();
			IActivityTypeConverter converter = NspireJDK
					.getActivityTypeConverterForContribution(contribution
							.getValue());

			// Validity is judged by whether the converter turns the value into rich text; a
			// non-null result counts as valid.
			try {
				// If it doesn't give us valid RichText, it's not valid.
				if (converter.contributionToNspireRichText(this.activityModel,
						contribution.getValue()) != null) {
					// Update a known contribution, otherwise add the new one.
					if ((this.contributionMap.containsKey(id))) {
						IContribution oldContribution = this.contributionMap
								.get(id);
						this.studentModel.updateContribution(oldContribution,
								contribution);
						this.frequencyModel.updateContribution(oldContribution,
								contribution);
					} else {
						this.studentModel.addContribution(contribution);
						this.frequencyModel.addContribution(contribution);
					}

					// The map keeps the newest valid value, so the next update passes it as the
					// old contribution.
					this.contributionMap.put(id, contribution);
				} else if (this.contributionMap.containsKey(id)) {
					// This was once valid...
					// ...remove it from the table.
					IContribution oldContribution = this.contributionMap
							.get(id);

					// A once-valid contribution that turned invalid is removed from the student
					// model, while the frequency model is updated to null so the old value leaves
					// its row; an invalid contribution never seen before changes nothing.
					this.studentModel.removeContribution(oldContribution);
					this.frequencyModel.updateContribution(oldContribution,
							null);
					this.contributionMap.remove(id);
				}
			} catch (IActivityTypeConverter.InvalidContributionException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}

			// A conversion failure is only logged and leaves the map and models unchanged; the
			// display is still refreshed.
			updateDisplay();
		}
	}

	/**
	 * Needs the view panel, so it can only run after initView has built it.
	 */
	public void updateDisplay() {
		this.viewPanel.validate();
		this.viewPanel.repaint();
	}

	/**
	 * Rebuilds both tables from the activity model's full contribution set; needs the view built,
	 * since it repaints the panel and resets renderer and sorter hidden state.
	 */
	public void resetContributions() {
		this.contributionMap.clear();
		this.studentModel.removeAllRows();
		this.frequencyModel.removeAllRows();

		// Canonical choice rows go in before replaying contributions so responses land on the
		// existing choice rows.
		setupCanonicalRowsInFrequencyTable();

		// Each stored contribution goes through contributionReceived, so the same validity and
		// index rules apply as for live updates.
		Set contributions = this.activityModel.getContributions();

		for (Iterator iterator = contributions.iterator(); iterator.hasNext();) {
			IContribution contr = (IContribution) iterator.next();
			contributionReceived(contr);
		}

		// Selection is synced before the hidden set is reapplied; both use the freshly rebuilt
		// rows.
		Set initiallySelected = this.activityModel
				.getSelectedContributionIds();
		selectedContributionsChanged(initiallySelected);

		resetHiddenSet();

		updateDisplay();
	}

	/**
	 * Called by a table's selection listener; records which table caused the change so
	 * selectedContributionsChanged skips re-selecting that table, then pushes a non-empty
	 * selection to the activity model.
	 */
	public void announceSelected(Set<IContributionId> selectedIds,
			ListSelectionListener whoCalled) {
		if (whoCalled.equals(this.frequencyTableSelectionListener)) {
			Set oldSelection = this.activityModel.getSelectedContributionIds();
			// If the frequency table reports an empty selection and the model's selection is empty
			// too, nothing changes and the flags stay as they are.
			if ((!selectedIds.isEmpty()) || (!oldSelection.isEmpty())) {
				this.bFrequencyTableCausingSelectionChange = !selectedIds.isEmpty();
			} else {
				return;
			}
		}

		// The flag is set only for a non-empty selection, since an empty one is never forwarded to
		// the model and so no echo comes back to clear it.
		if (whoCalled.equals(this.studentTableSelectionListener)) {
			this.bStudentTableCausingSelectionChange = !selectedIds.isEmpty();
		}

		// Empty selections are not forwarded; the extension is registered as the source before the
		// model is updated.
		if (selectedIds.size() > 0) {
			NspireJDK.setExtensionChangedContrSelection(this);
			this.activityModel.setSelectedContributionIds(selectedIds);
		}
	}

	/**
	 * Copy Selected is enabled only while the given table has at least one selected row.
	 */
	public void setCopySelectionEnabledBasedOn(JTable table) {
		this.copySelectedAction.setEnabled(table.getSelectedRowCount() > 0);
	}

	/**
	 * Refreshes the hide, show and correctness actions for the new selection, then mirrors it onto
	 * whichever tables did not cause the change, with their listeners suspended so the mirroring
	 * does not announce itself back.
	 */
	public void selectedContributionsChanged(
			Set<IContributionId> contributionIds) {

		ActionStatesUtils.updateHideShowActionStates(contributionIds,
				this.activityModel, this.hideSelectedAction,
				this.showSelectedAction);

		ActionStatesUtils.updateCorrectnessActionStates(contributionIds,
				this.activityModel, this.markSelectedCorrect,
				this.markSelectedIncorrect);

		// Frequency rows are re-selected unless this table caused the change, in which case the
		// flag is just cleared.
		if (!this.bFrequencyTableCausingSelectionChange) {
			this.frequencyTableSelectionListener.suspendListening();
			for (int i = 0; i < this.frequencySortModelWrapper
					.getRowCount(); i++) {
				List list = (List) this.frequencySortModelWrapper.getValueAt(i,
						1);

				// A row is selected only when its contribution list is non-empty and every
				// contribution in it is in the set. Example: a row holding A and B is selected for
				// {A, B, C} but not for {A}; an empty canonical choice row is never selected.
				boolean select = false;

				if (!list.isEmpty()) {
					select = true;
					for (Iterator iterator = list.iterator(); iterator
							.hasNext();) {
						IContribution contribution = (IContribution) iterator
								.next();
						if (!contributionIds.contains(contribution.getId())) {
							select = false;
							break;
						}
					}
				}

				if (select) {
					this.myFrequencyTable.addRowSelectionInterval(i, i);
				} else {
					this.myFrequencyTable.removeRowSelectionInterval(i, i);
				}
			}

			this.frequencyTableSelectionListener.resumeListening();
		} else {
			this.bFrequencyTableCausingSelectionChange = false;
		}

		// Each student row holds one contribution in column 0; the row is selected exactly when
		// its id is in the set.
		if (!this.bStudentTableCausingSelectionChange) {
			this.studentTableSelectionListener.suspendListening();
			for (int i = 0; i < this.studentSortModelWrapper.getRowCount(); i++) {
				IContribution contribution = (IContribution) this.studentSortModelWrapper
						.getValueAt(i, 0);

				if (contributionIds.contains(contribution.getId())) {
					this.myStudentTable.addRowSelectionInterval(i, i);
				} else {
					this.myStudentTable.removeRowSelectionInterval(i, i);
				}
			}

			this.studentTableSelectionListener.resumeListening();
		} else {
			this.bStudentTableCausingSelectionChange = false;
		}

		updateDisplay();
	}

	public void contributionRemoved(IContribution contribution) {
	}

	public void correctnessChanged() {
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * Resizing and showing just revalidate and repaint; moving and hiding need no work.
	 */
	public void componentResized(ComponentEvent e) {
		updateDisplay();
	}

	public void componentShown(ComponentEvent e) {
		updateDisplay();
	}

	public void classEnded() {
	}

	public void classStarted() {
	}

	/**
	 * Re-sorts the student table with its current sort, then repaints.
	 */
	public void nameFormatChanged() {
		this.studentSortModelWrapper.reapplyCurrentSort();
		updateDisplay();
	}

	public void showingCorrectChanged(boolean value) {
		updateDisplay();
	}

	/**
	 * The cast requires the supplied settings to be a TableViewSettings.
	 */
	public void setDataViewSettings(IDataViewSettings dataViewSettings) {
		this.dataViewSettings = ((TableViewSettings) dataViewSettings);
	}

	/**
	 * Returns the stored settings object updated with the live view state, or a new one if none
	 * was stored; needs initView to have run, as deselectHandler is created there.
	 */
	public IDataViewSettings getDataViewSettings() {
		TableViewSettings tableViewSettings = this.dataViewSettings;

		if (tableViewSettings == null) {
			tableViewSettings = new TableViewSettings();
		}

		// The table the deselect handler points at is the one on screen, since every switch
		// retargets it.
		if (this.deselectHandler.getTable() instanceof DecoratedTable) {
			boolean tableIsFrecuency = ((DecoratedTable) this.deselectHandler
					.getTable()).isFrecuencyTable();

			// Values are first read from the student table and then replaced when the frequency
			// table is showing.
			int currentSortingColumn = this.studentSortModelWrapper
					.getCurrentSortingColumn();
			int currentSortingStatus = this.studentSortModelWrapper
					.getCurrentSortingStatus();

			int nameColumnWidth = this.myStudentTable.getColumn(
					this.myStudentTable.getColumnName(0))
					.getPreferredWidth();

			int contributionColumnWidth = this.myStudentTable.getColumn(
					this.myStudentTable.getColumnName(1))
					.getPreferredWidth();

			int timeColumnWidth = this.studentTableTimeColumn
					.getPreferredWidth();
			if (tableIsFrecuency) {
				currentSortingColumn = this.frequencySortModelWrapper
						.getCurrentSortingColumn();

				currentSortingStatus = this.frequencySortModelWrapper
						.getCurrentSortingStatus();

				nameColumnWidth = this.myFrequencyTable.getColumn(
						this.myFrequencyTable.getColumnName(0))
						.getPreferredWidth();
				contributionColumnWidth = this.myFrequencyTable.getColumn(
						this.myFrequencyTable.getColumnName(1))
						.getPreferredWidth();
				// The frequency table has no time column, so its third stored width is 0.
				timeColumnWidth = 0;
			}

			tableViewSettings.setSortingColumn(currentSortingColumn);
			tableViewSettings.setSortStatus(currentSortingStatus);
			tableViewSettings.setTableColumnSizes(new int[] {
					nameColumnWidth, contributionColumnWidth,
					timeColumnWidth });
			tableViewSettings.setFrequencyTableOn(tableIsFrecuency);
			// The time column is the third view column, so more than two columns means it is
			// showing; this is read from the student table even while the frequency table is
			// showing.
			tableViewSettings
					.setShowTimeColumnOn(this.myStudentTable
							.getColumnCount() > 2);
		}

		return tableViewSettings;
	}

	/**
	 * Toggles the time column of the student table by removing or re-adding the kept column;
	 * starts disabled until the student table is shown in a time-capable activity.
	 */
	private class ShowTimeColumnAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public ShowTimeColumnAction() {
			super("time.column.referent.show");

			putValue(
					"Category",
					"app.panel.review.contextMenu.category.organize");

			setEnabled(false);
		}

		/**
		 * Whether the column shows is judged by the column count: more than two means the time
		 * column is present.
		 */
		public void actionPerformed(ActionEvent e) {
			boolean currentlyShowing = (TableExtension.this.myStudentTable
					.getColumnCount() > 2);

			// After hiding, the label is set to "show"; after showing, to "hide".
			if (currentlyShowing) {
				TableExtension.this.myStudentTable.getColumnModel()
						.removeColumn(TableExtension.this.studentTableTimeColumn);
			} else {
				TableExtension.this.myStudentTable.getColumnModel()
						.addColumn(TableExtension.this.studentTableTimeColumn);
			}

			updateActionDisplay(currentlyShowing);
			TableExtension.this.updateDisplay();
		}

		/**
		 * The "Name" value is the menu label; true sets the "show" text, false the "hide" text.
		 */
		public void updateActionDisplay(boolean showing) {
			if (showing) {
				putValue(
						"Name",
						ProcessStrings
								.getString("time.column.referent.show"));
			} else {
				putValue(
						"Name",
						ProcessStrings
								.getString("time.column.referent.hide"));
			}
		}
	}

	/**
	 * Swaps the frequency table into the panel centre and retargets copy, save and deselect
	 * helpers at it.
	 */
	private class ShowFrequencyTableAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public ShowFrequencyTableAction() {
			super("frequency.table.referent");
			putValue(
					"Category",
					"app.panel.review.contextMenu.category.organize");
			putValue(
					"GroupName",
					ProcessStrings
							.getString("table.type.toggle.title"));
		}

		public void actionPerformed(ActionEvent e) {
			TableExtension.LOGGER.log(Level.FINER,
					"Got to the frequency scroller changer..."); //$NON-NLS-1$

			TableExtension.this.viewPanel.remove(TableExtension.this.myStudentScroller);
			TableExtension.this.viewPanel.add(
					TableExtension.this.myFrequencyScroller,
					BorderLayout.CENTER);
			// The time column exists only in the student table, so its toggle is disabled here.
			TableExtension.this.toggleTimeColumnAction.setEnabled(false);

			TableExtension.this.copyAllAction.setTable(TableExtension.this.myFrequencyTable);
			TableExtension.this.copySelectedAction
					.setTable(TableExtension.this.myFrequencyTable);
			TableExtension.this.saveInOpenDocumentAction
					.setMyTable(TableExtension.this.myFrequencyTable);

			TableExtension.this.saveInNewDocumentAction.setMyTable(TableExtension.this.myFrequencyTable);
			TableExtension.this.deselectHandler.setTable(TableExtension.this.myFrequencyTable);

			updateActionDisplay(true);

			TableExtension.this.setCopySelectionEnabledBasedOn(TableExtension.this.myFrequencyTable);
			TableExtension.this.viewPanel.validate();
			TableExtension.this.updateDisplay();
		}

		/**
		 * "SwingSelectedKey" is Swing's Action.SELECTED_KEY; only true is ever set here, and the
		 * button group in the context menu deselects the other item.
		 */
		public void updateActionDisplay(boolean showing) {
			putValue("SwingSelectedKey", showing);
		}
	}

	/**
	 * Swaps the student table into the panel centre and retargets copy, save and deselect helpers
	 * at it.
	 */
	private class ShowStudentTableAction extends PluginBaseAbstracAction {
		private static final long serialVersionUID = 1L;

		public ShowStudentTableAction() {
			super("student.table.referent");
			putValue(
					"Category",
					"app.panel.review.contextMenu.category.organize");
			putValue(
					"GroupName",
					ProcessStrings
							.getString("table.type.toggle.title"));
		}

		public void actionPerformed(ActionEvent e) {
			TableExtension.LOGGER.log(Level.FINER,
					"Got to the student scroller changer..."); //$NON-NLS-1$

			TableExtension.this.viewPanel.remove(TableExtension.this.myFrequencyScroller);
			TableExtension.this.viewPanel.add(
					TableExtension.this.myStudentScroller, BorderLayout.CENTER);

			// The time toggle comes back only for activities that allow the time column.
			if (TableExtension.this.bAllowingTimeColumn) {
				TableExtension.this.toggleTimeColumnAction.setEnabled(true);
			}

			TableExtension.this.copyAllAction.setTable(TableExtension.this.myStudentTable);
			TableExtension.this.copySelectedAction.setTable(TableExtension.this.myStudentTable);
			TableExtension.this.saveInOpenDocumentAction.setMyTable(TableExtension.this.myStudentTable);
			TableExtension.this.saveInNewDocumentAction.setMyTable(TableExtension.this.myStudentTable);
			TableExtension.this.deselectHandler.setTable(TableExtension.this.myStudentTable);

			updateActionDisplay(true);

			TableExtension.this.setCopySelectionEnabledBasedOn(TableExtension.this.myStudentTable);
			TableExtension.this.viewPanel.validate();
			TableExtension.this.updateDisplay();
		}

		public void updateActionDisplay(boolean showing) {
			putValue("SwingSelectedKey", showing);
		}
	}

	/**
	 * Clears both the table selection and the model selection when the left button is pressed on a
	 * scroller outside its table.
	 */
	class ClickToDeselectHandler extends MouseAdapter {
		private JTable myTable;

		ClickToDeselectHandler() {
		}

		public void setTable(JTable table) {
			this.myTable = table;
		}

		public JTable getTable() {
			return this.myTable;
		}

		public void mousePressed(MouseEvent e) {
			// Button 1 is the left button; other buttons are ignored.
			if (e.getButton() != 1) {
				return;
			}

			// A left click outside the table clears the selection.
			if ((this.myTable != null) && (!this.myTable.contains(e.getPoint()))) {
				this.myTable.clearSelection();
				// announceSelected never forwards an empty set, so the model selection is cleared
				// directly here.
				TableExtension.this.activityModel
						.setSelectedContributionIds(new HashSet<IContributionId>());
			}
		}
	}

	/**
	 * Builds and shows the context menu on the platform's popup trigger, checked on both press and
	 * release since platforms differ on which one triggers.
	 */
	protected class PopupListener extends MouseAdapter {
		protected PopupListener() {
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				JPopupMenu contextMenu = new JPopupMenu();

				// Each item's action refreshes its enabled state before showing; the cast requires
				// every menu item's action to be a PluginBaseAbstracAction.
				Iterator iterator = TableExtension.this.getContextMenuItems().iterator();

				while (iterator.hasNext()) {
					JComponent component = (JComponent) iterator.next();

					if ((component instanceof JMenuItem)) {
						((PluginBaseAbstracAction) ((JMenuItem) component)
								.getAction()).updateEnableState();
					}

					contextMenu.add(component);
				}

				if (e.getComponent() instanceof JTable) {
					JTable table = (JTable) e.getComponent();

					if ((!(table instanceof CategoryTable))
							|| (!(table.getModel() instanceof SortableTableModelProxy))) {
						int rowIdx = table.rowAtPoint(e.getPoint());

						// Right-clicking an already selected row keeps the current multi-row
						// selection; clicking an unselected row selects only that row. rowAtPoint
						// gives -1 below the last row, which skips this.
						if (rowIdx >= 0) {
							ListSelectionModel lsm = table
									.getSelectionModel();

							if (lsm.isSelectedIndex(rowIdx)) {
								lsm.addSelectionInterval(rowIdx, rowIdx);
							} else {
								lsm.setSelectionInterval(rowIdx, rowIdx);
							}
						}

						// Called even for row -1, which the method turns away by its own row
						// check.
						TableExtension.this.addMarkThisResponseCorrectIncorrect(
								Integer.valueOf(rowIdx), contextMenu, table);
					}
				}

				contextMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
}
