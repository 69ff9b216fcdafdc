package com.quaratro.utils;

import com.ti.education.nspirejdk.activity.model.IActivityModel;

import java.awt.Image;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * A small utility class to help execute math renderer renderMathString calls
 * from outside of the AWT Event Dispatch thread.
 */
public class RenderingHelper {

    private static final Logger LOGGER = Logger.getLogger(RenderingHelper.class.getName());

    private Image myImage = null;
    private final IActivityModel activityModel;

    public RenderingHelper(IActivityModel model) {
	this.activityModel = model;
    }

    public Image getImage() {
	return myImage;
    }

    private void render(String text, boolean text2D, int height) {
	myImage = activityModel.getMathRenderer().renderMathString(text, text2D, height);
    }

    /**
     * Synchronized so only one render runs per helper at a time. On the event dispatch thread it
     * renders directly, because invokeAndWait throws an Error when called from that thread.
     */
    public synchronized void renderMathString(final String text, final boolean text2D, final int height) {
	/* rendering is done on the event dispatch thread; if called from another thread,
	 * wait there until the rendering has finished
	 */
	myImage = null;
	try {
	    if (SwingUtilities.isEventDispatchThread()) {
		render(text, text2D, height);
	    } else {
		SwingUtilities.invokeAndWait(new Runnable() {
		    public void run() {
			render(text, text2D, height);
		    }
		});
	    }
	} catch (InterruptedException e) {
	    LOGGER.log(Level.SEVERE, "renderMathString interrupted: " + e.getMessage(), e);
	    // Restores the interrupt flag; getImage may still return null because rendering had not
	    // finished.
	    Thread.currentThread().interrupt();
	} catch (InvocationTargetException e) {
	    // Exceptions thrown by the renderer arrive wrapped here, and myImage stays null.
	    LOGGER.log(Level.SEVERE, "renderMathString exception" + e.getMessage(), e);
	}

    }

}
