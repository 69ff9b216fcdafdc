/*
 * Modal dialog in which the user picks which lists feed a bar chart: either one independent list,
 * or a paired category list and frequency list. The constructors store the activity model and call
 * init, which copies the list names and starting indices into fields before the form is built,
 * because the inner panel reads those fields while building. OK checks the paired choice, writes
 * all four settings to BarChartListRoleModel for the activity model and closes the dialog. Cancel
 * and Escape close it without saving anything.
 */
package com.quaratro.listset;

import com.quaratro.ProcessStrings;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.eps.nav.host.gui.activities.grapher.actions.BaseAbstractAction;
import com.ti.eps.nav.host.gui.utilities.EditableItemFocusTraversalPolicy;
import com.ti.eps.nav.host.platform.utils.NavPlatformManagement;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class BarChartListRoleDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	private BarchartConfigurationPanel barchartConfigurationPanel;
	
	/**
	 * Read by the inner panel while it builds its combo boxes; assigned only in init.
	 */
	String[] listNames;
	Integer indepIndex;
	Integer catIndex;
	Integer freqIndex;
	Boolean individual;
	
	private IActivityModel     activityModel;

	/**
	 * Passing true makes the dialog modal, so a caller that shows it is blocked until OK, Cancel
	 * or Escape disposes it.
	 */
	public BarChartListRoleDialog(Dialog owner, IActivityModel activityModel,
			Vector<String> listNames, Integer indepIndex, Integer catIndex, Integer freqIndex, Boolean individual) {
		super(owner, true);
		this.activityModel = activityModel;
		init(owner, listNames, indepIndex, catIndex, freqIndex, individual);
	}
	
	public BarChartListRoleDialog(Frame owner, IActivityModel activityModel,
			Vector<String> listNames, Integer indepIndex, Integer catIndex, Integer freqIndex, Boolean individual) {
		super(owner, true);
		this.activityModel = activityModel;
		init(owner, listNames, indepIndex, catIndex, freqIndex, individual);
	}
	
	protected void init (Window owner, Vector<String> listNames, Integer indepIndex, Integer catIndex, Integer freqIndex, Boolean individual){
		// Copied into an array because the JComboBox constructor used by the form takes an array
		// of items.
		this.listNames = new String[listNames.size()];
		for (int i=0; i<this.listNames.length; i++){
			this.listNames[i] = listNames.get(i);
		}
		// Each index must be a valid position in the list, or -1, or setSelectedIndex throws; a
		// null index or a null individual flag fails on unboxing in the panel's initUI.
		this.indepIndex = indepIndex;
		this.catIndex = catIndex;
		this.freqIndex = freqIndex;
		this.individual = individual;
		this.setTitle(ProcessStrings.getString("barchart.configuration.title"));
		// pack sizes the dialog to the finished form, so it must follow initUI, and centering over
		// the owner must follow pack so that it uses the final size.
		initUI();
		pack();
		setLocationRelativeTo(owner);
		setResizable(false);
	}
	
	public Integer harvestIndependentIndex(){
		// Returns -1 when the combo box has no selection.
		return new Integer(this.barchartConfigurationPanel.indList.getSelectedIndex());
	}
	
	public Integer harvestCategoryIndex(){
		return new Integer(this.barchartConfigurationPanel.catList.getSelectedIndex());
	}
	
	public Integer harvestFrequencyIndex(){
		return new Integer(this.barchartConfigurationPanel.freqList.getSelectedIndex());
	}
	
	protected void initUI(){
		this.setFocusTraversalPolicy(new EditableItemFocusTraversalPolicy());

		JPanel contentPane = (JPanel) this.getContentPane();
		contentPane.setBorder(new EmptyBorder(20, 20, 20, 20));
		contentPane.setLayout(new BorderLayout());

		barchartConfigurationPanel = new BarchartConfigurationPanel();
		contentPane.add(barchartConfigurationPanel.getPanel(), BorderLayout.CENTER);
		contentPane.add(new ButtonPanel(), BorderLayout.SOUTH);
		

		// Escape is bound on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it closes
		// the dialog whichever child has focus, and no settings are saved.
		getRootPane().getActionMap().put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				BarChartListRoleDialog.this.dispose();
			}
 		});
 		getRootPane().getInputMap(
 				javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
 						KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0, false), "escape");		
		
	}
	
	
	/**
	 * Plain holder for the form rather than a component itself; OkAction and the harvest methods
	 * read its combo boxes and radio buttons directly.
	 */
	private class BarchartConfigurationPanel
	{
		private static final long serialVersionUID = 1L;

		private JPanel panel;
		
		JRadioButton individualLists = new JRadioButton(ProcessStrings.getString("individual.list"));
		JRadioButton pairedLists = new JRadioButton(ProcessStrings.getString("paired.lists"));
		public JComboBox indList;
		public JComboBox catList;
		public JComboBox freqList;
		

		public BarchartConfigurationPanel()
		{
			panel = initUI();
		}

		public JPanel getPanel()
		{
			return panel;
		}

		private JPanel initUI()
		{
			// All three combo boxes list the same names, so category and frequency can point at
			// the same list; OkAction rejects that only in paired mode.
			indList = new JComboBox(listNames);
			catList = new JComboBox(listNames);
			freqList = new JComboBox(listNames);
			
			indList.setSelectedIndex(indepIndex);
			catList.setSelectedIndex(catIndex);
			freqList.setSelectedIndex(freqIndex);
			
			// The group makes the two radio buttons mutually exclusive, and the starting choice
			// comes from the individual flag.
			ButtonGroup group = new ButtonGroup();
	        group.add(individualLists);
	        group.add(pairedLists);
	        if (individual){
	        	individualLists.setSelected(true);
	        } else {
	        	pairedLists.setSelected(true);
	        }			

			// Seven columns separated by 4dlu gaps, the first at least 30dlu wide; rows are
			// created as components are appended.
			FormLayout layout = new FormLayout("left:max(30dlu;pref), 4dlu, right:pref,4dlu, pref,4dlu, min", "");
			DefaultFormBuilder builder = new DefaultFormBuilder(layout);

			builder.setDefaultDialogBorder();
			builder.append(individualLists);
			builder.nextLine();
			builder.append(new JLabel(ProcessStrings.getString("choose.list.single")));
			builder.nextLine();
			// Empty labels fill the first column so that the combo boxes sit indented under their
			// radio button.
			builder.append(new JLabel(""));
			builder.append(indList);
			builder.nextLine();
			// An untitled separator divides the single-list option from the paired-lists option.
			builder.appendSeparator("");
			builder.append(pairedLists);
			builder.nextLine();
			builder.append(new JLabel(ProcessStrings.getString("choose.lists.cat.freq")));
			builder.nextLine();
			builder.append(new JLabel(""));
			builder.append(new JLabel(ProcessStrings.getString("list.config.label.categorylist")));
			builder.append(catList);
			builder.nextLine();
			builder.append(new JLabel(""));
			builder.append(new JLabel(ProcessStrings.getString("list.config.label.frequencylist")));
			builder.append(freqList);
			return builder.getPanel();
		}
	}
	
	private class OkAction extends BaseAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public OkAction()
		{
			super(ProcessStrings.getString("dialog.ok"));
			// Clearing the short description leaves the button without a tooltip.
			putValue(Action.SHORT_DESCRIPTION, null);
		}

		public void actionPerformed(ActionEvent e)
		{
		  	// These locals hide the fields of the same name, which still hold the starting values.
		  	Integer indIndex = harvestIndependentIndex();
		  	Integer catIndex = harvestCategoryIndex();
		  	Integer freqIndex = harvestFrequencyIndex();
		  	boolean individual = barchartConfigurationPanel.individualLists.isSelected();
		  	
		  	boolean good = true;
		  	// Only paired mode needs a category list that differs from the frequency list; in
		  	// individual mode every selection is accepted. Integer.equals compares values, so two
		  	// separate Integer objects holding 2 still match.
		  	if (!individual){
		  		if (catIndex.equals(freqIndex)){
		  			showSyntaxError(barchartConfigurationPanel.freqList);
		  			good = false;
		  		}
		  	}
			// All four settings are saved even in individual mode, so the unused paired choices
			// are kept as well; after a rejected choice the dialog stays open so the user can
			// change it.
			if (good){
				BarChartListRoleModel.setIndependentListIndexFor(activityModel, indIndex);
				BarChartListRoleModel.setCategoryListIndexFor(activityModel, catIndex);
				BarChartListRoleModel.setFrequencyListIndexFor(activityModel, freqIndex);
				BarChartListRoleModel.setUsingIndependentListIn(activityModel, individual);
				BarChartListRoleDialog.this.dispose();
			}
		}

		public void updateEnableState()
		{
		}
	}

	private class CancelAction extends BaseAbstractAction
	{
		private static final long serialVersionUID = 1L;

		public CancelAction()
		{
			super(ProcessStrings.getString("dialog.cancel"));
			putValue(Action.SHORT_DESCRIPTION, null);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Closes without writing anything to the model.
			BarChartListRoleDialog.this.dispose();
		}

		public void updateEnableState(){}
	}
	
	private class ButtonPanel extends JPanel{
		private static final long serialVersionUID = 1L;
		public ButtonPanel(){
			// The buttons align to the trailing edge with 10-pixel gaps, and the top border
			// separates them from the form.
			super(new FlowLayout(FlowLayout.TRAILING, 10, 0));
            setBorder(new EmptyBorder(10, 0, 0, 0));
            
            JButton okButton = new JButton(new OkAction());
            okButton.setText(ProcessStrings.getString("dialog.ok"));
            JButton cancelButton = new JButton(new CancelAction());
            cancelButton.setText(ProcessStrings.getString("dialog.cancel"));
            // On Mac the order is Cancel then OK, which puts OK at the outer edge; on other
            // platforms OK comes first.
            if (NavPlatformManagement.isMac()){
            	add(cancelButton);
            	add(okButton);
            } else {
            	add(okButton);
            	add(cancelButton);
            }
            
		}
	}
	
	private void showSyntaxError(JComponent component) {
	    // Focus is moved to the offending combo box before the modal error message is shown.
	    component.requestFocus();
        JOptionPane.showMessageDialog(component, ProcessStrings.getString("cat.freq.same.message.body"), ProcessStrings.getString("cat.freq.same.message.title"), JOptionPane.ERROR_MESSAGE);
  	}
		
}
