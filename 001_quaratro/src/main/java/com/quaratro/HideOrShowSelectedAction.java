/*
 * Hides or shows each selected contribution in the activity model whose visibility differs from
 * the action's target. One class covers both roles through a flag fixed in the constructor, and
 * that flag also picks the label and the "BuddyAction" value. After each change, the enabled
 * states of this action and its partner action are refreshed through ActionStatesUtils.
 */
package com.quaratro;

import com.quaratro.utils.ActionStatesUtils;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

public class HideOrShowSelectedAction extends PluginBaseAbstracAction
{

	private static final long serialVersionUID = -5472454097716628039L;
	private final boolean amashower;
	private final IActivityModel activityModel;

    /**
     * Creates a Hide/Show Selected Action.
     *
     * @param show true for a show action, false for a hide action
     * @param activityModel the activityModel that this action is modeling
     */
	
	public HideOrShowSelectedAction(boolean show, IActivityModel activityModel)
	{

    	amashower = show;
    	if(amashower){
    		updateActionText("show.selected.contributions.action");//$NON-NLS-1$

    		//instructorHookup
    		putValue("BuddyAction", "action.review.showSelected");      //$NON-NLS-1$ //$NON-NLS-2$
    		
    	}else{
    		updateActionText("hide.selected.contributions.action");//$NON-NLS-1$
    		
    		// instructorHookup
    		putValue("BuddyAction", "action.review.hideSelected");      //$NON-NLS-1$ //$NON-NLS-2$
    	}

		this.activityModel = activityModel;
	}

	public void actionPerformed (ActionEvent ae)
	{
		Set<IContributionId> ids = activityModel.getSelectedContributionIds();
		Set<IContributionId> hidden = activityModel.getHiddenContributionIds();
        Set<IContributionId> changing = new HashSet<IContributionId>();
		
		// Only ids whose state differs from the target are collected. With selected {a, b} and
		// hidden {a}, showing changes a alone and hiding changes b alone.
		for (IContributionId id: ids)
		{
			if (hidden.contains(id))
			{
                if (amashower)
                    changing.add(id);
            }
            else
            {
                if (!amashower)
                    changing.add(id);
            }

		}
        
        // The model is changed only after the scan ends, and with nothing to change no state
        // refresh happens. this and partnerAction swap argument places depending on the role.
        for (IContributionId id: changing)
        {
            if (amashower)
            {
                activityModel.showContributionId(id);
                ActionStatesUtils.updateHideShowActionStates(ids, activityModel, partnerAction, this);
            }
            else
            {
                activityModel.hideContributionId(id);
                ActionStatesUtils.updateHideShowActionStates(ids, activityModel, this, partnerAction);
            }
        }			
	}

}
