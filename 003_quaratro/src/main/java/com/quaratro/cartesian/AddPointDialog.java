/*
 * Collects a coordinate point in a modal dialog and returns it through a static field as a string
 * such as point(1,2). showDialog clears that field and creates the dialog over the caller's
 * window, or over the main frame. It then blocks until the dialog is hidden, and disposes it;
 * getPointString is read afterwards, and null means cancelled. On confirm, each coordinate from
 * the point editor is first simplified by the math engine. The joined pair is then checked by
 * isValid, which approximates both parts and parses them as doubles. Only when that passes is
 * pointString built, and it is built from the raw editor text, not the simplified values.
 */
package com.quaratro.cartesian;

import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.IPointEditor;
import com.ti.education.nspirejdk.NspireJDK;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.math.IMathEngine;
import com.ti.education.nspirejdk.math.TIMathException;
import com.ti.education.nspirejdk.utils.UIUtils;
import com.ti.eps.nav.host.platform.utils.NavPlatformManagement;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A dialog for adding various TIMath points to a coordinate graph
 */
public class AddPointDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    
    /**
     * Engine and number-parsing failures during validation are logged at SEVERE and then treated
     * as invalid input.
     */
    private static final Logger LOG = Logger.getLogger(AddPointDialog.class.getName());

	private IPointEditor pointEditor;
    private JButton okButton, cancelButton;
    /**
     * Shared result: null once showDialog starts, after any cancel, and until a point validates.
     * With editor values 1 and 2 it becomes point(1,2).
     */
    private static String pointString = null;
    
    /**
     * The instance opened by the latest showDialog call; actionPerformed hides the dialog through
     * this reference.
     */
    private static AddPointDialog theDialog;
    
    /** Returns the currently defined point string
     * @return the pointString
     */
    public static String getPointString() {
        return pointString;
    }

    /**
     * setVisible(true) blocks until OK, Enter, Cancel or Escape hides the modal dialog; dispose
     * then releases the window.
     */
    public static void showDialog(Component parent, IActivityModel activityModel) {
        pointString = null;
        Window window = SwingUtilities.getWindowAncestor(parent);
        if (window == null) {
            window = NspireJDK.getMainFrame();
        }
        
        if (window instanceof Dialog) {
            theDialog = new AddPointDialog((Dialog) window, activityModel);
        } else {
            theDialog = new AddPointDialog((Frame) window, activityModel);
        }
        theDialog.setLocationRelativeTo(window);
        theDialog.setVisible(true);
        theDialog.dispose();
    }


    /**
     * Modal dialog with the given owner and a title taken from the resource bundle.
     */
    public AddPointDialog(Dialog owner, IActivityModel activityModel) {
        super(owner, ProcessStrings.getString("add.point.dialog.title"),true);	
        initComponents(activityModel);
    }

    public AddPointDialog(Frame owner, IActivityModel activityModel) {
        super(owner, ProcessStrings.getString("add.point.dialog.title"), true);
        initComponents(activityModel);
    }

    private void initComponents(IActivityModel activityModel) {
    	setName(UIUtils.getUIObjectName("dlg", ProcessStrings.getString("add.point.dialog.uiname")));
    	setPreferredSize(new Dimension(300,200));
     
        // Both buttons are created before ButtonPanel, because its constructor adds these fields.
        okButton = new JButton(ProcessStrings.getString("button.ok"));
        UIUtils.setComponentName(okButton, ProcessStrings.getString("button.ok.uiname"));
    	okButton.setActionCommand("OK");
    	okButton.addActionListener(this);
    	
    	cancelButton = new JButton(ProcessStrings.getString("button.cancel"));
    	UIUtils.setComponentName(cancelButton, ProcessStrings.getString("button.cancel.uiname"));
    	cancelButton.setActionCommand("Cancel");
    	cancelButton.addActionListener(this);
    	
    	ButtonPanel buttonPanel = new ButtonPanel();
    	
        JPanel pointDisplayPanel = new JPanel();
        pointDisplayPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    	pointDisplayPanel.setLayout(new BoxLayout(pointDisplayPanel, BoxLayout.Y_AXIS));
    	pointDisplayPanel.add(Box.createVerticalGlue());
    	JPanel editorHolder = new JPanel();
    	// The point editor comes from the activity model, and its X and Y values feed both
    	// validation and the returned string. The 1x1 GridLayout lets its component fill the
    	// holder.
    	pointEditor = activityModel.getCoordinatePointEditor(pointDisplayPanel);
    	editorHolder.setLayout(new GridLayout(1,1));
    	editorHolder.add(pointEditor.getComponent());
    	pointDisplayPanel.add(editorHolder);
    	pointDisplayPanel.add(Box.createVerticalGlue());
    	
        add(pointDisplayPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        pack();
        
        // Do NOT allow this dialog to be resized
        setResizable(false);
        
        JLayeredPane lp = getLayeredPane();
        // WHEN_IN_FOCUSED_WINDOW on the layered pane lets Escape and Enter fire wherever focus
        // sits inside the dialog.
        lp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0), "escape");
        lp.getActionMap().put("escape", new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                pointString = null;
                //Cancel was clicked
                setVisible(false);
            }
        });
        lp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
                KeyEvent.VK_ENTER, 0), "enter");
        lp.getActionMap().put("enter", new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                //Something is in focus
                if (cancelButton.isFocusOwner() ) {  
                    pointString = null;
                    //Cancel was clicked
                    setVisible(false);
                            
                }else { //!cancel clicked- so it will be OK 
                	String pointX = harvestCoordEditors();
                    
                	// On failure the error box is anchored to Cancel and focus is requested there,
                	// so a following Enter takes the cancel branch while Cancel keeps focus.
                	if (!isValid(pointX) ){ // It's not ok :<
                    	showSyntaxError(cancelButton);
                    	return;
                    }else {
                        // The returned string wraps the unsimplified editor text; the simplified
                        // form served only for validation.
                        pointString = "point(" + harvestUnsimplified() + ")";
                        setVisible(false);
                    }
           }
           }
        }); 
    	
    }
    
    /**
     * Checks that the string holds two comma-separated coordinates which
     * both evaluate to numbers.
     *
     * @param entity the component as a string to be validated
     * @return whether or not this is a valid expression
     */
    private boolean isValid(String entity) {
  
        // Rejects the marker that simplify returns for empty or unevaluable input. For example, an
        // empty X yields a pair starting with "invalid,".
        if(entity.contains("invalid")) {
        	return false;
        }else if (entity.contains(",")){
	        // Splits at the first comma only, and everything after it becomes the Y part. Input
	        // such as ",5" or "5," fails because the comma sits at either end.
	        int commaIndex = entity.indexOf(',');
	        if (commaIndex > 0 && commaIndex < entity.length() - 1) { // Has comma not at beginning or end
	            String x = entity.substring(0, commaIndex);
	            String y = entity.substring(commaIndex + 1);
	        	String pointX = x.trim();
	        	String pointY = y.trim();
        	
        			// Parts that are only whitespace are rejected once trimmed.
        			if (pointX.length()==0 || pointY.length()==0) {
        				return false;
        			}else{
        				String pointduzX;
        				String pointduzY;
						try {
							// Each part is wrapped in approx(...) so the engine is asked for an
							// approximate value. Then the Unicode minus sign U+2212 becomes '-'
							// and the code point U+F000 becomes 'E', so Java can parse the text.
							pointduzX = NspireJDK.getMathEngine().eval("approx(" + pointX + ")").replace('\u2212', '-').replace('\uf000','E');
			    			pointduzY = NspireJDK.getMathEngine().eval("approx(" + pointY + ")").replace('\u2212', '-').replace('\uf000','E');
						
						
						} catch (TIMathException e) {
							LOG.log(Level.SEVERE, e.getMessage(), e);
							return false;
						}
						
    	        		// then do a double check with Java
    	        		try {
    	        			// The parsed values are discarded; only whether Double.valueOf throws
    	        			// matters, so an engine result that is not a plain number fails here.
    	        			Double.valueOf(pointduzX);
    	    	        	Double.valueOf(pointduzY);
    	    	        } catch (NumberFormatException e) {
    	    	        	LOG.log(Level.SEVERE, e.getMessage(), e);
    	    	            return false;
    	    	        }
    	        		return true;
        			}
		        }
		    }
            // Reached when the text has no comma or the comma is at either end.
            return false;	
    }
    
    /** Collect the contents of the coordinate editors
     * @return the coordinates string, just X and Y, comma-delimited
     */
    private String harvestCoordEditors() {
    	// Each coordinate is simplified on its own, so a failure in either one leaves the
    	// "invalid" marker in its slot of the joined string.
    	String xValue = simplify(pointEditor.getXValue());
    	String yValue = simplify(pointEditor.getYValue());
    	return xValue + "," + yValue;
    }

    /**
     * Raw editor text joined with a comma; this is what goes inside point(...).
     */
    private String harvestUnsimplified() {
    	String x = pointEditor.getXValue();
    	String y =  pointEditor.getYValue();
    	return x + "," + y;
    }
    
    /** Evaluate the expression against the Math Engine and return the result
     * to the calling method
     * @param exp The expression string to evaluate
     * @return The simplified string or "invalid" for unevaluatable
     */
    private String simplify(String exp) {
    	// Starts at the "invalid" marker, which is returned for empty input, after a logged
    	// TIMathException, and for a null engine result.
    	String retVal = "invalid";
    	IMathEngine mathEngine = NspireJDK.getMathEngine();
        if (exp.isEmpty()) {
            return retVal;
        } else {
            try {
				retVal = mathEngine.eval(exp);
			} catch (TIMathException e) {
				LOG.log(Level.SEVERE, e.getMessage(), e);
			}
        }
        if (retVal == null){
            return "invalid";
        }else { 
            return retVal;
        }
    }
        
    /**
     * Matches the Enter binding. OK, or an "enter" command, validates the simplified pair: on
     * failure it shows the error and returns with the dialog open, and on success it stores
     * point(x,y). Any other command clears the result.
     */
    public void actionPerformed(ActionEvent event) {
    	 if (event.getActionCommand().equals(okButton.getActionCommand()) || event.getActionCommand().equals("enter") ) {
    		 String pointXY = harvestCoordEditors();
    		 if (! isValid(pointXY)) {
        		showSyntaxError(cancelButton);
	           	return;
    		 } else  {
    			 pointString = "point(" + harvestUnsimplified() + ")";
    		 }
    	 } else {
    		 pointString = null;
    	 }
    	 if (event.getActionCommand().equals("OK") ||
                 event.getActionCommand().equals("Cancel") ||
                 event.getActionCommand().equals("enter")) {
             // Hides through the static instance set by showDialog.
             theDialog.setVisible(false);
         }
    }

    /**
     * Show a syntax error popup dialog
     * @param parent The component to anchor the error display to
     */
    private void showSyntaxError(JComponent parent) {
    	parent.requestFocus();
         JOptionPane.showMessageDialog(parent, ProcessStrings.getString("syntax.message.text"), 
        		 ProcessStrings.getString("syntax.message.title"), 
                 JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Right-aligns the buttons with a 10-pixel gap. On Mac, Cancel comes before OK; on other
     * platforms OK comes first.
     */
    private class ButtonPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		public ButtonPanel() {
            super(new FlowLayout(FlowLayout.TRAILING, 10, 0));
            setBorder(new EmptyBorder(10, 0, 5, 0));
            if (NavPlatformManagement.isMac()) { 
            	add(cancelButton);
            	add(okButton);
            } else {
            	add(okButton);
                add(cancelButton);
            }
        }
    }
	
}
