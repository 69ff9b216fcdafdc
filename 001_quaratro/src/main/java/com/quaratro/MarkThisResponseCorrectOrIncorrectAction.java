/*
 * Sets the correctness of a chosen set of contributions or of a whole response category, in a
 * direction fixed by the constructor's string, which also builds the label key. setContributionIds
 * or setResponse supplies the target before the action runs.
 */
package com.quaratro;

import com.quaratro.utils.ActionStatesUtils;
import com.ti.education.nspirejdk.activity.model.IActivityModel;
import com.ti.education.nspirejdk.activity.model.IContributionId;

import java.awt.event.ActionEvent;
import java.util.Set;

public class MarkThisResponseCorrectOrIncorrectAction extends PluginBaseAbstracAction
{

	private static final long serialVersionUID = 648895341635550334L;
	
	private final IActivityModel activityModel;
	private Set<IContributionId> contribs;
	private String response;
	private boolean isCorrect = true;
	
	public MarkThisResponseCorrectOrIncorrectAction(IActivityModel activityModel, String correctString){
		super("bar.graph.mark.segment." + correctString); //$NON-NLS-1$
		this.activityModel = activityModel;
		// Only the exact string "incorrect" yields false; any other value, null included, keeps
		// isCorrect true.
		if("incorrect".equals(correctString))//$NON-NLS-1$
			isCorrect=false;
	}
	    
	public void actionPerformed(ActionEvent ae){
		// A non-empty id set wins; a null or empty set falls back to the response.
		if(contribs!=null && !contribs.isEmpty()){
			ActionStatesUtils.setContributionIdsCorrectness(contribs, activityModel, isCorrect);
		}else{
			ActionStatesUtils.setCategoryCorrectness(response, activityModel, isCorrect);
		}
	}
	
	public void setResponse(String response){
		this.response=response;
	}
	public void setContributionIds(Set<IContributionId> contribs){
		this.contribs=contribs;
	}
}
