package com.quaratro;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * This class is used to compose the JMenuItem objects necessary in this plugin
 * to create the context menu items
 * 
 */
public class JTIMenuItem extends JMenuItem{
	
	/**the serial version UID*/
	private static final long serialVersionUID = 997461009864440713L;

	/**prefix used for composing the UI Name String for the menu item*/
	public static final String MENU_ITEM_NAME_PREFIX = "menu";
	
	/**
	 * Compose an instance of JMenuItem, from an action set by the parameter
	 * @param action
	 * 				the action associated with the menu item
	 */
	public JTIMenuItem(Action action){
		super(action);
		// The component name is the action's UIObjectName with "menu" put in front when missing.
		// For example "copyAll" becomes "menucopyAll", and a missing property gives just "menu".
		setName(getActionName(action));
		init();
	}
	
	/**
	 * Compose an instance of JMenuItem
	 * @param keyName
	 * 				the key of the menu item text in the properties file
	 */
	public JTIMenuItem(String keyName){
		super(ProcessStrings.getString(keyName));
		// Two lookups: keyName gives the visible text and keyName + ".uiname" gives the component
		// name.
		setName(getContextMenuUIName(ProcessStrings.getString(keyName + ".uiname")));
		init();
	}
	
	/**
	 * Compose an instance of JTIMenuItem
	 */
	public JTIMenuItem(){
		// Skips setName and init, so the name and tooltip keep the JMenuItem defaults.
		super();
	}
	
	/**
	 * Method used to compose the UI name of the context menu item, making
	 * sure it starts with MENU_ITEM_NAME_PREFIX
	 * @param text
	 * 				the UI name obtained from the properties file
	 * @return the UI name of the context menu item
	 */
	private String getContextMenuUIName(String text){
		String UIName = text;
		
		if (!startsWithPrefix(MENU_ITEM_NAME_PREFIX,text)) {
			UIName = MENU_ITEM_NAME_PREFIX + text;
		}
		return UIName;
	}
	
	/**
	 * Returns the name of the given action
	 * 
	 * <p>The action name needs to start with MENU_ITEM_NAME_PREFIX 
	 * @param action 
	 * 				the action used for obtaining the String property 
	 * @return  the String that is the UIObjectName property of the action
	 */
	private String getActionName(Action action) {
		// The UIObjectName value must be a String or this cast throws ClassCastException.
		String name = (String) action.getValue("UIObjectName");
		if (name == null) {
			name = "";
		}
		if (!startsWithPrefix(MENU_ITEM_NAME_PREFIX,name)) {
			name = MENU_ITEM_NAME_PREFIX + name;
		}
		return name;
	}

	/**
	 * Used to compare a String - check is a String starts with a given prefix
	 * @param prefix
	 * 				the prefix to be checked
	 * @param str
	 * 				the String to be checked
	 * @return <code>true</code> if the lower-cased String starts with the prefix,
	 * <code>false</code> otherwise
	 */
	private static boolean startsWithPrefix(String prefix, String str) {
		if (str == null) {
			str = "";
		} else {
			// Only the checked string is lower-cased, so the prefix must be lower case. "MenuCopy"
			// counts as prefixed and is kept as is.
			str = str.toLowerCase();
		}
		return str.startsWith(prefix);
	}
	
	/**
	 * Method to be called to initialize the JMenuItem
	 */
	private void init(){
		// JMenuItem(Action) takes the tooltip from the action's SHORT_DESCRIPTION; this clears it.
		setToolTipText(null);
	}
}
