/*
 * Collects one equation from the user in a modal dialog and hands it back through a static field.
 * showDialog clears that field and builds the dialog over the window that holds the caller's
 * component, or over the main frame. It then blocks in setVisible until the dialog is hidden, and
 * disposes it. Callers read getEquationString afterwards, and null means nothing was confirmed.
 * OK, Enter, Cancel and Escape all end the same way: confirming sends the editor text to the math
 * engine and stores it only when evaluation yields a result, while a failed check shows an error
 * box and keeps the dialog open.
 */
package com.quaratro.cartesian;

import com.quaratro.ProcessStrings;
import com.ti.education.nspirejdk.INspireEditor;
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
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A dialog for adding equations to a coordinate graph
 * 
 */
public class AddEquationDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;
    
    /**
     * Shared by every instance; only the prompt label uses it.
     */
    private static Font dialogFont = new Font("SansSerif", Font.PLAIN, 18);
	

    JLabel equationLabel;
    JComponent equationTextComponent;
    INspireEditor equationEditor;
    JPanel displayPanel;
    ButtonPanel buttonPanel;
    JButton okButton, cancelButton;

    /**
     * Result of the latest session, shared by all instances. It is cleared at the start of
     * showDialog and by every cancel path, and set only after the editor text passes
     * equationContentsAreValid. Null therefore means cancelled, closed with Escape, or nothing
     * confirmed yet.
     */
    private static String equationString = null;
    
    /**
     * The instance opened by the latest showDialog call; actionPerformed hides the dialog through
     * this reference, not through this.
     */
    private static AddEquationDialog theDialog;

    /** Returns the currently defined equation string
     * @return the equationString
     */
    public static String getEquationString() {
        return equationString;
    }

    /**
     * Returns only once the user has closed the dialog, because setVisible(true) on a modal dialog
     * blocks until it is hidden; the result is then left in equationString.
     */
    public static void showDialog(Component parent, IActivityModel activityModel) {
        equationString = null;

        // If the parent is not inside any window, the application's main frame is used as the
        // owner instead.
        Window window = SwingUtilities.getWindowAncestor(parent);
        if (window == null) {
            window = NspireJDK.getMainFrame();
        }
        // The owner's type picks the constructor overload, since JDialog has separate Dialog and
        // Frame constructors.
        if (window instanceof Dialog) {
            theDialog = new AddEquationDialog((Dialog) window, activityModel);
        } else {
            theDialog = new AddEquationDialog((Frame) window, activityModel);
        }
        theDialog.setLocationRelativeTo(window);
        theDialog.setVisible(true);
        theDialog.dispose();
    }


    public AddEquationDialog(Dialog owner, IActivityModel activityModel) {
        // modal dialog with a null parent
        super((Dialog) null, true);
        initComponents(activityModel);
    }

    public AddEquationDialog(Frame owner, IActivityModel activityModel) {
        super(owner, true);
        initComponents(activityModel);
    }

    /**
     * Lays out the prompt label on the west, the math editor in the centre held between vertical
     * glue, and the OK/Cancel row at the bottom, then installs the Escape and Enter bindings.
     */
    private void initComponents(IActivityModel activityModel) {
    	setTitle(ProcessStrings.getString("add.equation.dialog.title"));
    	setName(UIUtils.getUIObjectName("dlg", ProcessStrings.getString("add.equation.dialog.uiname")));
    	setPreferredSize(new Dimension(300,200));

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 0, 0, 5));

        equationLabel = new JLabel(ProcessStrings.getString("label.teacher.add.equation"));
        equationLabel.setFont(dialogFont);
        equationLabel.setBorder(BorderFactory.createEmptyBorder(5, 2, 2, 1));
       
        JPanel eqPanel = new JPanel();
        eqPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    	eqPanel.setLayout(new BoxLayout(eqPanel, BoxLayout.Y_AXIS));

    	eqPanel.add(Box.createVerticalGlue());
    	
    	JPanel editorPlacementPanel = new JPanel();  // Needed for editor centering
    	// The editor comes from the activity model, with eqPanel passed in; its getValue text is
    	// what gets validated and returned.
    	equationEditor = activityModel.getMathEditor(eqPanel, false);
    	equationEditor.setName(UIUtils.getUIObjectName("fld", 
    			ProcessStrings.getString("add.equation.equation.textfield.name")));
    	equationEditor.getComponent().setAlignmentX(Component.CENTER_ALIGNMENT);
    	// Prefills the editor only when the static result is non-null at construction; showDialog
    	// clears it first, so dialogs opened that way start empty.
    	if (equationString != null) {
    		equationEditor.setValue(equationString);
    	}

    	editorPlacementPanel.setLayout(new BoxLayout(editorPlacementPanel, BoxLayout.Y_AXIS));
    	editorPlacementPanel.add(equationEditor.getComponent(), 0.5f);
    	eqPanel.add(editorPlacementPanel);
    	eqPanel.add(Box.createVerticalGlue());
    	
    	// Both buttons must exist before ButtonPanel is built below, because its constructor adds
    	// okButton and cancelButton directly.
    	okButton = new JButton(ProcessStrings.getString("button.ok"));
    	UIUtils.setComponentName(okButton, ProcessStrings.getString("button.ok.uiname"));
    	okButton.setActionCommand("OK");
    	okButton.addActionListener(this);
    	cancelButton = new JButton(ProcessStrings.getString("button.cancel"));
    	UIUtils.setComponentName(cancelButton, ProcessStrings.getString("button.cancel.uiname"));
    	cancelButton.setActionCommand("Cancel");
    	cancelButton.addActionListener(this);

        ButtonPanel buttonPanel = new ButtonPanel();

        contentPanel.add(equationLabel, BorderLayout.WEST);
        contentPanel.add(eqPanel, BorderLayout.CENTER);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);

        add(contentPanel);

        pack();
        
        JLayeredPane lp = getLayeredPane();
        // Binding on the layered pane with WHEN_IN_FOCUSED_WINDOW makes Escape and Enter work
        // whichever child holds focus.
        lp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
                KeyEvent.VK_ESCAPE, 0), "escape");
        lp.getActionMap().put("escape", new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                equationString = null;
                //Cancel was clicked
                setVisible(false);
            }
        });
        lp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(
                KeyEvent.VK_ENTER, 0), "enter");
        lp.getActionMap().put("enter", new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                //Something is in focus
                if (cancelButton.isFocusOwner()) {
                    equationString = null;
                    //Cancel was clicked
                    setVisible(false);
                            
                } else { //OK was clicked
                    // Enter acts on the focused button: with Cancel focused it cancels, and
                    // otherwise it runs the same validation as OK. On failure the dialog stays
                    // open and focus moves to OK, so a second Enter retries.
                    if (equationContentsAreValid()) {
                    	//It's all good
                        equationString = getEquationContents();
                        setVisible(false);
                    } else { // Something is wrong				
                    	//Syntax was not valid
                        showSyntaxError(okButton);
                    }
                }
            }
        });    	
    }

    /**
     * The OK command, or an "enter" command, stores the editor text only when it validates;
     * otherwise it returns early and leaves the dialog open. Any other command clears the result.
     */
    public void actionPerformed(ActionEvent event) {
    	
        if (event.getActionCommand().equals(okButton.getActionCommand()) || event.getActionCommand().equals("enter") ) {
        	 if (! equationContentsAreValid()) {
             	showSyntaxError(okButton);
             	return;
             } else { // It's all good
                 equationString = getEquationContents();
             }
        }else {
            equationString = null;
        }
        if (event.getActionCommand().equals("OK") ||
                event.getActionCommand().equals("Cancel") ||
                event.getActionCommand().equals("enter")) {
            // Hides through the static reference, so this handler relies on showDialog having
            // created and stored this instance.
            theDialog.setVisible(false);
        }
    }

    private String getEquationContents() {
        return equationEditor.getValue();
    }

    /**
     * Moves focus to the anchor component, then shows the modal error box over it.
     */
    private void showSyntaxError(JComponent parent) {
    	parent.requestFocus();
        JOptionPane.showMessageDialog(parent, ProcessStrings.getString("syntax.message.text"), 
        		ProcessStrings.getString("syntax.message.title"), 
        		JOptionPane.ERROR_MESSAGE);
    }
    
    /** 
     * Validate the contents of the equation editor via the math engine
     * @return <code>true</code> if the editor has a valid numeric/symbolic expression
     */
    private boolean equationContentsAreValid() {
    	String contents = getEquationContents();
    	// Null or empty text fails without calling the engine.
    	if (contents == null || contents.length() == 0) {
            return false;
    	}
    	// check if the contents can be evaluated
    	IMathEngine mathEngine = NspireJDK.getMathEngine();

        try {
			// Any non-null evaluation result counts as valid. A TIMathException is swallowed and,
			// like a null result, gives false.
			if (mathEngine.eval(contents) != null) {
			    return true;
			}
		} catch (TIMathException e) {
		}
		return false;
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
