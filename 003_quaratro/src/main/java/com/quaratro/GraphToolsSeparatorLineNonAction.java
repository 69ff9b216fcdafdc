package com.quaratro;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * This class is used to add a separator line in the context menu
 * 
 */
public class GraphToolsSeparatorLineNonAction extends AbstractAction{
	
	/**the serial version UID*/
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor. Add the separator to the 
	 * graph tools section of the context menu
	 */
	public GraphToolsSeparatorLineNonAction() {
		// The fixed, unlocalized NAME marks this action as a separator. It does not go through
		// ProcessStrings, and no UIObjectName is set.
		putValue(NAME, "IsASeparatorNotAnAction");
		putValue("Category", "app.panel.review.contextMenu.category.graphTools");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		//THIS SHOULD BE AN EMPTY method - if there are specific operation to be
		//performed in this method, the action is not only a separating line but 
		//some type of non-action
	}

}
