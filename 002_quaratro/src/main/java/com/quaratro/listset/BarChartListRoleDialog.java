/*
 * Shows a modal dialog in which the user picks either a single independent list or a
 * category/frequency pair for a bar chart. There is one combo box per role, and all of them are
 * filled from the same list names. The constructor copies the names and starting selections, then
 * builds the form. On OK, the selected indexes and mode are written into BarChartListRoleModel's
 * per-model static maps. In paired mode, choosing the same list for category and frequency shows
 * an error instead and leaves the dialog open. Cancel and Escape dispose of the dialog without
 * writing anything.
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
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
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

public class BarChartListRoleDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private BarchartConfigurationPanel barchartConfigurationPanel;

	/**
	 * Starting selections handed to init. BarchartConfigurationPanel.initUI reads them to seed the
	 * combo boxes and radio buttons, so they must be assigned before initUI runs.
	 */
	String[] listNames;

	Integer indepIndex;
	Integer catIndex;
	Integer freqIndex;
	Boolean individual;

	private IActivityModel activityModel;

	public BarChartListRoleDialog(Dialog parent, IActivityModel activityModel, Vector<String> listNames,
			Integer indepIndex, Integer catIndex, Integer freqIndex, Boolean individual) {
		// The dialog is modal, so the caller's setVisible(true) blocks until OK, Cancel or Escape
		// disposes it.
		super(parent, true);
		this.activityModel = activityModel;
		init(parent, listNames, indepIndex, catIndex, freqIndex, individual);
	}

	public BarChartListRoleDialog(Frame frame, IActivityModel activityModel, Vector<String> listNames,
			Integer indepIndex, Integer catIndex, Integer freqIndex, Boolean individual) {
		super(frame, true);
		this.activityModel = activityModel;
		init(frame, listNames, indepIndex, catIndex, freqIndex, individual);
	}

	protected void init(Window parent, Vector<String> listNames, Integer indepIndex, Integer catIndex,
			Integer freqIndex, Boolean individual) {
		// The names are copied into an array, the form taken by the JComboBox constructors in the
		// panel.
		this.listNames = new String[listNames.size()];
		for (int i = 0; i < this.listNames.length; i++) {
			this.listNames[i] = listNames.get(i);
		}

		// These must be set before initUI below, which reads them while building the combo boxes.
		this.indepIndex = indepIndex;
		this.catIndex = catIndex;
		this.freqIndex = freqIndex;
		this.individual = individual;

		setTitle(ProcessStrings.getString("barchart.configuration.title"));

		initUI();
		// pack fixes the size first, because setLocationRelativeTo centres using the current size.
		pack();
		setLocationRelativeTo(parent);
		setResizable(false);
	}

	public Integer harvestIndependentIndex() {
		// getSelectedIndex returns -1 when nothing is selected, for example when the list of names
		// is empty.
		return new Integer(barchartConfigurationPanel.indList.getSelectedIndex());
	}

	public Integer harvestCategoryIndex() {
		return new Integer(barchartConfigurationPanel.catList.getSelectedIndex());
	}

	public Integer harvestFrequencyIndex() {
		return new Integer(barchartConfigurationPanel.freqList.getSelectedIndex());
	}

	protected void initUI() {

		setFocusTraversalPolicy(new EditableItemFocusTraversalPolicy());

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setBorder(new EmptyBorder(20, 20, 20, 20));
		contentPane.setLayout(new BorderLayout());

		barchartConfigurationPanel = new BarchartConfigurationPanel();
		contentPane.add(barchartConfigurationPanel.getPanel(), BorderLayout.CENTER);

		contentPane.add(new ButtonPanel(), BorderLayout.SOUTH);

		// Escape is bound on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it closes
		// the dialog like Cancel whichever child has focus.
		getRootPane().getActionMap().put("escape", new AbstractAction() {

			private static final long serialVersionUID = 6348720883183074787L;

			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escape");
	}

	// private class for when user clicks "OK"
	private class OkAction extends BaseAbstractAction {

		private static final long serialVersionUID = 1L;

		public OkAction() {
			super(ProcessStrings.getString("dialog.ok"));
			putValue(SHORT_DESCRIPTION, null);
		}

		public void actionPerformed(ActionEvent e) {

			Integer indIndex = harvestIndependentIndex();
			Integer catIndex = harvestCategoryIndex();
			Integer freqIndex = harvestFrequencyIndex();
			// The mode comes from the radio button. The ButtonGroup keeps exactly one of the two
			// selected.
			boolean selected = barchartConfigurationPanel.individualLists.isSelected();

			// In single-list mode the category and frequency choices are not checked. In paired
			// mode, equal indexes such as 2 and 2 are rejected, and the return skips saving and
			// dispose, so the user can correct the choice.
			if (selected) {
				// do nothing
			}else{
				if (catIndex.equals(freqIndex)) {
					// show error...
					showSyntaxError(barchartConfigurationPanel.indList);
					return;
				}
			}

			// All four values are saved even when the current mode uses only some of them. Each
			// index setter marks the model's configuration as changed only when the value differs
			// from the stored one.
			BarChartListRoleModel.setIndependentListIndexFor(activityModel, indIndex);
			BarChartListRoleModel.setCategoryListIndexFor(activityModel, catIndex);
			BarChartListRoleModel.setFrequencyListIndexFor(activityModel, freqIndex);
			BarChartListRoleModel.setUsingIndependentListIn(activityModel, selected);

			dispose();
		}

		public void updateEnableState() {
		}

	}

	private void showSyntaxError(JComponent target) {
		target.requestFocus();
		JOptionPane.showMessageDialog(target,ProcessStrings.getString("cat.freq.same.message.body"),ProcessStrings.getString("cat.freq.same.message.title"), JOptionPane.ERROR_MESSAGE);
	}

	// private class for when user clicks "Cancel"
	private class CancelAction extends BaseAbstractAction {

		private static final long serialVersionUID = 1L;

		public CancelAction() {
			super(ProcessStrings.getString("dialog.cancel"));
			putValue(SHORT_DESCRIPTION, null);
		}

		public void actionPerformed(ActionEvent e) {
			// dispose of the dialog
			dispose();
		}

		public void updateEnableState() {
		}

	}

	// panel with OK and Cancel buttons, ordered depending on OS platform
	private class ButtonPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		public ButtonPanel() {
			// Buttons are right-aligned with a 10-pixel horizontal gap.
			super(new FlowLayout(FlowLayout.TRAILING, 10, 0));

			// add blank border around button panel
			setBorder(new EmptyBorder(10, 0, 0, 0));

			// create buttons for panel
			JButton okButton = new JButton(new OkAction());
			okButton.setText(ProcessStrings.getString("dialog.ok"));
			JButton cancelButton = new JButton(new CancelAction());
			cancelButton.setText(ProcessStrings.getString("dialog.cancel"));

			// depending on OS platform, add buttons appropriately
			if (NavPlatformManagement.isMac()) {
				add(cancelButton);
				add(okButton);
			} else {
				add(okButton);
				add(cancelButton);
			}

		}

	}

	/**
	 * Builds the form from the outer dialog's listNames and starting fields, so it may only be
	 * created after init has set them.
	 */
	private class BarchartConfigurationPanel {

		private JPanel panel;

		JRadioButton individualLists = new JRadioButton(ProcessStrings.getString("individual.list"));
		JRadioButton pairedLists = new JRadioButton(ProcessStrings.getString("paired.lists"));

		public JComboBox<String> indList;
		public JComboBox<String> catList;
		public JComboBox<String> freqList;

		public BarchartConfigurationPanel() {
			panel = initUI();
		}

		public JPanel getPanel() {
			return panel;
		}

		private JPanel initUI() {

			// Combo boxes
			indList = new JComboBox<String>(listNames);
			catList = new JComboBox<String>(listNames);
			freqList = new JComboBox<String>(listNames);

			// JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside the
			// list. For example, a frequency index of 1 with only one name would fail; the model's
			// defaults choose 0 in that case.
			indList.setSelectedIndex(indepIndex.intValue());
			catList.setSelectedIndex(catIndex.intValue());
			freqList.setSelectedIndex(freqIndex.intValue());

			// Radio buttons
			ButtonGroup bg = new ButtonGroup();
			bg.add(individualLists);
			bg.add(pairedLists);
			// Auto-unboxing throws NullPointerException if individual is null.
			if (individual) {
				individualLists.setSelected(true);
			} else {
				pairedLists.setSelected(true);
			}

			// initialize the layout:
			FormLayout layout = new FormLayout("left:max(30dlu;pref), 4dlu, right:pref,4dlu, pref,4dlu, min", "");

			// initialize the layout builder:
			DefaultFormBuilder builder = new DefaultFormBuilder(layout);
			builder.setDefaultDialogBorder();

			// fill the layout:
			builder.append(individualLists);
			builder.nextLine();
			builder.append(new JLabel(ProcessStrings.getString("choose.list.single")));
			builder.nextLine();
			// Empty labels occupy the leading column so each combo box sits after a blank cell
			// beneath its mode heading.
			builder.append(new JLabel(""));
			builder.append(indList);
			builder.nextLine();
			// The separator divides the single-list section from the paired-lists section.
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
}
