/*
 * Marks the selected contributions of the activity model incorrect through ActionStatesUtils, then
 * refreshes its own and its partner's enabled states from the current selection. The constructor
 * takes the label, UI name and icon from the plugin strings and resources.
 */
package com.quaratro;

import com.quaratro.utils.ActionStatesUtils;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.Action;

public class MarkSelectedIncorrectAction extends PluginBaseAbstracAction
{

	private static final long serialVersionUID = 1505666819322798235L;
	private final IActivityModel activityModel;
	
	/**
	 * Construct a MarkSelectedIncorrectAction
	 * 
	 * @param activityModel the activityModel the action affects.
	 */
	public MarkSelectedIncorrectAction(IActivityModel activityModel)
	{
		super("table.mark.selected.incorrect");//$NON-NLS-1$

		//instructorHookup
		putValue("BuddyAction", "action.review.markIncorrect");	//$NON-NLS-1$ //$NON-NLS-2$
		// end instructorHookup


		putValue(Action.SMALL_ICON, ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.incorrect.action.icon")));

		this.activityModel = activityModel;
	}

	@Override
	public void actionPerformed (ActionEvent ae) {
		// Marking runs first, so the refresh below reads the model after the change.
		ActionStatesUtils.setIncorrect(null, activityModel);

	    //instructorHookup
    	Set<IContributionId> ids = activityModel.getSelectedContributionIds();
        // partnerAction takes the first action argument and this action the second, the reverse of
        // the correct action.
        ActionStatesUtils.updateCorrectnessActionStates(ids, activityModel, partnerAction, this);
	}

}
