/*
 * Shows the activity's list contributions as a scrollable bar graph, in one of two modes held in
 * BarChartListRoleModel: a single "independent" list whose values are counted, or a category list
 * paired with a frequency list for each participant. init must run first, because it builds the
 * data model and the list names. On its first call, getView builds the panel and registers
 * listeners, then applies the saved settings or opens the role dialog, then replays every
 * contribution. Later contributions and hide or show events update dataModel (and listModel in
 * paired mode), and updateDisplay redraws. The popup menu and actions change the bar order or the
 * list roles; changing the roles rebuilds everything from scratch.
 */
package com.quaratro.listset;

import com.quaratro.PluginBaseAbstracAction;
import com.quaratro.ProcessResources;
import com.quaratro.bargraph.BarGraphViewSettings;
import com.quaratro.bargraph.SeparatedResponsesModel;
import com.ti.education.nspirejdk.IClassConfigListener;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.IActivityExtension;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContribution;
import com.ti.education.nspirejdk.activity.model.IContributionId;
import com.ti.education.nspirejdk.activity.model.IParticipant;
import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One object serves as the activity listener, the class-config listener and the scroll pane's
 * component listener, so every callback below shares the fields that follow.
 */
@SuppressWarnings("serial")
public class ListSetBarGraphExtension implements IActivityExtension, ComponentListener, IClassConfigListener 
{
	IActivityModel activityModel;
	ListSetBarGraphModel dataModel;
	
    private JScrollPane bgScrollPane;
    private ListSetBarGraphPanel barGraphViewPanel;
    private JPanel myView;
    
    /**
     * Holds only the formats that getListNames keeps, in format order; every index from
     * BarChartListRoleModel is an index into this vector.
     */
    private Vector<String> listNames = new Vector<String>(); //list names in activity
    private String catListName = "", freqListName;
    /**
     * freqListName and freqListIndex are null in independent-list mode, so the frequency
     * comparison in contributionReceived can never match there.
     */
    private Integer catListIndex = null, freqListIndex = null;
    /**
     * Built only by the paired branch of setupListConfigs; until that branch runs it stays null,
     * hence the null checks in the hide and show handlers.
     */
    private ActivePairedListModel listModel=null;

    
    /**
     * Each action carries a SeparatedResponsesModel.Category code that it passes to the panel;
     * by-count starts out selected.
     */
    private ChangeBarOrderingPrinciple 
    	orderByValueAction         = new ChangeBarOrderingPrinciple("listset.bars.order.by.value", SeparatedResponsesModel.Category.BY_VALUE),
    	orderAlphabeticallyAction  = new ChangeBarOrderingPrinciple("listset.bars.order.alphabetically", SeparatedResponsesModel.Category.BY_STRING),
    	orderByFrequencyAction     = new ChangeBarOrderingPrinciple("listset.bars.order.by.count", SeparatedResponsesModel.Category.BY_COUNT);

    private ChangeListConfigurationAction changeListConfig = new ChangeListConfigurationAction();

    /**
     * @return Action objects used to create a menu and toolbar
     */
    public List<Action> getActions() 
    {
    	ArrayList<Action> alist = new ArrayList<Action>();
    	
    	alist.add(orderByFrequencyAction);
    	alist.add(orderByValueAction);
    	alist.add(orderAlphabeticallyAction);
    	alist.add(changeListConfig);
    	
        return alist;
    }

	protected List<JComponent> contextMenuList = null;
	protected PopupListener popupListener = null;
    
    /**
     *  This method creates the context menu items (which are used by other methods when necessary)
     *
     * @return - a list of the components (for possible addition to the Table menu as well)
     */
    protected List<JComponent> getContextMenuItems()
    {
        JMenuItem tempItem;

        // The items are built once and cached, so later calls return the same instances instead of
        // new ones.
        if ( contextMenuList == null ) {

            contextMenuList = new ArrayList<JComponent>();
            
            JRadioButtonMenuItem orderByFrequencyItem = ProcessResources.createRadioButtonMenuItem(orderByFrequencyAction);
            JRadioButtonMenuItem orderByValueItem     = ProcessResources.createRadioButtonMenuItem(orderByValueAction);
            JRadioButtonMenuItem orderAlphabetically  = ProcessResources.createRadioButtonMenuItem(orderAlphabeticallyAction);
            
            // The ButtonGroup makes the three ordering items mutually exclusive, like radio
            // buttons.
            ButtonGroup barOrderGroup = new ButtonGroup();
            
            barOrderGroup.add(orderByFrequencyItem);
            barOrderGroup.add(orderByValueItem);
            barOrderGroup.add(orderAlphabetically);

            // This matches the initial selection set in ChangeBarOrderingPrinciple for BY_COUNT.
            orderByFrequencyItem.setSelected(true);
            
            contextMenuList.add(orderByFrequencyItem);
            contextMenuList.add(orderByValueItem);
            contextMenuList.add(orderAlphabetically);
            
            contextMenuList.add(new JSeparator());
            tempItem = GuiUtils.createMenuItem(changeListConfig);
            contextMenuList.add(tempItem);
        }

        return contextMenuList;
    }

    /**
     * Create the GUI
     */
    public JPanel getView() 
    {
        // The view is built only once; the listener registration below therefore also happens only
        // once, and shutdown undoes it.
        if ( myView == null ) 
        {
        	myView = new JPanel(new BorderLayout());

            initBarGraphView() ;
            activityModel.addActivityListener(this);
            NspireJDK.addClassConfigListener(this);
            
            // With zero or one list there are no roles to choose, so only the configuration that
            // init already set up is used.
            if (listNames.size() > 1)         //if no more than 1 list we don't need to configure the view at all
            {
                BarGraphViewSettings dataViewSettings;
                
                if (this.dataViewSettings != null)    //if we have data view settings (probably from the file)
                {
                    // Writes the saved roles into BarChartListRoleModel first, because
                    // setupListConfigs reads them back from there.
                    dataViewSettings = this.dataViewSettings;
                    BarChartListRoleModel.setCategoryListIndexFor(activityModel, dataViewSettings.getCategoryListIndex());
                    BarChartListRoleModel.setFrequencyListIndexFor(activityModel, dataViewSettings.getFrequencyListIndex());
                    BarChartListRoleModel.setIndependentListIndexFor(activityModel, dataViewSettings.getIndependentListIndex());
                    BarChartListRoleModel.setUsingIndependentListIn(activityModel, dataViewSettings.isbUsingIndependentList());
                }
                else     //open the dialog to select which column to use for what role
                {
                	BarChartListRoleModel.changePlotConfigurationFor(myView, activityModel, listNames);
                }
               // Runs again because the saved settings or the dialog may have changed the roles
               // since init.
               setupListConfigs();  
            }
            // Replays every existing contribution into the freshly built graph.
            resetContributions();

            myView.setVisible(true);
        }

        return myView;
    }

    private void initBarGraphView() 
    {
        // Needs dataModel from init and a non-null myView, because the scroll pane is added to
        // myView below.
        barGraphViewPanel = new ListSetBarGraphPanel(dataModel);
        barGraphViewPanel.setBorder(null);
        
        // Make the JScrollPane
        bgScrollPane = new JScrollPane(barGraphViewPanel);
        bgScrollPane.setBorder(null);
        bgScrollPane.setBackground(Color.WHITE);
        bgScrollPane.setForeground(Color.BLACK);
        bgScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Horizontal scrolling is off; ensureRedraw instead keeps the panel's width equal to the
        // view's width.
        bgScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // Every viewport change, such as a scroll, revalidates and repaints the scroll pane.
        DBRChangeLister aListener = new DBRChangeLister() ;
        bgScrollPane.getViewport().addChangeListener(aListener);
        myView.add(bgScrollPane, BorderLayout.CENTER);

        // Add listeners
        popupListener = new PopupListener();
        // The popup is attached to both the panel and the scroll pane, so a right-click on either
        // one opens it.
        barGraphViewPanel.addMouseListener(popupListener);
        bgScrollPane.addMouseListener(popupListener);
        bgScrollPane.addComponentListener(this);

    }

    class DBRChangeLister implements ChangeListener
    {

		public void stateChanged(ChangeEvent e) 
		{
			respondToScroll(e);
		}
		
		public void respondToScroll(ChangeEvent e) 
		{
	        bgScrollPane.revalidate();                            
	        bgScrollPane.repaint();
		}
    }
    
    /**
     *************************************************************************
     *************************************************************************
     *************************End toolbox boilerplate code********************
     *************************************************************************
     *************************************************************************
     */

    /**
     * Initialize this extension
     *
     * @param anActivityModel -
     *            the entire activity data.
     */
    public void init(IActivityModel anActivityModel) 
    {
    	this.activityModel = anActivityModel;
    	dataModel = new ListSetBarGraphModel(activityModel); 
    	
    	getListNames();
    	
        // Choosing list roles makes no sense with one list or none, so the menu action is
        // disabled.
        if (listNames.size() <=1) changeListConfig.setEnabled(false);
        
        setupListConfigs();

    }

    /**
     * Get lists names from the contribution formats of the activity
     * 
     */
    
    private void getListNames()
    {
    	listNames.clear();
    	for (String s:activityModel.getContributionFormats())
    	{
    		// Only formats that begin with "list" or "column" count; for example, with formats
    		// list, text, column the names get indexes 0 and 1, and the text format is skipped.
    		if (s.startsWith("list") || s.startsWith("column"))
    		{
    			listNames.add(ListSetExtension.getNameFromFormat(s));
    		}
    	}
    }
    
    /**
     * The roles must be set before the replay, because contributionReceived compares each
     * contribution's index with catListIndex and freqListIndex.
     */
    private void redoFromScratch()
    {
    	setupListConfigs();
    	resetContributions();
    }
    
    private void setupListConfigs()
    {
        
        // In independent mode only the category index is kept and no listModel is built.
        if (BarChartListRoleModel.isUsingIndependentListIn(activityModel))
        {
        	catListIndex = BarChartListRoleModel.getIndependentListIndexFor(activityModel, listNames) ;
        	catListName = listNames.get(catListIndex);
        	freqListName = null;
        	freqListIndex = null;
        }
        else
        {
        	catListIndex = BarChartListRoleModel.getCategoryListIndexFor(activityModel, listNames) ;
        	catListName = listNames.get(catListIndex);
        	freqListIndex = BarChartListRoleModel.getFrequencyListIndexFor(activityModel, listNames) ;
           	freqListName = listNames.get(freqListIndex);
           	// list index -> column position in the paired list model
           	Map<Integer,Integer> ilist = new HashMap<Integer,Integer>();
           	// The map sends a list index to a column in the paired model; for example, category
           	// list 3 and frequency list 0 give {3→1, 0→2}. If both roles name the same list, the
           	// second put replaces the first and leaves only column 2.
           	ilist.put(catListIndex, new Integer(1));
           	ilist.put(freqListIndex, new Integer(2));
           	
           	listModel = new ActivePairedListModel(ilist);
           	
           	// This local variable shadows the listNames field, so the field keeps the activity's
           	// list names.
           	ArrayList<String> listNames = new ArrayList<String>();
			// The column names line up with the map above: column 0 is the student id, 1 the
			// category list and 2 the frequency list.
			listNames.add("studentid");
			listNames.add(this.catListName);
			listNames.add(this.freqListName);
			listModel.setColumnNames(listNames);
        }
    }
    
    /**
     * Clean up when the extension ends.
     */
    public void shutdown() {
        if (activityModel != null) {
            activityModel.removeActivityListener(this);
            // Clears the shared activity model as well as detaching this listener from it.
            activityModel.clear();
        }
        NspireJDK.removeClassConfigListener(this);
    }

    private void updateDisplay()
    {
		// setWid is called first with a width one smaller and then with the view's full width, so
		// the second call always gets a value different from the first.
		barGraphViewPanel.setWid(myView.getWidth()-1);
	    barGraphViewPanel.setWid(myView.getWidth());
	    myView.repaint();
    }
    
    public void contributionIdHidden(IContributionId anId) 
    {
    	if (listModel!=null) listModel.hideRowsForThis(anId);
    	
    	// In independent mode dataModel keeps its own set of hidden ids; in paired mode the
    	// categories are rebuilt from the rows that listModel still shows.
    	if (BarChartListRoleModel.isUsingIndependentListIn(activityModel))
    	{
    		dataModel.addHidden(anId);
    		updateDisplay();
    	}
    	else
    	{
    	    // Relies on listModel being non-null, which the paired branch of setupListConfigs
    	    // guarantees.
    	    dataModel.resetCategoriesFrom(listModel.getAllShowingRows());
    	    updateDisplay();
    	}
    }

    public void contributionIdShown(IContributionId anId) 
    {
    	if (listModel!=null) listModel.showRowsForThis(anId);

    	if (BarChartListRoleModel.isUsingIndependentListIn(activityModel))
    	{
    		dataModel.removeHidden(anId);
    		updateDisplay();
    	}
    	else
    	{
    	    dataModel.resetCategoriesFrom(listModel.getAllShowingRows());
    	    updateDisplay();
    	}
    }

    public void contributionReceived(IContribution aContribution) 
    {
    	IContributionId id = aContribution.getId();
    	// The contribution id's index is the list index. A boxed Integer's equals compares values,
    	// and against a null catListIndex or freqListIndex it returns false.
    	Integer colNumber = new Integer(id.getIndex());
    	
    	if (BarChartListRoleModel.isUsingIndependentListIn(activityModel))
   		{
    		if (colNumber.equals(catListIndex))
    		{
    			dataModel.handleCategoricalListContribution(aContribution);
    		}
   		}
    	else if (colNumber.equals(catListIndex) || colNumber.equals(freqListIndex))
    	{
    		IParticipant participant = aContribution.getParticipant();

    		// The participant's old list-set data is removed before listModel takes the new
    		// contribution and then added back, so a resent contribution replaces earlier data
    		// instead of counting twice.
    		dataModel.removeListSetData(participant, listModel.getListSetFor(participant));
    		listModel.handleContribution(aContribution);
    		dataModel.addListSetData(participant, listModel.getListSetFor(participant));

    	}
	    if (bgScrollPane!=null){
	    	bgScrollPane.revalidate();  
	    	bgScrollPane.validate();
	    }
		// myView is not null-checked, so this path needs getView to have run first.
		myView.invalidate();
	    updateDisplay();
    }

    public void contributionRemoved(IContribution aContribution) 
    {
    	
    	/*
    	 * 
    	 * 
    	 * At the moment no handling is provided for specific removal of a contribution. We are somewhat
    	 * assuming these will only take place when the activity is re-set, and the resetContributions()
    	 * method will be called then. If there ever is a need for a reset of a single contribution, we 
    	 * would have to go through the list model and remove that contribution's data, modify the data
    	 * model, etc. Pretty straightforward to do.
    	 * 
    	 */
    	
    }

    public void correctnessChanged() 
    {
    }

    public void resetContributions() 
    {
        // Empties the data model so that the replay below starts from nothing.
        dataModel.startOverFromScratch();
        
		Set<IContribution> contributions = activityModel.getContributions();

		for (IContribution contribution : contributions)
		{
			contributionReceived(contribution);
		}

		// The replay leaves listModel's earlier hidden state in place; the rows are shown first
		// and then the activity's current hidden ids are applied again.
		if (listModel != null) listModel.showAllRows();
		
		for (IContributionId theId:  activityModel.getHiddenContributionIds())
		{
			contributionIdHidden(theId);
		}
		updateDisplay();
    }

    
    
    public void selectedContributionsChanged(Set<IContributionId> aSet) 
    {
    }


	public void componentHidden(ComponentEvent e) 
	{

	}

	public void componentMoved(ComponentEvent e) 
	{

	}

	public void componentResized(ComponentEvent e) 
	{
		ensureRedraw();
	}

	public void componentShown(ComponentEvent e) 
	{
		ensureRedraw();
	}

	private void ensureRedraw() 
	{
		if (myView!=null)
		{
			// The preferred width follows the view, while the height stays at the scroll pane's
			// current height.
			Dimension scrollRectSize = new Dimension(myView.getWidth(), bgScrollPane.getHeight());
			bgScrollPane.setPreferredSize(scrollRectSize);
			barGraphViewPanel.setWid(myView.getWidth());
		}
	}

	public void classEnded() 
	{
	}

	public void classStarted() 
	{
	} 

	public void nameFormatChanged() 
	{
		updateDisplay();
	}

	public void showingCorrectChanged(boolean aShowingCorrect) 
	{
	}

	/**
	 * Set by the host through setDataViewSettings and read on the first getView call.
	 */
	private BarGraphViewSettings dataViewSettings;

	public void setDataViewSettings(IDataViewSettings settings) 
	{
		// The cast throws a ClassCastException for any other IDataViewSettings type.
		dataViewSettings = (BarGraphViewSettings)settings; 
	}

	public IDataViewSettings getDataViewSettings() 
	{
		// Reuses the stored settings object when one exists, so the roles written below also
		// change the object that setDataViewSettings stored.
		BarGraphViewSettings dataViewSettings = this.dataViewSettings;
		
		if (dataViewSettings == null) dataViewSettings = new BarGraphViewSettings();
		
		dataViewSettings.setbUsingIndependentList(BarChartListRoleModel.isUsingIndependentListIn(activityModel));
		dataViewSettings.setCategoryListIndex(BarChartListRoleModel.getCategoryListIndexFor(activityModel, listNames));
		dataViewSettings.setFrequencyListIndex(BarChartListRoleModel.getFrequencyListIndexFor(activityModel, listNames));
		dataViewSettings.setIndependentListIndex(BarChartListRoleModel.getIndependentListIndexFor(activityModel, listNames));
		
		return dataViewSettings;
	}
    
	// Nested classes for menu
    
    public class ChangeBarOrderingPrinciple extends PluginBaseAbstracAction
	{
		private static final long serialVersionUID = 1L;
		
		private int orderByCode;
		
		public ChangeBarOrderingPrinciple( String labelKey, int inOrderCode )
		{
			super(labelKey);
			
			// "SwingSelectedKey" is Swing's Action.SELECTED_KEY, which radio-button menu items
			// built from an action use to show their selected state.
			putValue("Category", "app.panel.review.contextMenu.category.graphTools");
			
			putValue("GroupName", "BarOrderingPrinciple");
			
			orderByCode = inOrderCode;

			// ordering by count is selected initially
			if (orderByCode == SeparatedResponsesModel.Category.BY_COUNT)
			{
				putValue("SwingSelectedKey", new Boolean(true)); 
			}
		}
		
		/**
		 * The panel applies the new ordering, the action marks itself selected, and the graph
		 * redraws.
		 */
		public void actionPerformed( ActionEvent ae )
		{
			barGraphViewPanel.setComparingBy(orderByCode);
			putValue("SwingSelectedKey", new Boolean(true)); 
			updateDisplay();
		}
	}
    
    protected class PopupListener             extends 		MouseAdapter 
    {
        private  JPopupMenu myPop;

        public PopupListener() 
        {
        	myPop = new JPopupMenu();
        	// Uses the cached items from getContextMenuItems, so the actions and their selection
        	// state are shared with those items.
        	List<JComponent> menuItems = getContextMenuItems();

        	for (JComponent m:menuItems)
        	{
        		myPop.add(m);
        	}
        }

        public void mousePressed(MouseEvent e) 
        {
        	maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        /**
         * Both press and release are checked because Swing platforms differ in which of the two
         * events reports isPopupTrigger.
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                myPop.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    public class ChangeListConfigurationAction extends PluginBaseAbstracAction
	{
		private static final long serialVersionUID = 1L;

		public ChangeListConfigurationAction() 
		{
			super("change.list.configuration");
			
			putValue("Category", "app.panel.review.contextMenu.category.organize");
		}

		public void actionPerformed(ActionEvent e) 
		{
			// After the dialog, the roles are read again and every contribution is replayed with
			// the new roles.
			BarChartListRoleModel.changePlotConfigurationFor(myView, activityModel, listNames);
			redoFromScratch();
		}
	}
}
