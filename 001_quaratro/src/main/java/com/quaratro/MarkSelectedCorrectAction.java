/*
 * Marks the selected contributions of the activity model correct through ActionStatesUtils, then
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

public class MarkSelectedCorrectAction extends PluginBaseAbstracAction
{

	private static final long serialVersionUID = 3804926906478841800L;
	private final IActivityModel activityModel;
	
	/**
	 * Construct a MarkSelectedCorrectAction
	 * 
	 * @param activityModel the activityModel the action affects.
	 */
	public MarkSelectedCorrectAction(IActivityModel activityModel)
	{
		super("table.mark.selected.correct");//$NON-NLS-1$

		//instructorHookup
		putValue("BuddyAction", "action.review.markCorrect");	//$NON-NLS-1$ //$NON-NLS-2$
		// end instructorHookup

		
		putValue(Action.SMALL_ICON, ProcessResources.loadIcon(ProcessStrings.getString("mark.selected.correct.action.icon")));

		this.activityModel = activityModel;
	}

	@Override
	public void actionPerformed (ActionEvent ae) {
		// Marking runs first, so the refresh below reads the model after the change.
		ActionStatesUtils.setCorrect(null, activityModel);

	    //instructorHookup
    	Set<IContributionId> ids = activityModel.getSelectedContributionIds();
        // This action takes the first action argument and partnerAction the second, the reverse of
        // the incorrect action.
        ActionStatesUtils.updateCorrectnessActionStates(ids, activityModel, this, partnerAction);
	}

}
