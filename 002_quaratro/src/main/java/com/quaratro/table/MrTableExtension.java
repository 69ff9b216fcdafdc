/*
 * Adds two extra tables to the inherited table view for activities whose answers are lists of
 * choices: a count table, with one row per choice category over MrTableModel, and a separated
 * student table over SrStudentTableModel with student, choice and time columns. init must run
 * first: it registers the choices converter and builds both models, so contributions can be
 * recorded even before any view exists. The first getView builds the two tables and places one of
 * four scrollers in the panel, picked from the saved settings. Four radio actions later swap the
 * scroller in the panel's center and point the copy, save and deselect helpers at the table now
 * shown. getDataViewSettings works out which table is shown from the deselect handler's table and
 * writes that back into the settings.
 */
package com.quaratro.table;

import com.quaratro.OrganizeSeparatorLineNonAction;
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
import com.ti.education.utils.gui.JTIMenuItem;
import com.ti.eps.nav.host.gui.utilities.GuiUtils;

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

public class MrTableExtension extends TableExtension {
 
	private static final Logger LOGGER = Logger.getLogger(MrTableExtension.class.getName());
   
   
   /**
    * Looked up once when the class loads. The order student, choice, time fixes model columns 0, 1
    * and 2, which the comparators and renderers set up in initSeparateResponseView rely on.
    */
   public static final String[] SR_STUDENT_COLUMN_HEADERS = new String[] {
      ProcessStrings.getString("sr.student.colheader.student"), 
      ProcessStrings.getString("sr.student.colheader.choice"),
      ProcessStrings.getString("sr.student.colheader.time")};
   
   /**
    * Each action is made once per extension, so getActions and the context menu share the same
    * objects and their enabled, selected and name state stays the same in both menus.
    */
   private final TweakedToggleTimeColumnAction tweakedToggleTimeColumnAction
                                        = new TweakedToggleTimeColumnAction();
   private final ChangeToSepRespTableAction changeToSepResponses
                                        = new ChangeToSepRespTableAction();
   private final ChangeToGrpRespTableAction changeToGrpResponses 
                                        = new ChangeToGrpRespTableAction();
   private final ChangeToStudentTableAction changeToStudentTable
                                        = new ChangeToStudentTableAction();
   private final ChangeToStudentSepRespTableAction changeToStudentSepRespTableAction
                                        = new ChangeToStudentSepRespTableAction();
   
   private final SortAlphabeticallyOrByQuestion sortAlphabeticallyOrByQuestion =
			new SortAlphabeticallyOrByQuestion();
   
   /**
    * Assigned only in initSeparateResponseView, where it becomes the renderer of the count table's
    * second column.
    */
   private CategoryCountRenderer countCellRenderer;
   
   /**
    * The scroller now in the panel's center. Each view switch removes this one before adding the
    * next, so it must always point at what is really shown.
    */
   private JComponent currentScroller;
   
   private JScrollPane srScroller;
  
   /**
    * Kept as a field because removing a column from a TableColumnModel drops it. The time toggle
    * needs this reference to add the same column back.
    */
   private TableColumn srStudentTimeColumn;
   private JScrollPane srStudentScroller;
   private DecoratedTable srStudentTable;
   
   private SrStudentTableModel srStudentTableModel;
   private PointTableModelProxy srStudentTableModelProxy;
   private SeparatedStudentTableSelectionListener srStudentSelectionListener;
   private IntChoiceComparator choiceComparator;
   /**
    * Starts as true and is flipped by SortAlphabeticallyOrByQuestion. Its value is passed to
    * choiceComparator when the comparator is made and on each flip.
    */
   private boolean bSortingByQuestionOrder = true;
   
   private CategoryTable srTable;
   
   	  
   private MrTableModel      sepRespTableModel;

   
   private SortableTableModelProxy sepRespSortModelWrapper;

   
   /**
    * The list order is the order the actions appear in the menu, and each
    * OrganizeSeparatorLineNonAction marks a separator. A new list is returned on each call, but it
    * holds the same action instances every time.
    */
   @Override
   public List<Action> getActions() {
       
      List<Action> actions = new ArrayList<Action>();
      
      actions.add(changeToSepResponses);
      actions.add(changeToGrpResponses);
      actions.add(changeToStudentSepRespTableAction);
      actions.add(changeToStudentTable);     
      
      actions.add(new OrganizeSeparatorLineNonAction());
      actions.add(tweakedToggleTimeColumnAction);
      actions.add(sortAlphabeticallyOrByQuestion);
      actions.add(new OrganizeSeparatorLineNonAction());
      
      actions.add(copyAllAction);
      actions.add(saveInNewDocumentAction);
      actions.add(saveInOpenDocumentAction);
      actions.add(showSelectedAction);
      actions.add(hideSelectedAction);
      actions.add(markSelectedCorrect);
      actions.add(markSelectedIncorrect);
      
      return actions;
   }
   
   /**
    * Built once on the first call and cached in contextMenuList. It holds the same actions as
    * getActions in a different order: show, hide and mark items first, then the four view choices,
    * then the time and sort items, then copy and save.
    */
   @Override
   protected List<JComponent> getContextMenuItems() {
      if(this.contextMenuList == null){
            
         contextMenuList = new ArrayList<JComponent>();              
         JRadioButtonMenuItem sepResponseMi =
        		 ProcessResources.createRadioButtonMenuItem( changeToSepResponses );
         JRadioButtonMenuItem groupResponseMi =
        		 ProcessResources.createRadioButtonMenuItem( changeToGrpResponses );       
         JRadioButtonMenuItem studentSepMi =
        		 ProcessResources.createRadioButtonMenuItem( changeToStudentSepRespTableAction ); 
         JRadioButtonMenuItem studentMi =
        		 ProcessResources.createRadioButtonMenuItem( changeToStudentTable );
            
         // Grouping the four radio items lets only one view choice be selected at a time.
         ButtonGroup bg1 = new ButtonGroup();
         bg1.add(sepResponseMi);
         bg1.add(groupResponseMi);
         bg1.add(studentSepMi);
         bg1.add(studentMi);
              
            
         JComponent cmi = null;
   		
         cmi = GuiUtils.createMenuItem( this.showSelectedAction );
   		contextMenuList.add(cmi);
   		
   		cmi = GuiUtils.createMenuItem( this.hideSelectedAction );
   		contextMenuList.add(cmi);
   		
   		// The cast assumes GuiUtils.createMenuItem returns a JTIMenuItem. Any other type fails
   		// here with a ClassCastException.
   		cmi = 
   		GuiUtils.createMenuItem( this.markSelectedCorrect );
   		((JTIMenuItem) cmi).setIcon(ProcessResources.loadIcon(
   				ProcessStrings.getString("mark.selected.correct.contextMenu.icon")));
   		contextMenuList.add(cmi);
   		
   		cmi = 
   		GuiUtils.createMenuItem( this.markSelectedIncorrect );
   		((JTIMenuItem) cmi).setIcon(ProcessResources.loadIcon(
   				ProcessStrings.getString("mark.selected.incorrect.contextMenu.icon")));
   		contextMenuList.add(cmi);

         JSeparator separator = new JSeparator();                  
         contextMenuList.add(separator);
            
         contextMenuList.add(sepResponseMi);
         contextMenuList.add(groupResponseMi);
         contextMenuList.add(studentSepMi);
         contextMenuList.add(studentMi);
            
            

         separator = new JSeparator();                  
         contextMenuList.add(separator);
            
         cmi = GuiUtils.createMenuItem( tweakedToggleTimeColumnAction );
         contextMenuList.add(cmi);
         
         cmi = GuiUtils.createMenuItem( this.sortAlphabeticallyOrByQuestion );
      	contextMenuList.add(cmi);
         
         separator = new JSeparator();  
         contextMenuList.add(separator);
            
         cmi = GuiUtils.createMenuItem( copyAllAction );
         contextMenuList.add(cmi);
            
         cmi = GuiUtils.createMenuItem( saveInNewDocumentAction );
         contextMenuList.add(cmi);
            
         cmi = GuiUtils.createMenuItem( saveInOpenDocumentAction );
         contextMenuList.add(cmi);              

      }
   
      return contextMenuList;
   }
   
   public IActivityModel getActivityModel() {
      return this.activityModel;
   }
   
   /**
    * Fills the inherited supportedPrefixes and converters lists so that "choices(" values are
    * handled. Calling it twice would add both entries twice.
    */
   private void setupPolicies() {
      supportedPrefixes.add("choices(");
      converters.add(NspireJDK.getActivityTypeConverter("choices"));
   }

   /**
    * super.init must run first, because setupMrTableModel reads this.activityModel.
    */
   @Override
   public void  init(IActivityModel model) {
      super.init(model);
      setupPolicies();
      setupMrTableModel();
   }
   
   /**
    * Creates both models but no tables. Each choice becomes a category numbered from 1 in the
    * model's order, so choices A, B, C get 1.0, 2.0, 3.0. Each element is cast to String, so an
    * element of any other type throws here.
    */
   private void setupMrTableModel() {
      
      this.sepRespTableModel = new MrTableModel(this.activityModel);
      List choices = this.activityModel.getChoices();
      int i = 1;
      for (Iterator iter = choices.iterator(); iter.hasNext();) {
         String type = (String)iter.next();
         this.sepRespTableModel.addCategory(type,  new Double(i));
         i++;
      }
      
      this.srStudentTableModel = new SrStudentTableModel(MrTableExtension.SR_STUDENT_COLUMN_HEADERS);
   }
    
      
   /**
    * The tables, listeners and first layout are built only when viewPanel is still null. Later
    * calls only validate the panel and refresh the display.
    */
   @Override
   public JPanel getView(){
      
      if(viewPanel==null){
         
         // Runs before super.initView, so srScroller, srStudentScroller and both tables exist
         // before the listeners below are added to them.
         this.initSeparateResponseView();
         super.initView();
                
         // With no saved settings these defaults show the separated count table with the time
         // column on.
         boolean showSeparatedResponse = true;
	 	 boolean frequencyTableOn = true;
	 	 boolean showTimeColumn = true;	 

      
         if(this.dataViewSettings != null){
	      	
	         TableViewSettings viewSettings = (TableViewSettings) 
	               this.dataViewSettings;
            
	         showSeparatedResponse = viewSettings.isShowSeparatedResponseOn();
            
            frequencyTableOn = viewSettings.isFrequencyTableOn();
            
            showTimeColumn = viewSettings.isShowTimeColumnOn();
	     }
         
         this.srScroller.addMouseListener(popupListener );
         this.srStudentScroller.addMouseListener(popupListener );
         this.srStudentScroller.addMouseListener(deselectHandler );
         this.srTable.addMouseListener(popupListener );
         this.srStudentTable.addMouseListener(popupListener );
         
         
         // Pick the initial table from the saved settings
         if(showSeparatedResponse){

        	 if (frequencyTableOn) {
		        this.viewPanel.add( this.srScroller, BorderLayout.CENTER );  
		        this.sortAlphabeticallyOrByQuestion.setEnabled(false);
		        
		        this.currentScroller = this.srScroller;
		        this.deselectHandler.setTable(this.srTable);
		        copyAllAction.setTable(this.srTable);
		        
		        this.saveInNewDocumentAction.setMyTable(this.srTable);
		        this.saveInOpenDocumentAction.setMyTable(this.srTable);
		        
		        this.changeToSepResponses.updateActionDisplay(true);
		     } else {
		        // Student table, separated responses
		        this.viewPanel.add( this.srStudentScroller, BorderLayout.CENTER );
		        
		        // The time toggle starts disabled. It is enabled only for the student-style
		        // tables, and only when bAllowingTimeColumn is set.
		        if (this.bAllowingTimeColumn) {
		        	this.tweakedToggleTimeColumnAction.setEnabled(true);
		        }
		        this.sortAlphabeticallyOrByQuestion.setEnabled(true);
		        
		        this.currentScroller = this.srStudentScroller;
		        this.deselectHandler.setTable(this.srStudentTable);
		        this.copyAllAction.setTable(this.srStudentTable);
		        this.saveInNewDocumentAction.setMyTable(this.srStudentTable);
		        this.saveInOpenDocumentAction.setMyTable(this.srStudentTable);
		        
		     	this.changeToStudentSepRespTableAction.updateActionDisplay(true);
	         }
		    
	      } else {
	         if (frequencyTableOn) {
            	this.currentScroller = this.myFrequencyScroller;
	            this.changeToGrpResponses.updateActionDisplay(true);
	            this.sortAlphabeticallyOrByQuestion.setEnabled(false);
	         } else {
            	this.currentScroller = this.myStudentScroller;
	            this.changeToStudentTable.updateActionDisplay(true);
            	if (this.bAllowingTimeColumn) {
            		this.tweakedToggleTimeColumnAction.setEnabled(true);
            	}
            	this.sortAlphabeticallyOrByQuestion.setEnabled(false);
	         }
	      }
         // The argument is true when the column is hidden, which makes the toggle's label offer to
         // show it.
         this.tweakedToggleTimeColumnAction.updateActionDisplay(!showTimeColumn);
       } 
   
   
       this.viewPanel.validate();
       this.updateDisplay();
   
       return this.viewPanel;
   }
   

   /**
    * Builds the count table and the separated student table with their sort proxies, renderers,
    * hidden rows and scrollers, and restores saved widths and sorting. Widths and sort state are
    * applied only to the table the settings say was showing. With no settings every width is 75
    * and sortingColumn stays -1, meaning no saved sort.
    */
   private void initSeparateResponseView()
   {
      boolean showSeparatedResponse = true;
	  boolean frequencyTableOn = true;
	  boolean showTimeColumn = true;	
	  int[] columnSizes = new int[] { 75, 75, 75 };
	  int sortingColumn = -1;
	  int sortStatus = 0;

	  if(this.dataViewSettings != null){
	      TableViewSettings viewSettings = (TableViewSettings) this.dataViewSettings;
	      
          showSeparatedResponse = viewSettings.isShowSeparatedResponseOn();
          
          frequencyTableOn = viewSettings.isFrequencyTableOn();
          
          columnSizes = viewSettings.getTableColumnSizes();
		  sortingColumn = viewSettings.getSortingColumn();
		  sortStatus = viewSettings.getSortStatus();
		  
          showTimeColumn = viewSettings.isShowTimeColumnOn();
	  }
   
      this.srTable = new CategoryTable();
	  // The proxy sits between the count model and srTable, so sorting by a header click changes
	  // row order without touching MrTableModel.
	  this.sepRespSortModelWrapper = new SortableTableModelProxy(this.sepRespTableModel.getTableModel(), this.srTable.getTableHeader());

	  // Column 0 (category text) is compared with numeric-first ordering off. Column 1 (counts)
	  // uses CatCountComparator.
	  CatComparator stringComparator = new CatComparator();
	  stringComparator.setNumericPrimary(false);
	  this.sepRespSortModelWrapper.setColumnComparator(0, stringComparator);
	  this.sepRespSortModelWrapper.setColumnComparator(1, new CatCountComparator());
	  
	  this.srTable.setup(this.sepRespSortModelWrapper, this.activityModel);	   
   	  this.srTable.setAutoCreateColumnsFromModel(true);
   
      this.srTable.setCellSelectionEnabled(false);         	  
   
	  this.srTable.addMouseListener( new SRTableClickHandler(
        this.activityModel, this, srTable, this.sepRespTableModel));
			
   
	  // Columns are looked up by their header name. This works because the table was set to create
	  // its columns from the model.
	  TableColumn tc = this.srTable.getColumn(this.srTable.getColumnName(0));
	  tc.setCellRenderer(new CategoryStringRenderer( this.activityModel,
              this.sepRespTableModel));

	  TableColumn tcTimes = this.srTable.getColumn(this.srTable.getColumnName(1));
	  this.countCellRenderer = new CategoryCountRenderer( this.activityModel,
                this.sepRespTableModel);
	  tcTimes.setCellRenderer(this.countCellRenderer);

	  this.srScroller = new JScrollPane(this.srTable);
	  this.srScroller.setBackground(Color.white);	   
	  this.srScroller.setBorder(null);
      
      
      
      // Student Sep Resp table
      
      this.srStudentTable = new DecoratedTable();         
      this.srStudentTable.setSeparateResponseTable(true);
      
      // Put in its own proxy, to hide hidden items
      this.srStudentTableModelProxy = new PointTableModelProxy(
            this.srStudentTableModel, this.srStudentTable.getTableHeader());
      
      this.srStudentTableModelProxy.setColumnComparator(0, new StudentNameComparator());
      
      // Kept as a field so the sort action can later switch its ordering mode and re-sort.
      this.choiceComparator = new IntChoiceComparator(this.activityModel);
      this.choiceComparator.setbSortingByQuestionOrder(this.bSortingByQuestionOrder);
      this.srStudentTableModelProxy.setColumnComparator(1, this.choiceComparator);
      this.srStudentTableModelProxy.setColumnComparator(2, new TimeStampComparator());
      
      this.srStudentTable.setup(this.srStudentTableModelProxy, this.activityModel);
      this.srStudentTable.setAutoCreateColumnsFromModel(true);
      
      // Selection changes in the separated student table go to this listener.
      // selectedContributionsChanged suspends it while it sets rows from outside.
      this.srStudentSelectionListener = new SeparatedStudentTableSelectionListener(
            this.srStudentTable, this);
      this.srStudentTable.getSelectionModel().addListSelectionListener(
    		  this.srStudentSelectionListener);

      
      // Set the renderers

	  TableColumn tcStudent = this.srStudentTable.getColumn(this.srStudentTable.getColumnName(0));
	  tcStudent.setCellRenderer(new StudentNameRenderer());

	  TableColumn tcChoice = this.srStudentTable.getColumn(this.srStudentTable.getColumnName(1));
      IntChoiceRenderer intChoiceRenderer = new IntChoiceRenderer(this.activityModel);	  
      tcChoice.setCellRenderer(intChoiceRenderer);
            	  
	  this.srStudentTimeColumn = this.srStudentTable.getColumn(
      		this.srStudentTable.getColumnName(2));
	  TimeRenderer timeRenderer = new TimeRenderer();
	  this.srStudentTimeColumn.setCellRenderer(timeRenderer);
            
      
      // The time column is taken out when the activity is not QP or the settings hide it.
      // srStudentTimeColumn still holds it, so the toggle can add it back.
      if(!this.activityModel.isQP() || !showTimeColumn)
         this.srStudentTable.getColumnModel().removeColumn(this.srStudentTimeColumn );

      
      
      if(frequencyTableOn && showSeparatedResponse){

			// A saved sortingColumn of -1 leaves the count table unsorted.
			if(sortingColumn != -1)
			{
				this.sepRespSortModelWrapper.setSortingStatus(sortingColumn,
						sortStatus);
			}
			tc.setPreferredWidth(columnSizes[0]);	    
			tcTimes.setPreferredWidth(columnSizes[1]);	
	   } else if(!frequencyTableOn && showSeparatedResponse){
			if(sortingColumn != -1)
			{
				srStudentTableModelProxy.setSortingStatus(sortingColumn,
					sortStatus);
			} else {
				// With no saved sort the student table starts sorted on column 0, the student
				// name, with status 1.
				srStudentTableModelProxy.setSortingStatus(0, 1);
			}
			
			
			tcStudent.setPreferredWidth(columnSizes[0]);	    
            tcChoice.setPreferredWidth(columnSizes[1]);	
            // The saved sizes array needs at least three entries on this path.
            this.srStudentTimeColumn.setPreferredWidth(columnSizes[2]);	

	   }
      
      // Initialize the hidden contributions
      Set<IContributionId> hidden = this.activityModel.getHiddenContributionIds();
      // The proxy is seeded one id at a time, while the count model receives the set object
      // itself. Later hide and show events refresh both in the same two ways.
      Iterator it = hidden.iterator();
      while (it.hasNext()) {
			IContributionId aCont = (IContributionId)it.next();
			this.srStudentTableModelProxy.addHiddenOne( aCont );
      }
      this.sepRespTableModel.setHiddenSet(hidden);
       
      this.srStudentScroller = new JScrollPane(this.srStudentTable);
      this.srStudentScroller.setBackground(Color.white);	   
      this.srStudentScroller.setBorder(null);
      
   }
   
   
  
   /**
    * Teacher contributions skip both separated models and go straight to super. For others, a
    * value that converts to rich text is added or updated in both models. A null result removes
    * every entry with that id from both models, so an emptied answer disappears.
    */
   @Override
   public void contributionReceived(IContribution contribution)
   {
      if ( !( contribution instanceof ITeacherContribution ) ) {

         IActivityTypeConverter converter = NspireJDK.getActivityTypeConverterForContribution(contribution.getValue());
   
         try {
            if ( converter.contributionToNspireRichText(this.activityModel, contribution.getValue()) != null) {
               this.sepRespTableModel.handleMultipleResponseContribution(contribution);
               this.srStudentTableModel.handleMultipleResponseContribution(contribution);    
            } else {
               this.sepRespTableModel.removeAnyMultipleResponseContributionsWithId(contribution.getId());
               this.srStudentTableModel.removeAnyContributionsWithId(contribution.getId());
            }
         } catch (IActivityTypeConverter.InvalidContributionException e) {
   			String EXCEPTION_EXPLAINATION = e.getMessage();
   			LOGGER.log(Level.SEVERE,EXCEPTION_EXPLAINATION, e);
         }
   		
         // The scrollers are null until getView has run, hence the checks.
         if(srScroller!=null)           
            srScroller.validate();	
            
         if(srStudentScroller!=null)           
            srStudentScroller.validate();	
            
      }
      
      super.contributionReceived(contribution);

   }
  
   /**
    * The count model is given the whole current hidden set again, while the student proxy is told
    * about just this id. The proxy is null until getView has built it.
    */
   @Override
   public void  contributionIdHidden( IContributionId contId )
   {
      Set<IContributionId> hidden = this.activityModel.getHiddenContributionIds();
      sepRespTableModel.setHiddenSet(hidden);
      
      if ( this.srStudentTableModelProxy != null )
         srStudentTableModelProxy.addHiddenOne(contId);
         	   
      super.contributionIdHidden(contId);
      
      this.updateDisplay();
   }

   /**
    * Mirrors contributionIdHidden: the count model gets the refreshed set and only this id is
    * removed from the student proxy's hidden set.
    */
   @Override
   public void contributionIdShown(IContributionId contId)
   {
      Set<IContributionId> hidden = this.activityModel.getHiddenContributionIds();
      sepRespTableModel.setHiddenSet(hidden);
      
      if ( this.srStudentTableModelProxy != null )
         srStudentTableModelProxy.removeHiddenOne(contId);
      
      super.contributionIdShown(contId);
      
      this.updateDisplay();
   }
   
   /**
    * Copies the shared selection onto the separated student table. Row i of the proxy is row i of
    * the table, because the proxy is the table's model. A null set leaves the selection as it is,
    * but the table is still repainted.
    */
   @Override
   public void selectedContributionsChanged(Set<IContributionId> setOfSelectedContributions){
      
      super.selectedContributionsChanged(setOfSelectedContributions);
      
      // Update the Separated Response Table
      if(setOfSelectedContributions != null){
         
         // Listening is suspended so that the selection listener does not react to these changes
         // made from code. It is resumed after the loop.
         srStudentSelectionListener.suspendListening();
         for (int i = 0; i < srStudentTableModelProxy.getRowCount(); i++) {
         	
           // The first column holds the row's contribution
				IContributionId contributionId = ((IContribution) this.srStudentTableModelProxy
						.getValueAt(i, 0)).getId();

				if (setOfSelectedContributions.contains(contributionId)) {
					srStudentTable.addRowSelectionInterval(i, i);
				} else {
					srStudentTable.removeRowSelectionInterval(i, i);
				}
			}
			srStudentSelectionListener.resumeListening();
		}         
      
      this.srStudentTable.repaint();
      
   }

   /**
    * Records this extension as the source of the change before setting the model's selected ids,
    * so the two steps must stay in this order.
    */
   public void triggerSelection( Set<IContributionId> conttributionIdSet ) {
   
      NspireJDK.setExtensionChangedContrSelection(this);
   
      this.activityModel.setSelectedContributionIds(conttributionIdSet);
   
   }
    
   /**
    * Student names may now format differently, so the separated student proxy is re-sorted with
    * its current column and status. It is null before getView.
    */
   @Override
   public void nameFormatChanged(){
   
      super.nameFormatChanged();
   
      if(this.srStudentTableModelProxy!=null)
         this.srStudentTableModelProxy.reapplyCurrentSort();
   
      this.updateDisplay();
   }

   /**
    * Detects the shown table from deselectHandler, which each view switch points at the shown
    * table. The count table saves its two widths with 0 for the third, for example {120, 80, 0}.
    * The separated student table saves three widths. For any other table showSeparatedResponse is
    * false and the frequency flag comes from super.
    */
   @Override
   public IDataViewSettings getDataViewSettings()
   {
       TableViewSettings viewSettings = (TableViewSettings) super.getDataViewSettings();

       boolean showSeparatedResponseIn = false;
	   boolean frequencyTableOnIn = viewSettings.isFrequencyTableOn();
	   int sortingColumnIn = 0;
	   int sortStatusIn = 0;
	   int column3Width = 0;
	   int column1Width;
	   int column2Width;

		if(deselectHandler.getTable() instanceof CategoryTable )
		{
				showSeparatedResponseIn = true;
	    		frequencyTableOnIn = true;
	    		sortingColumnIn = sepRespSortModelWrapper.getCurrentSortingColumn();
	    		sortStatusIn = sepRespSortModelWrapper.getCurrentSortingStatus();	    		
  	    		column1Width = this.srTable.getColumn(srTable.getColumnName(0)).getPreferredWidth();
  	    		column2Width = this.srTable.getColumn(srTable.getColumnName(1)).getPreferredWidth();    		
  	    		viewSettings.setTableColumnSizes(new int[]
      			{column1Width, column2Width, column3Width});

  	    		viewSettings.setSortingColumn(sortingColumnIn);
				viewSettings.setSortStatus(sortStatusIn);
		} else if(deselectHandler.getTable() != null && ((DecoratedTable) deselectHandler.getTable()).isSeparatedResponseTable() == true){
			showSeparatedResponseIn = true;
			frequencyTableOnIn = false;
			sortingColumnIn = srStudentTableModelProxy.getCurrentSortingColumn();
			sortStatusIn = srStudentTableModelProxy.getCurrentSortingStatus();			
			column1Width = this.srStudentTable.getColumn(srStudentTable.getColumnName(0)).getPreferredWidth();
			column2Width = this.srStudentTable.getColumn(srStudentTable.getColumnName(1)).getPreferredWidth();
			column3Width = this.srStudentTimeColumn.getPreferredWidth();
			viewSettings.setTableColumnSizes(new int[]{column1Width, column2Width, column3Width});

			viewSettings.setSortingColumn(sortingColumnIn);
				viewSettings.setSortStatus(sortStatusIn);
		}
		viewSettings.setShowSeparatedResponseOn( showSeparatedResponseIn );

		viewSettings.setFrequencyTableOn( frequencyTableOnIn );

		// The time column state is read from myStudentTable. More than two columns means the time
		// column is present. The toggle adds and removes it in that table and in srStudentTable
		// together.
		viewSettings.setShowTimeColumnOn(this.myStudentTable.getColumnCount() > 2);

       return viewSettings;
   }

   
   
   
   /**
    * Shows or hides the time column in the grouped student table and the separated student table
    * at the same time. Disabled when built. getView and the student view switches enable it when
    * bAllowingTimeColumn is set, and the other two switches disable it again.
    */
   private class TweakedToggleTimeColumnAction extends PluginBaseAbstracAction {
	
	private static final long serialVersionUID = 1L;

	public TweakedToggleTimeColumnAction()
	   {
         super();
         putValue("Category", "app.panel.review.contextMenu.category.organize");
         this.setEnabled(false);
      } 
   
      @Override
      public void actionPerformed(ActionEvent e)
      {
         // True when myStudentTable has its third, time column, so this click removes it. Adding
         // puts the column back at the end of each column model.
         boolean toggledState = myStudentTable.getColumnCount() > 2;
      
         if (toggledState) {
            // Remove the time column for notebook table
            myStudentTable.getColumnModel().removeColumn( studentTableTimeColumn );
            
            // Remove the time column for separated response table
		    srStudentTable.getColumnModel().removeColumn( srStudentTimeColumn );

         } else {
            // Add the time column for notebook table
            myStudentTable.getColumnModel().addColumn( studentTableTimeColumn );
             
            // Add the time column for separated response table
            srStudentTable.getColumnModel().addColumn( srStudentTimeColumn );
         }
      
         // After a removal toggledState is true and the label offers "show"; after adding it
         // offers "hide".
         updateActionDisplay(toggledState);
      
         MrTableExtension.this.updateDisplay();
      }
      
      public void updateActionDisplay(boolean toggledState) {
         if (toggledState == true) {
            putValue(NAME, ProcessStrings.getString("time.column.referent.show"));
         } else {
            putValue(NAME, ProcessStrings.getString("time.column.referent.hide"));
         }
      }
   }
 
   /**
    * Shows the count table. The time and sort actions are disabled because that table has neither
    * a time column nor a choice column.
    */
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
         // currentScroller must be removed first, or two components would compete for
         // BorderLayout.CENTER.
         viewPanel.remove(currentScroller);
         viewPanel.add( srScroller, BorderLayout.CENTER );     
        
         tweakedToggleTimeColumnAction.setEnabled(false);
  	 	 sortAlphabeticallyOrByQuestion.setEnabled(false);

         currentScroller = srScroller;
         // Copy, save and deselect are pointed at srTable. getDataViewSettings later reads
         // deselectHandler's table to tell which view is shown.
         copyAllAction.setTable(srTable);
        
		 saveInNewDocumentAction.setMyTable(srTable);
		 saveInOpenDocumentAction.setMyTable(srTable);
        
	     deselectHandler.setTable(srTable);
	
		 updateActionDisplay(true);
      
         viewPanel.validate();
      
         MrTableExtension.this.updateDisplay();
      }
      
      /**
       * Only sets SELECTED_KEY. Nothing in this class sets it back to false.
       */
      public void updateActionDisplay(boolean enabled) {
		 putValue(SELECTED_KEY, enabled);
      }
   }
   
   /**
    * Shows the inherited frequency table and points copy, save and deselect at it. Time and sort
    * are disabled.
    */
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
         viewPanel.add( myFrequencyScroller, BorderLayout.CENTER );
        
         tweakedToggleTimeColumnAction.setEnabled(false);
  		 sortAlphabeticallyOrByQuestion.setEnabled(false);

         currentScroller = myFrequencyScroller;
         copyAllAction.setTable(myFrequencyTable);
        
		 saveInNewDocumentAction.setMyTable(myFrequencyTable);
		 saveInOpenDocumentAction.setMyTable(myFrequencyTable);
      
	     deselectHandler.setTable(myFrequencyTable);
        
	 	 updateActionDisplay(true);
      
         viewPanel.validate();
      
         MrTableExtension.this.updateDisplay();
      }
      
      public void updateActionDisplay(boolean enabled) {
		 putValue(SELECTED_KEY, enabled);
      }
   }

   /**
    * Shows the inherited student table. The time toggle is enabled when bAllowingTimeColumn is
    * set. This switch alone also points copySelectedAction at its table.
    */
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
         viewPanel.add( myStudentScroller, BorderLayout.CENTER );
        
         if (bAllowingTimeColumn) {
            tweakedToggleTimeColumnAction.setEnabled(true);
         }
         sortAlphabeticallyOrByQuestion.setEnabled(false);

		 currentScroller = myStudentScroller;
         copyAllAction.setTable(myStudentTable);
		 copySelectedAction.setTable(myStudentTable);
        
		 saveInNewDocumentAction.setMyTable(myStudentTable);
		 saveInOpenDocumentAction.setMyTable(myStudentTable);
        
	     deselectHandler.setTable(myStudentTable);
      
	 	updateActionDisplay(true);
      
         viewPanel.validate();
         
         MrTableExtension.this.updateDisplay();
         
      }
      
      public void updateActionDisplay(boolean enabled) {
		 putValue(SELECTED_KEY, enabled);
      }
   }
   

   /**
    * Shows the separated student table. This is the only view where sorting by choice applies, so
    * the sort action is enabled just here.
    */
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
         viewPanel.remove(currentScroller);
         viewPanel.add( srStudentScroller, BorderLayout.CENTER );
        
         if (bAllowingTimeColumn) {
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
         
         MrTableExtension.this.updateDisplay();
      }
      
      public void updateActionDisplay(boolean enabled) {
		 putValue(SELECTED_KEY, enabled);
      }
   }
   
   /**
    * Switches the choice column of the separated student table between question order and
    * alphabetical order. The initial label matches the starting value true of
    * bSortingByQuestionOrder.
    */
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
         // Flips the shared flag, passes it to the comparator, then re-sorts with the current
         // column and status, so the new order shows without a header click.
         MrTableExtension.this.bSortingByQuestionOrder = !MrTableExtension.this.bSortingByQuestionOrder;
         choiceComparator.setbSortingByQuestionOrder(MrTableExtension.this.bSortingByQuestionOrder);
         srStudentTableModelProxy.reapplyCurrentSort();
         updateActionDisplay(MrTableExtension.this.bSortingByQuestionOrder);

         MrTableExtension.this.updateDisplay();
      }
      
      /**
       * The label offers the mode not in use. While sorting by question order it offers
       * alphabetical, and the other way round.
       */
      public void updateActionDisplay(boolean sortByQuestion) {
         if (sortByQuestion == true) {
            putValue(NAME, ProcessStrings.getString("student.choice.sort.alphabetically"));
         } else {
            putValue(NAME, ProcessStrings.getString("student.choice.sort.question.order"));
         }
      }
   }
}
