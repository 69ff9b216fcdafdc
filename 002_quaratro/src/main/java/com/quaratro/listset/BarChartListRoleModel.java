/*
 * Holds the bar chart list roles in static maps keyed by IActivityModel, so every instance shares
 * them and entries last until clear(). changePlotConfigurationFor fills in defaults for a model,
 * then opens the modal dialog, which writes back through the setters. Each index setter stores a
 * value and raises the model's changed flag only when the value differs from the stored one.
 * isConfigurationChangedFor reports true until a caller stores false.
 */
package com.quaratro.listset;

import com.ti.education.nspirejdk.IConfigurationModel;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Keeps the bar chart list roles (independent, category and frequency list
 * indexes) per activity model and shows the dialog that lets the user change
 * them.
 */
public class BarChartListRoleModel implements IConfigurationModel {

	/**
	 * A model with no entry reads as changed in isConfigurationChangedFor.
	 */
	private static HashMap<IActivityModel, Boolean> changedFlagMap = new HashMap<IActivityModel, Boolean>();

	private static HashMap<IActivityModel, Integer> indIndexMap = new HashMap<IActivityModel, Integer>();

	private static HashMap<IActivityModel, Integer> catIndexMap = new HashMap<IActivityModel, Integer>();

	private static HashMap<IActivityModel, Integer> freqIndexMap = new HashMap<IActivityModel, Integer>();

	/**
	 * The default depends on the path. changePlotConfigurationFor seeds false unless there is
	 * exactly one list name, while isUsingIndependentListIn seeds true.
	 */
	private static HashMap<IActivityModel, Boolean> isUsingIndividualMap = new HashMap<IActivityModel, Boolean>();

	public static void changePlotConfigurationFor(JComponent source, IActivityModel model, Vector<String> listNames) {

		// The dialog needs an owner window. When the source is not inside a window, the main frame
		// is used instead.
		Window parent = SwingUtilities.getWindowAncestor(source);
		if (parent == null) {
				parent = NspireJDK.getMainFrame();
		}

		// Defaults are put straight into the maps, bypassing the setters, so the changed flag is
		// not touched here.
		Integer indIndex = indIndexMap.get(model);
		if (indIndex == null) {
			indIndex = new Integer(0);
			indIndexMap.put(model, indIndex);
		}
		Integer catIndex = catIndexMap.get(model);
		if (catIndex == null) {
			catIndex = new Integer(0);
			catIndexMap.put(model, catIndex);
		}
		Integer freqIndex = freqIndexMap.get(model);
		if (freqIndex == null) {
			// Frequency defaults to the second list when there are at least two, so category 0 and
			// frequency 1 differ and pass the dialog's paired-mode check. With one list both
			// indexes are 0, which single-list mode accepts.
			if (listNames.size() > 1) {
				freqIndex = new Integer(1);
			} else {
				freqIndex = new Integer(0);
			}
			freqIndexMap.put(model, freqIndex);
		}
		Boolean individual = isUsingIndividualMap.get(model);
		if (individual == null) {
			// One name selects single-list mode; any other count, zero included, selects paired
			// mode.
			if(listNames.size() == 1){
				individual = new Boolean(true);
			}else{
				individual = new Boolean(false);
			}
			isUsingIndividualMap.put(model, individual);
		}
		
		BarChartListRoleDialog bcld;
		if (parent instanceof Dialog) {
			bcld = new BarChartListRoleDialog((Dialog) parent, model, listNames, indIndex, catIndex, freqIndex, individual);
		} else {
			bcld = new BarChartListRoleDialog((Frame) parent, model, listNames, indIndex, catIndex, freqIndex, individual);
		}
		// This blocks while the modal dialog is open. On OK the dialog stores the new values
		// through the setters before it closes.
		bcld.setVisible(true);
		
	}

	public static boolean isConfigurationChangedFor(IActivityModel model) {
		Boolean changed = changedFlagMap.get(model);
		if (changed == null) {
			changed = new Boolean(true);
		}
		return changed;
	}

	/**
	 * This is the only method that stores false; the setters only ever store true.
	 */
	public static void setConfigurationChangedFor(IActivityModel model, boolean val) {
		changedFlagMap.put(model, val);
	}
	
	public static boolean isUsingIndependentListIn(IActivityModel model){
		Boolean isUsingInd = isUsingIndividualMap.get(model);
		if(isUsingInd == null){
			isUsingInd = new Boolean(true);
			// The default is stored, so later reads return the same value.
			isUsingIndividualMap.put(model, isUsingInd);
		}
		return isUsingInd.booleanValue();
	}
	
	public static void setUsingIndependentListIn(IActivityModel model, boolean entry){
		// Unlike the index setters, this does not raise the changed flag.
		isUsingIndividualMap.put(model, entry);
	}

	public static Integer getIndependentListIndexFor(IActivityModel model, Vector<String> listNames) {
		Integer index = indIndexMap.get(model);
		if (index == null) {
			index = new Integer(0);
			// Seeding through the setter raises the changed flag, because no old value existed.
			setIndependentListIndexFor(model, index);
		}
		return index;
	}

	public static void setIndependentListIndexFor(IActivityModel model, Integer index) {
		Integer oldIndex = indIndexMap.get(model);
		boolean configurationChange = false;

		// A missing or different old value stores the new index and flags a change. An equal value
		// leaves both the map and the flag alone, and never resets the flag to false.
		if (oldIndex == null) {
			configurationChange = true;
		} else if (oldIndex.equals(index)) {
			configurationChange = false;
		} else {
			configurationChange = true;
		}

		if (configurationChange) {
			indIndexMap.put(model, index);
			setConfigurationChangedFor(model, true);
		}
	}
	
	public static Integer getCategoryListIndexFor(IActivityModel model, Vector<String> listNames) {
		Integer index = catIndexMap.get(model);
		if (index == null) {
			index = new Integer(0);
			setCategoryListIndexFor(model, index);
		}
		return index;
	}

	public static void setCategoryListIndexFor(IActivityModel model, Integer index) {
		Integer oldIndex = catIndexMap.get(model);
		boolean configurationChange = false;

		if (oldIndex == null) {
			configurationChange = true;
		} else if (oldIndex.equals(index)) {
			configurationChange = false;
		} else {
			configurationChange = true;
		}

		if (configurationChange) {
			catIndexMap.put(model, index);
			setConfigurationChangedFor(model, true);
		}
	}
	
	public static Integer getFrequencyListIndexFor(IActivityModel model, Vector<String> listNames) {
		Integer index = freqIndexMap.get(model);
		if (index == null) {
			// This uses the same default rule as changePlotConfigurationFor: index 1 when there
			// are at least two names, otherwise 0.
			if(listNames.size()>1){
				index = new Integer(1);
			}else{
				index = new Integer(0);
			}
			setFrequencyListIndexFor(model, index);
		}
		return index;
	}

	public static void setFrequencyListIndexFor(IActivityModel model, Integer index) {
		Integer oldIndex = freqIndexMap.get(model);
		boolean configurationChange = false;

		if (oldIndex == null) {
			configurationChange = true;
		} else if (oldIndex.equals(index)) {
			configurationChange = false;
		} else {
			configurationChange = true;
		}

		if (configurationChange) {
			freqIndexMap.put(model, index);
			setConfigurationChangedFor(model, true);
		}
	}


	/**
	 * Although this is an instance method, it empties the static maps, which resets every model at
	 * once.
	 */
	public void clear() {
		changedFlagMap.clear();
		indIndexMap.clear();
		catIndexMap.clear();
		freqIndexMap.clear();
		isUsingIndividualMap.clear();
	}
}
