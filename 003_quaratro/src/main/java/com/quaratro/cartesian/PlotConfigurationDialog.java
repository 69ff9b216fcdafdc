/*
 * A modal dialog where the user picks, for each of five plots, which named list gives the x values
 * and which the y values. The constructors copy the names into an array and pass the starting
 * selections to init, which builds a form with a shape sample and two combo boxes per plot. OK
 * reads the ten selections back through the harvest methods and stores them in
 * PlotConfigurationModel under the activity model. Cancel and Escape only dispose, leaving the
 * stored indices as they were. Both index arrays need at least five entries.
 */
package com.quaratro.cartesian;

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
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

public class PlotConfigurationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private PlotConfigurationPanel plotConfigurationPanel;
	
	/**
	 * Array form of the names, as the JComboBox constructor used below takes an Object array; all
	 * ten boxes are built from it.
	 */
	private String[] listNames;
	
	/**
	 * Starting selections; OkAction replaces them with the harvested ones just before saving.
	 */
	private int[] indepIndices;
	private int[] depIndices;

	
	/**
	 * Key under which OkAction stores the chosen indices in PlotConfigurationModel.
	 */
	private IActivityModel activityModel;
	
	public PlotConfigurationDialog (Dialog parent, IActivityModel model, final List<String> listNames, final int[] indepIndices, final int[] depIndices) {
		// true makes the dialog modal, so the caller's setVisible(true) blocks until OK, Cancel or
		// Escape disposes it.
		super(parent, true);
		this.activityModel = model;
		init(parent, listNames, indepIndices, depIndices);
	}
	
	public PlotConfigurationDialog (Frame parent, IActivityModel model, final List<String> listNames, final int[] indepIndices, final int[] depIndices) {
		super(parent, true);
		this.activityModel = model;
		init(parent, listNames, indepIndices, depIndices);
	}

	/**
	 * The fields must be set before initUI, because the inner panel reads listNames and both index
	 * arrays while building; pack follows initUI so the size fits the finished form.
	 */
	protected void init(Window parent, final List<String> listNames, int[] indepIndices, int[] depIndices) {
		this.listNames = new String[listNames.size()];
		for (int i = 0; i < this.listNames.length; i++) {
			this.listNames[i] = listNames.get(i);
		}
		this.indepIndices = indepIndices;
		this.depIndices = depIndices;
		setTitle(ProcessStrings.getString("plot.configuration.title"));
		initUI();
		pack();
		setLocationRelativeTo(parent);
		setResizable(false);
	}
	
	
	/**
	 * Returns a new array in plot order, plot 1 at index 0; getSelectedIndex gives -1 for a box
	 * with nothing selected.
	 */
	public int[] harvestIndependentIndices(){
		int[] indices = new int[5];
		indices[0] = plotConfigurationPanel.ind1.getSelectedIndex();
		indices[1] = plotConfigurationPanel.ind2.getSelectedIndex();
		indices[2] = plotConfigurationPanel.ind3.getSelectedIndex();
		indices[3] = plotConfigurationPanel.ind4.getSelectedIndex();
		indices[4] = plotConfigurationPanel.ind5.getSelectedIndex();
		return indices;
	}
	
	public int[] harvestDependentIndices(){
		int[] indices = new int[5];
		indices[0] = plotConfigurationPanel.dep1.getSelectedIndex();
		indices[1] = plotConfigurationPanel.dep2.getSelectedIndex();
		indices[2] = plotConfigurationPanel.dep3.getSelectedIndex();
		indices[3] = plotConfigurationPanel.dep4.getSelectedIndex();
		indices[4] = plotConfigurationPanel.dep5.getSelectedIndex();
		return indices;
	}
	
	/**
	 * Escape is bound on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it closes the
	 * dialog wherever focus sits inside it.
	 */
	protected void initUI() {
		setFocusTraversalPolicy(new EditableItemFocusTraversalPolicy());
		
		// Get content pane and set layout
		final JPanel contentPane = (JPanel) getContentPane();
		contentPane.setBorder(new EmptyBorder(20, 20, 20, 20));
		contentPane.setLayout(new BorderLayout());

		plotConfigurationPanel = new PlotConfigurationPanel();
		contentPane.add(plotConfigurationPanel.getPanel(), BorderLayout.CENTER);

		contentPane.add(new ButtonPanel(), BorderLayout.SOUTH);
		
		// Escape disposes without saving, the same as Cancel.
		getRootPane().getActionMap().put("escape", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escape");
	}
	
	
	
	
	/**
	 * The ten combo boxes are public fields so the enclosing dialog's harvest methods can read
	 * them directly.
	 */
	private class PlotConfigurationPanel {
		private static final long serialVersionUID = 1L;
		private JPanel panel;
		public JComboBox ind1;
		public JComboBox ind2;
		public JComboBox ind3;
		public JComboBox ind4;
		public JComboBox ind5;

		public JComboBox dep1;
		public JComboBox dep2;
		public JComboBox dep3;
		public JComboBox dep4;
		public JComboBox dep5;
		
		private JLabel xltitle;
		private JLabel yltitle;
		private JLabel p1;
		private JLabel p2;
		private JLabel p3;
		private JLabel p4;
		private JLabel p5;
		
		/**
		 * Shape codes 0 to 4 give the samples for plots 1 to 5.
		 */
		private PlotShapePanel ps1 = new PlotShapePanel(0);
		private PlotShapePanel ps2 = new PlotShapePanel(1);
		private PlotShapePanel ps3 = new PlotShapePanel(2);
		private PlotShapePanel ps4 = new PlotShapePanel(3);
		private PlotShapePanel ps5 = new PlotShapePanel(4);


		
		
		public PlotConfigurationPanel() {
			panel = initUI();
		}
		
		
		public JPanel getPanel() {
			return panel;
		}
		
		private JPanel initUI() {

			xltitle = new JLabel(ProcessStrings.getString("xlist.label"));
			yltitle = new JLabel(ProcessStrings.getString("ylist.label"));
			
			p1 = new JLabel(ProcessStrings.getString("plot.1.name"));
			p2 = new JLabel(ProcessStrings.getString("plot.2.name"));
			p3 = new JLabel(ProcessStrings.getString("plot.3.name"));
			p4 = new JLabel(ProcessStrings.getString("plot.4.name"));
			p5 = new JLabel(ProcessStrings.getString("plot.5.name"));

			ind1 = new JComboBox(listNames);
			ind2 = new JComboBox(listNames);
			ind3 = new JComboBox(listNames);
			ind4 = new JComboBox(listNames);
			ind5 = new JComboBox(listNames);
			
			dep1 = new JComboBox(listNames);
			dep2 = new JComboBox(listNames);
			dep3 = new JComboBox(listNames);
			dep4 = new JComboBox(listNames);
			dep5 = new JComboBox(listNames);
			
			// JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or
			// past the end of listNames, so every incoming index must fit the list.
			ind1.setSelectedIndex(indepIndices[0]);
			ind2.setSelectedIndex(indepIndices[1]);
			ind3.setSelectedIndex(indepIndices[2]);
			ind4.setSelectedIndex(indepIndices[3]);
			ind5.setSelectedIndex(indepIndices[4]);

			dep1.setSelectedIndex(depIndices[0]);
			dep2.setSelectedIndex(depIndices[1]);
			dep3.setSelectedIndex(depIndices[2]);
			dep4.setSelectedIndex(depIndices[3]);
			dep5.setSelectedIndex(depIndices[4]);
			

			
			// Nine columns: a right-aligned plot label at least 30dlu wide, the shape sample, the
			// x box, the y box and a trailing min column, with gaps between; the empty row spec
			// lets the builder add rows as it appends.
			final FormLayout layout =
					new FormLayout("right:max(30dlu;pref), 2dlu, pref, 1dlu, pref, 4dlu, pref, 4dlu, min",
					"" );
			final DefaultFormBuilder builder = new DefaultFormBuilder(layout);
			builder.setDefaultDialogBorder();

			builder.appendSeparator(ProcessStrings.getString("plot.configuration.prompt"));
			
			// The two empty entries fill the label and shape columns so the two titles sit over
			// the x and y boxes.
			builder.append("");
			builder.append("");
			builder.append(xltitle);
			builder.append(yltitle);
			
			
			// each row: a label with the plot shape, then the x list and y list choices
			builder.nextLine();
			builder.append(p1, ps1);
			builder.append(ind1);
			builder.append(dep1);
			
			builder.nextLine();
			builder.append(p2, ps2);
			builder.append(ind2);
			builder.append(dep2);
			
			builder.nextLine();
			builder.append(p3, ps3);
			builder.append(ind3);
			builder.append(dep3);
			
			builder.nextLine();
			builder.append(p4, ps4);
			builder.append(ind4);
			builder.append(dep4);
			
			builder.nextLine();
			builder.append(p5, ps5);
			builder.append(ind5);
			builder.append(dep5);
			
			// Closes the last plot row before the panel is taken.
			builder.nextLine();

			return builder.getPanel();
		}
		
	}
	
	private class CancelAction extends BaseAbstractAction {

		private static final long serialVersionUID = 1L;

		public CancelAction() {
			super(ProcessStrings.getString("dialog.cancel")); //$NON-NLS-1$
			// Clearing the short description leaves the button without a tooltip.
			putValue(Action.SHORT_DESCRIPTION, null);
		}

		public void actionPerformed(ActionEvent e) {
			// changes not saved
			dispose();
		}

		/**
		 * Left empty, so the button stays enabled at all times.
		 */
		@Override
		public void updateEnableState() {
			// do nothing
		}
	}
	
	private class OkAction extends BaseAbstractAction {

		private static final long serialVersionUID = 1L;

		public OkAction() {
			super(ProcessStrings.getString("dialog.ok")); //$NON-NLS-1$
			putValue(Action.SHORT_DESCRIPTION, null);
		}

		public void actionPerformed(ActionEvent e) {
			// save the changes to the indexes
			indepIndices = harvestIndependentIndices();
			depIndices = harvestDependentIndices();
			PlotConfigurationModel.setIndependentListIndicesFor(activityModel, indepIndices);
			PlotConfigurationModel.setDependentListIndicesFor(activityModel, depIndices);
			dispose();
		}

		@Override
		public void updateEnableState() {
			// do nothing
		}
	}
	private class ButtonPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		public ButtonPanel() {
			// TRAILING keeps the buttons against the right edge, 10 pixels apart.
			super(new FlowLayout(FlowLayout.TRAILING, 10, 0));
			setBorder(new EmptyBorder(10, 0, 0, 0));

			final Action okAction = new OkAction();
			final JButton okButton = new JButton(okAction);
			okButton.setText(ProcessStrings.getString("dialog.ok"));

			final Action cancelAction = new CancelAction();
			final JButton cancelButton = new JButton(cancelAction);
			cancelButton.setText(ProcessStrings.getString("dialog.cancel"));

			// Add buttons according to platform convention
			if(NavPlatformManagement.isMac()) { 
				add(cancelButton);
				add(okButton);
			} else {
				add(okButton);
				add(cancelButton);
			}
		}
	}




}
