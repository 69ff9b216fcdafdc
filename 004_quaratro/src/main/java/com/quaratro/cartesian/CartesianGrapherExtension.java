/*
 * Shows the answers an activity model collects (equations, points and list columns) on a Swing
 * graph, and maps selection, hiding and correctness between the model and the graph. The host is
 * expected to pass saved settings through setDataViewSettings before calling init, because
 * setupPanel and setupGraphSpace read them while building the panel. init then builds the graph
 * and registers listeners, and resetContributions replays every existing contribution through
 * contributionReceived. contributionReceived looks up each answer's format index in tablePicker,
 * stores the graph object in equationsMap or pointsMap, and keeps teacher answers in the teacher
 * tables. Selection goes both ways: selectedContributionsChanged copies the model's selection to
 * the graph, and selectionChanged maps graph picks back to ids. getDataViewSettings copies the
 * live window state back out so it can be saved.
 */
package com.quaratro.cartesian;

import com.quaratro.GraphToolsSeparatorLineNonAction;
import com.quaratro.MarkSelectedCorrectAction;
import com.quaratro.MarkSelectedIncorrectAction;
import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.ProcessStrings;
import com.quaratro.TestParticipant;
import com.quaratro.listset.ListSetExtension;
import com.ti.education.nspirejdk.IClassConfigListener;
import com.ti.education.nspirejdk.IWindowSettings;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.StandardColor;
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
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.calc.nspire.NspireUserEquation;
import com.ti.eps.nav.host.gui.activities.ActivitySpaceConfiguration;
import com.ti.eps.nav.host.gui.activities.CursorConfiguration;
import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.IGrapherContextActionProvider;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.TupleGroup;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.UserPoint;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.WindowSettingsException;
import com.ti.eps.nav.host.gui.activities.customComponent.CustomComponentObject;
import com.ti.eps.nav.host.gui.activities.grapher.Grapher;
import com.ti.eps.nav.host.gui.activities.grapher.actions.ZoomShiftGraphAction;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Serves as activity extension, graph selection listener, class configuration listener and context
 * action provider, so the host calls into it from several directions; all shared state below is
 * plain fields with no synchronization.
 */
public class CartesianGrapherExtension
implements IActivityExtension, SelectionListener, IClassConfigListener, IGrapherContextActionProvider {
	private static final Logger LOGGER = Logger.getLogger(CartesianGrapherExtension.class
			.getName());
	/**
	 * Positions of the x and y expressions in the string array that ParseTools returns for a point
	 * contribution.
	 */
	private static final int POINT_INDEX_X = 0;
	private static final int POINT_INDEX_Y = 1;
	private com.ti.education.nspirejdk.activity.model.IActivityModel activityModel;
	private CartesianGraphViewSettings dataViewSettings = null;
	private javax.swing.JPanel graphSpacePanel;
	private GraphSpace graphSpace;
	private GraphSpaceComponentListener graphSpaceComponentListener;
	/**
	 * Converter for the "equation" type; it turns an equation contribution value into evaluable
	 * text, which is then cut at its first '='.
	 */
	private final IActivityTypeConverter equationConverter = NspireJDK
			.getActivityTypeConverter("equation");
	/**
	 * The single tuple group that holds every point and list tuple; its columns are X, Y and the
	 * list columns "1" to "5". setupGraphSpace replaces it on each call.
	 */
	private TupleGroup allDataTupleGroup;
	/**
	 * The first updateDisplay call is always deferred with invokeLater, even on the event thread;
	 * later calls run at once when already on that thread.
	 */
	private boolean firstRefresh = true;
	/**
	 * Graph items built from the model's correct answer strings; they belong to correctUser, not
	 * to a real participant, and are shown or hidden as a group.
	 */
	private final Vector<UserData> correctUserData = new Vector<UserData>();
	private final TestParticipant correctUser = new TestParticipant(ProcessStrings.getString("correct.answer.username"));
	
	/**
	 * Each participant that sent a graphable contribution, added once; a repeat contribution does
	 * not add it again.
	 */
	private final Vector<IParticipant> participants = new Vector<IParticipant>();
	/**
	 * Graph objects for student equations and points, keyed by contribution id; resetContributions
	 * empties both before replaying the model.
	 */
	private final Hashtable<IContributionId,UserData> equationsMap = new Hashtable<IContributionId,UserData>();
	private final Hashtable<IContributionId,UserData> pointsMap = new Hashtable<IContributionId,UserData>();
	/**
	 * Indexed by contribution format index: points formats map to pointsMap, equation formats to
	 * equationsMap, and every other format (lists) stays null. Built lazily by getTablePicker.
	 */
	private Hashtable<IContributionId,UserData>[] tablePicker = null;
	/**
	 * Snapshot of the model's contribution formats taken in init; a contribution id's getIndex()
	 * indexes into it.
	 */
	private String[] contribFormatArray;
	/**
	 * Display names of the list and column formats, in format order; also used as the plot dialog
	 * choices after a placeholder entry.
	 */
	private final Vector<String> listNames = new Vector<String>();
	private TupleGroupListSetModelWrapper listDataModel;
    /**
     * Maps a contribution format index to a list column; only contributions whose index is a key
     * here reach the list data model.
     */
    private HashMap<Integer,Integer> contribIndexToColumnMap = new HashMap<Integer, Integer>();
	
	private com.ti.eps.nav.host.gui.activities.PlotConfiguration plotConfiguration;
	/**
	 * Plot options turned on by the last harvestPlotConfigurationChanges, so that they can be
	 * switched off before the next harvest.
	 */
	private final Vector<PlotOption> cachedPlotOptionList = new Vector<PlotOption>();
	
	
	/**
	 * Teacher contributions and their graph objects share the same id keys;
	 * removeTeacherContribution deletes from both maps together.
	 */
	private final java.util.Hashtable<IContributionId,IContribution> teacherContributions = new Hashtable<IContributionId, IContribution>();	
	private final java.util.Hashtable<IContributionId,UserData> teacherUserData = new Hashtable<IContributionId, UserData>();

	/**
	 * Left-hand side placed before every equation built here, and before teacher equations sent to
	 * the model; init may change it to "y=".
	 */
	private String functionPrefix = "f(x)=";

	/**
	 * Grid and coordinate flags written into the window settings by setupPanel; GridOnOffAction
	 * keeps bGridOn in step with the grid toggle.
	 */
	private boolean bGridOn = false;
	private boolean bCoordinatesOn = true;

	private final GridOnOffAction gridOnOffAction = new GridOnOffAction();
	private final ToggleAxesAction toggleAxesAction = new ToggleAxesAction();
	private final ToggleRegressionAction toggleRegression = new ToggleRegressionAction();
	private final ChangeListConfigurationAction changeListConfig = new ChangeListConfigurationAction();
	private final WindowSettingWrapperAction windowSettingWrapperAction = new WindowSettingWrapperAction();
	private final PreserveAspectRatioAction preserveAspectRatioAction = new PreserveAspectRatioAction();
	/**
	 * Zoom proxies created once by getDefinedGrapherActionObjects and then reused by the toolbar
	 * list, the context actions and the popup menu.
	 */
	private GraphActionProxy zoomDefaultAction;
	private GraphActionProxy zoomStatOption;
	private GraphActionProxy zoomDefaultSquareAction;
	private GraphActionProxy zoomDefaultOut;
	private GraphActionProxy zoomDefaultIn;
	private GraphActionProxy zoomQuadOne;
	private GraphActionProxy zoomTrig;

	/**
	 * Per action id, the Swing values (name and category) that GraphActionProxy copies into itself
	 * when it is built.
	 */
	private final HashMap<GRAPHER_ACTION_ID, HashMap<String, Object>> actionProperties = new HashMap<GRAPHER_ACTION_ID, HashMap<String, Object>>();
	/**
	 * Per action id, the grapher's own zoom action that a GraphActionProxy runs.
	 */
	private final HashMap<GRAPHER_ACTION_ID, ZoomShiftGraphAction> actionMap = new HashMap<GRAPHER_ACTION_ID, ZoomShiftGraphAction>();
	
	private final AddTeacherEquationAction addTeacherEquation = new AddTeacherEquationAction();
	private final AddTeacherPointAction addTeacherPoint = new AddTeacherPointAction();

	private final ToggleIndividualizing toggleIndividualizing = new ToggleIndividualizing();

	private final DeleteSelectedTeacherDataAction deleteSelected = new DeleteSelectedTeacherDataAction();
	private MarkSelectedCorrectAction markSelectedCorrect;
	private MarkSelectedIncorrectAction markSelectedIncorrect;
	private com.quaratro.HideOrShowSelectedAction hideSelectedAction;
	private com.quaratro.HideOrShowSelectedAction showSelectedAction;
	
	/**
	 * Set while this class pushes a selection into the graph, so that the resulting
	 * selectionChanged call is not sent back to the model.
	 */
	private boolean bSelectionComingFromOutside = false;
	/**
	 * Set by shutdown so that getView no longer redraws or touches regression state.
	 */
	private boolean bIsShutingDown = false;


	/**
	 * Binds each zoom id that has a proxy to the grapher's matching action. getActions runs this,
	 * together with setupActionProperties, before the proxies are created, because the proxy
	 * constructor reads actionMap.
	 */
	private void setupActionMapForGraphSpace(GraphSpace gs){
		com.ti.eps.nav.host.gui.activities.grapher.actions.GrapherActions grapherActions = gs.getGrapherActions();
		actionMap.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT, grapherActions.getZoomDefault());
		actionMap.put(GRAPHER_ACTION_ID.ZOOM_STAT, grapherActions.getZoomStats());
		actionMap.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_SQUARE, grapherActions.getZoomDefaultSquare());
		actionMap.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_IN, grapherActions.getZoomDefaultIn());
		actionMap.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_OUT, grapherActions.getZoomDefaultOut());
		actionMap.put(GRAPHER_ACTION_ID.ZOOM_QUAD1, grapherActions.getZoomQuadrantOne());
		actionMap.put(GRAPHER_ACTION_ID.ZOOM_TRIG, grapherActions.getZoomTrig());
	}
	
	/**
	 * Fills actionProperties with a localized name and the graph tools category for each zoom id.
	 * GraphActionProxy copies each entry into its own values, so every id given to a proxy needs
	 * an entry here.
	 */
	private void setupActionProperties(){
		HashMap<String, Object> def = new HashMap<String, Object>();
		def.put(Action.NAME, ProcessStrings.getString("graph.zoom.standard"));
		def.put("Category", "app.panel.review.contextMenu.category.graphTools");
		actionProperties.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT, def);
		HashMap<String, Object> plus_little = new HashMap<String, Object>();
		plus_little.put(Action.NAME, ProcessStrings.getString("graph.zoom.plus.little"));
		plus_little.put("Category", "app.panel.review.contextMenu.category.graphTools");
		actionProperties.put(GRAPHER_ACTION_ID.ZOOM_PLUS_LITTLE, plus_little);
		HashMap<String, Object> minus_little = new HashMap<String, Object>();
		minus_little.put(Action.NAME, ProcessStrings.getString("graph.zoom.minus.little"));
		minus_little.put("Category", "app.panel.review.contextMenu.category.graphTools");
		actionProperties.put(GRAPHER_ACTION_ID.ZOOM_MINUS_LITTLE, minus_little);
		HashMap<String, Object> plus_normal = new HashMap<String, Object>();
		plus_normal.put(Action.NAME, ProcessStrings.getString("graph.zoom.plus.normal"));
		plus_normal.put("Category", "app.panel.review.contextMenu.category.graphTools");
		actionProperties.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_IN, plus_normal);
		HashMap<String, Object> minus_normal = new HashMap<String, Object>();
		minus_normal.put(Action.NAME, ProcessStrings.getString("graph.zoom.minus.normal"));
		minus_normal.put("Category", "app.panel.review.contextMenu.category.graphTools");
		actionProperties.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_OUT, minus_normal);
		HashMap<String, Object> stat = new HashMap<String, Object>();
		stat.put(Action.NAME, ProcessStrings.getString("graph.zoom.stat"));
		stat.put("Category", "app.panel.review.contextMenu.category.graphTools");
		actionProperties.put(GRAPHER_ACTION_ID.ZOOM_STAT, stat);
		HashMap<String, Object> square = new HashMap<String, Object>();
		square.put(Action.NAME, ProcessStrings.getString("graph.zoom.square"));
		square.put("Category", "app.panel.review.contextMenu.category.graphTools");
		actionProperties.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_SQUARE, square);
		HashMap<String, Object> quad1 = new HashMap<String, Object>();
		quad1.put(Action.NAME, ProcessStrings.getString("graph.zoom.quadone"));
		quad1.put("Category", "app.panel.review.contextMenu.category.graphTools");
		actionProperties.put(GRAPHER_ACTION_ID.ZOOM_QUAD1, quad1);
		HashMap<String, Object> trig = new HashMap<String, Object>();
		trig.put(Action.NAME, ProcessStrings.getString("graph.zoom.trig"));
		trig.put("Category", "app.panel.review.contextMenu.category.graphTools");
		actionProperties.put(GRAPHER_ACTION_ID.ZOOM_TRIG, trig);
	}

	/**
	 * The null check on zoomDefaultAction means the seven proxies are built only on the first
	 * call; later calls reuse them. A new vector is returned on each call, in menu order: zoom in,
	 * zoom out, standard, quadrant one, trig, stat, square.
	 */
	private Vector<GraphActionProxy> getDefinedGrapherActionObjects(){
		Vector<GraphActionProxy> gaList = new Vector<GraphActionProxy>();
		if (zoomDefaultAction == null){
			zoomDefaultAction = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_DEFAULT, graphSpace);
			zoomStatOption = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_STAT, graphSpace);
			zoomDefaultSquareAction = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_DEFAULT_SQUARE, graphSpace);
			zoomDefaultIn = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_DEFAULT_IN, graphSpace);
			zoomDefaultOut = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_DEFAULT_OUT, graphSpace);
			zoomQuadOne = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_QUAD1, graphSpace);
			zoomTrig = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_TRIG, graphSpace);
		}
		gaList.add(zoomDefaultIn);
		gaList.add(zoomDefaultOut);
		gaList.add(zoomDefaultAction);
		gaList.add(zoomQuadOne);
		gaList.add(zoomTrig);
		gaList.add(zoomStatOption);
		gaList.add(zoomDefaultSquareAction);
		return gaList;
	}
	
	/**
	 * Builds one graph overlay that draws a linear least-squares regression line over the whole
	 * tuple group, in the teacher color, for one plot option; a null option stands for the default
	 * X/Y plot. Layer 300 sets where it draws among the graph's custom components.
	 */
	private CustomComponentObject getRegressionGrapherComponent(PlotOption aPlotOption){

		CustomComponentObject returnValue = null;
		com.quaratro.cartesian.WholeTupleGroupSelector selector = new com.quaratro.cartesian.WholeTupleGroupSelector(graphSpace, allDataTupleGroup.getKey());
		com.ti.eps.nav.host.gui.activities.customComponent.RegressionDisplayer displayer = new com.ti.eps.nav.host.gui.activities.customComponent.RegressionDisplayer(new com.ti.eps.nav.host.gui.activities.customComponent.LinearLeastSquaresRegression());
		displayer.setColor(StandardColor.TEACHER.getColor());
		displayer.setPlotOption(aPlotOption);
		returnValue = new CustomComponentObject(selector, displayer);
		returnValue.setLayer(300);

		return (returnValue);

	}

	/**
	 * The choices begin with a placeholder, so the first list sits at choice 1;
	 * harvestPlotConfigurationChanges relies on this by treating index 0 as "nothing chosen". If
	 * the dialog changed the configuration, any regression overlays are removed first, because
	 * they were built for the old plots.
	 */
	public void popPlotConfigDialog(){
		Vector<String> dropDownChoices = new Vector<String>();
		dropDownChoices.add(ProcessStrings.getString("plot.config.choose"));
		for (String s : listNames){
			dropDownChoices.add(s);
		}
		PlotConfigurationModel.changePlotConfigurationFor(graphSpacePanel, activityModel, dropDownChoices);
		if (PlotConfigurationModel.isConfigurationChangedFor(activityModel)){
			if(toggleRegression.getShowing()){
				graphSpace.getActivityData().getCustomComponents().clear();
				toggleRegression.putValue(Action.NAME, ProcessStrings.getString("cartesian.graph.show.regression"));
			}
			if (PlotConfigurationModel.isConfigurationChangedFor(activityModel)){
				harvestPlotConfigurationChanges();
				// The changed flag is cleared once the new plots are applied, so that a later call
				// does not apply the same change again.
				PlotConfigurationModel.setConfigurationChangedFor(activityModel, false);
			}

		}
	}

	/**
	 * Turns the dialog's chosen list pairs into plot options. Each pair of indices becomes a plot
	 * numbered i + PLOT_SHIFT, whose column names are the index strings; these match the tuple
	 * group columns "1" to "5". For example, independent {1, 0} and dependent {2, 3} give one
	 * plot: pair 0 plots column "1" against "2", and pair 1 is skipped because 0 means no list.
	 */
	public void harvestPlotConfigurationChanges(){
		Vector<String> dropDownChoices = new Vector<String>();
		dropDownChoices.add(ProcessStrings.getString("plot.config.choose"));
		for (String s : listNames){
			dropDownChoices.add(s);
		}
		int[] indepIndexes = PlotConfigurationModel.getIndependentListIndicesFor(activityModel, dropDownChoices);
		int[] depIndexes =   PlotConfigurationModel.getDependentListIndicesFor(activityModel, dropDownChoices);
		// Index arrays of different lengths cannot be paired, so the current plots are left as
		// they are.
		if(indepIndexes.length != depIndexes.length){
			return;
		}

		// The old options are switched off before the cache is cleared, so that options the plot
		// configuration still holds stop drawing.
		for(com.ti.eps.nav.host.gui.activities.PlotOption po: cachedPlotOptionList){
			po.setOn(false);
		}

		clearPlotsConfiguration();
		int plotNumber = PlotConfigurationModel.PLOT_SHIFT;
		for (int i = 0; i < indepIndexes.length; i++){
			Integer indep = indepIndexes[i];
			Integer dep = depIndexes[i];

			if((indep > 0) && (dep >0)) { // actually found vectors

				com.ti.eps.nav.host.gui.activities.PlotOption plotOption = plotConfiguration.setPlotOption(i+plotNumber, indep.toString(), dep.toString());
				plotOption.setOn(true);
				cachedPlotOptionList.add(plotOption);

			}
		}

		plotConfiguration.setConfiguredPlots(cachedPlotOptionList);

	}


	/**
	 * Also empties the graph's custom components, which removes any regression overlays tied to
	 * the old plots.
	 */
	private void clearPlotsConfiguration() {
		cachedPlotOptionList.clear();
		plotConfiguration.setConfiguredPlots(new Vector<PlotOption>());
		graphSpace.getActivityData().getCustomComponents().clear();
	}


	/**
	 * Enables the delete action only when at least one selected id is a teacher contribution; an
	 * empty set disables it.
	 */
	protected void updateTeacherDeletionActionState(Set<IContributionId> theSet){
		boolean foundTeacherContrib = false;


		for (IContributionId id : theSet){
			if(getTeacherContributions().containsKey(id)){
				foundTeacherContrib = true;
			}
		}

		deleteSelected.setEnabled(foundTeacherContrib);

	}

	/**
	 * Rebuilds the zoom action map and properties on each call before building the proxies. The
	 * list order is the menu order, and GraphToolsSeparatorLineNonAction entries mark where the
	 * groups split.
	 */
	public List<Action> getActions() {

		setupActionMapForGraphSpace(graphSpace);
		setupActionProperties();

		List<Action> returnList = new java.util.ArrayList<Action>();

		returnList.add(gridOnOffAction);
		returnList.add(toggleAxesAction);
		returnList.add(new GraphToolsSeparatorLineNonAction());
		returnList.add(windowSettingWrapperAction);
		returnList.addAll(getDefinedGrapherActionObjects());
		returnList.add(new GraphToolsSeparatorLineNonAction());
		returnList.add(preserveAspectRatioAction);
		returnList.add(new GraphToolsSeparatorLineNonAction());
		returnList.add(toggleRegression);
		returnList.add(new GraphToolsSeparatorLineNonAction());
		returnList.add(addTeacherPoint);
		returnList.add(addTeacherEquation);
		returnList.add(changeListConfig);
		returnList.add(new GraphToolsSeparatorLineNonAction());
			returnList.add(toggleIndividualizing);
		returnList.add(new GraphToolsSeparatorLineNonAction());
		returnList.add(deleteSelected);
			  
		returnList.add(showSelectedAction);
		returnList.add(hideSelectedAction);
		returnList.add(markSelectedCorrect);
		returnList.add(markSelectedIncorrect);
		
		return returnList;
	}

	/**
	 * Right-click action list for the grapher: selection show/hide and marking first, then list
	 * configuration, window settings and the zoom proxies.
	 */
	public List<Action> getContextActions(Grapher grapher) {
		List<Action> returnList = new java.util.ArrayList<Action>();
		returnList.add(showSelectedAction);
		returnList.add(hideSelectedAction);
		returnList.add(markSelectedCorrect);
		returnList.add(markSelectedIncorrect);	
		
		returnList.add(changeListConfig);
		returnList.add(windowSettingWrapperAction);
		returnList.addAll(getDefinedGrapherActionObjects());
		return returnList;		
	}

	/**
	 * Builds a new popup on each call. The Action objects are shared with the toolbar, so their
	 * enabled state and text match the toolbar, and the toggles are wrapped in JCheckBoxMenuItem
	 * so they show their selected state.
	 */
	public JPopupMenu getContextMenu(final Grapher grapher) {
		final JPopupMenu popupMenu = new JPopupMenu();

		// The correctness items get their own context menu icons, loaded by resource key.
		JTIMenuItem markCorrect= GuiUtils.createMenuItem((Action) markSelectedCorrect);
		markCorrect.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon")));
		JTIMenuItem markIncorrect = GuiUtils.createMenuItem((Action) markSelectedIncorrect);
		markIncorrect.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon")));
		
		popupMenu.add(GuiUtils.createMenuItem((Action) showSelectedAction));
		popupMenu.add(GuiUtils.createMenuItem((Action) hideSelectedAction));
		popupMenu.add(markCorrect);
		popupMenu.add(markIncorrect);		
		popupMenu.add(new javax.swing.JSeparator());
		popupMenu.add(GuiUtils.createMenuItem((Action) addTeacherEquation));
		popupMenu.add(GuiUtils.createMenuItem((Action) addTeacherPoint));
		popupMenu.add(new javax.swing.JSeparator());
		javax.swing.JCheckBoxMenuItem jcbMenu = new javax.swing.JCheckBoxMenuItem(toggleIndividualizing);
		UIUtils.setComponentName(jcbMenu, (String) toggleIndividualizing.getValue("UIObjectName"));
		popupMenu.add(jcbMenu);
		popupMenu.add(new javax.swing.JSeparator());
		
		// Graph tools submenu holding list configuration, window settings, the nested zoom submenu
		// and the aspect ratio toggle.
		javax.swing.JMenu graphtoolsMenu = new javax.swing.JMenu(ProcessStrings.getString("graph.tools.submenu.text"));
		graphtoolsMenu.add(GuiUtils.createMenuItem((Action) changeListConfig));
		graphtoolsMenu.add(GuiUtils.createMenuItem((Action) windowSettingWrapperAction));
		
		javax.swing.JMenu zoomMenu = new javax.swing.JMenu(ProcessStrings.getString("zoom.submenu.text"));
		for(GraphActionProxy gap: getDefinedGrapherActionObjects()){
			zoomMenu.add(GuiUtils.createMenuItem((Action) gap));
		}
		graphtoolsMenu.add(zoomMenu);
		graphtoolsMenu.add(new javax.swing.JCheckBoxMenuItem(preserveAspectRatioAction));
		
		popupMenu.add(graphtoolsMenu);

		return popupMenu;
	};

	/*---END Extension specific actions*/

	public void init(IActivityModel model) {
		// Setup order matters: the panel creates graphSpace, setupGraphSpace creates the tuple
		// group that setupListDataModel wraps, and the actions must exist before the plot
		// configuration and listener steps below use them.
		activityModel = model;
		// Format strings are kept in model order, so a contribution's index selects its format
		// here and in getTablePicker.
		contribFormatArray = (String[]) model.getContributionFormats().toArray(new String[0]);
		// Picks the equation prefix from the equation formats. "f(x)=" is checked first, so a
		// format containing both forms keeps "f(x)="; with several equation formats, the last one
		// decides.
		for (String ss : contribFormatArray){
			if (ss.contains("equation")){
				if(ss.contains("f(x)=")){
					functionPrefix = "f(x)=";
				}
				else if(ss.contains("y=")){
					functionPrefix = "y=";
				}

			}
		}

		setupPanel();


		setupGraphSpace();
		
		
		setupListDataModel();
		
		 initActions();
		 // With one list or none there is nothing to pair. With two lists the default pairing is
		 // harvested. With three or more, saved index choices are restored if settings exist;
		 // otherwise the configuration dialog opens. For example, three lists with no saved
		 // settings leads to popPlotConfigDialog.
		 if (listNames.size() <= 1)changeListConfig.setEnabled(false);

		if ( listNames.size() > 1){
			changeListConfig.setEnabled(true);
			harvestPlotConfigurationChanges();
		}
		if ( listNames.size() > 2){
			if (dataViewSettings != null){
				PlotConfigurationModel.setDependentListIndicesFor(activityModel, dataViewSettings.getDependentListIndices());
				PlotConfigurationModel.setIndependentListIndicesFor(activityModel, dataViewSettings.getIndependentListIndices());
				harvestPlotConfigurationChanges();
			}
			else{
				popPlotConfigDialog();

				LOGGER.info("Would open the config dialog NOW");
			}
		}
		// we need to make sure we know when the activity model changes as well
		this.activityModel.addActivityListener(this);

		// Listens for class configuration changes, whose callbacks come through the
		// IClassConfigListener methods further down.
		NspireJDK.addClassConfigListener(this);
		// Replays all existing contributions and then syncs selection and show-correct state. This
		// must run after the maps, tuple group and actions above exist.
		resetContributions();
		// The graph selection listener is added last, so the selection pushed during
		// resetContributions reaches the model only through the guard-flag path.
		graphSpace.getSelectionManager().addSelectionListener(this);
	}

    /**
     * Creates the selection-based actions that need the model, and pairs correct with incorrect
     * and hide with show so that each pair can update its partner.
     */
    private void initActions() {
    	markSelectedCorrect = new com.quaratro.MarkSelectedCorrectAction(activityModel);
    	markSelectedIncorrect = new com.quaratro.MarkSelectedIncorrectAction(activityModel);
		hideSelectedAction = new com.quaratro.HideOrShowSelectedAction(false, activityModel);
		showSelectedAction = new com.quaratro.HideOrShowSelectedAction(true, activityModel);
		markSelectedCorrect.setPartnerAction(markSelectedIncorrect);
		markSelectedIncorrect.setPartnerAction(markSelectedCorrect);
		hideSelectedAction.setPartnerAction(showSelectedAction);
		showSelectedAction.setPartnerAction(hideSelectedAction);
		

	}


	/**
	 * Creates the panel only if it is missing, but refreshes the image and the regression overlays
	 * on every call unless shutdown has begun.
	 */
	public JPanel getView() {
		if (graphSpacePanel == null) {
			setupPanel();
		}
		// do our own redraw even if the panel was created already
		// so that we ensure we are up to date
		if (!bIsShutingDown){
			updateDisplay();
			if (dataViewSettings != null){
				// Re-applies the saved best-fit setting, which adds regression overlays for the
				// configured plots or clears them.
				toggleRegression.updateAction(dataViewSettings.isShowBestFitLinesOn());
			}
		}
		return graphSpacePanel;
	}

	@SuppressWarnings("serial")
	private void setupPanel() {

		// Builds the panel and the GraphSpace and applies the window defaults. Saved view settings
		// win over the model's window settings, and hard-coded defaults apply when neither exists.
		graphSpacePanel = new javax.swing.JPanel();
		graphSpacePanel.setName("paneGraphSpacePanel");
		graphSpacePanel.setLayout(new java.awt.BorderLayout());
		graphSpacePanel.setOpaque(false);

		graphSpace = new GraphSpace(activityModel, this);
		graphSpace.setName(UIUtils.getUIObjectName("pane", ProcessStrings.getString("cartesian.graph.panel.name")));

		// Mouse-wheel zoom changes the grapher directly, so the cached image has to be refreshed
		// afterwards.
		graphSpace.getGrapher().addMouseWheelListener(new java.awt.event.MouseWheelListener() {

			public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
				graphSpace.getGrapher().updateGapherZoomBasedOnMouseWheelChange(e.getWheelRotation(),e.getWhen());
				if(graphSpaceComponentListener != null)graphSpaceComponentListener.refreshImage();

			}
		});

		// do default setup
		double defaultXmin = -10;
		double defaultXmax = 10;
		double defaultXScale = 1;
		double defaultYMin = -6.72885561;
		double defaultYMax = 6.72885561;
		double defaultYScale = 1;
		String defaultYLabel = "";
		String defaultXLabel = "";
		int defaultWith = 400;
		int defaultHeight = 300;
		boolean defaultShowAxes = true;
		boolean defaultShowLabels = true;
		boolean defaultPreserveAspectRatio = false;

		// Saved settings also set the toggle texts: the axes action gets the inverse flag because
		// it shows the command to switch axes back on when they are off.
		if (dataViewSettings != null){
			CartesianGraphViewSettings cgvs = dataViewSettings;
			defaultXmin = cgvs.getXMin();
			defaultXmax = cgvs.getXMax();
			defaultXScale = cgvs.getXScale();
            defaultYMin = cgvs.getYMin();
			defaultYMax = cgvs.getYMax();
			defaultYScale = cgvs.getYScale();
			defaultYLabel = cgvs.getYLabel();
			defaultXLabel = cgvs.getXLabel();
			bGridOn = cgvs.isGridOn();
			bCoordinatesOn = cgvs.isCoordinatesOn();
			defaultShowAxes = cgvs.isAxesOn();
			toggleAxesAction.updateActionDisplay(!defaultShowAxes);
			defaultShowLabels = cgvs.isAxesLabelOn();
			gridOnOffAction.updateActionDisplay(bGridOn);
			defaultPreserveAspectRatio = cgvs.isAspectRatioOn();
		}
		else {
			IWindowSettings imws = activityModel.getGraphWindowSettings();
			if (imws != null){


				defaultXmin = imws.getXMin();
				defaultXmax = imws.getXMax();
				defaultXScale = imws.getXScale();
				defaultYMin = imws.getYMin();
				defaultYMax = imws.getYMax();
				defaultYScale = imws.getYScale();
				defaultYLabel = imws.getYLabel();
				if (defaultYLabel == null){
					defaultYLabel = "";
				}
				defaultXLabel = imws.getXLabel();
				if (defaultXLabel == null){
					defaultXLabel = "";
				}
				// only turn on label space when both labels are present
				if (defaultXLabel.length() != 0 && defaultYLabel.length() != 0 ){
					defaultShowLabels = true;
				}
				else{
					defaultShowLabels = false;
				}


			}
		}



		// The component listener is created before the window settings are applied, because it is
		// later attached to the panel and is used by the refresh and aspect-ratio code.
		graphSpaceComponentListener = new GraphSpaceComponentListener(activityModel, graphSpace);

		// A rejected setting is logged, and the panel is still assembled.
		try {
			WindowSettings ws = graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
			ws.setWindowBounds(defaultXmin, defaultXmax, defaultYMin, defaultYMax);
			ws.setXScl(defaultXScale);
			ws.setYScl(defaultYScale);
			ws.setGraphHeight(defaultHeight);
			ws.setGraphWidth(defaultWith);
			ws.setYLabel(defaultYLabel);
			ws.setXLabel(defaultXLabel);
			ws.setGridOn(bGridOn);
			ws.setCoordsOn(bCoordinatesOn);
			ws.setAxesOn(defaultShowAxes);
			ws.setShowingLabels(defaultShowLabels);
		} catch (WindowSettingsException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		if (graphSpaceComponentListener != null) {
			graphSpacePanel.addComponentListener(graphSpaceComponentListener);
		}

		graphSpacePanel.add(graphSpace, java.awt.BorderLayout.CENTER);
		// Runs last because it may reset the grapher display, which needs graphSpace inside the
		// panel and the component listener in place.
		preserveAspectRatioAction.updateActionDisplay(defaultPreserveAspectRatio);

	}

	/**
	 * Resets the per-graph configuration: 0.5-unit cursor steps, a new tuple group, and a default
	 * plot 1 of X against Y made active. It also restores individualized display from saved
	 * settings, or turns it off. resetContributions calls it again, so it must be safe to repeat.
	 */
	private void setupGraphSpace() {

		CursorConfiguration cursorConfig = graphSpace.getActivityData()
				.getActivityConfiguration().getCursorConfiguration();
		cursorConfig.setCursorXStepSize(0.5);
		cursorConfig.setCursorYStepSize(0.5);

		// The column names must match the coordinate names built by getUserTuplePointCoords and
		// the index strings used as plot columns.
		allDataTupleGroup = new TupleGroup("POINTS", new String[]{"X","Y","1","2","3","4","5"});
		if (allDataTupleGroup.getKey() == null) {
			allDataTupleGroup.setKey("PointActivityData");
		}

		plotConfiguration = graphSpace.getActivityData().getPlotConfiguration();
		plotConfiguration.setActiveTupleGroup(allDataTupleGroup);
		com.ti.eps.nav.host.gui.activities.PlotOption po = plotConfiguration.setPlotOption(1, "X", "Y");
		po.setOn(true);
		plotConfiguration.setActivePlotOption(po);		
		ActivitySpaceConfiguration config = graphSpace.getActivityData().getActivityConfiguration().getActivitySpaceConfiguration();
		if(dataViewSettings != null){
			config.setStudentIndividualized(dataViewSettings.isIndividualizeResponsesOn());
			toggleIndividualizing.updateActionDisplay(dataViewSettings.isIndividualizeResponsesOn());
		}
		else{
			config.setStudentIndividualized(false);
		}
		
		// Nothing is selected right after setup, so there is no teacher data to delete.
		deleteSelected.setEnabled(false);
	}


	@SuppressWarnings("unchecked")
	private void setListNames(){
		listNames.clear();
        for (String s : (List<String>) (List) activityModel.getContributionFormats()){
        	if(s.startsWith("list") || s.startsWith("column")){
        		listNames.add(ListSetExtension.getNameFromFormat(s));
        	}
        }
	}

	
	private void setupListDataModel(){
		// numCol is one more than the number of mapped list columns; the wrapper is given the same
		// index map and the shared tuple group.
		contribIndexToColumnMap = ListSetExtension.setupColumnIndices(activityModel.getContributionFormats());
		setListNames();
		int numCol = 1 + contribIndexToColumnMap.size();
		listDataModel = new TupleGroupListSetModelWrapper(numCol, contribIndexToColumnMap, allDataTupleGroup);
		listDataModel.setColumnNames(listNames);
	}
	
	
	/**
	 * Detaches listeners before clearing the model and sets bIsShutingDown before dropping the
	 * panel, so a getView call during teardown skips the redraw. After this, graphSpacePanel and
	 * the component listener are null.
	 */
	public void shutdown() {
		if(activityModel != null){
			activityModel.removeActivityListener(this);
			activityModel.clear();
		}
		NspireJDK.removeClassConfigListener(this);
		bIsShutingDown = true;
		graphSpacePanel.removeAll();
		graphSpacePanel.removeComponentListener(graphSpaceComponentListener);
		graphSpacePanel = null;
		graphSpaceComponentListener = null;

		// Clears ZoomShiftGraphAction's static state along with the teacher tables.
		ZoomShiftGraphAction.clear();
		teacherContributions.clear();
		teacherUserData.clear();


	}

	/**
	 * Built once from the format snapshot. For example, formats ["equation…", "list…", "point…"]
	 * give [equationsMap, null, pointsMap]. A format that starts with neither prefix leaves its
	 * slot null, which marks it as list data.
	 */
	private Hashtable<IContributionId,UserData>[] getTablePicker(){
		if(tablePicker != null){
			return tablePicker;
		}
		else{
			tablePicker = new Hashtable[contribFormatArray.length];
			for (int i = 0; i < contribFormatArray.length; i++){
				if(contribFormatArray[i].startsWith("point")){
					tablePicker[i] = pointsMap;
				}
				else if(contribFormatArray[i].startsWith("equation")){
					tablePicker[i] = equationsMap;
				}

			}
		}

		return(tablePicker);
	}
	
	/**
	 * Removes the teacher item from the graph first, while its UserData can still be found in
	 * teacherUserData; a failed graph removal is only logged, and both teacher maps are still
	 * cleaned.
	 */
	private void removeTeacherContribution(ITeacherContribution tcontrib) {
		UserData ourCopy = teacherUserData.get(tcontrib.getId());
		if(!graphSpace.getActivityData().removeUserData(ourCopy)){
			LOGGER.log(Level.FINER, "Error in removing teacher userdata from grapher!");
		}
		
		getTeacherContributions().remove(tcontrib.getId());
		teacherUserData.remove(tcontrib.getId());



		
	}

	/**
	 * Shows a teacher contribution on the graph. Only displayable equations and points
	 * are handled: a contribution that is already known is updated in place, a new one
	 * is added to the graph.
	 *
	 * @param aTeacherContribution the teacher contribution to show
	 */
	private void handleTeacherContribution(ITeacherContribution aTeacherContribution){
		String teacherContributionValue = aTeacherContribution.getValue();
		if (!isContributionDisplayable(teacherContributionValue)){
			return;
		}
		else{
			// A known id reuses its existing graph object and only updates the equation. A new
			// equation is stored only if the graph accepts it, and an early return then skips both
			// the maps and the redraw.
			if(teacherContributionValue.startsWith("equation")){	
				UserEquation workingCopy = null;
				if(teacherUserData.containsKey(aTeacherContribution.getId())){	
					workingCopy = getUserEquation(aTeacherContribution, teacherUserData.get(aTeacherContribution.getId()));
				}
				else{
					workingCopy = getUserEquation(aTeacherContribution, null);
					if(!graphSpace.getActivityData().addEquation(graphSpace, workingCopy)){
						return;
					}
				}				
				if(workingCopy != null){
					// Teacher equations are forced visible on every update.
					workingCopy.setShowing(true);
					teacherUserData.put(aTeacherContribution.getId(), workingCopy);
					getTeacherContributions().put(aTeacherContribution.getId(), aTeacherContribution);
				}
			}
			else if(teacherContributionValue.startsWith("point")){
				// Unlike equations, a new teacher point is not checked against the graph's add
				// result; it is stored whenever it could be parsed.
				UserPoint workingCopy = null;
				if(teacherUserData.containsKey(aTeacherContribution.getId())){	
					workingCopy = getUserPoint(aTeacherContribution, teacherUserData.get(aTeacherContribution.getId()));
				}
				else{
					workingCopy = getUserPoint(aTeacherContribution, null);
					if(workingCopy != null){
						// Point type 1 draws the point as live; type 0 is the draft style.
						workingCopy.setPointType(1);
						graphSpace.getActivityData().addUserTuple(workingCopy);
					}
				}				
				if(workingCopy != null){
					teacherUserData.put(aTeacherContribution.getId(), workingCopy);
					getTeacherContributions().put(aTeacherContribution.getId(), aTeacherContribution);
				}			
			}
		}
		
		updateDisplay();


	}
	
	/**
	 * Rebuilds one participant's list tuples from scratch. That participant's non-point tuples are
	 * removed from the graph, the list data model takes the new column values, and the tuples it
	 * returns are added back. Contributions whose index is not a mapped column are ignored.
	 */
	private void handleListContribution(IContribution listContrib){
		
		 
		   if (contribIndexToColumnMap.containsKey(listContrib.getId().getIndex()))  {  
			   List<UserTuple> tupleList = graphSpace.getActivityData().getUserTuples(allDataTupleGroup, false);
			   if (tupleList != null){
				   Vector<UserTuple> deleteTupleList = new Vector<UserTuple>();
				   for (UserTuple ut :  tupleList){
					   if(ut.getUser().equals(listContrib.getParticipant())){
						   // Point contributions share the tuple group but are tracked in
						   // pointsMap, so only list tuples are removed here.
						   if(!(ut instanceof UserPoint)){
							   deleteTupleList.add(ut);
						   }
					   }
				   }
				   for (UserTuple ut: deleteTupleList){
					   graphSpace.getActivityData().removeUserData((UserData)ut);
				   }
				   
			   }
			   listDataModel.handleContribution(listContrib);
			   UserTuple[] data = listDataModel.getUserTuplesFor(listContrib.getParticipant());
			   // 1 plots live, 0 plots as draft
			   int type = 1;
			   if(listContrib.getWorkingStatus() == true){
				   type = 0;
			   }
			   for (int i = 0; i < data.length; i++){
				   UserTuple ut = data[i];
				   ut.setType(type);
				   graphSpace.getActivityData().addUserTuple(ut);
			   }
        }

	}
	
	
	/**
	 * Parses the point's x and y expressions to numbers. An existing UserPoint is moved even if a
	 * value is NaN, and its saved expression strings are replaced. A new point is built only when
	 * both values are numbers, so null is returned for an unparsable new point or for a working
	 * copy that is not a UserPoint.
	 */
	private UserPoint getUserPoint(IContribution contrib, UserData workingCopy){
		UserPoint point = null;
		java.util.HashMap<String,String> contribExpressionMap = new java.util.HashMap<String,String>();
		String[] pts = com.ti.education.nspirejdk.activity.comparators.utils.ParseTools.getCoordinateExpressionsFromContribution(contrib);
		double xPt =  com.ti.education.nspirejdk.activity.comparators.utils.ParseTools.evaluateString(pts[POINT_INDEX_X]);
		double yPt =  com.ti.education.nspirejdk.activity.comparators.utils.ParseTools.evaluateString(pts[POINT_INDEX_Y]);
		if(workingCopy != null){
			if(workingCopy instanceof UserPoint){
				point = (UserPoint)workingCopy;
				//now update it with new location
				point.setCoords(xPt, yPt);
				java.util.Map<String,String> previousMap = point.getStringMap();
				previousMap.put("X", pts[POINT_INDEX_X]);
				previousMap.put("Y", pts[POINT_INDEX_Y]);

			}
		}
		else{
			if(!Double.isNaN(xPt) && !Double.isNaN(yPt)){
			
				UserTuple.Coordinate[] coords = this.getUserTuplePointCoords(xPt, yPt);
				
				point = new UserPoint(contrib.getParticipant(), allDataTupleGroup, 1, coords);
				contribExpressionMap.put("X", pts[POINT_INDEX_X]);
				contribExpressionMap.put("Y", pts[POINT_INDEX_Y]);
				// The original expression text is kept beside the numbers, so the point keeps the
				// text as it was entered along with its value.
				point.setStringMap(contribExpressionMap);
			}			
		}
		
		return point;
	}
	

	
	/**
	 * Fills the list columns 1 to 5 with NaN, so that a point has a value for every column of the
	 * tuple group while only X and Y carry data.
	 */
	private UserTuple.Coordinate[] getUserTuplePointCoords(double aXval, double aYval){
		return (new UserTuple.Coordinate[]{
				new UserTuple.Coordinate("X", new com.ti.eps.calc.java.math.DoubleMathNumber(aXval)),
				new UserTuple.Coordinate("Y", new com.ti.eps.calc.java.math.DoubleMathNumber(aYval)),
				new UserTuple.Coordinate("1", new com.ti.eps.calc.java.math.DoubleMathNumber(Double.NaN)),
				new UserTuple.Coordinate("2", new com.ti.eps.calc.java.math.DoubleMathNumber(Double.NaN)),
				new UserTuple.Coordinate("3", new com.ti.eps.calc.java.math.DoubleMathNumber(Double.NaN)),
				new UserTuple.Coordinate("4", new com.ti.eps.calc.java.math.DoubleMathNumber(Double.NaN)),
				new UserTuple.Coordinate("5", new com.ti.eps.calc.java.math.DoubleMathNumber(Double.NaN))});
	}
	
	
	/**
	 * Converts the contribution to evaluable text and keeps only what follows the first '='. For
	 * example, "y=2x+1" becomes "2x+1"; with no '=', indexOf gives -1 and the whole text is kept.
	 * Text that is null, or that contains "Invalid", makes an existing copy show an "Invalid"
	 * equation, while a new one yields null.
	 */
	private UserEquation getUserEquation(IContribution contrib, UserData workingCopy){
		String equationString =null;
		UserEquation userEquation=null;
		try {
			equationString = equationConverter.contributionToEvaluableText(activityModel, contrib.getValue());
		} catch (IActivityTypeConverter.InvalidContributionException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		if(equationString != null && !equationString.contains("Invalid")){
			int index = equationString.indexOf('=');
			if (equationString.length() > index+1){
				equationString = equationString.substring(index+1);
				if(workingCopy == null){
					userEquation = new UserEquation(contrib.getParticipant(), functionPrefix, new NspireUserEquation(equationString));
				}
				else{
					if(workingCopy instanceof UserEquation){
						userEquation = (UserEquation) workingCopy;
						userEquation.setTargetEquation(new NspireUserEquation(equationString));				
					}
				}
				// Correctness comes from the model on every conversion, so updated equations keep
				// their marking.
				if(activityModel.isCorrect(contrib.getId())){
					userEquation.setCorrect(true);
				}
				else{
					userEquation.setCorrect(false);
				}
			}
		}
		else{
			if(workingCopy != null){
				userEquation = (UserEquation) workingCopy;
				userEquation.setTargetEquation(new Equation("Invalid"));
			}			
		}

		return userEquation;
	}
	
	
	/**
	 * Teacher contributions go through their own path. Other contributions are routed by format
	 * index: indices past the known formats are dropped, null table slots go to list handling, and
	 * equations and points are added or updated in their map.
	 */
	public void contributionReceived(IContribution contribution) {
		if(contribution instanceof ITeacherContribution){
			handleTeacherContribution((ITeacherContribution) contribution);
			return;
		}
		String contributionValue = contribution.getValue();
		int contribIndex = contribution.getId().getIndex();
		// Contributions in formats added after init have an index beyond the snapshot and are
		// ignored.
		if(contribIndex > getTablePicker().length -1){
			return;
		}
		
		Hashtable<IContributionId,UserData> localTablePicker = getTablePicker()[contribIndex];
		
		if (localTablePicker == null){ // not a graphable kind of data, so pass it
			                      // to the list data table
			handleListContribution(contribution);
			updateDisplay();
			return;
		}
		
		if (!participants.contains(contribution.getParticipant())) {
			participants.add(contribution.getParticipant());
		}
		
		if (contributionValue.startsWith("equation")){
			UserEquation aEquation = null;
			// An already graphed id is updated in place even if its new value is a null
			// contribution. New ids are added only when displayable, and only kept in the map if
			// the graph accepts the equation.
			if (localTablePicker.containsKey(contribution.getId())){
				aEquation = getUserEquation(contribution, localTablePicker.get(contribution.getId()));				
			}
			else{
				if (isContributionDisplayable(contributionValue)){
					aEquation = getUserEquation(contribution, null);
	
					if(graphSpace.getActivityData().addEquation(graphSpace, aEquation)){
						localTablePicker.put(contribution.getId(), aEquation);
					}
					else{
						LOGGER.info("adding equation for " + contribution.getParticipant() + " didn't work");
					}
				}
				
			}
			if(aEquation!=null){
				if (activityModel.isCorrect(contribution.getId())) {
					aEquation.setCorrect(true);
				} else {
					aEquation.setCorrect(false);
				}
			}
						

		}
		else if((contributionValue.startsWith("point"))){	
			
			UserPoint point = null;
			
			if (localTablePicker.containsKey(contribution.getId())){
				point = getUserPoint(contribution, localTablePicker.get(contribution.getId()));
				
			}
			else if (isContributionDisplayable(contributionValue)){
				point = getUserPoint(contribution, null);
				// A point that could not be parsed is neither graphed nor stored, so a later valid
				// value is treated as new.
				if (point != null) {
					graphSpace.getActivityData().addUserTuple(point);
					localTablePicker.put(contribution.getId(), point);
				}
			}
			
			if (point != null) {
				// A contribution still being worked on draws as a draft (type 0); a submitted one
				// draws live (type 1).
				if (contribution.getWorkingStatus() == true) {
					// plot as draft
					point.setPointType(0);
				} else {
					// plot live
					point.setPointType(1);
				}
				if (activityModel.isCorrect(contribution.getId())) {
					point.setCorrect(true);
				} else {
					point.setCorrect(false);
				}

			}

			

		}
		else{
			LOGGER.log(Level.WARNING, "Did not find my type on update...");
		}
		
		updateDisplay();

	}



	/**
	 * Displayable here only means that NspireJDK does not treat the value as a null contribution.
	 */
	private boolean isContributionDisplayable(final String contribString){
		return (!  NspireJDK.isNullContribution(contribString));
	}

	/**
	 * Refreshes the cached graph image on the Swing event thread. The first call is always queued;
	 * later calls run at once when already on that thread, and are queued otherwise.
	 */
	private void updateDisplay() {
		Runnable updateNeeded = new Runnable() {
			public void run() {
				if(graphSpaceComponentListener != null)graphSpaceComponentListener.refreshImage();
			}
		};
		if(firstRefresh){
			SwingUtilities.invokeLater(updateNeeded);
			firstRefresh=false;
		}
		else if (SwingUtilities.isEventDispatchThread()) {
			updateNeeded.run();
		} else {
			javax.swing.SwingUtilities.invokeLater(updateNeeded);
		}
	}

	/**
	 * Shows or hides all given contributions in one call, skipping ids with no graph object; with
	 * none found, the graph is left alone but still refreshed.
	 */
	public void dsetContributionIdsShowing(Set<IContributionId> theContribIdsToShow, boolean showMe){
		List<UserData> userDataToShow = new ArrayList<UserData>();
		for (IContributionId contribId : theContribIdsToShow) {

			UserData userData = getUserData(contribId);
			if (userData != null) {
				userDataToShow.add(userData);
			}
		}

		if (!userDataToShow.isEmpty()) {
			graphSpace.getActivityData().show(userDataToShow, showMe);
		}

		updateDisplay();
	}


	/**
	 * Hides one contribution's graph object; an id with no graph object is ignored and causes no
	 * redraw.
	 */
	public void contributionIdHidden(IContributionId contribId) {

			LOGGER.info("hide-contrib called, for -- " + contribId.getParticipant().getDisplayID() + " contribution # " + contribId.getIndex());
			UserData targetUserData = getUserData(contribId);
			if (targetUserData != null) {
				List<UserData> userDataToShow = new ArrayList<UserData>();
				userDataToShow.add(targetUserData);
				graphSpace.getActivityData().show(userDataToShow, false);
				updateDisplay();
			}
	}

	/**
	 * Mirror of contributionIdHidden for showing one contribution.
	 */
	public void contributionIdShown(IContributionId contribId) {
		LOGGER.info("show-contrib called, for -- " + contribId.getParticipant().getDisplayID() + " contribution # " + contribId.getIndex());
		UserData targetUserData = getUserData(contribId);
		if (targetUserData != null){
			List<UserData> userDataToShow = new ArrayList<UserData>();
			userDataToShow.add(targetUserData);
			graphSpace.getActivityData().show(userDataToShow, true);
			updateDisplay();
		}

	}
	
	
	/**
	 * Returns userData for the passed in <code>contribId</code>.
	 *
	 * @param contribId the identifier of the contribution
	 * @return UserData contained with <code>contribId</code> or null if no UserData for contribId exists
	 */
	public UserData getUserData(IContributionId contribId){
		UserData aUserData = null;
		Hashtable<IContributionId,UserData> localTablePicker = null;		
		if (contribId == null) return aUserData;
		// Teacher ids are checked first, so they never reach the table lookup below.
		if (teacherUserData.containsKey(contribId)){
			return teacherUserData.get(contribId);
		}
		// The id's index must be below the number of formats captured in init; unlike
		// contributionReceived, this lookup has no range check.
		localTablePicker = getTablePicker()[contribId.getIndex()];	
		if (localTablePicker != null && localTablePicker.containsKey(contribId)){
			aUserData = localTablePicker.get(contribId);
		}	
		return aUserData;	
		
	}


	/**
	 * Forwards a graph-originated selection to the model; the per-id names are built only when
	 * FINE logging is on.
	 */
	public void announceSelected(Set<IContributionId> contribIds) {
		activityModel.setSelectedContributionIds(contribIds);
		if(LOGGER.isLoggable(Level.FINE)){
			LOGGER.fine(" about to set selection on the activity model, a set containing " + contribIds.size() + " elements: ");
			for (IContributionId id: contribIds){
				LOGGER.fine("one from: " + id.getParticipant().getDisplayableName());
			}
		}
	}

	/**
	 * Clears the graph, rebuilds the tuple group and default plot, and empties the list rows and
	 * graph maps. It then replays each model contribution and hides those the model marks hidden.
	 * Selection and show-correct state are applied last, once all graph objects exist.
	 */
	public void resetContributions() {
		graphSpace.getActivityData().clearData();
		setupGraphSpace();
		listDataModel.removeAllRows();
		

		equationsMap.clear();
		pointsMap.clear();
		teacherUserData.clear();
		Set<IContribution> allContributions = activityModel.getContributions();
		Set<IContributionId> hiddenContributions = activityModel.getHiddenContributionIds();
		for (IContribution contrib : allContributions) {
			contributionReceived(contrib);
			IContributionId id = contrib.getId();
			// Hiding is applied right after each contribution is replayed, because getUserData can
			// only find the object once contributionReceived has stored it.
			if (hiddenContributions.contains(id)) {
				UserData targetUserData = getUserData(id);
				if (targetUserData != null) {
					targetUserData.setShowing(false);
				}
			}

		}
		selectedContributionsChanged(activityModel.getSelectedContributionIds());

		showingCorrectChanged(NspireJDK.isShowingCorrect());

	}

	/**
	 * Updates the enabled state of the correctness, delete and hide/show actions, then builds a
	 * graph selection from the matching equation, point or teacher objects. Ids with no graph
	 * object, such as list contributions, are logged and left out.
	 */
	public void selectedContributionsChanged(Set<IContributionId> contribs) {
		
		com.quaratro.utils.ActionStatesUtils.updateCorrectnessActionStates(contribs, activityModel,markSelectedCorrect, markSelectedIncorrect);
		updateTeacherDeletionActionState(contribs);
		com.quaratro.utils.ActionStatesUtils.updateHideShowActionStates(contribs, activityModel, hideSelectedAction, showSelectedAction);
		UserDataSelection userDataSel = new UserDataSelection(graphSpace);
		for (IContributionId id : contribs) {
			if (equationsMap.containsKey(id)) {
				userDataSel = userDataSel.add(equationsMap.get(id));
			} else if (pointsMap.containsKey(id)) {
				userDataSel = userDataSel.add(pointsMap.get(id));
			}
			else if(teacherUserData.containsKey(id)){
				userDataSel = userDataSel.add(teacherUserData.get(id));
			}
			else{
				LOGGER.log(Level.SEVERE, "There was no key for contrib#" + id.getIndex() + " of " + id.getParticipant().getDisplayID());
			}
		}
		// The flag stops selectionChanged from echoing this selection back to the model. It is
		// cleared afterwards, because setSelection may not raise an event.
		bSelectionComingFromOutside = true;
		graphSpace.getSelectionManager().setSelection(userDataSel);
		graphSpacePanel.repaint();
		bSelectionComingFromOutside = false;
	}

	/**
	 * Splits the graph selection into points and equations, then scans the student and teacher
	 * maps for ids whose objects were picked. Objects that belong to no id, such as list tuples or
	 * the correct-answer items, simply map to nothing.
	 */
	public void selectionChanged(SelectionEvent s) {
		// This event came from selectedContributionsChanged, so it is consumed once and not sent
		// back.
		if (bSelectionComingFromOutside){
			bSelectionComingFromOutside = false;
			return;
		}
		Selection breakMeUp = s.getSelection();
		Set<IContributionId> contId = new HashSet<IContributionId>();
		Set<UserPoint> userPointSet = new HashSet<UserPoint>();
		Set<UserEquation> userEquationSet = new HashSet<UserEquation>();

		if (breakMeUp != null && (breakMeUp instanceof UserDataSelection)) {
			UserData[] tmpData = ((UserDataSelection) breakMeUp).getUserData();
			if (tmpData != null) {
				for (UserData d : tmpData) {
					if (d instanceof UserPoint) {
						userPointSet.add((UserPoint) d);
					} else if (d instanceof UserEquation) {
						userEquationSet.add((UserEquation) d);
					} else {
						LOGGER.log(Level.WARNING,
								"Can't map " + breakMeUp.toString());
					}
				}

			} else
				LOGGER.log(Level.WARNING, "User Data array was null");
		} else
			LOGGER.log(Level.WARNING, "Not User Data Selection or sel was null");

		// now to check for points

		for (IContributionId cId : pointsMap.keySet()) {
			if (userPointSet.contains((UserPoint) pointsMap.get(cId))) {
				contId.add(cId);
			}
		}

		// and then for equations
		for (IContributionId cId : equationsMap.keySet()) {
			if (userEquationSet.contains((UserEquation) equationsMap.get(cId))) {
				contId.add(cId);
			}
		}
		
		// Teacher objects can be points or equations, so both sets are checked.
		for (IContributionId cId : teacherUserData.keySet()) {
			if (userEquationSet.contains(teacherUserData.get(cId))) {
				contId.add(cId);
			}
			if (userPointSet.contains(teacherUserData.get(cId))) {
				contId.add(cId);
			}
		}		

		announceSelected(contId);

	}

	/**
	 * Only teacher contributions are removed from the graph; removal of any other kind is just
	 * logged.
	 */
	public void contributionRemoved(IContribution contribution) {
		
		if(contribution instanceof ITeacherContribution){
			removeTeacherContribution((ITeacherContribution) contribution);
			return;
		}
		
		LOGGER.info("NO IMPLEMENTATION OF CONTRIBUTION REMOVAL EXCEPT FOR TEACHER!!!");
	}
	  
	@SuppressWarnings("unchecked")
	private void updateNonUserCorrectData(){
		//first lets dispose of all old ones
		for(UserData ud : correctUserData){
			graphSpace.getActivityData().removeUserData(ud);
		}
		for(String s: (List<String>) (List) this.activityModel.getCorrectContributionStrings()){
			if(s.startsWith("point")){
				String[] pts =  com.ti.education.nspirejdk.activity.comparators.utils.ParseTools.getCoordinateExpressionsFromContributionValue(s);
				double xPt =  com.ti.education.nspirejdk.activity.comparators.utils.ParseTools.evaluateString(pts[POINT_INDEX_X]);
				double yPt =  com.ti.education.nspirejdk.activity.comparators.utils.ParseTools.evaluateString(pts[POINT_INDEX_Y]);
				if(!Double.isNaN(xPt) && !Double.isNaN(yPt)){
					
					UserTuple.Coordinate[] coords = this.getUserTuplePointCoords(xPt, yPt);
					
					UserPoint point = new UserPoint(correctUser, allDataTupleGroup, 1, coords);
					java.util.HashMap<String,String> contribExpressionMap = new java.util.HashMap<String,String>();
					contribExpressionMap.put("X", pts[POINT_INDEX_X]);
					contribExpressionMap.put("Y", pts[POINT_INDEX_Y]);
					point.setStringMap(contribExpressionMap);
					point.setCorrect(true); //important so it shows up when its not on by the "show correct"
					point.setNonUserPoint(true);
					if(graphSpace.getActivityData().addUserTuple(point)){
						correctUserData.add(point);
					}
					
				}
			}
			else if(s.startsWith("equation")){
				//lets add that to the activity data
				String dataVal = "";
				try {
					dataVal = equationConverter.contributionToEvaluableText(this.activityModel,s);
					if(dataVal != null){
						int index = dataVal.indexOf('=');
						if (dataVal.length() > index+1){
							dataVal = dataVal.substring(index+1);
						}
						UserEquation ue = new UserEquation(correctUser, functionPrefix, new NspireUserEquation(dataVal));
						ue.setCorrect(true); //important so it shows up when its not on by the "show correct"
						if(graphSpace.getActivityData().addEquation(graphSpace, ue)){
							correctUserData.add(ue);
						}
					}
					
				} catch (IActivityTypeConverter.InvalidContributionException e) {
					LOGGER.log(Level.SEVERE, e.getMessage(),e);
				}

			}
			
		}
	}
	
	/**
	 * Sets the visibility of the correct-answer items only; student items are not touched.
	 */
	private void showHideNonUserCorrectData(boolean showIt){
		for(UserData ud : correctUserData){
			ud.setShowing(showIt);
		}
	}
	
	/**
	 * Rebuilds the correct-answer overlay, re-marks every student equation and point from the
	 * model, and then resets the grapher display so the new marks appear. Teacher data is not
	 * re-marked here.
	 */
	public void correctnessChanged() {
		updateNonUserCorrectData();
		showHideNonUserCorrectData(NspireJDK.isShowingCorrect());
		
		for (IContributionId id : equationsMap.keySet()) {
			UserData equation = equationsMap.get(id);
			if (activityModel.isCorrect(id)) {
				equation.setCorrect(true);
			} else {
				equation.setCorrect(false);
			}
		}
		// points update
		for (IContributionId id : pointsMap.keySet()) {
			UserData point = pointsMap.get(id);
			if (activityModel.isCorrect(id)) {
				point.setCorrect(true);
			} else {
				point.setCorrect(false);
			}
		}
		graphSpace.resetupGrapherDisplay();

	}

	public void classEnded() {

	}

	public void classStarted() {

	}

	public void nameFormatChanged() {

	}

	/**
	 * The overlay is rebuilt only when show-correct turns on; turning it off just hides the items
	 * already there.
	 */
	public void showingCorrectChanged(boolean showingCorrect) {
		graphSpace.getActivityData().setShowingCorrect(showingCorrect);
		if(showingCorrect)updateNonUserCorrectData();
		showHideNonUserCorrectData(showingCorrect);
		graphSpace.resetupGrapherDisplay();
		updateDisplay();
	}


	/**
	 * The cast requires a CartesianGraphViewSettings instance. The settings affect the graph only
	 * when setupPanel or setupGraphSpace next read them, as during init.
	 */
	public void setDataViewSettings(IDataViewSettings dataViewSettings) {

		this.dataViewSettings = (CartesianGraphViewSettings) dataViewSettings;
	}

	/**
	 * Creates the settings object on first use, then overwrites it with the current window bounds,
	 * scales, labels, toggles, individualization, regression state, list pairings and aspect-ratio
	 * choice, so what is saved matches what is on screen.
	 */
	public IDataViewSettings getDataViewSettings() {
		if (this.dataViewSettings == null){
			this.dataViewSettings = new CartesianGraphViewSettings();
		}
		WindowSettings ws = graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
		//now lets copy all this info to our local object.-- in case other pages are still viewing this data
		CartesianGraphViewSettings cgvs = dataViewSettings;


		cgvs.setXMin(ws.getXMin());
		cgvs.setXMax(ws.getXMax());
		cgvs.setYMin(ws.getYMin());
		cgvs.setYMax(ws.getYMax());
		cgvs.setXScale(ws.getXScl());
		cgvs.setYScale(ws.getYScl());
		cgvs.setXLabel(ws.getXLabel());
		cgvs.setYLabel(ws.getYLabel());
		cgvs.setCoordinatesOn(ws.isCoordsOn());
		cgvs.setGridOn(ws.isGridOn());
		cgvs.setAxesOn(ws.isAxesOn());
		cgvs.setAxesLabelOn(ws.isShowingLabels());
		cgvs.setIndividualizeResponsesOn(graphSpace.getActivityData().getActivityConfiguration().getActivitySpaceConfiguration().isStudentIndividualized());
		cgvs.setShowBestFitLinesOn(toggleRegression.getShowing());
		cgvs.setDependentListIndices(PlotConfigurationModel.getDependentListIndicesFor(activityModel, listNames));
		cgvs.setIndependentListIndices(PlotConfigurationModel.getIndependentListIndicesFor(activityModel, listNames));
		cgvs.setAspectRatioOn(preserveAspectRatioAction.isSelected());
		return (IDataViewSettings) dataViewSettings;
	}

	
	public GraphSpace getGraphSpace() {
		return graphSpace;
	}

	public java.util.Hashtable<IContributionId,IContribution> getTeacherContributions() {
		return teacherContributions;
	}

	public TupleGroupListSetModelWrapper getListDataModel() {
		return listDataModel;
	}

    /**
     * Identifiers for grapher actions; only the ids set in setupActionMapForGraphSpace and
     * setupActionProperties can back a working proxy.
     */
    private enum GRAPHER_ACTION_ID {
        PAN_EAST,
        PAN_NORTH,
        PAN_SOUTH,
        PAN_WEST,
        ZOOM_CUSTOM,
        ZOOM_DEFAULT,
        ZOOM_DEFAULT_IN,
        ZOOM_DEFAULT_OUT,
        ZOOM_DEFAULT_SQUARE,
        ZOOM_MINUS_BIG,
        ZOOM_MINUS_LITTLE,
        ZOOM_PLUS_BIG,
        ZOOM_PLUS_LITTLE,
        ZOOM_STAT,
		ZOOM_QUAD1,
		ZOOM_TRIG
    }

	/**
	 * Wraps one grapher zoom action as a toolbar action with this extension's name and category.
	 * It drops the cached image before the zoom and refreshes it afterwards, so the panel does not
	 * show a stale picture. Its constructor needs entries in actionProperties and actionMap for
	 * its id.
	 */
	public class GraphActionProxy extends PluginBaseAbstracAction {
        private static final long serialVersionUID = 1L;

        private final GRAPHER_ACTION_ID myId;
        private final ZoomShiftGraphAction myGrapherAction;

		public GraphActionProxy(GRAPHER_ACTION_ID id, GraphSpace gSpace) {
        	myId = id;
        	HashMap<String, Object> initialAttributes = actionProperties.get(myId);
        	for (Object s : initialAttributes.keySet()){
        		this.putValue(s.toString(), initialAttributes.get(s));
        	}
        	
            myGrapherAction = actionMap.get(myId);
        }

		public void actionPerformed(ActionEvent e) {
			if(graphSpaceComponentListener != null)graphSpaceComponentListener.removeImage();
			myGrapherAction.actionPerformed(e);
			if(graphSpaceComponentListener != null)graphSpaceComponentListener.refreshImage();
		}
    }

	/**
	 * Switches least-squares regression overlays on and off. The showing flag drives the command
	 * text and is also saved through getDataViewSettings.
	 */
	public class ToggleRegressionAction extends PluginBaseAbstracAction
    {
       private static final long serialVersionUID = 1L;
       private boolean showing = false;
    	public ToggleRegressionAction()
        {
            super("cartesian.graph.show.regression");
            putValue("Category", "app.panel.review.contextMenu.category.graphTools"); 
        }        

        
        
		public void actionPerformed(ActionEvent e) {
			
			showing = !showing;		
			updateAction(showing);
		
		}
		
		public void setShowing(boolean aBool){
			showing = aBool;
		}
		public boolean getShowing(){
			return showing;
		}
		/**
		 * Showing adds one regression overlay per configured plot, or one for the default plot
		 * when none are configured. Hiding clears all custom components, since regression overlays
		 * are the only ones this class adds.
		 */
		public void updateAction(boolean show){

			showing = show;
			if(showing){
				updateActionText("cartesian.graph.hide.regression");
				List<PlotOption> pos = graphSpace.getActivityData().getPlotConfiguration().getConfiguredPlots();
				if(pos.size() > 0){
					for(PlotOption po: pos){
						graphSpace.getActivityData().addCustomComponent(getRegressionGrapherComponent(po));
					}
						

				}
				else{// no configured plots: use the default plot
					graphSpace.getActivityData().addCustomComponent(getRegressionGrapherComponent(null));
				}
			}
			else{
				putValue(Action.NAME, ProcessStrings.getString("cartesian.graph.show.regression"));
				graphSpace.getActivityData().getCustomComponents().clear();
			}
			graphSpace.repaint();
			updateDisplay();
		}

    }
    
    
    
//========================SUBMENU Action classes------------------
    
	public class ToggleAxesAction extends PluginBaseAbstracAction {
        private static final long serialVersionUID = 1L;

        public ToggleAxesAction()
        {
            super("cartesian.graph.toggle.axes.off");
            putValue("Category", "app.panel.review.contextMenu.category.graphTools"); 
        }

        public void actionPerformed(ActionEvent e)
        {
            final WindowSettings ws = graphSpace
                    .getActivityData()
                    .getActivityConfiguration()
                    .getWindowSettings();
            boolean isAxesOn = ws.isAxesOn();
            ws.setAxesOn(!isAxesOn);
            ws.setShowingLabels(!isAxesOn);
            updateActionDisplay(isAxesOn);
        }

        public void updateActionDisplay(boolean isAxesOn) {
            if (isAxesOn) {
                updateActionText("cartesian.graph.toggle.axes.on");
            } else {
                updateActionText("cartesian.graph.toggle.axes.off");
            }
        }
    }
    
	/**
	 * Toggles the grid from the live window setting rather than from the cached flag, and then
	 * updates bGridOn so that both agree.
	 */
	public class GridOnOffAction extends PluginBaseAbstracAction {
        private static final long serialVersionUID = 1L;

        public GridOnOffAction()
        {
            super("cartesian.graph.grid.on");
            putValue("Category", "app.panel.review.contextMenu.category.graphTools"); 
        }

        public void actionPerformed(ActionEvent e)
        {
            WindowSettings ws = graphSpace.getActivityData()
                    .getActivityConfiguration().getWindowSettings();
            boolean isGridOn = ws.isGridOn();
            bGridOn = !isGridOn;
            ws.setGridOn(bGridOn);
            updateActionDisplay(bGridOn);
        }

        protected void updateActionDisplay(boolean isGridOn) {
            if (isGridOn) {
                updateActionText("cartesian.graph.grid.off");
            } else {
                updateActionText("cartesian.graph.grid.on");
            }
        }
    }
	/**
	 * Toggles individualized display of student answers in the activity space configuration.
	 * "SwingSelectedKey" is the value of Swing's Action.SELECTED_KEY, which drives the checkbox in
	 * the popup menu.
	 */
	public class ToggleIndividualizing extends PluginBaseAbstracAction{
    	private static final long serialVersionUID = 1L;

    	public ToggleIndividualizing(){
    		super("cartesian.graph.toggle.individualize");
    		putValue("Category", "app.panel.review.contextMenu.category.graphTools");
    		putValue("Toggle", true);
    	}

    	public void actionPerformed(ActionEvent e){
    		ActivitySpaceConfiguration config = graphSpace.getActivityData().getActivityConfiguration().getActivitySpaceConfiguration();
    		config.setStudentIndividualized(!config.isStudentIndividualized());
    		graphSpace.resetupGrapherDisplay();
    		updateDisplay();
    	}

    	protected void updateActionDisplay(boolean isSelected){
    		
    		putValue("SwingSelectedKey", isSelected);
    	}
    }
	
	/**
	 * Opens the list pairing dialog; init disables this action when there are fewer than two
	 * lists.
	 */
	public class ChangeListConfigurationAction extends PluginBaseAbstracAction{
    	private static final long serialVersionUID = 1L;

    	public ChangeListConfigurationAction(){
    		super("change.list.configuration");
    		putValue("Category", "app.panel.review.contextMenu.category.graphTools"); 
    	}
    	public void actionPerformed(java.awt.event.ActionEvent e){
    	   popPlotConfigDialog();
    	}
    }
    
	/**
	 * Asks for an equation and hands it to the model as "equation(" + prefix + text + ")"; a
	 * cancelled or empty entry adds nothing. This action does not add anything to the graph
	 * itself.
	 */
	public class AddTeacherEquationAction extends PluginBaseAbstracAction
    {
        private static final long serialVersionUID = 1L;
      
        public AddTeacherEquationAction()
        {
            super("add.teacher.equation");
            putValue("Category", "app.panel.review.contextMenu.category.graphTools");        
            
        }
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
			com.quaratro.cartesian.AddEquationDialog.showDialog(graphSpacePanel,activityModel);
			String eq = com.quaratro.cartesian.AddEquationDialog.getEquationString();
			if(eq != null){
				if (eq.length() > 0){
					activityModel.addTeacherContribution("equation(" + functionPrefix + eq + ")");
				}
			}
			graphSpace.resetupGrapherDisplay();
			updateDisplay();

		}

    }
    
	/**
	 * Asks for a point and hands the dialog's string to the model as is; a null or empty string
	 * adds nothing.
	 */
	public class AddTeacherPointAction extends PluginBaseAbstracAction
    {
        private static final long serialVersionUID = 1L;
       
        public AddTeacherPointAction()
        {
            super("add.teacher.point");
            putValue("Category", "app.panel.review.contextMenu.category.graphTools");
        }
        public void actionPerformed(java.awt.event.ActionEvent e) {
			com.quaratro.cartesian.AddPointDialog.showDialog(graphSpacePanel,activityModel);
			String point = com.quaratro.cartesian.AddPointDialog.getPointString();

				if(point != null){
					if (point.length() > 0){
						activityModel.addTeacherContribution(point);
					}
				}
				updateDisplay();
			

		}


    }
    
	
    /**
     * The selected flag means preserve aspect ratio, which is the inverse of the listener's
     * useDefaultAspectRatio. actionPerformed only flips the listener's flag, since a
     * JCheckBoxMenuItem bound to this action already updates SELECTED_KEY when clicked.
     */
    private class PreserveAspectRatioAction extends PluginBaseAbstracAction{
    	private static final long serialVersionUID = 1L;

    	public PreserveAspectRatioAction(){
    		super("preserveaspectratioaction");
    		putValue("Category", "app.panel.review.contextMenu.category.graphTools");
    		putValue("Toggle", true);
    		putValue("SwingSelectedKey", false);
    	}
    	 public void actionPerformed(java.awt.event.ActionEvent e){
    		 if(graphSpaceComponentListener != null){
    			 graphSpaceComponentListener.useDefaultAspectRatio = !graphSpaceComponentListener.useDefaultAspectRatio;
    			 graphSpace.resetupGrapherDisplay();
    			 updateDisplay();
    		 }
    	 }
    	
    	 /**
    	  * Acts only when the requested state differs from the stored one, so a restore that does
    	  * not change the state leaves the display alone. The display is reset only once the
    	  * component listener exists.
    	  */
    	 public void updateActionDisplay(boolean preserveRatio){
    		 if(preserveRatio != (Boolean)getValue("SwingSelectedKey")){
    			 
    			 putValue("SwingSelectedKey", preserveRatio);
    		
		    		if(graphSpaceComponentListener != null){
		    			graphSpaceComponentListener.useDefaultAspectRatio = !preserveRatio;
		    			graphSpace.resetupGrapherDisplay();
		    			updateDisplay();
		    		} 
    		 }
    	 }
    	
    	/**
    	 * The constructor sets the key to false, so the cast never sees a null value.
    	 */
    	public boolean isSelected(){
    		return (Boolean)getValue("SwingSelectedKey");
    	}
    }

    /**
     * Runs the grapher's window settings dialog, then re-reads the grid and axes flags, because
     * the dialog can change them without going through the toggle actions; both command texts are
     * corrected to match.
     */
    private class WindowSettingWrapperAction extends PluginBaseAbstracAction {
    	private static final long serialVersionUID = 1L;
    	
    	public WindowSettingWrapperAction(){
    		super("edit.window.settings");
    		putValue("Category", "app.panel.review.contextMenu.category.graphTools");
    	}
    	
    	public void actionPerformed(ActionEvent e) {
    		String gridText = "cartesian.graph.grid.on";
        	String axesText = "cartesian.graph.toggle.axes.on";
    		
    		
    		graphSpace.getGrapherActions().getEditWindowSettingsAction().actionPerformed(e);    		
    		WindowSettings ws = graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();

    		

			if (ws.isGridOn()){
				gridText = "cartesian.graph.grid.off";
			}
			gridOnOffAction.updateActionText(gridText);
			if(ws.isAxesOn()){
				axesText = "cartesian.graph.toggle.axes.off";
			}
			toggleAxesAction.updateActionText(axesText);
			if(graphSpaceComponentListener != null)graphSpaceComponentListener.refreshImage();
    	}
    }
     
    /**
     * Deletes the selected teacher contributions through the model, skipping any selected id that
     * is not a teacher contribution. It then disables itself until the next selection change
     * re-enables it.
     */
    private class DeleteSelectedTeacherDataAction extends PluginBaseAbstracAction{
    	private static final long serialVersionUID = 1L;

    	public DeleteSelectedTeacherDataAction(){
    		super("graph.delete.selected.teacher.data");
    		putValue("Category", "app.panel.review.contextMenu.category.graphTools");
    		
            putValue("BuddyAction",
					"action.review.delete");
  
    	}

    	public void actionPerformed(ActionEvent e) {
    		Set<IContributionId> selectedIds = activityModel.getSelectedContributionIds();
    		Set<ITeacherContribution> teacherContribs = new HashSet<ITeacherContribution>();
    		for(IContributionId id: selectedIds){
    			IContribution contrib = getTeacherContributions().get(id);
    			if(contrib != null && contrib instanceof ITeacherContribution){
    				teacherContribs.add((ITeacherContribution) contrib);
    			}
    		}
    		
    		// Only the model is asked to remove them; the graph items are removed in
    		// contributionRemoved if the model reports the removal.
    		activityModel.removeTeacherContributions(teacherContribs);
    		this.setEnabled(false);
    	}


    }

}
