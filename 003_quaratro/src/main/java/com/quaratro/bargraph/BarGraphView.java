package com.quaratro.bargraph;

import com.quaratro.ProcessResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The visual component - the view -  of the Bar Graph. It is a panel with a single element that is the panel of bars
 * 
 *
 */
public class BarGraphView extends JPanel {

	private static final long serialVersionUID = 1L;

	public final static int BARHEIGHT = 50;
	public final static int BAR_BUFFER = 15;
	public final static int NUMBER_SPACER = 5 + 5;
	
	public final static Color SELECTED_BAR_COLOR = ProcessResources.getSelectedColor();
	public final static Color STANDARD_BAR_COLOR = ProcessResources.getDefaultStudentColor();
	
	private BarGraphModel myModel;
	private static final Font DISPLAY_FONT = ProcessResources.getBodyFont();
	/**
	 * A 1x1 starting size differs from any size the view reports, including 0x0 before layout, so
	 * the first checkSizes call always records the real size and adjusts the bar panel.
	 */
	private Dimension mySize = new Dimension(1,1);
	
	// Subcomponents of the bar graph
	BarGraphPanel bgPanel;
	protected JScrollPane bgScrollPane;

	/**
	 * Resets the stored size so that the next size check treats the size as changed.
	 */
	public void resetMySize() {
		mySize = new Dimension(1,1);
	}
	
	public BarGraphView(BarGraphModel gm, Dimension prefSize) {
		myModel = gm;
		initComponents();
	}

	/**
	 * Creates the components for the view.
	 */
	private void initComponents() {
		bgPanel = new BarGraphPanel(myModel, DISPLAY_FONT);
		bgScrollPane = new JScrollPane();
		
		setBackground(Color.WHITE);
		setForeground(Color.black);
		
		// Scrollbar
    	bgScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // Horizontal scrolling is never offered, so the bar panel must fit the viewport width;
        // only vertical overflow scrolls.
        bgScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        bgScrollPane.setBackground(Color.WHITE);
        bgScrollPane.setForeground(Color.BLACK);
        bgScrollPane.setBorder(null);
        bgScrollPane.setViewportView(bgPanel);
        
        // Every viewport change, whether a scroll or a resize, makes this view revalidate and
        // repaint.
        bgScrollPane.getViewport().addChangeListener(new ChangeListener() {
        	@Override
        	public void stateChanged(ChangeEvent e) {
        		respondToScroll(e);
        	}
        	public void respondToScroll(ChangeEvent e) {
        		revalidate();
        		repaint();
        	}
        });
        
        setLayout(new BorderLayout());
        
        bgPanel.setFocusable(true);
        bgScrollPane.setFocusable(true);
        this.setFocusable(true);
        
        add(bgScrollPane, BorderLayout.CENTER);
        
        // Initial display of component
        updateDisplay();
		
	}
	/**
	 * Called when the window needs to be reconstructed from scratch. This will cause it to flush the cache and 
	 * do a fresh resize.
	 */
	public void reconstruct() {
		// The cache is released before updateDisplay, so the size check and bead fitting that
		// follow run without it.
		WholeBar.releaseCache();
		updateDisplay();
	}
	
	public void updateDisplay() {
		// Sizes are checked first so that checkThatBeadsFit sees any enlarged panel size.
		checkSizes();
		bgPanel.checkThatBeadsFit();
		repaint();
	}

	/**
	 * super.paintComponent is not called, so this panel does not fill the white background set in
	 * initComponents.
	 */
	@Override
	public void paintComponent(Graphics g) {
		// PASS. Everything is being handled by the sub-components, so there is no need
		// to do any drawing here.
	}
    /** 
     * Checks to see if the stored size is out of date and, if necessary, saves the new size and resets
     * the sizes of any components as necessary
     */
    public void checkSizes() {
		if(!mySize.equals(getSize())) {
			mySize = getSize();
			// Just to make sure that the panel inside of the scroller is never smaller than the scroller itself.
			if(bgPanel.getSize().height < mySize.height) {
				// The width is replaced as well. A panel that is already at least as tall keeps
				// its own size, width included.
				bgPanel.setSize(mySize);
			}
		}
	} // end checkSizes()
    
	public void setStandardPopupMenuItems(List<JComponent> items) {
		bgPanel.setStandardPopupMenuItems(items);
	}
	

} // end class BarGraphView
