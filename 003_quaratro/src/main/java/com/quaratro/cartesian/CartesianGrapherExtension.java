/*
 * Shows student and teacher contributions on a Cartesian grapher and keeps the grapher and the
 * activity model in step. init must run first: it reads the contribution formats, builds the
 * panel, graph space and list model, and then replays every existing contribution through
 * contributionReceived. Each incoming contribution becomes a UserPoint, a UserEquation or a set of
 * list tuples on the GraphSpace. Its id is stored in one of several maps, and selection, hiding,
 * correctness and deletion later look the drawn data up there. Selection moves both ways between
 * the model and the grapher, with a flag that stops the echo. Window, toggle and plot settings are
 * read from and written back to a CartesianGraphViewSettings object.
 */
package com.quaratro.cartesian;

import com.quaratro.GraphToolsSeparatorLineNonAction;
import com.quaratro.JTIMenuItem;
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
import com.ti.eps.calc.java.math.DoubleMathNumber;
import com.ti.eps.calc.java.math.equation.Equation;
import com.ti.eps.calc.nspire.NspireUserEquation;
import com.ti.eps.nav.host.gui.activities.ActivitySpaceConfiguration;
import com.ti.eps.nav.host.gui.activities.CursorConfiguration;
import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.IGrapherContextActionProvider;
import com.ti.eps.nav.host.gui.activities.PlotConfiguration;
import com.ti.eps.nav.host.gui.activities.PlotOption;
import com.ti.eps.nav.host.gui.activities.TupleGroup;
import com.ti.eps.nav.host.gui.activities.UserData;
import com.ti.eps.nav.host.gui.activities.UserEquation;
import com.ti.eps.nav.host.gui.activities.UserPoint;
import com.ti.eps.nav.host.gui.activities.UserTuple;
import com.ti.eps.nav.host.gui.activities.WindowSettings;
import com.ti.eps.nav.host.gui.activities.WindowSettingsException;
import com.ti.eps.nav.host.gui.activities.customComponent.CustomComponentObject;
import com.ti.eps.nav.host.gui.activities.customComponent.LinearLeastSquaresRegression;
import com.ti.eps.nav.host.gui.activities.customComponent.RegressionDisplayer;
import com.ti.eps.nav.host.gui.activities.grapher.Grapher;
import com.ti.eps.nav.host.gui.activities.grapher.actions.GrapherActions;
import com.ti.eps.nav.host.gui.activities.grapher.actions.ZoomShiftGraphAction;
import com.ti.eps.nav.host.gui.selection.Selection;
import com.ti.eps.nav.host.gui.selection.SelectionEvent;
import com.ti.eps.nav.host.gui.selection.SelectionListener;
import com.ti.eps.nav.host.gui.selection.UserDataSelection;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Acts as the activity view, a listener for graph selection changes, a listener for class
 * configuration changes, and the source of the grapher's context menu, all over one shared set of
 * maps and actions.
 */
public class CartesianGrapherExtension implements IActivityExtension, SelectionListener, IClassConfigListener, IGrapherContextActionProvider
{
   //==========================================================================        
   private static final Logger LOGGER = Logger.getLogger(CartesianGrapherExtension.class.getName());

   /**
    * Positions of the X and Y expressions in the two-element arrays that ParseTools returns, and
    * of the matching evaluated doubles.
    */
   private static final int POINT_INDEX_X = 0;
   private static final int POINT_INDEX_Y = 1;

   
   /**
    * Set in init. Every action reads the current selection, the hidden ids and the correctness
    * state from this model rather than caching them.
    */
   private IActivityModel activityModel;
   /**
    * Stays null until setDataViewSettings is called. Every reader casts it to
    * CartesianGraphViewSettings, so only that type may be stored here. It must be set before init
    * for saved settings to be applied.
    */
   private IDataViewSettings dataViewSettings = null;
   
   /**
    * The panel holds graphSpace in its BorderLayout centre. Both are replaced whenever setupPanel
    * runs.
    */
   private JPanel graphSpacePanel;
   private GraphSpace graphSpace;
   /**
    * Created in setupPanel. Its refreshImage is the redraw step that updateDisplay and the zoom
    * actions use.
    */
   private GraphSpaceComponentListener graphSpaceComponentListener;

   /**
    * Turns an equation contribution value into evaluable text of the form lhs=rhs. Only the text
    * after the first '=' is kept.
    */
   private final IActivityTypeConverter equationConverter = NspireJDK.getActivityTypeConverter("equation");
   
   /**
    * Holds every point and list row. Its columns are X, Y and the list columns "1" to "5", so plot
    * options name these columns and each point is given all seven coordinates.
    */
   private TupleGroup allDataTupleGroup;
   
   /**
    * Makes the first updateDisplay call go through invokeLater even on the event thread. Later
    * calls may redraw at once.
    */
   private boolean firstRefresh = true;
   /**
    * Points and equations built from the model's correct answers, all owned by the correctUser
    * pseudo participant. The list is dropped from the graph and rebuilt in
    * updateNonUserCorrectData.
    */
   private final Vector<UserData> correctUserData = new Vector<UserData>();   
   private final TestParticipant correctUser = new TestParticipant(ProcessStrings.getString("correct.answer.username"));
   
   /**
    * Each distinct participant whose point or equation contribution has arrived is added once.
    */
   private final Vector<IParticipant> participants = new Vector<IParticipant>();
   /**
    * Student equation and point contributions keyed by contribution id, mapped to the UserData
    * drawn for them. getTablePicker routes each format index to one of these two tables.
    */
   private final Hashtable<IContributionId, UserData> equationsMap = new Hashtable<IContributionId, UserData>();
   private final Hashtable<IContributionId, UserData> pointsMap = new Hashtable<IContributionId, UserData>();
   
   /**
    * Built lazily in getTablePicker. Entry i belongs to contribution format i and is pointsMap,
    * equationsMap, or null for formats that are neither, such as lists.
    */
   private Hashtable<IContributionId, UserData>[] tablePicker = null;
   /**
    * Filled in init. Array position equals the index carried by each contribution id of that
    * format.
    */
   private String [] contribFormatArray;
   private final Vector<String>listNames = new Vector<String>();
   private TupleGroupListSetModelWrapper listDataModel;
   /**
    * Maps a list contribution index to its column. handleListContribution ignores contributions
    * whose index is not a key here.
    */
   private HashMap<Integer,Integer> contribIndexToColumnMap = new HashMap<Integer,Integer>();
   private PlotConfiguration plotConfiguration;
   /**
    * The extra plot options made by harvestPlotConfigurationChanges, kept so they can be switched
    * off before the next harvest.
    */
   private final Vector<PlotOption> cachedPlotOptionList = new Vector<PlotOption>();
   /**
    * teacherContributions and teacherUserData share the same keys. Entries are added and removed
    * together in handleTeacherContribution and removeTeacherContribution.
    */
   private final Hashtable<IContributionId, IContribution> teacherContributions = new Hashtable<IContributionId, IContribution>();
   private final Hashtable<IContributionId, UserData> teacherUserData = new Hashtable<IContributionId, UserData>();
   /**
    * Replaced in init by the prefix found in the equation formats. It is used as the left side of
    * every new UserEquation and when a teacher equation string is assembled.
    */
   private String functionPrefix = "f(x)="; //equations may be written as either y= or f(x)=
   
   /**
    * Defaults for setupPanel when there are no saved settings. GridOnOffAction also updates
    * bGridOn.
    */
   private boolean bGridOn = false;
   private boolean bCoordinatesOn = true;
   // Window Settings Actions


   private final GridOnOffAction gridOnOffAction = new GridOnOffAction();
   private final ToggleAxesAction toggleAxesAction = new ToggleAxesAction();
   private final ToggleRegressionAction toggleRegression = new ToggleRegressionAction();
   private final ChangeListConfigurationAction changeListConfig = new ChangeListConfigurationAction();
   private final WindowSettingWrapperAction windowSettingWrapperAction = new WindowSettingWrapperAction();
   private final PreserveAspectRatioAction preserveAspectRatioAction = new PreserveAspectRatioAction();
   
   /**
    * Only the zoom ids filled in by setupActionMapForGraphSpace and setupActionProperties can back
    * a GraphActionProxy. The proxy constructor reads both maps for its id.
    */
   private enum GRAPHER_ACTION_ID {PAN_EAST, PAN_NORTH, PAN_SOUTH, PAN_WEST, ZOOM_CUSTOM, ZOOM_DEFAULT, ZOOM_DEFAULT_IN, ZOOM_DEFAULT_OUT, ZOOM_DEFAULT_SQUARE, ZOOM_MINUS_BIG, ZOOM_MINUS_LITTLE, ZOOM_PLUS_BIG, ZOOM_PLUS_LITTLE, ZOOM_STAT, ZOOM_QUAD1, ZOOM_TRIG};
   private final HashMap<GRAPHER_ACTION_ID, HashMap<String,Object>> actionProperties = new HashMap<GRAPHER_ACTION_ID, HashMap<String,Object>>();
   private final HashMap<GRAPHER_ACTION_ID, ZoomShiftGraphAction> actionMap = new HashMap<GRAPHER_ACTION_ID, ZoomShiftGraphAction>();
   
   /**
    * Created together on the first call to getDefinedGrapherActionObjects and reused after that,
    * so menu items built at different times share the same action objects.
    */
   private GraphActionProxy zoomDefaultAction;
   private GraphActionProxy zoomPlusLittleAction;
   private GraphActionProxy zoomMinusLittleAction;
   private GraphActionProxy zoomStatOption;
   private GraphActionProxy zoomDefaultSquareAction;
   private GraphActionProxy zoomDefaultOut;
   private GraphActionProxy zoomDefaultIn;
   private GraphActionProxy zoomQuadOne;
   private GraphActionProxy zoomTrig;
   
   
   
   private final AddTeacherEquationAction addTeacherEquation = new AddTeacherEquationAction();
   private final AddTeacherPointAction addTeacherPoint = new AddTeacherPointAction();
   private final ToggleIndividualizing toggleIndividualizing = new ToggleIndividualizing();
   
   // Selection Actions
   
   private final DeleteSelectedTeacherDataAction deleteSelected = new DeleteSelectedTeacherDataAction();
   private final Action markSelectedCorrect = new MarkSelectedCorrectAction();
   private final Action markSelectedIncorrect = new MarkSelectedIncorrectAction();
   /**
    * One class serves both directions. The constructor flag chooses whether it shows hidden
    * contributions or hides visible ones.
    */
   private final HideOrShowSelectedAction hideSelectedAction = new HideOrShowSelectedAction(false);
   private HideOrShowSelectedAction showSelectedAction = new HideOrShowSelectedAction(true);
   
    /**
     * avoid dealing  with chains of selectionChanged events
     */
   private boolean bSelectionComingFromOutside = false;
   /**
    * Set by shutdown. getView then returns the panel without redrawing it or reapplying regression
    * lines.
    */
   private boolean bIsShutingDown = false;
   
    /**
     * fill Grapher class map converting ENUM to ZoomShiftGraphAction
     * @param gs 
     */
    private void setupActionMapForGraphSpace(GraphSpace gs)
    {
        
        // GraphActionProxy copies its grapher action from actionMap in its constructor. This map
        // and actionProperties must therefore be filled, as getActions does first, before any
        // proxy is built.
        GrapherActions ga = gs.getGrapherActions();
        actionMap.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT, ga.getZoomDefault());
        actionMap.put(GRAPHER_ACTION_ID.ZOOM_MINUS_LITTLE, ga.getZoomMinusLittle());
        actionMap.put(GRAPHER_ACTION_ID.ZOOM_PLUS_LITTLE, ga.getZoomPlusLittle());
        actionMap.put(GRAPHER_ACTION_ID.ZOOM_STAT, ga.getZoomStats());
        actionMap.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_SQUARE, ga.getZoomDefaultSquare());
        actionMap.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_IN, ga.getZoomDefaultIn());
        actionMap.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_OUT, ga.getZoomDefaultOut());
        actionMap.put(GRAPHER_ACTION_ID.ZOOM_QUAD1, ga.getZoomQuadrantOne());
        actionMap.put(GRAPHER_ACTION_ID.ZOOM_TRIG, ga.getZoomTrig());
    }
    /**
     *  store display texts for actions
     */
    private void setupActionProperties() 
    {
        // Every entry holds a localized display name under Action.NAME and the same graph-tools
        // Category key. A proxy copies these pairs as action values when it is constructed, so
        // refilling the map later does not change proxies that already exist.
        HashMap<String,Object> def = new HashMap<String,Object>();

            def.put(Action.NAME, ProcessStrings.getString("graph.zoom.standard"));
            def.put("Category", "app.panel.review.contextMenu.category.graphTools");
        actionProperties.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT, def);
        HashMap<String,Object> plus_little = new HashMap<String,Object>();
            plus_little.put(Action.NAME, ProcessStrings.getString("graph.zoom.plus.little"));
            plus_little.put("Category", "app.panel.review.contextMenu.category.graphTools");
        actionProperties.put(GRAPHER_ACTION_ID.ZOOM_PLUS_LITTLE, plus_little);
        HashMap<String,Object> minus_little = new HashMap<String,Object>();
            minus_little.put(Action.NAME, ProcessStrings.getString("graph.zoom.minus.little"));
            minus_little.put("Category", "app.panel.review.contextMenu.category.graphTools");
        actionProperties.put(GRAPHER_ACTION_ID.ZOOM_MINUS_LITTLE, minus_little);
        HashMap<String,Object> plus_normal = new HashMap<String,Object>();
            plus_normal.put(Action.NAME, ProcessStrings.getString("graph.zoom.plus.normal"));
            plus_normal.put("Category", "app.panel.review.contextMenu.category.graphTools");
        actionProperties.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_IN, plus_normal);
        HashMap<String,Object> minus_normal = new HashMap<String,Object>();
            minus_normal.put(Action.NAME, ProcessStrings.getString("graph.zoom.minus.normal"));
            minus_normal.put("Category", "app.panel.review.contextMenu.category.graphTools");
        actionProperties.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_OUT, minus_normal);
        HashMap<String,Object> stat = new HashMap<String,Object>();
            stat.put(Action.NAME, ProcessStrings.getString("graph.zoom.stat"));
            stat.put("Category", "app.panel.review.contextMenu.category.graphTools");
        actionProperties.put(GRAPHER_ACTION_ID.ZOOM_STAT, stat);
        HashMap<String,Object> square = new HashMap<String,Object>();
            square.put(Action.NAME, ProcessStrings.getString("graph.zoom.square"));
            square.put("Category", "app.panel.review.contextMenu.category.graphTools");
        actionProperties.put(GRAPHER_ACTION_ID.ZOOM_DEFAULT_SQUARE, square);
        HashMap<String,Object> quad1 = new HashMap<String,Object>();
            quad1.put(Action.NAME, ProcessStrings.getString("graph.zoom.quadone"));
            quad1.put("Category", "app.panel.review.contextMenu.category.graphTools");
        actionProperties.put(GRAPHER_ACTION_ID.ZOOM_QUAD1, quad1);
        HashMap<String,Object> trig = new HashMap<String,Object>();
            trig.put(Action.NAME, ProcessStrings.getString("graph.zoom.trig"));
            trig.put("Category", "app.panel.review.contextMenu.category.graphTools");
        actionProperties.put(GRAPHER_ACTION_ID.ZOOM_TRIG, trig);
    }
    
    /**
     * initialize objects for the actions connected to ENUM Grapher action ID
     * @return 
     */
    private Vector<GraphActionProxy> getDefinedGrapherActionObjects()
    {       
        // The null check on zoomDefaultAction builds all proxies only once, bound to the
        // graphSpace of that moment. A new vector is returned on each call. Its order (in, out,
        // standard, quadrant one, trig, stat, square) is the order of every zoom menu built from
        // it.
        Vector<GraphActionProxy> optionMenuActions = new Vector<GraphActionProxy>();

        if (zoomDefaultAction == null)
        {
            zoomDefaultAction = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_DEFAULT, graphSpace);
            zoomPlusLittleAction = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_PLUS_LITTLE, graphSpace);
            zoomMinusLittleAction = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_MINUS_LITTLE, graphSpace);
            zoomStatOption = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_STAT, graphSpace);
            zoomDefaultSquareAction = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_DEFAULT_SQUARE, graphSpace);
            zoomDefaultIn = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_DEFAULT_IN, graphSpace);
            zoomDefaultOut  = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_DEFAULT_OUT, graphSpace);
            zoomQuadOne = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_QUAD1, graphSpace);
            zoomTrig = new GraphActionProxy(GRAPHER_ACTION_ID.ZOOM_TRIG, graphSpace);
        }
            optionMenuActions.add(zoomDefaultIn);
            optionMenuActions.add(zoomDefaultOut);
            optionMenuActions.add(zoomDefaultAction);
            optionMenuActions.add(zoomQuadOne);
            optionMenuActions.add(zoomTrig);
            optionMenuActions.add(zoomStatOption);
            optionMenuActions.add(zoomDefaultSquareAction);
                    
        return optionMenuActions;
    }
        

   
   /**
    * builds a linear regression component for the given plot option
    * @param po
    * @return regression grapher component
    */
   private CustomComponentObject getRegressionGrapherComponent(PlotOption po)
   {
      // The displayer fits a linear least-squares line in the teacher colour. When po is null no
      // plot option is set, which is the case updateAction uses when no plots are configured. The
      // selector spans the whole tuple group, found by its key.
      RegressionDisplayer regressionDisplay =  new RegressionDisplayer(new LinearLeastSquaresRegression());
      regressionDisplay.setColor(StandardColor.TEACHER.getColor());
      regressionDisplay.setPlotOption(po);
      WholeTupleGroupSelector xyPlot = new WholeTupleGroupSelector(graphSpace, allDataTupleGroup.getKey());
      CustomComponentObject cco = new CustomComponentObject(xyPlot, regressionDisplay);
      cco.setLayer(300);
      return cco;
   }
   
   /**
    * shows the plot configuration dialog and applies any changes
    */
   public void  popPlotConfigDialog()
   {
      // The placeholder entry at position 0 moves list k to position k+1, so an index of 0 from
      // the dialog means that no list was chosen.
      Vector<String> names = new Vector<String>();
      names.add(ProcessStrings.getString("plot.config.choose"));
      
      for(String n: listNames)
      {
         names.add(n);
      }

      // The dialog records its result in PlotConfigurationModel under this activityModel. Nothing
      // is applied unless that model reports a change.
      PlotConfigurationModel.changePlotConfigurationFor(graphSpacePanel, activityModel, names);
      
      if(PlotConfigurationModel.isConfigurationChangedFor(activityModel))
      {
         // Regression components belong to the old plot options, so they are removed and the
         // toggle is reset before the new plots are harvested.
         if(toggleRegression.getShowing())
         {
            // clear the regression components and reset the regression button text
            graphSpace.getActivityData().getCustomComponents().clear();
            toggleRegression.putValue(Action.NAME, ProcessStrings.getString("cartesian.graph.show.regression"));
            toggleRegression.setShowing(false);
         }
         if(PlotConfigurationModel.isConfigurationChangedFor(activityModel))
         {
            harvestPlotConfigurationChanges();
            // Clearing the changed flag after the harvest keeps a later dialog run that changes
            // nothing from harvesting again.
            PlotConfigurationModel.setConfigurationChangedFor(activityModel, false);
         }
      }
   }
   
   /**
    * Rebuilds the configured plots from the independent and dependent list indices stored in
    * PlotConfigurationModel. The names list has the same placeholder layout as in
    * popPlotConfigDialog.
    */
   public void harvestPlotConfigurationChanges()
   {
      // update the plotOption objects with the new index values
      Vector<String> names = new Vector<String>();
      names.add(ProcessStrings.getString("plot.config.choose"));
      
      for(String n: listNames)
      {
         names.add(n);
      }
      int [] newIndependentAxisIndexList = PlotConfigurationModel.getIndependentListIndicesFor(activityModel, names);
      int [] newListIndexList = PlotConfigurationModel.getDependentListIndicesFor(activityModel,names);
      // The two arrays are paired by position. If their lengths differ, the current plots stay as
      // they are.
      if(newIndependentAxisIndexList.length != newListIndexList.length)
      {
         // should be a one to one mapping
         return;
      }
         // The previous options are switched off before the list is cleared, so option objects
         // still held by the plot configuration do not stay drawn.
         for(PlotOption po : cachedPlotOptionList)
         {
            po.setOn(false);
         }
                  // harvest indexes
         clearPlotsConfiguration();
         int plotOffset = PlotConfigurationModel.PLOT_SHIFT; //plot 1 is the default X/Y plot
         // A pair gives a plot only when both indices are above 0, and the plot number is
         // PLOT_SHIFT + i. For example, independent [1,0,2] and dependent [3,2,1] give plots at
         // PLOT_SHIFT+0 (columns "1","3") and PLOT_SHIFT+2 (columns "2","1"). Pair 1 is skipped.
         // The index text is used as the column name, matching the tuple group's columns "1" to
         // "5".
         for(int i = 0; i < newIndependentAxisIndexList.length; i++)
         {
            Integer independentListIndex = newIndependentAxisIndexList[i];
            Integer dependentListIndex = newListIndexList[i];
            if(independentListIndex > 0 && dependentListIndex > 0)
            {
               PlotOption po = plotConfiguration.setPlotOption(plotOffset + i, independentListIndex.toString(), dependentListIndex.toString());
               po.setOn(true);
               cachedPlotOptionList.add(po);
            }
         }
      plotConfiguration.setConfiguredPlots(cachedPlotOptionList);
   }
   /**
    * Clearing the custom components also removes any regression lines, which belong to the plots
    * being discarded.
    */
   private void clearPlotsConfiguration()
   {
      cachedPlotOptionList.clear();
      plotConfiguration.setConfiguredPlots(new Vector<PlotOption>());
      graphSpace.getActivityData().getCustomComponents().clear();
   }

    /**
     * enables the correctness actions according to
     * activityModel.canAddCorrect(selectedIds), and canRemoveCorrect(selectedIds);
     * 
     * @param selectedContributionIds
     */
    protected void updateCorrectnessActionStates(Set<IContributionId> selectedContributionIds)
    {
        markSelectedCorrect.setEnabled(activityModel.canAddCorrect(selectedContributionIds));
        markSelectedIncorrect.setEnabled(activityModel.canRemoveCorrect(selectedContributionIds));
    }
    /**
     * enables hide/show according to whether the selection holds
     * visible and/or hidden elements
     * 
     * @param selectedContributionIds
     */
    protected void updateHideShowActionStates(Set<IContributionId> selectedContributionIds)
    {
         // The loop stops once both kinds have been seen. An empty selection disables both
         // actions, and a selection that is all hidden enables only show.
         Set<IContributionId> hiddenContributionIds = activityModel.getHiddenContributionIds();
         boolean hiddenPresent = false;
         boolean visiblePresent = false;
         for(IContributionId id : selectedContributionIds)
         {
             if(hiddenContributionIds.contains(id))
             {
                 hiddenPresent = true;
             }
             else
             {
                 visiblePresent = true;
             }
             if(visiblePresent && hiddenPresent) break;
         }
         hideSelectedAction.setEnabled(visiblePresent);
         showSelectedAction.setEnabled(hiddenPresent);
    }
    /**
     * Fills the zoom maps before the zoom proxies can be built, then returns the tool actions in
     * menu order, split into groups by separator entries. The hide, show, correctness and delete
     * actions are the shared instances whose enabled state the selection handlers keep up to date.
     */
    public List <Action> getActions ()
  {
      setupActionMapForGraphSpace(graphSpace);
      setupActionProperties();
      List<Action> actions = new ArrayList<Action>();
      actions.add(gridOnOffAction);
      actions.add(toggleAxesAction);
      actions.add(new GraphToolsSeparatorLineNonAction());
      actions.add(windowSettingWrapperAction);
      
      // zoom actions
      actions.addAll(getDefinedGrapherActionObjects());
            
      actions.add(new GraphToolsSeparatorLineNonAction());

      actions.add(preserveAspectRatioAction);
      
      // regression lines
      actions.add(new GraphToolsSeparatorLineNonAction());
      actions.add(toggleRegression);

      actions.add(new GraphToolsSeparatorLineNonAction());

      actions.add(addTeacherPoint);
      actions.add(addTeacherEquation);
      actions.add(changeListConfig);
      
      actions.add(new GraphToolsSeparatorLineNonAction());
      
      actions.add(toggleIndividualizing);
            
      actions.add(new GraphToolsSeparatorLineNonAction());
      actions.add(deleteSelected);
      actions.add(showSelectedAction);
      actions.add(hideSelectedAction);
      actions.add(markSelectedCorrect);
      actions.add(markSelectedIncorrect);
      return actions;
   }
   /**
    * A flat list for the grapher's context actions. It shares the same action instances, so
    * enabled states match the menus.
    */
   public java.util.List <Action> getContextActions (Grapher grapher)
   {
      java.util.List <Action> contextActions = new ArrayList<Action>();
      contextActions.add(showSelectedAction);
      contextActions.add(hideSelectedAction);
      contextActions.add(markSelectedCorrect);
      contextActions.add(markSelectedIncorrect);
      contextActions.add(changeListConfig);
      contextActions.add(windowSettingWrapperAction);
      // zoom actions for the contextMenu
      contextActions.addAll(getDefinedGrapherActionObjects());
      
      return contextActions;
   }
   // this differs from the getContextActions list because it is ordered
   // and can be configured for different whitespace handling as the need
   // arises
   public JPopupMenu getContextMenu(Grapher grapher)
   {
      // Builds new menu items on every call around the shared actions. Enabled state and text
      // therefore follow the actions. The order sets correctness and visibility first, then
      // teacher data, the individualizing check box, and the graph-tools submenu.
      JPopupMenu contextMenu = new JPopupMenu();
      
      // hide/show and correctness items
      JTIMenuItem markCorrectMenu = new JTIMenuItem(markSelectedCorrect);
      markCorrectMenu.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.contextMenu.icon")));

      JTIMenuItem markIncorrectMenu = new JTIMenuItem(markSelectedIncorrect);
      markIncorrectMenu.setIcon(ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon")));
      contextMenu.add( new JTIMenuItem(showSelectedAction) );
      contextMenu.add( new JTIMenuItem(hideSelectedAction) );
      contextMenu.add( markCorrectMenu );
      contextMenu.add( markIncorrectMenu );
       
      
      contextMenu.add(new JSeparator());
      
      contextMenu.add(new JTIMenuItem(addTeacherEquation));
      contextMenu.add(new JTIMenuItem(addTeacherPoint));

 
    contextMenu.add(new JSeparator());
      
    // the individualizing toggle is shown as a check box
      JCheckBoxMenuItem jCheckBoxMenuItem = new JCheckBoxMenuItem(toggleIndividualizing);
      // The check box item takes its component name from the action's UIObjectName value.
      UIUtils.setComponentName(jCheckBoxMenuItem, (String)toggleIndividualizing.getValue("UIObjectName"));
      contextMenu.add(jCheckBoxMenuItem);
      

      
      // graph tools submenu
      
      contextMenu.add( new JSeparator());

      JMenu graphTools = new JMenu(ProcessStrings.getString("graph.tools.submenu.text"));
      graphTools.add(new JTIMenuItem(changeListConfig));
      graphTools.add(new JTIMenuItem(windowSettingWrapperAction));
      
      JMenu zoomTools = new JMenu(ProcessStrings.getString("zoom.submenu.text"));
      // The zoom submenu reuses the proxies made once in getDefinedGrapherActionObjects, so
      // graphSpace must already exist and the zoom maps must be filled.
      for (GraphActionProxy gap : getDefinedGrapherActionObjects())
      {
         zoomTools.add(new JTIMenuItem(gap));
      }
      graphTools.add(zoomTools);
      graphTools.add(new JCheckBoxMenuItem(preserveAspectRatioAction));

      contextMenu.add(graphTools);

      return contextMenu;
   }
     
   /**
    * The order of steps matters. The formats must be loaded before getTablePicker first runs.
    * setupGraphSpace creates allDataTupleGroup, which setupListDataModel wraps. Listeners are
    * registered and resetContributions replays existing contributions only after the graph space
    * and list model are ready.
    */
   public void init(IActivityModel model)
   {
      this.activityModel=model;
      
      contribFormatArray = (String[]) this.activityModel.getContributionFormats().toArray(new String[0]);

      // The last equation format wins, and "f(x)=" is checked before "y=". A format containing
      // both sets "f(x)=". Formats without "equation" leave the prefix unchanged.
      for (String format : contribFormatArray)
      {
          if(format.contains("equation"))
          {
              if(format.contains("f(x)="))
              {
                 functionPrefix =  "f(x)=";
              }
              else if(format.contains("y="))
              {
                  functionPrefix =  "y=";
              }
              
          }
      }
         
      setupPanel();
      setupGraphSpace();
      setupListDataModel();

      // With one list or none, no second list can be plotted, so the configuration action is
      // disabled. With two or more, the plots already stored in the model are harvested.
      if(listNames.size()<= 1)
      {
         changeListConfig.setEnabled(false);
      }
      if(listNames.size() > 1)
      {
         changeListConfig.setEnabled(true);
         harvestPlotConfigurationChanges();
      }
      // With more than two lists, the saved indices are restored and harvested again when settings
      // exist. Otherwise the configuration dialog opens during init. With three lists both
      // harvests run: the first uses the model's current indices and the second the restored ones.
      if(listNames.size() > 2)
      {
         if(dataViewSettings != null)
         {
            PlotConfigurationModel.setDependentListIndicesFor(activityModel, ((CartesianGraphViewSettings)dataViewSettings).getDependentListIndices());
            PlotConfigurationModel.setIndependentListIndicesFor(activityModel,((CartesianGraphViewSettings)dataViewSettings).getIndependentListIndices());
            harvestPlotConfigurationChanges();
         }
         else
         {
            popPlotConfigDialog();
            LOGGER.info("Would open the config dialog NOW");
         }
      }
      this.activityModel.addActivityListener(this);

      
      NspireJDK.addClassConfigListener(this);
      resetContributions();
      graphSpace.getSelectionManager().addSelectionListener(this);
      

   }

   /**
    * Builds the panel if init has not done so. Until shutdown, every call redraws and reapplies
    * the saved regression toggle.
    */
   public JPanel getView()
   {
      if( graphSpacePanel==null ) setupPanel();

      if( !bIsShutingDown )
      {
         updateDisplay();
         if (dataViewSettings != null)
         {
            toggleRegression.updateAction(((CartesianGraphViewSettings)dataViewSettings).isShowBestFitLinesOn());
         }

      }
      return graphSpacePanel;
   }
   
   /**
    * Creates a new JPanel and GraphSpace each time it runs. The window comes from saved view
    * settings first, then from the model's graph window settings, and otherwise from the defaults
    * below.
    */
   private void setupPanel()
   {
      graphSpacePanel = new JPanel();
      graphSpacePanel.setName("paneGraphSpacePanel");
      graphSpacePanel.setLayout(new BorderLayout());
      graphSpacePanel.setOpaque(false);
      
      graphSpace = new GraphSpace(activityModel, this);
      graphSpace.setName( UIUtils.getUIObjectName( "pane", ProcessStrings.getString("cartesian.graph.panel.name")) );
      graphSpace.getGrapher().addMouseWheelListener( new MouseWheelListener()
      {   
         public void mouseWheelMoved(MouseWheelEvent e) 
         {
            // The wheel rotation and event time go to the grapher's own zoom step, and the image
            // is refreshed so the new bounds are drawn.
            graphSpace.getGrapher().updateGapherZoomBasedOnMouseWheelChange(e.getWheelRotation(), e.getWhen());
            // redraw after the zoom change
            if( graphSpaceComponentListener != null )
            {
               graphSpaceComponentListener.refreshImage();
            }
         }
      });
 
      double xMin = -10.0d;
      double xMax = 10.0d;
      double xScl = 1.0d;
      double yMin = -6.72885561;
      double yMax = 6.72885561;
      double yScl = 1.0d;
      String yLabel = "";
      String xLabel = "";
      int graphWidth = 400;
      int graphHeight = 300;
      boolean axesOn = true;
      boolean showingLabels = true;
      boolean aspectRatioOn = false;      
      if (dataViewSettings != null)
      {
         CartesianGraphViewSettings settings = (CartesianGraphViewSettings) dataViewSettings;
         xMin = settings.getXMin();
         xMax = settings.getXMax();
         xScl = settings.getXScale();
         yMin = settings.getYMin();
         yMax = settings.getYMax();
         yScl = settings.getYScale();
         yLabel = settings.getYLabel();
         xLabel = settings.getXLabel();
         bGridOn  = settings.isGridOn();
         bCoordinatesOn = settings.isCoordinatesOn();
         axesOn = settings.isAxesOn();
         // The axes action is given the opposite of the axes state because its text offers the
         // next change. With axes on it receives false and shows the "toggle.axes.off" text.
         toggleAxesAction.updateActionDisplay(!axesOn);
         showingLabels = settings.isAxesLabelOn();
         gridOnOffAction.updateActionDisplay(bGridOn);
         aspectRatioOn = settings.isAspectRatioOn();
      }
      else
      {
         IWindowSettings windowSettings =   activityModel.getGraphWindowSettings();
         
         if(windowSettings != null)
         {
            xMin = windowSettings.getXMin();
            xMax = windowSettings.getXMax();
            xScl = windowSettings.getXScale();
            yMin = windowSettings.getYMin();
            yMax = windowSettings.getYMax();
            yScl = windowSettings.getYScale();
            yLabel = windowSettings.getYLabel();
            // Null labels become empty. Labels are shown only when both are non-empty. For
            // example, an x label "t" with an empty y label turns labels off.
            if( yLabel == null)
            {
               yLabel = "";
            }
            xLabel = windowSettings.getXLabel();
            if( xLabel == null)
            {
               xLabel = "";
            }
            if( xLabel.length() == 0 || yLabel.length() == 0 )
            {
               showingLabels = false;
            }
            else
            {
               showingLabels = true;
            }
         }
      }
      // Made before the window settings are applied and added to the panel afterwards, so size
      // changes can reach the grapher.
      graphSpaceComponentListener = new GraphSpaceComponentListener(activityModel, graphSpace);
      // The setters run in order. If one throws WindowSettingsException, the error is logged and
      // the remaining setters in the block are skipped.
      try
      {
         WindowSettings windowSettings = graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
         windowSettings.setWindowBounds(xMin, xMax, yMin, yMax);
         windowSettings.setXScl(xScl);
         windowSettings.setYScl(yScl);
         windowSettings.setGraphHeight(graphHeight);
         windowSettings.setGraphWidth(graphWidth);
         windowSettings.setYLabel(yLabel);
         windowSettings.setXLabel(xLabel);
         windowSettings.setGridOn(bGridOn);
         windowSettings.setCoordsOn(bCoordinatesOn);
         windowSettings.setAxesOn(axesOn);
         windowSettings.setShowingLabels(showingLabels);
      }
      catch ( WindowSettingsException e )
      {
         LOGGER.log(Level.SEVERE, e.getMessage(), e);
      }
      if( graphSpaceComponentListener != null )
      {
         graphSpacePanel.addComponentListener(graphSpaceComponentListener);
      }
      graphSpacePanel.add(graphSpace,BorderLayout.CENTER);     
      
      // Runs last because updateActionDisplay uses graphSpaceComponentListener and graphSpace,
      // which exist only from this point.
      preserveAspectRatioAction.updateActionDisplay(aspectRatioOn);
   }
   
   /**
    * Called from init and again from every resetContributions. Each call creates a new tuple group
    * and puts a new X/Y plot option at plot 1, which becomes the active plot.
    */
   private void setupGraphSpace()
   {
      CursorConfiguration cc = graphSpace.getActivityData().getActivityConfiguration().getCursorConfiguration();
      // The cursor moves in steps of 0.5 on both axes.
      cc.setCursorXStepSize(0.5d);
      cc.setCursorYStepSize(0.5d);

      allDataTupleGroup = new TupleGroup("POINTS", new String[]{"X", "Y", "1", "2", "3", "4", "5"});
      // The key "PointActivityData" is used when the tuple group was created without one, because
      // regression selectors look the group up by its key.
      if (allDataTupleGroup.getKey() == null)
      {
         allDataTupleGroup.setKey("PointActivityData");
      }
      plotConfiguration = graphSpace.getActivityData().getPlotConfiguration();

      plotConfiguration.setActiveTupleGroup(allDataTupleGroup);
      
      PlotOption po = plotConfiguration.setPlotOption(1, "X", "Y");
      po.setOn(true);
      plotConfiguration.setActivePlotOption(po);

      // switch for individualizing responses
      ActivitySpaceConfiguration config = graphSpace.getActivityData().getActivityConfiguration().getActivitySpaceConfiguration();
      
      // Saved settings decide whether responses are individualized and set the toggle's selected
      // state. Without settings the grapher starts with individualizing off and the toggle is left
      // as it is.
      if ((dataViewSettings != null) )
      {
         config.setStudentIndividualized(((CartesianGraphViewSettings)dataViewSettings).isIndividualizeResponsesOn());
         toggleIndividualizing.updateActionDisplay(((CartesianGraphViewSettings)dataViewSettings).isIndividualizeResponsesOn());
      }
      else
      {
         config.setStudentIndividualized(false);
      }
      // Nothing is selected yet, so delete starts disabled. updateTeacherDeletionActionState
      // enables it later.
      deleteSelected.setEnabled(false);
   }
   /**
    * Only formats starting with "list" or "column" contribute names, in format order. These names
    * fill the plot dialog and label the list model's columns.
    */
   private void  setListNames()
   {
       listNames.clear();
            for (String format : (List<String>)(List)activityModel.getContributionFormats())
            {
               if (format.startsWith("list") ||
                    format.startsWith("column"))
               {
                  listNames.add(ListSetExtension.getNameFromFormat(format));
               }
            }
   }
   /**
    * The column map must exist before the wrapper is built. The wrapper gets one column more than
    * the number of mapped contributions: three mapped list contributions give four columns.
    */
   private void setupListDataModel()
   {
      contribIndexToColumnMap = ListSetExtension.setupColumnIndices(activityModel.getContributionFormats());

      setListNames();
      
      int columnCount = contribIndexToColumnMap.size() + 1;
      listDataModel = new TupleGroupListSetModelWrapper(columnCount, contribIndexToColumnMap, allDataTupleGroup);
      listDataModel.setColumnNames(listNames);
   }
   
   /**
    * Detaches from the model and the class configuration and sets the flag that stops getView from
    * redrawing. The selection listener on graphSpace is left registered.
    */
   public void shutdown()
   {
      if(activityModel != null )
      {
         activityModel.removeActivityListener(this);
      }
      NspireJDK.removeClassConfigListener(this);
      bIsShutingDown = true;
   }
   
   /**
    * Built once from contribFormatArray, so init must have loaded the formats. For example,
    * formats starting "point", "list", "equation" give [pointsMap, null, equationsMap]. A null
    * entry tells contributionReceived to treat the contribution as list data.
    */
   private Hashtable<IContributionId, UserData>[] getTablePicker()
   {
      if(tablePicker == null)
      {
         tablePicker = new Hashtable[contribFormatArray.length];
         for(int i = 0; i < contribFormatArray.length; i++){
            if(contribFormatArray[i].startsWith("point"))
            {
               tablePicker[i] = pointsMap;   
            }
            else if(contribFormatArray[i].startsWith("equation"))
            {
               tablePicker[i] = equationsMap;   
            }
         }
      }
      return tablePicker;
   }
   /**
    * A failed removal from the grapher is only logged at FINER. Both teacher maps lose the id
    * either way.
    */
   private void removeTeacherContribution(ITeacherContribution contrib)
   {
      UserData data = teacherUserData.get(contrib.getId());
      if (!graphSpace.getActivityData().removeUserData(data) )
      {
         LOGGER.log(Level.FINER, "Error in removing teacher userdata from grapher!");
      }
      getTeacherContributions().remove(contrib.getId());
      teacherUserData.remove(contrib.getId());
   }
   /**
    * Teacher data is kept apart from student maps so that selection and deletion can tell them
    * apart. Null contributions are ignored. An existing id is updated in place. A new equation is
    * recorded only if the grapher accepts it.
    */
   private void handleTeacherContribution(ITeacherContribution c)
   {
         UserTuple ut = null;
         UserEquation ue = null;
         String value = c.getValue();
         if(!isContributionDisplayable(value)){
            return;
         }
       if(value.startsWith("equation")){
           if(teacherUserData.containsKey(c.getId()))
           {
             ue = getUserEquation(c, teacherUserData.get(c.getId()));
           }
           else
           {
              ue = getUserEquation(c, null);
              if(!graphSpace.getActivityData().addEquation(graphSpace, ue)){
                 return;
              }
           }
         if(ue != null)
         {
            ue.setShowing(true);
            teacherUserData.put(c.getId(), ue);
            getTeacherContributions().put(c.getId(), c);         
         }
       }
       else if(value.startsWith("point")){
          if(teacherUserData.containsKey(c.getId()))
          {
             ut = getUserPoint( c, teacherUserData.get( c.getId()));
          }
          else
          {
             ut = getUserPoint(c, null );
             if(ut != null)
             {
                ((UserPoint)ut).setPointType(1);
                graphSpace.getActivityData().addUserTuple(ut);
             }
          }
          if(ut != null)

        {
            teacherUserData.put(c.getId(), ut);
            getTeacherContributions().put(c.getId(), c);         
         }
      }
      updateDisplay();

   }
   /**
    * Rebuilds one participant's list rows whenever any of their list contributions changes. It
    * removes every tuple of that participant that is not a UserPoint, so point contributions stay,
    * then lets the list model take the new contribution and adds back all of that participant's
    * tuples.
    */
   private void handleListContribution(IContribution c)
   {                           
      if (contribIndexToColumnMap.containsKey(c.getId().getIndex()))
      {
         List<UserTuple> tuples = graphSpace.getActivityData().getUserTuples(allDataTupleGroup, false);
         if (tuples != null)
         {
            Vector<UserTuple> remove = new Vector<UserTuple>();

            for(UserTuple ut : tuples)

            {
               if(ut.getUser().equals(c.getParticipant()) &&
                  !(ut instanceof UserPoint) )
               {
                  remove.add(ut);
               }
            }

            for(UserTuple rut : remove)
            {
                graphSpace.getActivityData().removeUserData(rut);
            }
         }
         listDataModel.handleContribution(c);
         
         UserTuple[] addThese = listDataModel.getUserTuplesFor(c.getParticipant());
         // Rows get type 0 while the contribution's working status is true and type 1 when it is
         // false, matching the point types set in contributionReceived.
         int tupleColor = 0;
         
         if(c.getWorkingStatus() == false)
         {
            tupleColor = 1;
         }
         
         for(UserTuple ut : addThese)
         {
             ut.setType(tupleColor);
             graphSpace.getActivityData().addUserTuple(ut);
         }
      }
   }
   // returns the given UserPoint updated with the contribution's coordinates,
   // or a new UserPoint when no data is given and both coordinates evaluate;
   // null otherwise
   private UserPoint getUserPoint(IContribution c, UserData data)
   {
      // ParseTools is expected to return two expressions, X then Y. Both are evaluated first, and
      // a NaN marks an expression that did not evaluate.
      UserPoint up = null;
      HashMap <String,String>strExpressMap = new HashMap<String, String>();
      
      String [] textExpression = ParseTools.getCoordinateExpressionsFromContribution(c); // <''X' expression', ''Y' expression'>
      double [] doubleCoords = new double []{ParseTools.evaluateString(textExpression[POINT_INDEX_X]),                                             
                                             ParseTools.evaluateString(textExpression[POINT_INDEX_Y])
                                            };
      // replacing data
      if(data != null)
      {         
         // An existing point takes the new coordinates even if one is NaN. Its string map keeps
         // the expression texts so the grapher can label the point with them. If data is not a
         // UserPoint, null is returned.
         if(data instanceof UserPoint)
         {
            up = (UserPoint)data;
            up.setCoords(doubleCoords[0],doubleCoords[1]);
           
            HashMap < String, String > sm = up.getStringMap();

            sm.put("X", textExpression[POINT_INDEX_X]);
            sm.put("Y", textExpression[POINT_INDEX_Y]);
         }
      }
      
      // new point only if both coordinates evaluate
      else if(!Double.isNaN(doubleCoords[0]) && !Double.isNaN(doubleCoords[1]))
      {               
         UserTuple.Coordinate coords[] = getUserTuplePointCoords(doubleCoords[0], doubleCoords[1]);

         up = new UserPoint(c.getParticipant(), allDataTupleGroup, 1, coords);

         strExpressMap.put("X",textExpression[POINT_INDEX_X]);
         strExpressMap.put("Y",textExpression[POINT_INDEX_Y]);
         up.setStringMap(strExpressMap);
      }
                                              
      return up;      
   }
   /**
    * X and Y carry the values. The five list columns are NaN so the point has every column of
    * allDataTupleGroup without plotting in list plots.
    */
   private  UserTuple.Coordinate[] getUserTuplePointCoords(double x, double y)
   {
      UserTuple.Coordinate coords[] = {new UserTuple.Coordinate("X", new DoubleMathNumber(x)),
                                       new UserTuple.Coordinate("Y", new DoubleMathNumber(y)),
                                       new UserTuple.Coordinate("1", new DoubleMathNumber(Double.NaN)),
                                       new UserTuple.Coordinate("2", new DoubleMathNumber(Double.NaN)),
                                       new UserTuple.Coordinate("3", new DoubleMathNumber(Double.NaN)),
                                       new UserTuple.Coordinate("4", new DoubleMathNumber(Double.NaN)),
                                       new UserTuple.Coordinate("5", new DoubleMathNumber(Double.NaN))
                                      };
      return coords;
   }
   /**
    * Returns the given equation with a new target, a new equation when data is null, or null. For
    * a new equation it returns null when the conversion fails, gives "Invalid" text, or has
    * nothing after '='. An existing equation with such text is kept but pointed at an "Invalid"
    * equation.
    */
   private UserEquation getUserEquation(IContribution c,  UserData data)
   {
         String rightHandSide = "";
         String baseEquationString = null;
         UserEquation ue = null;
         try
         {
            baseEquationString = equationConverter.contributionToEvaluableText(activityModel, c.getValue());
         }
         catch ( IActivityTypeConverter.InvalidContributionException e )
         {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
         }
         if (baseEquationString != null && !baseEquationString.contains("Invalid"))
         {
            // Only the right side is kept, because the left side is replaced by functionPrefix.
            // For "y=2x+1" the right side is "2x+1". Text without '=' gives index -1, so the whole
            // string is kept. Text ending in '=' fails the length check and gives no right side.
            int index = baseEquationString.indexOf('=');
            if (baseEquationString.length() > index+1)
            {
               rightHandSide = baseEquationString . substring (index + 1);
               if(data == null)
               {
                  // new equation using the activity's function prefix
                  ue = new UserEquation(c.getParticipant(), functionPrefix , new NspireUserEquation(rightHandSide));
               }
               // equation was changed
               else if(data instanceof UserEquation)
               {
                  ue = (UserEquation)data;
                  ue.setTargetEquation(new NspireUserEquation(rightHandSide));
               }
               
               // The correctness flag is copied from the model each time, so an edited equation
               // shows the model's current verdict.
               if(activityModel.isCorrect(c.getId()))
               {
                  ue.setCorrect(true);
               }
               else
               {
                  ue.setCorrect(false);
               }

            }
         }
         else if(data != null)
         {
            ue = (UserEquation) data;
            ue.setTargetEquation(new Equation("Invalid"));
         }
         return ue;
   }
   /**
    * The single entry point for new and changed contributions, used both by the model and by
    * resetContributions. Teacher contributions go to their own handler. Student contributions are
    * routed by their format index through getTablePicker.
    */
   public void contributionReceived(IContribution c)
   {
      String value;
      int tableIndex;
      Hashtable<IContributionId, UserData> table;
      
      if(c instanceof ITeacherContribution)
      {
         handleTeacherContribution((ITeacherContribution)c);
         return;
      }
      value = c.getValue();
      tableIndex = c.getId().getIndex();
      // An index past the known formats cannot be routed, so the contribution is dropped without a
      // redraw.
      if(tableIndex > getTablePicker().length -1)
      {
         return;
      }
      
      table = getTablePicker()[tableIndex] ;
      if(table == null)
      {
         handleListContribution(c);
         updateDisplay();
         return;
      }
      if(!participants.contains(c.getParticipant()))
      {
         participants.add(c.getParticipant());
      }
      if(value.startsWith("equation"))
      {
         UserEquation ue = null;
         // A known id is updated even if its new value is a null contribution. A new id is added
         // only when displayable, and it enters the table only if the grapher accepted it, so
         // failed adds can be retried on the next update.
         if(table.containsKey(c.getId())){
            ue = getUserEquation(c, table.get(c.getId()));  
         }
         else if(isContributionDisplayable(value)){
            ue = getUserEquation(c, null);
            if(graphSpace.getActivityData().addEquation(graphSpace, ue))
            {
               table.put(c.getId(), ue);
               
            }
            else
            {
               LOGGER.info("adding equation for " + c.getParticipant() + " didn't work");
            }
         }
         if(ue != null)
         {
               if(activityModel.isCorrect(c.getId()))
               {
                  ue.setCorrect(true);
               }
               else
               {
                  ue.setCorrect(false);
               }
         }
      }
      else if(value.startsWith("point"))
      {
         UserPoint up = null;
         if(table.containsKey(c.getId())){
            up = getUserPoint( c, table.get(c.getId()) );   
         }
         else if(isContributionDisplayable(value)){
            up = getUserPoint(c, null);
            if(up != null)
            {
               graphSpace.getActivityData().addUserTuple(up);
               table.put(c.getId(), up);   
            }
         }

         if(up != null)

         {
            // Type 1 marks a contribution whose working status is false, and type 0 one whose
            // status is true. Correctness is reapplied on every update.
            if(c.getWorkingStatus() == false)
            {
               up.setPointType(1);
            }
            else
            {
               up.setPointType(0);
            }
            if(activityModel.isCorrect(c.getId()))
            {
               up.setCorrect(true);
            }
            else
            {
               up.setCorrect(false);
            }
            
         }
      }
      else
      {
         LOGGER.log(Level.WARNING, "Did not find my type on update...");
      }
      updateDisplay();
   }
   private boolean isContributionDisplayable(String value)
   {         
      return !NspireJDK.isNullContribution(value);
   }
   private void updateDisplay()
   {
        // The redraw runs on the Swing event thread. The first call is always queued. Later calls
        // run at once when already on that thread and are queued otherwise.
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                if (graphSpaceComponentListener != null)
                {
                    graphSpaceComponentListener.refreshImage();
                }
            }
        };
        if( firstRefresh)
        {
            SwingUtilities.invokeLater( runnable );
            firstRefresh = false;
        }
        else if( SwingUtilities.isEventDispatchThread() )
        {
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeLater( runnable );
        }
   }
   // shows or hides the user data of the given contributions
   public void dsetContributionIdsShowing(Set<IContributionId> set, boolean show)
   {
      // Ids with no drawn data, such as list contributions, are skipped. The grapher is asked to
      // change visibility only when at least one match was found, but the display is refreshed in
      // every case.
      List<UserData> showingUserData = new ArrayList<UserData>();
      for (IContributionId id : set)
      {
         UserData userData = getUserData(id);
         if( userData != null)
         {
            showingUserData.add(userData);            
         }
      }
      if( !showingUserData.isEmpty() )
      {
         graphSpace.getActivityData().show(showingUserData, show);
      }
      updateDisplay();
   }
   public void contributionIdHidden(IContributionId c)
   {
      // Hides only the data drawn for this id. Ids without drawn data do nothing and cause no
      // redraw.
      LOGGER.info("hide-contrib called, for -- " + c.getParticipant().getDisplayID() + " contribution # " + c.getIndex());
      UserData userData = getUserData(c);
      if( null != userData )
      {
         List<UserData> showingUserData = new ArrayList<UserData>();
         showingUserData.add(userData);
         graphSpace.getActivityData().show(showingUserData, false );
         updateDisplay();
      }
   }
   public void contributionIdShown(IContributionId c)
   {
      // The mirror of contributionIdHidden. Ids without drawn data do nothing.
      LOGGER.info("show-contrib called, for -- " + c.getParticipant().getDisplayID() + " contribution # " + c.getIndex());
      UserData userData = getUserData(c);
      if( null != userData )
      {
         List<UserData> showingUserData = new ArrayList<UserData>();
         showingUserData.add(userData);
         graphSpace.getActivityData().show(showingUserData, true );
         updateDisplay();
      }
   }
   /**
    * Teacher data is checked first because teacher ids are not routed through tablePicker. A null
    * id or a list format gives null. The id's index must be within the format count, since it is
    * used to index tablePicker directly.
    */
   public UserData getUserData(IContributionId c)
   {
      UserData data = null;
      if(c == null)
      {
         return data;
      }
      if(teacherUserData.containsKey(c))
      {
         return teacherUserData.get(c);
      }
      Hashtable<IContributionId, UserData>table = getTablePicker()[c.getIndex()];
      
      if(table == null)
      {
         return data;
      }
      
      if(table.containsKey(c))
      {
         data = table.get(c);
      }
      return data;
   }
   /**
    * Shows the given ids and hides every other student point and equation through the model, which
    * then calls back into the show and hide handlers. Teacher data is in neither map and is left
    * as it is. For example, points {a,b}, equations {c} and a selection {b} show b and hide a and
    * c.
    */
   private void hideAllBut(Set<IContributionId> contributionIds)
   {
      // show the given contributions
      for(IContributionId id : contributionIds)
      {
         activityModel.showContributionId(id);
      }
      
      // collect all other points and equations
      Set<IContributionId> opposites = new HashSet<IContributionId>();
      Set<IContributionId> pointIds = pointsMap.keySet();
      Set<IContributionId> equationIds = equationsMap.keySet();
      opposites.addAll(pointIds);
      opposites.addAll(equationIds);
      
      opposites.removeAll(contributionIds);
      
      // hide the rest
      for(IContributionId id : opposites)
      {
         activityModel.hideContributionId(id);
      }
   }
   public void announceSelected(Set<IContributionId> c)
   {
      // The model is updated before logging. The per-participant FINE lines are built only when
      // that level is enabled.
      activityModel.setSelectedContributionIds(c);
      if (LOGGER.isLoggable(Level.FINE))
      {
         LOGGER.fine(" about to set selection on the activity model, a set containing " + c.size() + " elements: ");

         for (IContributionId contributionId : c)
         {
            LOGGER.fine("one from: " + contributionId.getParticipant().getDisplayableName());
         }
      }
   }
   /**
    * Clears the grapher and student maps, then replays every model contribution in order, as if
    * each had just arrived. Teacher maps are not cleared here. Hidden state is applied after each
    * replay because contributionReceived always creates data as showing.
    */
   public void resetContributions()
   {      
      graphSpace.getActivityData().clearData();
      setupGraphSpace();
      listDataModel.removeAllRows();
      equationsMap.clear();
      pointsMap.clear();
      
        Set<com.ti.education.nspirejdk.activity.model.IContribution> contribSet = activityModel.getContributions();
        Set<IContributionId> hiddenIds = activityModel.getHiddenContributionIds();
        
            for (Iterator<IContribution> it = contribSet.iterator(); it.hasNext();)
            {
               IContribution c = it.next();
               contributionReceived(c);
               IContributionId id = c.getId();
               
               if (hiddenIds.contains(id))
               {
                   UserData ud = getUserData(id);

                  if(ud != null)
                  {
                     ud.setShowing(false);
                  }
               }
            }
 
      // Selection and the show-correct state are reapplied last, once all the data they refer to
      // exists again.
      selectedContributionsChanged(activityModel.getSelectedContributionIds());
      showingCorrectChanged(NspireJDK.isShowingCorrect());
   }
   /**
    * gets called when the selected contributions change in the activity model
    */
   public void selectedContributionsChanged(Set<IContributionId> selections)
   {
      updateCorrectnessActionStates(selections);
      updateTeacherDeletionActionState(selections);
      updateHideShowActionStates(selections);
      Selection sel = new UserDataSelection(graphSpace);
      for( IContributionId cId   : selections){
         if(equationsMap.containsKey(cId) )
         {
            sel = ((UserDataSelection)sel).add( equationsMap.get(cId));
         }
         else if(pointsMap.containsKey(cId) )
         {
            sel = ((UserDataSelection)sel).add( pointsMap.get(cId));
         }
         else if(teacherUserData.containsKey(cId) )
         {
            sel = ((UserDataSelection)sel).add(teacherUserData.get(cId));
         }
         else
         {
            LOGGER.log(Level.SEVERE, "There was no key for contrib#" + cId.getIndex() + " of " + cId.getParticipant().getDisplayID());
         }
      }
      // The flag is raised around setSelection so the resulting selectionChanged event is dropped
      // rather than sent back to the model. It is lowered afterwards in case no event fired.
      bSelectionComingFromOutside = true;
      graphSpace.getSelectionManager().setSelection(sel);
      graphSpacePanel.repaint();
      bSelectionComingFromOutside = false;
   }
   
   /**
    * Turns a selection made on the grapher into contribution ids and announces them to the model.
    * The model then calls selectedContributionsChanged, which sets the outside flag before pushing
    * the same selection back.
    */
   public void selectionChanged(SelectionEvent event)
   {
      if ( bSelectionComingFromOutside )
      {
         bSelectionComingFromOutside = false;
         return;
      }
      
      Selection sel = event.getSelection();
      Set<IContributionId> choices = new HashSet<IContributionId>();
      HashSet<UserPoint> userPoints = new HashSet<UserPoint>();
      HashSet<UserEquation> userEquations = new HashSet<UserEquation>();
      
      // scanning through the Selection data and dispose into one of the two buckets for comparison
      // and list the corresponding contribution ID
      if ( sel != null && sel instanceof UserDataSelection)
      {
            UserData[] userData = ((UserDataSelection)sel).getUserData();
            if ( userData != null )
            {
               for ( UserData ud : userData)
               {
                  if (ud instanceof UserPoint)
                  {
                     userPoints.add((UserPoint)ud);
                  }
                  else if (ud instanceof UserEquation)
                  {
                     userEquations.add((UserEquation)ud);
                  }
                  else
                  {
                     LOGGER.log(Level.WARNING, "Can't map " + sel.toString() );
                  }          
               }
            }
            else
            {
               LOGGER.log(Level.WARNING, "User Data array was null");
            }
      }
      else
      {
         LOGGER.log(Level.WARNING, "Not User Data Selection or sel was null");
      }
      
      // Drawn data is matched back to ids by scanning each map. Teacher entries are checked
      // against both points and equations because teacher data can be either kind.
      for(IContributionId thisId : pointsMap.keySet())
      {
         if (userPoints.contains(pointsMap.get(thisId)))
         {
            choices.add(thisId);
         }
      }
      
      for(IContributionId thisId : equationsMap.keySet())
      {
         if (userEquations.contains(equationsMap.get(thisId)))
         {
            choices.add(thisId);
         }
      }
      
      for(IContributionId thisId : teacherUserData.keySet())
      {
         if (userEquations.contains(teacherUserData.get(thisId)))
         {
            choices.add(thisId);
         }
         
         if (userPoints.contains(teacherUserData.get(thisId)))
         {
            choices.add(thisId);
         }
      }
      
      announceSelected(choices);
   }
   /**
    * Teacher contributions are removed from the graph and from both teacher maps. For any other
    * kind the graph is left unchanged and a message is logged.
    */
   public void contributionRemoved(IContribution c)
   {
      // only teacher contributions can be removed
      if(c instanceof ITeacherContribution)
      {
         removeTeacherContribution((ITeacherContribution)c);
         return;
      }
      LOGGER.info("NO IMPLEMENTATION OF CONTRIBUTION REMOVAL EXCEPT FOR TEACHER!!!");
   }
   /**
    * Rebuilds the correct-answer overlay from the model's correct contribution strings. Earlier
    * overlay data is removed first so that answers no longer marked correct disappear.
    */
   private void updateNonUserCorrectData()
   {
      for(UserData ud : correctUserData)
      {
         graphSpace.getActivityData().removeUserData(ud);
      }
      correctUserData.clear();
      List <String> correcteds = (List<String>)(List)(activityModel.getCorrectContributionStrings());
      
      for(String cs : correcteds)
      {
         if(cs.startsWith("point"))
         {
            String[] coordsAsStrings = ParseTools.getCoordinateExpressionsFromContributionValue(cs);
            double[] coords = {ParseTools.evaluateString(coordsAsStrings[POINT_INDEX_X]),
                               ParseTools.evaluateString(coordsAsStrings[POINT_INDEX_Y])
                              };
            // A point is drawn only when both coordinates evaluate. It is marked correct and
            // non-user and keeps its expression texts for labelling.
            if(!(Double.isNaN(coords[POINT_INDEX_X]) || Double.isNaN(coords[POINT_INDEX_Y])))
            {
               UserTuple.Coordinate[] ucoords = getUserTuplePointCoords(coords[POINT_INDEX_X], coords[POINT_INDEX_Y]);
               UserPoint newUserPoint = new UserPoint(correctUser, allDataTupleGroup, 1, ucoords);
               HashMap <String,String>strExpressMap = new HashMap<String, String>();
               strExpressMap.put("X",coordsAsStrings[POINT_INDEX_X]);
               strExpressMap.put("Y",coordsAsStrings[POINT_INDEX_Y]);
               newUserPoint.setStringMap(strExpressMap);
               newUserPoint.setCorrect(true);
               newUserPoint.setNonUserPoint(true);

               if(graphSpace.getActivityData().addUserTuple(newUserPoint))
               {
                  correctUserData.add(newUserPoint);            
               }
            }
         }
         else if(cs.startsWith("equation"))
         {
            String baseEquationString;
            try
            {
               baseEquationString = equationConverter.contributionToEvaluableText(activityModel, cs);
               if(baseEquationString != null)
               {
                  // As in getUserEquation, only the text after '=' is kept, and text without '='
                  // is kept whole. Here text ending in '=' is also kept whole instead of being
                  // skipped.
                  int index = baseEquationString.indexOf('=');
                  if (baseEquationString.length() > index+1)
                  {
                     baseEquationString = baseEquationString . substring (index + 1);
                  }
                  UserEquation userEquation = new UserEquation(correctUser, functionPrefix, new NspireUserEquation(baseEquationString));
                  userEquation.setCorrect(true);
                  // Only data the grapher accepted is tracked, so the next rebuild removes exactly
                  // what was added.
                  if(graphSpace.getActivityData().addEquation(graphSpace, userEquation))
                  {
                     correctUserData.add(userEquation);
                  }
               }
            }
            catch ( IActivityTypeConverter.InvalidContributionException e )
            {
               LOGGER.log(Level.SEVERE, e.getMessage(), e);
            }
         }
      }
   }
   private void showHideNonUserCorrectData(boolean showing)
   {
      for(UserData ud : correctUserData)
      {
         ud.setShowing(showing);
      }
   }

   /**
    * Refreshes the overlay and recomputes the correct flag of every student point and equation
    * from the model. Teacher data is not updated here. The grapher display is rebuilt at the end
    * so the new flags are drawn.
    */
   public void correctnessChanged()
   {
      updateNonUserCorrectData();
      showHideNonUserCorrectData(NspireJDK.isShowingCorrect());
      
      for (IContributionId id : equationsMap.keySet())
      {
         UserData data = equationsMap.get(id);
         if(activityModel.isCorrect(id))
         {
            data.setCorrect(true);
         }
         else
         {
            data.setCorrect(false);
         }
      }
      
      for (IContributionId eqId : pointsMap.keySet())
      {
         UserData ud = pointsMap.get(eqId);
         if(activityModel.isCorrect(eqId))
         {
            ud.setCorrect(true);
         }
         else
         {
            ud.setCorrect(false);
         }
      }  
      graphSpace.resetupGrapherDisplay();
      
   }
   /**
    * Class start, class end and name-format changes need no work in this view.
    */
   public void classEnded()
   {
   }
   public void classStarted()
   {
   }
   public void nameFormatChanged()
   {
   }
   /**
    * The overlay is rebuilt only when correct answers become visible. Hiding them just marks the
    * existing overlay data as not showing.
    */
   public void showingCorrectChanged(boolean showing)
   {
      graphSpace.getActivityData().setShowingCorrect(showing);
      if(showing)
      {
         updateNonUserCorrectData();
      }
      showHideNonUserCorrectData(showing);
      graphSpace.resetupGrapherDisplay();
      updateDisplay();
   }
   
   /**
    * Stored without a redraw. Its values take effect the next time setupPanel, setupGraphSpace,
    * init or getView reads them.
    */
   public void setDataViewSettings(IDataViewSettings settings)
   {
      dataViewSettings = settings;      
   }
   
   /**
    * Creates settings if none were given, then copies the current grapher state into them. The
    * same object held in the field is returned and also kept, so each call overwrites the previous
    * snapshot.
    */
   public IDataViewSettings getDataViewSettings()
   {
      if(dataViewSettings == null)
      {
         dataViewSettings = new CartesianGraphViewSettings();
      }
      
      // copy the current grapher state into the settings
      WindowSettings ws = graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
      CartesianGraphViewSettings s = (CartesianGraphViewSettings)dataViewSettings;
      s.setXMin(ws.getXMin());
      s.setXMax(ws.getXMax());
      s.setYMin(ws.getYMin());
      s.setYMax(ws.getYMax());
      s.setXScale(ws.getXScl());
      s.setYScale(ws.getYScl());
      s.setXLabel(ws.getXLabel());
      s.setYLabel(ws.getYLabel());
      s.setCoordinatesOn(ws.isCoordsOn());
      s.setGridOn(ws.isGridOn());
      s.setAxesOn(ws.isAxesOn());
      s.setAxesLabelOn(ws.isShowingLabels());
      s.setIndividualizeResponsesOn(graphSpace.getActivityData().getActivityConfiguration().getActivitySpaceConfiguration().isStudentIndividualized());
      s.setShowBestFitLinesOn(toggleRegression.getShowing());
      s.setDependentListIndices(PlotConfigurationModel.getDependentListIndicesFor(activityModel, listNames));
      s.setIndependentListIndices(PlotConfigurationModel.getIndependentListIndicesFor(activityModel, listNames));
      s.setAspectRatioOn(preserveAspectRatioAction.isSelected());

      return    dataViewSettings;      
   }
   
   public GraphSpace getGraphSpace()
   {
      return graphSpace;
   }

   public Hashtable<IContributionId, IContribution> getTeacherContributions()
   {
      return teacherContributions;
   }

   
   public TupleGroupListSetModelWrapper getListDataModel()
   {
      return listDataModel;
   }

      
   private class MarkSelectedIncorrectAction extends PluginBaseAbstracAction
   {
      private static final long serialVersionUID = 1L;

      public MarkSelectedIncorrectAction()
      {
          super("table.mark.selected.incorrect");
          putValue("BuddyAction","action.review.markIncorrect");
      }
      
      public void actionPerformed(ActionEvent e)
      {
         // The selection is read at click time, and the change is made only if the model allows
         // it. Afterwards both correctness actions are re-enabled from the selection as it stands.
         Set<IContributionId> selected = activityModel.getSelectedContributionIds();
         if(activityModel.canRemoveCorrect(selected))
         {
            activityModel.removeCorrect(selected);
         }
         updateCorrectnessActionStates(activityModel.getSelectedContributionIds());
      }
   }

   private class MarkSelectedCorrectAction extends PluginBaseAbstracAction
   {
      private static final long serialVersionUID = 1L;

      public MarkSelectedCorrectAction()
      {
          super("table.mark.selected.correct");
          putValue("BuddyAction","action.review.markCorrect");
      }
      
      public void actionPerformed(ActionEvent e)
      {
         // The counterpart of MarkSelectedIncorrectAction: it adds correctness instead of removing
         // it, under the same checks.
         Set<IContributionId> selected = activityModel.getSelectedContributionIds();
         if(activityModel.canAddCorrect(selected))
         {
            activityModel.addCorrect(selected);
         }
         updateCorrectnessActionStates(activityModel.getSelectedContributionIds());
      }
   }
 
   private class HideOrShowSelectedAction extends PluginBaseAbstracAction
   {
      private static final long serialVersionUID = 1L;
      private boolean amashower;
      
      public HideOrShowSelectedAction(boolean amashower)
      {
         this.amashower = amashower;
         
         if(this.amashower)
         {
         updateActionText("show.selected.contributions.action");        
         putValue("BuddyAction","action.review.showSelected");
         }
         else
         {
            updateActionText("hide.selected.contributions.action");
            putValue("BuddyAction","action.review.hideSelected");
         }
      }
      
      /**
       * Only ids whose state would change are sent to the model. For example, with a selection of
       * a (hidden) and b (visible), the show action changes only a and the hide action changes
       * only b.
       */
      public void actionPerformed( ActionEvent e )
      {
         Set<IContributionId> selected = activityModel.getSelectedContributionIds();
         Set<IContributionId> hidden = activityModel.getHiddenContributionIds();
         Set<IContributionId> askedToChange = new HashSet<IContributionId>();
         
         // filter for elements that would change state
         for(IContributionId candidate : selected)
         {
             if(hidden.contains(candidate))
             {
                 if(amashower)
                 {
                     askedToChange.add(candidate);
                 }
             }
             else if(!amashower)
             {
                 askedToChange.add(candidate);
             }
         }
         
         // enact the change state on affected candidates
         for(IContributionId showme : askedToChange)
         {
             if(amashower)
            {
                activityModel.showContributionId(showme);
            }
            else
            {
                activityModel.hideContributionId(showme);
            }
         }
         
         // Both hide and show are re-enabled from the new state, using the selection read at the
         // start.
         updateHideShowActionStates(selected);
      }
   }
   
   private  class DeleteSelectedTeacherDataAction extends PluginBaseAbstracAction
   {  
      private static final long serialVersionUID = 1L;

      public DeleteSelectedTeacherDataAction()
      {
         super( "graph.delete.selected.teacher.data");
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
         putValue("BuddyAction","action.review.delete");
      }

      /**
       * Only selected ids found in the teacher map are removed. Student ids in the selection are
       * ignored. The action then disables itself until the next selection change enables it again.
       */
      public void actionPerformed( ActionEvent e )
      {
         Set<IContributionId> selected = activityModel.getSelectedContributionIds();
         Set<ITeacherContribution> teacherContributions = new HashSet<ITeacherContribution>();
         for( IContributionId cid : selected )
         {
            IContribution c = getTeacherContributions().get(cid);
            if( c != null )
            {
               if( c instanceof ITeacherContribution )
               {
                  teacherContributions.add((ITeacherContribution)c);
               }
            }
         }
         activityModel.removeTeacherContributions(teacherContributions);
         this.setEnabled(false);
      }
   }
   
   /**
    * Enabled as soon as any selected id is teacher data, and disabled for an empty selection or
    * one of student data only.
    */
   protected void updateTeacherDeletionActionState(Set<IContributionId> selectedIds)
   {
      for( IContributionId cid : selectedIds )
      {
         if( getTeacherContributions().containsKey(cid))
         {
            deleteSelected.setEnabled(true);
            return;
         }           
      }
      deleteSelected.setEnabled(false);
   }
   
   private class WindowSettingWrapperAction extends PluginBaseAbstracAction
   {  
      private static final long serialVersionUID = 1L;

      public WindowSettingWrapperAction()
      {
         super( "edit.window.settings" );
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
      }

      /**
       * After the grapher's own window dialog, the grid and axes texts are reset from the
       * resulting window settings. Each text offers the opposite of the current state, so a grid
       * that is on shows the "grid.off" text.
       */
      public void actionPerformed( ActionEvent event )
      {
         String gridText = "cartesian.graph.grid.on";
         String axesText = "cartesian.graph.toggle.axes.on";
         // run the grapher's window settings dialog, then update the
         // grid and axes action texts to the resulting settings
         graphSpace.getGrapherActions().getEditWindowSettingsAction().actionPerformed(event);
         
         WindowSettings ws = graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
         if (ws.isGridOn())
         {
            gridText = "cartesian.graph.grid.off";
         }
         gridOnOffAction.updateActionText(gridText);
         
         if(ws.isAxesOn())
         {
            axesText = "cartesian.graph.toggle.axes.off";
         }
         toggleAxesAction.updateActionText(axesText);
         if( graphSpaceComponentListener != null )
         {
            graphSpaceComponentListener.refreshImage();
         }
      }
   }
   
   private class PreserveAspectRatioAction extends PluginBaseAbstracAction
   {  
      private static final long serialVersionUID = 1L;

      public PreserveAspectRatioAction()
      {
         super( "preserveaspectratioaction" );
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
         this.putValue("Toggle", true);
         this.putValue(Action.SELECTED_KEY,false);
      }

      /**
       * Flips the listener's default-aspect flag and rebuilds the display. Swing keeps
       * SELECTED_KEY in step with the check box.
       */
      public void actionPerformed( ActionEvent event )
      {
         if( graphSpaceComponentListener != null)
         {
            graphSpaceComponentListener.useDefaultAspectRatio = false == graphSpaceComponentListener.useDefaultAspectRatio;
            graphSpace.resetupGrapherDisplay();
            updateDisplay();
         }    
      }
      /**
       * Works only when the value differs from SELECTED_KEY, so repeated calls with the same value
       * do not rebuild the display. Preserving the aspect ratio means the default aspect is not
       * used.
       */
      public void updateActionDisplay(boolean aspectRatio)
      {
          if(aspectRatio != ((Boolean)getValue(SELECTED_KEY)).booleanValue())
          {
             this.putValue(SELECTED_KEY, aspectRatio);
             if( graphSpaceComponentListener != null)
             {
                graphSpaceComponentListener.useDefaultAspectRatio = !aspectRatio;
                graphSpace.resetupGrapherDisplay();
                updateDisplay();
             }
          }
      }
      /**
       * SELECTED_KEY is set to false in the constructor, so the unboxing here does not meet a
       * null.
       */
      public boolean isSelected()
      {
        return ((Boolean)(getValue(SELECTED_KEY))).booleanValue();
      }
   }
   
   public class AddTeacherPointAction extends PluginBaseAbstracAction
   {
      private static final long serialVersionUID = 1L;

      public AddTeacherPointAction()
      {
         super( "add.teacher.point" );
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
      }
      /**
       * The dialog result is read from AddPointDialog after it closes. A null or empty string adds
       * nothing. Otherwise the text goes to the model as a new teacher contribution.
       */
      public void actionPerformed( ActionEvent event )
      {
         AddPointDialog.showDialog(graphSpacePanel, activityModel);
         
         String pointString = AddPointDialog.getPointString();
         
         if(pointString != null && pointString.length() > 0)
         {
            activityModel.addTeacherContribution(pointString);
         }
         updateDisplay();
      }
   }

   public class AddTeacherEquationAction extends PluginBaseAbstracAction
   {
      private static final long serialVersionUID = 1L;

      public AddTeacherEquationAction()
      {
         super( "add.teacher.equation" );
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
      }
      /**
       * The text is wrapped in the same format the equation converter reads. For example, prefix
       * "y=" and text "2x" give "equation(y=2x)". A null or empty string adds nothing, but the
       * display is still rebuilt.
       */
      public void actionPerformed( ActionEvent event )
      {
         AddEquationDialog.showDialog(graphSpacePanel, activityModel);
         
         String eqString = AddEquationDialog.getEquationString();
         
         if(eqString != null && eqString.length() > 0)
         {
            activityModel.addTeacherContribution("equation(" + functionPrefix  + eqString + ")");
         }

         graphSpace.resetupGrapherDisplay();
         updateDisplay();
      }
   }
   public class ChangeListConfigurationAction extends PluginBaseAbstracAction
   {
      private static final long serialVersionUID = 1L;

      public ChangeListConfigurationAction()
      {
         super( "change.list.configuration" );
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
      }
      public void actionPerformed( ActionEvent event )
      {
         popPlotConfigDialog();
      }
   }

   public class ExpressionOrValueLabels extends PluginBaseAbstracAction
   {
      private static final long serialVersionUID = 1L;

      public ExpressionOrValueLabels()
      {
         super( "cartesian.graph.points.values" );
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
      }
      /**
       * The action's name offers the mode that is not active: while expressions are shown it reads
       * as the values text.
       */
      public void actionPerformed( ActionEvent event )
      {
         // switch point labels between expressions and values
         boolean showExpressions = !graphSpace.isShowingCoordsAsExpressions();
         graphSpace.setShowingCoordsAsExpressions(showExpressions);
         if (showExpressions)
         {
            putValue(NAME, ProcessStrings.getString("cartesian.graph.points.values"));
         }
         else
         {
            putValue(NAME, ProcessStrings.getString("cartesian.graph.points.expressions"));
         }
         updateDisplay();
      }
   }

   public class ToggleIndividualizing extends PluginBaseAbstracAction
   {
      private static final long serialVersionUID = 1L;

      public ToggleIndividualizing()
      {
         super( "cartesian.graph.toggle.individualize");
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
         putValue("Toggle", true);
      }
      /**
       * Flips individualizing directly on the grapher's configuration. getDataViewSettings later
       * reads that configuration back. updateActionDisplay only sets the check box state.
       */
      public void actionPerformed( ActionEvent event )
      {
         ActivitySpaceConfiguration config = graphSpace.getActivityData().getActivityConfiguration().getActivitySpaceConfiguration();
         config.setStudentIndividualized(!config.isStudentIndividualized());
         graphSpace.resetupGrapherDisplay();
         updateDisplay();
      }
      protected void updateActionDisplay(boolean showing)
      {
         this.putValue(SELECTED_KEY, showing);
      }
   }

   public class GridOnOffAction extends PluginBaseAbstracAction
   {
      
      private static final long serialVersionUID = 1L;

      public GridOnOffAction()
      {
         super( "cartesian.graph.grid.on" );
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
      }
      /**
       * The current state is read from the window settings rather than the field, so changes made
       * in the window dialog are respected. The field is then updated to the new value.
       */
      public void actionPerformed( ActionEvent event )
      {
         WindowSettings ws = graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
         bGridOn = ws.isGridOn();
         bGridOn = !bGridOn;  
         ws.setGridOn(bGridOn);
         
         updateActionDisplay(bGridOn);
      }
      
      protected void updateActionDisplay(boolean bGridOn)
      {
         if (bGridOn)
         {
            updateActionText("cartesian.graph.grid.off");
         }
         else
         {
            updateActionText("cartesian.graph.grid.on");
         }
      }
   }
   
   public class ToggleAxesAction extends PluginBaseAbstracAction
   {
      
      private static final long serialVersionUID = 1L;

      public ToggleAxesAction()
      {
         super( "cartesian.graph.toggle.axes.off" );
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
      }
      /**
       * Axes and their labels are switched together. The old state is passed for display, so
       * turning axes off (old value true) shows the "toggle.axes.on" text, offering to turn them
       * back on.
       */
      public void actionPerformed( ActionEvent event )
      {
         WindowSettings ws = graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
         boolean bAxesOn = ws.isAxesOn();
         ws.setAxesOn(!bAxesOn);
         ws.setShowingLabels(!bAxesOn);
         updateActionDisplay(bAxesOn);
      }
      
      public void updateActionDisplay(boolean bShowAxes)
      {
         if (bShowAxes)
         {
            updateActionText("cartesian.graph.toggle.axes.on");
         }
         else
         {
            updateActionText("cartesian.graph.toggle.axes.off");
         }
      }
   }
   public class ToggleRegressionAction extends PluginBaseAbstracAction
   {
      
      private static final long serialVersionUID = 1L;
      private boolean showing = false;

      public ToggleRegressionAction()
      {
         super( "cartesian.graph.show.regression" );
         putValue("Category", "app.panel.review.contextMenu.category.graphTools");
      }
      /**
       * Flips the stored state and applies it through updateAction. getView and
       * popPlotConfigDialog set the state without this path.
       */
      public void actionPerformed( ActionEvent event )
      {
         showing = !showing;                  
         updateAction(showing);
      }
      public void setShowing(boolean showing)
      {
         this.showing = showing;
      }
      public boolean getShowing()
      {
         return showing;
      }
      /**
       * Showing adds one regression line for each configured plot, or a single line with no plot
       * option when none are configured. Hiding clears every custom component on the grapher.
       * Repeated calls with true add further components.
       */
      public void updateAction(boolean showing)
      {
         this.showing = showing;                  
         if (showing)
         {
            updateActionText("cartesian.graph.hide.regression");
            java.util.List  <PlotOption> configuredPlots = graphSpace.getActivityData().getPlotConfiguration().getConfiguredPlots();
            if(configuredPlots.size() > 0 )
            {
               for(PlotOption po : configuredPlots)
               {
                  graphSpace.getActivityData().addCustomComponent((getRegressionGrapherComponent(po)));
               }
            }
            else
            {
                graphSpace.getActivityData().addCustomComponent((getRegressionGrapherComponent(null)));
            }
         }
         else
         {
            putValue(NAME, ProcessStrings.getString("cartesian.graph.show.regression"));
            graphSpace.getActivityData().getCustomComponents().clear();         
         }
         graphSpace.repaint();
         updateDisplay();
      }
   }

   public class GraphActionProxy extends PluginBaseAbstracAction        
    {
       private static final long serialVersionUID = 1L; 
       private final GRAPHER_ACTION_ID myId;
       private final GraphSpace myGS;
       private final ZoomShiftGraphAction myGrapherAction;
   
       /**
        * Copies the name and category stored for this id onto the action, and looks up the grapher
        * action that does the work. Both maps must already hold an entry for the id.
        */
       public GraphActionProxy(GRAPHER_ACTION_ID id, final GraphSpace gs)
       {
            super();
            myId = id;
            myGS = gs;
            HashMap <String, Object> hm = actionProperties.get(myId);
            for(Object o : hm.keySet() )
            {
                putValue(o.toString(), hm.get(o));
            }
          myGrapherAction = actionMap.get(myId);
       }
   
       /**
        * The cached image is dropped before the zoom or shift so that the old bounds are not
        * shown, and it is rebuilt afterwards from the new window.
        */
       public void actionPerformed(java.awt.event.ActionEvent e)
       {
           if (graphSpaceComponentListener != null)
           {
               graphSpaceComponentListener.removeImage();
           }
           myGrapherAction.actionPerformed(e);
           if (graphSpaceComponentListener != null)
           {
               graphSpaceComponentListener.refreshImage();
           }           
       }
   }

   public class HideAllButSelectedAction extends PluginBaseAbstracAction
   {
      
     public HideAllButSelectedAction()
      {
         super("graph.hide.all.but.selected");
         putValue("Category", "app.panel.review.contextMenu.category.organize");
      }
      
      /**
       * Reads the model's selection at click time and lets hideAllBut show those ids and hide all
       * other student points and equations.
       */
      public void actionPerformed(ActionEvent e)
      {
         Set<IContributionId> sids = activityModel.getSelectedContributionIds();
         hideAllBut(sids);
      }
   }   
}
