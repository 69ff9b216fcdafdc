package com.quaratro;

import java.awt.event.ActionEvent;

/**
 * This class is used to add a separator line in the context menu
 * 
 */
public class OrganizeSeparatorLineNonAction extends PluginBaseAbstracAction{

	/** serial UID */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor. Add the separator to the organize
	 * section of the context menu
	 */
	public OrganizeSeparatorLineNonAction() {
		// Uses the same separator NAME as the graph tools separator; only the Category differs.
		// The no-argument base constructor sets no UIObjectName.
		putValue(NAME, "IsASeparatorNotAnAction");
		putValue("Category", "app.panel.review.contextMenu.category.organize");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		//THIS SHOULD BE AN EMPTY method - if there are specific opperation to be
		//performed in this method, the action is not only a separating line but 
		//some type of non-action
	}
}
