/*
 * Keeps the graph background image in step with the graph's on-screen size. Resize and show events
 * with a positive width and height trigger refreshImage. It copies the configured window bounds
 * and the grapher's inner pixel size into the activity model's graph window settings, then asks
 * the model to render a background for them. The image is stored on the graph space's activity
 * data. A null image leaves the previous one in place, and removeImage clears it.
 */
package com.quaratro.cartesian;

import com.ti.education.nspirejdk.IWindowSettings;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.eps.nav.host.gui.activities.GraphSpace;
import com.ti.eps.nav.host.gui.activities.WindowSettings;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * A ComponentListener to check for showing or resize of the graph space and update the graph background
 * accordingly
 * 
 */
public class GraphSpaceComponentListener implements ComponentListener {
	
	IActivityModel activityModel;
	GraphSpace graphSpace;
	/**
	 * While true, refreshImage resets the configured graph size to 400x300 instead of copying
	 * width and height from the model's settings.
	 */
	boolean useDefaultAspectRatio = true;
	
	public GraphSpaceComponentListener(IActivityModel activityModel, GraphSpace graphSpace) {
		this.activityModel = activityModel;
		this.graphSpace = graphSpace;
	}
	
	@Override
	public void componentResized(ComponentEvent event) {
		// Components with zero width or height are skipped, so no image is requested for an empty
		// area.
		if (event.getComponent() != null && event.getComponent().getWidth() > 0 && event.getComponent().getHeight() > 0) {
			refreshImage();
		}
	}
	
	public void componentShown(ComponentEvent event) {
		if (event.getComponent() != null && event.getComponent().getWidth() > 0 && event.getComponent().getHeight() > 0) {
			refreshImage();
		}
	}
	
	// Leave them blank
	@Override
	public void componentMoved(ComponentEvent event) {
	}
	@Override
	public void componentHidden(ComponentEvent event) {
	}
	
	public void refreshImage() {
		
		WindowSettings teacherWindowSettings = 
			graphSpace.getActivityData().getActivityConfiguration().getWindowSettings();
		IWindowSettings settings = activityModel.getGraphWindowSettings();
		if (useDefaultAspectRatio){ // Then start with a presized width / height of 400x300
			// Ensure the width and height are going to respect the default aspect ratio
			teacherWindowSettings.setGraphWidth(400);
			teacherWindowSettings.setGraphHeight(300);
		} else {
			teacherWindowSettings.setGraphWidth(settings.getWidth());
			teacherWindowSettings.setGraphHeight(settings.getHeight());
		}
		
        // The pixel size sent to the model is the grapher's inner area, not the 400x300 or copied
        // size just written to the configured settings.
        Dimension d = graphSpace.getGrapher().getInnerDimension();
        int height = d.height;
        int width = d.width;
        
		double xMax = teacherWindowSettings.getXMax();
		double xMin = teacherWindowSettings.getXMin();
		double yMax = teacherWindowSettings.getYMax();
		double yMin = teacherWindowSettings.getYMin();
		
		// The model's settings object is changed in place and then passed to
		// getGraphBackgroundImage.
		settings.setHeight(height);
		settings.setWidth(width);
		settings.setXMax(xMax);
		settings.setXMin(xMin);
		settings.setYMax(yMax);
		settings.setYMin(yMin);
		
		Image temp = activityModel.getGraphBackgroundImage(settings);
		// A null image keeps whatever background was set before.
		if (temp != null ) {
			graphSpace.getActivityData().setBackgroundImage(temp);
		}
	}
	
	public void removeImage(){
		graphSpace.getActivityData().setBackgroundImage(null);
	}
}
