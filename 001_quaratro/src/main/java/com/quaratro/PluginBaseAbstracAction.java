package com.quaratro;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Base action for the plugin; names are looked up from the plugin strings and an
 * action may be linked to a partner action.
 */
public class PluginBaseAbstracAction extends AbstractAction implements IUpdateEnableState
{

	private static final long serialVersionUID = 1415968642280799320L;

    /**
     * Null until setPartnerAction is called. Subclasses pass it unchanged to the state updates.
     */
    public PluginBaseAbstracAction partnerAction;

    public PluginBaseAbstracAction()
    {
    }

	public PluginBaseAbstracAction(String name)
	{
		super(ProcessStrings.getString(name));
		
		setActionName(name);
	}

    /**
     * The UI object name is looked up under the name plus ".uiname", for example
     * "table.mark.selected.correct.uiname".
     */
    public void setActionName(String name)
    {
        putValue("UIObjectName", ProcessStrings.getString(name+".uiname"));
    }


	/**
	 * Unlike the single-argument constructor, this one does not set the UI object name.
	 */
	public PluginBaseAbstracAction(String name, Icon icon)
	{
		super(ProcessStrings.getString(name), icon);
	}

	/**
	 * Sets both the visible label and the UI object name, for actions whose label is chosen after
	 * the super constructor has run.
	 */
	public void updateActionText(String name)
	{
		putValue(Action.NAME, ProcessStrings.getString(name));
		setActionName(name);
	}

	
	public void actionPerformed(ActionEvent ae)
	{
		
	}
	
	public void updateEnableState ()
	{
		//Should be overriden
	}

    public void setPartnerAction(PluginBaseAbstracAction partnerAction)
    {
        this.partnerAction = partnerAction;
    }
}
