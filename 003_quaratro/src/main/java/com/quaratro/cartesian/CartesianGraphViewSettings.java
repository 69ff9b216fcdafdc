package com.quaratro.cartesian;

import com.ti.education.nspirejdk.activity.settingsModel.IDataViewSettings;

/**
 *
 * A class to manage the current view settings for a Cartesian graph
 */
public class CartesianGraphViewSettings implements IDataViewSettings {
	
	/**
	 * A fixed serialVersionUID keeps saved settings readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -4343585607205677642L;

	// window settings: view bounds and scale
	private double xMin, xMax, yMin, yMax, xScale, yScale;
	
	// axis labels
	private String xLabel, yLabel;
	
	// visibility options
    private boolean gridOn;
    /**
     * All visibility flags start false until set.
     */
    private boolean coordinatesOn;
    private boolean axesOn;
    private boolean axesLabelOn;
    private boolean individualizeResponsesOn;
    private boolean showBestFitLinesOn;
    private boolean aspectRatioOn;
    
    // references to data lists
	private int[] independentListIndices;
	/**
	 * Arrays are stored and returned by reference. Changes made by a caller after set, or by a
	 * getter's caller, change these settings directly. Both start null.
	 */
	private int[] dependentListIndices;

	/**
	 * @param xMin the xMin to set
	 */
	public void setXMin(double xMin) {
		this.xMin = xMin;
	}

	/**
	 * @return the xMin
	 */
	public double getXMin() {
		return xMin;
	}

	/**
	 * @param xMax the xMax to set
	 */
	public void setXMax(double xMax) {
		this.xMax = xMax;
	}

	/**
	 * @return the xMax
	 */
	public double getXMax() {
		return xMax;
	}

	/**
	 * @param yMin the yMin to set
	 */
	public void setYMin(double yMin) {
		this.yMin = yMin;
	}

	/**
	 * @return the yMin
	 */
	public double getYMin() {
		return yMin;
	}

	/**
	 * @param yMax the yMax to set
	 */
	public void setYMax(double yMax) {
		this.yMax = yMax;
	}

	/**
	 * @return the yMax
	 */
	public double getYMax() {
		return yMax;
	}

	/**
	 * @param xScale the xScale to set
	 */
	public void setXScale(double xScale) {
		this.xScale = xScale;
	}

	/**
	 * @return the xScale
	 */
	public double getXScale() {
		return xScale;
	}

	/**
	 * @param yScale the yScale to set
	 */
	public void setYScale(double yScale) {
		this.yScale = yScale;
	}

	/**
	 * @return the yScale
	 */
	public double getYScale() {
		return yScale;
	}

	/**
	 * @param xLabel the xLabel to set
	 */
	public void setXLabel(String xLabel) {
		this.xLabel = xLabel;
	}

	/**
	 * @return the xLabel
	 */
	public String getXLabel() {
		return xLabel;
	}

	/**
	 * @param yLabel the yLabel to set
	 */
	public void setYLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	/**
	 * @return the yLabel
	 */
	public String getYLabel() {
		return yLabel;
	}

	/**
	 * @param gridOn the gridOn to set
	 */
	public void setGridOn(boolean gridOn) {
		this.gridOn = gridOn;
	}

	/**
	 * @return the gridOn
	 */
	public boolean isGridOn() {
		return gridOn;
	}

	/**
	 * @param coordinatesOn the coordinatesOn to set
	 */
	public void setCoordinatesOn(boolean coordinatesOn) {
		this.coordinatesOn = coordinatesOn;
	}

	/**
	 * @return the coordinatesOn
	 */
	public boolean isCoordinatesOn() {
		return coordinatesOn;
	}

	/**
	 * @param axesOn the axesOn to set
	 */
	public void setAxesOn(boolean axesOn) {
		this.axesOn = axesOn;
	}

	/**
	 * @return the axesOn
	 */
	public boolean isAxesOn() {
		return axesOn;
	}

	/**
	 * @param axesLabelOn the axesLabelOn to set
	 */
	public void setAxesLabelOn(boolean axesLabelOn) {
		this.axesLabelOn = axesLabelOn;
	}

	/**
	 * @return the axesLabelOn
	 */
	public boolean isAxesLabelOn() {
		return axesLabelOn;
	}

	/**
	 * @param individualizeResponsesOn the individualizeResponsesOn to set
	 */
	public void setIndividualizeResponsesOn(boolean individualizeResponsesOn) {
		this.individualizeResponsesOn = individualizeResponsesOn;
	}

	/**
	 * @return the individualizeResponsesOn
	 */
	public boolean isIndividualizeResponsesOn() {
		return individualizeResponsesOn;
	}

	/**
	 * @param showBestFitLinesOn the showBestFitLinesOn to set
	 */
	public void setShowBestFitLinesOn(boolean showBestFitLinesOn) {
		this.showBestFitLinesOn = showBestFitLinesOn;
	}

	/**
	 * @return the showBestFitLinesOn
	 */
	public boolean isShowBestFitLinesOn() {
		return showBestFitLinesOn;
	}

	/**
	 * @param independentListIndices the independentListIndices to set
	 */
	public void setIndependentListIndices(int[] independentListIndices) {
		// Stores the caller's array itself, not a copy.
		this.independentListIndices = independentListIndices;
	}

	/**
	 * @return the independentListIndices
	 */
	public int[] getIndependentListIndices() {
		// Returns the internal array, not a copy.
		return independentListIndices;
	}

	/**
	 * @param dependentListIndices the dependentListIndices to set
	 */
	public void setDependentListIndices(int[] dependentListIndices) {
		this.dependentListIndices = dependentListIndices;
	}

	/**
	 * @return the dependentListIndices
	 */
	public int[] getDependentListIndices() {
		return dependentListIndices;
	}

	/**
	 * @param aspectRatioOn the aspectRatioOn to set
	 */
	public void setAspectRatioOn(boolean aspectRatioOn) {
		this.aspectRatioOn = aspectRatioOn;
	}

	/**
	 * @return the aspectRatioOn
	 */
	public boolean isAspectRatioOn() {
		return aspectRatioOn;
	}
}
