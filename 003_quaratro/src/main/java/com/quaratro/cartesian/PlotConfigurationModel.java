/*
 * Keeps, per activity model, the chosen x and y list indices for five plots and a flag saying
 * whether they changed. All state sits in static HashMaps keyed by the activity model and shared
 * by every caller. No shown method removes an entry. The getters fill in defaults on first use and
 * store them, and the setters store only on a real change and then raise the flag.
 * changePlotConfigurationFor opens the dialog, which writes back through those setters when OK is
 * pressed.
 */
package com.quaratro.cartesian;

import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class PlotConfigurationModel {

	private static final int MAX_PLOTS = 5;
	public static final int PLOT_SHIFT = 2;

	/**
	 * A model with no entry reads as not changed.
	 */
	private static HashMap<IActivityModel, Boolean> changedFlagMap = new HashMap<IActivityModel, Boolean>();

	private static HashMap<IActivityModel, int[]> indIndexMap = new HashMap<IActivityModel, int[]>();
	private static HashMap<IActivityModel, int[]> depIndexMap = new HashMap<IActivityModel, int[]>();

	public static void changePlotConfigurationFor(JComponent comp, IActivityModel model, Vector<String> listNames) {
		// The dialog's owner is the window holding comp, or the main frame when comp is in no
		// window.
		Window parent = SwingUtilities.getWindowAncestor(comp);
		if (parent == null) {
			parent = NspireJDK.getMainFrame();
		}
		int[] indIndices = indIndexMap.get(model);
		if (indIndices == null) {
			// Defaults are computed here but not stored; they reach the maps only if the user
			// presses OK.
			indIndices = initializeIndependentListIndices(listNames);

		}
		int[] depIndices = depIndexMap.get(model);
		if (depIndices == null) {
			depIndices = initializeDependentListIndices (listNames);

		}
		PlotConfigurationDialog plotConfig;
		// Picks the matching JDialog constructor; any parent that is not a Dialog is cast to
		// Frame.
		if (parent instanceof Dialog) {
			plotConfig = new PlotConfigurationDialog((Dialog)parent, model, listNames, indIndices, depIndices);
		} else {
			plotConfig = new PlotConfigurationDialog((Frame)parent, model, listNames, indIndices, depIndices);
		}
		plotConfig.setVisible(true);					
	}
	
	public static boolean isConfigurationChangedFor(IActivityModel model) {
		return Boolean.TRUE.equals(changedFlagMap.get(model));
	}
	
	public static void setConfigurationChangedFor(IActivityModel model, boolean val) {
		changedFlagMap.put(model, val);
	}
	
	
	public static int[] getIndependentListIndicesFor(IActivityModel model, Vector<String> listNames) {
		int[] result = indIndexMap.get(model);
		if (result == null) {
			result = initializeIndependentListIndices(listNames);
			// Storing the first defaults also sets the changed flag, because there is no old array
			// to compare with.
			setIndependentListIndicesFor(model, result);
		}
		return result;
	}
	
	
	/**
	 * Stores the passed array itself. Example: old {1,0,0,0,0} and new {1,0,0,0,0} leave map and
	 * flag alone, while new {1,3,0,0,0} replaces it and sets the flag; no method here clears the
	 * flag.
	 */
	public static void setIndependentListIndicesFor(IActivityModel model, int[] listIndices) {
		boolean dirty = false;
		int[] oldIndices = indIndexMap.get(model);
		if (oldIndices == null || oldIndices.length != listIndices.length) {
			dirty = true;
		} else {
			for (int i = 0; i < oldIndices.length; i++) {
				if (oldIndices[i] != listIndices[i]) {
					dirty = true;
					break;
				}
			}
		}
		if (dirty) {
			indIndexMap.put(model, listIndices);
			setConfigurationChangedFor(model, true);
		}
	}

	
	
	public static int[] getDependentListIndicesFor(IActivityModel model, Vector<String> listNames) {
		int[] result = depIndexMap.get(model);
		if (result == null) {
			result = initializeDependentListIndices(listNames);
			setDependentListIndicesFor(model, result);
		}
		return result;
	}
	
	
	public static void setDependentListIndicesFor(IActivityModel model, int[] listIndices) {
		boolean dirty = false;
		int[] oldIndices = depIndexMap.get(model);
		if (oldIndices == null || oldIndices.length != listIndices.length) {
			dirty = true;
		} else {
			for (int i = 0; i < oldIndices.length; i++) {
				if (oldIndices[i] != listIndices[i]) {
					dirty = true;
					break;
				}
			}
		}
		if (dirty) {
			depIndexMap.put(model, listIndices);
			setConfigurationChangedFor(model, true);
		}
	}

	
	
	/** DEFAULT CONFIGURATION METHODS */

	private static int[] initializeDependentListIndices(Vector<String> listNames) {
		// Every plot starts on list 0; with more than two names, plot 1 takes list 2 for y, so
		// three names give {2,0,0,0,0}.
		int[] indices = new int[MAX_PLOTS];
		for (int i = 0; i < MAX_PLOTS; i++) {
			indices[i] = 0;
		}
		if (listNames.size() > 2) {
			indices[0] = 2;
		}
		return indices;
	}

	private static int[] initializeIndependentListIndices(Vector<String> listNames) {
		int[] indices = new int[MAX_PLOTS];
		for (int i = 0; i < MAX_PLOTS; i++) {
			indices[i] = 0;
		}
		// With more than two names, plot 1 takes list 1 for x, giving {1,0,0,0,0}, paired with
		// list 2 from the dependent defaults.
		if (listNames.size() > 2) {
			indices[0] = 1;
		}
		return indices;
	}

}
