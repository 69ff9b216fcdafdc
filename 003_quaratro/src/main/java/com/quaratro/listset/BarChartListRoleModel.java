/*
 * Keeps, for each activity model, which list index plays the independent, category and frequency
 * role in a bar-chart plot. It also keeps whether the independent list is in use and whether the
 * configuration has changed. All of this sits in static maps keyed by model, so every caller in
 * the process sees the same values. Getters fill in missing defaults on first use. Index setters
 * raise the changed flag only when the stored value actually differs, and nothing here ever clears
 * that flag; only an explicit setConfigurationChangedFor call with false does.
 */
package com.quaratro.listset;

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
 * This class keeps track of the "roles" that lists play for any IActivityModel.
 * Roles include being used as the Independent variable list
 * in the plotting configuration, Category list in the plotting configuration,
 * or Frequency list in the plotting configuration.
 * 
 */
public class BarChartListRoleModel {

	/**
	 * A model with no entry here reads as changed (true) in isConfigurationChangedFor.
	 */
	private static HashMap<IActivityModel, Boolean> changedFlagMap = new HashMap<IActivityModel, Boolean>();
	private static HashMap<IActivityModel, Integer> indIndexMap = new HashMap<IActivityModel, Integer>();
	private static HashMap<IActivityModel, Integer> catIndexMap = new HashMap<IActivityModel, Integer>();
	private static HashMap<IActivityModel, Integer> freqIndexMap = new HashMap<IActivityModel, Integer>();
	/**
	 * Backs isUsingIndependentListIn; its default depends on the path: the dialog path seeds true
	 * only for exactly one list name, while the getter seeds true unconditionally.
	 */
	private static HashMap<IActivityModel, Boolean> isUsingIndividualMap = new HashMap<IActivityModel, Boolean>();
	
	/**
	 * Seeds any missing defaults straight into the maps, bypassing the setters, so opening the
	 * dialog does not by itself raise the changed flag; it then shows the dialog with the current
	 * values.
	 */
	public static void changePlotConfigurationFor(JComponent source, 
			IActivityModel mdl, 
			Vector<String> listNames) {
		
		// Falls back to the main frame when the source component is not inside a window.
		Window w = SwingUtilities.getWindowAncestor(source);
		if (w == null) {
			w = NspireJDK.getMainFrame();
		}
		
		Integer indIndex = indIndexMap.get(mdl);
		if (indIndex == null) {
			indIndex = new Integer(0);
			indIndexMap.put(mdl, indIndex);
		}
		
		Integer catIndex = catIndexMap.get(mdl);
		if (catIndex == null) {
			catIndex = new Integer(0);
			catIndexMap.put(mdl, catIndex);
		}
		
		Integer freqIndex = freqIndexMap.get(mdl);
		if (freqIndex == null) {
			// With lists ["a","b"] frequency defaults to index 1; with a single list it is 0, the
			// same index as the independent and category defaults.
			if (listNames.size() > 1) {
				freqIndex = new Integer(1);
			} else {
				freqIndex = new Integer(0);
			}
			freqIndexMap.put(mdl, freqIndex);
		}
		
		Boolean isUsingInd = isUsingIndividualMap.get(mdl);
		if (isUsingInd == null) {
			// Only a single-list model defaults to using the independent list; zero or several
			// lists default to false.
			if (listNames.size() == 1) {
				isUsingInd = new Boolean(true);
			} else {
				isUsingInd = new Boolean(false);
			}
			isUsingIndividualMap.put(mdl, isUsingInd);
		}
		
		BarChartListRoleDialog dia;
		// The dialog is owned by a Dialog when the ancestor is one; any other window is cast to
		// Frame.
		if (w instanceof Dialog) {
			dia = new BarChartListRoleDialog((Dialog)w, mdl, listNames, indIndex, catIndex, freqIndex, isUsingInd);	
		} else {
			dia = new BarChartListRoleDialog((Frame)w, mdl, listNames, indIndex, catIndex, freqIndex, isUsingInd);		
		}
		dia.setVisible(true);	
	}
	
	/**
	 * Unlike the index getters, a missing entry is reported as true without being stored.
	 */
	public static boolean isConfigurationChangedFor(IActivityModel mdl) {
		Boolean flag = changedFlagMap.get(mdl);
		if (flag == null) {
			flag = new Boolean(true);
		}
		return flag;
	}
	
	public static void setConfigurationChangedFor(IActivityModel mdl, boolean val) {
		changedFlagMap.put(mdl, val);
	}
	
	/**
	 * The default true is stored on first query, so later calls return it without re-deciding.
	 */
	public static boolean isUsingIndependentListIn(IActivityModel mdl) {
		Boolean flag = isUsingIndividualMap.get(mdl);
		if (flag == null) {
			flag = new Boolean(true);
			isUsingIndividualMap.put(mdl, flag);
		}
		return flag;
	}
	
	public static void setUsingIndependentListIn(IActivityModel mdl, boolean val) {
		isUsingIndividualMap.put(mdl, val);
	}
	
	/**
	 * The default 0 goes through the setter, so the first query also raises the changed flag.
	 */
	public static Integer getIndependentListIndexFor(IActivityModel mdl, Vector<String> listNames) {
		Integer indIndex = indIndexMap.get(mdl);
		if (indIndex == null) {
			indIndex = new Integer(0);
			setIndependentListIndexFor(mdl, indIndex);
		}
		return indIndex;
	}
	
	/**
	 * Stores and flags only on a real change: previous 2 and new 2 does nothing, previous 2 and
	 * new 3 stores 3 and sets changed to true.
	 */
	public static void setIndependentListIndexFor(IActivityModel mdl, Integer indIndex) {
		boolean changed = false;
		Integer prevVal = indIndexMap.get(mdl);
		if (prevVal == null) {
			changed = true;
		} else if (!prevVal.equals(indIndex)) {
			changed = true;
		}
		if (changed) {
			indIndexMap.put(mdl, indIndex);
			setConfigurationChangedFor(mdl, true);
		}
	}
	
	public static Integer getCategoryListIndexFor(IActivityModel mdl, Vector<String> listNames) {
		Integer catIndex = catIndexMap.get(mdl);
		if (catIndex == null) {
			catIndex = new Integer(0);
			setCategoryListIndexFor(mdl, catIndex);
		}
		return catIndex;
	}
	
	public static void setCategoryListIndexFor(IActivityModel mdl, Integer catIndex) {
		boolean changed = false;
		Integer prevVal = catIndexMap.get(mdl);
		if (prevVal == null) {
			changed = true;
		} else if (!prevVal.equals(catIndex)) {
			changed = true;
		}
		if (changed) {
			catIndexMap.put(mdl, catIndex);
			setConfigurationChangedFor(mdl, true);
		}
	}
	
	/**
	 * On first query with three lists, 1 is stored through the setter, which also flags the model
	 * as changed.
	 */
	public static Integer getFrequencyListIndexFor(IActivityModel mdl, Vector<String> listNames) {
		Integer freqIndex = freqIndexMap.get(mdl);
		if (freqIndex == null) {
			if (listNames.size() > 1) {
				freqIndex = new Integer(1);
			} else {
				freqIndex = new Integer(0);
			}
			setFrequencyListIndexFor(mdl, freqIndex);
		}
		return freqIndex;
	}
	
	public static void setFrequencyListIndexFor(IActivityModel mdl, Integer freqIndex) {
		boolean changed = false;
		Integer prevVal = freqIndexMap.get(mdl);
		if (prevVal == null) {
			changed = true;
		} else if (!prevVal.equals(freqIndex)) {
			changed = true;
		}
		if (changed) {
			freqIndexMap.put(mdl, freqIndex);
			setConfigurationChangedFor(mdl, true);
		}
	}
}
