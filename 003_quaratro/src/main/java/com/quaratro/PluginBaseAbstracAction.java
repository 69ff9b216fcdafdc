package com.quaratro;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * This is a class that extends the AbstractAction class  
 *
 */ 
public class PluginBaseAbstracAction extends AbstractAction implements IUpdateEnableState{
	
	/** serial UID */
	private static final long serialVersionUID = 1415968642280799320L;

	/**
	 * Default constructor
	 */
	public PluginBaseAbstracAction() {
	}

	/**
	 * A constructor that takes an string as the important value of the Action (e.g. NAME, UIOBJECT_NAME)
	 * @param text
	 * 				the key of the action text
	 */
	public PluginBaseAbstracAction(String text){
		// NAME is the localized text for the key, and UIObjectName comes from the key plus
		// ".uiname".
		super(ProcessStrings.getString(text));
		setActionName(text);
	}
	
	/**
	 * A method by which an Action, more exactly the UIOBJECT_NAME property is set
	 * @param text
	 * 				the key of the action text
	 */
	public void setActionName(String text){
		putValue("UIObjectName", ProcessStrings.getString(text + ".uiname"));
	}

	/**
	 * A constructor that takes an string as the important (language dependent) value of the Action (e.g. NAME, UIOBJECT_NAME) and an Icon
	 * @param text
	 * 				the key of the action text
	 * @param icon
	 * 				the icon of the action
	 */
	public PluginBaseAbstracAction(String text, Icon icon) {
		// Unlike the String-only constructor, this one sets no UIObjectName.
		super(ProcessStrings.getString(text), icon);
	}
	
	/**
	 * A method by which an Action, more exactly the NAME property is set
	 * @param string
	 * 				the key of the action text
	 */
	public void updateActionText(String string){
		putValue(NAME, ProcessStrings.getString(string));
		setActionName(string);
	}

	/**
	 * No-op default; actions whose availability depends on outside state override it.
	 */
	@Override
	public void updateEnableState() {
		
	}
	
	/**
	 * Empty so that separator actions and other no-op items need not override it.
	 */
	public void actionPerformed(ActionEvent e){
		
	}
	
}
